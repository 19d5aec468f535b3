package com.velrevio.autoexpense.utils.dateutil;

/**
 * Dates are stored as Core Data times: seconds since 2001-01-01 00:00:00 UTC.
 */
public class StorageTime {
    /** Seconds from 1970-01-01 to 2001-01-01. */
    private static final long REFERENCE_DATE_SECONDS = 978307200L;

    /** Stored time to epoch milliseconds. */
    public static long getTime(double saveTime) {
        // Rounds to the nearest millisecond. Example: a stored 0.0 gives 978307200000.
        return Math.round((saveTime + REFERENCE_DATE_SECONDS) * 1000);
    }

    /** Epoch milliseconds to stored time. */
    public static double getSaveTime(long time) {
        return time / 1000.0 - REFERENCE_DATE_SECONDS;
    }

    public static double getSaveTime(double time) {
        return time / 1000.0 - REFERENCE_DATE_SECONDS;
    }

    /** A span in milliseconds as whole days, rounded up (negative once past). */
    public static String timeToDay(long time) {
        // Example: 1 ms gives 1, 86400000 gives 1, -1 gives 0 (ceil of a tiny negative), -86400001
        // gives -1.
        return String.valueOf((long) Math.ceil(time / (1000.0 * 60 * 60 * 24)));
    }
}
