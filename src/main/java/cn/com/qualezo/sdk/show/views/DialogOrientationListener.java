/*
 * Watches rotation for the video dialog; when the configuration orientation differs from the
 * dialog's stored value, it stores the new one and resizes the layout.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Context;
import android.view.OrientationEventListener;

class DialogOrientationListener extends OrientationEventListener {

	final VideoDialog owner;

	DialogOrientationListener(VideoDialog dialog, Context context) {
		super(context);
		owner = dialog;
	}

	@Override
	public void onOrientationChanged(int degrees) {
		// The degree reading is ignored; only the configuration value decides.
		int newOrientation = owner.context.getResources().getConfiguration().orientation;
		if (newOrientation != owner.orientation) {
			synchronized (this) {
				owner.orientation = newOrientation;
				owner.updateLayoutForOrientation(newOrientation);
			}
		}
	}

}
