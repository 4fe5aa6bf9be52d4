package com.synotor.bluemango.resource;

/**
 * Tracks a start time and reports, clearing it, whether more than 10 minutes have passed since it.
 */
public final class DownloadTimer {

    /**
     * Null means no start is recorded; consumeExpired always puts it back to null.
     */
    private Long startTimeMillis = null;

    public void markStart(long nowMillis) {
        // Only the first call after a reset counts; later calls keep the earlier start.
        if (startTimeMillis == null) {
            startTimeMillis = nowMillis;
        }
    }

    public boolean consumeExpired(long nowMillis) {
        Long start = startTimeMillis;
        // Cleared before the check, so a second call returns false until markStart runs again.
        startTimeMillis = null;

        // Strictly more than 600000 ms: with start 0, now 600000 gives false and 600001 gives
        // true.
        return start != null &&
                (nowMillis - start > 10 * 60 * 1000);
    }
}
