/*
 * Starts the video ad once its MediaPlayer finishes preparing, reporting completion first and then
 * resuming from a saved position.
 */
package cn.com.qualezo.sdk.show.views;

import android.media.MediaPlayer;

import cn.com.qualezo.sdk.util.MLogUtil;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final VideoAdView2 videoView;

    VideoPreparedListener(VideoAdView2 videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {

        // Skipped when the view already reports that it is playing.
        if (videoView.mediaPlayer != null && !videoView.playing) {
            int videoWidth = videoView.mediaPlayer.getVideoWidth();
            int videoHeight = videoView.mediaPlayer.getVideoHeight();

            // A source with zero video width or height is prepared but never started.
            if (videoHeight != 0 && videoWidth != 0) {
                MLogUtil.addLog("开始播放 mSeek = " + videoView.seekPosition);

                videoView.notifyCompleted();
                mp.start();

                // The seek follows start, so a position saved in surfaceDestroyed resumes where
                // playback stopped; 0 plays from the start.
                if (videoView.seekPosition > 0) {
                    mp.seekTo(videoView.seekPosition);
                }
            }

        }
    }
}
