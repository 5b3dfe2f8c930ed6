/*
 * On any MediaPlayer error, tells the launch listener that the video stopped and removes the ad
 * view from its parent.
 */
package cn.com.qualezo.sdk.show.views;

import android.media.MediaPlayer;

import cn.com.qualezo.sdk.util.MLogUtil;

class VideoErrorListener implements MediaPlayer.OnErrorListener {
    final VideoAdView2 videoView;

    VideoErrorListener(VideoAdView2 videoView) {
        this.videoView = videoView;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        MLogUtil.addLog("onError");
        if (videoView.videoLaunchListener != null) {
            videoView.videoLaunchListener.onVideoStop();
        }
        videoView.removeFromParent(videoView);
        // Returning true marks the error as handled, so the player does not also call the
        // completion listener.
        return true;
    }
}
