/*
 * Drives a single reused MediaPlayer for one video source at a time, identified by a caller-chosen
 * source path. startVideo (a URL, with a seek to a start position) and startVideoFile (a local
 * file) both go through configurePlayer, which stops any previous source and installs completion
 * and prepared callbacks before the caller starts asynchronous preparation. The preparing,
 * pausedWhilePreparing and preparedWhilePaused flags coordinate the prepared callback with
 * pauseSource and resumeSource, so a pause during preparation holds playback until resume. The
 * public methods and the prepared-callback check are synchronized on the wrapper, so callbacks see
 * consistent source and flag state.
 */
package com.elderix.sdk.cache;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.elderix.sdk.ui.display.InstreamAdController;
import com.elderix.sdk.util.Logger;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;

public class MediaPlayerWrapper {
    private MediaPlayer mediaPlayer;
    private Context context;
    private boolean repeat;
    private boolean muted;
    private String sourcePath;
    /**
     * System time of the last completion callback, used to drop completions that follow within one
     * second.
     */
    private long lastCompletionTime;
    private boolean preparing;
    /**
     * Set when pauseSource hits a source that is still preparing; resumeSource then takes the
     * deferred-preparation path instead of calling start.
     */
    private boolean pausedWhilePreparing;
    /**
     * Set when preparation finished while paused; the player will not fire its prepared callback
     * again, so resumeSource must invoke the stored one itself.
     */
    private boolean preparedWhilePaused;
    /**
     * Kept so resumeSource can replay the prepared logic after a pause during preparation.
     */
    private OnPreparedListener preparedListener;

    /**
     * The player is created once here and reused; stopSource resets it between sources rather than
     * releasing it.
     */
    public MediaPlayerWrapper(Context context) {
        this.mediaPlayer = null;
        this.sourcePath = null;
        this.repeat = false;
        this.context = null;
        this.muted = false;
        this.lastCompletionTime = 0;
        this.preparing = false;
        this.context = context;
        this.mediaPlayer = new MediaPlayer();
    }

    public synchronized boolean isPlaying(String sourcePath) {
        boolean result = false;

        if (this.sourcePath != null && sourcePath.equals(this.sourcePath) && this.mediaPlayer != null) {
            result = this.mediaPlayer.isPlaying();
        }

        return result;
    }

    public synchronized boolean isCurrentSource(String sourcePath) {
        if (this.sourcePath != null && this.sourcePath.equals(sourcePath)) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized void setSurface(Surface surface) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.setSurface(surface);
        }
    }

    /**
     * Always calls start after the swap, so switching the surface of a paused player also resumes
     * it.
     */
    public synchronized void switchSurface(Surface surface) {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.pause();
            this.mediaPlayer.setSurface(surface);
            this.mediaPlayer.start();
        }
    }

    public synchronized int getDuration() {
        if (this.mediaPlayer != null) {
            return this.mediaPlayer.getDuration();
        }

        return 0;
    }

    public synchronized int getPosition() {
        if (this.mediaPlayer != null) {
            return this.mediaPlayer.getCurrentPosition();
        }

        return 0;
    }

    public synchronized boolean isMuted() {
        return this.muted;
    }

    public synchronized void setMuted(boolean muted) {
        // Only full volume or silence; a fractional volume given to startVideo becomes 1.0 once
        // this is called with false.
        float volume = muted ? 0.0F : 1.0F;

        this.muted = muted;

        if (this.mediaPlayer != null) {
            this.mediaPlayer.setVolume(volume, volume);
        }
    }

    public synchronized void startVideo(final InstreamAdController instreamAdController,
                                        final String sourcePath,
                                        final Surface surface,
                                        final float volume,
                                        final String url,
                                        final boolean repeat,
                                        final int startPosition,
                                        final OnPreparedListener onPreparedListener,
                                        OnCompletionListener onCompletionListener,
                                        OnErrorListener onErrorListener,
                                        PositionListener positionListener) {

        try {
            if (this.configurePlayer(instreamAdController,
                                     sourcePath,
                                     volume,
                                     repeat,
                                     startPosition,
                                     onPreparedListener,
                                     onCompletionListener,
                                     onErrorListener,
                                     positionListener,
                                     true)) {
                // Runs only when configuration succeeded, because configurePlayer returns false
                // after logging an exception. Setting preparing after prepareAsync is fine because
                // the prepared callback's check is synchronized on this object and waits until
                // this method returns.
                this.mediaPlayer.setSurface(surface);
                this.mediaPlayer.setDataSource(url);
                this.mediaPlayer.prepareAsync();
                this.preparing = true;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public synchronized void startVideoFile(final InstreamAdController instreamAdController,
                                            final String sourcePath,
                                            final SurfaceHolder surfaceHolder,
                                            final float volume,
                                            String videoPath,
                                            final boolean repeat,
                                            final int startPosition,
                                            final OnPreparedListener onPreparedListener,
                                            OnCompletionListener onCompletionListener,
                                            OnErrorListener onErrorListener,
                                            PositionListener positionListener) {

        try {
            if (this.configurePlayer(instreamAdController,
                                     sourcePath,
                                     volume,
                                     repeat,
                                     startPosition,
                                     onPreparedListener,
                                     onCompletionListener,
                                     onErrorListener,
                                     positionListener,
                                     false)) {

                // restart is false here, so file sources get neither the prepared callback's seek
                // to startPosition nor the repeat path's seekTo(0).
                this.mediaPlayer.setDisplay(surfaceHolder);
                File videoFile = new File(videoPath);

                FileInputStream videoFileInputStream = new FileInputStream(videoFile);

                try {
                    if (videoFileInputStream != null) {
                        FileDescriptor fileDescriptor = videoFileInputStream.getFD();
                        this.mediaPlayer.setDataSource(fileDescriptor);
                        // The stream is closed as soon as the player holds the descriptor; the
                        // finally block also closes it when setDataSource throws.
                        videoFileInputStream.close();
                        this.mediaPlayer.prepareAsync();
                        this.preparing = true;
                    }
                } finally {
                    videoFileInputStream.close();
                }
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    private boolean configurePlayer(final InstreamAdController instreamAdController,
                                    final String sourcePath,
                                    final float volume,
                                    final boolean repeat,
                                    final int startPosition,
                                    final OnPreparedListener onPreparedListener,
                                    final OnCompletionListener onCompletionListener,
                                    final OnErrorListener onErrorListener,
                                    final PositionListener positionListener, final boolean restart) {
        boolean result = false;

        try {
            // Stopping the previous source resets the player and clears its listeners. It also
            // nulls sourcePath, so a late prepared callback for the old source fails
            // shouldStartPrepared.
            if (this.sourcePath != null) {
                this.stopSource(this.sourcePath);
            }

            // A volume of 0 or below marks the wrapper muted; any positive value, however small,
            // counts as unmuted.
            if (volume > 0.0F) {
                this.muted = false;
            } else {
                this.muted = true;
            }

            this.sourcePath = sourcePath;
            this.repeat = repeat;
            this.mediaPlayer.setVolume(volume, volume);
            // Looping stays off because repeat is handled in the completion callback, which can
            // consult isVideoRepeatDisabled and apply the one-second filter.
            this.mediaPlayer.setLooping(false);
            this.mediaPlayer.setAudioStreamType(3);
            this.mediaPlayer.setOnErrorListener(onErrorListener);
            this.mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // Completions reported within a second of the previous one are not passed on
                    boolean shouldNotify = true;
                    long currentTime = System.currentTimeMillis();
                    // Example: the first completion is compared against the initial 0 and passes.
                    // One 500 ms later is dropped. One 1200 ms after the first is also dropped,
                    // because lastCompletionTime moved to the dropped call only 700 ms earlier.
                    if (Math.abs(currentTime - MediaPlayerWrapper.this.lastCompletionTime) < 1000L) {
                        shouldNotify = false;
                    }

                    MediaPlayerWrapper.this.lastCompletionTime = currentTime;
                    if (shouldNotify && positionListener != null) {
                        positionListener.onPositionChanged(mediaPlayer.getCurrentPosition());
                    }

                    // repeat is read from the field at completion time, not from the captured
                    // parameter; when repeat is on and not disabled, the completion listener is
                    // skipped and playback restarts.
                    if (MediaPlayerWrapper.this.repeat) {
                        if (AdManager2.getInstance(MediaPlayerWrapper.this.context).isVideoRepeatDisabled()) {
                            if (shouldNotify && onCompletionListener != null) {
                                onCompletionListener.onCompletion(mediaPlayer);
                            }
                        } else {
                            if (restart) {
                                mediaPlayer.seekTo(0);
                            }

                            mediaPlayer.start();
                        }
                    } else if (shouldNotify && onCompletionListener != null) {
                        onCompletionListener.onCompletion(mediaPlayer);
                    }
                }
            });

            this.preparedListener = new OnPreparedListener() {
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Skipped if the source changed or was stopped while preparing. A pause while
                    // preparing defers playback and onPreparedListener until resumeSource.
                    if (MediaPlayerWrapper.this.shouldStartPrepared(sourcePath)) {
                        MediaPlayerWrapper.this.preparing = false;

                        if (instreamAdController != null) {
                            // The controller gets the real duration and stops tracking before
                            // start; onPlayResume is signalled only when playback began from a
                            // nonzero start position.
                            instreamAdController.setDuration(mediaPlayer.getDuration());
                            instreamAdController.stopTracking();
                        }

                        if (restart) {
                            mediaPlayer.seekTo(startPosition);
                        }

                        mediaPlayer.start();
                        if (instreamAdController != null && startPosition > 0) {
                            instreamAdController.onPlayResume();
                        }

                        if (onPreparedListener != null) {
                            onPreparedListener.onPrepared(mediaPlayer);
                        }
                    }
                }
            };
            this.mediaPlayer.setOnPreparedListener(this.preparedListener);

            result = true;
        } catch (Exception e) {
            Logger.logException(e);
        }

        return result;
    }

    /**
     * Clearing preparing makes a prepared callback that arrives during the pause fail
     * shouldStartPrepared, which then records preparedWhilePaused instead of starting. Calls for
     * any path other than the current source are ignored.
     */
    public synchronized void pauseSource(String sourcePath) {
        if (this.sourcePath != null && this.sourcePath.equals(sourcePath)) {
            if (this.preparing) {
                this.pausedWhilePreparing = true;
            }
            this.preparing = false;

            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.pause();
            }
        }

    }

    public synchronized void resumeSource(String sourcePath) {
        // Example: a pause during preparation, then preparation completes, then resume. preparing
        // is restored and the stored callback is invoked, so shouldStartPrepared passes and
        // playback starts. If preparation has not finished yet, the real callback finds preparing
        // true later.
        if (this.sourcePath != null && this.sourcePath.equals(sourcePath) && this.pausedWhilePreparing) {
            this.pausedWhilePreparing = false;
            this.preparing = true;
            if (this.preparedWhilePaused) {
                this.preparedWhilePaused = false;
                this.preparedListener.onPrepared(this.mediaPlayer);
            }
        } else if (this.sourcePath != null && this.sourcePath.equals(sourcePath) && !this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.start();
        }
    }

    /**
     * Returns true at most once per preparation because it clears preparing. Returns false when
     * the source was stopped or replaced, and also while paused, where it only notes that
     * preparation finished.
     */
    private synchronized boolean shouldStartPrepared(String sourcePath) {
        if (!this.isCurrentSource(sourcePath)) {
            return false;
        }
        if (this.preparing) {
            this.preparing = false;
            return true;
        }
        if (this.pausedWhilePreparing) {
            this.preparedWhilePaused = true;
        }
        return false;
    }

    public synchronized void stopSource(String sourcePath) {
        if (this.sourcePath != null && this.sourcePath.equals(sourcePath)) {
            this.sourcePath = null;
            this.preparing = false;
            this.pausedWhilePreparing = false;
            this.preparedWhilePaused = false;

            try {
                if (this.mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }

                // reset returns the player to its idle state so the next configurePlayer can set a
                // new data source; throwables from stop or reset are ignored so the cleanup below
                // still runs.
                this.mediaPlayer.reset();
            } catch (Throwable location) {
                ;
            }

            // Removing the listeners keeps callbacks from the stopped source away from the
            // previous caller's handlers.
            this.mediaPlayer.setOnPreparedListener(null);
            this.mediaPlayer.setOnErrorListener(null);
            this.mediaPlayer.setOnCompletionListener(null);
        }

    }

    /**
     * Called only from the completion callback, with the player position at completion, and only
     * when that completion passes the one-second filter.
     */
    public interface PositionListener {
        void onPositionChanged(int position);
    }
}
