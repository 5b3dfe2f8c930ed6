/*
 * Plays a locally stored video ad on a SurfaceView. On attach it creates the surface and a
 * MediaPlayer, sizes the surface to the parent and sets up the close button. Playback waits for
 * the surface: VideoSurfaceCallback calls startPlayback, which prepares asynchronously, and
 * VideoPreparedListener then starts the player. Errors, completion and setup failures report to
 * the listeners and remove the view, and detaching releases the player and surface. seekPosition
 * carries the playback position across a surface being destroyed and created again.
 */
package cn.com.qualezo.sdk.show.views;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.com.qualezo.sdk.util.MLogUtil;

/**
 * 视频广告
 */
public class VideoAdView2 extends VideoAdView {
    /**
     * Package-visible so the surface and player callbacks can check and drive it; null until
     * createMediaPlayer runs.
     */
    MediaPlayer mediaPlayer;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private SurfaceHolder.Callback surfaceCallback;
    /**
     * Position in milliseconds saved when the surface is destroyed during playback; 0 plays from
     * the start.
     */
    int seekPosition = 0;


    public VideoAdView2(Context context) {
        super(context);
        initDisplayMetrics();
    }


    void startPlayback(SurfaceHolder surfaceHolder) {
        try {
            Uri uri = Uri.parse(material.getLocalPath());
            // Normally already created in createSurfaceView; it is created here only if it is
            // missing.
            if (mediaPlayer == null) {
                createMediaPlayer();
            }
            // reset returns the player to the idle state that setDataSource requires, since
            // createMediaPlayer has already set a source.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(context, uri);
            mediaPlayer.setDisplay(surfaceHolder);
            // prepareAsync returns at once; VideoPreparedListener starts playback when preparation
            // completes.
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // Any failure ends the ad: the launch listener receives onVideoStop and the view
            // removes itself.
            MLogUtil.addErrorLog(
                    "media play Error,error=" + e.getMessage());
            if (this.videoLaunchListener != null) {
                this.videoLaunchListener.onVideoStop();
            }
            removeFromParent(this);
        }
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }

            mediaPlayer.release();
        }

        if (surfaceView != null) {
            if (surfaceView != null && surfaceCallback != null) {
                surfaceHolder.removeCallback(surfaceCallback);
            }
            surfaceCallback = null;
            surfaceView = null;
            // seekPosition goes back to 0 so the next playback starts from the beginning.
            seekPosition = 0;
        }
    }


    private void attachSurfaceView() {
        // A new surface view and player are created on each attach.
        createSurfaceView();
        if (getParent() instanceof ViewGroup) {
            // Sized to the parent only when the parent is a ViewGroup; otherwise the surface keeps
            // wrap-content.
            computeFittedSize(((ViewGroup) getParent()).getWidth(), ((ViewGroup) getParent()).getHeight());
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
            params.width = fittedWidth;
            params.height = fittedHeight;
            params.gravity = Gravity.CENTER;
            surfaceView.setLayoutParams(params);
        }

        addView(surfaceView);

        startVideo();
    }

    private void createSurfaceView() {
        surfaceView = new SurfaceView(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        surfaceView.setLayoutParams(layoutParams);
        this.surfaceHolder = surfaceView.getHolder();
        // The callback is kept so releasePlayer can remove it from the holder.
        surfaceCallback = new VideoSurfaceCallback(this);
        surfaceHolder.addCallback(surfaceCallback);

        // 0 is Color.TRANSPARENT.
        surfaceView.setBackgroundColor(0);                            //设置视频容器背景色
        surfaceView.setOnTouchListener(new VideoTouchListener(this));
        createMediaPlayer();

    }

    private void createMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        // Audio plays on the music stream, and the screen stays on while the video plays.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new VideoPreparedListener(this));
        mediaPlayer.setOnCompletionListener(new VideoCompletionListener(this));
        mediaPlayer.setOnBufferingUpdateListener(new VideoBufferingListener(this));
        mediaPlayer.setOnErrorListener(new VideoErrorListener(this));
        mediaPlayer.setScreenOnWhilePlaying(true);
        Uri uri = Uri.parse(material.getLocalPath());
        try {
            // A bad local path fails here, reports onVideoStop and removes the view before the
            // surface is added.
            mediaPlayer.setDataSource(context, uri);
        } catch (Exception e) {
            MLogUtil.addErrorLog("init mediaPlayer Error,error=" + e.getMessage());
            if (this.videoLaunchListener != null) {
                this.videoLaunchListener.onVideoStop();
            }
            removeFromParent(this);
        }
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attachSurfaceView();
        setupCloseButton(this);
        pauseCountDown();
    }

    @Override
    public void onDetachedFromWindow() {
        // The launch listener hears onVideoResume before the player is released, and the
        // view-state listener is told only after the view has fully detached.
        releaseTimer();
        if (this.videoLaunchListener != null) {
            this.videoLaunchListener.onVideoResume();
        }
        releasePlayer();
        super.onDetachedFromWindow();
        if (this.viewStateListener != null) {
            this.viewStateListener.onViewStateChanged();
        }
    }


}
