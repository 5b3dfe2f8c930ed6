/*
 * Creates and opens the SDK's SQLite file through SQLiteOpenHelper and hands out one cached helper
 * per application context. onCreate builds all seven tables once, when the file does not yet
 * exist. The table name constants are the names CapSettings and ProfileDatabase use in their
 * queries, and each table's primary key is what their insert-or-replace calls collide on.
 */
package com.elderix.sdk.provider.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's one SQLite database, shared by CapSettings and ProfileDatabase so that both use the
 * same connection.
 */
class DbHelper extends SQLiteOpenHelper {
    static final String DB_NAME = "elderix_ads.db";
    static final int DB_VERSION = 1;

    static final String T_PROFILE = "profile";
    static final String T_CAMPAIGN_STATE = "campaign_state";
    static final String T_DAILY_COUNT = "daily_count";
    static final String T_CAP_STATE = "cap_state";
    static final String T_ASSET_LOG = "asset_log";
    static final String T_META = "meta";
    static final String T_PROVIDER_VALUE = "provider_value";

    private static DbHelper instance = null;

    private final Context context;

    /**
     * One helper per application; a new application (as in tests) gets a new one.
     */
    static synchronized DbHelper get(Context context) {
        // The application context is kept, not an activity's; the passed context is used only when
        // no application context is returned.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The check compares references, so a different application context replaces the cached
        // helper.
        if (instance == null || instance.context != app) {
            instance = new DbHelper(app);
        }
        return instance;
    }

    private DbHelper(Context context) {
        // A null factory gives default cursors; DB_VERSION is what SQLiteOpenHelper compares to
        // decide whether onUpgrade runs.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses ids, so profile ids only grow and keep insertion order.
        db.execSQL("CREATE TABLE " + T_PROFILE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, campaign_id TEXT, json TEXT NOT NULL, created_time INTEGER)");
        db.execSQL("CREATE INDEX idx_profile_campaign ON " + T_PROFILE + " (campaign_id)");
        db.execSQL("CREATE TABLE " + T_CAMPAIGN_STATE + " (campaign_id TEXT PRIMARY KEY, state INTEGER, reuse INTEGER, file_size INTEGER, last_impression_time INTEGER, impressions INTEGER, fills INTEGER, remaining INTEGER)");
        // The composite key allows one row per unit and day, and saveDailyCount replaces on it.
        db.execSQL("CREATE TABLE " + T_DAILY_COUNT + " (unit_id INTEGER, day INTEGER, impressions INTEGER, fills INTEGER, PRIMARY KEY (unit_id, day))");
        db.execSQL("CREATE TABLE " + T_CAP_STATE + " (label TEXT, sliding_window INTEGER, last_shown INTEGER, impressions INTEGER, freq_cap INTEGER, last_ad_id INTEGER, PRIMARY KEY (label, sliding_window))");
        db.execSQL("CREATE TABLE " + T_ASSET_LOG + " (cache_key TEXT PRIMARY KEY, payload TEXT, logged_time INTEGER)");
        db.execSQL("CREATE TABLE " + T_META + " (name TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE " + T_PROVIDER_VALUE + " (provider_id INTEGER, name TEXT, value TEXT, PRIMARY KEY (provider_id, name))");
    }

    /**
     * Raising DB_VERSION calls this method, which leaves existing tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }
}
