/*
 * Bound service that schedules downloads. addTask sends a link to sTaskQueue to start soon, or to
 * sWaitTaskList when three links are already running or queued. TaskQueueThread blocks on the
 * queue and starts a DownloadTask for each link. Tasks report through the static mHandler, which
 * passes events to the link's callbacks; on finish, cancel or error it calls removeUrl, which
 * frees the slot and promotes the oldest waiting link. All this state is static, so it outlives
 * any one service instance and is touched from callers, the handler and the queue thread.
 */
package io.cynoto.download;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import io.cynoto.bean.Down;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class DownloadService extends Service
{
	
	/**
	 * These codes go in Message.what; ON_ADD_TASK shares 0x101 with ADD_TASK_FAILED, but that one
	 * travels in arg1.
	 */
	public static final int ON_ADD_TASK = 0x101;
	public static final int ON_START_TASK = 0x102;
	public static final int ON_PAUSE_TASK = 0x103;
	public static final int ON_RESUME_TASK = 0x104;
	public static final int ON_CANCEL_TASK = 0x105;
	public static final int ON_DOWNLOAD_PROGRESS = 0x106;
	public static final int ON_DOWNLOAD_FINISH = 0x107;
	public static final int ON_DOWNLOAD_ERROR = 0x108;
	
	/**
	 * Static, so a recreated service reuses the thread already started by an earlier onCreate.
	 */
	public static TaskQueueThread mTaskQueueThread = null;
	/**
	 * Link to running task, in insertion order; its size is the number of active slots.
	 */
	private static final Map<String, DownloadTask> sTaskMap = new LinkedHashMap<String, DownloadTask>();
	private static final LinkedList<Down> sWaitTaskList = new LinkedList<Down>();
	/**
	 * Link to owner object to callback; registering again with the same object replaces its
	 * callback.
	 */
	private static final Map<String, Map<Object, OnDownloadCallback>> sDowningCallbackMap = new HashMap<String, Map<Object, OnDownloadCallback>>();
	private static final LinkedBlockingQueue<Down> sTaskQueue = new LinkedBlockingQueue<Down>();
	private static List<Down> mErrorTaskList = new ArrayList<Down>();
	private static List<Down> mErrorWaitList = new ArrayList<Down>();
	public class DownloadBinder extends Binder
	{
		public DownloadService getService()
		{
			return DownloadService.this;
		}
	}
	
	/**
	 * Created during class initialization, so it uses the Looper of the thread that first loads
	 * this class. Each message carries the link in obj and an add code or progress value in arg1.
	 */
	private static Handler mHandler = new Handler()
	{
		
		@Override
		public void handleMessage(Message msg)
		{
			String url = (String) msg.obj;
			int arg = msg.arg1;
			int what = msg.what;
			Map<Object, OnDownloadCallback> callBackMap = sDowningCallbackMap.get(url);
			if (callBackMap == null || callBackMap.isEmpty())
			{
				// a link added without a callback (DownLoadExecutor, wifiAutoDownload) has no screen to tell; its end still frees its slot
				if (what == ON_CANCEL_TASK || what == ON_DOWNLOAD_FINISH || what == ON_DOWNLOAD_ERROR) updateUI(null, url, arg, what);
				return;
			}
			for (Iterator<Map.Entry<Object, OnDownloadCallback>> it = callBackMap.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<Object, OnDownloadCallback> entry = it.next();
				OnDownloadCallback callBack = entry.getValue();
				updateUI(callBack, url, arg, what);
			}
			
		}
		
	};
	
	private IBinder mBinder = new DownloadBinder();
	
	/**
	 * Cap shared by addTask (running plus queued) and the queue thread (running only).
	 */
	private int currentMaxTaskCount = 3;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent)
	{
		return super.onUnbind(intent);
	}
	
	@Override
	public void onCreate()
	{
		if (mTaskQueueThread == null)
		{
			mTaskQueueThread = new TaskQueueThread();
			mTaskQueueThread.start();
		}
		super.onCreate();
	}
	
	/** 更新正在下载UI界面 */
	public static void updateDowningCallback(Object object, String url, OnDownloadCallback callback)
	{
		// Registers only when both the callback and its owner are non-null, so wifiAutoDownload's
		// re-adds register nothing.
		if (callback != null && object != null)
		{
			Map<Object, OnDownloadCallback> callBackMap = new HashMap<Object, OnDownloadCallback>();
			if (sDowningCallbackMap.get(url) != null)
			{
				callBackMap = sDowningCallbackMap.get(url);
				callBackMap.put(object, callback);
			}
			else
			{
				callBackMap.put(object, callback);
				sDowningCallbackMap.put(url, callBackMap);
			}
			
		}
		
	}
	
	/** 下载错误 取消的回调 */
	public void notifyDownloadError(String url)
	{
		// Calls onCancelTask on each callback but leaves the callbacks registered and the task
		// slot untouched.
		Map<Object, OnDownloadCallback> callBackMap = sDowningCallbackMap.get(url);
		// a link added without a callback (DownLoadExecutor) or by an earlier run of the app has none
		if (callBackMap == null) return;
		for (Iterator<Map.Entry<Object, OnDownloadCallback>> it = callBackMap.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<Object, OnDownloadCallback> entry = it.next();
			OnDownloadCallback callBack = entry.getValue();
			if (callBack != null) callBack.onCancelTask(url);
		}
	}
	
	/** 添加任务 */
	public void addTask(Object object, Down info, OnDownloadCallback callback)
	{
		// A link already running, queued to start or waiting is ignored. With three tasks running or
		// queued to start, a fourth goes to the wait list and reports ADD_TASK_WAIT.
		if (!sTaskMap.containsKey(info.getLink()) && !isQueued(info.getLink()))
		{
			// The callback is registered before the slot check, so waiting links still receive
			// later events. For example, with two running and one queued, 2+1 reaches 3 and the
			// link waits.
			updateDowningCallback(object, info.getLink(), callback);
			if (sTaskMap.size() + sTaskQueue.size() >= currentMaxTaskCount)
			{
				sWaitTaskList.add(info);
				DownloadManager.getInstance().updateWaitDownloadStatus(info.getLink());
				mHandler.sendMessage(mHandler.obtainMessage(ON_ADD_TASK, DownloadManager.ADD_TASK_WAIT, 0, info.getLink()));
			}
			else
			{
				sTaskQueue.add(info);
				mHandler.sendMessage(mHandler.obtainMessage(ON_ADD_TASK, DownloadManager.ADD_TASK_SUCCESS, 0, info.getLink()));
			}
		}
		
	}
	
	/** Whether the link is queued to start or in the wait list. */
	private static boolean isQueued(String url)
	{
		// Linear scans of both collections; addTask relies on this to keep each link at most once
		// across queue and wait list.
		for (Down info : sTaskQueue)
		{
			if (info.getLink().equals(url)) return true;
		}
		for (Down info : sWaitTaskList)
		{
			if (info.getLink().equals(url)) return true;
		}
		return false;
	}
	
	public void pauseTask(String url)
	{
		// Only running tasks can pause; a queued or waiting link is left as is.
		DownloadTask task = sTaskMap.get(url);
		if (task != null)
		{
			task.pauseTask();
			mHandler.sendMessage(mHandler.obtainMessage(ON_PAUSE_TASK, url));
		}
	}
	
	public void resumeTask(Object object, Down info, OnDownloadCallback callback)
	{
		// When the link is not running, addTask runs, which ignores a link that is already queued
		// or waiting.
		DownloadTask task = sTaskMap.get(info.getLink());
		if (task != null)
		{
			task.resumeTask();
			mHandler.sendMessage(mHandler.obtainMessage(ON_RESUME_TASK, info.getLink()));
		}
		else
		{
			addTask(object, info, callback);
		}
		
	}
	
	public void cancelTask(String url)
	{
		// The cancel event, whose handling also frees the slot through removeUrl, is posted only
		// when the link has callbacks.
		if (sDowningCallbackMap.get(url) != null && sDowningCallbackMap.get(url).size() > 0)
		{
			mHandler.sendMessage(mHandler.obtainMessage(ON_CANCEL_TASK, url));
		}
		DownloadTask task = sTaskMap.get(url);
		if (task != null)
		{
			task.cancelTask(url);
		}
		else
		{
			// Since addTask keeps each link at most once, removing while indexing forward can only
			// skip entries with other links.
			for (int i = 0; i < sWaitTaskList.size(); i++)
			{
				Down info = sWaitTaskList.get(i);
				if (info.getLink().equals(url)) 
					sWaitTaskList.remove(info);
			}
		}
	}
	
	/**
	 * 移除下载任务
	 */
	public static void removeUrl(String url)
	{
		// Acts only for a running link; the promoted link's status row stays WAIT until its
		// DownloadTask sets INIT.
		if (sTaskMap.containsKey(url))
		{
			sTaskMap.remove(url);
			if (sWaitTaskList.size() > 0)
			{
				Down info = sWaitTaskList.pollFirst();
				if (info != null)
				{
					sTaskQueue.add(info);
				}
			}
		}
	}
	
	/** 断开WiFi 等待中的任务标记为失败 */
	public void onWifiDisconnected()
	{
		// The size is read once because each pass polls an entry off the list. Each error message
		// then finds no running task, so the handler adds nothing to mErrorTaskList and removeUrl
		// does nothing. Running tasks are not touched here.
		int waitCount = sWaitTaskList.size();
		for (int i = 0; i < waitCount; i++)
		{
			Down info = sWaitTaskList.pollFirst();
			DownloadManager.getInstance().updateFailedStatus(info.getLink());
			mHandler.sendMessage(mHandler.obtainMessage(ON_DOWNLOAD_ERROR, info.getLink()));
			mErrorWaitList.add(info);
		}
	}
	
	/** wifi打开 自动下载 */
	public void wifiAutoDownload()
	{
		// Failed running tasks are re-added before failed waiting ones, so the first three take
		// slots and the rest wait. The null callbacks leave no listener for these links.
		for (int i = 0; i < mErrorTaskList.size(); i++)
		{
			this.addTask(null, mErrorTaskList.get(i), null);
		}
		mErrorTaskList.clear();
		for (int i = 0; i < mErrorWaitList.size(); i++)
		{
			this.addTask(null, mErrorWaitList.get(i), null);
		}
		mErrorWaitList.clear();
	}
	
	/**
	 * The add, start, pause, resume and progress cases call the callback directly; handleMessage
	 * passes null only for cancel, finish or error. Error notifies no callback, but saves the
	 * running task's Down for wifiAutoDownload.
	 */
	private static void updateUI(OnDownloadCallback mCallback, String url, int arg, int what)
	{
		switch (what)
		{
		
		case ON_ADD_TASK:
			mCallback.onAddTask(url, arg);
			break;
		case ON_START_TASK:
			mCallback.onStartTask(url);
			break;
		case ON_PAUSE_TASK:
			mCallback.onPauseTask(url);
			break;
		case ON_RESUME_TASK:
			mCallback.onResumeTask(url);
			break;
		case ON_CANCEL_TASK:
			if (mCallback != null) mCallback.onCancelTask(url);
			removeUrl(url);
			break;
		case ON_DOWNLOAD_PROGRESS:
			mCallback.onDownloadProgress(url, arg);
			break;
		case ON_DOWNLOAD_FINISH:
			if (mCallback != null) mCallback.onDownloadFinish(url);
			removeUrl(url);
			break;
		case ON_DOWNLOAD_ERROR:
			if (sTaskMap.get(url) != null) mErrorTaskList.add(sTaskMap.get(url).getDown());
			removeUrl(url);
			break;
		
		default:
			
			break;
		}
	}
	
	private class TaskQueueThread extends Thread
	{
		@Override
		public void run()
		{
			while (true)
			{
				Down info = null;
				try
				{
					// take blocks until a link arrives; an interruption leaves info null and the
					// loop simply waits again.
					info = sTaskQueue.take();
				}
				catch (Exception e)
				{
				}
				if (info != null)
				{
					if (sTaskMap.size() < currentMaxTaskCount)
					{
						// startTask runs initTask's network probe and retries on this thread, so
						// links are started one at a time.
						DownloadTask task = new DownloadTask(DownloadService.this, info, mHandler);
						sTaskMap.put(info.getLink(), task);
						task.startTask();
					}
				}
			}
			
		}
		
	}
	
}
