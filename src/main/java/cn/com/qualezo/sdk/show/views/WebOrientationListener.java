/*
 * Watches rotation for MplusWebView; when the configuration orientation differs from the stored
 * value, it stores the new one and calls notifyOrientationChanged, ignoring the degree reading.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Context;
import android.view.OrientationEventListener;

class WebOrientationListener extends OrientationEventListener {

	final MplusWebView owner;

	WebOrientationListener(MplusWebView webView, Context context) {
		super(context);
		owner = webView;
	}

	@Override
	public void onOrientationChanged(int degrees) {
		int newOrientation = owner.context.getResources().getConfiguration().orientation;
		if (newOrientation != owner.orientation) {
			synchronized (this) {
				owner.orientation = newOrientation;
				owner.notifyOrientationChanged(newOrientation);
			}
		}
	}

}
