package androidx.wear.tiles.timeline;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.wear.tiles.builders.TimelineBuilders;
import androidx.wear.tiles.proto.TimelineProto;

import java.util.List;

/** In-memory cache of TilesTimeline. */
public final class TilesTimelineCache {
    /**
     * Stored as a proto so every lookup walks the proto entry list directly; converted once here
     * rather than on each call.
     */
    private final TimelineProto.Timeline mTimeline;

    /** Initialize an instance of TilesTimelineCache. */
    public TilesTimelineCache(@NonNull TimelineBuilders.Timeline timeline) {
        this.mTimeline = timeline.toProto();
    }

    /**
     * Finds a timeline entry for the provided time. If multiple timelines return true for requested
     * time, the one with the shortest duration is returned. If the timeline does not contain
     * any timeline entries for the given time, returns null.
     *
     * @param timeMillis Unix timestamp for requested timeline entry.
     * @return timeline entry for provided time.
     */
    @Nullable
    public TimelineBuilders.TimelineEntry findTimelineEntryForTime(long timeMillis) {
        TimelineProto.TimelineEntry matchedTimelineEntry = null;
        long shortestTimeInterval = Long.MAX_VALUE;

        for (TimelineProto.TimelineEntry timelineEntry : mTimeline.getTimelineEntriesList()) {
            if (!timelineEntry.hasValidity()) {
                // An entry without validity acts as a default: it is taken only while no timed
                // entry has matched, and a later timed match replaces it.
                if (shortestTimeInterval == Long.MAX_VALUE) {
                    matchedTimelineEntry = timelineEntry;
                }
                continue;
            }

            TimelineProto.TimeInterval validity = timelineEntry.getValidity();
            long timeInterval = validity.getEndMillis() - validity.getStartMillis();
            // Equal durations are not skipped, so among matches of the same length the later entry
            // in the list wins.
            boolean existingListIsSmaller = timeInterval > shortestTimeInterval;

            if (existingListIsSmaller) {
                // If we already found an entry with a smaller duration, prefer that one.
                continue;
            }

            // Half-open interval: for [1000, 2000) the times 1000 and 1999 match, 2000 does not.
            boolean isWithinTimeInterval =
                    validity.getStartMillis() <= timeMillis && timeMillis < validity.getEndMillis();

            if (isWithinTimeInterval) {
                matchedTimelineEntry = timelineEntry;
                shortestTimeInterval = timeInterval;
            }
        }

        if (matchedTimelineEntry == null) {
            return null;
        }

        return TimelineBuilders.TimelineEntry.fromProto(matchedTimelineEntry);
    }

    /**
     * Finds timeline entry closest to provided timestamp. If the timeline contains multiple entries
     * within the same duration, one with the closest end time is returned. Otherwise returns null.
     *
     * @param timeMillis Unix timestamp for requested timeline entry.
     * @return timeline entry for provided time.
     */
    @Nullable
    public TimelineBuilders.TimelineEntry findClosestTimelineEntry(long timeMillis) {
        TimelineProto.TimelineEntry matchedTimelineEntry = null;
        long closestDeltaToTimeRange = Long.MAX_VALUE;

        for (TimelineProto.TimelineEntry timelineEntry : mTimeline.getTimelineEntriesList()) {
            if (!timelineEntry.hasValidity()) {
                continue;
            }

            TimelineProto.TimeInterval validity = timelineEntry.getValidity();

            if (!isTimeIntervalValid(validity)) {
                continue;
            }

            // Only entries lying wholly before or after the time are candidates here.
            if (validity.getStartMillis() <= timeMillis && timeMillis < validity.getEndMillis()) {
                // ignore timeline entries that occur at time.
                continue;
            }

            // Distance to the nearer edge. At time 500, [1000, 2000) gives 500 and [0, 400) gives
            // 100. An entry ending exactly at the time gives 0.
            long deltaToTimeRange =
                    validity.getStartMillis() > timeMillis
                            ? validity.getStartMillis() - timeMillis
                            : timeMillis - validity.getEndMillis();

            // Strict comparison, so on equal distances the earlier entry in the list is kept.
            if (deltaToTimeRange < closestDeltaToTimeRange) {
                closestDeltaToTimeRange = deltaToTimeRange;
                matchedTimelineEntry = timelineEntry;
            }
        }

        if (matchedTimelineEntry == null) {
            return null;
        }

        return TimelineBuilders.TimelineEntry.fromProto(matchedTimelineEntry);
    }

    /**
     * Returns a time, in number of milliseconds since Unix Epoch, that reflects when the the cache
     * must be refreshed, given timelineEntry, utcTimeMillis and timeline state.
     *
     * @param timelineEntry timeline entry to return expiry for.
     * @param utcTimeMillis timestamp when timeline entry was requested.
     * @return when the timeline must be refreshed.
     */
    public long findCurrentTimelineEntryExpiry(
            @NonNull TimelineBuilders.TimelineEntry timelineEntry, long utcTimeMillis) {
        // Long.MAX_VALUE is returned when nothing bounds the entry's lifetime.
        long minTimeStamp = Long.MAX_VALUE;
        long deltaToEndTime = Long.MAX_VALUE;

        TimelineProto.TimelineEntry timelineEntryProto = timelineEntry.toProto();
        List<TimelineProto.TimelineEntry> timelineEntries = mTimeline.getTimelineEntriesList();
        int timelineEntryIndex = timelineEntries.indexOf(timelineEntryProto);

        // The entry's own end counts as an expiry candidate only while it is still in the future.
        if (timelineEntryProto.hasValidity()
                && timelineEntryProto.getValidity().getEndMillis() > utcTimeMillis) {
            minTimeStamp = timelineEntryProto.getValidity().getEndMillis();
            deltaToEndTime =
                    timelineEntryProto.getValidity().getEndMillis()
                            - timelineEntryProto.getValidity().getStartMillis();
        }

        for (TimelineProto.TimelineEntry otherTimelineEntry : mTimeline.getTimelineEntriesList()) {
            // Compared by proto equality, so any entry identical to the given one is skipped as
            // well.
            if (otherTimelineEntry.equals(timelineEntry.toProto())
                    || !otherTimelineEntry.hasValidity()) {
                continue;
            }

            TimelineProto.TimeInterval otherValidity = otherTimelineEntry.getValidity();

            if (!isTimeIntervalValid(otherValidity)) {
                continue;
            }
            // When the given entry has validity, only entries starting within its start and end,
            // both inclusive, can cut it short.
            if (timelineEntryProto.hasValidity()
                    && (otherValidity.getStartMillis()
                                    > timelineEntryProto.getValidity().getEndMillis()
                            || otherValidity.getStartMillis()
                                    < timelineEntryProto.getValidity().getStartMillis())) {
                continue;
            }

            if (otherValidity.getStartMillis() > minTimeStamp) {
                continue;
            }

            // Entries that have already started cannot produce a future switch.
            if (otherValidity.getStartMillis() < utcTimeMillis) {
                continue;
            }

            // Only a shorter entry, or one as long that is listed later, takes over, matching the
            // rules of findTimelineEntryForTime. For an entry [0, 100) at time 10, another [50, 70)
            // lasts 20, under 100, so expiry becomes 50. Without validity on the given entry,
            // deltaToEndTime stays MAX, so any other candidate qualifies.
            long otherDuration = otherValidity.getEndMillis() - otherValidity.getStartMillis();
            if (otherDuration < deltaToEndTime || (otherDuration == deltaToEndTime
                    && timelineEntries.indexOf(otherTimelineEntry) > timelineEntryIndex)) {
                minTimeStamp = otherValidity.getStartMillis();
            }
        }

        return minTimeStamp;
    }

    /**
     * Zero-length or reversed intervals are rejected.
     */
    private static boolean isTimeIntervalValid(TimelineProto.TimeInterval timeInterval) {
        return timeInterval.getEndMillis() > timeInterval.getStartMillis();
    }
}
