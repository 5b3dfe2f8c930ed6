/*
 * Touch handler for the browser's back button. Pressing highlights the button and notifies the
 * shared listener. Releasing clears the highlight and moves the web view back in its history when
 * it can.
 */
package cn.com.qualezo.sdk.show.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class BackTouchListener implements View.OnTouchListener {
    final MplusBrowserView browserView;

    BackTouchListener(MplusBrowserView browserView) {
        this.browserView = browserView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The press highlight uses the browser view's backgroundColor, and ACTION_UP
                // resets it to transparent.
                browserView.backButton.setBackgroundColor(browserView.backgroundColor);
                // listener is static on MplusBrowserView, so every browser view shares it.
                if (MplusBrowserView.listener != null) {
                    MplusBrowserView.listener.onBack();
                }
                break;
            case MotionEvent.ACTION_UP:
                browserView.backButton.setBackgroundColor(Color.TRANSPARENT);
                if (browserView.webView != null && browserView.webView.canGoBack()) {
                    browserView.webView.goBack();
                }

                break;
            default:
                break;
        }
        // Returning true consumes every event, which is what lets ACTION_UP reach this handler
        // after ACTION_DOWN.
        return true;
    }
}
