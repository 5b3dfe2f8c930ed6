/*
 * Passes touches to the banner's touchListener and returns its answer; with none set it returns
 * false, leaving the event unconsumed.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarder implements View.OnTouchListener {

	final CreativeBannerView owner;

	TouchForwarder(CreativeBannerView bannerView) {
		owner = bannerView;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return owner.touchListener != null ? owner.touchListener.onTouch(v, event)
				: false;
	}

}
