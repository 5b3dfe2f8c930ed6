package com.elderix.sdk.config;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per placement group display settings of the serving config (the "ad_specs" object of
 * AdConfig): {"<group>": {"dismiss_time": ms, "types": ["VIDEO", "IMAGE"]}}.
 */
public class PlacementSettings {
    private final JSONObject json;

    public PlacementSettings(JSONObject json) {
        this.json = json != null ? json : new JSONObject();
    }

    /**
     * The group's spec, or null when the group has none.
     */
    public AdSpec getAdSpec(String group) {
        JSONObject spec = group != null ? this.json.optJSONObject(group) : null;
        return spec != null ? new AdSpec(spec) : null;
    }

    public static class AdSpec {
        private final long dismissTime;
        private final String[] types;

        AdSpec(JSONObject json) {
            this.dismissTime = json.optLong("dismiss_time", -1L);
            JSONArray array = json.optJSONArray("types");
            this.types = new String[array != null ? array.length() : 0];
            for (int i = 0; i < this.types.length; i++) {
                this.types[i] = array.optString(i);
            }
        }

        public long getDismissTime() {
            return this.dismissTime;
        }

        /**
         * The card kinds the spec applies to: "VIDEO" and/or "IMAGE".
         */
        public String[] getTypes() {
            return this.types;
        }
    }
}
