package com.elderix.sdk.model;

/**
 * Static helpers on campaign models.
 */
public class AdModelUtils {

    /**
     * Card type checks, as used by the stream views.
     */
    public static class CardType {
        public static boolean isVideo(com.elderix.sdk.model.card.CardType cardType) {
            return com.elderix.sdk.model.card.CardType.isVideo(cardType);
        }
    }
}
