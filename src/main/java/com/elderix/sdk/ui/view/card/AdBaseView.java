/*
 * Base for ad card views. It ties an ad model to an InstreamAdController, which receives clicks,
 * view start and stop, impression timing and tracking tokens. It also ties the model to a
 * ViewVisibilityTracker content view laid over the host container. A host first calls attachTo,
 * attachWithIndex or onLayoutChanged to mark the layout ready. show and hide then run attach or
 * detach against the controller, followed by notifyShown or notifyHidden against the callback.
 * Subclasses fill in the size methods and the empty hooks. destroy releases the context, callback,
 * handler and content view, after which methods that null-check these return early.
 */
package com.elderix.sdk.ui.view.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.config.CacheStore;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.cache.MediaPlayerWrapper;
import com.elderix.sdk.manager.AssetProvider;
import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.ImageLoader2;
import com.elderix.sdk.util.Logger;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.actions.ActionModel;
import com.elderix.sdk.model.card.CardType;
import com.elderix.sdk.ui.display.InstreamAdController;
import com.elderix.sdk.ui.view.SizedImageView;
import com.elderix.sdk.ui.view.ViewVisibilityTracker;
import com.elderix.sdk.ui.view.ViewabilityInfo;
import com.elderix.sdk.ui.view.action.Overlay;
import com.elderix.sdk.ui.view.action.TimedActionFactory;
import com.torrobex.sdk.WebViewActivity;

import java.util.List;
import java.util.Map;
import java.util.Random;

public abstract class AdBaseView {
	
	public interface VisibilityListener {
		
		public void onVisibilityChanged(int visibility);
		
	}
	
	protected final int wrapContent = RelativeLayout.LayoutParams.WRAP_CONTENT;
	
	protected final int matchParent = RelativeLayout.LayoutParams.MATCH_PARENT;
	
	protected Context context = null;
	
	protected AdType adType = AdType.UNKNOWN;
	
	protected AdModel adModel = null;
	
	protected AdViewEvents.Listener showCallback = null;
	
	protected View.OnClickListener clickListener = null;
	
	protected View.OnTouchListener touchListener = null;
	
	protected SizeConfig sizeConfig = null;
	
	protected AssetProvider resourceLoader = null;
	
	protected Handler handler = null;
	
	/**
	 * True from a successful attach() until the next detach(). It stops either call from starting
	 * or stopping the controller twice in a row.
	 */
	protected boolean attached = false;
	
	protected MediaPlayerWrapper dataStore = null;
	
	protected String adKey = null;
	
	protected int priority = 1;
	
	protected int touchEffect = -1;
	
	/**
	 * Until this is set, attach() and detach() do nothing and return true.
	 */
	private boolean layoutReady = false;
	
	/**
	 * Makes the onShow and onHide callbacks alternate, so repeated show or hide calls do not fire
	 * them twice.
	 */
	private boolean showing = false;
	
	/**
	 * Keeps recordImpression to at most one call per instance, even across many show and hide
	 * cycles.
	 */
	private boolean impressionSent = false;
	
	protected String impressionId = null;
	
	protected String placement = null;
	
	protected String label = null;
	
	protected CacheStore.ActionResolver actionResolver = null;
	
	protected Overlay overlay = null;
	
	protected CacheStore.PendingAction pendingAction = null;
	
	/**
	 * A value of -1 means no timed dismiss; otherwise it holds the delay of a resolved DISMISS
	 * action.
	 */
	protected long dismissDelay = -1;
	
	protected List<AdPlayerView> dismissViews = null;
	
	protected List<Resizable> items = null;
	
	protected VisibilityListener listener = null;
	
	protected boolean autoControlVolume = false;
	
	protected boolean hideCountdown = false;
	
	protected boolean hideWifiTag = false;
	
	protected boolean hideSpeaker = false;
	
	protected boolean hideAdIcon = false;
	
	protected boolean hideSponsorIcon = false;
	
	protected String landingUrl = "";
	
	protected boolean openInWebView = false;
	
	protected boolean silentStart = true;
	
	protected RelativeLayout container = null;
	
	/**
	 * Counts window attachments of the probe views added by observeAttach. AdManager2 is told only
	 * when the count moves from 0 to 1 or from 1 to 0.
	 */
	protected int attachCount = 0;
	
	protected ViewVisibilityTracker contentView = null;
	
	protected TextView debugText = null;
	
	/**
	 * Random value in 0..99998 set in the constructor; equals and toString rely on it.
	 */
	private int instanceId = 0;
	
	protected boolean destroyed = false;
	
	protected boolean ended = false;
	
	private boolean autoPlay = true;
	
	private ViewabilityInfo viewabilityInfo = null;
	
	protected SizedImageView extraView = null;
	
	protected SizedImageView adIconView = null;
	
	protected InstreamAdController adRenderer = null;
	
	protected boolean viewTracking = false;
	
	public abstract int getLayoutWidth();
	
	public abstract int getLayoutHeight();
	
	/**
	 * Order matters here. The controller is built from the AdManager2 config before hasMoatTracker
	 * is queried on it. The handler is bound to the context's main looper, so anything posted to
	 * it runs on the UI thread.
	 */
	public AdBaseView(Context ctx, AdType type, AdModel model, AdViewEvents.Listener callback) {
		// nextInt(99999) yields 0 to 99998, so two instances can draw the same id.
		instanceId = (new Random()).nextInt(99999);
		context = ctx;
		adType = type;
		adModel = model;
		showCallback = callback;
		
		// adRenderer is read at click time, so a controller swapped in later by setPlacement still
		// receives container clicks.
		clickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(adRenderer != null) adRenderer.notifyClick();
			}
		};
		
		sizeConfig = SizeConfig.getInstance(context);
		resourceLoader = AssetProvider.getInstance(context);
		handler = new Handler(context.getMainLooper());
		adKey = buildAdKey(adType, adModel);
		
		AdManager2 adm = AdManager2.getInstance(ctx);
		
		AdConfig config = adm.getConfig();
		
		dataStore = adm.getMediaPlayerWrapper();
		
		landingUrl = config.getLandingUrl();
		openInWebView = config.isOpenInWebView();
		
		contentView = new ViewVisibilityTracker(context);
		
		adRenderer = new InstreamAdController(context, config, adModel, showCallback);
        // MULTIOFFER and SPLASH ads are never given the viewability config.
        if(adType != AdType.MULTIOFFER && adType != AdType.SPLASH) adRenderer.applyConfig(AdManager2.getInstance(ctx).getConfig().getViewabilityConfig());
        
		// The content view reports to the AdManager2 view monitor only when the controller has a
		// moat tracker. Otherwise nothing registers this view.
		if(adRenderer.hasMoatTracker()) {
			
			contentView.setListener(new ViewVisibilityTracker.ViewVisibilityListener() {
				
				@Override
				public void onVisibilityChanged(int visibility) {
					// VISIBLE registers this view; any other visibility unregisters it. Both are
					// skipped once destroyed is set or the context has been cleared.
					if(!destroyed && context != null && AdManager2.getInstance(context).getViewMonitor() != null) {
						if(visibility == View.VISIBLE) {
							AdManager2.getInstance(context).getViewMonitor().register(AdBaseView.this);
						} else {
							AdManager2.getInstance(context).getViewMonitor().unregister(AdBaseView.this);
						}
					}
				}
				
				@Override
				public void onDetached() {
					if(!destroyed && context != null && AdManager2.getInstance(context).getViewMonitor() != null) {
						AdManager2.getInstance(context).getViewMonitor().unregister(AdBaseView.this);
					}
				}
				
				@Override
				public void onAttached() {
					// Registration on attach checks only that the context and monitor are present.
					if(context != null && AdManager2.getInstance(context).getViewMonitor() != null) {
						AdManager2.getInstance(context).getViewMonitor().register(AdBaseView.this);
					}
				}
				
			});
			
		}
		
		// Debug builds tint the content view black with alpha 90 of 255 and create a label.
		// setViewability fills the label in and relayoutViews places it.
		if(SdkConfig.DEBUG) {
			contentView.setBackgroundColor(Color.BLACK);
			contentView.getBackground().setAlpha(90);
			
			debugText = new TextView(context);
			debugText.setTextSize(14);
			debugText.setTextColor(Color.WHITE);
			debugText.setGravity(Gravity.CENTER);
			debugText.setShadowLayer(1.5f, -1, 1, Color.BLACK);
		}
		
	}
	
	/**
	 * Builds type_id_millis, where the id is the metadata's AD_ID string when metadata exists and
	 * getAdId() otherwise. For example, a type printing as VIEW with id 42, no metadata, at time
	 * 1000 gives "VIEW_42_1000".
	 */
	protected String buildAdKey(AdType adType, AdModel adModel) {
		return String.format("%s_%s_%d", adType, adModel.getMetadata() != null ? adModel.getMetadata().optString("AD_ID", String.valueOf(adModel.getAdId())) : String.valueOf(adModel.getAdId()), System.currentTimeMillis());
	}
	
	public void setDataStore(MediaPlayerWrapper dataStore) {
		this.dataStore = dataStore;
	}
	
	/**
	 * Also sent to the controller as its sequence, if a controller exists.
	 */
	public void setPriority(int priority) {
		this.priority = priority;
		if(adRenderer != null) adRenderer.setSequence(this.priority);
	}
	
	/**
	 * VIEW reads FLIP_BD_W, MULTIOFFER reads MO_BD_W, and every other type reads SO_BD_W;
	 * getAdHeight follows the same split with the _H keys.
	 */
	protected int getAdWidth() {
		int w = 0;
		switch (adType) {
		case VIEW:
			w = sizeConfig.getSize(SizeConfig.SizeKey.FLIP_BD_W);
			break;
		case MULTIOFFER:
			w = sizeConfig.getSize(SizeConfig.SizeKey.MO_BD_W);
			break;
		default:
			w = sizeConfig.getSize(SizeConfig.SizeKey.SO_BD_W);
			break;
		}
		return w;
	}
	
	protected int getAdHeight() {
		int h = 0;
		switch (adType) {
		case VIEW:
			h = sizeConfig.getSize(SizeConfig.SizeKey.FLIP_BD_H);
			break;
		case MULTIOFFER:
			h = sizeConfig.getSize(SizeConfig.SizeKey.MO_BD_H);
			break;
		default:
			h = sizeConfig.getSize(SizeConfig.SizeKey.SO_BD_H);
			break;
		}
		return h;
	}
	
	/**
	 * Builds the local path as the device storage path plus the asset file name, with cache key
	 * creativeId_filename. The asset under assetKey must be an ImageAsset or the cast throws.
	 * After destroy the method returns at once, because context and handler are null.
	 */
	protected void loadImage(AssetKey assetKey, ImageView view) {
		
		if(context == null || adModel == null || handler == null) return;
		
		String filename = ((ImageAsset)adModel.getAsset(assetKey)).getFileName();
		String key = adModel.getCreativeId() + "_" + filename;
		String localPath = DeviceInfoProvider.getInstance(context).getStoragePath() + filename;
		
		ImageLoader2.loadImage(context, handler, localPath, view, key, false);
		
	}
	
	/**
	 * Unknown keys are ignored. A wrongly typed or null value throws inside the try; the error is
	 * logged and the remaining keys still apply. For example, {HIDE_SPEAKER: true, TOUCH_EFFECT:
	 * "2"} sets hideSpeaker, logs the failed Integer cast and leaves touchEffect at -1.
	 */
	public void applyOptions(Map<String, Object> options) {
		
		if(options != null) {
			for(String k : options.keySet()) {
				try {
					if(k.equals("HIDE_COUNTDOWN")) {
						hideCountdown = (Boolean)options.get(k);
					} else if(k.equals("HIDE_WIFITAG")) {
						hideWifiTag = (Boolean)options.get(k);
					} else if(k.equals("HIDE_SPEAKER")) {
						hideSpeaker = (Boolean)options.get(k);
					} else if(k.equals("AUTO_CONTROL_VOLUME")) {
						autoControlVolume = (Boolean)options.get(k);
					} else if(k.equals("TOUCH_EFFECT")) {
						touchEffect = (Integer)options.get(k);
					} else if(k.equals("HIDE_AD_ICON")) {
						hideAdIcon = (Boolean)options.get(k);
					} else if(k.equals("SILENT_START")) {
						silentStart = (Boolean)options.get(k);
					} else if(k.equals("AUTO_PLAY")) {
						autoPlay = (Boolean)options.get(k);
					} else if(k.equals("HIDE_AD_SPONSOR_ICON")) {
						hideSponsorIcon = (Boolean)options.get(k);
					}
				} catch (Throwable e) {
					Logger.log(e);
				}
			}
		}
		
	}
	
	public void onFocusChanged(boolean hasFocus) {
		// do nothing
	}
	
	public void onLayoutSize(int size) {
		// do nothing
	}
	
	/**
	 * Any layout change marks the view ready, so later attach and detach calls take effect.
	 */
	public void onLayoutChanged(int size) {
		layoutReady = true;
	}
	
	public void onDrawableSet(Drawable drawable) {
		// do nothing
	}
	
	public void onTouchEffect(int touchEffect) {
		// do nothing
	}
	
	/**
	 * Sends container clicks to clickListener and adds a probe view that reports window
	 * attachment.
	 */
	public void attachTo(RelativeLayout v) {
		layoutReady = true;
		container = v;
		container.setOnClickListener(clickListener);
		observeAttach(v);
	}
	
	public View getOverlayView() {
		return null;
	}
	
	public void bindActivity(Activity activity) {
		adRenderer.setActivity(activity);
	}
	
	/**
	 * Only records the container and marks the layout ready. It adds neither the click listener
	 * nor the probe that attachTo adds.
	 */
	public void attachWithIndex(RelativeLayout v, int index, boolean insert) {
		container = v;
		layoutReady = true;
	}
	
	public int getViewablePercentage() {
		return adRenderer.getThreshold();
	}
	
	public boolean isAttached() {
		return attached;
	}
	
	/**
	 * attach runs first, so the controller's view start comes before onShow. notifyShown still
	 * runs when attach returns false.
	 */
	public void show() {
		attach();
		notifyShown();
	}
	
	/**
	 * The controller stops before onHide fires. notifyHidden runs whatever detach returns.
	 */
	public void hide() {
		detach();
		notifyHidden();
	}
	
	/**
	 * Pause is forwarded only while attached; resume is forwarded regardless.
	 */
	public void pauseAd() {
		if(attached && adRenderer != null) adRenderer.onPlayPause();
	}
	
	public void resumeAd() {
		if(adRenderer != null) adRenderer.onPlayResume();
	}

	/**
	 * Ready means the controller already holds a token.
	 */
	public boolean isReady() {
		return adRenderer != null ? adRenderer.getToken() != null : false;
	}
	
	/**
	 * Returns false only when the layout is ready and the view is already attached. Before the
	 * layout is ready it returns true without doing anything. When the SILENT_START option is
	 * false and canShow() holds, onAutoStart runs before the controller starts.
	 */
	public boolean attach() {
		
		boolean retval = true;
		
		if(layoutReady) {
			if(attached) {
				retval = false;
			} else {
					
				if(!silentStart && canShow()) onAutoStart();
				
				attached = true;

				adRenderer.onViewStart(contentView);
				
			}
		}
		
		return retval;
		
	}
	
	public String getStyleName() {
		return "default";
	}
	
	@SuppressLint("NewApi")
	public void observeAttach(RelativeLayout layout) {
		
		// Attach-state listeners need API 12. On older versions no probe is added and
		// onAttachStateChanged is never called.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			
			// 1x1 probe view that reports when the container enters or leaves the window
			RelativeLayout l = new RelativeLayout(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, 1);
			l.setLayoutParams(params);
			
			l.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				
				@Override
				public void onViewDetachedFromWindow(View v) {
					
					// Decrementing first means only the detach that brings the count back to 0
					// reports, so with two probes attached, only the second detach notifies.
					attachCount --;
					
					if(attachCount == 0) {
						AdManager2.getInstance(context).setAttached(false, adModel);
						
						onAttachStateChanged(v, false);
					}
					
				}
				
				@Override
				public void onViewAttachedToWindow(View v) {
					
					// Only the attach seen at count 0 reports before the increment. For example,
					// two probes attaching leave the count at 2 with one report.
					if(attachCount == 0) {
						AdManager2.getInstance(context).setAttached(true, adModel);
						
						onAttachStateChanged(v, true);
					}
					
					attachCount ++;
					
				}
			});
			
			layout.addView(l);
			
		}
		
	}
	
	protected void onAttachStateChanged(View v, boolean attached) {
		// do nothing
	}
	
	/**
	 * Mirrors attach: returns false only when the layout is ready and the view is not attached.
	 */
	public boolean detach() {
		
		boolean retval = true;
		
		if(layoutReady) {
			if(!attached) {
				retval = false;
			} else {
				attached = false;
				adRenderer.onViewStop();
			}
		}
		
		return retval;
		
	}
	
	/**
	 * Returns false if already showing. The impression is recorded only once, and only when
	 * impressionId was set by then. An id set after the first show is recorded on the next show.
	 */
	public boolean notifyShown() {
		
		boolean retval = true;
		
		if(showing) {
			retval = false;
		} else {
			showing = true;
			if(!impressionSent && impressionId != null) {
				impressionSent = true;
				AdManager2.getInstance(context).recordImpression(impressionId, System.currentTimeMillis());
			}
			
			if(showCallback != null) showCallback.onShow();
		}
		
		return retval;
	}
	
	/**
	 * Returns true only when this call actually turned showing off.
	 */
	public boolean notifyHidden() {
		
		boolean retval = false;
		
		if(showing) {
			showing = false;
			
			if(showCallback != null) showCallback.onHide();
			retval = true;
		}
		
		return retval;
	}
	
	/**
	 * Uses the same controller check that decides whether the visibility listener was installed.
	 */
	public boolean isLoaded() {
		return adRenderer.hasMoatTracker();
	}
	
	public boolean canShow() {
		return true;
	}
	
	public void onPrepared2() {
		// to be overrided if needed
	}
	
	public void onAutoStart() {
		// to be overrided if needed
	}
	
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
	
	public boolean isAutoPlay() {
		return this.autoPlay;
	}
	
	public void onSoundChanged(boolean toBeOpened) {
		// to be overrided if needed
	}
	
	public boolean isContentReady() {
		return contentView != null && contentView.isAttached();
	}
	
	public boolean isContentShown() {
		return contentView != null && contentView.isWindowVisible();
	}
	
	/**
	 * Beyond the checks in isVisibleEnough, this requires ImageLoader2 to find at least the
	 * controller's threshold percentage on screen. Short-circuiting means that check runs only
	 * once the content view is shown and attached.
	 */
	public boolean isViewable() {
		
		return isContentShown() && isContentReady() && ImageLoader2.isViewable(getContentView(), getViewablePercentage()) && getContentView().checkVisible();
		
	}
	
	public boolean isVisibleEnough() {
		
		return isContentShown() && isContentReady() && getContentView().checkVisible();
		
	}
	
	/**********************************************************************************************
	 * 									Destory view
	 **********************************************************************************************/
	public void destroy() {
		
		// Unregisters before the context is cleared, because the monitor is reached through the
		// context.
		if(context != null && AdManager2.getInstance(context).getViewMonitor() != null) AdManager2.getInstance(context).getViewMonitor().unregister(this);
		
		adRenderer.destroy();
		
		// release objects
		context = null;
		showCallback = null;
		dataStore = null;
		handler = null;
		clickListener = null;
		touchListener = null;
		contentView = null;
		
	}
	
	public void onMessage(String dataStr) {
		// empty
	}
	
	public boolean isInteractive() {
		return false;
	}
	
	public void setAutoVolume(boolean autoVolume) {
		this.autoControlVolume = autoVolume;
	}
	
	public void onCountdownTick(int remainingCount) {
		
	}
	
	public void onCountdownEnd(int totalSecond) {
		//	do nothing
	}
	
	public String getImpressionId() {
		return impressionId;
	}
	
	public void setImpressionId(String impressionId) {
		this.impressionId = impressionId;
		if(adRenderer != null) adRenderer.setBaseKey(this.impressionId);
	}
	
	public void setLabel(String label) {
		this.label = label;
		if(adRenderer != null) adRenderer.setTagInfo(this.label);
	}
	
	public void setActionResolver(CacheStore.ActionResolver resolver) {
		actionResolver = resolver;
	}
	
	public void setTouchEffect(int effect) {
		this.touchEffect = effect;
	}
	
	protected SizedImageView createView(int width, int height, RelativeLayout.LayoutParams params) {
		SizedImageView v = new SizedImageView(context, width, height);
		v.setScaleType(ImageView.ScaleType.FIT_START);
		v.setLayoutParams(params);
		return v;
	}
	
	protected SizedImageView createIconView(int width, int height, RelativeLayout.LayoutParams params, Resizable.ViewState state) {
		SizedImageView v = new SizedImageView(context, width, height, state);
		v.setScaleType(ImageView.ScaleType.FIT_START);
		v.setLayoutParams(params);
		return v;
	}
	
	/**
	 * Keeps the resolved action in pendingAction whatever its type. Only a DISMISS with a delay
	 * other than -1 adds a timed dismiss view, and that needs dismissViews to be non-null.
	 */
	protected void handleAction(ActionModel actionModel) {
		
		if(actionResolver != null) {
			pendingAction = actionResolver.resolve(actionModel);
			if(pendingAction != null) {
				if(pendingAction.type == AdModel.ActionType.DISMISS) {
					dismissDelay = pendingAction.delay;
					if(dismissDelay != -1) {
						dismissViews.add(TimedActionFactory.createDismiss(dismissDelay, showCallback));
					}
				}
			}
		}
		
	}
	
	/**
	 * Extra info gets at most the first 10 characters; for example, "home_top_banner" gives
	 * "home_top_b". If AdManager2 holds a controller for this placement it replaces adRenderer.
	 * Values set earlier through setPriority, setImpressionId, setLabel or the extra info stay on
	 * the old controller.
	 */
	public void setPlacement(String placement) {
		
		this.placement = placement;
		
		if(this.placement != null && this.placement.length() >= 10) {
			adRenderer.setExtraInfo(this.placement.substring(0, 10));
		} else {
			adRenderer.setExtraInfo(this.placement);
		}
		
		InstreamAdController temp = AdManager2.getInstance(context).getController(this.placement);
		if(temp != null) adRenderer = temp;
		
	}
	
	public void setTouchListener(View.OnTouchListener listener) {
		touchListener = listener;
	}
	
	public String getTrackingKey() {
		return adRenderer.getToken();
	}
	
	public void onConfigChanged(Configuration newConfig) {
		
	}
	
	/**
	 * Re-adds the content view, and in debug builds the label, with params copied from the
	 * container. They align to whichever of the views 10001 to 10006 exist, and 10004 is skipped
	 * for CARD_VIDEO_PULLDOWN cards. Removing before adding keeps one copy. When no params can be
	 * built, the content view stays removed.
	 */
	public void relayoutViews() {
		
		if(container == null || contentView == null) return;
		
		if(SdkConfig.DEBUG) {
			container.removeView(debugText);
			
			RelativeLayout.LayoutParams rlParamVi = this.createLayoutParams();
			if(rlParamVi != null) {
				if(container.findViewById(10001) != null) {
					rlParamVi.addRule(RelativeLayout.ALIGN_LEFT, 10001);
					rlParamVi.addRule(RelativeLayout.ALIGN_RIGHT, 10001);
					rlParamVi.addRule(RelativeLayout.ALIGN_BOTTOM, 10001);
					rlParamVi.addRule(RelativeLayout.ALIGN_TOP, 10001);
				}
				
				if(container.findViewById(10002) != null) rlParamVi.addRule(RelativeLayout.ALIGN_BOTTOM, 10002);
				if(container.findViewById(10003) != null) rlParamVi.addRule(RelativeLayout.ALIGN_TOP, 10003);
				if(container.findViewById(10004) != null && adModel.getCardType() != CardType.CARD_VIDEO_PULLDOWN) rlParamVi.addRule(RelativeLayout.ALIGN_BOTTOM, 10004);
				if(container.findViewById(10005) != null) rlParamVi.addRule(RelativeLayout.ALIGN_LEFT, 10005);
				if(container.findViewById(10006) != null) rlParamVi.addRule(RelativeLayout.ALIGN_RIGHT, 10006);
				
				debugText.setLayoutParams(rlParamVi);
				
				container.addView(debugText);
			}
		}
		
		container.removeView(contentView);
		
		RelativeLayout.LayoutParams rlParamV = this.createLayoutParams();
		if(rlParamV != null) {
			if(container.findViewById(10001) != null) {
				rlParamV.addRule(RelativeLayout.ALIGN_LEFT, 10001);
				rlParamV.addRule(RelativeLayout.ALIGN_RIGHT, 10001);
				rlParamV.addRule(RelativeLayout.ALIGN_BOTTOM, 10001);
				rlParamV.addRule(RelativeLayout.ALIGN_TOP, 10001);
			}
			
			if(container.findViewById(10002) != null) rlParamV.addRule(RelativeLayout.ALIGN_BOTTOM, 10002);
			if(container.findViewById(10003) != null) rlParamV.addRule(RelativeLayout.ALIGN_TOP, 10003);
			if(container.findViewById(10004) != null && adModel.getCardType() != CardType.CARD_VIDEO_PULLDOWN) rlParamV.addRule(RelativeLayout.ALIGN_BOTTOM, 10004);
			if(container.findViewById(10005) != null) rlParamV.addRule(RelativeLayout.ALIGN_LEFT, 10005);
			if(container.findViewById(10006) != null) rlParamV.addRule(RelativeLayout.ALIGN_RIGHT, 10006);
			
			contentView.setLayoutParams(rlParamV);
			container.addView(contentView);
		}
		
		
	}
	
	/**
	 * Copies the container's width and height, which may be MATCH_PARENT or WRAP_CONTENT. Returns
	 * null when there is no container or it has no layout params.
	 */
	protected RelativeLayout.LayoutParams createLayoutParams() {
		RelativeLayout.LayoutParams rlParams = null;
		
		if(container != null && container.getLayoutParams() != null) {
			rlParams = new RelativeLayout.LayoutParams(container.getLayoutParams().width, container.getLayoutParams().height);
		}
		
		return rlParams;
	}
	
	public int getInstanceId() {
		return instanceId;
	}
	
	/**
	 * UNKNOWN maps to Integer.MAX_VALUE, above every real ordinal.
	 */
	public int getTypeOrdinal() {
		return adType == AdType.UNKNOWN ? Integer.MAX_VALUE : adType.ordinal();
	}
	
	/**
	 * Equality depends only on instanceId, not on the model or type.
	 */
	public boolean equals(Object o) {
		return o != null ? (o instanceof AdBaseView ? ((AdBaseView)o).instanceId == this.instanceId : false) : false;
	}
	
	public String toString() {
		return adModel != null ? "key[" + instanceId + "][" + adModel.getAdId() + "][" + adModel.getCardType().toString() + "]" : "";
	}
	
	public boolean hasAd() {
		return adModel != null ? AdManager2.getInstance(context).hasAd(adModel) : false;
	}
	
	/**
	 * The flag makes repeated starts no-ops. stopTracking reaches the controller only after a
	 * start.
	 */
	public void startTracking() {
		
		if(!viewTracking) {
			viewTracking = true;
			if(adRenderer != null) adRenderer.startImpressionTimer();
		}
		
	}
	
	public void stopTracking() {
		
		if(viewTracking) {
			viewTracking = false;
			if(adRenderer != null) adRenderer.stopTracking();
		}
		
	}
	
	public boolean getTrackingFlag() {
		return viewTracking;
	}
	
	/**
	 * Does nothing unless the context is an Activity.
	 */
	protected void goBack() {
		
		if(context != null) {
			if(context instanceof Activity) ((Activity)context).onBackPressed();
		}
		
	}
	
	protected SizedImageView createAdIcon(boolean 建立FullScreenView, int fullScreenTopBarViewId) {
		
		int w = sizeConfig.getSize(SizeConfig.SizeKey.AD_ICON_SIZE),
		h = sizeConfig.getSize(SizeConfig.SizeKey.AD_ICON_SIZE);
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(w, h);
		
		if(fullScreenTopBarViewId > 0) {
			rlParam.addRule(RelativeLayout.ALIGN_RIGHT, fullScreenTopBarViewId);
			rlParam.addRule(RelativeLayout.ALIGN_TOP, fullScreenTopBarViewId);
		} else {
			rlParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		
		SizedImageView adIconView = createIconView(w, h, rlParam, 建立FullScreenView ? Resizable.ViewState.FULL_SCREEN : Resizable.ViewState.NORMAL);
		adIconView.setBackgroundDrawable(resourceLoader.getDrawable("ad_icon.png"));
		ViewHelper.setAlpha(adIconView, 0.8f);
		
		if(landingUrl != null && !landingUrl.equals("")) {
			adIconView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
                    
					//判斷是否為網址
					
					boolean 是網址 = (landingUrl.toLowerCase().startsWith("http://") || landingUrl.toLowerCase().startsWith("https://")); 
					if (openInWebView && 是網址){
						Intent intent = new Intent();
						
						intent.setClass(context, WebViewActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Bundle b = new Bundle();
						b.putString("mUrlPath", landingUrl);
						intent.putExtras(b);
						
						context.startActivity(intent);
					} else {
						Uri uri = Uri.parse(landingUrl);
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
						
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						
						context.startActivity(intent);
					}
					
				}
			});
		}
		
		return adIconView;
		
	}
	
	/**
	 * Places the icon at the bottom right or bottom left of the given bar view when its id is
	 * positive, or of the parent otherwise. spaceSize becomes the margin from that side and from
	 * the bottom. 是否是小Icon picks ad_sponsor_icon_s.png over ad_sponsor_icon.png.
	 */
	protected SizedImageView createSponsorIcon(int width, int height, int spaceSize, boolean 建立FullScreenView, int fullScreenBottomBarViewId, boolean isAlignRight, boolean 是否是小Icon) {
		RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(width, height);
		
		if(isAlignRight) {
			if(fullScreenBottomBarViewId > 0) {
				rlParam.addRule(RelativeLayout.ALIGN_RIGHT, fullScreenBottomBarViewId);
				rlParam.addRule(RelativeLayout.ALIGN_BOTTOM, fullScreenBottomBarViewId);
			} else {
				rlParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				rlParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			rlParam.rightMargin = spaceSize;
		} else {
			if(fullScreenBottomBarViewId > 0) {
				rlParam.addRule(RelativeLayout.ALIGN_LEFT, fullScreenBottomBarViewId);
				rlParam.addRule(RelativeLayout.ALIGN_BOTTOM, fullScreenBottomBarViewId);
			} else {
				rlParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				rlParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			rlParam.leftMargin = spaceSize;
		}
		rlParam.bottomMargin = spaceSize;
		
		SizedImageView sponsorIconView = createIconView(width, height, rlParam, 建立FullScreenView ? Resizable.ViewState.FULL_SCREEN : Resizable.ViewState.NORMAL);
		if (是否是小Icon){
			sponsorIconView.setBackgroundDrawable(resourceLoader.getDrawable("ad_sponsor_icon_s.png"));
		} else {
			sponsorIconView.setBackgroundDrawable(resourceLoader.getDrawable("ad_sponsor_icon.png"));
		}
		ViewHelper.setAlpha(sponsorIconView, 0.8f);
		
		return sponsorIconView;
		
	}
	
	/**
	 * In debug builds the label shows the linked ad id, or the ad id when the linked id is -1,
	 * with the percentage, the controller timeout and the threshold.
	 */
	public void setViewability(ViewabilityInfo viewabilityInfo) {
		
		this.viewabilityInfo = viewabilityInfo;
		
		if(this.viewabilityInfo != null && SdkConfig.DEBUG) {
			int id = adModel.getLinkedAdId() == -1 ? adModel.getAdId() : adModel.getLinkedAdId();
			String debugTxt = "id[" + id + "]\r\npercentage=" + this.viewabilityInfo.percentage + "\r\nviewable duration=" + adRenderer.getTimeout() + "\r\nviewable percentage=" + adRenderer.getThreshold();
			
			debugText.setText(debugTxt);
		}
		
	}
	
	public ViewabilityInfo getViewability() {
		return this.viewabilityInfo;
	}
	
	public ViewVisibilityTracker getContentView() {
		return this.contentView;
	}
	
}
