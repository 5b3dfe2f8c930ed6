package com.elderix.sdk.model.asset;

/**
 * Slot of an asset in a campaign. The JSON key in the campaign's "assets" object is the
 * lower-case name, for example "image1" or "call_to_action".
 */
public enum AssetKey {
    IMAGE1,
    IMAGE2,
    IMAGE3,
    IMAGE4,
    IMAGE5,
    IMAGE6,
    IMAGE7,
    IMAGE8,
    VIDEO,
    COVER,
    ICON,
    ICON1,
    TITLE1,
    DESC1,
    CALL_TO_ACTION,
    APP_NAME,
    APP_DESCRIPTION,
    ENDCARD1,
    ENDCARD2,
    ENDCARD3,
    INFO,
    ACTION_BUTTON;

    /**
     * Case-insensitive; unknown names give null.
     */
    public static AssetKey fromName(String name) {
        for (AssetKey key : values()) {
            if (key.name().equalsIgnoreCase(name)) {
                return key;
            }
        }
        return null;
    }
}
