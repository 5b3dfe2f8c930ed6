/*
 * Downloads one byte range of a URL into a local file on a worker thread, resuming from a saved
 * offset, and reports progress, errors and completion as Handler messages. run sends an HTTP Range
 * request and writes each chunk through a RandomAccessFile, while a Runnable that reposts itself
 * on the Handler raises a flag every two seconds so progress is saved to DbManager only at that
 * pace. pauseTask, resumeTask and cancelTask run on other threads and steer the read loop through
 * volatile flags and a shared monitor. Active download time is summed in shared preferences across
 * pauses to compute a speed statistic on completion.
 */
package io.cynoto.download;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import io.cynoto.CynoToApp;
import io.cynoto.bean.Down;
import io.cynoto.bean.statistical.Download;
import io.cynoto.db.DBHelper;
import io.cynoto.db.DbManager;
import io.cynoto.manager.ClientStatisticalManager;
import io.cynoto.manager.TaskManager;
import io.cynoto.network.url.CdnURLStrategy;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {

	private Down down;
	private Context mContext;
	private ThreadInfo mThreadInfo;
	private Handler mHandler;
	private long mStartPos;
	private long mEndPos;
	private long mCompleteSize;
	private long mTotalSize;
	private String mUrl;
	private String mFilePath;
	/**
	 * Read buffer size, 300 KiB (307200 bytes) per read call.
	 */
	public static final int BYTES = 1024 * 300;
	/**
	 * Set by both pauseTask and cancelTask; the read loop checks it once per chunk.
	 */
	private volatile boolean mIsWait = false;
	private HttpURLConnection mConnection = null;
	private RandomAccessFile mAccessFile = null;
	private InputStream mInputStream = null;
	private DbManager mDbManager;
	private Object mLock = new Object();
	/**
	 * Raised by mWriteRunnable and cleared by updateStatus, so the database is written at most
	 * about once per two seconds.
	 */
	private boolean isWrite = false;
	private Runnable mWriteRunnable;
	private byte[] bytes;
	private int progress;
	/**
	 * Monitor the read loop waits on while paused; resumeTask and cancelTask notify it.
	 */
	private Object object = new Object();
	private volatile boolean mIsStop = false;

	/**
	 * Marks the task as downloading in the database as soon as the thread is constructed, before
	 * start is called.
	 */
	public DownloadThread(Down down, Context context, ThreadInfo threadInfo, Handler handler, long totalSize) {
		this.down = down;
		mContext = context;
		mThreadInfo = threadInfo;
		mHandler = handler;
		mStartPos = mThreadInfo.getStartPos();
		mEndPos = mThreadInfo.getEndPos();
		mCompleteSize = mThreadInfo.getCompleteSize();
		mTotalSize = totalSize;
		mUrl = mThreadInfo.getUrl();
		mFilePath = mThreadInfo.getFilePath();
		mDbManager = DbManager.getInstance(mContext);
		// task status: downloading
		mDbManager.updateTaskColumnStatusWithUrl(DownloadManager.STATUS_DOWNLOADING, mUrl);
		// Reposts itself every two seconds until removed on pause, error or success; it only
		// raises isWrite, and the download thread does the actual write.
		mWriteRunnable = new Runnable() {
			public void run() {
				synchronized (mLock) {
					isWrite = true;
				}
				mHandler.postDelayed(this, 2000L);
			}
		};
	}

	@Override
	public void run() {
		Log.e("fff", "begin");
		Log.e("fff", "threadInfo = " + mThreadInfo);
		try {
			if (mThreadInfo != null) {
				String redirectUrl = new CdnURLStrategy().getUrl(mUrl);
				URL url = new URL(redirectUrl);
				mConnection = (HttpURLConnection) url.openConnection();
				mConnection.setConnectTimeout(15000);
				mConnection.setReadTimeout(15000);
				mConnection.setRequestMethod("GET");
				// Requests only the bytes still missing, e.g. start 0, complete 500, end 999 gives
				// "bytes=500-999".
				mConnection.setRequestProperty("Range", "bytes=" + (mStartPos + mCompleteSize) + "-" + mEndPos);
				mAccessFile = new RandomAccessFile(mFilePath, "rwd");
				mAccessFile.seek(mStartPos + mCompleteSize);
				mInputStream = mConnection.getInputStream();
				// A resumed request that does not get 206 Partial Content receives the whole file,
				// so the offset is reset and writing starts over at byte 0.
				if (mStartPos + mCompleteSize > 0 && mConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					mStartPos = 0;
					mCompleteSize = 0;
					mAccessFile.seek(0);
				}
				bytes = new byte[BYTES];
				int readByteNum;
				// Records when this active period began; setDownedTime later turns it into elapsed
				// time.
				SharedPreferencesUtils.saveDownTime(CynoToApp.getAppContext(), "start" + down.getId(),  System.currentTimeMillis());
				mHandler.postDelayed(mWriteRunnable, 2000L);
				while ((readByteNum = mInputStream.read(bytes)) != -1) {
					// The pause check comes after a read, so a chunk already read while pausing is
					// written once the task resumes.
					if (mIsWait) {
						setDownedTime();
						mHandler.removeCallbacks(mWriteRunnable);
						if (mIsStop) {
							return;
						} else {
							synchronized (object) {
								// The loop guards against spurious wakeups; since cancelTask also
								// sets mIsWait, only mIsStop or resumeTask can end the wait.
								while (mIsWait && !mIsStop) {
									object.wait();
								}
							}
							if (mIsStop) {
								return;
							}
							SharedPreferencesUtils.saveDownTime(CynoToApp.getAppContext(), "start" + down.getId(), System.currentTimeMillis());
						}
					}
					mAccessFile.write(bytes, 0, readByteNum);
					mCompleteSize += readByteNum;
					// A message is sent only when the whole percent changes, e.g. total 1000 and
					// complete going from 300 to 310 gives 31 against 30.
					progress = (int) (mCompleteSize * 100 / mTotalSize);
					if (progress != (int) ((mCompleteSize - readByteNum) * 100 / mTotalSize)) {
						Log.e("fff", "progress = " + progress);
						// message: progress update
						mHandler.sendMessage(mHandler.obtainMessage(DownloadService.ON_DOWNLOAD_PROGRESS, progress, 0, mUrl));
					}
					if (isWrite) {
						updateStatus();
					}
				}
				downloadSuccess();
			}
		} catch (Exception e) {
			mHandler.removeCallbacks(mWriteRunnable);
			updateStatus();
			// task status: download error
			mDbManager.updateTaskColumnStatusWithUrl(DownloadManager.STATUS_FAILED, mUrl);
			mHandler.sendMessage(mHandler.obtainMessage(DownloadService.ON_DOWNLOAD_ERROR, mUrl));
		} finally {
			if (mConnection != null) {
				mConnection.disconnect();
			}
			if (mAccessFile != null) {
				try {
					mAccessFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 线程同步，保证多个线程在更新时不会顾此自彼
	 */
	private synchronized void updateStatus() {
		mDbManager.updateThreadColumnCompleteSizeWithUrl(mCompleteSize, mUrl);
		mDbManager.updateTaskColumnProgressWithUrl(progress, mUrl);
		isWrite = false;
	}

	/**
	 * 下载完成后做相应处理
	 * @throws IOException
	 */
	private void downloadSuccess() throws IOException {
		// Saves final progress first, then stops the periodic write flag before computing
		// statistics and finishing the task.
		Log.e("fff", "downloadSuccess");
		updateStatus();
		mHandler.removeCallbacks(mWriteRunnable);
		
		long endTime = System.currentTimeMillis();
		long downedTime = SharedPreferencesUtils.getDownTime(mContext, "downed" + down.getId());
		long startTime = SharedPreferencesUtils.getDownTime(mContext, "start" + down.getId());
		
		long tempsize = down.getTotalsize();
		Download download;
		Long downSpeed;
		// Divides size by active milliseconds, i.e. wall time of the last period plus earlier
		// periods, times 1000 for a per-second rate, e.g. size 6000 over 3000 ms gives 2000.
		downSpeed = (1000 * tempsize ) / (endTime - startTime +downedTime);
		download = new Download(down.getLink(), downSpeed, startTime , endTime);
		ClientStatisticalManager.instance.addDownloadStatis(download);
		SharedPreferencesUtils.clearDownTime(mContext, "downed" + down.getId());
		SharedPreferencesUtils.clearDownTime(mContext, "start" + down.getId());
		
		TaskManager.instance.reportDownloadFinished(down.getId());
		
		File file = new File(mFilePath);
		if (file.exists()) {
			// Swaps the in-progress suffix for the final one; the task row then stores this new
			// path and its thread rows are removed.
			String newFilePath = mFilePath.replace(DownloadManager.FILE_SUFFIX_ORG, DownloadManager.FILE_SUFFIX_TYPE);
			file.renameTo(new File(newFilePath));
			mDbManager.deleteThreadColumnWithUrl(mUrl);
			ContentValues cv = new ContentValues();
			// task status: downloaded
			cv.put(TaskColumns.STATUS, Integer.valueOf(DownloadManager.STATUS_FINISHED));
			cv.put(TaskColumns.LOCAL_PATH , newFilePath);
			DBHelper.getInstance(mContext).update(TaskColumns.TABLE_NAME, cv, TaskColumns.URL + " = ?" ,new String[]{mUrl});
			mHandler.sendMessage(mHandler.obtainMessage(DownloadService.ON_DOWNLOAD_FINISH, 0, 0, mUrl));
			TaskManager.instance.beginInstall(down.getId());
			Utils.installApp(newFilePath);
		} else {
			mDbManager.updateTaskColumnStatusWithUrl(DownloadManager.STATUS_FAILED, mUrl);
			mHandler.sendMessage(mHandler.obtainMessage(DownloadService.ON_DOWNLOAD_ERROR, mUrl));
		}
	}
	
	/**
	 * Sets mIsStop before waking the loop so it sees the stop and returns instead of resuming.
	 */
	public void cancelTask() {
		mIsStop = true;
		synchronized (object) {
			mIsWait = true;
			object.notify();
		}
	}

	/**
	 * Only raises the flag; the loop stops at its next chunk, where it also records elapsed time
	 * and halts the periodic writes.
	 */
	public void pauseTask() {
		mIsWait = true;
	}

	/**
	 * Reposts the periodic write Runnable, which the loop removed when it paused.
	 */
	public void resumeTask() {
		mHandler.postDelayed(mWriteRunnable, 2000L);
		synchronized (object) {
			mIsWait = false;
			object.notify();
		}
	}
	
	/**
	 * Adds the length of the current active period to the stored total, then clears the start time
	 * so a second call before a new start adds nothing.
	 */
	private void setDownedTime() {
		long startTime = SharedPreferencesUtils.getDownTime(CynoToApp.getAppContext(), "start" + down.getId());
		if (startTime != 0) {
			SharedPreferencesUtils.clearDownTime(CynoToApp.getAppContext(), "start" + down.getId());
			long downedTime = System.currentTimeMillis() - startTime;
			long oldDownedTime = SharedPreferencesUtils.getDownTime(CynoToApp.getAppContext(), "downed" + down.getId());
			SharedPreferencesUtils.saveDownTime(CynoToApp.getAppContext(), "downed" + down.getId(), downedTime + oldDownedTime);
		}
	}

}
