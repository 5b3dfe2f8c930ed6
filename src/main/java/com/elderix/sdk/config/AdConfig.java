package com.elderix.sdk.config;

import com.elderix.sdk.model.card.CardType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The ad serving config downloaded from SdkConfig.CONFIG_URL (or CRYSTAL_URL). Read-only; built
 * with fromJson. Times are in ms, sizes in bytes. Missing fields take the defaults below.
 *
 * JSON: {"version": long, "enabled": bool,
 *  "base_url", "campaign_url", "ad_unit_url", "asset_url", "tag_settings_url",
 *  "audience_tag_url", "geo_info_url", "landing_url": string,
 *  "open_in_webview": bool, "ad_list_guard_time": ms (600000), "source_refresh_time": ms (60000),
 *  "source_tag": string, "block_window": ms, "retention": ms, "min_interval": ms,
 *  "disabled_cards": [CardType names], "cache_size": int, "cache_expiry": ms,
 *  "schedule": {"interval": ms}, "caps": {"placements": {key: ms}, "ads": {key: ms}},
 *  "impression": {"threshold": %, "delay": ms, "video_threshold": %, "video_delay": ms,
 *                 "on_start": bool, "sampling_rate": 0..1},
 *  "creative": {"cover_timeout": ms}, "storage": {"cache_limit": bytes},
 *  "priority_weight": double, "score_threshold": double,
 *  "whitelist": [device ids], "placeholder_delays": {placement: ms}, "expiries": {group: ms},
 *  "viewability": {...}, "serving_settings": {...},
 *  "channel": {see AdChannel}, "ad_specs": {see PlacementSettings}}
 */
public class AdConfig {
    private final JSONObject json;
    private final AdChannel channel;
    private final PlacementSettings placementSettings;
    private final CacheStore cacheStore = new CacheStore();

    private AdConfig(JSONObject json) {
        this.json = json;
        this.channel = new AdChannel(json.optJSONObject("channel"));
        this.placementSettings = new PlacementSettings(json.optJSONObject("ad_specs"));
    }

    /**
     * Null for a null object.
     */
    public static AdConfig fromJson(JSONObject json) {
        return json != null ? new AdConfig(json) : null;
    }

    public JSONObject toJson() {
        return this.json;
    }

    private JSONObject section(String name) {
        JSONObject section = this.json.optJSONObject(name);
        return section != null ? section : new JSONObject();
    }

    private String url(String name) {
        return this.json.isNull(name) ? null : this.json.optString(name, null);
    }

    public long getVersion() {
        return this.json.optLong("version", 0L);
    }

    public boolean isEnabled() {
        return this.json.optBoolean("enabled", false);
    }

    /**
     * True for a config that came from the server, i.e. one with a version.
     */
    public boolean isReady() {
        return this.getVersion() > 0L;
    }

    // server addresses

    public String getBaseUrl() {
        return this.url("base_url");
    }

    public String getCampaignUrl() {
        return this.url("campaign_url");
    }

    public String getAdUnitUrl() {
        return this.url("ad_unit_url");
    }

    public String getAssetUrl() {
        return this.url("asset_url");
    }

    public String getTagSettingsUrl() {
        return this.url("tag_settings_url");
    }

    public String getAudienceTagUrl() {
        return this.url("audience_tag_url");
    }

    public String getGeoInfoUrl() {
        return this.url("geo_info_url");
    }

    public String getLandingUrl() {
        return this.url("landing_url");
    }

    public boolean isOpenInWebView() {
        return this.json.optBoolean("open_in_webview", false);
    }

    // ad source refresh

    public long getAdListGuardTime() {
        return this.json.optLong("ad_list_guard_time", 1000L * 60 * 10);
    }

    public long getSourceRefreshTime() {
        return this.json.optLong("source_refresh_time", 1000L * 60);
    }

    public String getSourceTag() {
        return this.url("source_tag");
    }

    // serving rules

    public long getBlockWindow() {
        return this.json.optLong("block_window", 0L);
    }

    public long getRetention() {
        return this.json.optLong("retention", 0L);
    }

    /**
     * The minimum interval between two impressions of a campaign in a placement: the placement
     * config's "min_interval" when set, else this config's.
     */
    public long getWindowFor(JSONObject placementConfig) {
        long window = this.json.optLong("min_interval", 0L);
        return placementConfig != null ? placementConfig.optLong("min_interval", window) : window;
    }

    public boolean isCardDisabled(CardType cardType) {
        JSONArray disabled = this.json.optJSONArray("disabled_cards");
        if (cardType == null || disabled == null) {
            return false;
        }
        for (int i = 0; i < disabled.length(); i++) {
            if (cardType.name().equalsIgnoreCase(disabled.optString(i))) {
                return true;
            }
        }
        return false;
    }

    public int getCacheSize() {
        return this.json.optInt("cache_size", 0);
    }

    public long getCacheExpiry() {
        return this.json.optLong("cache_expiry", 0L);
    }

    /**
     * The background fetch schedule, or null when the config has none.
     */
    public Schedule getSchedule() {
        JSONObject schedule = this.json.optJSONObject("schedule");
        return schedule != null ? new Schedule(schedule) : null;
    }

    public List<String> getWhitelist() {
        List<String> whitelist = new ArrayList<String>();
        JSONArray array = this.json.optJSONArray("whitelist");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                whitelist.add(array.optString(i));
            }
        }
        return whitelist;
    }

    public long getPlaceholderDelay(String placement) {
        return placement != null ? this.section("placeholder_delays").optLong(placement, 0L) : 0L;
    }

    public AdChannel getChannel() {
        return this.channel;
    }

    /**
     * How long a ready campaign of the placement group waits for a request, in ms; 15000 by
     * default, 0 for no limit.
     */
    public long getExpiry(String group) {
        return group != null ? this.section("expiries").optLong(group, 15000L) : 15000L;
    }

    /**
     * Serving state kept alongside this config (see CacheStore).
     */
    public CacheStore getCacheStore() {
        return this.cacheStore;
    }

    public JSONObject getServingSettings() {
        return this.json.optJSONObject("serving_settings");
    }

    public PlacementSettings.AdSpec getAdSpec(String group) {
        return this.placementSettings.getAdSpec(group);
    }

    // frequency caps: the least time between two showings, per placement and per ad

    public JSONObject getCapSettings() {
        return this.json.optJSONObject("caps");
    }

    public long getPlacementCap(String placementKey) {
        JSONObject placements = this.section("caps").optJSONObject("placements");
        return placements != null && placementKey != null ? placements.optLong(placementKey, 0L) : 0L;
    }

    public long getAdCap(String adKey) {
        JSONObject ads = this.section("caps").optJSONObject("ads");
        return ads != null && adKey != null ? ads.optLong(adKey, 0L) : 0L;
    }

    // impressions: the visible percentage and the time it must last

    public int getImpressionThreshold() {
        return this.section("impression").optInt("threshold", 50);
    }

    public long getImpressionDelay() {
        return this.section("impression").optLong("delay", 2000L);
    }

    public int getVideoImpressionThreshold() {
        return this.section("impression").optInt("video_threshold", 50);
    }

    public long getVideoImpressionDelay() {
        return this.section("impression").optLong("video_delay", 2000L);
    }

    public boolean isImpressionOnStart() {
        return this.section("impression").optBoolean("on_start", false);
    }

    public double getSamplingRate() {
        return this.section("impression").optDouble("sampling_rate", 1.0);
    }

    public JSONObject getViewabilityConfig() {
        return this.json.optJSONObject("viewability");
    }

    // prefetch

    public double getPriorityWeight() {
        return this.json.optDouble("priority_weight", 1.0);
    }

    public double getScoreThreshold() {
        return this.json.optDouble("score_threshold", 0.0);
    }

    public CreativeSettings getCreativeSettings() {
        return new CreativeSettings(this.section("creative"));
    }

    public StorageSettings getStorage() {
        return new StorageSettings(this.section("storage"));
    }

    public static class Schedule {
        private final JSONObject json;

        Schedule(JSONObject json) {
            this.json = json;
        }

        public long getInterval() {
            return this.json.optLong("interval", 0L);
        }
    }

    public static class CreativeSettings {
        private final JSONObject json;

        CreativeSettings(JSONObject json) {
            this.json = json;
        }

        /**
         * The time allowed to make a video's cover image.
         */
        public long getCoverTimeout() {
            return this.json.optLong("cover_timeout", 0L);
        }
    }

    public static class StorageSettings {
        private final JSONObject json;

        StorageSettings(JSONObject json) {
            this.json = json;
        }

        public long getCacheLimit() {
            return this.json.optLong("cache_limit", 0L);
        }
    }
}
