/*
 * Handles finger-down touches on the full-screen dialog. It reports the click, records the
 * position and the delay since the ad was shown, and opens the click URL for image materials.
 */
package cn.com.qualezo.sdk.show.ad;

import android.view.MotionEvent;
import android.view.View;

import cn.com.qualezo.sdk.show.conListener.MplusOnTouchListener;

class FullScreenTouchListener implements MplusOnTouchListener {
    final FullScreenAd owner;

    FullScreenTouchListener(FullScreenAd fullScreenAd) {
        this.owner = fullScreenAd;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.owner.controllerListener != null) {
                this.owner.controllerListener.onClickFullScreenAd();
            }
            // The position is stored as "x,y", for example "40.0,88.5".
            this.owner.clickPosition = new StringBuilder(String.valueOf(event.getX())).append(",").append(event.getY())
                    .toString();
            // showTime is stamped by trackFsShown, so the delay counts from when the web view
            // finished loading.
            this.owner.clickDelay = new StringBuilder(String.valueOf(System.currentTimeMillis() - this.owner
                    .showTime)).toString();
            // Only material types in BaseController.imageTypes open the URL here; for other types
            // the touch is only reported and recorded.
            if (BaseController.imageTypes.contains(this.owner.material.getType())) {
                this.owner.openUrl(this.owner.adEntity.getClickUrl());
            }
        }
        // Not consuming the event lets the dialog's view keep handling it.
        return false;
    }
}
