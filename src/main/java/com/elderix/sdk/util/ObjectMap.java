package com.elderix.sdk.util;

import java.util.HashMap;

/**
 * A plain key-value cache (get/put).
 */
public class ObjectMap<K, V> extends HashMap<K, V> {
    private static final long serialVersionUID = 1L;
}
