/*
 * Plays an ad's local video file inside a card layout, drawing it to a SurfaceView or a
 * TextureView as SdkConfig.useSurfaceView selects, with cover, speaker, countdown, tag and
 * watch-again views stacked above it. Playback goes through a player held in dataStore and
 * addressed by adKey. attach marks the view started, and once a surface exists playRunnable starts
 * or resumes the source; the prepared callback starts progressPoller, which hands over to
 * beginPlayback when frames arrive, and progressUpdater then feeds the position to each view in
 * dismissViews. detach mutes, cancels the pollers and pauses through stopVideo, and every stop,
 * completion, error or pass end reaches onVideoEnded, which chooses between the cover and the
 * watch-again overlay. Orientation messages move output into a rotated full-screen container built
 * in initTextureHelper by switching the player's surface.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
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
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.VastProgressTracker;
import com.elderix.sdk.ui.VideoProgressListener;
import com.elderix.sdk.ui.display.InstreamAdController;
import com.elderix.sdk.ui.display.TextureSwitchAnimator;
import com.elderix.sdk.ui.view.ReleasableTextureView;
import com.elderix.sdk.ui.view.SizedImageView;
import com.elderix.sdk.ui.view.controls.SpeakerView;
import com.elderix.sdk.ui.view.widget.CountdownView;
import com.elderix.sdk.ui.view.touch.TouchHandler;
import com.elderix.sdk.util.CollectionUtils;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.ImageLoader2;
import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NativeVideoView extends AdBaseView {

	// Media
	private VastProgressTracker mediaContainer = null;
	/**
	 * Created in attachTo and added to dismissViews; beginPlayback sends it notifyStart, and each
	 * pass end sends notifyEnd.
	 */
	private VideoProgressListener overlayPanel = null;
	/**
	 * Read once in the constructor; addOverlays builds the prefetch hint only when this is
	 * non-empty.
	 */
	private String cacheDirectory = null;

	// flag of ready play video
	private boolean surfaceReady = false;

	// mute flags
	private boolean muted = true;

	// playing flags
	private boolean playing = false;
	/**
	 * True between a successful attach and detach; the surface callbacks start playback only while
	 * it is set, and progressPoller stops re-posting once it is cleared.
	 */
	private boolean started = false;

	/**
	 * Set when stopVideo puts a frame snapshot on coverImage's background and cleared by
	 * recycleCover, which recycles only while it is set.
	 */
	private boolean coverCached = false;
	/**
	 * Set once a frame has been drawn (onSurfaceTextureUpdated, or surfaceCreated in SurfaceView
	 * mode) and cleared on a new or destroyed texture; progressPoller waits for it before
	 * beginPlayback hides the cover, and stopVideo snapshots only when it is set.
	 */
	private boolean textureReady = false;

	// Texture UI
	private ReleasableTextureView textureView = null;
	/**
	 * Output surface of the card's own video view, replaced for each new texture and handed to the
	 * player by playRunnable and resetRotation.
	 */
	private Surface surface = null;
	private ImageView coverImage = null;
	/**
	 * Full-screen copy of the cover inside the rotated container; showCover uses it instead of
	 * coverImage while isInteractive.
	 */
	private ImageView posterImage = null;
	/**
	 * Rotated full-screen container built by the LayoutProvider in initTextureHelper; rotateTo and
	 * resetRotation toggle whether it is clickable.
	 */
	private RelativeLayout videoContainer = null;

	// Other UI
	private List<View> audioButtons = new ArrayList<View>();
	/**
	 * Tinted with touchEffect and visible only while a finger is down on the video.
	 */
	private View clickRangeView = null;
	private TouchHandler clickHandler = null;
	/**
	 * Orientation from onMessage: "LEFT_SIDE_UP" and "RIGHT_SIDE_UP" rotate the video into the
	 * full-screen container, "NONE" keeps it in the card, and any other message also resets the
	 * rotation.
	 */
	private String sideOrientation = "NONE";

	// Texture availability
	private boolean textureAvailable = false;
	/**
	 * Surface of the rotated container's texture, set together with textureAvailable; rotateTo
	 * switches the player to it.
	 */
	private Surface textureSurface = null;

	// texture rotation
	private TextureSwitchAnimator rotationHelper = null;
	/**
	 * Used when expanding into the rotated layout; decelerateInterpolator is used when collapsing
	 * back.
	 */
	private AccelerateInterpolator accelerateInterpolator = new AccelerateInterpolator();
	private DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();

	// video size
	private int videoWidth = 0;
	/**
	 * With videoWidth, the size given to the video view, cover, click range and dark overlay; -1
	 * (MATCH_PARENT) unless attachTo or onCountdownEnd derive a pixel size.
	 */
	private int videoHeight = 0;

	// Position
	private int playbackPosition = 0;

	// Base size
	private int baseWidth = 0;
	/**
	 * Container size captured by onAttachStateChanged on window focus; onCountdownEnd scales from
	 * it and does nothing while both values are still 0.
	 */
	private int baseHeight = 0;

	// Overlays
	private ImageView darkOverlay = null;
	private ImageView landscapeOverlay = null;
	private ImageView watchAgainView = null;
	private ImageView watchAgainOverlay = null;
	/**
	 * Set by stopVideo so the next playRunnable resumes the paused source on the same texture
	 * instead of starting the file again.
	 */
	private boolean pendingStart = false;
	/**
	 * Set when a pass ends without auto repeat and cleared by attach; while set, stopVideo skips
	 * the frame snapshot and onVideoEnded shows the watch-again overlay.
	 */
	private boolean prepared = false;
	/**
	 * Passed to the player as its repeat flag and decides whether a pass end restarts or shows
	 * watch-again; the constructor turns it off in SurfaceView mode, and applyOptions or
	 * onSoundChanged can set it again.
	 */
	private boolean autoRepeat = true;

	/**
	 * -1 until progressPoller first sees the source playing and reads its duration;
	 * updatePlaybackPosition accepts no position while it is -1.
	 */
	private int durationMs = -1;
	// Whether sound is turned back on when watching again
	private boolean returnToMute = false;

	// UI elements
	private SizedImageView speakerButton = null;
	private SizedImageView prefetchHint = null;
	private CountdownView countdownView = null;
	/**
	 * SurfaceView mode only: the view, its holder and the callback that destroy unregisters from
	 * the holder.
	 */
	private SurfaceView surfaceView = null;
	private SurfaceHolder surfaceHolder = null;
	private SurfaceHolder.Callback surfaceCallback = null;

	/**
	 * Prepares the lists the overlay builders fill and reads the cache directory before attachTo
	 * needs them. In SurfaceView mode auto repeat starts off, so a finished pass shows watch-again
	 * unless an option turns repeat back on.
	 */
	public NativeVideoView(Context context, AdType adType, AdModel adModel, AdViewEvents.Listener showCallback) {
		super(context, adType, adModel, showCallback);

		this.dismissViews = new ArrayList<AdPlayerView>();
		this.items = new ArrayList<Resizable>();

		this.cacheDirectory = AdManager2.getInstance(this.context).getCacheDirectory();

		if (SdkConfig.useSurfaceView) {
			this.autoRepeat = false;
		}
	}

	/**
	 * Builds the whole card inside the container. clickHandler must exist before createVideoView,
	 * which installs it as the video view's touch listener. Views are added bottom to top: video,
	 * overlays, cover, click range, then dark overlay and watch-again button, so the cover hides
	 * the video until beginPlayback removes it.
	 */
	@Override
	public void attachTo(RelativeLayout container) {
		super.attachTo(container);
		this.container = container;

		// Sizes start as MATCH_PARENT (-1); with a fixed container width and a MATCH_PARENT or
		// WRAP_CONTENT height, the height follows the cover's aspect ratio, e.g. width 720 and a
		// 1280x720 cover give 720 * (720 / 1280) = 405.
		this.videoWidth = -1;
		this.videoHeight = -1;
		if (container.getLayoutParams() != null) {
			if (container.getLayoutParams().width > 0 && container.getLayoutParams().height < 0) {
				ImageAsset cover = (ImageAsset) this.adModel.getAsset(AssetKey.COVER);
				if (cover != null) {
					int coverWidth = cover.getWidth();
					int coverHeight = cover.getHeight();
					this.videoWidth = container.getLayoutParams().width;
					this.videoHeight = (int) (coverHeight * ((float) this.videoWidth / coverWidth));
				}
			}
		}

		// Create click events handler
		int clickEffectWidth = sizeConfig.getSize(SizeConfig.SizeKey.CLICK_RANGE);

		// CLICK_RANGE goes to the handler; a press shows the tinted click area and a release or
		// cancel hides it.
		this.clickHandler = new TouchHandler(clickEffectWidth, new TouchHandler.TouchListener() {
			@Override
			public void onDown(View v) {
				NativeVideoView.this.showClickArea();
			}

			@Override
			public void onUp(View v) {
				NativeVideoView.this.hideClickArea();
			}

			@Override
			public void onCancel(View v) {
				NativeVideoView.this.hideClickArea();
			}

			@Override
			public void onMove(View v) {

			}

			@Override
			public void onClick(View v) {
				// A tap toggles sound only when no container click listener handled it
				// (performClick returned false), volume is auto-controlled and the video is in the
				// card.
				if (!container.performClick() && NativeVideoView.this.autoControlVolume && NativeVideoView.this.sideOrientation.equals("NONE")) {
					NativeVideoView.this.audioToggleListener.onClick(v);
				}
			}
		});

		final View videoView = createVideoView();
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.videoWidth, this.videoHeight);

		// Create cover image view
		this.coverImage = new ImageView(this.context);
		this.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
		this.coverImage.setLayoutParams(params);
		this.loadImage(AssetKey.COVER, this.coverImage);

		// On a renderer timeout the source is stopped only if it still belongs to this ad; a fresh
		// adKey and a zero position make the next start play from the beginning. The cover asset
		// is reloaded only when a snapshot was removed and destroy has not run.
		this.adRenderer.setTimeoutListener(new InstreamAdController.TimeoutListener() {
			@Override
			public void onTimeout() {
				if (NativeVideoView.this.dataStore != null) {
					if (NativeVideoView.this.dataStore.isCurrentSource(NativeVideoView.this.adKey)) {
						NativeVideoView.this.dataStore.stopSource(NativeVideoView.this.adKey);
					}
				}
				NativeVideoView.this.adKey = NativeVideoView.this.buildAdKey(NativeVideoView.this.adType, NativeVideoView.this.adModel);
				NativeVideoView.this.playbackPosition = 0;
				if (NativeVideoView.this.coverImage != null) {
					if (NativeVideoView.this.recycleCover() && !NativeVideoView.this.ended) {
						NativeVideoView.this.loadImage(AssetKey.COVER, NativeVideoView.this.coverImage);
					}
				}
			}
		});

		// Views in this list get onProgress from progressUpdater and onStop from onVideoEnded.
		this.dismissViews.add(this.adRenderer);
		this.overlayPanel = VideoProgressListener.create(this.adModel, this.showCallback);
		this.dismissViews.add(this.overlayPanel);

		// Render views
		container.addView(videoView);
		addOverlays(container, false);
		container.addView(coverImage);

		// Add click range
		if (this.touchEffect != -1) {
			// touchEffect is used as the tint color; the value -1 means no click range view is
			// built.
			final RelativeLayout.LayoutParams clickRangeParam = new RelativeLayout.LayoutParams(this.videoWidth, this.videoHeight);
			this.clickRangeView = new View(this.context);
			this.clickRangeView.setLayoutParams(clickRangeParam);
			this.clickRangeView.setBackgroundColor(this.touchEffect);
			this.clickRangeView.setVisibility(View.GONE);
			container.addView(this.clickRangeView);
		}

		// Enable overlays
		if (!isAutoRepeat()) {
			// The dark overlay and watch-again button exist only when a pass can end without
			// restarting.
			this.darkOverlay = createDarkOverlay();
			this.watchAgainView = createWatchAgainButton();
		}

		ImageLoader2.addViews(container, new View[] { this.darkOverlay, this.watchAgainView });
	}

	/**
	 * Called from each onSurfaceTextureAvailable, so a new TextureSwitchAnimator replaces the
	 * previous one for the current card texture. Its LayoutProvider builds the rotated full-screen
	 * container and, through canAnimate, reports whether that container's texture is ready.
	 */
	private void initTextureHelper() {
		this.rotationHelper = new TextureSwitchAnimator(this.context, textureView, sizeConfig.getSize(SizeConfig.SizeKey.SCREEN_W), sizeConfig.getSize(SizeConfig.SizeKey.SCREEN_H));
		this.rotationHelper.setActivityMonitor(new TextureSwitchAnimator.LayoutProvider() {
			@Override
			public RelativeLayout createOverlay(ViewGroup container, TextureView textureView, TextureSwitchAnimator.Position position) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				// Texture view of the rotated layout; a tap here toggles sound directly, without
				// the click area and performClick checks used in the card.
				ReleasableTextureView surfaceView = new ReleasableTextureView(NativeVideoView.this.context);
				surfaceView.setSuppressDetach(true);
				surfaceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NativeVideoView.this.audioToggleListener.onClick(v);
					}
				});
				surfaceView.setLayoutParams(params);
				surfaceView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
					@Override
					public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
						// The orientation may have arrived before this texture existed; it is
						// applied now, since rotateTo switches output to textureSurface only once
						// textureAvailable is true.
						NativeVideoView.this.textureSurface = new Surface(surface);
						NativeVideoView.this.textureAvailable = true;

						if (!NativeVideoView.this.sideOrientation.equals("NONE")) {
							if (NativeVideoView.this.sideOrientation.equals("LEFT_SIDE_UP")) {
								NativeVideoView.this.rotateTo(TextureSwitchAnimator.maxRotation);
							} else if (NativeVideoView.this.sideOrientation.equals("RIGHT_SIDE_UP")) {
								NativeVideoView.this.rotateTo(TextureSwitchAnimator.minRotation);
							}
						} else {
							NativeVideoView.this.resetRotation();
						}
					}

					@Override
					public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
						return false;
					}

					@Override
					public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
					}

					@Override
					public void onSurfaceTextureUpdated(SurfaceTexture surface) {
					}
				});

				NativeVideoView.this.videoContainer = new RelativeLayout(NativeVideoView.this.context);
				// The container starts at the card texture's size and at the position the animator
				// supplies, so the animation expands from the card. Id 201 matches the
				// adRelatedViewId that addOverlays passes for full-screen overlays.
				RelativeLayout.LayoutParams vlp = new RelativeLayout.LayoutParams(textureView.getWidth(), textureView.getHeight());
				vlp.topMargin = position.top;
				vlp.leftMargin = position.left;
				NativeVideoView.this.videoContainer.setId(201);
				NativeVideoView.this.videoContainer.setLayoutParams(vlp);
				NativeVideoView.this.videoContainer.addView(surfaceView);
				NativeVideoView.this.addOverlays(NativeVideoView.this.videoContainer, true);
				// Full-screen overlay copies are scaled by the card-to-screen ratio, e.g. a
				// 720x405 texture on a 1080x1920 screen gives scaleX 0.667 and scaleY 0.211.
				double scaleX = (double) textureView.getWidth() / NativeVideoView.this.sizeConfig.getScreenWidth();
				double scaleY = (double) textureView.getHeight() / NativeVideoView.this.sizeConfig.getScreenHeight();
				NativeVideoView.this.resizeOverlays(scaleX, scaleY, Resizable.ViewState.FULL_SCREEN);

				// Add poster image view
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(NativeVideoView.this.sizeConfig.getScreenWidth(), NativeVideoView.this.sizeConfig.getScreenHeight());
				NativeVideoView.this.posterImage = new ImageView(NativeVideoView.this.context);
				NativeVideoView.this.posterImage.setLayoutParams(lp);
				NativeVideoView.this.posterImage.setVisibility(View.GONE);
				NativeVideoView.this.loadImage(AssetKey.COVER, NativeVideoView.this.posterImage);
				NativeVideoView.this.videoContainer.addView(NativeVideoView.this.posterImage);

				// Add dark image view
				NativeVideoView.this.landscapeOverlay = new ImageView(NativeVideoView.this.context);
				NativeVideoView.this.landscapeOverlay.setBackgroundColor(Color.BLACK);
				NativeVideoView.this.landscapeOverlay.setLayoutParams(lp);
				NativeVideoView.this.landscapeOverlay.getBackground().setAlpha(128);
				NativeVideoView.this.landscapeOverlay.setVisibility(View.GONE);
				NativeVideoView.this.landscapeOverlay.setEnabled(false);
				NativeVideoView.this.landscapeOverlay.setClickable(false);
				NativeVideoView.this.videoContainer.addView(NativeVideoView.this.landscapeOverlay);

				// Scaled by the same height ratio, e.g. WATCH_AGAIN_WIDTH 120 with a 405-pixel
				// texture on a 1920-pixel screen gives (int) (120 * 0.211) = 25.
				int size = (int) (sizeConfig.getSize(SizeConfig.SizeKey.WATCH_AGAIN_WIDTH) * ((double) textureView.getHeight() / sizeConfig.getScreenHeight()));
				NativeVideoView.this.watchAgainOverlay = new ImageView(NativeVideoView.this.context);
				lp = new RelativeLayout.LayoutParams(size, size);
				lp.addRule(RelativeLayout.CENTER_IN_PARENT);
				NativeVideoView.this.watchAgainOverlay.setLayoutParams(lp);
				NativeVideoView.this.watchAgainOverlay.setVisibility(View.GONE);
				NativeVideoView.this.watchAgainOverlay.setBackgroundDrawable(NativeVideoView.this.resourceLoader.getDrawable("btn_watch_again.png"));
				// Unlike the card button, this click neither restores sound nor hides the overlay;
				// beginPlayback calls hideWatchAgain once frames arrive.
				NativeVideoView.this.watchAgainOverlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (NativeVideoView.this.adRenderer != null) {
							NativeVideoView.this.adRenderer.replay();
						}
						NativeVideoView.this.attach();
					}
				});
				NativeVideoView.this.videoContainer.addView(NativeVideoView.this.watchAgainOverlay);

				container.addView(NativeVideoView.this.videoContainer);
				return NativeVideoView.this.videoContainer;
			}

			@Override
			public boolean canAnimate() {
				// Rotation animates only after the rotated container's texture has produced
				// textureSurface.
				return NativeVideoView.this.textureAvailable;
			}
		});
	}

	/**
	 * Returns early until initTextureHelper has created the animator. Moves player output to the
	 * rotated texture when it exists, then animates to the given angle, making the container
	 * clickable as the animation starts.
	 */
	private void rotateTo(float degree) {
		if (this.rotationHelper == null) {
			return;
		}
		if (this.textureAvailable) {
			this.dataStore.switchSurface(NativeVideoView.this.textureSurface);
		}
		this.rotationHelper.animateExpand(degree, this.accelerateInterpolator, new TextureSwitchAnimator.TransitionListener() {
			@Override
			public void onStart() {
				if (NativeVideoView.this.videoContainer != null) {
					NativeVideoView.this.videoContainer.setClickable(true);
				}
			}

			@Override
			public void onEnd() {
			}
		});
	}

	/**
	 * Moves output back to the card's surface before collapsing and makes the container
	 * non-clickable as the collapse starts.
	 */
	private void resetRotation() {
		if (this.rotationHelper == null) {
			return;
		}
		this.dataStore.switchSurface(NativeVideoView.this.surface);
		this.rotationHelper.animateCollapse(this.decelerateInterpolator, new TextureSwitchAnimator.TransitionListener() {
			@Override
			public void onStart() {
				if (NativeVideoView.this.videoContainer != null) {
					NativeVideoView.this.videoContainer.setClickable(false);
				}
			}

			@Override
			public void onEnd() {
			}
		});
	}

	/**
	 * Refuses while the card's watch-again button is visible, so only its click, which hides it
	 * first, restarts the video. On success the view is started and prepared cleared; without a
	 * surface, playback waits for the surface callback, which calls playVideo because started is
	 * now set.
	 */
	@Override
	public boolean attach() {
		if (this.watchAgainView != null) {
			if (this.watchAgainView.getVisibility() == View.VISIBLE) {
				return false;
			}
		}

		if (super.attach()) {
			this.started = true;
			this.prepared = false;
			if (!this.surfaceReady) {
				return true;
			} else {
				// No restart when the player already reports this ad playing.
				if (!this.dataStore.isPlaying(this.adKey)) {
					this.playVideo();
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Mutes through onPrepared2 and cancels queued play and poll runnables before pausing, so
	 * nothing queued restarts playback afterwards. stopVideo runs only if attach had started the
	 * view; its onVideoEnded also cancels progressUpdater.
	 */
	@Override
	public boolean detach() {
		if (super.detach()) {
			this.onPrepared2();
			if (this.handler != null) {
				this.handler.removeCallbacks(this.playRunnable);
				this.handler.removeCallbacks(this.progressPoller);
			}
			if (this.started) {
				this.stopVideo();
			}
			this.started = false;
			return true;
		}
		return false;
	}

	/**
	 * ended is set first so runnables still queued (timeout, pass end) skip reloading the cover.
	 * Releases the texture view, touch handler, animator, holder callback and surface, stops this
	 * ad's source and frees any snapshot before the base teardown.
	 */
	@Override
	public void destroy() {
		ended = true;
		if (textureView != null) {
			textureView.release();
		}
		if (clickHandler != null) {
			clickHandler.release();
			clickHandler = null;
		}
		if (rotationHelper != null) {
			rotationHelper.release();
			rotationHelper = null;
		}
		if (surfaceHolder != null) {
			surfaceHolder.removeCallback(surfaceCallback);
			surfaceHolder = null;
		}
		if (surface != null) {
			surface.release();
		}
		this.errorListener = null;

		if (this.dataStore != null) {
			this.dataStore.stopSource(this.adKey);
		}

		recycleCover();
		super.destroy();
	}

	// Video player helpers
	// -----------------------------------------------------------------------------

	protected Runnable playRunnable = new Runnable() {
		// Starts or resumes this ad; needs both dataStore and surface. With pendingStart from
		// stopVideo and the source still this ad's, it re-applies mute and surface, resumes where
		// it paused and polls; if the texture is not yet available it returns and keeps
		// pendingStart for a later call. Otherwise, including SurfaceView mode where there is no
		// texture view, pendingStart is dropped, any playback of this key stopped and the file
		// started from playbackPosition.
		@Override
		public void run() {
			if ((NativeVideoView.this.dataStore != null) && (NativeVideoView.this.surface != null)) {
				if (NativeVideoView.this.dataStore.isCurrentSource(NativeVideoView.this.adKey)) {
					if (NativeVideoView.this.pendingStart) {
						if (NativeVideoView.this.textureView != null) {
							if (NativeVideoView.this.textureView.isAvailable()) {
								NativeVideoView.this.dataStore.setMuted(NativeVideoView.this.muted);
								NativeVideoView.this.dataStore.setSurface(NativeVideoView.this.surface);
								NativeVideoView.this.dataStore.resumeSource(NativeVideoView.this.adKey);
								NativeVideoView.this.pendingStart = false;
								NativeVideoView.this.schedulePoll();
								if (NativeVideoView.this.adRenderer != null) {
									NativeVideoView.this.adRenderer.onPlayResume();
								}
							}
							return;
						} else {
							NativeVideoView.this.pendingStart = false;
						}
					}
				} else {
					NativeVideoView.this.pendingStart = false;
				}
				if (NativeVideoView.this.dataStore.isPlaying(NativeVideoView.this.adKey)) {
					NativeVideoView.this.dataStore.stopSource(NativeVideoView.this.adKey);
				}

				// The path is the device directory plus the asset's file name; volume is 1 when
				// unmuted and 0 when muted, and isAutoRepeat is the repeat flag.
				VideoAsset video = (VideoAsset) NativeVideoView.this.adModel.getAsset(AssetKey.VIDEO);
				MediaPlayerWrapper.PositionListener positionListener = new MediaPlayerWrapper.PositionListener() {
					@Override
					public void onPositionChanged(int position) {
						// Each report is handled on the handler as the end of a pass: position and
						// cover are reset, and without auto repeat playback ends there.
						if (NativeVideoView.this.handler != null) {
							NativeVideoView.this.handler.post(new Runnable() {
								@Override
								public void run() {
									try {
										NativeVideoView.this.playbackPosition = 0;

										// Reload cover image
										if (NativeVideoView.this.coverImage != null) {
											NativeVideoView.this.textureReady = false;
											if (NativeVideoView.this.recycleCover() && !NativeVideoView.this.ended) {
												NativeVideoView.this.loadImage(AssetKey.COVER, NativeVideoView.this.coverImage);
											}
										}

										if (!NativeVideoView.this.isAutoRepeat()) {
											// Sound state is recorded before detach mutes through
											// onPrepared2, so the watch-again click can turn it
											// back on. prepared must be true before detach:
											// stopVideo then skips the snapshot and onVideoEnded
											// shows watch-again. The new adKey makes the next
											// attach start a fresh source.
											NativeVideoView.this.returnToMute = NativeVideoView.this.dataStore.isMuted() ? false : true;

											NativeVideoView.this.prepared = true;
											NativeVideoView.this.adKey = NativeVideoView.this.buildAdKey(NativeVideoView.this.adType, NativeVideoView.this.adModel);
											NativeVideoView.this.detach();
										}
										// With auto repeat the trackers see an end immediately
										// followed by a new start, and the renderer restarts at
										// the reported position.
										if (NativeVideoView.this.overlayPanel != null) {
											NativeVideoView.this.overlayPanel.notifyEnd();
											if (NativeVideoView.this.isAutoRepeat()) {
												NativeVideoView.this.overlayPanel.notifyStart();
											}
										}
										if (NativeVideoView.this.adRenderer != null) {
											NativeVideoView.this.adRenderer.seekTo(position);
											if (NativeVideoView.this.isAutoRepeat()) {
												NativeVideoView.this.adRenderer.onPlayStart();
											}
										}
									} catch (Exception e) {
										Logger.logError(e);
									}
								}
							});
						}
					}
				};
				// SurfaceView mode hands over the holder instead of a Surface; all other arguments
				// are the same.
				if (SdkConfig.useSurfaceView) {
					NativeVideoView.this.dataStore.startVideoFile(NativeVideoView.this.adRenderer, NativeVideoView.this.adKey, NativeVideoView.this.surfaceHolder, !NativeVideoView.this.muted ? 1.f : 0.f,
							DeviceInfoProvider.from(NativeVideoView.this.context).getDirectory() + video.getFileName(), NativeVideoView.this.isAutoRepeat(), NativeVideoView.this.playbackPosition, NativeVideoView.this.preparedListener,
							NativeVideoView.this.completionListener, NativeVideoView.this.errorListener, positionListener);
				} else {
					NativeVideoView.this.dataStore.startVideo(NativeVideoView.this.adRenderer, NativeVideoView.this.adKey, NativeVideoView.this.surface, !NativeVideoView.this.muted ? 1.f : 0.f,
							DeviceInfoProvider.from(NativeVideoView.this.context).getDirectory() + video.getFileName(), NativeVideoView.this.isAutoRepeat(), NativeVideoView.this.playbackPosition, NativeVideoView.this.preparedListener,
							NativeVideoView.this.completionListener, NativeVideoView.this.errorListener, positionListener);
				}
			}
		}
	};

	/**
	 * Moves to the handler before touching view state, then starts progressPoller, which waits for
	 * drawn frames.
	 */
	private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			if (NativeVideoView.this.handler != null) {
				NativeVideoView.this.handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							NativeVideoView.this.schedulePoll();
						} catch (Exception e) {
							Logger.logError(e);
						}
					}
				});
			}
		}
	};

	/**
	 * Completion is handled on the handler and ends in onVideoEnded; exceptions are logged instead
	 * of thrown.
	 */
	private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(final MediaPlayer mp) {
			if (NativeVideoView.this.handler != null) {
				NativeVideoView.this.handler.post(new Runnable() {
					@Override
					public void run() {
						try {
							NativeVideoView.this.onVideoCompleted(mp);
						} catch (Exception e) {
							Logger.logError(e);
						}
					}
				});
			}
		}
	};

	/**
	 * onVideoError returns true in every case, so MediaPlayer treats the error as handled and does
	 * not go on to call the completion listener.
	 */
	private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, final int extra) {
			return NativeVideoView.this.onVideoError(mp, what, extra);
		}
	};

	/**
	 * Only while started, so polling does not resume after detach.
	 */
	private void schedulePoll() {
		if ((this.handler != null) && this.started) {
			this.handler.postDelayed(this.progressPoller, 33);
		}
	}

	private void onVideoCompleted(MediaPlayer mp) {
		this.onVideoEnded();
	}

	/**
	 * Only VIDEO_AUTO_REPEAT is read here. A non-Boolean value throws ClassCastException and a
	 * null value throws on unboxing; both are caught and logged for that key, leaving autoRepeat
	 * unchanged.
	 */
	@Override
	public void applyOptions(Map<String, Object> options) {
		super.applyOptions(options);
		if (options != null) {
			for (String key : options.keySet()) {
				try {
					if (key.equals("VIDEO_AUTO_REPEAT")) {
						this.autoRepeat = (Boolean) options.get(key);
					}
				} catch (Throwable ex) {
					Logger.logError(ex);
				}
			}
		}
	}

	protected boolean isAutoRepeat() {
		return this.autoRepeat;
	}

	/**
	 * Called by progressPoller once the source plays and a frame is drawn. Starts progressUpdater,
	 * removes the cover, watch-again overlay and any snapshot, then tells the trackers and
	 * renderer the play began with the current mute state.
	 */
	protected void beginPlayback() {
		this.playing = true;
		if (this.handler != null) {
			this.handler.post(this.progressUpdater);
		}
		this.hideCover();
		this.hideWatchAgain();
		this.recycleCover();
		if (this.overlayPanel != null) {
			this.overlayPanel.notifyStart();
		}
		if (this.adRenderer != null) {
			this.adRenderer.onPlayStart();
			if (this.muted) {
				this.adRenderer.mute();
			} else {
				this.adRenderer.unmute();
			}
			this.adRenderer.startPollTimer();
		}
	}

	/**
	 * Common end path for completion, errors, pass ends and stopVideo. Stops the dismiss views and
	 * both pollers, then shows cover and watch-again after a final pass without auto repeat;
	 * otherwise the cover alone when another source now holds the player or in SurfaceView mode,
	 * or when there is no dataStore.
	 */
	protected void onVideoEnded() {
		this.playing = false;
		if (this.dismissViews != null) {
			for (AdPlayerView pv : this.dismissViews) {
				pv.onStop();
			}
		}
		if (this.handler != null) {
			this.handler.removeCallbacks(this.progressPoller);
			this.handler.removeCallbacks(this.progressUpdater);
		}
		if (this.prepared && !this.isAutoRepeat()) {
			this.showCover();
			this.showWatchAgain();
		} else if (this.dataStore != null) {
			if (!this.dataStore.isCurrentSource(this.adKey) || SdkConfig.useSurfaceView) {
				this.showCover();
			}
		} else {
			this.showCover();
		}
	}

	/**
	 * Logs what and extra, and ends playback on the handler only if it had begun.
	 */
	protected boolean onVideoError(MediaPlayer mp, int what, int extra) {
		Logger.logInfo("NATIVEVIDEO_PLAYER", "onError, what: %d, extra: %s", new Object[] { what, extra });
		if (this.playing && this.handler != null) {
			this.handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						NativeVideoView.this.onVideoEnded();
					} catch (Exception e) {
						Logger.logError(e);
					}
				}
			});
		}
		return true;
	}

	/**
	 * Re-posts itself every 100 ms while the player's current source is this ad; once it is not,
	 * the view detaches. Each run refreshes playbackPosition, calls setFlushed(true) while the ad
	 * plays unmuted and isFlushed still reports false, and passes the position to each dismiss
	 * view.
	 */
	protected Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			if ((NativeVideoView.this.dataStore != null) && NativeVideoView.this.dataStore.isCurrentSource(NativeVideoView.this.adKey)) {
				NativeVideoView.this.updatePlaybackPosition();

				if ((NativeVideoView.this.adRenderer != null) && NativeVideoView.this.dataStore.isPlaying(NativeVideoView.this.adKey)) {
					if (!NativeVideoView.this.adRenderer.isFlushed() && !NativeVideoView.this.dataStore.isMuted()) {
						NativeVideoView.this.adRenderer.setFlushed(true);
					}
				}

				// Update views according to progress
				if (NativeVideoView.this.dismissViews != null) {
					for (AdPlayerView pv : NativeVideoView.this.dismissViews) {
						pv.onProgress(NativeVideoView.this.playbackPosition);
					}
				}
				// Continue polling
				if (NativeVideoView.this.handler != null) {
					NativeVideoView.this.handler.postDelayed(NativeVideoView.this.progressUpdater, 100);
				}
			} else {
				NativeVideoView.this.detach();
			}
		}
	};

	/**
	 * Re-posts every 33 ms from the prepared callback until beginPlayback. Detaches if another
	 * source took the player, reads the duration once while durationMs is -1, and hands over only
	 * after textureReady so the cover stays until a real frame shows. Stops without action once
	 * started, dataStore or handler is gone.
	 */
	private Runnable progressPoller = new Runnable() {
		@Override
		public void run() {
			if ((NativeVideoView.this.dataStore != null) && (NativeVideoView.this.handler != null) && NativeVideoView.this.started) {
				if (!NativeVideoView.this.dataStore.isCurrentSource(NativeVideoView.this.adKey)) {
					NativeVideoView.this.detach();
					return;
				}
				if (NativeVideoView.this.dataStore.isPlaying(NativeVideoView.this.adKey)) {
					if (NativeVideoView.this.durationMs == -1) {
						NativeVideoView.this.durationMs = NativeVideoView.this.dataStore.getDuration();
					}
					if (NativeVideoView.this.textureReady) {
						NativeVideoView.this.beginPlayback();
						return;
					}
				}
				// Continue polling
				NativeVideoView.this.handler.postDelayed(NativeVideoView.this.progressPoller, 33);
			}
		}
	};

	// Toggles sound on user click
	private View.OnClickListener audioToggleListener = new View.OnClickListener() {
		// Toggles only while this ad plays or when there is no dataStore, so taps on a paused or
		// ended video change nothing. The renderer is notified first; onPrepared2 or onAutoStart
		// then apply the new state to player and buttons.
		@Override
		public void onClick(View v) {
			if (NativeVideoView.this.dataStore == null || NativeVideoView.this.dataStore.isPlaying(NativeVideoView.this.adKey)) {
				NativeVideoView.this.muted = !NativeVideoView.this.muted;
				if (NativeVideoView.this.muted) {
					if (NativeVideoView.this.adRenderer != null) {
						NativeVideoView.this.adRenderer.notifyMute();
					}
					NativeVideoView.this.onPrepared2();
				} else {
					if (NativeVideoView.this.adRenderer != null) {
						NativeVideoView.this.adRenderer.notifyUnmute();
					}
					NativeVideoView.this.onAutoStart();
				}
			}
		}
	};

	// Ad video controller
	// -----------------------------------------------------------------------------
	@Override
	public void onSoundChanged(boolean on) {
		// The reported sound state is stored as the repeat flag, so it decides how the next pass
		// end is handled.
		this.autoRepeat = on;
	}

	/**
	 * Runs playRunnable directly on the calling thread rather than posting it.
	 */
	protected void playVideo() {
		Logger.logInfo("NATIVEVIDEO_PLAYER", "play video", new Object[0]);
		this.playRunnable.run();
	}

	/**
	 * Pauses this ad's source; when a frame is on screen and no final pass has ended, a half-size
	 * snapshot becomes the cover so the paused image stays, e.g. 720x405 gives a 360x202 bitmap
	 * stretched as background. The old snapshot is fetched before being replaced and recycled only
	 * after the new one is set. Otherwise the snapshot is freed and the cover asset reloaded.
	 * pendingStart is then set and onVideoEnded runs.
	 */
	protected void stopVideo() {
		Logger.logInfo("NATIVEVIDEO_PLAYER", "stop video", new Object[0]);
		if ((this.dataStore != null) && this.dataStore.isCurrentSource(this.adKey)) {
			this.dataStore.pauseSource(this.adKey);
			if ((this.coverImage != null) && !this.prepared && (this.textureView != null)) {
				if (this.textureView.isAvailable() && this.textureReady) {
					Bitmap bitmap = null;
					try {
						bitmap = this.textureView.getBitmap(this.textureView.getWidth() / 2, this.textureView.getHeight() / 2);
					} catch (Throwable ex) {
						Logger.logError(ex);
					}
					if ((bitmap != null) && !bitmap.isRecycled()) {
						Bitmap b = null;
						if (this.coverCached) {
							b = ImageLoader2.getBackgroundBitmap(this.coverImage);
						}
						this.coverImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
						this.coverCached = true;
						this.showCover();
						ImageLoader2.recycle(b);
					}
				} else {
					this.recycleCover();
					if (this.coverImage != null) {
						this.loadImage(AssetKey.COVER, this.coverImage);
					}
				}
			}
		}
		if (this.adRenderer != null) {
			this.adRenderer.onPlayPause();
		}

		this.pendingStart = true;
		this.onVideoEnded();
	}

	// Texture View Handle Helpers
	// ---------------------------------------------------------------------------------
	private void showClickArea() {
		ImageLoader2.setVisibility(View.VISIBLE, new View[] { this.clickRangeView });
	}

	private void hideClickArea() {
		ImageLoader2.setVisibility(View.GONE, new View[] { this.clickRangeView });
	}

	// ---------------------------------------------------------------------------------

	protected void showCover() {
		// Rotated playback shows the full-screen poster; the card shows its own cover.
		if (!this.isInteractive()) {
			ImageLoader2.setVisibility(View.VISIBLE, new View[] { this.coverImage });
		} else {
			ImageLoader2.setVisibility(View.VISIBLE, new View[] { this.posterImage });
		}
	}

	protected void hideCover() {
		ImageLoader2.setVisibility(View.GONE, this.coverImage, this.posterImage);
	}

	protected void showWatchAgain() {
		if (!this.isInteractive()) {
			ImageLoader2.setVisibility(View.VISIBLE, this.darkOverlay, this.watchAgainView);
		} else {
			ImageLoader2.setVisibility(View.VISIBLE, this.landscapeOverlay, this.watchAgainOverlay);
		}
	}

	protected void hideWatchAgain() {
		// Hides both the card and the rotated variants, whichever is showing.
		ImageLoader2.setVisibility(View.GONE, this.darkOverlay, this.watchAgainView, this.landscapeOverlay, this.watchAgainOverlay);
	}

	// Native interface helpers
	// -----------------------------------------------------------------------------

	@Override
	public boolean canShow() {
		// True exactly while the video is muted.
		return this.muted;
	}

	@Override
	public void onPrepared2() {
		// Marks the view muted and pushes that to player and renderer only while this ad plays; a
		// later start takes its volume from the flag. Each audio button changes look: SpeakerView
		// instances through showMuted, and buttons with the ids 100 and 101 set by
		// createSpeakerButton through a new drawable.
		this.muted = true;
		if (this.dataStore != null) {
			if (this.dataStore.isPlaying(this.adKey)) {
				this.dataStore.setMuted(this.muted);
				if (this.adRenderer != null) {
					this.adRenderer.mute();
				}
			}
		}
		for (View audioButton : this.audioButtons) {
			if (audioButton instanceof SpeakerView) {
				((SpeakerView) audioButton).showMuted();
				continue;
			}
			switch (audioButton.getId()) {
			case 100:
			case 101:
				audioButton.setBackgroundDrawable(resourceLoader.getDrawable("stream_audio_off.png"));
				break;
			}
		}
	}

	@Override
	public void onAutoStart() {
		// Same as onPrepared2 with sound on: player and renderer are updated only while this ad
		// plays, and buttons take their unmuted look.
		this.muted = false;
		if (this.dataStore != null) {
			if (this.dataStore.isPlaying(this.adKey)) {
				this.dataStore.setMuted(this.muted);
				if (this.adRenderer != null) {
					this.adRenderer.unmute();
				}
			}
		}
		for (View audioButton : this.audioButtons) {
			if (audioButton instanceof SpeakerView) {
				((SpeakerView) audioButton).showUnmuted();
				continue;
			}
			switch (audioButton.getId()) {
			case 100:
			case 101:
				audioButton.setBackgroundDrawable(resourceLoader.getDrawable("stream_audio_on.png"));
				break;
			}
		}
	}

	@Override
	public void onMessage(String message) {
		// Repeated messages are ignored; a change rotates or collapses. rotateTo and resetRotation
		// return early until a texture has created the animator, and the rotated texture's
		// listener applies sideOrientation once it arrives.
		if ((message != null) && !this.sideOrientation.equals(message)) {
			this.sideOrientation = message;
			if (this.sideOrientation.equals("LEFT_SIDE_UP")) {
				this.rotateTo(TextureSwitchAnimator.maxRotation);
			} else if (this.sideOrientation.equals("RIGHT_SIDE_UP")) {
				this.rotateTo(TextureSwitchAnimator.minRotation);
			} else {
				this.resetRotation();
			}
		}
	}

	@Override
	public boolean isInteractive() {
		// Any orientation other than "NONE" counts as rotated playback.
		return !this.sideOrientation.equals("NONE");
	}

	// Ad UI utilities
	// -----------------------------------------------------------------------------
	@SuppressWarnings("deprecation")
	private SizedImageView createSpeakerButton(boolean isVideo) {
		// Pinned top-left. isVideo picks the FULL_SCREEN copy for the rotated container (id 100)
		// or the NORMAL one for the card (id 101); both join items for resizing and audioButtons
		// for mute updates.
		int size = sizeConfig.getSize(SizeConfig.SizeKey.NATIVE_VIDEO_SPEAKER_SIZE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(size, size);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		SizedImageView button = new SizedImageView(this.context, size, size, isVideo ? Resizable.ViewState.FULL_SCREEN : Resizable.ViewState.NORMAL);
		button.setId(isVideo ? 100 : 101);
		button.setLayoutParams(lp);
		button.setScaleType(ImageView.ScaleType.FIT_START);
		button.setBackgroundDrawable(resourceLoader.getDrawable(this.muted ? "stream_audio_off.png" : "stream_audio_on.png"));
		button.setOnClickListener(this.audioToggleListener);
		this.items.add(button);
		this.audioButtons.add(button);
		return button;
	}

	/**
	 * Pinned top-right at 80% opacity and registered for resizing only.
	 */
	@SuppressWarnings("deprecation")
	private SizedImageView createPrefetchHint(boolean isVideo) {
		int width = sizeConfig.getSize(SizeConfig.SizeKey.M_TAG_W);
		int height = sizeConfig.getSize(SizeConfig.SizeKey.MQ_TAG_H);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.topMargin = sizeConfig.getSize(SizeConfig.SizeKey.NATIVE_VIDEO_PREFETCH_HINT_TOP_MARGIN);
		lp.rightMargin = sizeConfig.getSize(SizeConfig.SizeKey.NATIVE_VIDEO_PREFETCH_HINT_RIGHT_MARGIN);

		SizedImageView hint = createIconView(width, height, lp, isVideo ? Resizable.ViewState.FULL_SCREEN : Resizable.ViewState.NORMAL);
		hint.setBackgroundDrawable(resourceLoader.getDrawable("wifi_tag.png"));
		ViewHelper.setAlpha(hint, 0.8f);
		this.items.add(hint);
		return hint;
	}

	/**
	 * Placement depends on neighbours: without the hint the countdown takes the top-right corner
	 * with right-aligned text; with the hint but no speaker it takes the top-left corner; with
	 * both it sits beside the speaker at the speaker-row height and left margin. It is also a
	 * dismiss view, so it receives progress.
	 */
	@SuppressWarnings("deprecation")
	private CountdownView createCountdownView(boolean isVideo, boolean speakerHidden, boolean createHint) {
		/* Countdown & label */
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_WIDTH), sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE));
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		VideoAsset videoAsset = (VideoAsset) this.adModel.getAsset(AssetKey.VIDEO);
		// Requires a VIDEO asset on the model, whose label the countdown shows.
		CountdownView countdown = new CountdownView(this.context, videoAsset.getLabel(), sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_VIDEO_COUNTDOWN_TEXT_SIZE), isVideo ? Resizable.ViewState.FULL_SCREEN : Resizable.ViewState.NORMAL);

		if (!createHint) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			lp.topMargin = sizeConfig.getSize(SizeConfig.SizeKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
			lp.rightMargin = sizeConfig.getSize(SizeConfig.SizeKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
			countdown.setAlign(Paint.Align.RIGHT);
		} else if (speakerHidden) {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.topMargin = sizeConfig.getSize(SizeConfig.SizeKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
			lp.leftMargin = sizeConfig.getSize(SizeConfig.SizeKey.NATIVE_VIDEO_COUNTDOWN_MARGIN);
		} else {
			lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lp.height = sizeConfig.getSize(SizeConfig.SizeKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_HEIGHT);
			lp.leftMargin = sizeConfig.getSize(SizeConfig.SizeKey.NATIVE_VIDEO_SPEAKER_COUNDOWN_LEFT_MARGIN);
		}
		countdown.setLayoutParams(lp);
		this.dismissViews.add(countdown);
		this.items.add(countdown);
		return countdown;
	}

	/**
	 * Called once for the card (isVideo false) and once for the rotated container (isVideo true).
	 * Each call reassigns speakerButton, prefetchHint, countdownView, extraView and adIconView, so
	 * those fields hold the latest copies, while items, audioButtons and dismissViews keep both.
	 * adRelatedViewId is the id of the view holding the video in that layout: 10001 in the card,
	 * 201 in the rotated container.
	 */
	private void addOverlays(RelativeLayout container, boolean isVideo) {
		// The tag is built only when not hidden and a cache directory exists.
		boolean createHint = !hideWifiTag && !CollectionUtils.isEmpty(cacheDirectory);

		if (!hideSpeaker) {
			this.speakerButton = createSpeakerButton(isVideo);
		}
		if (createHint) {
			this.prefetchHint = createPrefetchHint(isVideo);
		}
		if (!hideCountdown) {
			this.countdownView = createCountdownView(isVideo, hideSpeaker, createHint);
		}
		int adRelatedViewId = 10001;
		if (isVideo) {
			adRelatedViewId = 201;
		}

		if (!this.hideAdIcon) {
			this.extraView = createAdIcon(isVideo, adRelatedViewId);
		}

		if (!this.hideSponsorIcon) {
			this.adIconView = createSponsorIcon(sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_W), sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_H), sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_MG), isVideo, adRelatedViewId, false, false);
		}

		ImageLoader2.addViews(container, new View[] { this.speakerButton, this.countdownView, this.prefetchHint, this.extraView, this.adIconView });
	}

	/**
	 * Resizes only views built for the given state, so full-screen copies scale while card copies
	 * keep their size.
	 */
	private void resizeOverlays(double scaleX, double scaleY, Resizable.ViewState state) {
		for (Resizable rView : this.items) {
			if (rView.getState() == state) {
				rView.resize(scaleX, scaleY);
			}
		}
	}

	/**
	 * Black at alpha 128 of 255 over the card's video size; hidden and ignoring clicks until
	 * updateOverlayVisibility enables it in compact mode.
	 */
	protected ImageView createDarkOverlay() {
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.videoWidth, this.videoHeight);
		ImageView darkImage = new ImageView(this.context);
		darkImage.setBackgroundColor(Color.BLACK);
		darkImage.setLayoutParams(lp);
		darkImage.getBackground().setAlpha(128);
		darkImage.setVisibility(View.GONE);
		darkImage.setEnabled(false);
		darkImage.setClickable(false);
		return darkImage;
	}

	/**
	 * Centred horizontally; with a known video height a top margin centres it, e.g. height 405 and
	 * a 100-pixel button give (405 - 100) / 2 = 152, and with MATCH_PARENT height CENTER_VERTICAL
	 * does it.
	 */
	@SuppressWarnings("deprecation")
	protected SizedImageView createWatchAgainButton() {
		final SizedImageView watchAgain = new SizedImageView(this.context, sizeConfig.getSize(SizeConfig.SizeKey.WATCH_AGAIN_WIDTH), sizeConfig.getSize(SizeConfig.SizeKey.WATCH_AGAIN_HEIGHT));
		final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(sizeConfig.getSize(SizeConfig.SizeKey.WATCH_AGAIN_WIDTH), sizeConfig.getSize(SizeConfig.SizeKey.WATCH_AGAIN_HEIGHT));
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		if (this.videoHeight > 0) {
			lp.topMargin = (this.videoHeight - sizeConfig.getSize(SizeConfig.SizeKey.WATCH_AGAIN_HEIGHT)) / 2;
		} else {
			lp.addRule(RelativeLayout.CENTER_VERTICAL);
		}
		watchAgain.setLayoutParams(lp);
		watchAgain.setVisibility(View.GONE);
		watchAgain.setBackgroundDrawable(this.resourceLoader.getDrawable("btn_watch_again.png"));
		watchAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sound returns only if it was on when the pass ended. hideWatchAgain must run
				// before attach, which refuses while this button is visible.
				if (NativeVideoView.this.adRenderer != null) {
					NativeVideoView.this.adRenderer.replay();
				}

				if (NativeVideoView.this.returnToMute) {
					NativeVideoView.this.returnToMute = false;
					NativeVideoView.this.onAutoStart();
				}
				NativeVideoView.this.hideWatchAgain();
				NativeVideoView.this.attach();
			}
		});

		return watchAgain;
	}

	/**
	 * Frees the snapshot from stopVideo: detaches the drawable, clears the background and recycles
	 * its bitmap. Returns true only when a snapshot was removed, which callers use to decide
	 * whether the cover asset must be loaded again; false when nothing is cached or the background
	 * is null.
	 */
	protected boolean recycleCover() {
		if ((this.coverImage != null) && this.coverCached) {
			BitmapDrawable bForDrawable = (BitmapDrawable) this.coverImage.getBackground();
			if (bForDrawable != null) {
				bForDrawable.setCallback(null);
				this.coverImage.setBackgroundDrawable(null);
				final Bitmap bForBmp = bForDrawable.getBitmap();
				if ((bForBmp != null) && !bForBmp.isRecycled()) {
					bForBmp.recycle();
				}
				this.coverCached = false;
				return true;
			}
		}
		return false;
	}

	/**
	 * Reads the cover's layout params, which attachTo sets to the video size; 0 before attachTo.
	 */
	@Override
	public int getLayoutWidth() {
		if ((coverImage != null) && (coverImage.getLayoutParams() != null)) {
			return coverImage.getLayoutParams().width;
		}
		return 0;
	}

	@Override
	public int getLayoutHeight() {
		if ((this.coverImage != null) && (this.coverImage.getLayoutParams() != null)) {
			return this.coverImage.getLayoutParams().height;
		}
		return 0;
	}

	/**
	 * Resizes the card to the given width. Nothing happens without a container or its params, for
	 * negative widths, or before a base size was recorded. destroyed stays true through
	 * onCountdownTick and relayoutViews and is cleared on both exits after it is set.
	 */
	@Override
	public void onCountdownEnd(int countdown) {
		if (this.container == null) {
			return;
		}
		if (this.container.getLayoutParams() == null) {
			return;
		}

		if (countdown < 0) {
			return;
		}

		if ((this.baseWidth == 0) && (this.baseHeight == 0)) {
			return;
		}

		this.destroyed = true;

		this.onCountdownTick(countdown);

		// Only containers with an explicit width are resized, not MATCH_PARENT (-1) or
		// WRAP_CONTENT (-2). A negative base height is recomputed from the cover ratio; otherwise
		// height scales with width, e.g. base 720x405 and a new width of 540 give scale 0.75 and
		// floor(0.75 * 405) = 303.
		if (this.container.getLayoutParams().width > -1) {
			float scale = (float) countdown / this.baseWidth;
			this.videoWidth = countdown;
			if (this.baseHeight < 0) {
				ImageAsset cover = (ImageAsset) this.adModel.getAsset(AssetKey.COVER);
				if (cover == null) {
					this.destroyed = false;
					return;
				}
				int coverWidth = cover.getWidth();
				int coverHeight = cover.getHeight();
				this.videoHeight = (int) (coverHeight * ((float) this.videoWidth / coverWidth));
			} else {
				this.videoHeight = (int) Math.floor(scale * this.baseHeight);
			}

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.container.getLayoutParams();
			lp.width = this.videoWidth;
			lp.height = this.videoHeight;
		}
		this.relayoutViews();
		this.destroyed = false;
	}

	/**
	 * Compares the video's laid-out width with the screen height. Below half, e.g. 500 / 1920 =
	 * 0.26, the card is compact: small overlays and watch-again are hidden and the dark overlay
	 * becomes the replay target. At half or more they return, and watch-again reappears if the
	 * dark overlay still marks an ended pass.
	 */
	private void updateOverlayVisibility(int countdownWidth) {
		float scale = (float) countdownWidth / this.sizeConfig.getScreenHeight();
		if (scale < 0.5f) {
			if (this.countdownView != null) {
				this.countdownView.setVisibility(View.GONE);
			}
			if (this.prefetchHint != null) {
				this.prefetchHint.setVisibility(View.GONE);
			}
			if (this.speakerButton != null) {
				this.speakerButton.setVisibility(View.GONE);
			}
			if (this.overlay != null) {
				this.overlay.setVisibility(View.GONE);
			}
			if (this.watchAgainView != null) {
				this.watchAgainView.setVisibility(View.GONE);
			}
			// A tap on the dark overlay replays directly; attach is not refused, since
			// watchAgainView was just hidden.
			if (this.darkOverlay != null) {
				this.darkOverlay.setEnabled(true);
				this.darkOverlay.setClickable(true);
				this.darkOverlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (NativeVideoView.this.adRenderer != null) {
							NativeVideoView.this.adRenderer.replay();
						}
						if (NativeVideoView.this.returnToMute) {
							NativeVideoView.this.returnToMute = false;
							NativeVideoView.this.onAutoStart();
						}
						NativeVideoView.this.attach();
					}
				});
			}
			if (this.adIconView != null) {
				this.adIconView.setVisibility(View.GONE);
			}
		} else {
			if (this.countdownView != null) {
				this.countdownView.setVisibility(View.VISIBLE);
			}
			if (this.prefetchHint != null) {
				this.prefetchHint.setVisibility(View.VISIBLE);
			}
			if (this.speakerButton != null) {
				this.speakerButton.setVisibility(View.VISIBLE);
			}
			if (this.darkOverlay != null) {
				this.darkOverlay.setEnabled(false);
				this.darkOverlay.setClickable(false);
				this.darkOverlay.setOnClickListener(null);
				if (this.darkOverlay.getVisibility() == View.VISIBLE) {
					if (this.watchAgainView != null) {
						this.watchAgainView.setVisibility(View.VISIBLE);
					}
				}
			}
			if (this.adIconView != null) {
				this.adIconView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * On window focus the container's current layout size becomes the base for onCountdownEnd;
	 * either value may be -1 or -2 for MATCH_PARENT or WRAP_CONTENT.
	 */
	@Override
	public void onAttachStateChanged(View v, boolean hasWindowFocus) {
		if (hasWindowFocus) {
			this.baseWidth = this.container.getLayoutParams().width;
			this.baseHeight = this.container.getLayoutParams().height;
		}
	}

	/**
	 * Keeps the last valid position: only values from 0 to durationMs are taken, so with 15000 ms
	 * a report of 15020 is ignored, and nothing is taken while durationMs is -1.
	 */
	private void updatePlaybackPosition() {
		if ((this.dataStore != null) && this.dataStore.isPlaying(this.adKey)) {
			int position = this.dataStore.getPosition();
			if ((position >= 0) && (position <= this.durationMs)) {
				this.playbackPosition = position;
			}
		}
	}

	/**
	 * Builds the card's video view, id 10001, with clickHandler as touch listener. In SurfaceView
	 * mode the holder's surface counts as ready for frames at once; in TextureView mode a new
	 * Surface wraps each available texture, frame updates set textureReady, the rotation helper is
	 * rebuilt and layout changes drive updateOverlayVisibility. Either way playback starts on
	 * surface arrival if attach already ran.
	 */
	protected View createVideoView() {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.videoWidth, this.videoHeight);
		View videoView = null;
		if (SdkConfig.useSurfaceView) {
			this.surfaceView = new SurfaceView(this.context);
			this.surfaceView.setId(10001);
			this.surfaceView.setLayoutParams(lp);
			this.surfaceCallback = new SurfaceHolder.Callback() {
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					// With surface cleared, playRunnable does nothing until the holder creates a
					// new one.
					NativeVideoView.this.surface.release();
					NativeVideoView.this.surface = null;
					Logger.logDebug(NativeVideoView.this + " surfaceDestroyed ");
				}

				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					NativeVideoView.this.surface = holder.getSurface();
					NativeVideoView.this.surfaceReady = true;
					NativeVideoView.this.textureReady = true;
					Logger.logDebug(NativeVideoView.this + " surfaceCreated");
					if (NativeVideoView.this.started) {
						NativeVideoView.this.playVideo();
					}
				}

				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				}
			};

			this.surfaceHolder = this.surfaceView.getHolder();
			this.surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			this.surfaceHolder.addCallback(this.surfaceCallback);
			this.surfaceView.setOnTouchListener(this.clickHandler);

			videoView = this.surfaceView;
		} else {
			this.textureView = new ReleasableTextureView(this.context);
			this.textureView.setId(10001);
			this.textureView.setSuppressDetach(true);
			this.textureView.setLayoutParams(lp);
			this.textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {
					NativeVideoView.this.textureReady = true;
				}

				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				}

				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					// The snapshot is dropped and the cover asset reloaded and shown; returning
					// false means TextureView does not release the SurfaceTexture itself.
					NativeVideoView.this.textureReady = false;
					if (NativeVideoView.this.coverImage != null) {
						NativeVideoView.this.recycleCover();
						NativeVideoView.this.loadImage(AssetKey.COVER, NativeVideoView.this.coverImage);
					}
					NativeVideoView.this.showCover();
					return false;
				}

				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
					// The previous Surface is released before wrapping the new texture;
					// textureReady stays false until the first frame update.
					if (NativeVideoView.this.surface != null) {
						NativeVideoView.this.surface.release();
					}
					NativeVideoView.this.surface = new Surface(surfaceTexture);
					NativeVideoView.this.textureReady = false;
					NativeVideoView.this.surfaceReady = true;
					if (NativeVideoView.this.started) {
						NativeVideoView.this.playVideo();
					}
					NativeVideoView.this.initTextureHelper();
				}
			});

			this.textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					// The value passed is the video view's new width in pixels.
					int countdownWidth = Math.abs(right - left);
					NativeVideoView.this.updateOverlayVisibility(countdownWidth);
				}
			});
			this.textureView.setOnTouchListener(this.clickHandler);
			videoView = this.textureView;
		}
		return videoView;
	}

	/**
	 * Factory that returns a new NativeVideoView for each ad it is given.
	 */
	public static class Creator implements AdViewEvents {
		@Override
		public AdBaseView create(Context context, AdType adType, AdModel adModel, AdViewEvents.Listener showCallback) {
			return new NativeVideoView(context, adType, adModel, showCallback);
		}
	}
}
