// Stand-in for the Moat viewability-measurement SDK (com.moat.analytics.mobile.iwow), which no
// public registry serves. It measures nothing; it keeps what it is given so MoatAdTracker can run.
package com.moat.analytics.mobile.iwow;

import android.view.View;

import java.util.Map;

public class NativeDisplayTracker {

    final View view;
    final String partnerCode;
    Map<String, String> adIds = null;
    boolean tracking = false;

    NativeDisplayTracker(View view, String partnerCode) {
        this.view = view;
        this.partnerCode = partnerCode;
    }

    public void track(Map<String, String> adIds) {
        this.adIds = adIds;
        tracking = true;
    }

    public void stopTracking() {
        tracking = false;
    }
}
