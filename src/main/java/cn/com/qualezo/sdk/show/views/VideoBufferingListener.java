/*
 * Receives buffering progress from the video ad's MediaPlayer; the percent value is not used.
 */
package cn.com.qualezo.sdk.show.views;

import android.media.MediaPlayer;

class VideoBufferingListener implements MediaPlayer.OnBufferingUpdateListener {
    final VideoAdView2 videoView;

    VideoBufferingListener(VideoAdView2 videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
    }
}
