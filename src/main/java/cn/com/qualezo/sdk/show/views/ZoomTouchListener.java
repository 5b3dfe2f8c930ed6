/*
 * Enables web view zoom only while more than one pointer is down, so pinch gestures can zoom and
 * single-finger touches cannot.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.MotionEvent;
import android.view.View;

class ZoomTouchListener implements View.OnTouchListener {
    final MplusBrowserView browserView;

    ZoomTouchListener(MplusBrowserView browserView) {
        this.browserView = browserView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int nPointerCount = event.getPointerCount();
        if (nPointerCount > 1) {
            browserView.webView.getSettings().setSupportZoom(true);
            browserView.webView.getSettings().setBuiltInZoomControls(true);
        } else {
            browserView.webView.getSettings().setSupportZoom(false);
            browserView.webView.getSettings().setBuiltInZoomControls(false);
        }
        // Returning false passes the event on to the web view, which handles it under the settings
        // just applied.
        return false;
    }
}
