package cn.com.qualezo.sdk.show.views;

import android.content.Context;
import android.view.OrientationEventListener;

class DialogOrientationListener extends OrientationEventListener {

	final VideoDialog v;

	DialogOrientationListener(VideoDialog adVideoDialogPlayer, Context context) {
		super(context);
		v = adVideoDialogPlayer;
	}

	@Override
	public void onOrientationChanged(int degrees) {
		int newOrientation = v.context.getResources().getConfiguration().orientation;
		if (newOrientation != v.orientation) {
			synchronized (this) {
				v.orientation = newOrientation;
				v.updateLayoutForOrientation(newOrientation);
			}
		}
	}

}
