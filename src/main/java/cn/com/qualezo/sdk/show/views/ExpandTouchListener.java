/*
 * Touch listener for the dialog's web view that delegates to the dialog's touchListener, read at
 * each event. With none set, it returns false so the web view handles the touch itself.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.MotionEvent;
import android.view.View;

class ExpandTouchListener implements View.OnTouchListener {
    final ExpandDialog2 dialog;

    ExpandTouchListener(ExpandDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (dialog.touchListener != null) {
            return dialog.touchListener.onTouch(v, event);
        }
        return false;
    }
}
