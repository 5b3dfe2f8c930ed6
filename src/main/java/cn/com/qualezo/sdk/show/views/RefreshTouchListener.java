/*
 * Touch handler for the browser's close button. Pressing highlights it and reports onFinish to the
 * shared listener. Releasing clears the highlight and closes the browser.
 */
package cn.com.qualezo.sdk.show.views;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

class RefreshTouchListener implements View.OnTouchListener {
    final MplusBrowserView browserView;

    RefreshTouchListener(MplusBrowserView browserView) {
        this.browserView = browserView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                browserView.refreshButton.setBackgroundColor(browserView.backgroundColor);
                if (MplusBrowserView.listener != null) {
                    MplusBrowserView.listener.onFinish();
                }
                break;
            case MotionEvent.ACTION_UP:
                browserView.refreshButton.setBackgroundColor(Color.TRANSPARENT);
                // Closing happens on release, so a press alone only highlights the button and
                // notifies the listener.
                browserView.closeBrowser();
                break;
            default:
                break;
        }
        // Consuming every event is what lets the release, and so the close, reach this handler.
        return true;
    }

}
