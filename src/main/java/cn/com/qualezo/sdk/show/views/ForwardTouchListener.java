/*
 * Touch handler for the browser's forward button, built like the back button. Pressing highlights
 * it and sends onForward to the shared listener. Releasing clears the highlight and moves the web
 * view forward in its history when there is a page to go to.
 */
package cn.com.qualezo.sdk.show.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class ForwardTouchListener implements View.OnTouchListener {
    final MplusBrowserView browserView;

    ForwardTouchListener(MplusBrowserView browserView) {
        this.browserView = browserView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // browserView.backgroundColor serves as the pressed highlight, and ACTION_UP
                // resets it to transparent.
                browserView.forwardButton.setBackgroundColor(browserView.backgroundColor);
                if (MplusBrowserView.listener != null) {
                    MplusBrowserView.listener.onForward();
                }
                break;
            case MotionEvent.ACTION_UP:
                browserView.forwardButton.setBackgroundColor(Color.TRANSPARENT);
                if (browserView.webView != null && browserView.webView.canGoForward()) {
                    browserView.webView.goForward();
                }

                break;
            default:
                break;
        }
        // Every event is consumed, which is what lets the release reach this handler as well.
        return true;
    }
}
