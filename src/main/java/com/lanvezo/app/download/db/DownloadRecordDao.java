/*
 * Reads and writes rows of the download_records table through one shared instance, created lazily
 * from the first Context passed in. insertRecord replaces any row for a task id with a fresh
 * incomplete one, setComplete later updates its flag, and getTotalBytes and isComplete look the
 * row up. Lookups return 0 or false when no row exists or the query throws SQLiteException.
 */
package com.lanvezo.app.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

public final class DownloadRecordDao
{
	private static DownloadRecordDao instance = null;

	private DownloadDbHelper helper = null;

	private DownloadRecordDao(Context context)
	{
		helper = new DownloadDbHelper(context);
	}

	public static synchronized DownloadRecordDao getInstance(Context context)
	{
		// Synchronized so concurrent first calls create a single instance; later calls ignore
		// their context argument.
		if (instance == null)
			instance = new DownloadRecordDao(context);
		return instance;
	}

	public long getTotalBytes(String taskId)
	{
		long nTotalBytes = 0;

		String[] columns = { "bytes_total" };
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db != null)
		{
			Cursor cursor = null;
			try
			{
				cursor = db.query("download_records", columns,
						"task_id=?", new String[] { String.valueOf(taskId) }, null,
						null, null, null);
				if (cursor != null)
				{
					int nCount = cursor.getCount();
					if (nCount > 0)
					{
						cursor.moveToFirst();
						// With task_id as primary key at most one row matches; the loop keeps the
						// value of the last row read.
						for (int i = 0; i < nCount; i++)
						{
							nTotalBytes = cursor
									.getLong(cursor
											.getColumnIndex("bytes_total"));
							cursor.moveToNext();
						}
					}
				}
			}
			catch (SQLiteException e)
			{
				nTotalBytes = 0;
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}

		return nTotalBytes;
	}

	public void setComplete(String taskId, int isComplete)
	{
		try
		{
			ContentValues values = new ContentValues();
			// Only an existing row is updated; an unknown task id changes nothing and raises no
			// error.
			values.put("is_complete", Integer.valueOf(isComplete));
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null)
				db.update("download_records", values,
						"task_id=?", new String[] { String.valueOf(taskId) });
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void insertRecord(String taskId, long nTotalBytes, String fileExt)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		if (db != null)
		{
			// Deleting first means a repeated insert for the same id resets bytes_total, the flag
			// and the time instead of conflicting with the primary key.
			db.delete("download_records",
					"task_id=?", new String[] { String.valueOf(taskId) });

			try
			{
				ContentValues values = new ContentValues();
				values.put("task_id", taskId);
				values.put("file_ext", fileExt);
				values.put("bytes_total", Long.valueOf(nTotalBytes));
				values.put("is_complete", Integer.valueOf(0));
				// Stored as milliseconds since the epoch at insert time.
				values.put("time", Long.valueOf(System.currentTimeMillis()));
				db.insert("download_records", null, values);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public boolean isComplete(String taskId)
	{
		boolean result = false;

		String[] columns = { "is_complete" };
		SQLiteDatabase db = helper.getReadableDatabase();
		if (db != null)
		{
			Cursor cursor = null;
			try
			{
				cursor = db.query("download_records", columns,
						"task_id=?", new String[] { String.valueOf(taskId) }, null,
						null, null, null);
				if (cursor != null)
				{
					int nCount = cursor.getCount();
					if (nCount > 0)
					{
						cursor.moveToFirst();
						for (int i = 0; i < nCount; i++)
						{
							int nComplete = cursor.getInt(cursor
									.getColumnIndex("is_complete"));
							// Only the value 1 counts as complete; 0, any other number or a
							// missing row all give false.
							result = nComplete == 1;
							cursor.moveToNext();
						}
					}
					cursor.close();
				}
			}
			catch (SQLiteException e)
			{
				result = false;
			}
			finally
			{
				if (cursor != null)
					cursor.close();
			}
		}

		return result;
	}
}
