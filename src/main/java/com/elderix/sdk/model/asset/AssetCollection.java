package com.elderix.sdk.model.asset;

import java.util.LinkedHashMap;

/**
 * A campaign's assets by slot, in JSON order.
 */
public class AssetCollection extends LinkedHashMap<AssetKey, Asset> {

    public boolean has(AssetKey key) {
        return get(key) != null;
    }

    public Asset getAsset(AssetKey key) {
        return get(key);
    }
}
