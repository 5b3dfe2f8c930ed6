/*
 * Keeps ad serving state in the shared SQLite database from DbHelper. It stores one row per
 * campaign state, per unit and day of counts, per label and sliding window of cap state, and per
 * stored campaign JSON profile. Saves insert-or-replace on each table's primary key, so saving
 * again overwrites the row instead of adding one. Loads copy whole tables into the plain holder
 * classes at the end. The public methods lock this instance (getConfigs through loadCapConfigs),
 * but other instances and ProfileDatabase reach the same tables without this lock.
 */
package com.elderix.sdk.provider.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.SparseArray;

import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.CapRecord;
import com.elderix.sdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stored serving state: campaign states, daily request counts per unit, frequency cap states per
 * label and window, and the raw profiles (campaign JSON) of the ad lists. Kept in the SDK's SQLite
 * database (DbHelper).
 */
public class CapSettings {
    /**
     * Comes from DbHelper.get, so every instance made with the same application context shares one
     * helper.
     */
    private final DbHelper helper;

    public CapSettings(Context context) {
        this.helper = DbHelper.get(context);
    }

    /**
     * Called on every operation. SQLiteOpenHelper opens the file, running onCreate the first time,
     * then returns the same open database on later calls.
     */
    private SQLiteDatabase db() {
        return this.helper.getWritableDatabase();
    }

    // campaign states

    public synchronized void saveCampaignState(String campaignId, int state, int reuse, long fileSize, long lastImpressionTime, int impressions, int fills, int remaining) {
        ContentValues values = new ContentValues();
        values.put("campaign_id", campaignId);
        values.put("state", state);
        values.put("reuse", reuse);
        values.put("file_size", fileSize);
        values.put("last_impression_time", lastImpressionTime);
        values.put("impressions", impressions);
        values.put("fills", fills);
        values.put("remaining", remaining);
        // A replace on campaign_id rewrites the whole row, so callers must pass every field, not
        // only the changed ones.
        this.db().insertWithOnConflict(DbHelper.T_CAMPAIGN_STATE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<CampaignState> loadCampaignStates() {
        List<CampaignState> states = new ArrayList<CampaignState>();
        // There is no selection and no order, so all rows come back in whatever order SQLite
        // returns them.
        Cursor c = this.db().query(DbHelper.T_CAMPAIGN_STATE,
                new String[]{"campaign_id", "state", "reuse", "file_size", "last_impression_time", "impressions", "fills", "remaining"},
                null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                CampaignState s = new CampaignState();
                // The cursor indexes follow the projection array above; reordering that array
                // means changing these reads.
                s.campaignId = c.getString(0);
                s.state = c.getInt(1);
                s.reuse = c.getInt(2);
                s.fileSize = c.getLong(3);
                s.lastImpressionTime = c.getLong(4);
                s.impressions = c.getInt(5);
                s.fills = c.getInt(6);
                s.remaining = c.getInt(7);
                states.add(s);
            }
        } finally {
            c.close();
        }
        return states;
    }

    /**
     * Drops the states of campaigns marked deleted.
     */
    public synchronized void clearOldStates() {
        // The state column holds the enum ordinal. Reordering AdModel.AdState constants changes
        // which rows match here and how stored states read back.
        this.db().delete(DbHelper.T_CAMPAIGN_STATE, "state = ?",
                new String[]{String.valueOf(AdModel.AdState.MARK_DELETED.ordinal())});
    }

    // daily counts

    public synchronized void saveDailyCount(int unitId, long day, int impressions, int fills) {
        ContentValues values = new ContentValues();
        values.put("unit_id", unitId);
        values.put("day", day);
        values.put("impressions", impressions);
        values.put("fills", fills);
        // The key is (unit_id, day): saving the same unit and day again replaces the counts, so
        // callers pass running totals, not increments.
        this.db().insertWithOnConflict(DbHelper.T_DAILY_COUNT, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<DailyCount> loadDailyCounts() {
        List<DailyCount> counts = new ArrayList<DailyCount>();
        Cursor c = this.db().query(DbHelper.T_DAILY_COUNT, new String[]{"unit_id", "day", "impressions", "fills"},
                null, null, null, null, "day ASC");
        try {
            while (c.moveToNext()) {
                DailyCount count = new DailyCount();
                count.unitId = c.getInt(0);
                count.day = c.getLong(1);
                count.impressions = c.getInt(2);
                count.fills = c.getInt(3);
                counts.add(count);
            }
        } finally {
            c.close();
        }
        return counts;
    }

    /**
     * Drops the daily counts of days before time (epoch ms).
     */
    public synchronized void deleteBefore(long time) {
        // The bound argument is compared numerically against the INTEGER day column. For example,
        // time 1000 removes day 999 and keeps day 1000.
        this.db().delete(DbHelper.T_DAILY_COUNT, "day < ?", new String[]{String.valueOf(time)});
    }

    // frequency cap states

    public synchronized void setLastLoadTime(long time) {
        ContentValues values = new ContentValues();
        // The value is stored as text under a fixed name in meta, and the replace keeps it to a
        // single row.
        values.put("name", "cap_last_load_time");
        values.put("value", String.valueOf(time));
        this.db().insertWithOnConflict(DbHelper.T_META, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized List<CapConfig> loadCapConfigs() {
        List<CapConfig> configs = new ArrayList<CapConfig>();
        Cursor c = this.db().query(DbHelper.T_CAP_STATE, new String[]{"label", "sliding_window", "freq_cap", "impressions", "last_shown"},
                null, null, null, null, null);
        try {
            while (c.moveToNext()) {
                CapConfig config = new CapConfig();
                config.label = c.getString(0);
                config.slidingWindow = c.getInt(1);
                config.freqCap = c.getInt(2);
                config.impressions = c.getInt(3);
                config.lastShown = c.getLong(4);
                configs.add(config);
            }
        } finally {
            c.close();
        }
        return configs;
    }

    /**
     * Not synchronized itself; the lock is taken inside loadCapConfigs.
     */
    public List<CapConfig> getConfigs() {
        return this.loadCapConfigs();
    }

    public synchronized void saveState(String label, int slidingWindow, long lastShown, int impressions, int freqCap) {
        ContentValues values = new ContentValues();
        values.put("label", label);
        values.put("sliding_window", slidingWindow);
        values.put("last_shown", lastShown);
        values.put("impressions", impressions);
        values.put("freq_cap", freqCap);
        // The key is (label, sliding_window). last_ad_id is not set, so the replaced row has a
        // null last_ad_id even if an earlier saveRecords wrote one.
        this.db().insertWithOnConflict(DbHelper.T_CAP_STATE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void removeState(String label, int slidingWindow) {
        // Removes only this window of the label; the label's other windows keep their rows.
        this.db().delete(DbHelper.T_CAP_STATE, "label = ? AND sliding_window = ?",
                new String[]{label, String.valueOf(slidingWindow)});
    }

    /**
     * Stores the label's window states after an impression of record.adId.
     */
    public synchronized void saveRecords(String label, List<CapRecord> records) {
        SQLiteDatabase db = this.db();
        // One transaction: either all of the label's windows are written or none are, and they
        // commit once instead of once per row.
        db.beginTransaction();
        try {
            for (CapRecord record : records) {
                ContentValues values = new ContentValues();
                values.put("label", label);
                values.put("sliding_window", record.slidingWindow);
                values.put("last_shown", record.lastShown);
                values.put("impressions", record.impressions);
                values.put("freq_cap", record.freqCap);
                values.put("last_ad_id", record.adId);
                // Each record replaces its (label, sliding_window) row; windows missing from
                // records keep their old rows.
                db.insertWithOnConflict(DbHelper.T_CAP_STATE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // profiles

    /**
     * Stores one campaign's JSON and returns its row id.
     */
    public synchronized int saveProfile(String json) {
        // campaignId stays null when the JSON does not parse or gives no model. The row is still
        // stored, so deleteByKey cannot reach it but deleteById can.
        String campaignId = null;
        try {
            AdModel model = AdModel.fromJson(new JSONObject(json));
            campaignId = model == null ? null : model.getCampaignId();
        } catch (Exception e) {
            Logger.error(e);
        }
        ContentValues values = new ContentValues();
        values.put("campaign_id", campaignId);
        values.put("json", json);
        values.put("created_time", System.currentTimeMillis());
        // Returns the new row id from insert, which is -1 when the insert fails.
        return (int) this.db().insert(DbHelper.T_PROFILE, null, values);
    }

    /**
     * Row id to JSON of every stored profile, oldest first.
     */
    public synchronized SparseArray<String> loadProfiles() {
        SparseArray<String> profiles = new SparseArray<String>();
        // _id is AUTOINCREMENT and never reused, so ascending ids follow insertion order.
        Cursor c = this.db().query(DbHelper.T_PROFILE, new String[]{"_id", "json"}, null, null, null, null, "_id ASC");
        try {
            while (c.moveToNext()) {
                profiles.put(c.getInt(0), c.getString(1));
            }
        } finally {
            c.close();
        }
        return profiles;
    }

    public synchronized void deleteById(int rowId) {
        this.db().delete(DbHelper.T_PROFILE, "_id = ?", new String[]{String.valueOf(rowId)});
    }

    public synchronized void deleteByKey(String campaignId) {
        // Deletes every profile row of the campaign, whatever their number; rows saved with a null
        // campaign_id are never matched.
        this.db().delete(DbHelper.T_PROFILE, "campaign_id = ?", new String[]{campaignId});
    }

    /**
     * Gives the space of deleted rows back to the file system.
     */
    public synchronized void compact() {
        // VACUUM rebuilds the whole file and fails inside an open transaction, so it must not be
        // called from within saveRecords or clear.
        this.db().execSQL("VACUUM");
    }

    /**
     * Deletes every campaign state, daily count, cap state and profile.
     */
    public synchronized void clear() {
        SQLiteDatabase db = this.db();
        // The four tables empty together or not at all. The meta row, the asset log and provider
        // values stay.
        db.beginTransaction();
        try {
            db.delete(DbHelper.T_CAMPAIGN_STATE, null, null);
            db.delete(DbHelper.T_DAILY_COUNT, null, null);
            db.delete(DbHelper.T_CAP_STATE, null, null);
            db.delete(DbHelper.T_PROFILE, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * One campaign_state row, field for field.
     */
    public static class CampaignState {
        public String campaignId;
        public int state;
        public int reuse;
        public long fileSize;
        public long lastImpressionTime;
        public int impressions;
        public int fills;
        public int remaining;
    }

    public static class DailyCount {
        public int unitId;
        public long day;
        public int impressions;
        public int fills;
    }

    /**
     * One cap_state row; last_ad_id is not loaded.
     */
    public static class CapConfig {
        public String label;
        public int slidingWindow;
        public int freqCap;
        public int impressions;
        public long lastShown;
    }
}
