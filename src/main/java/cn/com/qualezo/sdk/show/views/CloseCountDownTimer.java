package cn.com.qualezo.sdk.show.views;

import android.view.View;

import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.TickTimer;

/**
 * 定时器
 *
 */
class CloseCountDownTimer extends TickTimer {
	final VideoAdView videoView;

	public CloseCountDownTimer(VideoAdView videoView, long millisInFuture,
							   long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.videoView =videoView;
	}

	@Override
	public void onFinish() {
		MLogUtil.addLog("AdCountDownTimer onFinish");
		// The close button becomes visible only after the full countdown has run.
		videoView.closeButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void onTick(long millisUntilFinished, int percent) {
		// Whole seconds left, truncated: 4999 ms gives 4.
		videoView.countdownSeconds = (int) (millisUntilFinished / 1000);
		MLogUtil.addLog("关闭按钮显示倒计时 onTick = " + videoView.countdownSeconds);
	}
}
