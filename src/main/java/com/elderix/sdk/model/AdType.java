package com.elderix.sdk.model;

/**
 * Where an ad view is shown; passed to the card view factories.
 */
public enum AdType {
    BANNER,
    MULTIOFFER,
    NATIVE,
    SPLASH,
    STREAM,
    UNKNOWN,
    VIEW
}
