/*
 * Exposes one SQLite table of user ids through Android's content provider interface, serving a
 * single path for query, insert, update and delete. onCreate must run first: it fills the static
 * authority, content URI and matcher, which stay empty or null until then, and creates the
 * database helper. Each data method opens the database, then holds one provider-wide lock and an
 * extra database reference while it works, releasing both in finally. Exceptions inside that block
 * are printed and turned into a null, null-URI or zero result instead of reaching the caller, and
 * changes notify observers of the request URI.
 */
package io.cynoto.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import io.cynoto.utils.L;

import java.sql.SQLException;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Content provider over the single user_id_table in the database "cynoto". Only the "user_id" path
 * is served.
 */
public class UserProvider extends ContentProvider {
    /**
     * Empty until onCreate assigns it; USER_CONTENT_URI and sUriMatcher are built from it there.
     */
    public static String AUTHORITY = "";

    public static Uri USER_CONTENT_URI = null;
    public static final int URI_USER_MATCH = 1;
    private DatabaseHelper dbHelper;
    /**
     * Shared by query, insert, delete and update so only one of them works on the database at a
     * time in this provider instance.
     */
    private final ReentrantLock mProviderLock = new ReentrantLock();
    public static UriMatcher sUriMatcher;

    public static final String DB_NAME = "cynoto";
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_NAME = "user_id_table";

    public static final String COL_ID = "_ID";
    public static final String USER_ID = "user_id";
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.io.cynoto.persistence.dao.user_id_table";

    @Override
    public boolean onCreate() {
        AUTHORITY = "cn.hi.wifi.data.provider.UserProvider";
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        USER_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/user_id");
        // Only the exact path user_id maps to URI_USER_MATCH; a URI with a row id appended, such
        // as user_id/7, matches NO_MATCH.
        sUriMatcher.addURI(AUTHORITY, "user_id", URI_USER_MATCH);
        dbHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Opens the cynoto database at version 1 and creates the table on first open; onUpgrade is
     * empty, so a version bump leaves the schema unchanged.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(getCreateStatment());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
    
    /**
     * Builds CREATE TABLE IF NOT EXISTS user_id_table(_ID INTEGER PRIMARY KEY
     * autoincrement,user_id INTEGER), which is harmless to run again.
     */
    protected static String getCreateStatment() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME);
        sb.append("(").append(COL_ID).append(" INTEGER PRIMARY KEY autoincrement,");
        sb.append(USER_ID).append(" INTEGER");
        sb.append(")");
        return sb.toString();
    }

    @Override
    public String getType(Uri uri) {
        String str = "";
        switch (sUriMatcher.match(uri)) {
            case URI_USER_MATCH:
                str = CONTENT_TYPE;
                break;
            default:
                throw new IllegalArgumentException("getType -> Unknown URI:" + uri);
        }
        return str;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;
        ReentrantLock mLock=mProviderLock;
        SQLiteDatabase sdb = dbHelper.getReadableDatabase();
        boolean acquire = false;
        try {
            mLock.lock();
            // The extra reference keeps the database open during the work; acquire records that it
            // was taken, so finally releases it only in that case.
            sdb.acquireReference();
            acquire = true;
            SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
            switch (sUriMatcher.match(uri)) {
                case URI_USER_MATCH: {
                    builder.setTables(TABLE_NAME);
                    break;
                }
                default:
                    // Thrown inside the try, so the catch below swallows it and the caller gets a
                    // null cursor.
                    throw new IllegalArgumentException("query -> Unknown URI:" + uri);
            }
            cursor = builder.query(sdb, projection, selection, selectionArgs, null, null,
                    sortOrder);
            // Lets the notifyChange calls in insert, update and delete tell holders of this cursor
            // to reload.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
          e.printStackTrace();
        }finally{
            if(acquire){
                sdb.releaseReference();
            }
            mLock.unlock();
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        // Returns null before touching the lock or database.
        if(values==null){
            return result;
        }
        ReentrantLock mLock=mProviderLock;
        SQLiteDatabase sdb = dbHelper.getWritableDatabase();
        boolean acquire = false;
        try {
            mLock.lock();
            sdb.acquireReference();
            acquire = true;
            switch (sUriMatcher.match(uri)) {
                case URI_USER_MATCH: {
                    long rowId = 0;
                    // USER_ID is the null-column hack, so an empty ContentValues still inserts a
                    // row with user_id NULL.
                    rowId = sdb.insert(TABLE_NAME, USER_ID, values);
                    // SQLite returns -1 on failure; the thrown SQLException is caught below and
                    // the caller sees a null URI.
                    if (rowId <= 0)
                        throw new SQLException("Failed to insert row into " + uri);
                    Uri noteUri = ContentUris.withAppendedId(USER_CONTENT_URI, rowId);
                    result = noteUri;
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                // The matched case has no break and continues here, returning result; unmatched
                // URIs return null here too. The finally block still releases the reference and
                // lock after either return.
                default:
                    return result;
            }
        } catch (Exception e) {
          e.printStackTrace();
        }finally{
            if(acquire){
                sdb.releaseReference();
            }
            mLock.unlock();
        }
        return result;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        ReentrantLock mLock=mProviderLock;
        SQLiteDatabase sdb = dbHelper.getWritableDatabase();
        boolean acquire = false;
        try {
            mLock.lock();
            sdb.acquireReference();
            acquire = true;
            switch (sUriMatcher.match(uri)) {
                case URI_USER_MATCH: {
                    // A null selection deletes every row; an unmatched URI skips the switch and
                    // returns 0.
                    count = sdb.delete(TABLE_NAME, selection, selectionArgs);
                    // Observers are notified only when rows actually changed.
                    if (count > 0) {
                        getContext().getContentResolver().notifyChange(uri, null);
                    }
                }
            }
        } catch (Exception e) {
          e.printStackTrace();
        }finally{
            if(acquire){
                sdb.releaseReference();
            }
            mLock.unlock();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count=0;
        ReentrantLock mLock=mProviderLock;
        SQLiteDatabase sdb = dbHelper.getWritableDatabase();
        boolean acquire = false;
        try {
            mLock.lock();
            sdb.acquireReference();
            acquire = true;
            switch (sUriMatcher.match(uri)) {
                case URI_USER_MATCH: {
                    // Null or empty values make SQLite's update throw; the exception is caught and
                    // 0 is returned.
                    count = sdb.update(TABLE_NAME, values, selection, selectionArgs);
                    if (count > 0) {
                        getContext().getContentResolver().notifyChange(uri, null);
                    }
                }
            }
        } catch (Exception e) {
           e.printStackTrace();
           L.e("update e = "+e.toString());
        }finally{
            if(acquire){
                sdb.releaseReference();
            }
            mLock.unlock();
        }
        return count;
    }

  
}
