/*
 * Extends the slide card with a bar, id 10002, placed under the image area (id 10001); the bar
 * shows the app name and description and acts as the download button. SlideAdCard's attach and
 * layout paths build the images first, and this class then adds the bar. That order lets the BELOW
 * rule and addShadows find both ids, so the shadows reach the bar's bottom. getDefaultHeight
 * counts the bar in bodyHeight, and onRelayout rescales every bar size after the width changes.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.manager.SizeConfig.SizeKey;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.TextAsset;
import com.elderix.sdk.util.ImageLoader2;

/**
 * A slide card with an app info bar (name and description) below the images that acts as a download button.
 */
public class ExpandableAdCard extends SlideAdCard {

	private static final int grayColor2 = Color.parseColor("#999999");

	public ExpandableAdCard(Context context, AdType adType, AdModel model, AdViewEvents.Listener listener) {
		super(context, adType, model, listener);
	}

	/**
	 * The bar is as wide as the card, uses its configured height scaled, and is centered under the
	 * image area.
	 */
	private RelativeLayout.LayoutParams createCardParams() {
		RelativeLayout.LayoutParams cardParams = new RelativeLayout.LayoutParams(cardWidth, scaleToCard(sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_CARD_HEIGHT)));

		cardParams.addRule(RelativeLayout.BELOW, 10001);
		cardParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

		return cardParams;
	}

	/**
	 * The text column is vertically centered with a scaled left margin.
	 */
	private RelativeLayout.LayoutParams createAppNameParams() {
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		labelParams.addRule(RelativeLayout.CENTER_VERTICAL);
		labelParams.leftMargin = scaleToCard(sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_LEFT_MARGIN));

		return labelParams;
	}

	private LinearLayout.LayoutParams createTextParams() {
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(scaleToCard(sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_TEXT_AREA_WIDTH)), RelativeLayout.LayoutParams.WRAP_CONTENT);

		return textParams;
	}

	@Override
	public void onLayoutChanged(int index) {
		// The parent adds the slide images first, so 10001 exists for the bar's BELOW rule.
		super.onLayoutChanged(index);
		addImages(this.container);
	}

	@Override
	public void attachWithIndex(RelativeLayout container, int index, boolean borderEnabled)
	{
		// Same order on attach: the parent builds the images, then the bar is added.
		super.attachWithIndex(container, index, borderEnabled);
		addImages(container);
	}

	/**
	 * Private like SlideAdCard's addImages, so it does not replace that method; both run, the
	 * parent's first.
	 */
	private void addImages(RelativeLayout cardContainer) {
		downloadButton = new RelativeLayout(context);
		downloadButton.setId(10002);

		RelativeLayout.LayoutParams cardParams = createCardParams();
		downloadButton.setLayoutParams(cardParams);
		downloadButton.setBackgroundDrawable(resourceLoader.getDrawable("btn_download_nm.jpg"));
		// Clicks actually arrive through the touch listener below, which consumes every event.
		downloadButton.setOnClickListener(clickListener);
		downloadButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Returning true consumes each event, so the view's own click handling is skipped.
				// ACTION_UP restores the normal drawable and calls clickListener directly, while
				// ACTION_CANCEL only restores the drawable.
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					((RelativeLayout) view).setBackgroundDrawable(resourceLoader.getDrawable("btn_download_at.jpg"));
					break;

				case MotionEvent.ACTION_UP:
					((RelativeLayout) view).setBackgroundDrawable(resourceLoader.getDrawable("btn_download_nm.jpg"));
					clickListener.onClick(view);
					break;

				case MotionEvent.ACTION_CANCEL:
					((RelativeLayout) view).setBackgroundDrawable(resourceLoader.getDrawable("btn_download_nm.jpg"));
					break;
				}

				return true;
			}
		});

		textArea = new LinearLayout(context);
		textArea.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams labelParams = createAppNameParams();
		textArea.setLayoutParams(labelParams);

		appNameText = new TextView(context);
		// The casts require APP_NAME and APP_DESCRIPTION to be text assets present in the model.
		TextAsset appNameAsset = (TextAsset) this.adModel.getAsset(AssetKey.APP_NAME);
		ImageLoader2.applyTextStyle(appNameText, 101, appNameAsset.getText(), scaleToCard(sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE)), Color.BLACK, true, false, 0);
		appNameText.setLayoutParams(createTextParams());

		appDescText = new TextView(context);
		// The description is capped at two gray lines, with its size scaled like the name.
		appDescText.setMaxLines(2);
		appDescText.setTextColor(grayColor2);
		appDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToCard(sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE)));

		TextAsset appDescAsset = (TextAsset) this.adModel.getAsset(AssetKey.APP_DESCRIPTION);

		appDescText.setText(appDescAsset.getText());

		textArea.addView(appNameText);
		textArea.addView(appDescText);

		downloadButton.addView(textArea);

		cardContainer.addView(downloadButton);

		// Shadows are added after the bar so that addShadows sees id 10002.
		this.addShadows(cardContainer);
	}

	@Override
	public int getDefaultHeight() {
		// Same as SlideAdCard but adds the bar height: a 1200x600 image on a 600-wide card gives
		// 300 plus the scaled bar height.
		ImageAsset imgAsset = (ImageAsset) this.adModel.getAsset(AssetKey.IMAGE1);
		int imgWidth = imgAsset.getWidth();
		int imgHeight = imgAsset.getHeight();

		// When both dimensions are 0 this returns 0 and leaves bodyHeight unchanged.
		if( imgWidth == 0 && imgHeight == 0 )
			return 0;

		bodyHeight = (int)(imgHeight * ((float)cardWidth / imgWidth))
					+ scaleToCard(sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_CARD_HEIGHT));

		return bodyHeight;
	}

	@Override
	protected void onRelayout(int suggestWidth) {
		// The parent resizes the images first; then every bar size is rebuilt from the new
		// cardWidth.
		super.onRelayout(suggestWidth);

		downloadButton.setLayoutParams(createCardParams());

		textArea.setLayoutParams(createAppNameParams());
		appNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToCard(sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPNAME_TEXT_SIZE)));
		appNameText.setLayoutParams(createTextParams());

		appDescText.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleToCard(sizeConfig.getSize(SizeKey.EXPANDABLE_APPCARD_APPDESC_TEXT_SIZE)));
	}

	/**
	 * Factory that creates this card for the given ad.
	 */
	public static class ExpandableAdCardFactory implements AdViewEvents {
		@Override
		public AdBaseView create(Context context, AdType adType, AdModel model, AdViewEvents.Listener listener) {
			return new ExpandableAdCard(context, adType, model, listener);
		}
	}
}
