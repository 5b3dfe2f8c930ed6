package com.elderix.sdk.cache;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.tracking.AdEventType;

import java.util.List;

/**
 * Tracking of one ad event, as handed to AdManager2's track methods.
 */
public class TrackingEvent {

    /**
     * The event's data. adModel, event, firstFire and shouldSend are filled by every view; the
     * other fields describe the view that fired and are filled where the view knows them.
     */
    public static class TrackingPayload {
        public AdModel adModel;
        public AdEventType event;
        // first time this event fired for the view
        public boolean firstFire;
        // whether the event is to be sent (first time, or repeatable for the campaign)
        public boolean shouldSend;

        // the ad view was ready
        public boolean ready;
        public boolean viewReady;
        public boolean adReady;

        // element of the ad that fired ("*" for the whole ad)
        public String scope;
        public String filter;
        public String assetName;

        // position of the ad in its list or pager
        public int position;
        public int index;

        // request and view identity
        public String token;
        public String requestId;
        public String impressionId;
        public String key;
        public String adKey;
        public String renderKey;
        public String adUnitId;
        public String placement;
        public String placementId;
        public String creativeId;

        // source kind (1 for the SDK's own views) and view priority
        public int category;
        public int demandType;
        public int priority;

        // the URL the event concerns
        public String trackingUrl;
        public String clickUrl;
        public String sourceUrl;

        public boolean muted;
        public boolean trackingFlag;

        // extra URLs to call, for example VAST progress URLs
        public List<String> urls;
        public List<String> progressUrls;
        public List<String> trackingUrls;
        public List<String> extras;
    }
}
