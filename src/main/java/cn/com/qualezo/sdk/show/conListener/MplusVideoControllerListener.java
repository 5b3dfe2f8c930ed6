package cn.com.qualezo.sdk.show.conListener;

import android.view.View;

/**
 * A listener interface used to notify when the video is received, starts and finishes playback.
 */
public interface MplusVideoControllerListener {
    /**
     * Notification that video has received.
     */
    public void onVideoReceived(View mplusViewBase);
    /**
     * Notification that video has failed to receive.
     */
    public void onVideoFailedToReceiveAd(View mplusViewBase);
    /**
     * Notification that the video has started.
     */
    public void onPlayVideoAd();
    /**
     * Notification that the video has failed to play.
     */
    public void onFailedToPlayVideoAd();

    /**
     * Notification that the video was clicked.
     */
    public void onClickVideo();


    /**
     * Notification that the video has finished.
     */
    public void onFinishVideo();

}
