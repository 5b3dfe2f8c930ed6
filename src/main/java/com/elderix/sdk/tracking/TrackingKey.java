package com.elderix.sdk.tracking;

/**
 * Keys of tracking records; the JSON key is the lower-case name.
 */
public enum TrackingKey {
    CREATIVE_ID,
    DURATION,
    ENGAGED,
    IMPRESSIONS,
    IMPRESSION_SUBTOTAL,
    ITEM_ID,
    PROVIDER_ID,
    REUSE,
    TOKEN,
    TOTAL_FILE_SIZE
}
