package cn.com.qualezo.sdk.show.views;

import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.TickTimer;

class CloseCountdownTimer extends TickTimer {
    final HtmlAdView htmlAdView;
    CloseCountdownTimer(HtmlAdView htmlAdView, long millisInFuture,
                        long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.htmlAdView = htmlAdView;
    }

    @Override
    public void onFinish() {
        if (htmlAdView.videoTrackListener != null) {
            htmlAdView.videoTrackListener.notifyCompleted();
        }
        htmlAdView.removeFromParent(htmlAdView);
    }

    @Override
    public void onTick(long millisUntilFinished, int percent) {
        htmlAdView.countdownSeconds2 = (int) (millisUntilFinished / 1000);
        MLogUtil.addLog("倒计时 onTick = " + htmlAdView.countdownSeconds2);
    }
}
