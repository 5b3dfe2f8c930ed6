package com.elderix.sdk.config;

import com.elderix.sdk.model.asset.Asset;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The prefetch channel of the serving config (the "channel" object of AdConfig): how much may be
 * downloaded ahead of time, per ad source (placement group), and for how long the settings hold.
 *
 * JSON: {"period": ms (0 = no expiry), "look_ahead": ms, "device_report": bool,
 * "mobile_prefetch": bool, "cache_limit": bytes (0 = none), "asset_specs": ["IMAGE", "VIDEO"],
 * "source_limits": {"<group>" | "default": {"max_preload_count": n,
 * "asset_counts": {"<count>": {"max_count": n, "request_limit": n}}}}}
 */
public class AdChannel {
    private final JSONObject json;
    private final long validUntil;

    public AdChannel(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
        long period = this.json.optLong("period", 0L);
        this.validUntil = period > 0L ? System.currentTimeMillis() + period : Long.MAX_VALUE;
    }

    /**
     * False once the channel's period has passed since the config was read.
     */
    public boolean isValid() {
        return System.currentTimeMillis() < this.validUntil;
    }

    public long getLookAhead() {
        return this.json.optLong("look_ahead", 0L);
    }

    public boolean isDeviceReportEnabled() {
        return this.json.optBoolean("device_report", false);
    }

    public boolean isMobilePrefetchEnabled() {
        return this.json.optBoolean("mobile_prefetch", false);
    }

    /**
     * Bytes the SDK's storage may hold before prefetching stops; 0 means no limit.
     */
    public long getCacheLimit() {
        return this.json.optLong("cache_limit", 0L);
    }

    /**
     * The asset kinds this channel prefetches, or null when it does not restrict them.
     */
    public List<Asset.AssetSpec> getAssetSpecs() {
        JSONArray specs = this.json.optJSONArray("asset_specs");
        if (specs == null) {
            return null;
        }
        List<Asset.AssetSpec> result = new ArrayList<Asset.AssetSpec>();
        for (int i = 0; i < specs.length(); i++) {
            for (Asset.AssetSpec spec : Asset.AssetSpec.values()) {
                if (spec.name().equalsIgnoreCase(specs.optString(i))) {
                    result.add(spec);
                }
            }
        }
        return result;
    }

    /**
     * The limits of one ad source, or the "default" ones when it has none of its own.
     */
    public RequestPolicy getSourceLimit(String sourceId) {
        JSONObject limits = this.json.optJSONObject("source_limits");
        JSONObject limit = null;
        if (limits != null) {
            limit = sourceId != null ? limits.optJSONObject(sourceId) : null;
            if (limit == null) {
                limit = limits.optJSONObject("default");
            }
        }
        return new RequestPolicy(limit);
    }

    public static class RequestPolicy {
        private final JSONObject json;

        RequestPolicy(JSONObject json) {
            this.json = json != null ? json : new JSONObject();
        }

        public int getMaxPreloadCount() {
            return this.json.optInt("max_preload_count", 1);
        }

        /**
         * The entry for count, or else the one with the highest count below it; null when there
         * is none.
         */
        public AssetCount getAssetCount(int count) {
            JSONObject counts = this.json.optJSONObject("asset_counts");
            if (counts == null) {
                return null;
            }
            JSONObject best = null;
            int bestKey = Integer.MIN_VALUE;
            Iterator<String> keys = counts.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    int k = Integer.parseInt(key);
                    if (k <= count && k > bestKey && counts.optJSONObject(key) != null) {
                        bestKey = k;
                        best = counts.optJSONObject(key);
                    }
                } catch (NumberFormatException e) {
                    ;
                }
            }
            return best == null ? null : new AssetCount(best);
        }
    }

    public static class AssetCount {
        private final JSONObject json;

        AssetCount(JSONObject json) {
            this.json = json;
        }

        public int getMaxCount() {
            return this.json.optInt("max_count", 0);
        }

        public int getRequestLimit() {
            return this.json.optInt("request_limit", 0);
        }
    }
}
