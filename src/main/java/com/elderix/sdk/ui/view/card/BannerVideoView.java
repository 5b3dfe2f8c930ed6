/*
 * Shows a banner ad with a small video on the left and up to three end-card images that cross-fade
 * in as playback passes their configured times. When both a video surface exists and the view is
 * attached, playVideoTask is posted after 300 ms and hands the stored video file to dataStore. The
 * prepared callback then starts a 33 ms poll that waits until dataStore reports playback and
 * textureUpdated is set. After that, resumePlayback starts a 500 ms update loop that reads the
 * position and passes it to every entry in dismissViews, one of which switches end cards.
 * Completion, error and detach stop both loops through pausePlayback.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.elderix.sdk.cache.MediaPlayerWrapper;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.model.config.ConfigKey;
import com.elderix.sdk.ui.VideoProgressListener;
import com.elderix.sdk.ui.display.InstreamAdController;
import com.elderix.sdk.ui.view.ReleasableTextureView;
import com.elderix.sdk.ui.view.SizedImageView;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.ImageLoader2;
import com.elderix.sdk.util.Logger;

import java.util.ArrayList;

public class BannerVideoView extends AdBaseView {
    protected ReleasableTextureView textureView = null;
    protected Surface surface = null;
    /**
     * Set true once a Surface has been obtained from either surface callback; nothing here sets it
     * back to false.
     */
    protected boolean surfaceReady = false;
    protected boolean playing = false;
    /**
     * True between a successful attach() and detach(); it gates video start and the progress poll.
     */
    protected boolean attached2 = false;

    /**
     * Holds the times of the end cards present among ENDCARD1..3, in that order, so index i
     * matches endCardViews index i.
     */
    private ArrayList<Integer> endCardTimes = null;
    private ArrayList<SizedImageView> endCardViews = null;
    /**
     * Index of the visible end card; -1 means no card is showing yet.
     */
    private int currentEndCard = -1;

    private ViewPropertyAnimator fadeInAnimator = null;
    private ViewPropertyAnimator fadeOutAnimator = null;

    protected VideoProgressListener timerView = null;

    /**
     * Last accepted playback position; updateCurrentPosition only stores values within
     * 0..videoDuration.
     */
    private int currentPosition = 0;

    private boolean textureUpdated = false;
    /**
     * Stays -1 until the first poll that finds the video playing reads the duration from
     * dataStore.
     */
    private int videoDuration = -1;

    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private SurfaceHolder.Callback surfaceCallback = null;

    /**
     * Stops anything still playing under adKey, then restarts the video file from storage at
     * position 0 on the current surface. It does nothing until a surface exists.
     */
    protected Runnable playVideoTask = new Runnable() {
        @Override
        public void run() {
            if (dataStore != null && (surface != null)) {
                if (dataStore.isPlaying(adKey)) {
                    dataStore.stopSource(adKey);
                }

                currentPosition = 0;

                VideoAsset video = (VideoAsset) adModel.getAsset(AssetKey.VIDEO);

                // On a position change this resets the local position to 0 and restarts the timer,
                // then seeks the renderer to the position reported by the player.
                MediaPlayerWrapper.PositionListener updater = new MediaPlayerWrapper.PositionListener() {
                    @Override
                    public void onPositionChanged(int position) {
                        currentPosition = 0;
                        if (timerView != null) {
                            timerView.notifyEnd();
                            timerView.notifyStart();
                        }

                        if (adRenderer != null) {
                            adRenderer.seekTo(position);
                        }
                    }
                };

                // The SurfaceView path passes the holder and the TextureView path passes the
                // Surface; each also passes its own boolean flag, as shown.
                if (SdkConfig.USE_SURFACE_VIEW) {
                    dataStore.startVideoFile(adRenderer, adKey, surfaceHolder, 0, DeviceInfoProvider.getInstance(context).getStoragePath() + video.getFileName(), false, currentPosition, preparedListener, completionListener, errorListener, updater);
                } else {
                    dataStore.startVideo(adRenderer, adKey, surface, 0, DeviceInfoProvider.getInstance(context).getStoragePath() + video.getFileName(), true, currentPosition, preparedListener, completionListener, errorListener, updater);
                }
            }
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            onVideoPrepared();
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            onVideoCompleted(mp);
        }
    };

    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return onVideoError(mp, what, extra);
        }
    };

    private Runnable progressPollTask = new Runnable() {
        @Override
        public void run() {
            if (dataStore == null || handler == null || !attached2) {
                return;
            }

            if (dataStore.isPlaying(adKey)) {
                // The duration is read only on the first playing poll and passed to the renderer
                // once; later polls skip this.
                if (videoDuration == -1) {
                    videoDuration = dataStore.getDuration();

                    if (adRenderer != null) {
                        adRenderer.setDuration(videoDuration);
                    }
                }

                // Playback counts as started only after a frame has been drawn. Until then the
                // task polls again every 33 ms, about 30 times a second.
                if (textureUpdated) {
                    resumePlayback();
                } else {
                    handler.postDelayed(progressPollTask, 33L);
                }
            } else {
                handler.postDelayed(progressPollTask, 33L);
            }
        }
    };

    protected Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            // If dataStore now plays another source, this view gives up playback by detaching, and
            // the loop is not re-posted.
            if (!dataStore.isCurrentSource(adKey)) {
                detach();
            } else {
                updateCurrentPosition();

                // Marks the renderer flushed only once, the first time the video plays while
                // dataStore is not muted.
                if ((adRenderer != null) && dataStore.isPlaying(adKey) && !adRenderer.isFlushed() && !dataStore.isMuted()) {
                    adRenderer.setFlushed(true);
                }

                // Sends the position to the renderer, the timer and the end-card switcher, in the
                // order they were added in attachTo.
                for (AdPlayerView listener : dismissViews) {
                    listener.onProgress(currentPosition);
                }

                if (handler != null) {
                    handler.postDelayed(updateTask, 500L);
                }
            }
        }
    };

    public BannerVideoView(Context context, AdType adType, AdModel adModel, AdViewEvents.Listener showCallback) {
        super(context, adType, adModel, showCallback);

        this.initEndCardTimes();
    }

    private int getVideoDuration() {
        VideoAsset video = (VideoAsset) adModel.getAsset(AssetKey.VIDEO);
        return video.getDuration();
    }

    /**
     * At least one end-card asset must exist, since get(0) below throws on an empty list. When
     * card 0's time is nonzero, later zero times are left at 0.
     */
    private void initEndCardTimes() {
        endCardTimes = new ArrayList<Integer>();
        dismissViews = new ArrayList<AdPlayerView>();

        if (adModel.hasAsset(AssetKey.ENDCARD1)) {
            double t = adModel.getConfig(ConfigKey.PRESENTATION_TIME1);
            endCardTimes.add((int) Math.floor(t));
        }

        if (adModel.hasAsset(AssetKey.ENDCARD2)) {
            double t = adModel.getConfig(ConfigKey.PRESENTATION_TIME2);
            endCardTimes.add((int) Math.floor(t));
        }

        if (adModel.hasAsset(AssetKey.ENDCARD3)) {
            double t = adModel.getConfig(ConfigKey.PRESENTATION_TIME3);
            endCardTimes.add((int) Math.floor(t));
        }

        // A zero time for the first card means it shows from the start. Later zero times are
        // spread by index; for example, three cards with duration 30 get times 0, floor(1/3*30)=10
        // and floor(2/3*30)=20.
        if (endCardTimes.get(0) == 0) {
            currentEndCard = 0;

            // end cards without a presentation time are spread evenly over the video
            int duration = getVideoDuration();
            for (int i = 0; i < endCardTimes.size(); ++i) {
                if ((i > 0) && (endCardTimes.get(i) == 0)) {
                    endCardTimes.set(i, (int) Math.floor((float) i / endCardTimes.size() * duration));
                }
            }
        } else {
            currentEndCard = -1;
        }
    }

    @Override
    protected int getAdWidth() {
        return sizeConfig.getSize(SizeConfig.SizeKey.BANNER_WIDTH);
    }

    @Override
    protected int getAdHeight() {
        return sizeConfig.getSize(SizeConfig.SizeKey.BANNER_HEIGHT);
    }

    /**
     * Builds one full-width, ad-height image view per present end-card asset, in ENDCARD1..3
     * order, so indices match endCardTimes.
     */
    private ArrayList<SizedImageView> createEndCardViews() {
        AssetKey[] keys = {
                AssetKey.ENDCARD1,
                AssetKey.ENDCARD2,
                AssetKey.ENDCARD3
        };

        ArrayList<SizedImageView> views = new ArrayList<SizedImageView>();

        for (AssetKey k : keys) {
            if (adModel.hasAsset(k)) {
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, getAdHeight());
                p.addRule(RelativeLayout.CENTER_IN_PARENT);

                SizedImageView view = this.createView(getAdWidth(), getAdHeight(), p);
                view.setBackgroundColor(Color.TRANSPARENT);

                loadImage(k, view);

                views.add(view);
            }
        }

        return views;
    }

    /**
     * Shows only the card at currentEndCard; with -1 every card is hidden.
     */
    private void updateEndCardVisibility() {
        if (endCardViews != null) {
            for (int i = 0; i < endCardViews.size(); ++i) {
                if (i == currentEndCard) {
                    endCardViews.get(i).setVisibility(View.VISIBLE);
                } else {
                    endCardViews.get(i).setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void attachTo(RelativeLayout container) {
        super.attachTo(container);

        // The white view is 2 px wider and taller than the video view and sits 1 px further left.
        // Both are centred vertically, which leaves a 1 px white frame around the video.
        RelativeLayout.LayoutParams videoContainerParams = new RelativeLayout.LayoutParams(
                sizeConfig.getSize(SizeConfig.SizeKey.BANNER_VIDEO_WIDTH) + 2,
                sizeConfig.getSize(SizeConfig.SizeKey.BANNER_VIDEO_HEIGHT) + 2
        );

        videoContainerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        videoContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
        videoContainerParams.leftMargin = sizeConfig.getSize(SizeConfig.SizeKey.BANNER_VIDEO_MARGIN) - 1;

        View videoContainer = new View(context);
        videoContainer.setBackgroundColor(Color.WHITE);
        videoContainer.setLayoutParams(videoContainerParams);

        View videoView = createVideoView();

        endCardViews = createEndCardViews();
        updateEndCardVisibility();

        // End cards go into the container before the frame and video views.
        for (SizedImageView v : endCardViews) {
            container.addView(v);
            v.setOnClickListener(clickListener);
        }

        ImageLoader2.addViews(container, new View[] { videoContainer, videoView });

        timerView = VideoProgressListener.create(adModel, showCallback);

        // On a renderer timeout, playback under the old key is stopped and adKey is rebuilt, so
        // later calls use the new key.
        adRenderer.setTimeoutListener(new InstreamAdController.TimeoutListener() {
            @Override
            public void onTimeout() {
                if ((dataStore != null) && dataStore.isCurrentSource(adKey)) {
                    dataStore.stopSource(adKey);
                }

                adKey = buildAdKey(adType, adModel);
            }
        });

        // Every lifecycle and progress notification below fans out to these three listeners.
        dismissViews.add(adRenderer);
        dismissViews.add(timerView);
        dismissViews.add(new AdPlayerView() {

            @Override
            public void onProgress(int position) {
                // Picks the last card whose time is at or before the position. With times 0, 10
                // and 20 and position 15, index becomes 1. If no time has been reached, the index
                // stays at currentEndCard.
                if ((dataStore != null) && dataStore.isPlaying(adKey)) {
                    int index = currentEndCard;
                    for (int i = 0, n = endCardTimes.size(); i < n; ++i) {
                        if (endCardTimes.get(i) <= position) {
                            index = i;
                        }
                    }

                    if (index != currentEndCard) {
                        final View newView = endCardViews.get(index);

                        ViewHelper.setAlpha(newView, 0f);
                        newView.setVisibility(View.VISIBLE);

                        // -1 means no card is showing yet; card 0 is used as the view to fade out
                        // unless it is the card being shown.
                        if (currentEndCard == -1) {
                            currentEndCard = 0;
                        }

                        // When no card was showing, card 0 acts as the outgoing view. If card 0 is
                        // also the incoming view, it is only faded in.
                        final View oldView = endCardViews.get(currentEndCard);

                        fadeInAnimator = ViewPropertyAnimator.animate(newView)
                                .alpha(1f)
                                .setDuration(1000)
                                .setListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {}

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {}

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        // The old card is hidden only when the 1000 ms fade-in
                                        // ends, so both cards overlap while it runs.
                                        if (oldView != newView) {
                                            oldView.setVisibility(View.GONE);
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {}
                                });

                        if (oldView != newView) {
                            fadeOutAnimator = ViewPropertyAnimator.animate(oldView)
                                    .alpha(0f)
                                    .setDuration(1000);
                        }

                        // Recorded right away, so later progress calls compare against the new
                        // card even while the fade is still running.
                        currentEndCard = index;
                    }
                }
            }

            @Override
            public void onStop() {}

            @Override
            public void onShown() {}

            @Override
            public void onHidden() {}

        });
    }

    @Override
    public boolean attach() {
        // Nothing here runs if the base class refuses the attach.
        if (!super.attach()) {
            return false;
        }

        attached2 = true;

        // If the surface is not ready yet, the surface callbacks start the video once it appears.
        if (surfaceReady && !dataStore.isPlaying(adKey)) {
            scheduleVideoStart();
        }

        return true;
    }

    @Override
    public boolean detach() {
        if (!super.detach()) {
            return false;
        }

        // Pending start and poll tasks are dropped first, so none of them can restart playback
        // after detaching.
        if (handler != null) {
            handler.removeCallbacks(playVideoTask);
            handler.removeCallbacks(progressPollTask);
        }

        if (fadeInAnimator != null) {
            fadeInAnimator.cancel();
            fadeInAnimator = null;
        }

        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }

        // Stops playback only if this view had been attached and its source is still playing.
        if (attached2 && dataStore.isPlaying(adKey)) {
            finishPlayback();
        }

        attached2 = false;

        return true;
    }

    private void onVideoPrepared() {
        // Cleared so that the poll waits for a frame from this playback, not one left from an
        // earlier start.
        textureUpdated = false;

        if ((handler != null) && attached2) {
            handler.postDelayed(progressPollTask, 33L);
        }
    }

    @Override
    public String getStyleName() {
        return "banner";
    }

    /**
     * Completion only stops the loops and listeners; the position is not rewound here.
     */
    private void onVideoCompleted(MediaPlayer mp) {
        pausePlayback();
    }

    /**
     * Playback always starts muted through the renderer, and the 500 ms update loop begins.
     */
    protected void resumePlayback() {
        playing = true;

        if (handler != null) {
            handler.post(updateTask);
        }

        if (timerView != null) {
            timerView.notifyStart();
        }

        if (adRenderer != null) {
            adRenderer.onPlayStart();
            adRenderer.mute();
            adRenderer.startPollTimer();
        }
    }

    /**
     * Notifies every listener with onStop and removes both the progress poll and the update loop.
     * A pending playVideoTask is left in place.
     */
    protected void pausePlayback() {
        playing = false;

        if (dismissViews != null) {
            for (AdPlayerView listener : dismissViews) {
                listener.onStop();
            }
        }

        if (handler != null) {
            handler.removeCallbacks(progressPollTask);
            handler.removeCallbacks(updateTask);
        }
    }

    /**
     * Returning true tells MediaPlayer that the error was handled, so the completion listener is
     * not called for it.
     */
    protected boolean onVideoError(MediaPlayer mediaPlayer, int error, int errorString) {
        if (playing) {
            pausePlayback();
        }

        return true;
    }

    /**
     * Removing the task before posting means repeated calls within 300 ms produce a single start.
     */
    protected void scheduleVideoStart() {
        if (handler != null) {
            handler.removeCallbacks(playVideoTask);
            handler.postDelayed(playVideoTask, 300);
        }
    }

    /**
     * The off-screen timeout is reported only if the source was still playing. The source is
     * stopped and the loops are ended either way.
     */
    protected void finishPlayback() {
        if (dataStore != null) {
            if (dataStore.isPlaying(adKey)) {
                if (adRenderer != null) {
                    adRenderer.onOffScreenTimeout();
                }

                currentPosition = 0;
            }

            dataStore.stopSource(adKey);

            pausePlayback();
        }
    }

    @Override
    public boolean notifyShown() {
        if (!super.notifyShown()) {
            return false;
        }

        if (dismissViews != null) {
            if (dismissViews.size() > 0) {
                for (AdPlayerView listener : dismissViews) {
                    listener.onShown();
                }
            }
        }

        return true;
    }

    /**
     * Positions outside 0..videoDuration are ignored, so currentPosition keeps its last valid
     * value.
     */
    private void updateCurrentPosition() {
        if (dataStore.isPlaying(adKey)) {
            int p = dataStore.getPosition();

            if ((p >= 0) && (p <= videoDuration)) {
                currentPosition = p;
            }
        }
    }

    @Override
    public boolean notifyHidden() {
        if (!super.notifyHidden()) {
            return false;
        }

        if (dismissViews != null) {
            if (dismissViews.size() > 0) {
                for (AdPlayerView listener : dismissViews) {
                    listener.onHidden();
                }
            }
        }

        return true;
    }

    @Override
    public int getLayoutWidth() {
        return this.getAdWidth();
    }

    @Override
    public int getLayoutHeight() {
        return this.getAdHeight();
    }

    /**
     * The video resources are released before the base class destroys the rest.
     */
    @Override
    public void destroy() {
        if (textureView != null) {
            textureView.release();
        }

        if (surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }

        if (surface != null) {
            surface.release();
        }

        super.destroy();
    }

    /**
     * Creates a SurfaceView or a ReleasableTextureView depending on SdkConfig.USE_SURFACE_VIEW.
     * Either way it is sized to the banner video size, placed at the video margin and wired to the
     * shared click listener.
     */
    protected View createVideoView() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                sizeConfig.getSize(SizeConfig.SizeKey.BANNER_VIDEO_WIDTH),
                sizeConfig.getSize(SizeConfig.SizeKey.BANNER_VIDEO_HEIGHT));

        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = sizeConfig.getSize(SizeConfig.SizeKey.BANNER_VIDEO_MARGIN);

        if (SdkConfig.USE_SURFACE_VIEW) {
            surfaceView = new SurfaceView(context);
            surfaceView.setLayoutParams(params);

            surfaceCallback = new SurfaceHolder.Callback() {
                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                }

                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    // The Surface comes from the holder, so this view does not create it.
                    surface = holder.getSurface();
                    surfaceReady = true;

                    Logger.debug(BannerVideoView.this + " surfaceCreated");

                    // If attach() already ran, the video starts as soon as the surface exists.
                    if (attached2) {
                        scheduleVideoStart();
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    // surfaceReady stays true after this. The null surface makes playVideoTask
                    // skip starting until a new surface is created.
                    surface.release();
                    surface = null;

                    Logger.debug(BannerVideoView.this + " surfaceDestroyed ");
                }
            };

            surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(surfaceCallback);

            surfaceView.setOnClickListener(clickListener);

            return surfaceView;
        } else {
            textureView = new ReleasableTextureView(context,
                    sizeConfig.getSize(SizeConfig.SizeKey.BANNER_VIDEO_WIDTH),
                    sizeConfig.getSize(SizeConfig.SizeKey.BANNER_VIDEO_HEIGHT));

            textureView.setOnClickListener(clickListener);

            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    // Set on every rendered frame; progressPollTask uses it to detect that
                    // playback has actually begun.
                    textureUpdated = true;
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    textureUpdated = false;
                    // Returning false tells the TextureView not to release the SurfaceTexture
                    // itself.
                    return false;
                }

                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
                    textureUpdated = false;

                    // Any previous Surface is released before the new texture is wrapped, so only
                    // one is held at a time.
                    if (surface != null) {
                        surface.release();
                    }
                    surface = new Surface(surfaceTexture);
                    surfaceReady = true;

                    if (attached2) {
                        scheduleVideoStart();
                    }
                }
            });

            textureView.setLayoutParams(params);

            return textureView;
        }
    }

    /**
     * Creates a BannerVideoView with the given context, type, model and callback.
     */
    public static class BannerVideoViewFactory implements AdViewEvents {
        @Override
        public AdBaseView create(Context context, AdType adType, AdModel adModel, AdViewEvents.Listener showCallback) {
            return new BannerVideoView(context, adType, adModel, showCallback);
        }
    }
}
