/*
 * Opens, caches and versions one SQLiteDatabase for a subclass, which supplies the schema through
 * the onCreate and onUpgrade hooks. getWritableDatabase opens a file under
 * AndroidTool.GetDatabaseDir when external storage is mounted, and otherwise an in-memory
 * database. It then stamps version 1004 inside one transaction. getReadableDatabase reuses the
 * cached handle, else tries the writable path, and falls back to a read-only open only after an
 * SQLiteException. Both synchronized methods share the opening flag, so a hook that calls either
 * one again gets an IllegalStateException.
 */
package com.lanvezo.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Environment;
import android.util.Log;

import com.lanvezo.app.util.AndroidTool;

public abstract class DatabaseHelper {
	
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	
    private final Context context;

    /**
     * Target schema version; a stored version of 0 marks a new database and runs onCreate, and any
     * other mismatch runs onUpgrade.
     */
    private final int version = 1004;
    private final SQLiteDatabase.CursorFactory factory=null;
    private final String name;
    private SQLiteDatabase database = null;
    private boolean opening = false;

    public DatabaseHelper(String databaseName,Context context) {
        name = databaseName;
        this.context = context;
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db);
    
    public final synchronized SQLiteDatabase getWritableDatabase() {

        // A cached read-only handle fails this test, so it is reopened writable and the old handle
        // is closed in the finally block.
        if (database != null && database.isOpen() && !database.isReadOnly()) {
            return database;
        }

        if (opening) {
            throw new IllegalStateException("getWritableDatabase called recursively");
        }

        boolean success = false;
        SQLiteDatabase db = null;

        try {
            opening = true;
            
            if (name == null) {
                db = SQLiteDatabase.create(null);
            } else {
                if(Environment.getExternalStorageState().equals("mounted")){
            		Log.i(TAG, "create has sdcard");
            		String dbPath = AndroidTool.GetDatabaseDir(context).toString()+"/"+ name;
            		db = SQLiteDatabase.openOrCreateDatabase(dbPath, factory);
            	}else{
            		Log.i(TAG, "create has not sdcard");
            		// SQLiteDatabase.create returns an in-memory database that starts at version
            		// 0, so onCreate runs on every such open.
            		db = SQLiteDatabase.create(factory);
            	}
            }

            int version = db.getVersion();

            if (version != this.version) {
                db.beginTransaction();
                try {
                    if (version == 0) {
                        onCreate(db);
                    } else {
                        onUpgrade(db);
                    }
                    // If a hook throws, neither setVersion nor setTransactionSuccessful runs, so
                    // endTransaction rolls the work back and the stored version is unchanged.
                    db.setVersion(this.version);
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }

            success = true;
            return db;
        } finally {
            opening = false;

            // On failure the new handle is closed and the cached handle stays as it was.
            if (success) {
                if (database != null) {
                    try { database.close(); } catch (Exception e) { }
                }
                database = db;
            } else {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    public final synchronized SQLiteDatabase getReadableDatabase() {
        if (database != null && database.isOpen()) {
            return database;
        }

        if (opening) {
            throw new IllegalStateException("getReadableDatabase called recursively");
        }

        try {
            return getWritableDatabase();
        } catch (SQLiteException e) {
            // An unnamed in-memory database has no file to reopen read-only, so the error is
            // rethrown.
            if (name == null) {
                throw e;
            }
            Log.e(TAG, "Couldn't open " + name + " for writing (will try read-only):", e);
        }

        SQLiteDatabase db = null;
        try {
            opening = true;
            if(Environment.getExternalStorageState().equals("mounted")){
        		Log.i(TAG, "read has sdcard");
        		String dbPath = AndroidTool.GetDatabaseDir(context).toString()+"/"+ name;
        		db = SQLiteDatabase.openDatabase(dbPath, factory, SQLiteDatabase.OPEN_READONLY);
        		// A read-only handle cannot run the hooks, so any version other than 1004 throws;
        		// the catch below turns this into a null result.
        		if(db.getVersion() != version){
        			throw new SQLiteException("Can't upgrade read-only database from version " +
                            db.getVersion() + " to " + version + ": " + dbPath);
        		}
        	}else{
        		Log.i(TAG, "read has not sdcard");
        		db = SQLiteDatabase.openDatabase(name, factory,SQLiteDatabase.OPEN_READONLY);
        		if(db.getVersion() != version){
        			throw new SQLiteException("Can't upgrade read-only database from version " +
                            db.getVersion() + " to " + version + ": " + name);
        		}
        	}

            Log.w(TAG, "Opened " + name + " in read-only mode");
            database = db;
            return database;
        } catch (Exception e) {
            // the database could not be opened: return null
            database = null;
            return null;
        } finally {
            opening = false;
            // The handle is closed here only when it was not kept as the cached one.
            if (db != null && db != database) {
                db.close();
            }
        }
    }
}
