/*
 * Builds the base ad card: a container sized on a grid scaled from a configured design width,
 * optionally with padding, a background and shadow strips, plus a WindowVisibilityLayout with no
 * background that covers the card and is given the listener as its visibility callback.
 * attachWithIndex or onLayoutChanged runs setupCard, which first sizes the card through
 * onCountdownTick and then hands the content view to the onLayoutReady hook. onCountdownEnd later
 * resizes everything for a new width and then calls the onRelayout hook. Heights come from
 * getCardHeight, which adds padding and border to bodyHeight, a field that subclasses refresh
 * inside getDefaultHeight. Every scaled size goes through scaleToCard, which is proportional to
 * cardWidth over the design width.
 */
package com.elderix.sdk.ui.view.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.cache.MediaPlayerWrapper;
import com.elderix.sdk.manager.SizeConfig.SizeKey;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.VideoAsset;
import com.elderix.sdk.ui.view.WindowVisibilityLayout;
import com.elderix.sdk.util.ImageLoader2;

import java.util.ArrayList;

public class AdCard extends AdBaseView {

	protected static final int grayColor = Color.parseColor("#999999");

	final String borderColorHex = "#E7E7E7";

	protected MediaPlayerWrapper manager = null;

	protected RelativeLayout cardLayout = null;
	protected View shadowTop = null;
	protected View shadowBottom = null;
	protected View shadowLeft = null;
	protected View shadowRight = null;

	protected ImageView iconView = null;
	protected ArrayList<View> imageViews = null;
	protected RelativeLayout downloadButton = null;
	protected ImageView logoView = null;

	protected TextView titleView = null;
	protected LinearLayout textArea = null;
	protected TextView appNameText = null;
	protected TextView appDescText = null;

	protected boolean selected = false;
	protected int borderSize = 0;
	protected int bodyHeight = 0;
	protected int cardWidth = 0;
	/**
	 * Default card background; onLayoutSize replaces it, and setupCard applies whatever value is
	 * current.
	 */
	protected int backgroundColor = Color.parseColor(borderColorHex);
	/**
	 * Largest width onCountdownTick accepts for a positive suggested width; it is recomputed on
	 * every tick.
	 */
	protected int maxWidth = 0;

	/**
	 * Layout size captured by the first onCountdownTick that finds either value still 0; later
	 * max-width limits scale from it.
	 */
	protected int baseWidth = 0;
	protected int baseHeight = 0;

	protected boolean borderEnabled = true;

	/**
	 * True only for the duration of onCountdownEnd, including its onRelayout call.
	 */
	protected boolean mReady = false;
	/**
	 * Reads clickListener at click time, so a listener assigned after setupCard still receives
	 * container clicks, and a null one is ignored.
	 */
	protected View.OnClickListener clickListener2 = null;

	/**
	 * Created only when a listener exists; onCountdownEnd resizes it under the same condition.
	 */
	protected WindowVisibilityLayout closeButton = null;

	public AdCard(Context context, AdType adType, AdModel model, AdViewEvents.Listener listener) {
		super(context, adType, model, listener);

		manager = AdManager2.getInstance(context).getMediaPlayerWrapper();

		// Starts at the design width; setupCard replaces it through onCountdownTick.
		cardWidth = sizeConfig.getSize(SizeKey.CARD_BD_W);

		clickListener2 = new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if( clickListener != null ){
					clickListener.onClick(v);
				}
			}
		};
	}

	@Override
	public void onFocusChanged(boolean hasFocus) {
		selected = hasFocus;
	}

	@Override
	public void attachWithIndex(RelativeLayout container, int index, boolean borderEnabled)
	{
		// The base attach runs first, then the card is built into the caller's container.
		super.attachTo(container);
		setupCard( container, index, borderEnabled );
	}

	@SuppressLint("NewApi")
	@Override
	public void onLayoutChanged(int index) {
		super.onLayoutChanged(index);
		// A fresh container replaces the old one, and borders are always off on this path.
		RelativeLayout container = new RelativeLayout(context);
		setupCard( container, index, false );
	}

	private void setupCard(RelativeLayout container, int index, boolean borderEnabled)
	{
		this.borderEnabled = borderEnabled;
		this.borderSize = this.borderEnabled ? sizeConfig.getSize(SizeKey.CARD_BORDER_SZ) : 0;
		// The index is passed as the suggested width, so cardWidth, maxWidth and the base size are
		// settled before any height below is computed.
		this.onCountdownTick(index);

		this.container = container;
		this.container.setEnabled(false);
		this.container.setOnClickListener(clickListener2);
		// A bordered card nests a cardLayout that fills the container's width and carries the
		// padding and background; an unbordered card sizes and colors the container itself.
		if( this.borderEnabled ){
			cardLayout = new RelativeLayout(context);
			RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getCardHeight());
			cardLayout.setLayoutParams(cardParams);
			this.applyPadding();
			cardLayout.setBackgroundColor(backgroundColor);
			this.container.addView(cardLayout);

			// Subclasses receive the view that holds the card content: cardLayout here, the
			// container in the other branch.
			onLayoutReady(cardLayout);
		}
		else{
			RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getCardHeight());
			this.container.setLayoutParams(cardParams);
			this.container.setBackgroundColor(backgroundColor);
			onLayoutReady(this.container);
		}

		if( listener != null )
		{
			closeButton = new WindowVisibilityLayout(context);
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(cardWidth, getCardHeight());
			closeButton.setLayoutParams(buttonParams);
			closeButton.setBackgroundDrawable(null);
			closeButton.setVisibilityCallback(listener);

			// Index childCount-1 puts the overlay just before the last child, which is below
			// cardLayout in drawing order when the card is bordered; with an empty container the
			// index is -1, which ViewGroup.addView treats as append.
			this.container.addView(
					closeButton,
					this.container.getChildCount() - 1);
		}
	}

	@Override
	public View getOverlayView() {
		// Prefers the container, which wraps cardLayout when borders are on.
		return container != null ? container : cardLayout;
	}

	protected int getCardHeight() {

		// Top and bottom padding (bordered only), then the body, then two border widths. For
		// example, padding 20, body 300 and border 4 give 40 + 300 + 8 = 348. Unbordered, the
		// result is just bodyHeight.
		int cardHeight = (this.borderEnabled ? sizeConfig.getSize(SizeKey.CARD_T_BTM_PD) : 0) * 2
				+ bodyHeight
				+ borderSize*2;

		return cardHeight;
	}

	protected void applyPadding() {

		int paddingY = 0;
		paddingY = this.borderEnabled ? sizeConfig.getSize(SizeKey.CARD_T_BTM_PD) : 0;

		int paddingX = 0;
		paddingX = this.borderEnabled ? sizeConfig.getSize(SizeKey.CARD_L_R_PD) : 0;

		// Padding goes on cardLayout when it exists for a bordered card, otherwise on the
		// container; with borders off both padding values are 0.
		if( this.borderEnabled && cardLayout != null )
		{
			cardLayout.setPadding(paddingX, paddingY, paddingX, paddingY);
		}
		else if( this.container != null )
		{
			this.container.setPadding(paddingX, paddingY, paddingX, paddingY);
		}
	}

	/**
	 * Adds four shadow strips around the view with id 10001; if a view with id 10002 also exists,
	 * the side strips reach down to it and the bottom strip sits below it. Does nothing unless
	 * borders are enabled.
	 */
	protected void addShadows(ViewGroup contentContainer) {
		if( this.borderEnabled )
		{
			int innerLayoutId = 10001;
			if( contentContainer.findViewById(10002) != null )
			{
				innerLayoutId = 10002;
			}

			// left
			RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(borderSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The left strip spans from the top of 10001 to the bottom of the lowest anchor.
			leftParams.addRule(RelativeLayout.LEFT_OF, 10001);
			leftParams.addRule(RelativeLayout.ALIGN_TOP, 10001);
			leftParams.addRule(RelativeLayout.ALIGN_BOTTOM, innerLayoutId);

			shadowLeft = new View(context);
			shadowLeft.setId(10005);
			shadowLeft.setLayoutParams(leftParams);
			shadowLeft.setBackgroundDrawable(resourceLoader.getDrawable("shadow_left.9.png"));

			// top
			RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, borderSize);
			// The top strip starts at the left strip's left edge, so it covers the top-left
			// corner, and ends at the content's right edge.
			topParams.addRule(RelativeLayout.ABOVE, 10005);
			topParams.addRule(RelativeLayout.ALIGN_LEFT, 10005);
			topParams.addRule(RelativeLayout.ALIGN_RIGHT, 10001);

			shadowTop = new View(context);
			shadowTop.setId(10003);
			shadowTop.setLayoutParams(topParams);
			shadowTop.setBackgroundDrawable(resourceLoader.getDrawable("shadow_top.9.png"));

			// right
			RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(borderSize, RelativeLayout.LayoutParams.WRAP_CONTENT);
			rightParams.addRule(RelativeLayout.RIGHT_OF, 10001);
			// Aligning to the top strip's top lets the right strip cover the top-right corner.
			rightParams.addRule(RelativeLayout.ALIGN_TOP, 10003);
			rightParams.addRule(RelativeLayout.ALIGN_BOTTOM, innerLayoutId);

			shadowRight = new View(context);
			shadowRight.setId(10006);
			shadowRight.setLayoutParams(rightParams);
			shadowRight.setBackgroundDrawable(resourceLoader.getDrawable("shadow_right.9.png"));

			// bottom
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, borderSize);
			bottomParams.addRule(RelativeLayout.BELOW, innerLayoutId);
			// The bottom strip runs from the top strip's left edge to the right strip's right
			// edge, covering both lower corners.
			bottomParams.addRule(RelativeLayout.ALIGN_LEFT, 10003);
			bottomParams.addRule(RelativeLayout.ALIGN_RIGHT, 10006);

			shadowBottom = new View(context);
			shadowBottom.setId(10004);
			shadowBottom.setLayoutParams(bottomParams);
			shadowBottom.setBackgroundDrawable(resourceLoader.getDrawable("shadow_bottom.9.png"));

			ImageLoader2.addViews(contentContainer, new View[] {shadowLeft, shadowTop, shadowRight, shadowBottom});
		}
	}

	/**
	 * Fixed 300 with no side effect; SlideAdCard and ExpandableAdCard override it to recompute
	 * bodyHeight from the card width.
	 */
	protected int getDefaultHeight()
	{
		return 300;
	}

	@Override
	public int getLayoutWidth() {
		// For example, cardWidth 600 with border 4 gives 608.
		return cardWidth + borderSize*2;
	}

	@Override
	public int getLayoutHeight() {
		// Called for its effect in overriding subclasses, which refresh bodyHeight before
		// getCardHeight reads it.
		this.getDefaultHeight();
		return getCardHeight();
	}

	/**
	 * Hook for subclasses, given the view that holds the card content.
	 */
	protected void onLayoutReady(RelativeLayout cardContainer) {}

	protected int calcBodyHeight(AssetKey assetKey) {
		Asset asset = adModel.getAsset(assetKey);

		int sourceHeight = 0;
		int sourceWidth = 0;

		if( asset.getType() == Asset.AssetSpec.IMAGE)
		{
			ImageAsset imageAsset = (ImageAsset)asset;

			sourceWidth = imageAsset.getWidth();
			sourceHeight = imageAsset.getHeight();
		}
		else if( asset.getType() == Asset.AssetSpec.VIDEO )
		{
			VideoAsset videoAsset = (VideoAsset)asset;

			sourceWidth = videoAsset.getWidth();
			sourceHeight = videoAsset.getHeight();
		}
		else{
			// Assets that are neither image nor video have no body height.
			return 0;
		}

		float scale = (float)cardWidth / sourceWidth;
		int bodyHeight = 0;

		switch (adModel.getCardType()) {
			case CARD_ANIMATION_SLIDER:
			case CARD_ANIMATION_SWIPE:
				bodyHeight = scaleToCard(sizeConfig.getSize(SizeKey.CARD_EC_BODY_HEIGHT));
				break;

			case CARD_ANIMATION_SWIPE_BRANDCARD:
				float brandCardScale = (float)cardWidth / sizeConfig.getSize(SizeKey.CARD_BD_W);
				bodyHeight = scaleToCard(sizeConfig.getSize(SizeKey.CARD_ANIMATION_SWIPE_BRANDCARD_IMAGE_BODY_HEIGHT));
				break;

			default:
				// The source height is scaled to the card width: a 1200x800 image on a 600-wide
				// card gives scale 0.5 and height 400.
				bodyHeight = (int)Math.floor(sourceHeight * scale);
				break;
		}

		return bodyHeight;
	}

	/**
	 * For the swipe variants this is the width that keeps the asset's aspect at the configured body
	 * height. For example, height 200 with a 400x300 asset gives 266 before scaleToCard.
	 */
	protected int calcBodyWidth(AssetKey assetKey) {
		Asset asset = adModel.getAsset(assetKey);

		int sourceHeight = 0;
		int sourceWidth = 0;

		if( asset.getType() == Asset.AssetSpec.IMAGE)
		{
			ImageAsset imageAsset = (ImageAsset)asset;

			sourceWidth = imageAsset.getWidth();
			sourceHeight = imageAsset.getHeight();
		}
		else if( asset.getType() == Asset.AssetSpec.VIDEO )
		{
			VideoAsset videoAsset = (VideoAsset)asset;

			sourceWidth = videoAsset.getWidth();
			sourceHeight = videoAsset.getHeight();
		}
		else{
			return 0;
		}

		int bodyWidth = 0;

		switch (adModel.getCardType()) {

			case CARD_ANIMATION_SWIPE:
				bodyWidth = scaleToCard((int)((float)sizeConfig.getSize(SizeKey.CARD_EC_BODY_HEIGHT) / sourceHeight * sourceWidth));
				break;

			case CARD_ANIMATION_SWIPE_BRANDCARD:
				bodyWidth = scaleToCard((int)((float)sizeConfig.getSize(SizeKey.CARD_ANIMATION_SWIPE_BRANDCARD_IMAGE_BODY_HEIGHT) / sourceHeight * sourceWidth));
				break;

			default:
				// Other card types use the scaled design width, which floors to about cardWidth.
				bodyWidth = scaleToCard(sizeConfig.getSize(SizeKey.CARD_BD_W));
				break;
		}

		return bodyWidth;
	}

	/**
	 * Only the two swipe variants get a scaled gap between pictures; every other type gets 0.
	 */
	protected int getPictureInterval() {
		int interval = 0;

		switch (adModel.getCardType()) {
			case CARD_ANIMATION_SWIPE:
			case CARD_ANIMATION_SWIPE_BRANDCARD:
				interval = scaleToCard(sizeConfig.getSize(SizeKey.CARD_EC_PICTURE_INTERVAL));
				break;

			default:
				break;
		}

		return interval;
	}

	@Override
	public void onLayoutSize(int pixels) {
		// Kept as the background color so later setupCard calls use it, and applied at once when
		// cardLayout exists.
		backgroundColor = pixels;
		if( this.cardLayout != null )
		{
			this.cardLayout.setBackgroundColor(backgroundColor);
		}
	}

	@Override
	public void onDrawableSet(Drawable drawable) {
		// Like the other background setters, this only affects cardLayout, so it has no effect
		// until a bordered setup has created it.
		if( this.cardLayout != null )
		{
			this.cardLayout.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public void onTouchEffect(int resID) {
		if( this.cardLayout != null )
		{
			this.cardLayout.setBackgroundResource(resID);
		}
	}

	@Override
	public void onCountdownTick(int suggestWidth) {

		// The base size is captured once, from the first call where either value is still 0.
		if( this.baseWidth == 0 || this.baseHeight == 0 )
		{
			this.baseWidth = this.getLayoutWidth();
			this.baseHeight = this.getLayoutHeight();
		}

		boolean isLandscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// Fits the base size into the portrait screen, with width and height swapped in landscape.
		// For example, portrait 1080x1920 and base 600x400 give ratioW 1.8 and ratioH 4.8, so
		// maxWidth is 1080. In landscape they give ratioW 3.2 and ratioH 2.7, so maxWidth is 1620.
		float ratioW = isLandscape ? (float)sizeConfig.getPortraitHeight() / baseWidth : (float)sizeConfig.getPortraitWidth() / baseWidth;
		float ratioH = !isLandscape ? (float)sizeConfig.getPortraitHeight() / baseHeight : (float)sizeConfig.getPortraitWidth() / baseHeight;
		float ratio = Math.min(ratioW, ratioH);

		this.maxWidth = (int)(baseWidth * ratio);
		// A zero product, as from a zero base width, falls back to the portrait width.
		if( this.maxWidth == 0 )
		{
			this.maxWidth = sizeConfig.getPortraitWidth();
		}

		// Integer.MIN_VALUE asks for the design width. A positive width is clamped to maxWidth, so
		// 1200 becomes 1080 in the portrait example. Zero or any other negative value gives 0.
		if( suggestWidth == Integer.MIN_VALUE ){
			cardWidth = sizeConfig.getSize(SizeKey.CARD_BD_W);
		}
		else if( suggestWidth > 0 ) {
			cardWidth = suggestWidth;

			if( cardWidth > maxWidth ){
				cardWidth = maxWidth;
			}
		}
		else{
			cardWidth = 0;
		}

		// Run for its side effect: overriding subclasses recompute bodyHeight for the new
		// cardWidth.
		this.getDefaultHeight();
	}
	@Override
	public void onCountdownEnd(int suggestWidth) {
		mReady = true;

		onCountdownTick(suggestWidth);

		// update card layout
		if( this.borderEnabled )
		{
			// Requires setupCard to have run with the same borderEnabled, so that cardLayout or
			// the container is there to resize.
			RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getCardHeight());
			cardLayout.setLayoutParams(cardParams);
		}
		else{
			RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getCardHeight());
			this.container.setLayoutParams(cardParams);
		}

		if( listener != null )
		{
			// closeButton exists here because setupCard created it under the same listener check.
			RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(cardWidth, getCardHeight());
			closeButton.setLayoutParams(buttonParams);
		}

		// Subclasses rebuild their own views once the card size is final.
		this.onRelayout(suggestWidth);

		mReady = false;
	}

	protected void onRelayout(int suggestWidth) {}

	protected void updateSponsorIcon( int suggestWidth ) {
		// Hides adIconView when the width is under half the portrait width: 500 of 1080 is about
		// 0.46, so it is hidden, while 540 shows it.
		float ratio = (float)suggestWidth / sizeConfig.getPortraitWidth();

		if( ratio < 0.5f ) {
			if( adIconView != null )
			{
				adIconView.setVisibility(View.GONE);
			}
		}
		else{
			if( adIconView != null )
			{
				adIconView.setVisibility(View.VISIBLE);
			}
		}

	}

	protected int scaleToCard( int value ) {
		// Scales a design-width value to the current width and floors it; for example, value 200
		// at cardWidth 540 with design width 720 gives 150.
		return (int) Math.floor((float)cardWidth / sizeConfig.getSize(SizeKey.CARD_BD_W) * value);
	}
}
