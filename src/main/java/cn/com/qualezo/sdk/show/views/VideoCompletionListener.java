/*
 * When the video ad reaches its end, reports completion to the tracking listener, if one is set,
 * and removes the ad view from its parent.
 */
package cn.com.qualezo.sdk.show.views;

import android.media.MediaPlayer;

import cn.com.qualezo.sdk.util.MLogUtil;

class VideoCompletionListener implements MediaPlayer.OnCompletionListener {
    final VideoAdView2 videoView;

    VideoCompletionListener(VideoAdView2 videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        MLogUtil.addLog("onCompletion");
        if (videoView.videoTrackListener != null) {
            videoView.videoTrackListener.trackVideoComplete();
        }
        videoView.removeFromParent(videoView);
    }
}
