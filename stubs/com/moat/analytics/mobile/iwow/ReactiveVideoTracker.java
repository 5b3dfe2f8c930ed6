// Stand-in for the Moat viewability-measurement SDK (com.moat.analytics.mobile.iwow), which no
// public registry serves. It measures nothing; it keeps what it is given so MoatAdTracker can run.
package com.moat.analytics.mobile.iwow;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReactiveVideoTracker {

    final String partnerCode;
    boolean debug = false;
    Map<String, String> adIds = null;
    int duration = 0;
    View view = null;
    final List<MoatAdEvent> events = new ArrayList<MoatAdEvent>();

    ReactiveVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void trackVideoAd(Map<String, String> adIds, int duration, View view) {
        this.adIds = adIds;
        this.duration = duration;
        this.view = view;
    }

    public void dispatchEvent(MoatAdEvent event) {
        events.add(event);
    }
}
