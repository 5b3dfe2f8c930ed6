package com.elderix.sdk.util;

/**
 * Wall-clock time corrected by the offset to the server's clock.
 */
public class Clock {
    private volatile long offset = 0L;

    /**
     * offset is server time minus device time, in ms.
     */
    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long now() {
        return System.currentTimeMillis() + this.offset;
    }

    public long currentTime() {
        return this.now();
    }
}
