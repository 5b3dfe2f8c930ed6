package com.elderix.sdk.config;

/**
 * The SDK's own version, sent to the config server (sv=) and filled into the SDK_VERSION macro.
 */
public class SdkInfo {
    // Placeholder: the code does not imply a value.
    public static final int VERSION = 1;
}
