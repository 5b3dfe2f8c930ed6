package com.elderix.sdk.ui.view.card;

import android.content.Context;
import android.util.SparseBooleanArray;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.model.card.CardType;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.Map;

/**
 * Maps each card type to the factory of its card view. A card type with no registered factory is
 * not supported: forCardType returns null and getSupported reports false for it.
 */
public class AdViewFactory {

    private static final Map<CardType, AdViewEvents> factories = new EnumMap<CardType, AdViewEvents>(CardType.class);

    static {
        factories.put(CardType.CARD_IMAGE, new SingleImageView.SingleImageFactory());
        factories.put(CardType.CARD_IMAGE_PANORAMIC, new PanoramicAdView.PanoramicAdViewFactory());
        factories.put(CardType.CARD_IMAGE_SLIDESHOW, new SlideshowView.SlideshowFactory());
        factories.put(CardType.CARD_IMAGE_SLIDE, new SlideAdCard.SlideAdCardFactory());
        factories.put(CardType.CARD_IMAGE_EXPANDABLE, new ExpandableBrandCardView.ExpandableBrandCardFactory());
        factories.put(CardType.CARD_ANIMATION_SLIDER, new BrandCarouselView.CarouselFactory());
        factories.put(CardType.CARD_ANIMATION_SWIPE, new BrandCarouselView.CarouselFactory());
        factories.put(CardType.CARD_ANIMATION_SWIPE_BRANDCARD, new BrandCarouselView.CarouselFactory());
        factories.put(CardType.CARD_APP, new ExpandableAdCard.ExpandableAdCardFactory());
        factories.put(CardType.CARD_VIDEO, new AppCardView.AppCardFactory());
        factories.put(CardType.CARD_VIDEO_BANNER, new BannerVideoView.BannerVideoViewFactory());
        factories.put(CardType.CARD_VIDEO_VAST, new NativeVideoView.Creator());
        factories.put(CardType.NATIVE_VIDEO, new NativeVideoView.Creator());
        factories.put(CardType.CARD_WEBVIEW, new WebPageView.WebPageFactory());
    }

    private static SparseBooleanArray supported = null;

    private final JSONObject config;

    private AdViewFactory(JSONObject config) {
        this.config = config;
    }

    /**
     * A factory bound to one ad's config; create() picks the card view by the ad's card type.
     */
    public static AdViewFactory getInstance(JSONObject config) {
        return new AdViewFactory(config);
    }

    public static AdViewEvents forCardType(CardType cardType) {
        return cardType != null ? factories.get(cardType) : null;
    }

    /**
     * Indexed by CardType ordinal; true when a card view exists for that type.
     */
    public static synchronized SparseBooleanArray getSupported() {
        if (supported == null) {
            supported = new SparseBooleanArray();
            for (CardType type : CardType.values()) {
                supported.put(type.ordinal(), factories.containsKey(type));
            }
        }
        return supported;
    }

    /**
     * Null when the ad's card type has no card view. The ad's config options (HIDE_COUNTDOWN,
     * AUTO_PLAY...) are applied to the new view.
     */
    public AdBaseView create(Context context, AdType adType, AdModel adModel, AdViewEvents.Listener listener) {
        AdViewEvents factory = forCardType(adModel.getCardType());
        if (factory == null) return null;

        AdBaseView view = factory.create(context, adType, adModel, listener);
        if (view != null && config != null) {
            Map<String, Object> options = new java.util.HashMap<String, Object>();
            java.util.Iterator<String> keys = config.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                options.put(k, config.opt(k));
            }
            view.applyOptions(options);
        }
        return view;
    }
}
