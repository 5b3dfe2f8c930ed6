/*
 * Defines the download database schema: one table keyed by task id, holding file extension, total
 * bytes, completion flag and a time value.
 */
package com.lanvezo.app.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lanvezo.app.db.DatabaseHelper;

public final class DownloadDbHelper extends DatabaseHelper
{
	public DownloadDbHelper(Context context) {
		super("bestvdownload.db", context);
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		try
		{
			// Dropping first lets onUpgrade reuse onCreate, so an upgrade discards every existing
			// record.
			db.execSQL("drop table if exists download_records");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			db.execSQL("create table download_records (task_id text primary key, file_ext text not null, bytes_total int not null, is_complete text not null, time text not null);");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db)
	{
		onCreate(db);
	}
}
