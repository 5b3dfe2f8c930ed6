/*
 * On each finger-down touch, notifies the FocusController's focus listener, records the click
 * position and the time since the ad was shown, then opens the ad's click URL.
 */
package cn.com.qualezo.sdk.show.ad;

import android.view.MotionEvent;
import android.view.View;

import cn.com.qualezo.sdk.show.conListener.MplusOnTouchListener;

class ClickTouchListener implements MplusOnTouchListener {

    final FocusController owner;

    ClickTouchListener(FocusController focusController) {
        this.owner = focusController;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.owner.focusListener != null) {
                this.owner.focusListener.onClickFocus();
            }
            // The position is stored as "x,y", for example "120.5,300.0".
            this.owner.clickPosition = new StringBuilder(String.valueOf(event.getX())).append(",").append(event
                    .getY()).toString();
            // Elapsed milliseconds as a decimal string: shown at 1000 and touched at 3500 gives
            // "2500".
            this.owner.clickDelay = new StringBuilder(String.valueOf(System.currentTimeMillis() - this.owner
                    .showTime)).toString();
            this.owner.openClickUrl(this.owner.adEntity.getClickUrl());
        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
