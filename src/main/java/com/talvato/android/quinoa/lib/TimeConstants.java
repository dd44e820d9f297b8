package com.talvato.android.quinoa.lib;

/**
 * Each constant holds its length in milliseconds, for example HOUR = 3,600,000 and DAY =
 * 86,400,000.
 */
public enum TimeConstants {
    MICROSECOND(1000),
    MILLISECOND(1),
    SECOND(MILLISECOND.numMs(1000)),
    MINUTE(SECOND.numMs(60)),
    HOUR(MINUTE.numMs(60)),
    DAY(HOUR.numMs(24));

    private final long mMilliseconds;

    TimeConstants(long milliseconds) {
        mMilliseconds = milliseconds;
    }

    public final long numMs(long n) {
        return mMilliseconds * n;
    }

    public final long numMs() {
        return mMilliseconds;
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
