/*
 * Plays a cached video asset inside an ad card, on a TextureView or a SurfaceView as
 * SdkConfig.useSurfaceView selects, through a shared media manager keyed by adKey. attach() marks
 * play as requested and, once a surface exists, runs playbackRunnable, which either resumes a
 * paused source or starts the cached file. The prepared listener starts readyRunnable, which polls
 * until the source plays and a frame is drawn; then startVideo() hides the cover and starts
 * progressRunnable. detach() and releaseVideo() pause the source, keep a still frame or the cover
 * image, set needsRestart and call stopVideo(), which shows the cover and, when auto-repeat is
 * off, the replay overlay.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.view.ViewHelper;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.cache.MediaPlayerWrapper;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.VastProgressTracker;
import com.elderix.sdk.ui.VideoProgressListener;
import com.elderix.sdk.ui.display.InstreamAdController;
import com.elderix.sdk.ui.view.ReleasableTextureView;
import com.elderix.sdk.ui.view.SizedImageView;
import com.elderix.sdk.ui.view.audio.StreamAudioView;
import com.elderix.sdk.ui.view.widget.CountdownView;
import com.elderix.sdk.ui.view.widget.ExtraButton;
import com.elderix.sdk.util.CollectionUtils;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.ImageLoader2;
import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 *  Video Player Base Card
 */
public abstract class CardVideoView extends AdCard {

    /**
     * Created only when SdkConfig.useSurfaceView is false; in that mode its surface texture events
     * drive surfaceReady, surfaceValid and playback.
     */
    protected ReleasableTextureView textureView = null;
    /**
     * Surface handed to the manager; wraps the texture in TextureView mode, or is the holder's
     * surface in SurfaceView mode.
     */
    protected Surface surface = null;
    /**
     * Null when the ad model has no COVER asset; otherwise shows the cover image or a frame
     * grabbed on pause.
     */
    protected ImageView coverView = null;
    protected StreamAudioView streamAudioView = null;
    protected AdPlayerView videoListeners = null;
    protected CountdownView countdownView = null;
    protected SizedImageView wifiTagView = null;
    protected String videoUrl = null;
    protected ImageView overlayView = null;
    protected ImageButton replayButton = null;
    protected SizedImageView extraView2 = null;
    protected ExtraButton extraButton = null;
    protected VastProgressTracker adOverlay = null;
    protected VideoProgressListener controlBar = null;
    /**
     * Set once a surface exists; attach() calls playVideo() right away only when this is true,
     * otherwise the surface callbacks call it later.
     */
    protected boolean surfaceReady = false;
    protected boolean soundEnabled = true;        // user click status
    /**
     * Tracks whether the card has been shown; assigned only in code beyond this class.
     */
    protected boolean shown = false;
    protected boolean isPlaying = false;
    /**
     * True between attach() and detach(); the ready poll, the surface callbacks and detach() act
     * only while it is set.
     */
    protected boolean playRequested = false;
    protected RelativeLayout containerLayout = null;
    /**
     * Last accepted playback position in ms; passed as the start position when the video is
     * started again and sent to every component as progress.
     */
    private int playPosition = 0;
    /**
     * Set by releaseVideo() so the next playbackRunnable run resumes the paused source instead of
     * starting it again from the file.
     */
    private boolean needsRestart = false;
    /**
     * Set when a non-repeating video reaches its end; stopVideo() then shows the replay overlay,
     * and releaseVideo() skips grabbing a frame as cover.
     */
    private boolean prepared = false;
    protected boolean hasCoverBitmap = false;
    protected boolean autoRepeat = true;
    /**
     * -1 until readyRunnable reads the manager's duration once playback has begun;
     * updatePosition() rejects positions above it.
     */
    private int duration = -1;

    /**
     * Records at the end of a non-repeating video whether the manager was unmuted, so the replay
     * click can unmute again.
     */
    private boolean replayPending = false;

    /**
     * True once a frame has actually been drawn (texture update, or surface creation in
     * SurfaceView mode); startVideo() waits for it so the cover stays up until there is a picture.
     */
    private boolean surfaceValid = false;

    private SurfaceView surfaceView = null;
    private SurfaceHolder surfaceHolder = null;
    private SurfaceHolder.Callback surfaceCallback = null;

    /**
     * Starts or resumes playback for adKey; needs both the manager and a surface, so without them
     * it does nothing and runs again from the surface callbacks.
     */
    protected Runnable playbackRunnable = new Runnable() {

        @Override
        public void run() {

            if( manager == null || surface == null ) return;

            if( manager.isCurrentSource(adKey) ) {
                // a paused source is resumed in place instead of being restarted
                if (needsRestart) {

                    if(textureView != null) {
                        // If the texture is not yet available the run ends here, with needsRestart
                        // kept; onSurfaceTextureAvailable will call playVideo() again.
                        if(textureView.isAvailable()) {
                            manager.setMuted(soundEnabled);
                            manager.setSurface(surface);
                            manager.resumeSource(adKey);
                            needsRestart = false;
                            schedulePoll();
                            if (adRenderer != null) {
                                adRenderer.onPlayResume();
                            }
                            return;
                        } else {
                            return;
                        }
                    } else {
                        // SurfaceView mode has no texture, so the paused source is not resumed and
                        // the code below starts it again from playPosition.
                        needsRestart = false;
                    }
                }
            } else {
                needsRestart = false;
            }

            // Stops a source still playing under this key before starting it again, so two players
            // never run for one key.
            if (manager.isPlaying(adKey) ) {
                manager.stopSource(adKey);
            }

            VideoAsset videoAsset = (VideoAsset)adModel.getAsset(AssetKey.VIDEO);

            // Called by the player wrapper when playback loops or ends; the work is posted to the
            // handler so view state changes on the UI thread.
            MediaPlayerWrapper.PositionListener positionListener = new MediaPlayerWrapper.PositionListener() {

                @Override
                public void onPositionChanged(final int value) {

                    if(handler != null) {
                        handler.post(new Runnable() {

                            @Override
                            public void run() {

                                try {

                                    playPosition = 0;

                                    if(coverView != null) {
                                        // A new pass restarts from frame zero, so the view is
                                        // marked as not drawn and a grabbed frame is swapped back
                                        // for the cover asset.
                                        surfaceValid = false;
                                        if(releaseCover()) {
                                            loadImage(AssetKey.COVER, coverView);
                                        }
                                    }

                                    // Without auto-repeat the run ends: the card is marked
                                    // prepared, gets a fresh adKey so the next attach starts a new
                                    // source, and detaches, which shows the cover and replay
                                    // overlay.
                                    if (!isAutoRepeat()) {
                                        replayPending = !manager.isMuted();
                                        prepared = true;
                                        adKey = buildAdKey(adType, adModel);
                                        detach();
                                    }

                                    // The control bar sees an end, and with auto-repeat at once a
                                    // new start, so each loop is tracked as a new pass.
                                    if (controlBar != null) {
                                        controlBar.notifyEnd();
                                        if (isAutoRepeat()) {
                                            controlBar.notifyStart();
                                        }
                                    }

                                    if (adRenderer != null) {
                                        adRenderer.seekTo(value);
                                        if (isAutoRepeat()) {
                                            adRenderer.onPlayStart();
                                        }
                                    }

                                } catch(Exception e) {
                                    Logger.error(e);
                                }
                            }
                        });
                    }
                }
            };

            // Both calls pass the same arguments except the target; volume is 1.0 when
            // soundEnabled is false and 0.0 when it is true, and the file path is the device cache
            // directory plus the asset's file name.
            if (SdkConfig.useSurfaceView) {
                manager.startVideoFile(adRenderer, adKey, surfaceHolder, !soundEnabled ? 1.0f : 0.0f,
                        DeviceInfoProvider.getInstance(context).getCacheDir() + videoAsset.getFileName(),
                        isAutoRepeat(), playPosition, preparedListener, completionListener, errorListener, positionListener);
            } else {
                manager.startVideo(adRenderer, adKey, surface, !soundEnabled ? 1.0f : 0.0f,
                        DeviceInfoProvider.getInstance(context).getCacheDir() + videoAsset.getFileName(),
                        isAutoRepeat(), playPosition, preparedListener, completionListener, errorListener, positionListener);
            }
        }
    };

    /**
     * Only starts the ready poll on the UI thread; startVideo() waits until the source plays and a
     * frame has been drawn.
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {

            if(handler != null) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        try {

                            schedulePoll();
                        } catch(Exception e) {
                            Logger.error(e);
                        }
                    }
                });
            }
        }
    };

    /**
     * Posts onCompletion2() to the UI thread, which stops the video and updates views.
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(final MediaPlayer mp) {
            if(handler != null) {

                handler.post(new Runnable() {

                    @Override
                    public void run() {

                        try {
                            onCompletion2(mp);
                        } catch(Exception e) {
                            Logger.error(e);
                        }
                    }
                });
            }
        }
    };

    /**
     * Cleared in destroy(); its result is the one from onPlayerError().
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return onPlayerError(mp, what, extra);
        }
    };

    // polls until the source is playing and the surface has drawn a frame
    private Runnable readyRunnable = new Runnable() {

        @Override
        public void run() {
            // Stops polling once detach() has cleared playRequested, so a poll still queued after
            // detach does nothing.
            if( manager == null || handler == null || !playRequested ) return;
            // Another card took over the manager, so this card detaches rather than waiting for a
            // source that will not play.
            if (!manager.isCurrentSource(adKey)) {
                detach();
            } else {
                if (manager.isPlaying(adKey)) {
                    // Duration is read only once; keeping it -1 until now makes updatePosition()
                    // drop all positions before playback began.
                    if(duration == -1) {
                        duration = manager.getDuration();
                    }
                    if (surfaceValid) {
                        startVideo();
                        return;
                    }
                }
                // Polls again about every 33 ms, near one frame at 30 fps, until both conditions
                // hold.
                handler.postDelayed(readyRunnable, 33);
            }
        }
    };


    /**
     * Sets up the component list and the video URL, and registers a timeout handler that stops the
     * source, gives the card a fresh adKey and resets the position to zero.
     */
    public CardVideoView(Context context, AdType adType, AdModel adModel, AdViewEvents.Listener listener) {
        super(context, adType, adModel, listener);

        this.dismissViews = new ArrayList<AdPlayerView>();

        videoUrl = AdManager2.getInstance(this.context).getVideoUrl();

        adRenderer.setTimeoutListener(new InstreamAdController.TimeoutListener() {

            @Override
            public void onTimeout() {

                if( manager != null && manager.isCurrentSource(adKey) ) {
                    manager.stopSource(adKey);
                }

                adKey = buildAdKey(CardVideoView.this.adType, CardVideoView.this.adModel);

                playPosition = 0;
                if(coverView != null) {
                    // The cover asset is reloaded only when a grabbed frame was released, and not
                    // after destroy() has set ended.
                    if(releaseCover()) {
                        if (!ended) {
                            loadImage(AssetKey.COVER, coverView);
                        }
                    }
                }

            }
        });

        // In SurfaceView mode auto-repeat starts off, so onLayoutReady() creates the overlay and
        // replay button; applyOptions() can still change it.
        if (SdkConfig.useSurfaceView) {
            autoRepeat = false;
        }
    }

    protected boolean hasVideoUrl() {
        return !CollectionUtils.isEmpty(videoUrl);
    }

    /**
     * Builds the video container, cover and audio indicator, adds a countdown only when there is
     * no video URL, and creates the overlay and replay button only when auto-repeat is off; each
     * non-null component is then registered to receive show, hide, stop and progress events.
     */
    @Override
    protected void onLayoutReady(RelativeLayout rv) {

        super.onLayoutReady(rv);

        this.container = rv;

        this.containerLayout = createVideoView();

        this.coverView = createCoverView();

        this.streamAudioView = createStreamAudioView();
        if(!hasVideoUrl()) {
            this.countdownView = createCountdownView();
        }
        if (!hideAdIcon) {
            this.extraView = createAdIcon(false, 200);
            if (extraView != null) {
                containerLayout.addView(extraView);
            }
        }
        if (!hideSponsorIcon) {
            this.adIconView = createSponsorIcon(
                    sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_W),
                    sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_H),
                    sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_MG),
                    false, 200, false, false);
            if (adIconView != null) {
                containerLayout.addView(adIconView);
            }
        }

        if (!isAutoRepeat()) {
            overlayView = createOverlayView();
            replayButton = createReplayButton();
        }

        controlBar = VideoProgressListener.create(adModel, showCallback);

        // Null entries are skipped by addComponents(), so missing optional views are not
        // registered.
        addComponents(new AdPlayerView[]{ streamAudioView, countdownView, adRenderer, controlBar });
    }

    /**
     * With a video URL a wifi tag takes the top-right place; otherwise the countdown is added
     * there if one was created.
     */
    protected void setupCountdown() {
        if(containerLayout != null) {
            if(hasVideoUrl()) {
                createWifiTag();
            } else {
                if(countdownView != null) {
                    containerLayout.addView(countdownView);
                }
            }
        }
    }

    /**
     * Places the wifi tag at the top right with the same margins as the countdown, drawn at 80%
     * opacity.
     */
    protected void createWifiTag() {
        int w = sizeConfig.getSize(SizeConfig.SizeKey.M_TAG_W);
        int h = sizeConfig.getSize(SizeConfig.SizeKey.MQ_TAG_H);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, h);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.topMargin = sizeConfig.getSize(SizeConfig.SizeKey.CARD_V_COUNTDOWN_T_MG);
        rlp.rightMargin = sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);

        wifiTagView = createView(w, h, rlp);
        wifiTagView.setBackgroundDrawable(this.resourceLoader.getDrawable("wifi_tag.png"));
        ViewHelper.setAlpha(wifiTagView, 0.8f);
        containerLayout.addView(wifiTagView);
    }

    /**
     * Returns false while the replay button is visible, so a finished non-repeating video waits
     * for the replay click instead of playing again.
     */
    @Override
    public boolean attach() {

        if( replayButton != null && replayButton.getVisibility() == View.VISIBLE ) return false;

        if( !super.attach() ) return false;
        playRequested = true;

        // Clears the finished state so the next stop or pause counts as a pause, not as the end of
        // the video.
        this.prepared = false;

        if( this.surfaceReady ) {
            playVideo();
        }

        return true;
    }

    /**
     * Forces the muted state through onPrepared2(), cancels any queued start or ready poll, and
     * pauses playback only if a play was requested.
     */
    @Override
    public boolean detach() {

        if( !super.detach() ) return false;

        onPrepared2();

        if(handler != null) {
            handler.removeCallbacks(this.playbackRunnable);
            handler.removeCallbacks(this.readyRunnable);
        }
        if(playRequested) {
            releaseVideo();
        }

        playRequested = false;

        return true;
    }

    /**
     * Marks the card as ended so a late timeout does not reload the cover, then releases the
     * texture, surface, holder callback and source before the base cleanup.
     */
    @Override
    public void destroy() {

        this.ended = true;

        if(textureView != null) {
            textureView.release();
        }

        if(surfaceHolder != null) {
            surfaceHolder.removeCallback(surfaceCallback);
            surfaceHolder = null;
        }

        if(surface != null) {
            surface.release();
        }

        this.errorListener = null;

        if(manager != null) {
            this.manager.stopSource(adKey);
        }

        releaseCover();

        super.destroy();
    }

    /**
     * Queues one ready poll 33 ms out, only while play is requested.
     */
    private void schedulePoll() {
        if( handler != null
                && playRequested
                ) {
            handler.postDelayed(readyRunnable, 33);
        }
    }

    private void onCompletion2(MediaPlayer mp) {
        this.stopVideo();
    }

    /**
     * Reads VIDEO_AUTO_REPEAT as a Boolean; a value of another type or a null is caught and logged
     * and leaves autoRepeat as it was.
     */
    @Override
    public void applyOptions(Map<String, Object> options) {

        super.applyOptions(options);

        if( options == null ) {
            return;
        }

        Set<String> keys = options.keySet();
        Object value;
        for( String key: keys ) {
            try {
                if( key.equals("VIDEO_AUTO_REPEAT") ) {
                    value = options.get(key);
                    this.autoRepeat = (Boolean)value;
                }
            } catch(Throwable e) {
                Logger.error(e);
            }
        }
    }

    protected boolean isAutoRepeat() {
        return autoRepeat;
    }

    /**
     * Runs once the ready poll sees the source playing with a frame drawn: starts the progress
     * loop, shows the countdown, tells the renderer to start and to mute or unmute to match
     * soundEnabled, then hides the cover and overlay and frees any grabbed frame.
     */
    protected void startVideo() {

        this.isPlaying = true;

        if(handler != null) {
            handler.post(this.progressRunnable);
        }

        if(this.countdownView != null) {
            this.countdownView.setVisibility(View.VISIBLE);
        }

        if(this.controlBar != null) {
            controlBar.notifyStart();
        }

        if (adRenderer != null) {
            adRenderer.onPlayStart();
            if(soundEnabled) {
                adRenderer.mute();
            }  else {
                adRenderer.unmute();
            }
            adRenderer.startPollTimer();
        }

        hideCover();
        hideOverlay();
        releaseCover();
    }

    /**
     * Notifies every component of the stop, cancels both polls and hides the countdown, then picks
     * what to show over the video.
     */
    protected void stopVideo() {

        this.isPlaying = false;

        if (dismissViews != null) {
            for (AdPlayerView view:dismissViews) {
                view.onStop();
            }
        }

        if(handler != null) {
            handler.removeCallbacks(this.readyRunnable);
            handler.removeCallbacks(this.progressRunnable);
        }

        if(this.countdownView != null) {
            this.countdownView.setVisibility(View.GONE);
        }

        // A finished non-repeating video shows the cover with the replay overlay.
        if( prepared && !isAutoRepeat() ) {
            showCover();
            showOverlay();
        } else {
            // A paused TextureView keeps its last frame on screen, so the cover is shown only in
            // SurfaceView mode; when the source is no longer current the cover is always shown.
            if (manager != null && manager.isCurrentSource(adKey)) {
                if (SdkConfig.useSurfaceView) {
                    showCover();
                }
            } else {
                showCover();
            }
        }
    }

    /**
     * Returns true in every case so the player treats the error as handled and does not go on to
     * call the completion listener; only an error during playback stops the video.
     */
    protected boolean onPlayerError(final MediaPlayer mp, int what, int extra) {

        Logger.debug("CARD_VIDEO_PLAYER", "onError, what: %d, extra: %d", what, extra);

        if( !this.isPlaying ) return true;

        if( handler != null ) {
            handler.post(new Runnable() {

                @Override
                public void run() {

                    try {
                        stopVideo();
                    } catch(Exception e) {
                        Logger.error(e);
                    }
                }
            });
        }

        return true;
    }

    /**
     * Despite the parameter's use, this stores the value as autoRepeat.
     */
    @Override
    public void onSoundChanged(boolean autoRepeat) {
       this.autoRepeat = autoRepeat;
    }

    /**
     * Runs the playback runnable at once on the calling thread rather than posting it.
     */
    protected void playVideo() {

        Logger.debug("CARD_VIDEO_PLAYER", "play video");

        this.playbackRunnable.run();
    }

    /**
     * Pauses this card's source if it is still current and keeps a picture in place of the video,
     * then marks the card for a resume and stops it.
     */
    protected void releaseVideo() {

        Logger.debug("CARD_VIDEO_PLAYER", "stop video");

        boolean lastEnded = false;

        if( manager == null || !manager.isCurrentSource(adKey) ) {
            lastEnded = true;
        }

        if(!lastEnded) {
            manager.pauseSource(adKey);
            if(coverView != null) {
                // Grabbing a frame is skipped after the video finished, since the cover asset is
                // shown then.
                if(!prepared) {
                    if(textureView != null) {
                        // keep the current frame as the cover while paused
                        if(textureView.isAvailable() && surfaceValid) {
                            Bitmap bmp = null;
                            try {
                                // Grabs the frame at half the view size, e.g. 320x180 for a
                                // 640x360 view, to keep the bitmap small.
                                bmp = textureView.getBitmap(textureView.getWidth()/2, textureView.getHeight()/2);
                            } catch (Throwable throwable) {
                                Logger.error(throwable);
                            }

                            if(bmp != null && !bmp.isRecycled()) {
                                Bitmap old = null;
                                // The previous grabbed frame is recycled only after the new one is
                                // set, so the view never draws a recycled bitmap.
                                if(hasCoverBitmap) {
                                    old = ImageLoader2.extractBitmap(coverView);
                                }
                                coverView.setBackgroundDrawable(new BitmapDrawable(bmp));
                                hasCoverBitmap = true;
                                showCover();
                                ImageLoader2.recycleBitmap(old);
                            }
                        } else {
                            // No frame could be drawn, so any grabbed frame is dropped and the
                            // cover asset is loaded instead.
                            releaseCover();
                            if(coverView != null) {
                                loadImage(AssetKey.COVER, coverView);
                            }
                        }
                    }
                }
            }
        }

        if (adRenderer != null) {
            adRenderer.onPlayPause();
        }

        // Set even when the source was not current; playbackRunnable clears it if this key is not
        // the current source.
        this.needsRestart = true;

        stopVideo();
    }

    protected void showCover() {
        ImageLoader2.setVisibility(View.VISIBLE, coverView);
    }

    protected void hideCover() {
        ImageLoader2.setVisibility(View.GONE, coverView);
    }

    /**
     * Frees a grabbed frame only; returns true when one was removed, telling callers to load the
     * cover asset again, and false when the view shows the asset or nothing.
     */
    protected boolean releaseCover() {
        if(hasCoverBitmap && coverView != null) {
            BitmapDrawable current =
                    (BitmapDrawable)coverView.getBackground();
            if(current != null) {
                current.setCallback(null);
                coverView.setBackgroundDrawable(null);
                Bitmap bmp = current.getBitmap();
                if(bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
                hasCoverBitmap = false;
                return true;
            }
        }
        return false;
    }

    /**
     * Divides the card width by the size scale; below 0.5, e.g. 300/720 = 0.42, only the overlay
     * is shown since it then acts as the replay control, otherwise the replay button is shown as
     * well.
     */
    protected void showOverlay() {
        float ratio = (float)cardWidth/sizeConfig.getScale();
        if( ratio < 0.5f ) {
            ImageLoader2.setVisibility(View.VISIBLE, overlayView);
        } else {
            ImageLoader2.setVisibility(View.VISIBLE, overlayView, replayButton);
        }
    }

    protected void hideOverlay() {
        ImageLoader2.setVisibility(View.GONE, overlayView, replayButton);
    }


    /**
     * Sets soundEnabled to true, which this class maps to a muted manager and volume 0, starts the
     * audio indicator, and mutes a source that is already playing.
     */
    @Override
    public void onPrepared2() {

        this.soundEnabled = true;

        if(streamAudioView != null) {
            streamAudioView.start();
        }

        if( manager != null && manager.isPlaying(adKey) ) {
            manager.setMuted(soundEnabled);
            if (adRenderer != null) {
                adRenderer.mute();
            }
        }
    }

    /**
     * Sets soundEnabled to false, which unmutes the manager, stops the audio indicator and unmutes
     * the renderer when the source is playing.
     */
    @Override
    public void onAutoStart() {

        this.soundEnabled = false;

        if(streamAudioView != null) {
            streamAudioView.stop();
        }

        if( manager != null && manager.isPlaying(adKey) ) {
            manager.setMuted(soundEnabled);
            if (adRenderer != null) {
                adRenderer.unmute();
            }
        }
    }

    @Override
    public boolean canShow() {
        return soundEnabled;
    }

    protected void onClickHook() {

    }

    /**
     * Tap on the video or audio indicator toggles between the muted and unmuted states; ignored
     * when a manager exists and this source is not playing, and the hook runs before the toggle.
     */
    protected View.OnClickListener clickListener3 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if(manager != null && !manager.isPlaying(adKey)) {
                return;
            }

            onClickHook();

            soundEnabled = !soundEnabled;
            if(soundEnabled) {
                if (adRenderer != null) {
                    adRenderer.notifyMute();
                }
                onPrepared2();
            } else {
                if (adRenderer != null) {
                    adRenderer.notifyUnmute();
                }
                onAutoStart();
            }
        }
    };

    /**
     * Full card width by the video body height, centered horizontally below the border.
     */
    protected RelativeLayout.LayoutParams createVideoLayoutParams() {

        RelativeLayout.LayoutParams rlp =
                new RelativeLayout.LayoutParams(cardWidth, this.calcBodyHeight(AssetKey.VIDEO));
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.topMargin = borderSize;
        return rlp;
    }

    @Override
    protected RelativeLayout.LayoutParams createLayoutParams() {
        return createVideoLayoutParams();
    }

    /**
     * Centers the replay button vertically in the body; e.g. a 400 px body and a 100 px button
     * give a 150 px top margin.
     */
    private RelativeLayout.LayoutParams createReplayLayoutParams() {

        RelativeLayout.LayoutParams rlp =
                new RelativeLayout.LayoutParams(
                        sizeConfig.getSize(SizeConfig.SizeKey.WATCH_AGAIN_WIDTH),
                        sizeConfig.getSize(SizeConfig.SizeKey.WATCH_AGAIN_HEIGHT));
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rlp.topMargin = (this.calcBodyHeight(AssetKey.VIDEO)-sizeConfig.getSize(SizeConfig.SizeKey.WATCH_AGAIN_HEIGHT))/2;
        return rlp;
    }

    protected RelativeLayout.LayoutParams createFullLayoutParams() {

        RelativeLayout.LayoutParams rlp =
                new RelativeLayout.LayoutParams(cardWidth, this.calcBodyHeight(AssetKey.VIDEO));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        return rlp;
    }

    /**
     * Wraps the texture in a container with id 10001, which the cover aligns its top to, and
     * routes texture events into the play state.
     */
    protected RelativeLayout createTextureContainer(ReleasableTextureView view) {

        RelativeLayout rv = new RelativeLayout(context);
        rv.setLayoutParams(createVideoLayoutParams());
        rv.setId(10001);

        view.setId(200);
        view.setLayoutParams(createFullLayoutParams());
        view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                surfaceValid = true;
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                surfaceValid = false;
                Logger.info(CardVideoView.this + " onSurfaceTextureDestroyed ");
                if(coverView != null) {
                    releaseCover();
                    loadImage(AssetKey.COVER, coverView);
                }
                showCover();
                // Returning false leaves the SurfaceTexture to be released by this code rather
                // than by the view.
                return false;
            }

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

                // A new texture has no drawn frame yet; the old Surface is released before a new
                // one wraps the texture, then playback starts if a play was requested.
                surfaceValid = false;

                Logger.info(CardVideoView.this + " onSurfaceTextureAvailable");

                if(CardVideoView.this.surface != null) {
                    CardVideoView.this.surface.release();
                }
                CardVideoView.this.surface = new Surface(surface);
                CardVideoView.this.surfaceReady = true;

                if(CardVideoView.this.playRequested) {
                    playVideo();
                }
            }
        });
        view.setOnClickListener(clickListener3);
        rv.addView(view);

        return rv;
    }

    /**
     * SurfaceView equivalent of the texture container; the surface counts as drawn as soon as it
     * is created, since no frame updates are reported.
     */
    protected RelativeLayout createSurfaceContainer(SurfaceView view) {
        RelativeLayout rv = new RelativeLayout(context);
        rv.setLayoutParams(createVideoLayoutParams());
        rv.setId(10001);

        view.setId(200);
        view.setLayoutParams(createFullLayoutParams());
        surfaceCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surface = holder.getSurface();
                surfaceReady = true;
                surfaceValid = true;

                Logger.info(CardVideoView.this + " surfaceCreated");

                if (playRequested) {
                    playVideo();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The surface is released and cleared, so playbackRunnable does nothing until
                // surfaceCreated supplies a new one.
                surface.release();
                surface = null;
                surfaceValid = false;
                Logger.info(CardVideoView.this + " surfaceDestroyed ");
            }
        };
        surfaceHolder = view.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(surfaceCallback);
        view.setOnClickListener(clickListener3);
        rv.addView(view);

        return rv;
    }

    /**
     * Creates the surface type chosen by SdkConfig.useSurfaceView and keeps a reference for
     * onRelayout().
     */
    protected RelativeLayout createVideoView() {

        RelativeLayout rv;
        if (SdkConfig.useSurfaceView) {
            surfaceView = new SurfaceView(context);
            rv = createSurfaceContainer(surfaceView);
        } else {
            this.textureView = new ReleasableTextureView(context);
            textureView.setSuppressDetach(true);
            rv = createTextureContainer(textureView);
        }
        return rv;
    }

    /**
     * Aligns the cover's top to the video container (id 10001) so the cover sits over the video.
     */
    protected RelativeLayout.LayoutParams createCoverLayoutParams() {

        RelativeLayout.LayoutParams rlp =
                new RelativeLayout.LayoutParams(cardWidth, this.calcBodyHeight(AssetKey.COVER));
        rlp.addRule(RelativeLayout.ALIGN_TOP, 10001);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        return rlp;
    }

    protected ImageView createCoverView() {

        ImageView view;

        if( !adModel.hasAsset(AssetKey.COVER) ) {
            view = null;
        } else {
            RelativeLayout.LayoutParams rlp = createCoverLayoutParams();
            view = new ImageView(context);
            view.setBackgroundColor(Color.WHITE);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(rlp);
            loadImage(AssetKey.COVER, view);
        }

        return view;
    }

    /**
     * Black overlay at alpha 128, about half opacity, hidden and not clickable until a small card
     * makes it the replay control.
     */
    protected ImageView createOverlayView() {

        RelativeLayout.LayoutParams rlp = createVideoLayoutParams();
        ImageView view = new ImageView(context);
        view.setBackgroundColor(Color.BLACK);
        view.setLayoutParams(rlp);
        view.getBackground().setAlpha(128);
        view.setVisibility(View.GONE);

        view.setEnabled(false);
        view.setClickable(false);

        return view;
    }

    /**
     * The replay click restarts the renderer's tracking, unmutes again when the video ended
     * unmuted, hides the overlay and attaches, which starts a new source under the fresh adKey.
     */
    protected ImageButton createReplayButton() {

        ImageButton view = new ImageButton(context);
        RelativeLayout.LayoutParams rlp = createReplayLayoutParams();
        view.setLayoutParams(rlp);
        view.setVisibility(View.GONE);
        view.setBackgroundDrawable(this.resourceLoader.getDrawable("btn_watch_again.png"));
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (adRenderer != null) {
                    adRenderer.replay();
                }

                if( replayPending ) {
                    replayPending = false;
                    onAutoStart();
                }

                hideOverlay();

                attach();
            }
        });

        return view;
    }

    protected StreamAudioView createStreamAudioView() {
        StreamAudioView.StreamAudioStyle style = createStreamAudioStyle();
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, style.getWaveHeight());
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        rlp.topMargin = style.getWaveMarginTop();
        rlp.leftMargin = style.getWaveMarginLeft();
        StreamAudioView view = StreamAudioView.create(context, style, rlp, Resizable.ViewState.NORMAL);
        view.setOnClickListener(clickListener3);
        return view;
    }

    /**
     * Countdown placed at the top right, counting from the video asset's duration and
     * right-aligned.
     */
    protected CountdownView createCountdownView() {

        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH),
                sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.topMargin = sizeConfig.getSize(SizeConfig.SizeKey.CARD_V_COUNTDOWN_T_MG);
        rlp.rightMargin = sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_RIGHT_MARGIN);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        VideoAsset videoAsset = (VideoAsset)adModel.getAsset(AssetKey.VIDEO);
        CountdownView countdownView = new CountdownView(context, videoAsset.getDuration(),
                sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
        countdownView.setLayoutParams(rlp);
        countdownView.setAlign(Paint.Align.RIGHT);

        return countdownView;
    }

    @Override
    public boolean notifyShown() {

        if(!super.notifyShown()) return false;

        if (dismissViews != null && dismissViews.size() > 0) {
            for (AdPlayerView view : dismissViews) {
                view.onShown();
            }
        }

        return true;
    }

    @Override
    public boolean notifyHidden() {

        if(!super.notifyHidden()) return false;

        if (dismissViews != null && dismissViews.size() > 0) {
            for (AdPlayerView view : dismissViews) {
                view.onHidden();
            }
        }

        return true;
    }

    private StreamAudioView.StreamAudioStyle createStreamAudioStyle() {
        return new StreamAudioView.StreamAudioStyle() {
            @Override
            public int getWaveHeight() {
                return sizeConfig.getSize(SizeConfig.SizeKey.STREAM_AUDIO_WAVE_HEIGHT);
            }

            @Override
            public int getWaveMarginLeft() {
                return sizeConfig.getSize(SizeConfig.SizeKey.STREAM_AUDIO_WAVE_MARGIN_LEFT);
            }

            @Override
            public int getWaveMarginTop() {
                return sizeConfig.getSize(SizeConfig.SizeKey.STREAM_AUDIO_WAVE_MARGIN_TOP);
            }

            @Override
            public int getLongBarMinHeight() {
                return sizeConfig.getSize(SizeConfig.SizeKey.STREAM_AUDIO_LONG_BAR_MIN_HEIGHT);
            }

            @Override
            public int getLongBarMaxHeight() {
                return sizeConfig.getSize(SizeConfig.SizeKey.STREAM_AUDIO_LONG_BAR_MAX_HEIGHT);
            }

            @Override
            public int getLongBarWidth() {
                return sizeConfig.getSize(SizeConfig.SizeKey.STREAM_AUDIO_LONG_BAR_WIDTH);
            }

            @Override
            public int getLongBarShadowSize() {
                return sizeConfig.getSize(SizeConfig.SizeKey.STREAM_AUDIO_LONG_BAR_SHADOW_SIZE);
            }

            @Override
            public int getLongBarInnerMargin() {
                return sizeConfig.getSize(SizeConfig.SizeKey.STREAM_AUDIO_LONG_BAR_INNER_MARGIN);
            }

            @Override
            public Drawable getShadowTopDrawable() {
                return resourceLoader.getDrawable("stream_eq_shadow_top.png");
            }

            @Override
            public Drawable getShadowBottomDrawable() {
                return resourceLoader.getDrawable("stream_eq_shadow_bottom.png");
            }

            @Override
            public Drawable getEqOnDrawable() {
                return resourceLoader.getDrawable("stream_eq_on.png");
            }

            @Override
            public Drawable getEqOffDrawable() {
                return resourceLoader.getDrawable("stream_eq_off.png");
            }
        };
    }

    /**
     * Skips null entries, so views not created for this card are never notified.
     */
    protected void addComponents(AdPlayerView[] components) {
        for (AdPlayerView component:components) {
            if (component != null) {
                dismissViews.add(component);
            }
        }
    }

    /**
     * Reapplies every size-dependent layout after a width change, then updates which controls fit
     * the new width.
     */
    @Override
    protected void onRelayout(int cardWidth) {
        super.onRelayout(cardWidth);
        this.containerLayout.setLayoutParams(createVideoLayoutParams());
        if (SdkConfig.useSurfaceView) {
            this.surfaceView.setLayoutParams(createFullLayoutParams());
        } else {
            this.textureView.setLayoutParams(createFullLayoutParams());
        }
        if(coverView != null) {
            this.coverView.setLayoutParams(createCoverLayoutParams());
        }
        if(overlayView != null) {
            this.overlayView.setLayoutParams(createVideoLayoutParams());
        }
        if(this.replayButton != null) {
            this.replayButton.setLayoutParams(createReplayLayoutParams());
        }

        updateSponsorIcon(cardWidth);

        relayoutViews();
    }

    @Override
    protected void updateSponsorIcon(int cardWidth) {
        super.updateSponsorIcon(cardWidth);

        // on small cards the overlay itself acts as the replay control
        float ratio = (float)cardWidth/sizeConfig.getScale();
        if( ratio < 0.5f ) {
            if(streamAudioView != null) {
                streamAudioView.setVisibility(View.GONE);
            }
            if(countdownView != null) {
                countdownView.setVisibility(View.GONE);
            }
            if(wifiTagView != null)  {
                wifiTagView.setVisibility(View.GONE);
            }
            if(extraView2 != null) {
                extraView2.setVisibility(View.GONE);
            }
            if(extraButton != null) {
                extraButton.setVisibility(View.GONE);
            }
            if(replayButton != null) {
                replayButton.setVisibility(View.GONE);
            }

            if(overlayView != null) {
                overlayView.setEnabled(true);
                overlayView.setClickable(true);

                overlayView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (adRenderer != null) {
                            adRenderer.replay();
                        }
                        if( replayPending ) {
                            replayPending = false;
                            onAutoStart();
                        }

                        attach();
                    }
                });
            }
        } else {
            if(streamAudioView != null) {
                streamAudioView.setVisibility(View.VISIBLE);
            }
            if(countdownView != null) {
                countdownView.setVisibility(View.VISIBLE);
            }
            if(wifiTagView != null)  {
                wifiTagView.setVisibility(View.VISIBLE);
            }
            if(extraView2 != null) {
                extraView2.setVisibility(View.VISIBLE);
            }

            // On wide cards the overlay stops taking taps, and the replay button comes back only
            // if the overlay is showing, i.e. a finished video awaits replay.
            if(overlayView != null) {
                overlayView.setEnabled(false);
                overlayView.setClickable(false);
                overlayView.setOnClickListener(null);
                if( overlayView.getVisibility() == View.VISIBLE ) {
                    if( this.replayButton != null ) {
                        this.replayButton.setVisibility(View.VISIBLE);
                    }
                }
            }

        }
    }

    /**
     * Runs every 15 ms while playing: detaches when the source is no longer current, otherwise
     * updates the position, marks the renderer flushed once playback is heard unmuted, and sends
     * the position to every component.
     */
    protected Runnable progressRunnable = new Runnable() {

        @Override
        public void run() {
            if( manager == null || !manager.isCurrentSource(adKey) ) {
                detach();
            } else {
                updatePosition();
                if (adRenderer != null && manager.isPlaying(adKey)
                        && !adRenderer.isFlushed() && !manager.isMuted()) {
                    adRenderer.setFlushed(true);
                }
                for (AdPlayerView component:dismissViews) {
                    component.onProgress(playPosition);
                }
                if (handler != null) {
                    handler.postDelayed(progressRunnable, 15);
                }
            }
        }
    };

    /**
     * Accepts a position only while playing and within 0..duration; while duration is still -1
     * every position is rejected, keeping the last value.
     */
    private void updatePosition() {
        if( manager == null || !manager.isPlaying(adKey) ) return;

        int position = manager.getPosition();
        if( position < 0 || position > duration ) return;

        this.playPosition = position;
    }
}
