package androidx.wear.tiles.proto;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Stand-in for the tiles timeline protos (androidx.wear.tiles is not served here): immutable
 * values that are equal when their contents are.
 */
public final class TimelineProto {

    private TimelineProto() {
    }

    public static final class TimeInterval {
        private final long startMillis;
        private final long endMillis;

        public TimeInterval(long startMillis, long endMillis) {
            this.startMillis = startMillis;
            this.endMillis = endMillis;
        }

        public long getStartMillis() {
            return startMillis;
        }

        public long getEndMillis() {
            return endMillis;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TimeInterval && ((TimeInterval) o).startMillis == startMillis
                    && ((TimeInterval) o).endMillis == endMillis;
        }

        @Override
        public int hashCode() {
            return Objects.hash(startMillis, endMillis);
        }
    }

    /** An entry with a null validity is valid at any time. */
    public static final class TimelineEntry {
        private final TimeInterval validity;

        public TimelineEntry(TimeInterval validity) {
            this.validity = validity;
        }

        public boolean hasValidity() {
            return validity != null;
        }

        /**
         * Returns null when no validity was given, unlike a protobuf message, whose getter for an
         * unset message field gives the default instance.
         */
        public TimeInterval getValidity() {
            return validity;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof TimelineEntry && Objects.equals(((TimelineEntry) o).validity, validity);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(validity);
        }
    }

    public static final class Timeline {
        private final List<TimelineEntry> timelineEntries;

        public Timeline(List<TimelineEntry> timelineEntries) {
            this.timelineEntries = Collections.unmodifiableList(timelineEntries);
        }

        public List<TimelineEntry> getTimelineEntriesList() {
            return timelineEntries;
        }
    }
}
