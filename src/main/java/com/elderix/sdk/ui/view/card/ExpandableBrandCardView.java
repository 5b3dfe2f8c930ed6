/*
 * Builds a two-part ad card. A full-width image sits on top, and directly below it a white strip
 * holds an icon and up to two lines of info text; every view passes clicks to the shared click
 * listener. onLayoutReady creates the views and stores the image and strip in fields, so
 * onRelayout and relayoutViews can resize them later, which means onLayoutReady must run first.
 * The image height follows the IMAGE1 aspect ratio at the card width. The strip height and the
 * icon and text sizes come from SizeConfig values passed through scaleToCard, and getDefaultHeight
 * and createLayoutParams both add the two heights to get the card's total.
 */
package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.asset.ImageAsset;
import com.elderix.sdk.model.asset.TextAsset;
import com.elderix.sdk.util.ImageLoader2;

public class ExpandableBrandCardView extends AdCard {

    /**
     * Kept after onLayoutReady so onRelayout can give the image fresh layout params.
     */
    private ImageView adImageView = null;

    /**
     * The strip below the image. relayoutViews reads its current height, so it has to exist before
     * relayoutViews runs.
     */
    private RelativeLayout brandCardLayout = null;

    /**
     * The image spans the card width, takes its height from calcBodyHeight for IMAGE1 and gets a
     * top margin of one borderSize.
     */
    private RelativeLayout.LayoutParams createImageLayoutParams() {
        RelativeLayout.LayoutParams imageLayoutParams;
        imageLayoutParams = new RelativeLayout.LayoutParams(
                this.cardWidth, this.calcBodyHeight(AssetKey.IMAGE1));
        imageLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageLayoutParams.topMargin = this.borderSize;

        return imageLayoutParams;
    }

    /**
     * The strip is as wide as the card and as tall as the scaled EXPANDABLE_BRANDCARD_CARD_HEIGHT.
     * Its BELOW rule on id 10001 puts it under the image view, which onLayoutReady gives that id.
     */
    private RelativeLayout.LayoutParams createCardLayoutParams() {
        RelativeLayout.LayoutParams cardLayoutParams;
        cardLayoutParams = new RelativeLayout.LayoutParams(this.cardWidth,
                this.scaleToCard(this.sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT)));
        cardLayoutParams.addRule(RelativeLayout.BELOW, 10001);
        cardLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        return cardLayoutParams;
    }

    /**
     * The icon is square: the scaled icon size is used for both width and height, and it is
     * centred vertically in the strip.
     */
    private RelativeLayout.LayoutParams createIconLayoutParams() {
        int iconSize = this.scaleToCard(this.sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_BRANDCARD_ICON_SIZE));
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(
                iconSize, iconSize);
        iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconLayoutParams.leftMargin = this.scaleToCard(
                this.sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_BRANDCARD_ICON_LEFT_MARGIN));

        return iconLayoutParams;
    }

    /**
     * The text has a fixed scaled width and wrap-content height, so the two-line limit on the
     * title decides how tall it gets.
     */
    private RelativeLayout.LayoutParams createTextLayoutParams() {
        RelativeLayout.LayoutParams textLayoutParams;
        textLayoutParams = new RelativeLayout.LayoutParams(
                this.scaleToCard(this.sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_BRANDCARD_TEXT_WIDTH)),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        textLayoutParams.leftMargin = this.scaleToCard(
                this.sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_BRANDCARD_TEXT_LEFT_MARGIN));

        return textLayoutParams;
    }

    /**
     * Returns the image params with the strip height added, so one area covers both parts. For
     * example, a 450 px body and a 120 px strip give a height of 570, with the image's centring
     * and top margin kept.
     */
    @Override
    protected RelativeLayout.LayoutParams createLayoutParams() {
        RelativeLayout.LayoutParams imageLayoutParams = this.createImageLayoutParams();
        RelativeLayout.LayoutParams layoutParams = this.createCardLayoutParams();
        imageLayoutParams.height = imageLayoutParams.height + layoutParams.height;
        return imageLayoutParams;
    }

    @Override
    public void relayoutViews() {
        // Nothing happens until both the container and the content view exist.
        if (container != null && contentView != null) {
            if (SdkConfig.debugMode) {
                RelativeLayout.LayoutParams layoutParams =
                        new RelativeLayout.LayoutParams(
                                cardWidth,
                                this.calcBodyHeight(AssetKey.IMAGE1) + borderSize +
                                        this.brandCardLayout.getLayoutParams().height);
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                layoutParams.topMargin = borderSize * 4;
                // The debug text is removed and added back before the content view, so it ends up
                // below the content in drawing order.
                container.removeView(debugText);
                debugText.setLayoutParams(layoutParams);
                container.addView(debugText);
            }

            // addView fails for a view that still has a parent, so the content view is taken out
            // before it gets its new params and goes back in.
            container.removeView(contentView);

            // The height is the body plus one border plus the strip's current height, and the top
            // margin is four borders.
            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(
                            cardWidth,
                            this.calcBodyHeight(AssetKey.IMAGE1) + borderSize +
                                    this.brandCardLayout.getLayoutParams().height);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.topMargin = borderSize * 4;
            contentView.setLayoutParams(layoutParams);
            container.addView(contentView);
        }
    }

    public ExpandableBrandCardView(Context context, AdType adType,
            AdModel adModel, AdViewEvents.Listener listener) {
        super(context, adType, adModel, listener);
    }

    @Override
    protected void onLayoutReady(RelativeLayout layout) {
        // The image gets id 10001 because the strip's BELOW rule, the ad icon and the sponsor icon
        // all anchor to it.
        this.adImageView = new ImageView(this.context);
        final ImageView imageView = this.adImageView;
        imageView.setId(10001);
        imageView.setBackgroundColor(Color.WHITE);
        imageView.setScaleType(ScaleType.FIT_XY);
        imageView.setLayoutParams(this.createImageLayoutParams());
        imageView.setOnClickListener(this.clickListener);
        this.loadImage(AssetKey.IMAGE1, imageView);

        this.brandCardLayout = new RelativeLayout(context);
        final RelativeLayout cardLayout = this.brandCardLayout;
        cardLayout.setId(10002);
        cardLayout.setLayoutParams(this.createCardLayoutParams());
        cardLayout.setOnClickListener(this.clickListener);
        cardLayout.setBackgroundColor(Color.WHITE);

        // The icon and title live inside the strip, so their vertical centring is relative to the
        // strip and not the whole card.
        this.iconView = new ImageView(this.context);
        final ImageView icon = this.iconView;
        icon.setLayoutParams(this.createIconLayoutParams());
        icon.setOnClickListener(this.clickListener);
        this.loadImage(AssetKey.ICON, icon);
        cardLayout.addView(icon);

        this.titleView = new TextView(this.context);
        TextView title = this.titleView;
        title.setMaxLines(2);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.scaleToCard(this.sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_BRANDCARD_TEXT_SIZE)));
        title.setLayoutParams(this.createTextLayoutParams());
        title.setOnClickListener(this.clickListener);
        // The INFO asset is cast to TextAsset, so the model has to hold a text asset under that
        // key.
        TextAsset info = (TextAsset) this.adModel.getAsset(AssetKey.INFO);
        title.setText(info.getText());
        cardLayout.addView(title);

        ImageLoader2.addViews(layout, new View[]{imageView, cardLayout});
        this.addShadows((ViewGroup)layout);

        if (!this.hideAdIcon) {
            this.extraView = this.createAdIcon(false, 10001);
            if (this.extraView != null) {
                layout.addView(this.extraView);
            }
        }

        if (!this.hideSponsorIcon) {
            this.adIconView = this.createSponsorIcon(this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_W),
                    this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_H),
                    this.sizeConfig.getSize(SizeConfig.SizeKey.AD_SPONSOR_ICON_MG), false, 10001, false, false);
            if (this.adIconView != null) {
                layout.addView(this.adIconView);
            }
        }
    }

    /**
     * Scales the IMAGE1 height by card width over image width, adds the scaled strip height and
     * stores the sum in bodyHeight as well. For example, a 600x300 image on a 900 px card gives
     * 300 × 1.5 = 450, plus the strip.
     */
    @Override
    public int getDefaultHeight() {
        ImageAsset imageAsset = (ImageAsset) this.adModel.getAsset(AssetKey.IMAGE1);
        int imageWidth = imageAsset.getWidth();
        int imageHeight = imageAsset.getHeight();
        int defaultHeight;
        // Returns 0 when the image width is 0.
        if (imageWidth == 0) {
            defaultHeight = 0;
        } else {
            this.bodyHeight = (int)((float)imageHeight * ((float)this.cardWidth / (float)imageWidth));
            this.bodyHeight = this.bodyHeight + this.scaleToCard(
                    this.sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_BRANDCARD_CARD_HEIGHT));
            defaultHeight = this.bodyHeight;
        }

        return defaultHeight;
    }

    @Override
    protected void onRelayout(int orientation) {
        // Every size-dependent value is rebuilt with the same helpers used at creation, so a
        // relayout matches a fresh build. The fields set in onLayoutReady must already exist.
        super.onRelayout(orientation);
        this.adImageView.setLayoutParams(this.createImageLayoutParams());
        this.brandCardLayout.setLayoutParams(this.createCardLayoutParams());
        this.iconView.setLayoutParams(this.createIconLayoutParams());
        this.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                this.scaleToCard(this.sizeConfig.getSize(SizeConfig.SizeKey.EXPANDABLE_BRANDCARD_TEXT_SIZE)));
        this.titleView.setLayoutParams(this.createTextLayoutParams());
        this.updateSponsorIcon(orientation);
    }

    /**
     * Creates this card type through the AdViewEvents create call.
     */
    public static class ExpandableBrandCardFactory implements AdViewEvents {
        @Override
        public AdBaseView create(Context context, AdType adType,
                AdModel adModel, AdViewEvents.Listener listener) {
            return new ExpandableBrandCardView(context, adType, adModel, listener);
        }
    }
}
