/*
 * Turns video tracking callbacks into VideoAd.sendTrack calls: start and resume report Click,
 * pause reports Show, and complete reports AutoClose.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.base.enums.EtType;
import cn.com.qualezo.sdk.show.conListener.MplusVideoTrackListener;

/**
 * video事件统计接口实现类
 * @see cn.com.qualezo.sdk.show.conListener.MplusVideoTrackListener
 */
class VideoTrackHandler implements MplusVideoTrackListener {
	
	VideoAd video;
	
	VideoTrackHandler(VideoAd video){this.video = video;}

	@Override
	public void trackVideoStart() {
		video.sendTrack(EtType.Click);
	}

	@Override
	public void trackVideoPause() {
		video.sendTrack(EtType.Show);
		// showTime is reset here, so the clickDelay that VideoTouchHandler computes is measured
		// from this callback.
		video.showTime = System.currentTimeMillis();
	}

	@Override
	public void trackVideoResume() {
		video.sendTrack(EtType.Click);
	}

	@Override
	public void trackVideoComplete() {
		video.sendTrack(EtType.AutoClose);
	}

}
