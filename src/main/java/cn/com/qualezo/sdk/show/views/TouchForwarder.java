package cn.com.qualezo.sdk.show.views;

import android.view.MotionEvent;
import android.view.View;

class TouchForwarder implements View.OnTouchListener {

	final CreativeBannerView v;

	TouchForwarder(CreativeBannerView adWebBannerView) {
		v = adWebBannerView;
	}

	@Override
	public boolean onTouch(View v1, MotionEvent event) {
		// With no listener the touch is not consumed, so the view handles it as usual.
		return v.touchListener != null ? v.touchListener.onTouch(v1, event)
				: false;
	}

}
