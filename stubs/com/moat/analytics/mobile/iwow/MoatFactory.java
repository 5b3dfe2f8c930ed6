// Stand-in for the Moat viewability-measurement SDK (com.moat.analytics.mobile.iwow), which no
// public registry serves. It measures nothing: the trackers it creates only keep what they are
// given, so MoatAdTracker (which probes for this class with Class.forName) can run.
package com.moat.analytics.mobile.iwow;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

public class MoatFactory {

    final Activity activity;

    MoatFactory(Activity activity) {
        this.activity = activity;
    }

    public static MoatFactory create(Activity activity) {
        return new MoatFactory(activity);
    }

    public WebAdTracker createWebAdTracker(WebView webView) {
        return new WebAdTracker(webView);
    }

    public NativeDisplayTracker createNativeDisplayTracker(View view, String partnerCode) {
        return new NativeDisplayTracker(view, partnerCode);
    }

    public ReactiveVideoTracker createCustomTracker(ReactiveVideoTrackerPlugin plugin) {
        return new ReactiveVideoTracker(plugin.partnerCode);
    }
}
