/*
 * Keeps a capped list of JSON tracking records in one file, loaded once and then cached in
 * records. Each public method is synchronized, goes through load, changes the cached array and
 * writes the whole array back through FileCache. saveDailyImpressions updates today's record for a
 * campaign in place when one exists and appends a new one otherwise. Past 500 records the oldest
 * are dropped.
 */
package com.elderix.sdk.tracking;

import android.content.Context;

import com.elderix.sdk.core.FileCache;
import com.elderix.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Tracking records kept on the device ("tracking_store.json" in the app's files): ad-request
 * results (track), finished campaigns (save), and impressions per campaign and day
 * (saveDailyImpressions). At most the last 500 records are kept.
 */
public class TrackingStore {
    private static final int MAX_RECORDS = 500;

    private final File file;
    /**
     * Null until the first load; after that the same cached array is reused and written out.
     */
    private JSONArray records = null;

    public TrackingStore(Context context) {
        this.file = new File(context.getFilesDir(), "tracking_store.json");
    }

    public synchronized void track(JSONObject record) {
        append("request", record);
    }

    public synchronized void save(JSONObject record) {
        append("campaign", record);
    }

    /**
     * Replaces the campaign's record for the current UTC day (impressions and creative file size).
     */
    public synchronized void saveDailyImpressions(int campaignId, int impressions, long fileSize) {
        // Floors the current time to a whole number of days in milliseconds, the start of the UTC
        // day: 90,000,000 becomes 86,400,000.
        long day = System.currentTimeMillis() / 86400000L * 86400000L;
        JSONArray all = load();
        for (int i = 0; i < all.length(); i++) {
            JSONObject r = all.optJSONObject(i);
            if (r != null && "daily_impressions".equals(r.optString("kind"))
                    && r.optInt("id") == campaignId && r.optLong("day") == day) {
                // r is an element of the cached array, so updating it here and writing is enough,
                // and the record keeps its place in the list.
                put(r, "impressions", impressions);
                put(r, "file_size", fileSize);
                write();
                return;
            }
        }
        JSONObject r = new JSONObject();
        put(r, "id", campaignId);
        put(r, "impressions", impressions);
        put(r, "file_size", fileSize);
        put(r, "day", day);
        append("daily_impressions", r);
    }

    private void append(String kind, JSONObject record) {
        put(record, "kind", kind);
        JSONArray all = load();
        all.put(record);
        if (all.length() > MAX_RECORDS) {
            JSONArray kept = new JSONArray();
            // With 501 records the copy starts at index 1, so only the oldest record is dropped
            // and the last 500 stay in order.
            for (int i = all.length() - MAX_RECORDS; i < all.length(); i++) {
                kept.put(all.opt(i));
            }
            records = kept;
        }
        write();
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    private JSONArray load() {
        if (records != null) {
            return records;
        }
        // Set first, so a missing or unparsable file counts as empty, and the next write replaces
        // it.
        records = new JSONArray();
        String text = FileCache.read(file);
        if (text != null) {
            try {
                records = new JSONArray(text);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return records;
    }

    private void write() {
        FileCache.write(file, records.toString());
    }
}
