/*
 * Collects the values parsed from one or more VAST documents and flattens them into one JSON
 * object. Parser code writes the public fields and lists directly, and toJson reads whatever they
 * hold when it is called. Percentage offsets are converted against duration, so duration should be
 * filled before toJson runs.
 */
package com.elderix.sdk.m;

import com.elderix.sdk.util.Logger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class VastAd {
    public String vastAdTagUri = null;
    public boolean isWrapper = false;
    public String adId;
    public String adTitle;
    public String adSystem;
    public String creativeId;
    /**
     * Milliseconds, as returned by parseTime; toJson scales percentage tracker offsets and
     * skipOffset by it.
     */
    public long duration;
    public boolean hasLinear;
    /**
     * Holds either milliseconds or a whole percentage, depending on skipOffsetIsPercentage; it
     * stays 0 when no skipoffset attribute was read.
     */
    public long skipOffset;
    public boolean skipOffsetIsPercentage;
    public String clickThroughUrl;
    public List<MediaFile> mediaFiles = new LinkedList<MediaFile>();
    public List<Tracker> trackers = new LinkedList<Tracker>();

    public void addTracker(Tracker tracker) {
        this.trackers.add(tracker);
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        // Any exception from the JSON calls makes the method return null rather than a partly
        // filled object.
        try {
            if (adSystem != null) {
                json.put("ad_system", adSystem);
            }

            if (adTitle != null) {
                json.put("ad_title", adTitle);
            }

            if (adId != null) {
                json.put("ad_id", adId);
            }

            if (clickThroughUrl != null) {
                json.put("redirect_url", clickThroughUrl);
            }

            // Tracker URLs are grouped by event name in list order, so two impression trackers
            // give {"impression":[u1,u2]}.
            JSONObject trackings = new JSONObject();
            JSONArray offsets = new JSONArray();
            for (Tracker tracker : trackers) {
                if (!trackings.has(tracker.event)) {
                    trackings.put(tracker.event, new JSONArray());
                }

                trackings.getJSONArray(tracker.event).put(tracker.url);
                // Progress offsets go into a separate array in the same order as the progress
                // URLs, so offsets[i] belongs to progress[i].
                if (tracker.event.equals("progress")) {
                    long offset = tracker.offset;
                    if (tracker.isPercentage) {
                        // A percentage becomes milliseconds of duration: 25 with a duration of
                        // 30000 gives 7500.
                        offset = (long) (tracker.offset * (float) duration / 100F);
                    }

                    offsets.put(offset);
                }
            }
            // The trackers key is written only when at least one tracker exists, and offsets only
            // when a progress tracker exists.
            if (trackers.size() > 0) {
                if (offsets.length() > 0) {
                    trackings.put("offsets", offsets);
                }

                json.put("trackers", trackings);
            }

            JSONObject creativeJson = new JSONObject();
            // Falls back to the ad id when no Creative id was read.
            if (creativeId != null) {
                creativeJson.put("id", creativeId);
            } else {
                creativeJson.put("id", adId);
            }

            creativeJson.put("duration", duration);

            // skip_offset is emitted only for ads that had a Linear element.
            if (hasLinear) {
                long skip = skipOffset;
                if (skipOffsetIsPercentage) {
                    // Same conversion as for progress offsets: 50 with a duration of 20000 gives
                    // 10000.
                    skip = (long) ((float) duration * skipOffset / 100F);
                }

                creativeJson.put("skip_offset", skip);
            }

            JSONArray assets = new JSONArray();
            for (MediaFile mediaFile : mediaFiles) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("type", mediaFile.type);
                jsonObject.put("bitrate", mediaFile.bitrate);
                jsonObject.put("width", mediaFile.width);
                jsonObject.put("height", mediaFile.height);
                jsonObject.put("url", mediaFile.url);

                assets.put(jsonObject);
            }

            // assets is written even when empty, for example when no video/mp4 media file was
            // kept.
            creativeJson.put("assets", assets);
            json.put("creative", creativeJson);
        } catch (Exception e) {
            Logger.logException(e);
            json = null;
        }

        return json;
    }
}
