/*
 * Shows whichever of the model's IMAGE1 to IMAGE3 assets are present, stacked over a white
 * background view with id 10001, and cross-fades between them. slideRunnable ticks every 100 ms
 * through handler, and each tick calls advanceSlide. advanceSlide adds the real elapsed time and,
 * once displayTime has passed, fades the current image out and the next one in over
 * transitionTime. attach resets the timer and starts the ticks, detach removes them, and
 * onRelayout stops, resizes and restarts them. All images share IMAGE1's body height at the
 * current card width.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.elderix.sdk.manager.SizeConfig.SizeKey;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.config.ConfigKey;

import java.util.ArrayList;

public class SlideAdCard extends AdCard {

	/**
	 * Order here is display order; keys missing from the model are skipped.
	 */
	private static final AssetKey[] imageTypes = { AssetKey.IMAGE1, AssetKey.IMAGE2, AssetKey.IMAGE3 };

	/**
	 * Stays -1 until addImages finds at least one image.
	 */
	protected int currentIndex = -1;
	/**
	 * A value of -1 means the next advanceSlide call only records the time.
	 */
	protected long lastTimeMillis = -1;
	protected long elapsedMillis = 0;

	/**
	 * Defaults in milliseconds, replaced by model config when present.
	 */
	protected long displayTime = 3000;
	protected long transitionTime = 500;

	protected View backgroundView = null;

	public SlideAdCard(Context context, AdType adType, AdModel model, AdViewEvents.Listener listener) {
		super(context, adType, model, listener);

		if( adModel.hasConfig(ConfigKey.TRANSITION_TIME) )
		{
			this.transitionTime = (long)adModel.getConfig(ConfigKey.TRANSITION_TIME);
		}

		if( adModel.hasConfig(ConfigKey.DISPLAY_TIME) )
		{
			this.displayTime = (long)adModel.getConfig(ConfigKey.DISPLAY_TIME);
		}

		// Negative values from config become 0.
		if( this.transitionTime < 0 )
		{
			this.transitionTime = 0;
		}
		if( this.displayTime < 0 )
		{
			this.displayTime = 0;
		}
	}

	protected RelativeLayout.LayoutParams createImageParams() {
		// Every image uses IMAGE1's computed height.
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(cardWidth, calcBodyHeight(AssetKey.IMAGE1));

		imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// The top margin skips the border and the bordered top padding, for example border 4 plus
		// padding 20 gives 24.
		imageParams.topMargin = borderSize + (this.borderEnabled ? sizeConfig.getSize(SizeKey.CARD_T_BTM_PD) : 0);

		return imageParams;
	}

	@Override
	public void onLayoutChanged(int index) {
		super.onLayoutChanged(index);
		addImages(this.container);
	}

	@Override
	public void attachWithIndex(RelativeLayout container, int index, boolean borderEnabled)
	{
		super.attachWithIndex(container, index, borderEnabled);
		addImages(container);
	}

	@Override
	protected RelativeLayout.LayoutParams createLayoutParams() {
		return createImageParams();
	}

	private void addImages(RelativeLayout cardContainer) {
		// One params object is shared by the background and every image view.
		RelativeLayout.LayoutParams imageParams = createImageParams();

		// 10001 ~ background view
		backgroundView = new View(context);
		backgroundView.setLayoutParams(imageParams);
		backgroundView.setBackgroundColor(Color.WHITE);
		backgroundView.setId(10001);
		cardContainer.addView(backgroundView);

		imageViews = new ArrayList<View>();

		for( AssetKey imageType : imageTypes )
		{
			if( adModel.hasAsset(imageType) )
			{
				ImageView imageView = new ImageView(context);
				imageView.setScaleType(ImageView.ScaleType.FIT_START);
				imageView.setLayoutParams(imageParams);
				imageView.setOnClickListener(clickListener);

				// Images start transparent and invisible; only the first one is then shown fully.
				ViewHelper.setAlpha(imageView, 0f);
				imageView.setVisibility(View.INVISIBLE);

				this.loadImage(imageType, imageView);

				imageViews.add(imageView);
				cardContainer.addView(imageView);
			}
		}

		// The timer restarts with the new views.
		this.lastTimeMillis = -1;
		if( imageViews.size() > 0 )
		{
			this.currentIndex = 0;

			View currentView = imageViews.get(this.currentIndex);
			currentView.setVisibility(View.VISIBLE);
			ViewHelper.setAlpha(currentView, 1f);
		}

		if( !this.hideAdIcon ) {
			this.extraView = createAdIcon(false, 10001);
			if( this.extraView != null )
				cardContainer.addView(this.extraView);
		}

		if( !this.hideSponsorIcon ) {
			this.adIconView = createSponsorIcon(sizeConfig.getSize(SizeKey.AD_SPONSOR_ICON_W), sizeConfig.getSize(SizeKey.AD_SPONSOR_ICON_H), sizeConfig.getSize(SizeKey.AD_SPONSOR_ICON_MG), false, 10001, false, false);
			if( this.adIconView != null )
				cardContainer.addView(this.adIconView);
		}

		// Sponsor icon visibility follows the current card width.
		this.updateSponsorIcon(cardWidth);
	}

	@Override
	protected void onRelayout(int suggestWidth) {

		// Pending ticks are removed first, so the restart below leaves a single chain.
		if( this.handler != null )
		{
			this.handler.removeCallbacks(this.slideRunnable);
		}

		RelativeLayout.LayoutParams imageParams = createImageParams();
		this.backgroundView.setLayoutParams(imageParams);

		for (View view : imageViews) {
			view.clearAnimation();
			ImageView imageView = (ImageView)view;
			// Each image gets new params built from the updated cardWidth.
			imageView.setLayoutParams(createImageParams());
		}

		// advanceSlide returns true on every path, so the tick is always reposted.
		if( this.advanceSlide(System.currentTimeMillis()) )
		{
			if( this.handler != null )
			{
				this.handler.postDelayed(this.slideRunnable, 100);
			}
		}

		this.updateSponsorIcon(suggestWidth);

		this.relayoutViews();
	}

	@Override
	public int getDefaultHeight() {
		// bodyHeight becomes IMAGE1's height scaled to cardWidth: 1200x800 on a 600-wide card
		// gives 400. When both dimensions are 0 this returns 0 and leaves bodyHeight as it was.
		ImageAsset imgAsset = (ImageAsset) this.adModel.getAsset(AssetKey.IMAGE1);
		int imgWidth = imgAsset.getWidth();
		int imgHeight = imgAsset.getHeight();

		if( imgWidth == 0 && imgHeight == 0 )
			return 0;

		bodyHeight = (int)(imgHeight * ((float)cardWidth / imgWidth));

		return bodyHeight;
	}

	/**
	 * Fades view1 out and view2 in over transitionTime; view1 is hidden only when its fade ends,
	 * and view2 is shown when its fade starts.
	 */
	private void animateSwap(int viewIndex1, int viewIndex2) {
		final View view1 = imageViews.get(viewIndex1);
		final View view2 = imageViews.get(viewIndex2);

		ViewPropertyAnimator.animate(view1).alpha(0f).setDuration(this.transitionTime).setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				view1.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		}).start();

		ViewPropertyAnimator.animate(view2).alpha(1f).setDuration(this.transitionTime).setListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				view2.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		}).start();
	}

	protected boolean advanceSlide(long currentTimeMillis)
	{
		// The first call after a reset only records the time.
		if( this.lastTimeMillis == -1 )
		{
			this.lastTimeMillis = currentTimeMillis;
		}
		else
		{
			this.elapsedMillis += currentTimeMillis - this.lastTimeMillis;
			this.lastTimeMillis = currentTimeMillis;

			// With displayTime 3000 and transitionTime 500, elapsedMillis is set to -500 after a
			// swap, so the next swap comes 3500 ms later, counting the fade. The index wraps, so
			// with three images index 2 goes to 0.
			if( this.elapsedMillis > this.displayTime )
			{
				// Holds the outgoing index before currentIndex moves on.
				int nextIndex = this.currentIndex;
				this.currentIndex = (this.currentIndex + 1) % (this.imageViews.size());

				this.animateSwap(nextIndex, this.currentIndex);

				this.elapsedMillis = -this.transitionTime;
			}
		}

		return true;
	}

	@Override
	public boolean attach()
	{
		if( !super.attach() )
			return false;

		// Reset so the display period starts fresh on each attach.
		this.lastTimeMillis = -1;
		this.elapsedMillis = 0;

		if( this.advanceSlide(System.currentTimeMillis()) )
		{
			if( this.handler != null )
			{
				// Removing first keeps a single chain of 100 ms ticks after repeated attaches.
				this.handler.removeCallbacks(this.slideRunnable);
				this.handler.postDelayed(this.slideRunnable, 100);
			}
		}

		return true;
	}

	@Override
	public boolean detach()
	{
		if( !super.detach() )
			return false;

		if( this.handler != null )
		{
			// Stops the slideshow; attach starts it again.
			this.handler.removeCallbacks(this.slideRunnable);
		}

		return true;
	}

	private Runnable slideRunnable = new Runnable() {
		@Override
		public void run() {
			// Any exception ends the chain, since the repost is skipped and nothing is rethrown.
			try {
				if( SlideAdCard.this.advanceSlide(System.currentTimeMillis()) )
				{
					if( SlideAdCard.this.handler != null )
					{
						SlideAdCard.this.handler.postDelayed(SlideAdCard.this.slideRunnable, 100);
					}
				}
			}
			catch (Exception e) {
			}
		}
	};

	/**
	 * Factory that creates a SlideAdCard for the given ad.
	 */
	public static class SlideAdCardFactory implements AdViewEvents {
		@Override
		public AdBaseView create(Context context, AdType adType, AdModel model, AdViewEvents.Listener listener) {
			return new SlideAdCard(context, adType, model, listener);
		}
	}
}
