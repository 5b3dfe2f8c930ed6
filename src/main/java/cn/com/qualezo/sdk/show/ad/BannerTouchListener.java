/*
 * On each finger-down on an InterstitialAd2 view, reports a click to the controller listener and
 * records where the touch happened and how long after the show. For image materials it also opens
 * the click URL directly.
 */
package cn.com.qualezo.sdk.show.ad;

import android.view.MotionEvent;
import android.view.View;

import cn.com.qualezo.sdk.show.conListener.MplusOnTouchListener;

/**
 * touch接口回调
 */
class BannerTouchListener implements MplusOnTouchListener {

    final InterstitialAd2 owner;

    BannerTouchListener(InterstitialAd2 owner) {
		this.owner = owner;
	}

	@Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (owner.controllerListener != null) {
                owner.controllerListener.onClickItst();
            }
            owner.clickPosition = event.getX() + "," + event.getY();
            // showTime is set by trackShow; for example, an ad shown at 1000 ms and touched at
            // 4500 ms gives "3500".
            owner.clickDelay = String.valueOf(System.currentTimeMillis()
                    - owner.showTime);
            // 图片类型的广告直接跳转
            if (BaseController.imageTypes.contains(owner.material.getType())) {
                owner.openUrl(owner.adEntity.getClickUrl());
            }

        }
        // Returning false leaves the event unconsumed, so the view still handles it.
        return false;
    }

}
