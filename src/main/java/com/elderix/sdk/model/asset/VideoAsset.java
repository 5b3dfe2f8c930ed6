package com.elderix.sdk.model.asset;

import org.json.JSONObject;

/**
 * A video asset; adds "duration" (ms) and "label" (text shown beside the countdown).
 */
public class VideoAsset extends MediaAsset {
    private final int duration;
    private final String label;

    VideoAsset(int adId, String key, JSONObject json) {
        super(adId, key, json);
        this.duration = json.optInt("duration", 0);
        this.label = json.optString("label", "");
    }

    @Override
    public AssetSpec getType() {
        return AssetSpec.VIDEO;
    }

    public int getDuration() {
        return duration;
    }

    public String getLabel() {
        return label;
    }
}
