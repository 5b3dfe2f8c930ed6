/*
 * Image entry of a campaign's assets; MediaAsset reads its url, size and dimensions, and this
 * class only tags the spec as IMAGE.
 */
package com.elderix.sdk.model.asset;

import org.json.JSONObject;

/**
 * An image asset.
 */
public class ImageAsset extends MediaAsset {

    ImageAsset(int adId, String key, JSONObject json) {
        super(adId, key, json);
    }

    /**
     * Factory that Asset.fromJson calls for an "IMAGE" type.
     */
    public static ImageAsset create(int adId, String key, JSONObject json) {
        return new ImageAsset(adId, key, json);
    }

    @Override
    public AssetSpec getType() {
        return AssetSpec.IMAGE;
    }
}
