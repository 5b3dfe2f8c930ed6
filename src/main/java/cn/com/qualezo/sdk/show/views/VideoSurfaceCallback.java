/*
 * Ties video playback to the surface's lifetime. Creating the surface starts playback through
 * startPlayback. Destroying it during playback saves the position in seekPosition and stops the
 * player.
 */
package cn.com.qualezo.sdk.show.views;

import android.view.SurfaceHolder;

class VideoSurfaceCallback implements SurfaceHolder.Callback {
    final VideoAdView2 videoAdView;

    VideoSurfaceCallback(VideoAdView2 videoAdView) {
        this.videoAdView = videoAdView;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Skipped while the player is already playing, so a repeated create does not restart the
        // video.
        if (videoAdView.mediaPlayer != null && !videoAdView.mediaPlayer.isPlaying()) {
            videoAdView.startPlayback(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //用户点击home后，系统回调surfaceDestoryed,点击回到应用，系统回调surfaceCreated
        if (videoAdView.mediaPlayer != null && videoAdView.mediaPlayer.isPlaying()) {
            // Saved before stop, because VideoPreparedListener seeks to it after the next prepare.
            videoAdView.seekPosition = videoAdView.mediaPlayer.getCurrentPosition();
            videoAdView.mediaPlayer.stop();
        }
    }
}
