/*
 * Plays a cached video asset across the card width and drives it through the shared data store,
 * keyed by this ad's adKey. attachTo builds the texture view, header, footer, replay control and
 * ad icon, and setupViews then wires the surface callbacks and the replay click. Playback starts
 * on whichever comes last, the surface becoming available or attach(), and the playing flag stops
 * the two paths from starting it twice. Once the player is prepared, onStart begins a
 * self-rescheduling progress task that reports the position until stopProgress removes it.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.MediaPlayerWrapper;
import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.view.ReleasableTextureView;
import com.elderix.sdk.util.DeviceInfoProvider;

/**
 * Full-card video ad: the VIDEO asset plays in a texture view at card width, with a replay control
 * over it once it ends. Subclasses add their card below the video (isAppCard, isCardVisible,
 * getBodyHeight) and react to playback through onStart and onComplete.
 */
public class VideoAdView extends AdBaseView {

    protected ReleasableTextureView videoView = null;

    protected View headerView = null;

    protected View footerView = null;

    protected ImageView controlView = null;

    protected View iconView = null;

    protected View topView = null;

    /**
     * After the video ends the replay control is offered; splash videos close instead.
     */
    protected boolean replayEnabled = true;

    protected Surface surface = null;

    protected boolean playing = false;

    private int position = 0;

    public VideoAdView(Context context, AdType adType, AdModel adModel, AdViewEvents.Listener listener) {
        super(context, adType, adModel, listener);
        this.replayEnabled = adType != AdType.SPLASH;
    }

    @Override
    public int getLayoutWidth() {
        return getAdWidth();
    }

    @Override
    public int getLayoutHeight() {
        return getAdHeight();
    }

    protected int getCardWidth() {
        return getAdWidth();
    }

    /**
     * Margin on each side of the card within the screen width.
     */
    protected int getHorizontalMargin() {
        // Centers the card on the portrait width: a portrait width of 1080 and a card width of
        // 1000 give 40 on each side, and a card wider than the screen gives 0 rather than a
        // negative margin.
        return Math.max(0, (sizeConfig.getPortraitWidth() - getCardWidth()) / 2);
    }

    /**
     * Height of the video: the card width at the video's aspect ratio.
     */
    protected int getBodyHeight() {
        VideoAsset video = (VideoAsset) adModel.getAsset(AssetKey.VIDEO);
        // A missing asset or a width of 0 gives a height of 0, which also keeps the division below
        // from running with a zero divisor.
        if (video == null || video.getWidth() <= 0) return 0;
        // Scales the video height by card width over video width and rounds down: a 1280x720 video
        // in a 360-wide card gives 720 × 0.28125 = 202.5, so 202.
        return (int) Math.floor(video.getHeight() * ((float) getCardWidth() / video.getWidth()));
    }

    protected boolean isAppCard() {
        return false;
    }

    /**
     * When a subclass returns true, attachTo pins the video to the parent top instead of centering
     * it vertically.
     */
    protected boolean isCardVisible() {
        return false;
    }

    @Override
    public void attachTo(RelativeLayout rl) {
        super.attachTo(rl);
        rl.setBackgroundColor(Color.BLACK);

        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(getCardWidth(), getBodyHeight());
        videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        videoParams.addRule(isCardVisible() ? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.CENTER_VERTICAL);

        videoView = new ReleasableTextureView(context, getCardWidth(), getBodyHeight());
        // The anchor id of the ad view, see relayoutViews.
        videoView.setId(10001);
        videoView.setLayoutParams(videoParams);
        videoView.setOnClickListener(clickListener);

        // Header and footer are anchored above and below the video by its id and are built with
        // height 0, so they take no space as created.
        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(getCardWidth(), 0);
        headerParams.addRule(RelativeLayout.ABOVE, 10001);
        headerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headerView = new View(context);
        headerView.setLayoutParams(headerParams);

        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(getCardWidth(), 0);
        footerParams.addRule(RelativeLayout.BELOW, 10001);
        footerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        footerView = new View(context);
        footerView.setLayoutParams(footerParams);

        int w = sizeConfig.getSize(SizeConfig.SizeKey.WATCH_AGAIN_WIDTH);
        int h = sizeConfig.getSize(SizeConfig.SizeKey.WATCH_AGAIN_HEIGHT);
        RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(w, h);
        controlParams.addRule(RelativeLayout.ALIGN_LEFT, 10001);
        controlParams.addRule(RelativeLayout.ALIGN_TOP, 10001);
        // The margins center the control over the video: a card width of 360 and a control width
        // of 120 give a left margin of 120, and a body height of 202 and a control height of 60
        // give a top margin of 71.
        controlParams.leftMargin = (getCardWidth() - w) / 2;
        controlParams.topMargin = (getBodyHeight() - h) / 2;
        controlView = new ImageView(context);
        controlView.setLayoutParams(controlParams);
        controlView.setBackgroundDrawable(resourceLoader.getDrawable("btn_watch_again.png"));
        // Starts hidden; refreshButtons and showReplay are what make it visible.
        controlView.setVisibility(View.GONE);

        // The ad icon is anchored to the video by its id, and iconView stays null when hideAdIcon
        // is set.
        if (!hideAdIcon) iconView = createAdIcon(false, 10001);
    }

    /**
     * The sponsor icon in the video's bottom-left corner, or null when it is hidden.
     */
    protected View createTopView() {
        if (hideSponsorIcon) return null;
        return createSponsorIcon(sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_W), sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_H), sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_MG), false, 10001, false, false);
    }

    /**
     * Wires the surface and the replay control once the views are in the layout.
     */
    protected void setupViews(RelativeLayout rl) {
        videoView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                // The surface is kept even while not attached, so attach() can start playback
                // later; the playing check skips a second start when attach() came first.
                if (isAttached() && !playing) startVideo();
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                // Playback stops before the surface is released and cleared, so a later startVideo
                // finds no surface and returns early.
                stopVideo();
                if (surface != null) surface.release();
                surface = null;
                // Returning true lets the TextureView release the SurfaceTexture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });

        controlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The renderer is told about the replay first, then the video is played again from
                // the data store.
                if (adRenderer != null) adRenderer.replay();
                startVideo();
            }
        });
    }

    protected void finishLayout() {
        relayoutViews();
    }

    @Override
    public boolean attach() {
        if (!super.attach()) return false;
        // With the surface already present, attaching starts playback at once; otherwise
        // onSurfaceTextureAvailable starts it when the surface arrives.
        if (surface != null && !playing) startVideo();
        return true;
    }

    @Override
    public boolean detach() {
        if (!super.detach()) return false;
        // Playback and progress reports stop only once super.detach has agreed.
        stopVideo();
        return true;
    }

    protected void startVideo() {
        // Without a data store, surface or context, or without a VIDEO asset, nothing starts and
        // playing stays false.
        if (dataStore == null || surface == null || context == null) return;

        VideoAsset video = (VideoAsset) adModel.getAsset(AssetKey.VIDEO);
        if (video == null) return;

        // playing is set before the player is prepared, so a surface or attach callback arriving
        // in the meantime does not start a second playback.
        playing = true;
        // The file path is the device storage path joined directly with the asset's file name.
        dataStore.startVideo(adRenderer, adKey, surface, silentStart ? 0 : 1, DeviceInfoProvider.getInstance(context).getStoragePath() + video.getFileName(), false, 0,
                new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        onStart();
                    }
                },
                new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        playing = false;
                        onComplete();
                    }
                },
                new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        // An error clears playing and stops progress reports but skips onComplete,
                        // so no end event follows; returning true reports the error as handled.
                        playing = false;
                        stopProgress();
                        return true;
                    }
                },
                new MediaPlayerWrapper.PositionListener() {
                    @Override
                    public void onPositionChanged(int pos) {
                        // Positions reported by the player wrapper are passed on to the renderer
                        // as seeks.
                        if (adRenderer != null) adRenderer.seekTo(pos);
                    }
                });
    }

    protected void stopVideo() {
        stopProgress();
        // The source is stopped only when this ad's key is the one the shared store is playing, so
        // another ad's playback is left running.
        if (dataStore != null && dataStore.isCurrentSource(adKey)) dataStore.stopSource(adKey);
        playing = false;
    }

    /**
     * Playback has begun: the position is reported every 500 ms from now on.
     */
    protected void onStart() {
        if (adRenderer != null) adRenderer.onPlayStart();
        if (showCallback != null) showCallback.onVideoStart();
        if (handler != null) {
            // Removing before posting keeps a single progress chain when onStart runs again after
            // a replay.
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
    }

    /**
     * Playback reached the end.
     */
    protected void onComplete() {
        // The base only reports the end event; whether the replay control shows is left to
        // refreshButtons or showReplay.
        if (showCallback != null) showCallback.onVideoEnd();
    }

    protected void resetCard() {
        // Resets the reported position and hides the replay control.
        position = 0;
        if (controlView != null) controlView.setVisibility(View.GONE);
    }

    /**
     * The replay control shows only while the video is not playing.
     */
    protected void refreshButtons() {
        // With replay disabled, as for splash ads, the control stays hidden even after the video
        // has ended.
        if (controlView != null) controlView.setVisibility(playing || !replayEnabled ? View.GONE : View.VISIBLE);
    }

    protected void stopProgress() {
        if (handler != null) handler.removeCallbacks(progressTask);
    }

    protected void showReplay() {
        if (controlView != null) controlView.setVisibility(View.VISIBLE);
    }

    /**
     * Ends the ad: the owner is told to dismiss it.
     */
    protected void close() {
        stopVideo();
        // Playback is stopped before the owner is asked to dismiss.
        if (showCallback != null) showCallback.onDismiss();
    }

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // Without a data store or handler the task returns without rescheduling, which ends
            // the chain.
            if (dataStore == null || handler == null) return;
            if (dataStore.isPlaying(adKey)) {
                // The position is read only while this ad's source plays; a paused video is still
                // polled but not reported.
                position = dataStore.getPosition();
                if (adRenderer != null) adRenderer.onProgress(position);
                if (showCallback != null) showCallback.onVideoProgress(dataStore.getDuration(), position);
            }
            handler.postDelayed(this, 500L);
        }
    };

    @Override
    public void destroy() {
        // Playback stops before the texture view is released and before the base teardown runs.
        stopVideo();
        if (videoView != null) videoView.release();
        super.destroy();
    }
}
