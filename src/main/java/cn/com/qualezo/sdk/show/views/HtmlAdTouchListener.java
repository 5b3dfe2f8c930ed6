/*
 * Forwards touches on an HTML ad's web view to the touch listener held by that HtmlAdView, if one
 * is set.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.MotionEvent;
import android.view.View;

class HtmlAdTouchListener implements View.OnTouchListener {
    final HtmlAdView htmlAdView;

    HtmlAdTouchListener(HtmlAdView htmlAdView) {
        this.htmlAdView = htmlAdView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (htmlAdView.touchListener != null) {
            return htmlAdView.touchListener.onTouch(view, motionEvent);
        }
        // With no listener set, the event is left unconsumed and the web view handles it normally.
        return false;
    }
}
