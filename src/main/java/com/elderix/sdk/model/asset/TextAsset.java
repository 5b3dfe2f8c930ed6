/*
 * Text entry of a campaign's assets, built by Asset.fromJson for a "TEXT" type; it keeps only the
 * "text" string.
 */
package com.elderix.sdk.model.asset;

import org.json.JSONObject;

/**
 * A text asset: {"type": "TEXT", "text": ...}.
 */
public class TextAsset extends Asset {
    private final String text;

    TextAsset(int adId, String key, JSONObject json) {
        super(adId, key, json);
        // A missing "text" field gives an empty string.
        this.text = json.optString("text", "");
    }

    /**
     * Not a media file, so isDownloadable stays false as in Asset.
     */
    @Override
    public AssetSpec getType() {
        return AssetSpec.TEXT;
    }

    public String getText() {
        return text;
    }
}
