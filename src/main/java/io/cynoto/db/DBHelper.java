/*
 * Owns the local SQLite database HiAppDB, with tables for download tasks, per-URL download threads
 * and play records, and routes reads and writes through one shared instance. getInstance creates
 * that instance lazily; close shuts the database and clears it so the next getInstance builds a
 * fresh helper. The data methods are synchronized on the instance, so calls from several threads
 * run one at a time, and each reopens the database through the SQLiteOpenHelper getters before
 * use.
 */
package io.cynoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import io.cynoto.download.DownloadManager;

/**
 * db helper
 */
public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "HiAppDB";// db name
	public static final int DB_VERSION = 5; // max version
	/**
	 * Holds the database last opened by a data method; each method reassigns it before use instead
	 * of trusting an earlier value.
	 */
	private SQLiteDatabase db;
	private static DBHelper sDbHelper; // single Instance

	/**
	 * get db download_task sql
	 * @return the sql
	 */
	private static final String getSqlTask() {
		// DDL for download_task; size is stored as text while progress, status, versionCode and
		// appid are integers.
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append("download_task");
		sb.append("(").append("_id")
			.append(" integer primary key autoincrement,");
		sb.append("name").append(" varchar,");
		sb.append("package").append(" varchar,");
		sb.append("progress").append(" integer,");
		sb.append("size").append(" varchar,");
		sb.append("status").append(" integer,");
		sb.append("icon_url").append(" varchar,");
		sb.append("url").append(" varchar,");
		sb.append("local_path").append(" varchar,");
		sb.append("versionName").append(" varchar,");
		sb.append("versionCode").append(" integer,");
		sb.append("appid").append(" integer");
		sb.append(")");
		return sb.toString();
	}

	/**
	 * get db download_thread sql
	 * @return the sql
	 */
	private static final String getSqlThread() {
		// DDL for download_thread; positions and complete_size are varchar, so numbers written
		// there are kept as text and parsed back by getLong.
		StringBuilder sb = new StringBuilder();
		sb.append("create table if not exists ").append("download_thread");
		sb.append("(").append("_id")
			.append(" integer primary key autoincrement,");
		sb.append("name").append(" varchar,");
		sb.append("start_pos").append(" varchar,");
		sb.append("end_pos").append(" varchar,");
		sb.append("complete_size").append(" varchar,");
		sb.append("status").append(" integer,");
		sb.append("url").append(" varchar");
		sb.append(")");
		return sb.toString();
	}
	
	/**
	 * get db play_record sql
	 * @return the sql
	 */
	private static final String getSqlVideo() {
	    StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists ").append("play_record");
        sb.append("(").append("_id")
            .append(" integer primary key autoincrement,");
        sb.append("name").append(" varchar,");
        sb.append("episodes").append(" varchar,");
        sb.append("play_time_point").append(" varchar,");
        sb.append("vid").append(" varchar,");
        sb.append("attr").append(" varchar,");
        sb.append("time_count").append(" varchar,");
        sb.append("cur_time").append(" integer,");
        sb.append("imgurl").append(" varchar");
        sb.append(")");
        return sb.toString();
	}

	/**
	 * Synchronized on the class so two threads cannot both see null and build two helpers.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (sDbHelper == null) {
			sDbHelper = new DBHelper(context);
		}
		return sDbHelper;
	}

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(getSqlTask());
		db.execSQL(getSqlThread());
		// A fresh install creates all three tables; each statement uses if not exists.
		db.execSQL(getSqlVideo());
	}

	/**
	 * get task status
	 * @param url resouce url
	 * @return task status
	 */
	public synchronized int getStatus(String url) {
		// Stays STATUS_NO for an empty or null url or when no row matches; if several rows share
		// the url, the loop leaves the last row's status.
		int status = DownloadManager.STATUS_NO; // default status when no task is found
		if (!TextUtils.isEmpty(url)) {
			db = getReadableDatabase();
			String[] columns = new String[] { "status" };
			String selection = "url" + " = ?";
			String[] selectionArgs = new String[] { url };
			Cursor cursor = db.query("download_task", columns, selection, selectionArgs,
					null, null, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					status = cursor.getInt(cursor
							.getColumnIndex("status"));
				}
				cursor.close();
			}
		}
		return status;
	}

	/**
	 * get task progress
	 * @param url resouce url
	 * @return task progress
	 */
	public synchronized int getProgress(String url) {
		// -1 marks no url or no matching row, apart from a real progress of 0.
		int progress = -1;
		if (!TextUtils.isEmpty(url)) {
			db = getReadableDatabase();
			String[] columns = new String[] { "progress" };
			String selection = "url" + " = ?";
			String[] selectionArgs = new String[] { url };
			Cursor cursor = db.query("download_task", columns, selection, selectionArgs,
					null, null, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					progress = cursor.getInt(cursor
							.getColumnIndex("progress"));
				}
				cursor.close();
			}
		}
		return progress;
	}

	public synchronized Cursor query(String table, String[] columns, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		// Opens the writable database even for reads; the cursor stays open and the caller must
		// close it.
		db = getWritableDatabase();
		Cursor cursor = db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		return cursor;
	}

	public synchronized int delete(String table, String whereClause, String[] whereArgs) {
		db = getWritableDatabase();
		return db.delete(table, whereClause, whereArgs);
	}

	public synchronized long insert(String table, ContentValues values) {
		db = getWritableDatabase();
		// Returns the new row id or -1; with no null-column hack an empty values set inserts
		// nothing.
		return db.insert(table, null, values);
	}

	public synchronized int update(String table, ContentValues values, String whereClause,
			String[] whereArgs) {
		db = getWritableDatabase();
		return db.update(table, values, whereClause, whereArgs);
	}

	@Override
	public synchronized void close() {
		super.close();
		// Makes the next getInstance build a new helper instead of returning this closed one.
		sDbHelper=null;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any upgrade only creates play_record if absent; download_task and download_thread keep
		// their existing schema.
		db.execSQL(getSqlVideo());
	}
}
