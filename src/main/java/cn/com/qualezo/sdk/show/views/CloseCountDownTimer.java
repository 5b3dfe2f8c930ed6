/*
 * Runs a TickTimer in one of two modes. Built with only a VideoAdView, each tick stores the whole
 * seconds left in countdownSeconds, and the finish makes the close button visible. Built with an
 * HtmlAdView, which also fills videoView, ticks store the seconds in displaySeconds, and the
 * finish reports completion to the track listener and removes the view from its parent.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.View;

import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.TickTimer;

/**
 * 定时器: 视频广告的关闭按钮显示倒计时; 给出 HtmlAdView 时为广告时长倒计时, 结束时自动关闭广告
 *
 */
class CloseCountDownTimer extends TickTimer {
	final VideoAdView videoView;
	final HtmlAdView htmlAdView;

	public CloseCountDownTimer(VideoAdView videoView, long millisInFuture,
							   long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.videoView =videoView;
		this.htmlAdView = null;
	}

	CloseCountDownTimer(HtmlAdView htmlAdView, long millisInFuture,
						long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.videoView = htmlAdView;
		this.htmlAdView = htmlAdView;
	}

	@Override
	public void onFinish() {
		// The mode is chosen by htmlAdView, since videoView is non-null in both modes.
		if (htmlAdView != null) {
			if (htmlAdView.videoTrackListener != null) {
				htmlAdView.videoTrackListener.trackVideoComplete();
			}
			htmlAdView.removeFromParent(htmlAdView);
			return;
		}
		MLogUtil.addLog("AdCountDownTimer onFinish");
		videoView.closeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTick(long millisUntilFinished, int percent) {
		if (htmlAdView != null) {
			// Division truncates: 4999 ms left gives 4.
			htmlAdView.displaySeconds = (int) (millisUntilFinished / 1000);
			MLogUtil.addLog("倒计时 onTick = " + htmlAdView.displaySeconds);
			return;
		}
		videoView.countdownSeconds = (int) (millisUntilFinished / 1000);
		MLogUtil.addLog("关闭按钮显示倒计时 onTick = " + videoView.countdownSeconds);
	}
}
