package com.elderix.sdk.cache;

/**
 * Whether media may be prefetched right now. DISABLED makes the prefetcher empty its queue.
 */
public class CacheMode {
    public static final int DISABLED = 0;
    public static final int ENABLED = 1;

    private final int mode;

    public CacheMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return this.mode;
    }
}
