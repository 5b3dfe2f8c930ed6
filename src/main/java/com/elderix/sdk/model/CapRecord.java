package com.elderix.sdk.model;

/**
 * One frequency-cap record of an ad for a label: the label's sliding window, the start of the
 * current window, the impressions counted in it and the cap.
 */
public class CapRecord {
    public final int adId;
    public final int slidingWindow;
    public final long lastShown;
    public final int impressions;
    public final int freqCap;

    public CapRecord(int adId, int slidingWindow, long lastShown, int impressions, int freqCap) {
        this.adId = adId;
        this.slidingWindow = slidingWindow;
        this.lastShown = lastShown;
        this.impressions = impressions;
        this.freqCap = freqCap;
    }
}
