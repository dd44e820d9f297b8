package com.talvato.android.quinoa.lib;

/**
 * Each constant holds its length in milliseconds, for example HOUR = 3,600,000 and DAY =
 * 86,400,000, and MICROSECOND = 0.001. numMs gives whole milliseconds, rounded down.
 */
public enum TimeConstants {
    MICROSECOND(0.001),
    MILLISECOND(1),
    SECOND(MILLISECOND.numMs(1000)),
    MINUTE(SECOND.numMs(60)),
    HOUR(MINUTE.numMs(60)),
    DAY(HOUR.numMs(24));

    private final double mMilliseconds;

    TimeConstants(double milliseconds) {
        mMilliseconds = milliseconds;
    }

    public final long numMs(long n) {
        return (long) (mMilliseconds * n);
    }

    public final long numMs() {
        return (long) mMilliseconds;
    }

    /**
     * Returns n of this unit times 1000. On MILLISECOND this turns seconds into milliseconds:
     * 86,400 becomes 86,400,000.
     */
    public final long fromSeconds(long n) {
        return numMs(n) * SECOND.numMs();
    }

    /**
     * Integer division, so HOUR gives 3600 and any sub-second unit gives 0.
     */
    public final long toSeconds() {
        return numMs() / SECOND.numMs();
    }
}
