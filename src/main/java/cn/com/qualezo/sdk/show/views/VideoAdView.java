/*
 * Base layout for video ads that owns a close button, a countdown timer and listener notices. The
 * constructor builds a CloseCountDownTimer from countdownSeconds; pauseCountDown starts it, its
 * ticks overwrite countdownSeconds, and its finish makes the close button visible.
 * initDisplayMetrics must run before setupCloseButton, which sizes and attaches the button that
 * initDisplayMetrics creates and wires it to remove a given target view.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.com.qualezo.sdk.show.conListener.MplusOnTouchListener;
import cn.com.qualezo.sdk.show.conListener.MplusVideoLaunchListener;
import cn.com.qualezo.sdk.show.conListener.MplusVideoTrackListener;
import cn.com.qualezo.sdk.show.util.ResourceImageCache;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.TickTimer;

/**
 * 视频素材
 *
 */
public class VideoAdView extends MplusMaterialLayout {
    protected MplusOnTouchListener touchListener;
    protected boolean playing = false;
    /**
     * 关闭按钮
     */
    protected ImageView closeButton;
    /**
     * 关闭的时间 倒计时时间 秒
     */
    protected int countdownSeconds = 5;

    /**
     * Created once in the constructor; after releaseTimer nulls it, pauseCountDown does nothing.
     */
    protected TickTimer countDownTimer;


    protected MplusVideoLaunchListener videoLaunchListener;
    // 视频播放观察者
    protected MplusVideoTrackListener videoTrackListener;

    public VideoAdView(Context context) {
        super(context);
        // 初始化定时器
        initTimer();
    }


    /**
     * 初始化定时器
     */
    private void initTimer() {
        playing = false;
        if (countDownTimer == null) {
            // The duration is fixed here at 5 * 1000 = 5000 ms with 1000 ms ticks, and later
            // changes to countdownSeconds do not change it.
            countDownTimer = new CloseCountDownTimer(this, countdownSeconds * 1000, 1000);
        }
    }

    /**
     * Builds the close button at the top right with a transparent background and the cached close
     * image, and leaves it GONE until the timer finishes.
     */
    protected void initDisplayMetrics() {
        closeButton = new ImageView(context);
        FrameLayout.LayoutParams imageViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        imageViewParams.gravity = Gravity.RIGHT | Gravity.TOP;
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setLayoutParams(imageViewParams);
        closeButton.setVisibility(View.VISIBLE);
        Bitmap closeBm = ResourceImageCache.getBitmap(context, "mplus_mraid_close.png");
        closeButton.setImageBitmap(closeBm);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setVisibility(View.GONE);
    }

    public void setTouchListener(MplusOnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setVideoLaunchListener(MplusVideoLaunchListener videoLaunchListener) {
        this.videoLaunchListener = videoLaunchListener;
    }

    public void setVideoTrackListener(MplusVideoTrackListener videoTrackListener) {
        this.videoTrackListener = videoTrackListener;
    }

    /**
     * 启动倒计时
     */
    public void pauseCountDown() {
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    /**
     * 设置关闭广告按钮
     */
    protected void setupCloseButton(View target) {
        // With a known fitted size, the button side is one eighth of the smaller dimension, with a
        // minimum of 50: 640x360 gives 45, which is raised to 50, and 1280x720 gives 90.
        if (fittedWidth > 0 && fittedHeight > 0) {
            FrameLayout.LayoutParams imageViewParams = (FrameLayout.LayoutParams) closeButton
                    .getLayoutParams();
            int minSize = Math.min(fittedWidth, fittedHeight);
            int size = minSize / 8;
            size = size < 50 ? 50 : size;
            imageViewParams.width = size;
            imageViewParams.height = size;
        }
        // The parent check lets this method run again without adding the button twice, which would
        // throw because a view can have only one parent.
        if (closeButton.getParent() == null) {
            addView(closeButton);
        }
        // Each call replaces the listener, so only the latest target is removed on click.
        closeButton.setOnClickListener(new CloseButtonClickListener(this, target));
    }

    public void releaseTimer() {
        if (countDownTimer != null) {
            countDownTimer.stop();
            countDownTimer = null;
        }
    }

    /**
     * 播放完成
     */
    protected void notifyCompleted() {
        // noticeSent acts as a guard, so the completion notices are sent at most once.
        if (!noticeSent) {
            if (videoTrackListener != null) {
                videoTrackListener.trackVideoPause();
            }
            if (videoLaunchListener != null) {
                videoLaunchListener.onVideoComplete();
            }
            noticeSent = true;
        }
    }

    /**
     * This method and resumeVideo only set the playing flag and log; they drive no player.
     */
    public void startVideo() {
        playing = true;
        MLogUtil.addLog("parse video");
    }


    /**
     * 恢复播放
     */
    public void resumeVideo() {
        playing = false;
        MLogUtil.addLog("resume video");
    }
}
