/*
 * Names the download_thread table and its columns, which store a download's byte range and
 * completed size so an interrupted one can resume; DownloadThread deletes these rows on success.
 */
package io.cynoto.download;

import android.provider.BaseColumns;

public class ThreadColumns implements BaseColumns {

	public static final String TABLE_NAME = "download_thread";
	public static final String URL = "url";
	public static final String NAME = "name";
	public static final String START_POS = "start_pos";
	public static final String END_POS = "end_pos";
	public static final String COMPELETE_SIZE = "complete_size";
	public static final String STATUS = "status";

}
