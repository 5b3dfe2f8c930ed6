// Stand-in for the Moat viewability-measurement SDK (com.moat.analytics.mobile.iwow), which no
// public registry serves. It measures nothing; it only holds what MoatAdTracker uses.
package com.moat.analytics.mobile.iwow;

public class MoatAdEvent {

    MoatAdEventType eventType;
    int adPlayhead;
    double adVolume = Double.NaN;

    public MoatAdEvent(MoatAdEventType eventType, int adPlayhead) {
        this.eventType = eventType;
        this.adPlayhead = adPlayhead;
    }

    public MoatAdEvent(MoatAdEventType eventType, int adPlayhead, double adVolume) {
        this(eventType, adPlayhead);
        this.adVolume = adVolume;
    }
}
