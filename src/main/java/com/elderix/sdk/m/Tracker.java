/*
 * Pairs an ad event name with its tracking URL; offset stays -1 and isPercentage false until a
 * progress offset is set.
 */
package com.elderix.sdk.m;

public class Tracker {
    public String event;
    public String url;
    public boolean isPercentage;
    public long offset;

    public Tracker(String event, String url) {
        this.event = event;
        this.url = url;
        this.isPercentage = false;
        this.offset = -1;
    }
}
