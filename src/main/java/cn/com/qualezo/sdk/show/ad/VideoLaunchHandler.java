/*
 * Routes video lifecycle callbacks either to the video view or to the controller listener, and
 * skips each call when its target is null. Start starts the view and pause calls resumeVideo on
 * the view. Resume reports onFinishVideo, complete reports onPlayVideoAd, and stop reports
 * onFailedToPlayVideoAd.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.show.conListener.MplusVideoLaunchListener;

/**
 * video事件跳转接口实现类
 * @see cn.com.qualezo.sdk.show.conListener.MplusVideoLaunchListener
 */
class VideoLaunchHandler implements MplusVideoLaunchListener {
	
	VideoAd video;
	
	VideoLaunchHandler(VideoAd video){this.video = video;}

	@Override
	public void onVideoStart() {
		if (video.videoView != null) video.videoView.startVideo();
	}

	@Override
	public void onVideoPause() {
		if (video.videoView != null) video.videoView.resumeVideo();
	}

	@Override
	public void onVideoResume() {
		if (video.controllerListener != null) {
			video.controllerListener.onFinishVideo();
		}
	}

	@Override
	public void onVideoComplete() {
		if (video.controllerListener != null) {
			video.controllerListener.onPlayVideoAd();
		}
	}

	@Override
	public void onVideoStop() {
		if (video.controllerListener != null) {
			video.controllerListener.onFailedToPlayVideoAd();
		}
	}

}
