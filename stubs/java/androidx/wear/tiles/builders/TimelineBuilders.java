/*
 * Only wraps protos: unlike the library's TimelineEntry and Timeline, these offer no Builder
 * classes or getters.
 */
package androidx.wear.tiles.builders;

import androidx.wear.tiles.proto.TimelineProto;

/**
 * Stand-in for the tiles timeline builders (androidx.wear.tiles is not served here): wrappers of
 * the timeline protos.
 */
public final class TimelineBuilders {

    private TimelineBuilders() {
    }

    public static final class TimelineEntry {
        private final TimelineProto.TimelineEntry proto;

        private TimelineEntry(TimelineProto.TimelineEntry proto) {
            this.proto = proto;
        }

        public static TimelineEntry fromProto(TimelineProto.TimelineEntry proto) {
            return new TimelineEntry(proto);
        }

        public TimelineProto.TimelineEntry toProto() {
            return proto;
        }
    }

    public static final class Timeline {
        private final TimelineProto.Timeline proto;

        private Timeline(TimelineProto.Timeline proto) {
            this.proto = proto;
        }

        public static Timeline fromProto(TimelineProto.Timeline proto) {
            return new Timeline(proto);
        }

        public TimelineProto.Timeline toProto() {
            return proto;
        }
    }
}
