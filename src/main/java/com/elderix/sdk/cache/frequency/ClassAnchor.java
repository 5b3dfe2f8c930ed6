package com.elderix.sdk.cache.frequency;

/**
 * A class of the SDK itself, used only for ClassAnchor.class.getClassLoader(): the loader that
 * loaded the SDK, through which optional host classes (the ad activities) are probed.
 */
public final class ClassAnchor {
    private ClassAnchor() {
    }
}
