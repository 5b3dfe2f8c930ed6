package com.elderix.sdk.cache;

import android.content.SharedPreferences;

import com.elderix.sdk.config.AdChannel;
import com.elderix.sdk.frequency.CapFilter;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdSetting;
import com.elderix.sdk.model.Placement;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Picks the campaign for an ad request from the serving ads of the placement's group and keeps
 * the request bookkeeping: last request time per group (for the throttle in the serving
 * settings) and the serves recorded per request key.
 */
public class RequestStore {
    private final SharedPreferences prefs;
    private List<AdModel> servingAds = new ArrayList<AdModel>();
    private AdSetting adSetting = null;
    private JSONObject servingSettings = null;
    private List<String> history = new ArrayList<String>();
    private Map<String, Integer> serves = new HashMap<String, Integer>();

    public RequestStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public synchronized void refresh(List<AdModel> servingAds, AdSetting adSetting, JSONObject servingSettings, List<String> history) {
        this.servingAds = servingAds != null ? new ArrayList<AdModel>(servingAds) : new ArrayList<AdModel>();
        this.adSetting = adSetting;
        this.servingSettings = servingSettings;
        this.history = history != null ? history : new ArrayList<String>();
    }

    /**
     * True while the group's minimum interval between requests ("min_interval" in ms under the
     * group's key in the serving settings) has not passed since its last request.
     */
    public synchronized boolean isThrottled(String group) {
        JSONObject setting = this.servingSettings != null ? this.servingSettings.optJSONObject(group) : null;
        long interval = setting != null ? setting.optLong("min_interval", 0) : 0;
        return interval > 0 && System.currentTimeMillis() - this.prefs.getLong("last_request_" + group, 0) < interval;
    }

    /**
     * The best READY campaign of the placement's group (highest priority, then rank), preferring
     * campaigns not served yet in this session. With none READY, the best matching campaign that
     * is not ready yet is returned, so the caller can wait for it; null when nothing matches.
     */
    public synchronized AdModel decide(long now, String requestKey, String placement, int slot, int connId, int maxServes, boolean applyCaps, AdChannel channel, AdManager2.Source source, List<String> servedIds, List<String> targeting) {
        Placement placementMeta = this.adSetting != null ? this.adSetting.findPlacement(placement) : null;
        if (placementMeta == null || placementMeta.getGroup() == null) {
            return null;
        }
        String group = placementMeta.getGroup();
        this.prefs.edit().putLong("last_request_" + group, System.currentTimeMillis()).apply();

        HashSet<String> labels = new HashSet<String>(targeting != null ? targeting : new ArrayList<String>());
        AdModel bestReady = null;
        AdModel bestFresh = null;
        AdModel bestPending = null;
        for (AdModel campaign : this.servingAds) {
            if (campaign.getGroupKeys() == null || !Arrays.asList(campaign.getGroupKeys()).contains(group)) {
                continue;
            }
            if (!CapFilter.matchesAnyGroup(campaign.getGroups(), labels)) {
                continue;
            }
            if (applyCaps && maxServes > 0 && servesOf(campaign) >= maxServes) {
                continue;
            }
            if (CapFilter.isReadyToShow(campaign, connId) && CapFilter.isInActiveSchedule(campaign, now)) {
                bestReady = better(bestReady, campaign);
                boolean served = (servedIds != null && servedIds.contains(campaign.getCampaignId())) || this.history.contains(campaign.getCampaignId());
                if (!served) {
                    bestFresh = better(bestFresh, campaign);
                }
            } else if (source != AdManager2.Source.CACHE && campaign.getState() != AdModel.AdState.MARK_DELETED) {
                bestPending = better(bestPending, campaign);
            }
        }
        if (bestFresh != null) {
            return bestFresh;
        }
        return bestReady != null ? bestReady : bestPending;
    }

    private static AdModel better(AdModel current, AdModel candidate) {
        if (current == null) {
            return candidate;
        }
        if (candidate.getPriority() != current.getPriority()) {
            return candidate.getPriority() > current.getPriority() ? candidate : current;
        }
        return candidate.getRank() > current.getRank() ? candidate : current;
    }

    private int servesOf(AdModel campaign) {
        int count = 0;
        for (Map.Entry<String, Integer> entry : this.serves.entrySet()) {
            if (entry.getKey().startsWith(campaign.getCampaignId() + "|")) {
                count += entry.getValue();
            }
        }
        return count;
    }

    public synchronized void recordServe(long now, AdModel campaign, String key) {
        String serveKey = campaign.getCampaignId() + "|" + key;
        Integer count = this.serves.get(serveKey);
        this.serves.put(serveKey, count != null ? count + 1 : 1);
    }

    public synchronized void remove(String key) {
        for (String serveKey : new ArrayList<String>(this.serves.keySet())) {
            if (serveKey.endsWith("|" + key) || serveKey.contains("|" + key + "_")) {
                this.serves.remove(serveKey);
            }
        }
    }

    public synchronized void onSessionStart() {
        this.serves.clear();
    }

    public synchronized void onSessionEnd() {
        this.serves.clear();
    }
}
