/*
 * Builds one flip page: a fixed-size box, sized and spaced from SizeConfig, that holds either a
 * placeholder cover image or an ad view from AdViewFactory, with a mask image drawn over it.
 * startFlip builds the page once. The ad view's listener callbacks feed trackEvent, which sends a
 * payload to AdManager2 under the session id set at start. trackedEvents records which event types
 * have fired. resume and pause pass the autoplay state on to the ad view.
 */
package com.elderix.sdk.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.cache.TrackingEvent;
import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.manager.AssetProvider;
import com.elderix.sdk.manager.SizeConfig.AdRatio;
import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.ui.view.card.AdBaseView;
import com.elderix.sdk.ui.view.card.AdViewEvents;
import com.elderix.sdk.ui.view.card.AdViewFactory;
import com.elderix.sdk.util.DeviceInfoProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FlipAdLayout extends LinearLayout {

	protected Context context = null;
	protected AdModel adData = null;
	protected String sessionId = null;
	protected String adUnitId = null;
	protected String theme = null;
	/**
	 * Holds the latest coordinate string from an ad view callback and is copied into every
	 * tracking payload; it is also handed to the ad view through setPlacement when that view is
	 * built.
	 */
	protected String clickUrl = null;
	protected String imageUrl = null;
	protected Handler handler = null;
	protected AssetProvider assetProvider = null;
	protected SizeConfig sizeConfig = null;
	protected AdRatio ratio = AdRatio.RATIO_178;
	protected AdBaseView adView = null;

	private int index = 0;
	private boolean started = false;
	/**
	 * Event types that have fired at least once. It is never cleared, so firstFire is true only
	 * once per type for the life of this layout.
	 */
	private Set<AdEventType> trackedEvents = new HashSet<AdEventType>();

	public FlipAdLayout(Context context) {
		super(context);
		this.context = context;
		this.initViews();
	}

	public void setClickUrl(String clickUrl){
		this.clickUrl = clickUrl;
	}

	public void detachContext(){
		this.context = null;
	}

	/**
	 * Runs from the constructor, so context is the one passed in, and the Handler binds to the
	 * looper of the constructing thread.
	 */
	protected void initViews(){
		this.handler = new Handler();
		this.sizeConfig = SizeConfig.getInstance(this.context);
		this.assetProvider = AssetProvider.getInstance(this.context);


		DeviceInfoProvider deviceInfoProvider = DeviceInfoProvider.from(this.context);
		this.theme = deviceInfoProvider.getDeviceId();

		this.ratio = this.sizeConfig.getRatio();
		// default background color is black
		this.setBackgroundColor(0xff000000);
	}

	/**
	 * Adds a full-size, stretched mask drawable to parent. Callers add it after the content so it
	 * draws on top, since RelativeLayout draws later children over earlier ones.
	 */
	private void addCover(RelativeLayout parent){
		RelativeLayout.LayoutParams adLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		adLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		ImageView image = new ImageView(this.context);
		Drawable drawable = this.assetProvider.getDrawable("bg_mask.9.png");
		image.setImageDrawable(drawable);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setLayoutParams(adLp);
		parent.addView(image);
	}

	private void addAdView(RelativeLayout parent){
		AdViewFactory factory = AdViewFactory.getInstance(this.adData.getConfig());
		this.adView = factory.create(this.context, AdType.VIEW, this.adData, new AdViewEvents.Listener(){

			@Override
			public void onStart() {
			}

			@Override
			public void onStop() {
			}

			@Override
			public void onClick(String coordinate) {
				// Each callback stores its coordinate before tracking, so the payload built in
				// trackEvent carries it.
				clickUrl = coordinate;
				// A click sends two events: CLICK_TRACKING first, then CLICK.
				trackEvent(AdEventType.CLICK_TRACKING);
				trackEvent(AdEventType.CLICK);
			}

			@Override
			public void onMute(String coordinate) {
				clickUrl = coordinate;
				trackEvent(AdEventType.MUTE);
			}

			@Override
			public void onUnmute(String coordinate) {
				clickUrl = coordinate;
				trackEvent(AdEventType.UNMUTE);
			}

			@Override
			public void onReplay(String coordinate) {
				clickUrl = coordinate;
				trackEvent(AdEventType.REPLAY);
			}

			@Override
			public void onDismiss() {
			}

			@Override
			public void onShow() {
			}

			@Override
			public void onHide() {
			}

			@Override
			public void onImpression(String coordinate) {
				clickUrl = coordinate;
				trackEvent(AdEventType.IMPRESSION);
			}

			@Override
			public void onVideoStart() {
			}

			@Override
			public void onVideoEnd() {
			}

			@Override
			public void onVideoProgress(int cursor, int duration) {
			}

			@Override
			public void onVastVideoStart() {
				trackEvent(AdEventType.START);
			}

			@Override
			public void onVastVideoFirstQuartile() {
				trackEvent(AdEventType.FIRST_QUARTILE);
			}

			@Override
			public void onVastVideoMidpoint() {
				trackEvent(AdEventType.MIDPOINT);
			}

			@Override
			public void onVastVideoThirdQuartile() {
				trackEvent(AdEventType.THIRD_QUARTILE);
			}

			@Override
			public void onVastVideoComplete() {
				trackEvent(AdEventType.COMPLETE);
			}

			@Override
			public void onVastRewind() {
				trackEvent(AdEventType.REWIND);
			}

			@Override
			public void onVastVideoProgress(List<String> progressUrls) {
				trackEvent(AdEventType.PROGRESS, progressUrls);
			}

			@Override
			public void onVastVideoPause() {
				trackEvent(AdEventType.PAUSE);
			}

			@Override
			public void onVastVideoResume() {
				trackEvent(AdEventType.RESUME);
			}

		});
		// Priority, impression id, label and placement come from index, adUnitId, imageUrl and
		// clickUrl as they stand at this call.
		this.adView.setPriority(this.index);
		this.adView.setImpressionId(this.adUnitId);
		this.adView.setLabel(this.imageUrl);
		this.adView.setPlacement(this.clickUrl);
		this.adView.attachTo(parent);
		this.adView.relayoutViews();
	}

	public synchronized boolean isStarted(){
		return this.started;
	}

	/**
	 * Builds the page on the first call and returns true; any later call changes nothing and
	 * returns false. It is synchronized with isStarted, so two threads cannot both build the page.
	 * With null data the ad unit id is not stored, and trackEvent does nothing because adData
	 * stays null.
	 */
	public synchronized boolean startFlip(AdModel data, int index, String adUnitId){
		boolean rc = true;

		if(this.started){
			rc = false;
		}
		else{
			this.started = true;
			this.index = index;

			if(data == null){
				// The placeholder page uses the same box size and margins as the ad branch: top
				// and bottom from FLIP_VERTICAL_MG, left and right from FLIP_SIDE_MG.
				LinearLayout.LayoutParams bdLp = new LinearLayout.LayoutParams(this.sizeConfig.getSize(SizeConfig.SizeKey.FLIP_BD_W), this.sizeConfig.getSize(SizeConfig.SizeKey.FLIP_BD_H));
				bdLp.topMargin = bdLp.bottomMargin = this.sizeConfig.getSize(SizeConfig.SizeKey.FLIP_VERTICAL_MG);
				bdLp.leftMargin = bdLp.rightMargin = this.sizeConfig.getSize(SizeConfig.SizeKey.FLIP_SIDE_MG);
				RelativeLayout bdRv = new RelativeLayout(this.context);
				bdRv.setLayoutParams(bdLp);
				LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				ImageView image = new ImageView(this.context);
				image.setLayoutParams(imageLp);
				Drawable drawable = this.assetProvider.getDrawable("apple_daily_cover.jpg");
				if(drawable != null){
					image.setBackgroundDrawable(drawable);
				}
				else{
					image.setBackgroundColor(0xffffffff);
				}
				bdRv.addView(image);
				this.addCover(bdRv);
				this.addView(bdRv);
			}
			else{

				this.adData = data;
				this.adUnitId = adUnitId;

				AdManager2 adManager = AdManager2.from(this.context);

				// imageUrl takes the placement's name when the ad unit has a placement; otherwise
				// it stays null.
				Placement Placement = adManager.getPlacement(this.adUnitId);
				if(Placement != null)
					this.imageUrl = Placement.getName();

				// Each started page gets a new session id, the current time in milliseconds as a
				// string, which groups that page's tracking calls.
				this.sessionId = String.valueOf(System.currentTimeMillis());

				LinearLayout.LayoutParams bdLp = new LinearLayout.LayoutParams(this.sizeConfig.getSize(SizeConfig.SizeKey.FLIP_BD_W), this.sizeConfig.getSize(SizeConfig.SizeKey.FLIP_BD_H));
				bdLp.topMargin = bdLp.bottomMargin = this.sizeConfig.getSize(SizeConfig.SizeKey.FLIP_VERTICAL_MG);
				bdLp.leftMargin = bdLp.rightMargin = this.sizeConfig.getSize(SizeConfig.SizeKey.FLIP_SIDE_MG);
				RelativeLayout bdRv = new RelativeLayout(this.context);
				bdRv.setLayoutParams(bdLp);
				this.addAdView(bdRv);
				this.addCover(bdRv);
				this.addView(bdRv);
			}

			this.invalidate();
		}

		return rc;
	}

	private boolean trackEvent(AdEventType event){
		return this.trackEvent(event, null);
	}

	/**
	 * Does nothing and returns false until startFlip has stored ad data. Otherwise it always hands
	 * the payload to AdManager2, even when shouldSend is false, and returns shouldSend. Example:
	 * the first MUTE gives firstFire and shouldSend true; a second MUTE gives firstFire false, and
	 * shouldSend then equals adData.isRepeatable(MUTE).
	 */
	private boolean trackEvent(AdEventType event, List<String> urls){
		boolean tracked = false;

		if(this.adData != null){

			boolean isFirstTimeEvent = !this.trackedEvents.contains(event);
			if(isFirstTimeEvent)
				this.trackedEvents.add(event);

			TrackingEvent.TrackingPayload payload = new TrackingEvent.TrackingPayload();
			payload.adModel = this.adData;
			payload.index = this.index;
			payload.adUnitId = this.adUnitId;
			payload.ready = this.adView != null ? this.adView.isReady() : false;
			payload.filter = "*";
			payload.clickUrl = this.clickUrl;
			payload.firstFire = isFirstTimeEvent;
			payload.shouldSend = isFirstTimeEvent || this.adData.isRepeatable(event);
			payload.event = event;
			// extras is null except for PROGRESS, which passes the progress URLs from the ad view.
			payload.extras = urls;

			AdManager2 adManager = AdManager2.from(this.context);
			adManager.track(this.sessionId, payload);

			tracked = payload.shouldSend;
		}

		return tracked;
	}

	public void onShown(){

	}

	public void onHidden(){

	}

	/**
	 * Turns autoplay on and, if the ad view is not loaded yet, shows it; pause does the same with
	 * autoplay off and hide. Both do nothing before an ad view exists or after detachContext.
	 */
	public void resume(){
		if(this.context != null && this.adData != null && this.adView != null){
			this.adView.setAutoPlay(true);
			if(!this.adView.isLoaded())
				this.adView.show();
		}
	}

	public void pause(){
		if(this.context != null && this.adData != null && this.adView != null){
			this.adView.setAutoPlay(false);
			if(!this.adView.isLoaded())
				this.adView.hide();
		}
	}

	/**
	 * False until an ad view has been created.
	 */
	public boolean isPlaying(){
		return this.adView != null ? this.adView.hasAd() : false;
	}
}
