package cn.com.qualezo.sdk.show.views;

import android.content.Context;
import android.view.OrientationEventListener;

class WebOrientationListener extends OrientationEventListener {

	final MplusWebView v;

	WebOrientationListener(MplusWebView mRAMIDWebView, Context context) {
		super(context);
		v = mRAMIDWebView;
	}

	@Override
	public void onOrientationChanged(int degrees) {
		int newOrientation = v.context.getResources().getConfiguration().orientation;
		if (newOrientation != v.orientation) {
			synchronized (this) {
				v.orientation = newOrientation;
				v.notifyOrientationChanged(newOrientation);
			}
		}
	}

}
