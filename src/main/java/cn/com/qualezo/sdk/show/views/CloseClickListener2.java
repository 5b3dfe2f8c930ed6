/*
 * Close-button click handler for the video dialog; it dismisses the dialog, but only while the
 * dialog is showing.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {

	final VideoDialog owner;

	CloseClickListener2(VideoDialog dialog) {
		owner = dialog;
	}

	@Override
	public void onClick(View v) {
		if (owner.isShowing()) {
			owner.dismiss();
		}
	}

}
