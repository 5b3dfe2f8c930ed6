package com.elderix.sdk.provider.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The profile side of the SDK's SQLite database (DbHelper): values stored by ad network
 * providers (per provider and name), the record of campaigns whose assets were post-processed
 * after download (for example a video cover made from the video; one row per cache key with the
 * campaign payload at that time), and clearing of the stored profiles.
 */
public class ProfileDatabase {
    private final DbHelper helper;

    public ProfileDatabase(Context context) {
        this.helper = DbHelper.get(context);
    }

    /**
     * A value an ad network provider stored under name, or defaultValue when there is none.
     */
    public synchronized String getValue(int providerId, String name, String defaultValue) {
        Cursor c = this.helper.getWritableDatabase().query(DbHelper.T_PROVIDER_VALUE, new String[]{"value"},
                "provider_id = ? AND name = ?", new String[]{String.valueOf(providerId), name}, null, null, null);
        try {
            return c.moveToFirst() ? c.getString(0) : defaultValue;
        } finally {
            c.close();
        }
    }

    public synchronized void putValue(int providerId, String name, String value) {
        ContentValues values = new ContentValues();
        values.put("provider_id", providerId);
        values.put("name", name);
        values.put("value", value);
        this.helper.getWritableDatabase().insertWithOnConflict(DbHelper.T_PROVIDER_VALUE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Stores (or replaces) the payload recorded for a cache key.
     */
    public synchronized void logInvalidAsset(String cacheKey, String payload) {
        ContentValues values = new ContentValues();
        values.put("cache_key", cacheKey);
        values.put("payload", payload);
        values.put("logged_time", System.currentTimeMillis());
        this.helper.getWritableDatabase().insertWithOnConflict(DbHelper.T_ASSET_LOG, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Deletes the stored profiles (campaign JSON, see CapSettings.saveProfile) and this record.
     */
    public synchronized void clear() {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(DbHelper.T_PROFILE, null, null);
            db.delete(DbHelper.T_ASSET_LOG, null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
