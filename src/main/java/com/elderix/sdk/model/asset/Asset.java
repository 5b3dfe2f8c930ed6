package com.elderix.sdk.model.asset;

import org.json.JSONObject;

/**
 * One entry of a campaign's "assets" object: {"type": "IMAGE" | "VIDEO" | "TEXT", ...}.
 */
public abstract class Asset {

    public enum AssetSpec {
        IMAGE,
        VIDEO,
        TEXT
    }

    protected final int adId;
    protected final String key;
    protected final JSONObject json;

    protected Asset(int adId, String key, JSONObject json) {
        this.adId = adId;
        this.key = key;
        this.json = json;
    }

    /**
     * Builds the asset for its "type"; a missing or unknown type gives null.
     */
    public static Asset fromJson(int adId, String key, JSONObject json) {
        String type = json.optString("type", "");
        if (type.equalsIgnoreCase(AssetSpec.IMAGE.name())) {
            return ImageAsset.create(adId, key, json);
        } else if (type.equalsIgnoreCase(AssetSpec.VIDEO.name())) {
            return new VideoAsset(adId, key, json);
        } else if (type.equalsIgnoreCase(AssetSpec.TEXT.name())) {
            return new TextAsset(adId, key, json);
        }
        return null;
    }

    public abstract AssetSpec getType();

    /**
     * The asset's JSON key, for example "image1".
     */
    public String getKey() {
        return key;
    }

    /**
     * Images and videos are files to download; texts are not.
     */
    public boolean isDownloadable() {
        return false;
    }

    /**
     * Name used to count impressions per creative: the ad id and the asset key.
     */
    public String getCreativeName() {
        return adId + "_" + key;
    }
}
