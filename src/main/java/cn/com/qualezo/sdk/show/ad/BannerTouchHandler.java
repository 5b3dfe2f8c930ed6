/*
 * On each touch-down, records where the user tapped and how long after showing, notifies the
 * controller listener, and opens the entity's click URL for image-type materials.
 */
package cn.com.qualezo.sdk.show.ad;

import android.view.MotionEvent;
import android.view.View;

import cn.com.qualezo.sdk.show.conListener.MplusOnTouchListener;
import cn.com.qualezo.sdk.util.MLogUtil;

/**
 * banner点击事件接口实现类
 * @see MplusOnTouchListener
 */
class BannerTouchHandler implements MplusOnTouchListener {
	
	BannerAd banner;
	
	BannerTouchHandler(BannerAd banner){this.banner = banner;}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MLogUtil.addLog("banner ontouch");
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Position is stored as "x,y", for example "12.0,34.5". The delay is in milliseconds
			// since showTime, which WebViewLoadHandler sets.
			banner.clickPosition = event.getX() + "," + event.getY();
			banner.clickDelay = String.valueOf(System.currentTimeMillis()
					- banner.showTime);
			// 发送普通点击
			if (banner.controllerListener != null)
				banner.controllerListener.onClickBanner();
			if (BaseController.imageTypes.contains(banner.material.getType())
					&& banner.adEntity != null) {
				banner.openTarget(banner.adEntity.getClickUrl());
			}
		}
		// Returning false leaves the event to the view's own handling, so web content still
		// receives the tap.
		return false;
	}
}
