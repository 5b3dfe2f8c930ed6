/*
 * Maps download task and thread records between the download_task and download_thread tables and
 * TaskInfo and ThreadInfo objects, sending every SQL call through the shared DBHelper. Lookups and
 * changes are keyed by the resource url, passed as a bound argument. Reads turn rows into objects
 * through the cursor helpers at the bottom, and writes turn objects into ContentValues through the
 * matching values helpers, so the column names in each pair must agree. The manager is a lazily
 * created singleton holding the helper in a static field.
 */
package io.cynoto.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import io.cynoto.download.TaskInfo;
import io.cynoto.download.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * db operate
 */
public class DbManager implements DbManagerOperate {
	/**
	 * Set once when the singleton is built and used by every method below.
	 */
	private static DBHelper mDbHelper;
	private static DbManager mDbManager;

	/**
	 * get instance
	 * @param context caller's context
	 * @return DbManager
	 */
	public static DbManager getInstance(Context context) {
		// The context is used only on first creation; later calls return the existing manager
		// whatever context they pass.
		if (mDbManager == null) {
			mDbManager = new DbManager(context);
		}
		return mDbManager;
	}

	private DbManager(Context context) {
		mDbHelper = DBHelper.getInstance(context);
	}

	/*
	 * (non-Javadoc)
	 * @see io.cynoto.db.DbManagerOperate#getListTaskInfo()
	 */
	@Override
	public List<TaskInfo> getListTaskInfo() {
		List<TaskInfo> listTaskInfo = new ArrayList<TaskInfo>();
		// No selection loads every task; an empty table yields an empty list, not null.
		Cursor cursor = mDbHelper.query("download_task", null, null, null, null, null,
				null);
		if (null != cursor) {
			while (cursor.moveToNext()) {
				TaskInfo taskInfo = getTaskInfoWithCursor(cursor);
				listTaskInfo.add(taskInfo);
			}
			cursor.close();
		}
		return listTaskInfo;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * io.cynoto.db.DbManagerOperate#getListTaskInfoWithStatus(java.lang.String
	 * [])
	 */
	@Override
	public List<TaskInfo> getListTaskInfoWithStatus(String[] status) {
		List<TaskInfo> list = null;
		// A null or empty status array returns null without running any query.
		if (null != status && 0 != status.length) {
			StringBuilder sb = new StringBuilder();
			sb.append("status in (");
			// Writes one placeholder per status value, e.g. three values give status in (?,?,?),
			// so each value is bound as an argument rather than placed in the SQL text.
			for (int i = 0; i < status.length; i++) {
				if (i != status.length - 1) {
					sb.append("?,");
				} else {
					sb.append("?)");
				}
			}
			List<TaskInfo> listTaskInfo = new ArrayList<TaskInfo>();
			Cursor cursor = mDbHelper.query("download_task", null, sb.toString(),
					status, null, null, null);
			if (null != cursor) {
				while (cursor.moveToNext()) {
					TaskInfo taskInfo = getTaskInfoWithCursor(cursor);
					listTaskInfo.add(taskInfo);
				}
				cursor.close();
				// Stays null if the helper returned no cursor.
				list = listTaskInfo;
			}
		}
		return list;
	}

	/*
	 * (non-Javadoc)
	 * @see io.cynoto.db.DbManagerOperate#getTaskInfoWithUrl(java.lang.String)
	 */
	@Override
	public TaskInfo getTaskInfoWithUrl(String url) {
		TaskInfo taskInfo = null;
		Cursor cursor = mDbHelper.query("download_task", null, "url= ?",
				new String[] { url }, null, null, null);
		if (null != cursor) {
			// Only the first row matching the url is used; null is returned when none match.
			if (cursor.moveToNext()) {
				taskInfo = getTaskInfoWithCursor(cursor);
			}
			cursor.close();
		}
		return taskInfo;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * io.cynoto.db.DbManagerOperate#insertTaskTable(io.cynoto.download.TaskInfo
	 * )
	 */
	@Override
	public long insertTaskTable(TaskInfo taskInfo) {
		ContentValues values = getValuesWithTaskInfo(taskInfo);
		return mDbHelper.insert("download_task", values);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * io.cynoto.db.DbManagerOperate#updateTaskTableWithUrl(io.cynoto.download.TaskInfo
	 * ,java.lang.String)
	 */
	@Override
	public int updateTaskTableWithUrl(TaskInfo taskInfo, String url) {
		// Rewrites all eleven mapped columns, url included, on rows matching the given url, so a
		// TaskInfo carrying another url moves the record; returns the number of rows changed.
		ContentValues values = getValuesWithTaskInfo(taskInfo);
		return mDbHelper.update("download_task", values, "url= ?",
				new String[] { url });
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * io.cynoto.db.DbManagerOperate#updateTaskColumnStatusWithUrl(int,
	 * java.lang.String)
	 */
	@Override
	public int updateTaskColumnStatusWithUrl(int status, String url) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		return mDbHelper.update("download_task", values, "url= ?",
				new String[] { url });
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * io.cynoto.db.DbManagerOperate#updateTaskColumnProgressWithUrl(int,
	 * java.lang.String)
	 */
	@Override
	public int updateTaskColumnProgressWithUrl(int progress, String url) {
		ContentValues values = new ContentValues();
		values.put("progress", progress);
		return mDbHelper.update("download_task", values, "url= ?",
				new String[] { url });
	}

	/*
	 * (non-Javadoc)
	 * @see io.cynoto.db.DbManagerOperate#deleteTaskColumnWithUrl(java.lang.
	 * String)
	 */
	@Override
	public int deleteTaskColumnWithUrl(String url) {
		// Removes every task row for the url and returns how many were deleted.
		return mDbHelper.delete("download_task", "url= ?", new String[] { url });
	}

	/**
	 * get taskInfo with cursor
	 * 
	 * @param cursor
	 *            cursor
	 * @return taskInfo
	 */
	private TaskInfo getTaskInfoWithCursor(Cursor cursor) {
		// Columns are found by name, so every query feeding this method passes a null projection
		// to include all eleven; getColumnIndex returns -1 for an absent one.
		String url = cursor.getString(cursor.getColumnIndex("url"));
		String size = cursor.getString(cursor.getColumnIndex("size"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String packageName = cursor.getString(cursor
				.getColumnIndex("package"));
		String iconUrl = cursor.getString(cursor
				.getColumnIndex("icon_url"));
		int progress = cursor.getInt(cursor
				.getColumnIndex("progress"));
		int status = cursor.getInt(cursor
				.getColumnIndex("status"));
		String localPath = cursor.getString(cursor
				.getColumnIndex("local_path"));
		int versionCode = cursor.getInt(cursor
				.getColumnIndex("versionCode"));
		String versionName = cursor.getString(cursor
				.getColumnIndex("versionName"));
		int appId = cursor.getInt(cursor
				.getColumnIndex("appid"));
		// Arguments follow TaskInfo's constructor order, which differs from the table's column
		// order.
		TaskInfo taskInfo = new TaskInfo(url, size, name, packageName, iconUrl, progress,
				status, localPath, versionCode, versionName, appId);
		return taskInfo;
	}

	/**
	 * get values with taskInfo
	 * 
	 * @param taskInfo
	 *            the downtaskInfo
	 * @return values
	 */
	private ContentValues getValuesWithTaskInfo(TaskInfo taskInfo) {
		ContentValues values = new ContentValues();
		// Writes the same eleven columns that getTaskInfoWithCursor reads, leaving _id to the
		// table's autoincrement.
		values.put("url", taskInfo.getUrl());
		values.put("size", taskInfo.getSize());
		values.put("name", taskInfo.getName());
		values.put("package", taskInfo.getPackageName());
		values.put("icon_url", taskInfo.getIconUrl());
		values.put("progress", taskInfo.getProgress());
		values.put("status", taskInfo.getStatus());
		values.put("local_path", taskInfo.getLocalPath());
		values.put("versionCode", taskInfo.getVersionCode());
		values.put("versionName", taskInfo.getVersionName());
		values.put("appid", taskInfo.getAppId());
		return values;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * io.cynoto.db.DbManagerOperate#getThreadInfoWithUrl(java.lang.String)
	 */
	@Override
	public ThreadInfo getThreadInfoWithUrl(String url) {
		ThreadInfo threadInfo = null;
		Cursor cursor = mDbHelper.query("download_thread", null, "url = ?",
				new String[] { url }, null, null, null);
		if (null != cursor) {
			// Only the first thread row for the url is returned; null when none match.
			if (cursor.moveToNext()) {
				threadInfo = getThreadInfoWithCursor(cursor);
			}
			cursor.close();
		}
		return threadInfo;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * io.cynoto.db.DbManagerOperate#deleteThreadColumnWithUrl(java.lang.String)
	 */
	@Override
	public int deleteThreadColumnWithUrl(String url) {
		return mDbHelper.delete("download_thread", "url= ?", new String[] { url });
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * io.cynoto.db.DbManagerOperate#insertThreadTable(io.cynoto.download.ThreadInfo
	 * )
	 */
	@Override
	public long insertThreadTable(ThreadInfo threadInfo) {
		ContentValues values = getValuesWithThreadInfo(threadInfo);
		return mDbHelper.insert("download_thread", values);
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * io.cynoto.db.DbManagerOperate#updateThreadColumnCompleteSizeWithUrl(long,
	 * java.lang.String)
	 */
	@Override
	public int updateThreadColumnCompleteSizeWithUrl(long completeSize, String url) {
		ContentValues values = new ContentValues();
		values.put("complete_size", completeSize);
		// The update count is discarded and 0 is returned in every case.
		mDbHelper.update("download_thread", values, "url = ?", new String[] { url });
		return 0;
	}

	/**
	 * get threadInfo values with threadInfo
	 * 
	 * @param threadInfo
	 *            threadInfo
	 * @return values
	 */
	private ContentValues getValuesWithThreadInfo(ThreadInfo threadInfo) {
		ContentValues values = new ContentValues();
		// The file path is kept in the name column, and getThreadInfoWithCursor reads it back from
		// there.
		values.put("name", threadInfo.getFilePath());
		values.put("start_pos", threadInfo.getStartPos());
		values.put("end_pos", threadInfo.getEndPos());
		values.put("complete_size", threadInfo.getCompleteSize());
		values.put("url", threadInfo.getUrl());
		// status is written, but getThreadInfoWithCursor does not read it back, so a loaded
		// ThreadInfo is built from five fields.
		values.put("status", threadInfo.getStatus());
		return values;
	}

	/**
	 * get threadInfo with cursor
	 * 
	 * @param cursor
	 *            cursor
	 * @return threadInfo
	 */
	private ThreadInfo getThreadInfoWithCursor(Cursor cursor) {
		String filePath = cursor.getString(cursor.getColumnIndex("name"));
		// Values stored as text in the varchar columns are parsed by getLong and boxed into Long
		// for the constructor.
		Long startPos = cursor.getLong(cursor
				.getColumnIndex("start_pos"));
		Long endPos = cursor.getLong(cursor.getColumnIndex("end_pos"));
		Long completeSize = cursor.getLong(cursor
				.getColumnIndex("complete_size"));
		String url = cursor.getString(cursor.getColumnIndex("url"));
		ThreadInfo threadInfo = new ThreadInfo(filePath, startPos, endPos, completeSize, url);
		return threadInfo;
	}
}
