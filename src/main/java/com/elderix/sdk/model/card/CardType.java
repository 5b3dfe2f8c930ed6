package com.elderix.sdk.model.card;

/**
 * Card (creative layout) of a campaign, read from its "card_type" field. The ordinal indexes
 * AdViewFactory.getSupported().
 */
public enum CardType {
    CARD_IMAGE,
    CARD_IMAGE_PANORAMIC,
    CARD_IMAGE_SLIDESHOW,
    CARD_IMAGE_SLIDE,
    CARD_IMAGE_EXPANDABLE,
    CARD_ANIMATION_SLIDER,
    CARD_ANIMATION_SWIPE,
    CARD_ANIMATION_SWIPE_BRANDCARD,
    CARD_APP,
    CARD_VIDEO,
    CARD_VIDEO_BANNER,
    CARD_VIDEO_PULLDOWN,
    CARD_VIDEO_VAST,
    CARD_WEBVIEW,
    NATIVE_VIDEO;

    /**
     * Unknown or missing names give null.
     */
    public static CardType fromName(String name) {
        for (CardType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public static boolean isVideo(CardType type) {
        return type == CARD_VIDEO || type == CARD_VIDEO_BANNER || type == CARD_VIDEO_PULLDOWN || type == CARD_VIDEO_VAST
                || type == NATIVE_VIDEO;
    }

    public static boolean isVast(CardType type) {
        return type == CARD_VIDEO_VAST;
    }

    /**
     * Cards the user plays with (drag, swipe) rather than only taps.
     */
    public static boolean isInteractive(CardType type) {
        return type == CARD_IMAGE_PANORAMIC || type == CARD_ANIMATION_SLIDER
                || type == CARD_ANIMATION_SWIPE || type == CARD_ANIMATION_SWIPE_BRANDCARD;
    }
}
