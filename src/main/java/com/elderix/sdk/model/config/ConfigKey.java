package com.elderix.sdk.model.config;

/**
 * Keys of a campaign's "effect_setting" object; the JSON key is the lower-case name, for example
 * "display_time".
 */
public enum ConfigKey {
    DISPLAY_TIME,
    TRANSITION_TIME,
    SPEED,
    SHUFFLE,
    DISMISS_TIME,
    PRESENTATION_TIME1,
    PRESENTATION_TIME2,
    PRESENTATION_TIME3
}
