package com.elderix.sdk.tracking;

/**
 * Ad events that are tracked and that trigger responses are bound to. The ordinal travels in
 * event bundles ("ad_event_type").
 */
public enum AdEventType {
    IMPRESSION,
    CLICK,
    CLICK_TRACKING,
    START,
    FIRST_QUARTILE,
    MIDPOINT,
    THIRD_QUARTILE,
    COMPLETE,
    MUTE,
    UNMUTE,
    PAUSE,
    RESUME,
    REWIND,
    REPLAY,
    PROGRESS,
    SKIP,
    CREATIVE_IMPRESSION,
    VIDEO_VIEW;

    /**
     * Key of the event in tracking requests, the lower-case name, for example
     * "creative_impression".
     */
    public static String toEventKey(AdEventType type) {
        return type.name().toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Case-insensitive; unknown names give null.
     */
    public static AdEventType fromName(String name) {
        for (AdEventType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}
