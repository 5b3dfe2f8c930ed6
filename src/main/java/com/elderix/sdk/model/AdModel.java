/*
 * Turns one campaign JSON object into typed fields with defaults, and keeps that same object so
 * toString and getJson give it back unchanged. fromJson reads the flat values first, then hands
 * nested parts to the small parser classes declared here. Assets are indexed by AssetKey, and
 * trigger responses by trigger name and then by event. Parsing returns null when a JSONException
 * is thrown. The runtime fields at the end start at fixed defaults and change only through their
 * setters, never through the JSON.
 */
package com.elderix.sdk.model;

import android.content.Context;

import com.elderix.sdk.model.actions.ActionModel;
import com.elderix.sdk.model.actions.TriggerResponse;
import com.elderix.sdk.model.asset.Asset;
import com.elderix.sdk.model.asset.AssetCollection;
import com.elderix.sdk.model.asset.AssetKey;
import com.elderix.sdk.model.card.CardType;
import com.elderix.sdk.model.config.ConfigKey;
import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A campaign as served by the ad server (one object of an ad list, or a profile). The JSON is
 * kept as read; toString() gives it back, so the model can be rebuilt with fromJson.
 * Times are epoch ms. Ids default to -1, limits to -1 (none).
 */
public class AdModel {

    /**
     * Download state of a campaign; the ordinal is what the repository stores.
     */
    public enum AdState {
        /**
         * The repository stores the ordinal, so inserting or reordering constants changes how rows
         * that are already stored are read back.
         */
        READY,
        NEED_CREATIVE,
        MARK_DELETED
    }

    /**
     * What a resolved action does.
     */
    public enum ActionType {
        DISMISS
    }

    /**
     * Frequency-cap labels of a campaign or unit: "labels" (array of names) and
     * "min_exposure_ratio" (default 0).
     */
    public static class LabelSet {
        /**
         * Names are kept in array order and duplicates are kept too; a missing "labels" array
         * leaves the list empty.
         */
        private final List<String> labels = new ArrayList<String>();
        private double minExposureRatio = 0;

        /**
         * Reads from the campaign object itself, not from a nested object: AdModel.fromJson passes
         * its whole json here.
         */
        public static LabelSet fromJson(JSONObject json) {
            LabelSet set = new LabelSet();
            JSONArray array = json.optJSONArray("labels");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    set.labels.add(array.optString(i));
                }
            }
            // A missing or non-numeric value falls back to 0.
            set.minExposureRatio = json.optDouble("min_exposure_ratio", 0);
            return set;
        }

        public List<String> getLabels() {
            return labels;
        }

        public double getMinExposureRatio() {
            return minExposureRatio;
        }
    }

    /**
     * Audience groups of a campaign or unit: "target_groups", an array of groups, each an array
     * of attribute names. Groups are alternatives; a group matches when all its attributes do.
     */
    public static class TargetGroups {
        /**
         * Starts as an empty array, so getGroups never returns null, even when "target_groups" is
         * absent.
         */
        private TargetGroup[] groups = new TargetGroup[0];

        public static class TargetGroup extends ArrayList<String> {
        }

        public static TargetGroups fromJson(JSONObject json) {
            TargetGroups tgs = new TargetGroups();
            JSONArray array = json.optJSONArray("target_groups");
            if (array != null) {
                List<TargetGroup> list = new ArrayList<TargetGroup>();
                for (int i = 0; i < array.length(); i++) {
                    // Entries that are not arrays are skipped, so there can be fewer groups than
                    // JSON entries; for example [["a","b"], 5, ["c"]] gives two groups, ["a","b"]
                    // and ["c"].
                    JSONArray attrs = array.optJSONArray(i);
                    if (attrs == null) {
                        continue;
                    }
                    TargetGroup group = new TargetGroup();
                    for (int j = 0; j < attrs.length(); j++) {
                        group.add(attrs.optString(j));
                    }
                    list.add(group);
                }
                tgs.groups = list.toArray(new TargetGroup[list.size()]);
            }
            return tgs;
        }

        public TargetGroup[] getGroups() {
            return groups;
        }
    }

    /**
     * The campaign's "targeting" object: "keys" (frequency keys shared with other campaigns),
     * "expiry_time" (-1 none), "all_day" (default true: schedule read in device time),
     * "time_offset" (hours added to GMT otherwise), "include"/"exclude" (connection ids; absent
     * means no restriction).
     */
    public static class Targeting {
        private final Set<String> keys = new HashSet<String>();
        private long expiryTime = -1;
        private boolean allDay = true;
        private float timeOffset = 0;
        /**
         * Stay null when the array is absent; intSet turns an empty JSON array into an empty set,
         * so absent and [] remain distinguishable.
         */
        private Set<Integer> includedTargets = null;
        private Set<Integer> excludedTargets = null;

        static Targeting fromJson(JSONObject json) {
            Targeting t = new Targeting();
            // A campaign with no "targeting" object gets every default listed above.
            if (json == null) {
                return t;
            }
            JSONArray keys = json.optJSONArray("keys");
            if (keys != null) {
                for (int i = 0; i < keys.length(); i++) {
                    t.keys.add(keys.optString(i));
                }
            }
            t.expiryTime = json.optLong("expiry_time", -1);
            t.allDay = json.optBoolean("all_day", true);
            t.timeOffset = (float) json.optDouble("time_offset", 0);
            t.includedTargets = intSet(json.optJSONArray("include"));
            t.excludedTargets = intSet(json.optJSONArray("exclude"));
            return t;
        }

        private static Set<Integer> intSet(JSONArray array) {
            if (array == null) {
                return null;
            }
            Set<Integer> set = new HashSet<Integer>();
            for (int i = 0; i < array.length(); i++) {
                // A non-numeric entry is read as 0 by optInt and added as 0.
                set.add(array.optInt(i));
            }
            return set;
        }

        public Set<String> getKeys() {
            return keys;
        }

        public long getExpiryTime() {
            return expiryTime;
        }

        public boolean isAllDay() {
            return allDay;
        }

        public float getTimeOffset() {
            return timeOffset;
        }

        public Set<Integer> getIncludedTargets() {
            return includedTargets;
        }

        public Set<Integer> getExcludedTargets() {
            return excludedTargets;
        }
    }

    /**
     * Frequency caps of the campaign per label: "impression_counts", {"label": cap}.
     */
    public static class ImpressionCounts {
        /**
         * A LinkedHashMap, so keys() follows the order the labels appear in the JSON.
         */
        private final Map<String, Integer> counts = new LinkedHashMap<String, Integer>();

        public Set<String> keys() {
            return counts.keySet();
        }

        /**
         * An unknown label gives 0, the same value as a label whose cap is 0.
         */
        public int countOf(String key) {
            Integer count = counts.get(key);
            return count != null ? count : 0;
        }
    }

    /**
     * The very object passed to fromJson, held by reference; later changes to it show up in
     * toString and getJson.
     */
    private JSONObject json;

    /**
     * Numeric ids default to -1 when absent; versionTag defaults to 0.
     */
    private int id;
    private String campaignId;
    private String key;
    private int adId;
    private int creativeId;
    private int linkedAdId;
    private int preferredId;
    private int itemId;
    private int providerId;
    private int unitId;
    private int slotId;
    private long versionTag;

    private CardType cardType;
    private ActionModel action;
    private CampaignMode mode;
    private int priority;
    private int rank;
    private long startTime;
    private long endTime;
    private long expireTime;
    private long activeFrom;
    private long activeUntil;
    /**
     * Null means the campaign runs at every hour; otherwise seven day arrays, see readSchedule.
     */
    private int[][] schedule;
    private int duration;
    /**
     * -1.0 when "sampling_rate" is absent.
     */
    private double samplingRate;
    private boolean repeat;
    private boolean enabled;
    private boolean suspended;
    private String label;
    private int impressionLimit;
    private int remaining;

    private String[] unitIds;
    private String[] groupKeys;
    private String[] placementIds;
    private LabelSet labelSet;
    private TargetGroups targetGroups;
    private Targeting targeting;
    private ImpressionCounts impressionCounts;
    private Set<AdEventType> repeatableEvents;
    private JSONObject config;
    private JSONObject metadata;
    private JSONObject trackingInfo;

    private AssetCollection assets;
    /**
     * Outer key is the response's trigger name ("*" for the whole ad), inner key the event.
     */
    private Map<String, Map<AdEventType, TriggerResponse>> triggerResponses;

    // runtime state, kept by the repository and the prefetcher
    private AdState status = AdState.NEED_CREATIVE;
    /**
     * Runtime state is never written into json, so toString does not carry it.
     */
    private boolean active = true;
    /**
     * -1 until setRowId is called.
     */
    private int rowId = -1;
    private long entryTime;
    private long servedAt = 0;
    private long lastImpressionTime = 0;
    private int impressions = 0;
    private int totalImpressions = 0;
    private int fills = 0;

    /**
     * Null when the JSON cannot be read (for example an asset or trigger that is not an object).
     */
    public static AdModel fromJson(JSONObject json) {
        // Null input gives a null model rather than an exception.
        if (json == null) {
            return null;
        }
        try {
            AdModel m = new AdModel();
            m.json = json;
            // Read first: campaignId defaults from id, key from campaignId, and asset parsing uses
            // id too.
            m.id = json.optInt("id", -1);
            // With no "id", "campaign_id" or "key", both campaignId and key become "-1"; with id
            // 42 alone, both become "42".
            m.campaignId = json.optString("campaign_id", String.valueOf(m.id));
            m.key = json.optString("key", m.campaignId);
            m.adId = json.optInt("ad_id", -1);
            m.creativeId = json.optInt("creative_id", -1);
            m.linkedAdId = json.optInt("linked_ad_id", -1);
            m.preferredId = json.optInt("preferred_id", -1);
            m.itemId = json.optInt("item_id", -1);
            m.providerId = json.optInt("provider_id", -1);
            m.unitId = json.optInt("unit_id", -1);
            m.slotId = json.optInt("slot_id", -1);
            m.versionTag = json.optLong("version_tag", 0);

            m.cardType = CardType.fromName(json.optString("card_type", null));
            m.action = ActionModel.fromName(json.optString("action", null));
            m.mode = CampaignMode.fromName(json.optString("mode", null));
            m.priority = json.optInt("priority", 0);
            m.rank = json.optInt("rank", 0);
            m.startTime = json.optLong("start_time", 0);
            // An absent end, expiry or active-until time becomes Long.MAX_VALUE, meaning
            // open-ended, while absent start times become 0.
            m.endTime = json.optLong("end_time", Long.MAX_VALUE);
            m.expireTime = json.optLong("expire_time", Long.MAX_VALUE);
            m.activeFrom = json.optLong("active_from", 0);
            m.activeUntil = json.optLong("active_until", Long.MAX_VALUE);
            m.schedule = readSchedule(json.optJSONArray("schedule"));
            m.duration = json.optInt("duration", 0);
            m.samplingRate = json.optDouble("sampling_rate", -1.0);
            m.repeat = json.optBoolean("repeat", false);
            m.enabled = json.optBoolean("enabled", true);
            m.suspended = json.optBoolean("suspended", false);
            m.label = json.optString("label", "");
            m.impressionLimit = json.optInt("impression_limit", -1);
            m.remaining = json.optInt("remaining", -1);

            m.unitIds = readStrings(json.optJSONArray("unit_ids"));
            m.groupKeys = readStrings(json.optJSONArray("group_keys"));
            m.placementIds = readStrings(json.optJSONArray("placement_ids"));
            // Both parsers take the top-level object, since "labels" and "target_groups" sit
            // directly on the campaign.
            m.labelSet = LabelSet.fromJson(json);
            m.targetGroups = TargetGroups.fromJson(json);
            // optJSONObject gives null when "targeting" is absent, and Targeting.fromJson then
            // returns defaults.
            m.targeting = Targeting.fromJson(json.optJSONObject("targeting"));

            m.impressionCounts = new ImpressionCounts();
            JSONObject counts = json.optJSONObject("impression_counts");
            if (counts != null) {
                Iterator<String> it = counts.keys();
                while (it.hasNext()) {
                    String label = it.next();
                    // A cap that is not an integer is stored as 0.
                    m.impressionCounts.counts.put(label, counts.optInt(label, 0));
                }
            }

            m.repeatableEvents = EnumSet.noneOf(AdEventType.class);
            JSONArray repeatable = json.optJSONArray("repeatable_events");
            if (repeatable != null) {
                for (int i = 0; i < repeatable.length(); i++) {
                    // Event names fromName does not recognise (null) are dropped and not counted
                    // as repeatable.
                    AdEventType type = AdEventType.fromName(repeatable.optString(i));
                    if (type != null) {
                        m.repeatableEvents.add(type);
                    }
                }
            }

            // Defaulted to an empty object so that getConfig, hasConfig and the typed lookups
            // never meet a null config.
            m.config = json.optJSONObject("effect_setting");
            if (m.config == null) {
                m.config = new JSONObject();
            }
            // Unlike config and trackingInfo, metadata is not defaulted and may be null.
            m.metadata = json.optJSONObject("metadata");
            m.trackingInfo = json.optJSONObject("tracking_info");
            if (m.trackingInfo == null) {
                m.trackingInfo = new JSONObject();
            }

            m.assets = new AssetCollection();
            JSONObject assets = json.optJSONObject("assets");
            if (assets != null) {
                Iterator<String> it = assets.keys();
                while (it.hasNext()) {
                    String name = it.next();
                    // Names with no AssetKey are skipped, as are assets that Asset.fromJson
                    // returns as null.
                    AssetKey assetKey = AssetKey.fromName(name);
                    if (assetKey == null) {
                        continue;
                    }
                    // getJSONObject throws when the value is not an object, so one such asset
                    // makes the whole campaign unreadable.
                    Asset asset = Asset.fromJson(m.id, name, assets.getJSONObject(name));
                    if (asset != null) {
                        m.assets.put(assetKey, asset);
                    }
                }
            }

            m.triggerResponses = new HashMap<String, Map<AdEventType, TriggerResponse>>();
            JSONArray triggers = json.optJSONArray("trigger_responses");
            if (triggers != null) {
                for (int i = 0; i < triggers.length(); i++) {
                    // A non-object entry throws here, and the whole campaign then comes back null.
                    JSONObject t = triggers.getJSONObject(i);
                    AdEventType event = AdEventType.fromName(t.optString("event", null));
                    TriggerResponse response = TriggerResponse.fromJson(t);
                    // Entries with an unknown event or an unreadable response are skipped without
                    // failing the campaign.
                    if (event == null || response == null) {
                        continue;
                    }
                    Map<AdEventType, TriggerResponse> byEvent = m.triggerResponses.get(response.getTrigger());
                    if (byEvent == null) {
                        byEvent = new HashMap<AdEventType, TriggerResponse>();
                        m.triggerResponses.put(response.getTrigger(), byEvent);
                    }
                    // When two entries share a trigger and an event, the later one replaces the
                    // earlier.
                    byEvent.put(event, response);
                }
            }

            // Parse time; the repository can overwrite it through setEntryTime.
            m.entryTime = System.currentTimeMillis();
            return m;
        } catch (JSONException e) {
            Logger.error(e);
            return null;
        }
    }

    /**
     * An absent array gives an empty array, so the three id arrays are never null.
     */
    private static String[] readStrings(JSONArray array) {
        if (array == null) {
            return new String[0];
        }
        String[] values = new String[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.optString(i);
        }
        return values;
    }

    /**
     * "schedule": 7 arrays (Sunday first) of the hours 0-23 the campaign runs; absent means always.
     */
    private static int[][] readSchedule(JSONArray array) {
        if (array == null) {
            return null;
        }
        // Always seven days whatever the JSON length: missing or non-array days get no hours, and
        // entries after the seventh are ignored.
        int[][] days = new int[7][];
        for (int d = 0; d < 7; d++) {
            JSONArray hours = array.optJSONArray(d);
            days[d] = new int[hours != null ? hours.length() : 0];
            for (int h = 0; h < days[d].length; h++) {
                // Hours are taken as given; no 0-23 range check is done. For example [[9,10]] runs
                // Sunday 9-10 only and no hour on the other days.
                days[d][h] = hours.optInt(h);
            }
        }
        return days;
    }

    /**
     * The campaign JSON, for the PROFILE extra and the profile store.
     */
    @Override
    public String toString() {
        // Gives the served fields only; status, impression counts and the other runtime values are
        // not included.
        return json.toString();
    }

    public JSONObject getJson() {
        return json;
    }

    public int getId() {
        return id;
    }

    public String getCampaignId() {
        return campaignId;
    }

    /**
     * Download/blocking key of the campaign ("key", default the campaign id).
     */
    public String getKey() {
        return key;
    }

    public int getAdId() {
        return adId;
    }

    public int getCreativeId() {
        return creativeId;
    }

    public int getLinkedAdId() {
        return linkedAdId;
    }

    public int getPreferredId() {
        return preferredId;
    }

    public int getItemId() {
        return itemId;
    }

    public int getProviderId() {
        return providerId;
    }

    public int getUnitId() {
        return unitId;
    }

    public int getSlotId() {
        return slotId;
    }

    public long getVersionTag() {
        return versionTag;
    }

    public CardType getCardType() {
        return cardType;
    }

    public ActionModel getAction() {
        return action;
    }

    public CampaignMode getMode() {
        return mode;
    }

    public int getPriority() {
        return priority;
    }

    public int getRank() {
        return rank;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public long getActiveFrom() {
        return activeFrom;
    }

    public long getActiveUntil() {
        return activeUntil;
    }

    /**
     * dayOfWeek 0-7 (0 and 7 both Sunday), hour 0-23.
     */
    public boolean isActiveAt(int dayOfWeek, int hour) {
        // No schedule means the campaign runs at every hour of every day.
        if (schedule == null) {
            return true;
        }
        // The modulo maps 7 to index 0, so dayOfWeek 7 and hour 10 check the Sunday list for 10.
        for (int h : schedule[dayOfWeek % 7]) {
            if (h == hour) {
                return true;
            }
        }
        return false;
    }

    /**
     * Display duration in ms: "duration", else the video's duration, else 0.
     */
    public int getDuration() {
        // Zero or a negative value falls through to the video asset.
        if (duration > 0) {
            return duration;
        }
        Asset video = assets.get(AssetKey.VIDEO);
        // Also false when there is no video asset, which gives 0.
        if (video instanceof com.elderix.sdk.model.asset.VideoAsset) {
            return ((com.elderix.sdk.model.asset.VideoAsset) video).getDuration();
        }
        return 0;
    }

    public double getSamplingRate() {
        return samplingRate;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSuspended() {
        return suspended;
    }

    public String getLabel() {
        return label;
    }

    public int getImpressionLimit() {
        return impressionLimit;
    }

    public String[] getUnitIds() {
        return unitIds;
    }

    public String[] getGroupKeys() {
        return groupKeys;
    }

    public String[] getPlacementIds() {
        return placementIds;
    }

    public LabelSet getLabelSet() {
        return labelSet;
    }

    /**
     * Returns the same object as getTargetGroups.
     */
    public TargetGroups getGroups() {
        return targetGroups;
    }

    public TargetGroups getTargetGroups() {
        return targetGroups;
    }

    public Targeting getTargeting() {
        return targeting;
    }

    public ImpressionCounts getImpressionCounts() {
        return impressionCounts;
    }

    /**
     * Whether the event is tracked again after its first time ("repeatable_events").
     */
    public boolean isRepeatable(AdEventType event) {
        return repeatableEvents.contains(event);
    }

    /**
     * The "effect_setting" object.
     */
    public JSONObject getConfig() {
        return config;
    }

    public boolean hasConfig(ConfigKey key) {
        // Keys are the lower-cased constant name (a constant FOO_BAR is looked up as "foo_bar");
        // Locale.ROOT keeps that casing the same on every device locale.
        return config.has(key.name().toLowerCase(Locale.ROOT));
    }

    /**
     * A numeric setting; 0 when absent.
     */
    public double getConfig(ConfigKey key) {
        return config.optDouble(key.name().toLowerCase(Locale.ROOT), 0);
    }

    public boolean getConfigBoolean(ConfigKey key) {
        // False when the key is absent or not a boolean.
        return config.optBoolean(key.name().toLowerCase(Locale.ROOT), false);
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    public JSONObject getTrackingInfo() {
        return trackingInfo;
    }

    public AssetCollection getAssets() {
        return assets;
    }

    public Asset getAsset(AssetKey key) {
        return assets.get(key);
    }

    public boolean hasAsset(AssetKey key) {
        return assets.has(key);
    }

    public void setAsset(AssetKey key, Asset asset) {
        assets.put(key, asset);
    }

    /**
     * True while the campaign has no asset yet, that is its creative is still to come.
     */
    public boolean needsCreative() {
        // Also true when every asset in the JSON was skipped as unknown or unreadable.
        return assets.isEmpty();
    }

    /**
     * Bytes of the campaign's downloaded files under the storage path.
     */
    public long getTotalFileSize(Context context) {
        // Only image and video assets have file names here; other asset types and files that are
        // not on disk add nothing to the total.
        String storagePath = DeviceInfoProvider.getInstance(context).getStoragePath();
        long total = 0;
        for (Asset asset : assets.values()) {
            String fileName = null;
            if (asset instanceof com.elderix.sdk.model.asset.ImageAsset) {
                fileName = ((com.elderix.sdk.model.asset.ImageAsset) asset).getFileName();
            } else if (asset instanceof com.elderix.sdk.model.asset.VideoAsset) {
                fileName = ((com.elderix.sdk.model.asset.VideoAsset) asset).getFileName();
            }
            if (fileName != null) {
                File f = new File(storagePath, fileName);
                if (f.exists()) {
                    total += f.length();
                }
            }
        }
        return total;
    }

    /**
     * The response bound to the element and event; falls back to the whole-ad ("*") response.
     */
    public TriggerResponse getTriggerResponse(String trigger, AdEventType event) {
        // Looks up the trigger, then the event; a null trigger simply finds no map and goes to the
        // fallback.
        Map<AdEventType, TriggerResponse> byEvent = triggerResponses.get(trigger);
        TriggerResponse response = byEvent != null ? byEvent.get(event) : null;
        // Falls back to "*" only for a named trigger; for example "button" with a click response
        // stored under "*" alone returns that "*" response.
        if (response == null && !"*".equals(trigger)) {
            byEvent = triggerResponses.get("*");
            response = byEvent != null ? byEvent.get(event) : null;
        }
        return response;
    }

    public AdState getStatus() {
        return status;
    }

    /**
     * Same value as getStatus.
     */
    public AdState getState() {
        return status;
    }

    public void setStatus(AdState status) {
        this.status = status;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getRowId() {
        return rowId;
    }

    public void setRowId(int rowId) {
        this.rowId = rowId;
    }

    public long getEntryTime() {
        return entryTime;
    }

    public void setEntryTime(long entryTime) {
        this.entryTime = entryTime;
    }

    /**
     * Start of the serving window: when the campaign was last served.
     */
    public long getWindowStart() {
        // 0 until setServedAt has been called.
        return servedAt;
    }

    public void setServedAt(long servedAt) {
        this.servedAt = servedAt;
    }

    public void setLastImpressionTime(long lastImpressionTime) {
        this.lastImpressionTime = lastImpressionTime;
    }

    public int getImpressionCount() {
        return impressions;
    }

    public void setImpressions(int impressions) {
        this.impressions = impressions;
    }

    /**
     * Impressions counted for pacing.
     */
    public int getPacingCount() {
        // Backed by totalImpressions, which is separate from the count given by
        // getImpressionCount.
        return totalImpressions;
    }

    public void setTotalImpressions(int totalImpressions) {
        this.totalImpressions = totalImpressions;
    }

    public void setFills(int fills) {
        this.fills = fills;
    }

    /**
     * Impressions still allowed; -1 means uncapped.
     */
    public int getRemaining() {
        // Starts as the JSON "remaining" value (-1 when absent) and afterwards changes only
        // through setRemaining.
        return remaining;
    }

    public void setRemaining(int remaining) {
        this.remaining = remaining;
    }
}
