/*
 * Singleton front end for downloads. init stores the context and DbManager and turns rows left
 * DOWNLOADING back into PAUSED. bindService connects to DownloadService, and the connection
 * callback fills mService. Every task action does nothing until mService is set. Each one pairs a
 * call into the service with an update or delete of the download_task and download_thread rows,
 * keyed by URL. init must run before any method that touches the database or shows a toast,
 * because mContext and mDbManager are null until then.
 */
package io.cynoto.download;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.bean.Down;
import io.cynoto.constants.FileType;
import io.cynoto.db.DBHelper;
import io.cynoto.db.DbManager;
import io.cynoto.utils.StorageUtils;

public class DownloadManager
{
	/**
	 * ADD_TASK codes travel as arg1 of add events, while STATUS codes are written to the status
	 * column.
	 */
	public static final int ADD_TASK_SUCCESS = 0x100;
	public static final int ADD_TASK_FAILED = 0x101;
	public static final int ADD_TASK_WAIT = 0x102;
	public static final int STATUS_NO = 0x200;
	public static final int STATUS_INIT = 0x201;
	public static final int STATUS_DOWNLOADING = 0x202;
	public static final int STATUS_PAUSED = 0x203;
	public static final int STATUS_FINISHED = 0x204;
	public static final int STATUS_FAILED = 0x205;
	public static final int STATUS_CANCELED = 0x206;
	public static final int STATUS_WAIT = 0x207;
	public static final int STATUS_INSTALL_SUCCESS = 0x208;
	public static final int STATUS_UPDATE = 0x209;
	public static String FILE_SUFFIX_ORG = ".org";
	public static String FILE_SUFFIX_TYPE = ".apk";// 后缀
	private static DownloadManager mDownloadManager = null;
	private Context mContext;
	private DownloadService mService;
	private DbManager mDbManager;
	
	public static DownloadManager getInstance()
	{
		if (mDownloadManager == null)
			mDownloadManager = new DownloadManager();
		return mDownloadManager;
	}
	
	/**
	 * mService is set only here on connect and cleared on disconnect; every task method checks it
	 * before acting.
	 */
	private ServiceConnection conn = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mService = null;
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			DownloadService.DownloadBinder binder = (DownloadService.DownloadBinder) service;
			mService = binder.getService();
		}
	};
	
	private DownloadManager()
	{
	}
	
	/**
	 * Rows still marked DOWNLOADING when the process last ended are shown as paused, because no
	 * thread is running them any more.
	 */
	public void init(Context context) throws Exception
	{
		mContext = context;
		mDbManager = DbManager.getInstance(context);
		updateDownloadingToPauseStatus();
	}
	
	public void bindService(Context context)
	{
		Intent intent = new Intent(context, DownloadService.class);
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	
	public void startService(Context context)
	{
		Intent intent = new Intent(context, DownloadService.class);
		context.startService(intent);
	}
	
	public void unbindService(Context context)
	{
		context.unbindService(conn);
	}
	
	/**
	 * Nothing happens while the service is unbound or the APK base directory is null. Existing
	 * rows for the link are dropped, so the download restarts from zero with a fresh STATUS_NO row
	 * before the service queues it.
	 */
	public void addTask(Object object, Down info, OnDownloadCallback callback)
	{
		if (mService != null)
		{
			TaskInfo task = mDbManager.getTaskInfoWithUrl(info.getLink());
			if (StorageUtils.getBaseDir(FileType.APK) != null) {
				// The base directory is joined directly to package, millis and suffix; for
				// example, package a.b at millis 1234 gives the base directory followed by
				// a.b_1234.org, so a re-add never reuses an earlier file name.
				String finalFilePath = StorageUtils.getBaseDir(FileType.APK) + info.getPackagename() + "_" + System.currentTimeMillis() + FILE_SUFFIX_ORG;
				if (task != null)
				{
					mDbManager.deleteTaskColumnWithUrl(info.getLink());
					mDbManager.deleteThreadColumnWithUrl(info.getLink());
				}
				TaskInfo minitask = new TaskInfo(info.getLink(), info.getTotalsize() + "", info.getName(), info.getPackagename(), info.getIcon(), 0 ,STATUS_NO, finalFilePath, info.getVersionCode(), info.getVersionName(), info.getId());
				mDbManager.insertTaskTable(minitask);
				mService.addTask(object, info, callback);
			}
		}
	}
	
	public void pauseTask(String url)
	{
		if (mService != null)
		{
			mService.pauseTask(url);
			// The PAUSED status is written even when the service has no running task for the URL.
			updateTaskStatus(STATUS_PAUSED, url);
		}
	}
	
	public void resumeTask(Object object, Down info, OnDownloadCallback callback)
	{
		if (mService != null)
		{
			mService.resumeTask(object, info, callback);
			// If the link is not running, the service re-adds it through addTask, and the row is
			// still marked DOWNLOADING here.
			updateTaskStatus(STATUS_DOWNLOADING, info.getLink());
		}
	}
	
	public void cancelTask(String url)
	{
		if (mService != null)
		{
			mService.cancelTask(url);
			// Deleting both rows means a later add or resume finds no saved progress.
			deleteTaskTable(url);
			deleteThreadTable(url);
		}
	}
	
	/**
	 * Toasts, deletes the rows (a database failure is only logged), then has the service call
	 * onCancelTask on the link's callbacks.
	 */
	public void notifyDownloadError(String url)
	{
		Toast.makeText(mContext,R.string.appinfo_is_delete_install_toast, Toast.LENGTH_SHORT).show();
		try {
			deleteTaskTable(url);
			deleteThreadTable(url);
		} catch (Exception e) {
			Log.v("exception","notifyDownloadError e = " + e.toString());
		}
		if (mService != null)
			mService.notifyDownloadError(url);
	}
	
	/**
	 * Counts rows in INIT, WAIT or DOWNLOADING state, running the same query up to three times.
	 * Returns 0 before init.
	 */
	public int getDownCount()
	{
		int count = 0;
		String[] strs = new String[]{STATUS_INIT + "", STATUS_WAIT + "", STATUS_DOWNLOADING + ""};
		if (mDbManager != null && mDbManager.getListTaskInfoWithStatus(strs) != null && mDbManager.getListTaskInfoWithStatus(strs).size() > 0)
		{
			count = mDbManager.getListTaskInfoWithStatus(strs).size();
		}
		return count;
		
	}
	
	public void handleReDownload()
	{
		if (mService != null) mService.wifiAutoDownload();
	}
	
	public void onWifiDisconnected()
	{
		if (mService != null) mService.onWifiDisconnected();
	}
	
	/**
	 * Returns the text from the last dot onward, so ".../a.apk" gives ".apk". With no dot the
	 * index is -1 and substring throws.
	 */
	private String getFileType(String url)
	{
		int index = url.lastIndexOf(".");
		return url.substring(index, url.length());
	}
	
	public void updateDownloadingToPauseStatus() {
		
		ContentValues values = new ContentValues();
		values.put("status", DownloadManager.STATUS_PAUSED);
		// The int status is matched as text; STATUS_DOWNLOADING is 0x202, so the argument is
		// "514".
		DBHelper.getInstance(mContext).update("download_task", values, "status= ?", new String[]{DownloadManager.STATUS_DOWNLOADING + ""});
	}
	
	public void updateTaskStatus(int status , String url) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		DBHelper.getInstance(mContext).update("download_task", values, "url = ?", new String[]{url});
		 
	}
	
	public void updateWaitDownloadStatus(String url)
	{
		updateTaskStatus(STATUS_WAIT, url);
	}
	
	public void updateFailedStatus(String url)
	{
		updateTaskStatus(STATUS_FAILED, url);
	}
	
	public void deleteTaskTable(String url) {
		DBHelper.getInstance(mContext).delete("download_task", "url= ?", new String[]{url});
	}
	
	public void deleteThreadTable(String url) {
		DBHelper.getInstance(mContext).delete("download_thread", "url= ?", new String[]{url});
	}
}
