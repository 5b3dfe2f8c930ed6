// Stand-in for the Moat viewability-measurement SDK (com.moat.analytics.mobile.iwow), which no
// public registry serves. It measures nothing; it only holds what MoatAdTracker uses.
package com.moat.analytics.mobile.iwow;

public class ReactiveVideoTrackerPlugin {

    final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }
}
