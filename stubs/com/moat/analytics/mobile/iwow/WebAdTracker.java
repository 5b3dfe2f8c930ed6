// Stand-in for the Moat viewability-measurement SDK (com.moat.analytics.mobile.iwow), which no
// public registry serves. It measures nothing; it keeps what it is given so MoatAdTracker can run.
package com.moat.analytics.mobile.iwow;

import android.webkit.WebView;

public class WebAdTracker {

    final WebView webView;
    boolean tracking = false;

    WebAdTracker(WebView webView) {
        this.webView = webView;
    }

    public void track() {
        tracking = true;
    }
}
