/*
 * Runs one download for one link. startTask runs on the service's queue thread: it probes the
 * content length over HTTP, prepares a preallocated local file, and loads or creates the thread
 * record. It then starts a DownloadThread from that record and posts ON_START_TASK. A failed probe
 * or file setup marks the row FAILED and posts ON_DOWNLOAD_ERROR. Pause, resume and cancel reach
 * the DownloadThread once it exists, and a cancel before that stops startTask from starting it.
 */
package io.cynoto.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import io.cynoto.bean.Down;
import io.cynoto.db.DbManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadTask
{
	public static final int TIMES_CONNECT_NET = 3;
	
	/**
	 * Server content length; -1 after a non-2xx reply, and 0 until the probe runs.
	 */
	public volatile long mTotalSize = 0;
	public boolean mIsFinish;
	private Down down;
	private long totalSize;
	private String url;
	private String mFilePath;
	private Handler mHandler;
	private Context mContext;
	private DownloadThread mDownloadThread = null;
	private ThreadInfo mThreadInfo = null;
	private DbManager mDbManager;
	private volatile boolean mCancelled = false;

	public DownloadTask(Context context, Down info, Handler handler)
	{
		mContext = context;
		down = info;
		url = info.getLink();
		mHandler = handler;
		mDbManager = DbManager.getInstance(context);
	}
	
	public Down getDown()
	{
		return down;
	}
	
	public void setDown(Down down)
	{
		this.down = down;
	}
	
	public void startTask()
	{
		initTask(url);
		// Shares the lock with cancelTask, so a cancel either lands before this check and blocks
		// the start, or after mDownloadThread is set and reaches that thread.
		synchronized (this)
		{
			if (mThreadInfo != null && !mCancelled)
			{
				mDownloadThread = new DownloadThread(down, mContext, mThreadInfo, mHandler, mTotalSize);
				mDownloadThread.start();
				mHandler.sendMessage(mHandler.obtainMessage(DownloadService.ON_START_TASK, url));
			}
		}
	}
	
	public synchronized void cancelTask(String url)
	{
		mCancelled = true;
		if (mDownloadThread != null) mDownloadThread.cancelTask();
		
	}
	
	public void pauseTask()
	{
		if (mDownloadThread != null) mDownloadThread.pauseTask();
	}
	
	public void resumeTask()
	{
		if (mDownloadThread != null) mDownloadThread.resumeTask();
	}
	
	private void initTask(String url)
	{
		mDbManager.updateTaskColumnStatusWithUrl(DownloadManager.STATUS_INIT, url);
		// Up to three attempts. A reply without a usable length uses up an attempt at once, while
		// an exception waits one second first.
		int count = DownloadTask.TIMES_CONNECT_NET;
		HttpURLConnection connection = null;
		label: while (count > 0)
		{
			try
			{
				URL httpUrl = new URL(url);
				connection = (HttpURLConnection) httpUrl.openConnection();
				connection.setConnectTimeout(5000);
				connection.setRequestMethod("GET");
				// For example, 404 gives 404/100 = 4, so the size becomes -1. getContentLength
				// also yields -1 when the length is unknown or exceeds int range.
				mTotalSize = connection.getResponseCode() / 100 == 2 ? connection.getContentLength() : -1;
				if (mTotalSize > 0)
				{
					break label;
				}
				count--;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.v("food", "initTask e = " + e.toString());
				try
				{
					Thread.sleep(1000);
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
				count--;
			}
			finally
			{
				if (connection != null)
				{
					connection.disconnect();
				}
			}
		}
		if (mTotalSize <= 0)
		{
			mDbManager.updateTaskColumnStatusWithUrl(DownloadManager.STATUS_FAILED, url);
			mHandler.sendMessage(mHandler.obtainMessage(DownloadService.ON_DOWNLOAD_ERROR, url));
		}
		else
		{
			TaskInfo taskInfo = mDbManager.getTaskInfoWithUrl(url);
			// A missing row frees the slot directly without posting any event to callbacks.
			if (taskInfo == null)
			{
				DownloadService.removeUrl(url);
			}
			else
			{
				mFilePath = taskInfo.getLocalPath();
				File file = new File(mFilePath);
				// The file is created and sized to the full length only when absent, so an
				// existing partial file is kept for resuming.
				if (!file.exists())
				{
					try
					{
						file.createNewFile();
						RandomAccessFile randomFile = new RandomAccessFile(file, "rwd");
						try
						{
							randomFile.setLength(mTotalSize);
						}
						finally
						{
							randomFile.close();
						}
					}
					catch (IOException e)
					{
						mDbManager.updateTaskColumnStatusWithUrl(DownloadManager.STATUS_FAILED, url);
						mHandler.sendMessage(mHandler.obtainMessage(DownloadService.ON_DOWNLOAD_ERROR, url));
						return;
					}
				}
				ThreadInfo threadInfo = mDbManager.getThreadInfoWithUrl(url);
				if (threadInfo == null)
				{
					// A fresh record spans the whole body; 1000 bytes gives an end offset of 999.
					mThreadInfo = new ThreadInfo(mFilePath, 0, mTotalSize - 1, 0, url);
					saveTaskThreadToDB(mThreadInfo);
				}
				else
				{
					Log.e("fff", "startPos = " + threadInfo.getStartPos());
					Log.e("fff", "endPos = " + threadInfo.getEndPos());
					Log.e("fff", "completeSize = " + threadInfo.getCompleteSize());
					// A saved record is reused as is, so its end offset is not compared with the
					// newly probed size.
					mThreadInfo = threadInfo;
				}
			}
		}
	}
	
	private void saveTaskThreadToDB(ThreadInfo info)
	{
		DbManager.getInstance(mContext).insertThreadTable(info);
	}
	
	public String getUrl()
	{
		return url;
	}
	
	public void setUrl(String url)
	{
		this.url = url;
	}
	
	/**
	 * Returns the value given to setSize, which is separate from mTotalSize filled in by initTask.
	 */
	public long getSize()
	{
		return totalSize;
	}
	
	public void setSize(long size)
	{
		this.totalSize = size;
	}
	
}
