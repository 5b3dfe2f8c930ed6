package com.elderix.sdk.tracking;

import android.os.Bundle;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Builds the JSON records the tracker sends, from campaigns and from ad-event bundles.
 * Third-party URLs travel in an event bundle as the string array "tracking_urls".
 */
public class TrackingUtil {
    /**
     * Bundle keys that steer event handling and are not tracking values.
     */
    private static final Set<String> INTERNAL_KEYS = new HashSet<String>(Arrays.asList(
            "type", "response", "tracking_source", "can_tracking", "tracking_urls"));

    public static void put(JSONObject json, TrackingKey key, Object value) {
        try {
            json.put(key.name().toLowerCase(Locale.ROOT), value);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    /**
     * The campaign's identity: id, campaign_id, ad_id, provider_id and card_type.
     */
    public static JSONObject fromCampaign(AdModel model) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", model.getId());
            json.put("campaign_id", model.getCampaignId());
            json.put("ad_id", model.getAdId());
            json.put("provider_id", model.getProviderId());
            json.put("card_type", model.getCardType() != null ? model.getCardType().name() : null);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return json;
    }

    /**
     * The event's values; "ad_event_type" is written as the event key (for example "click").
     */
    public static JSONObject eventParams(Bundle bundle) {
        JSONObject json = new JSONObject();
        for (String key : bundle.keySet()) {
            if (INTERNAL_KEYS.contains(key)) {
                continue;
            }
            Object value = bundle.get(key);
            try {
                if (key.equals("ad_event_type")) {
                    json.put("event", AdEventType.toEventKey(AdEventType.values()[bundle.getInt(key)]));
                } else if (value instanceof String || value instanceof Number || value instanceof Boolean) {
                    json.put(key, value);
                }
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
        return json;
    }

    public static JSONObject videoViewParams(Bundle bundle) {
        return eventParams(bundle);
    }

    /**
     * True when the bundle carries no third-party URL.
     */
    public static boolean skipsExternalTracking(Bundle bundle) {
        String[] urls = bundle.getStringArray("tracking_urls");
        return urls == null || urls.length == 0;
    }

    /**
     * The event's values plus "urls", the third-party URLs to call.
     */
    public static JSONObject externalEventParams(Bundle bundle) {
        JSONObject json = eventParams(bundle);
        String[] urls = bundle.getStringArray("tracking_urls");
        JSONArray array = new JSONArray();
        if (urls != null) {
            for (String url : urls) {
                array.put(url);
            }
        }
        try {
            json.put("urls", array);
        } catch (JSONException e) {
            Logger.error(e);
        }
        return json;
    }

    public static JSONObject externalVideoViewParams(Bundle bundle) {
        return externalEventParams(bundle);
    }
}
