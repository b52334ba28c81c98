/*
 * Pins the calendar keys and next-boundary times that GuildSystems derives from a timestamp. Days
 * start at local midnight and weeks start on Monday.
 */
package com.ixvitor.nationfaction.service;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import org.junit.Test;

public class PeriodsTest {
    /**
     * Builds a local-time instant at minute 30 of the given hour. clear() zeroes seconds and
     * milliseconds, and the month is taken 1-based and shifted for Calendar.
     */
    private static long at(int year, int month, int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month - 1, day, hour, 30);
        return c.getTimeInMillis();
    }

    @Test
    public void daysAndWeeksStartAtMidnightAndWeeksOnMonday() {
        long sunday = at(2026, 12, 13, 23);
        assertEquals("2026-12-13", GuildSystems.dayKey(sunday));
        assertEquals("2026-12-07", GuildSystems.weekKey(sunday));
        // at(2026, 12, 14, 0) is 00:30, so subtracting 30 minutes gives midnight of Monday the
        // 14th. A Sunday's next week start is that same midnight.
        assertEquals(at(2026, 12, 14, 0) - 30 * 60_000L, GuildSystems.nextDayAt(sunday));
        assertEquals(GuildSystems.nextDayAt(sunday), GuildSystems.nextWeekAt(sunday));
        long monday = at(2026, 12, 14, 0);
        // Monday 00:30 already keys to its own week, and the next week boundary is midnight seven
        // days later.
        assertEquals("2026-12-14", GuildSystems.weekKey(monday));
        assertEquals(at(2026, 12, 21, 0) - 30 * 60_000L, GuildSystems.nextWeekAt(monday));
    }
}
