package cn.com.qualezo.sdk.show.views;

import android.view.View;

// 关闭按钮点击事件
class CloseButtonClickListener implements View.OnClickListener {
	final VideoAdView videoView;
	final View target;

	CloseButtonClickListener(VideoAdView videoView, View target) {
		this.videoView=videoView;
		this.target=target;
	}

	@Override
	public void onClick(View v) {
		// The tracker is told before the target view is removed.
		if (videoView.videoTrackListener != null) {
			videoView.videoTrackListener.trackVideoResume();
		}
		videoView.removeFromParent(target);

	}
}
