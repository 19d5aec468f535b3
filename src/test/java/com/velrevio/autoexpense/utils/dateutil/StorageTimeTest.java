package com.velrevio.autoexpense.utils.dateutil;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Stored dates are Core Data seconds since 2001-01-01 UTC. */
public class StorageTimeTest {
    @Test
    public void coreDataSecondsAndEpochMillisConvertBothWays() {
        // 725760000 s after 2001-01-01 is 2024-01-01T00:00:00Z.
        assertEquals(1704067200000L, StorageTime.getTime(725760000.0));
        assertEquals(725760000.0, StorageTime.getSaveTime(1704067200000L), 0.0);
        long now = 1718000123456L;
        // The round trip keeps the milliseconds, so the stored seconds carry a fraction.
        assertEquals(now, StorageTime.getTime(StorageTime.getSaveTime(now)));
        assertEquals(now, StorageTime.getTime(StorageTime.getSaveTime((double) now)));
        // Whole days, rounded up; negative once overdue.
        assertEquals("2", StorageTime.timeToDay(36L * 3600 * 1000));
        // -36 h is -1.5 days, and rounding up toward positive gives -1.
        assertEquals("-1", StorageTime.timeToDay(-36L * 3600 * 1000));
    }
}
