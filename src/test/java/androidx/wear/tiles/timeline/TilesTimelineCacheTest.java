/*
 * Tests TilesTimelineCache on timelines built from protos: which entry is valid at a millisecond
 * time, when the current one stops being valid, and the fallback when none covers it. assertSame
 * demands that the wrapper hands back the very proto it was built from.
 */
package androidx.wear.tiles.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import androidx.wear.tiles.builders.TimelineBuilders;
import androidx.wear.tiles.proto.TimelineProto;

import java.util.Arrays;

import org.junit.Test;

/** Which timeline entry a tile shows at a time, and when that changes. */
public class TilesTimelineCacheTest {

    /**
     * Valid from start inclusive to end exclusive, as the assertions at the boundaries show.
     */
    private static TimelineProto.TimelineEntry entry(long start, long end) {
        return new TimelineProto.TimelineEntry(new TimelineProto.TimeInterval(start, end));
    }

    private static TilesTimelineCache cache(TimelineProto.TimelineEntry... entries) {
        return new TilesTimelineCache(TimelineBuilders.Timeline.fromProto(new TimelineProto.Timeline(Arrays.asList(entries))));
    }

    @Test
    public void findsTheEntryValidAtATimeAndTheNextChange() {
        TimelineProto.TimelineEntry morning = entry(0, 1000);
        TimelineProto.TimelineEntry afternoon = entry(1000, 2000);
        // An entry with no interval is always valid and is chosen only when no bounded entry
        // covers the time, as at 2500.
        TimelineProto.TimelineEntry always = new TimelineProto.TimelineEntry(null);
        TilesTimelineCache cache = cache(always, morning, afternoon);

        TimelineBuilders.TimelineEntry now = cache.findTimelineEntryForTime(500);
        assertSame(morning, now.toProto());
        // Morning expires at its end, 1000, where afternoon takes over.
        assertEquals(1000, cache.findCurrentTimelineEntryExpiry(now, 500));
        assertSame(afternoon, cache.findTimelineEntryForTime(1000).toProto());
        assertSame(always, cache.findTimelineEntryForTime(2500).toProto());
        // At 2500 afternoon, ended 500 earlier, is nearer than morning, ended 1500 earlier.
        assertSame(afternoon, cache.findClosestTimelineEntry(2500).toProto());
    }

    @Test
    public void theShorterOfOverlappingEntriesWins() {
        TimelineProto.TimelineEntry day = entry(0, 1000);
        TimelineProto.TimelineEntry meeting = entry(200, 400);
        TilesTimelineCache cache = cache(day, meeting);

        assertSame(day, cache.findTimelineEntryForTime(100).toProto());
        // At 100 day is current, yet it expires at 200 because the shorter meeting starts there.
        assertEquals(200, cache.findCurrentTimelineEntryExpiry(cache.findTimelineEntryForTime(100), 100));
        assertSame(meeting, cache.findTimelineEntryForTime(300).toProto());
        assertEquals(400, cache.findCurrentTimelineEntryExpiry(cache.findTimelineEntryForTime(300), 300));
        // At 400 meeting's exclusive end hands back to day.
        assertSame(day, cache.findTimelineEntryForTime(400).toProto());

        // of two as long, the one listed later takes over at its start
        TimelineProto.TimelineEntry lateShift = entry(500, 1500);
        cache = cache(day, lateShift);
        assertEquals(500, cache.findCurrentTimelineEntryExpiry(cache.findTimelineEntryForTime(100), 100));
        assertSame(lateShift, cache.findTimelineEntryForTime(500).toProto());
    }
}
