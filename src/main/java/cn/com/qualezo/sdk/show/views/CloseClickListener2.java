package cn.com.qualezo.sdk.show.views;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {

	final VideoDialog v;

	CloseClickListener2(VideoDialog adVideoDialogPlayer) {
		v = adVideoDialogPlayer;
	}

	@Override
	public void onClick(View v1) {
		// The check avoids dismissing a dialog that is already closed.
		if (v.isShowing()) {
			v.dismiss();
		}
	}

}
