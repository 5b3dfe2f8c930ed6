/*
 * Downloads one file per key over HTTP into a shared cache directory, resumes partial files, and
 * reports progress and results by sending numbered messages to a Handler. create picks the cache
 * directory once and returns either the active task for the key or a new one. start moves a task
 * from state 0 to 1 on a DownloadThread. checkComplete accepts an already finished file by
 * checking its DownloadRecordDao record. doDownloading streams the body, stores the total size
 * before writing, and marks the record complete only when the bytes received equal that total. The
 * activeTasks list, locked on itself, holds the running downloads, and the disk space check uses
 * it to set aside room for them.
 */
package com.lanvezo.app.download;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.lanvezo.base.context.AppContext;
import com.lanvezo.app.download.db.DownloadRecordDao;
import com.lanvezo.app.download.storage.StorageInfo;
import com.lanvezo.app.download.storage.StorageUtils2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class DownloadTask {
	
	/**
	 * Tasks are added only inside doDownloading, so create finds a duplicate only while that
	 * download is running.
	 */
	static List<DownloadTask> activeTasks = null;
	static Context appContext = null;
	/** 缓存信息 */
	private static List<StorageInfo> cacheDirs = null;
	/** 缓存目录信息 */
	static StorageInfo cacheDir = null;
	/** 是否先选用SD卡存储 */
	private static boolean useSdcard = true;
	/** 是否已初始化 */
	private static boolean initialized = false;
	
	/** 下载状态 */
	int state = 0;
	/** 出错代码 */
	int errorCode = 0;
	/** 文件名 */
	String key = null;
	/** 拓展名 */
	String extension = null;
	/** 下载地址 */
	String url = null;
	/** 文件指定存储地址 */
	String filePath = null;
	/** 是否需要断点续传 */
	boolean resuming = false;
	/** 是否需要停止下载 */
	boolean stopped = false;
	/** 下载文件总大小 */
	long bytesTotal = 0;
	/** 当前下载大小 */
	long bytesDown = 0;
	/** 超时时间 */
	long timeoutMillis = 0;
	/** 开始时间 */
	long startTime = 0;
	/** 续传起始位置 */
	long resumeFrom = 0;
	/** 超时后是否中止下载 */
	boolean cancelled = false;
	/** 是否已经超时 */
	boolean timedOut = false;
	/** Log 标签 */
	String logTag = "";
	/** 下载监听  */
	DownloadListener2 listener = null;
	
	/** 下载工作线程 */
	private DownloadThread worker = null;
	private final int bufferSize = 1000;
	/** 消息处理：1 进度，2 完成，3 出错，4 超时 */
	final Handler handler = new DownloadHandler(this);
	
	private DownloadTask() {
	}
	
	/**
	 * The extension is stored without a leading dot, so key "abcd1234" with ".mp4" saves to
	 * <cacheDir>/abcd1234.mp4. A null extension leaves a trailing dot. create must have set
	 * cacheDir first.
	 */
	private DownloadTask(String key, String uri, String extension) {
		
		// The key needs at least four characters, or substring throws
		// StringIndexOutOfBoundsException.
		logTag = String.format("DownloadTask [%s..]", key.substring(0, 4));
		
		Log.e(logTag, String.format("create DownloadTask: %s, %s", key, uri));
		
		// 设置下载地址
		this.url = uri;
	
		// 设置key
		this.key = key;
		
		// 设置拓展名
		if (extension == null) this.extension = "";
		else if (extension.startsWith(".")) this.extension = extension.substring(1);
		else this.extension = extension;
		
		// 保存路径信息
		this.filePath = String.format("%s/%s.%s", cacheDir.file.toString(), this.key, this.extension);
		
		Log.e(logTag, String.format("save path:%s", filePath));
	}

	/**
	 * 创建DownloadTask对象
	 * @param key 文件名
	 * @param uri 下载地址
	 * @param extension 文件拓展名
	 */
	public static DownloadTask create(String key, String uri, String extension) {
		
		Log.e("DownloadTask", String.format("createDownloadTask: %s", key));
		
		// 初始化
		if (initialized == false) {
			
			// 初始化 appContext
			if (appContext == null) appContext = AppContext.getContext();
			
			// 初始化 activeTasks
			if (activeTasks == null) activeTasks = new ArrayList<DownloadTask>();
			
			// 初始化 cacheDirs
			if (cacheDirs == null) {
				// 列出来bestv/ad目录下的所有存储信息
				cacheDirs = StorageUtils2.listDownloadDirs("bestv/ad");
				if (cacheDirs.size() > 0) {
					for (StorageInfo info : cacheDirs) {
						// With useSdcard true, the first writable entry wins. If none matches,
						// cacheDir stays null and the first entry is used below.
						if (useSdcard && info.writable) {
							// 如果需要存储到sdcard卡，且本卡可写
							cacheDir = info;
							break;
						} else if(!useSdcard && !info.writable) {
							// 如果不需要存储到sdcard卡，且本卡不可写
							cacheDir = info;
							break;
						}
					}
					
					// 如果没有符合条件的卡，选用第一个卡
					if (cacheDir == null) cacheDir = cacheDirs.get(0);
					
					Log.e("DownloadTask", String.format("init cache dir info:%s issdcard:%s", cacheDir.file.toString(), String.valueOf(cacheDir.writable)));
				} else {
					// An empty listing is reset to null, so a later call lists the directories
					// again instead of failing permanently.
					cacheDirs = null;
				}
			}
			
			initialized = (cacheDirs != null && cacheDirs.size() > 0)? true: false;
			
			if (initialized == false) return null;
		}
		
		// 从activeTasks中查找有无重复任务
		DownloadTask task = null;
		synchronized(activeTasks) {
			for (DownloadTask t: activeTasks) {
				// An existing task is returned as it is, and the uri and extension passed in this
				// call are ignored.
				if (t.key.equals(key)) {
					task = t;
					break;
				}
			}
		}
		
		// 创建下载任务
		if (task == null) {
			task = new DownloadTask(key, uri, extension);
		}

		return task;
	}
	
	/**
	 * 下载进度更新
	 */
	static void notifyProgress(DownloadTask task) {
		if (task.listener != null) {
			// Only logs a percentage. bytesTotal must be nonzero here, because long division by
			// zero throws ArithmeticException.
			Log.e(task.logTag, String.format("listener onDownloadProgressUpdate:%d", task.bytesDown * 100 / task.bytesTotal));
		}
	}
	
	/**
	 * 通知下载完成
	 */
	static void notifyComplete(DownloadTask task) {
		if (task.listener != null) {
			task.listener.onComplete(task);
			Log.e(task.logTag, String.format("listener onDownloadComplete"));
		}
	}
	
	/**
	 * 通知下载出错
	 */
	static void notifyError(DownloadTask task) {
		if (task.listener != null) {
			task.listener.onError();
			Log.e(task.logTag, String.format("listener handleMsgError"));
		}
	}
	
	/**
	 * 通知下载超时
	 */
	static void notifyTimeout(DownloadTask task) {
		if (task.listener != null) {
			task.listener.onTimeout();
			Log.e(task.logTag, String.format("listener onDownloadTimeout"));
		}
	}

	/**
	 * 检查下载任务是否已经超时
	 */
	final boolean isTimeExpired() {
		// Measured from startTime, which doDownloading sets just before connecting; after cancel()
		// the limit is 5000 ms.
		return (System.currentTimeMillis() - this.startTime > this.timeoutMillis);
	}
	
	/**
	 * 检查文件是否已经完整下载过
	 */
	static boolean checkComplete(DownloadTask task) {
		Log.e(task.logTag, String.format("begin checkComplete"));
		// A stored total above 0 means a record exists. Its complete flag and the file length
		// together decide whether the file is accepted.
		long total = DownloadRecordDao.getInstance(appContext).getTotalBytes(task.key);
		boolean verified;
		if (total > 0) {
			task.bytesTotal = total;
			Log.e(task.logTag, String.format("bytes_total=%d", task.bytesTotal));
			boolean complete = DownloadRecordDao.getInstance(appContext).isComplete(task.key);
			Log.e(task.logTag, String.format("complete=%s", String.valueOf(complete)));
			if (complete) {
				File file = new File(task.filePath);
				if (file.exists()) {
					long length = file.length();
					Log.e(task.logTag, String.format("verify file, length=%d", length));
					if (length == total) {
						Log.e(task.logTag, String.format("size match, verified OK"));
						verified = true;
					} else {
						Log.e(task.logTag, String.format("size NOT macth, delete error file"));
						file.delete();
						verified = false;
					}
				} else {
					Log.e(task.logTag, String.format("verify wrong, file not found"));
					verified = false;
				}
				if (verified) {
					task.bytesDown = total;
					task.bytesTotal = total;
					task.state = 4;
				} else {
					// Clearing bytesTotal and the complete flag makes doDownloading delete any
					// leftover file and start from byte 0.
					task.bytesTotal = 0;
					DownloadRecordDao.getInstance(appContext).setComplete(task.key, 0);
					Log.e(task.logTag, String.format("clean preference"));
				}
			} else {
				// An unfinished record keeps bytesTotal at the stored total, which lets
				// doDownloading resume from the partial file.
				verified = false;
			}
		} else {
			verified = false;
		}
		Log.e(task.logTag, String.format("end checkComplete, result=%s", String.valueOf(verified)));
		if (verified) {
			// Message 2 reports completion; it is sent here without any network request.
			task.handler.sendEmptyMessage(2);
		}
		return verified;
	}
	
	/**
	 * 执行下载
	 */
	static void doDownloading(DownloadTask task) {
		Log.e(task.logTag, String.format("begin doDownloading"));
		synchronized (activeTasks) {
			// Registered first, so space checks in other tasks subtract this task's remaining
			// bytes.
			activeTasks.add(task);
		}
		task.state = 1;
		HttpURLConnection connection = null;
		InputStream inStream = null;
		FileOutputStream outStream = null;
		File file = new File(task.filePath);
		if (file.exists()) {
			// A known total means the file is a partial download to continue from its current
			// length. With no total, the file cannot be matched to a record and is deleted.
			if (task.bytesTotal != 0) {
				task.bytesDown = task.resumeFrom = file.length();
				Log.e(task.logTag, String.format("file exist, bytes_down=%d", task.bytesDown));
				if (task.bytesDown > 0) {
					Log.e(task.logTag, String.format("resume broken download"));
					task.resuming = true;
				}
			} else {
				Log.e(task.logTag, String.format("unexpected file exists, delete it"));
				file.delete();
				task.bytesDown = 0;
				task.resuming = false;
			}
		}
		try {
			connection = (HttpURLConnection) new URL(task.url).openConnection();
			connection.setUseCaches(false);
			// Identity encoding keeps Content-Length and Range offsets in raw file bytes.
			connection.setRequestProperty("Accept-Encoding", "identity");
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			connection.setRequestProperty("User-Agent", "NetFox");
			if (task.resuming) {
				// For example, 3,000,000 bytes on disk sends "bytes=3000000-" to ask for the rest.
				connection.setRequestProperty("RANGE", String.format("bytes=%d-", task.bytesDown));
			}
			Log.e(task.logTag, String.format("start to get:%s", task.url));
			task.startTime = System.currentTimeMillis();
			connection.connect();
			Log.e(task.logTag, String.format("http connected"));
			inStream = connection.getInputStream();
			Log.e(task.logTag, String.format("response stream connected, inStream=%s", String.valueOf(inStream)));
			// Any reply other than 206 is treated as the full body. The counters restart at 0, and
			// the file is opened below without append, which overwrites it.
			if (task.resuming && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				task.resuming = false;
				task.bytesDown = task.resumeFrom = 0;
			}
			// Reports a limit already passed during connect. Only a cancelled task turns it into
			// error -6, which skips every later step.
			if (task.timeoutMillis > 0 && task.isTimeExpired()) {
				task.timedOut = true;
				task.handler.sendEmptyMessage(4);
				if (task.cancelled) {
					task.errorCode = -6;
				}
			}
			// For a resumed 206 reply this is the remaining length. bytesTotal then keeps its
			// stored value, and only the space check uses this number.
			int contentLength = connection.getContentLength();
			Log.e(task.logTag, String.format("content length is %d", contentLength));
			if (!task.resuming) {
				task.bytesTotal = contentLength;
				if (task.bytesTotal > 0) {
					DownloadRecordDao.getInstance(appContext).insertRecord(task.key, task.bytesTotal, task.extension);
					Log.e(task.logTag, String.format("write task bytes_total to preference"));
				} else {
					// getContentLength returns -1 when the length is unknown. Any value of 0 or
					// below ends the attempt with -7.
					task.errorCode = -7;
					task.handler.sendEmptyMessage(3);
					Log.e(task.logTag, String.format("bytes_total is wrong, send ERROR_UNKNOWN"));
				}
			}
			// Each later step runs only while stopped is unset and errorCode is 0, so the first
			// failure skips the rest.
			if (!task.stopped && task.errorCode == 0 && inStream == null) {
				task.errorCode = -1;
				task.handler.sendEmptyMessage(3);
				Log.e(task.logTag, String.format("inStream is wrong, send ERROR_SERVER_UNRESPONDING"));
			}
			if (!task.stopped && task.errorCode == 0) {
				// 剩余空间需扣除其他任务尚未下载的部分
				StorageUtils2.refreshSpace(cacheDir);
				long freeSize = cacheDir.freeBytes;
				synchronized (activeTasks) {
					for (DownloadTask t : activeTasks) {
						// For example, with 100 MB free and another task at 10 of 40 MB, 70 MB
						// remain, so an 80 MB body fails with -2.
						if (t != task) freeSize -= t.bytesTotal - t.bytesDown;
					}
				}
				Log.e(task.logTag, String.format("check disk space, free=%dmB, CONTENT_LEN=%dmB", freeSize / 1048576, contentLength / 1048576));
				if (contentLength > freeSize) {
					task.errorCode = -2;
					task.handler.sendEmptyMessage(3);
					Log.e(task.logTag, String.format("CONTENT_LEN > free_size, send ERROR_DISK_SPACE_INSUFF"));
				}
			}
			if (!task.stopped && task.errorCode == 0) {
				try {
					// Opens in append mode only when resuming, so a fresh download truncates any
					// existing file.
					outStream = new FileOutputStream(task.filePath, task.resuming);
				} catch (FileNotFoundException e) {
					task.errorCode = -3;
					task.handler.sendEmptyMessage(3);
					Log.e(task.logTag, String.format("file out stream open error:%s, send ERROR_FILE_IO_ERROR", task.filePath));
					outStream = null;
				}
			}
			if (!task.stopped && task.errorCode == 0) {
				byte[] buffer = new byte[1024];
				task.state = 2;
				Log.e(task.logTag, String.format("downloading start"));
				task.handler.sendEmptyMessage(1);
				long blockCount = 0;
				// A 500 MB file gives 524,288,000/1024/1000 = 512 reads per progress message. A 10
				// MB file gives 10, which is raised to 256.
				long notifyInterval = task.bytesTotal / 1024 / 1000;
				if (notifyInterval <= 256) {
					notifyInterval = 256;
				}
				while (!task.stopped) {
					int read = inStream.read(buffer);
					if (read == -1) {
						break;
					}
					outStream.write(buffer, 0, read);
					task.bytesDown += read;
					blockCount++;
					// Counts reads rather than bytes, and a read may return fewer than 1024 bytes,
					// so the byte spacing between messages varies.
					if (blockCount % notifyInterval == 0) {
						task.handler.sendEmptyMessage(1);
					}
					// timedOut makes message 4 fire only once. A task that was not cancelled keeps
					// downloading past the limit.
					if (task.timeoutMillis > 0 && !task.timedOut && task.isTimeExpired()) {
						task.timedOut = true;
						task.handler.sendEmptyMessage(4);
						if (task.cancelled) {
							task.errorCode = -6;
							break;
						}
					}
				}
			}
		} catch (SocketTimeoutException e) {
			// State 1 means the timeout hit before streaming began; state 2 means it hit
			// mid-transfer.
			if (task.state == 1) {
				task.errorCode = -1;
				Log.e(task.logTag, String.format("SocketTimeoutException, send ERROR_SERVER_UNRESPONDING"));
			} else if (task.state == 2) {
				task.errorCode = -4;
				Log.e(task.logTag, String.format("SocketTimeoutException, send ERROR_CONNECTION_CLOSED"));
			}
			task.handler.sendEmptyMessage(3);
		} catch (Exception e) {
			// Keeps a code set earlier, such as -2 or -7, and reports -4 otherwise.
			if (task.errorCode == 0) task.errorCode = -4;
			task.handler.sendEmptyMessage(3);
			Log.e(task.logTag, String.format("Exception caught:%s", e.getMessage()));
		} finally {
			try {
				Log.e(task.logTag, String.format("downloading end, bytes_down [%d:%d] bytes_total", task.bytesDown, task.bytesTotal));
				if (inStream != null) {
					inStream.close();
				}
				if (connection != null) {
					connection.disconnect();
				}
				if (outStream != null) {
					outStream.flush();
					outStream.close();
				}
				// Removed under the same lock the space checks use, and free space is refreshed
				// for the next check.
				synchronized (activeTasks) {
					activeTasks.remove(task);
					StorageUtils2.refreshSpace(cacheDir);
				}
				// Completion is decided only by a known total and the byte counts matching,
				// regardless of an earlier errorCode.
				if (task.bytesTotal > 0 && task.bytesDown == task.bytesTotal) {
					task.state = 4;
					task.handler.sendEmptyMessage(2);
					DownloadRecordDao.getInstance(appContext).setComplete(task.key, 1);
					long used = System.currentTimeMillis() - task.startTime;
					Log.e(task.logTag, String.format("time use: %.2fs", used / 1000.0));
				} else {
					// State 0 lets start() launch the task again.
					task.state = 0;
					// A stop request is cleared here and reported as -5.
					if (task.stopped) {
						task.stopped = false;
						task.errorCode = -5;
						task.handler.sendEmptyMessage(3);
						Log.e(task.logTag, String.format("stop flag SET, send ERROR_DOWNLOAD_STOPPED"));
					} else if (task.errorCode != -6 && task.errorCode == 0) {
						task.errorCode = -4;
						task.handler.sendEmptyMessage(3);
						Log.e(task.logTag, String.format("size NOT match, send ERROR_CONNECTION_CLOSED"));
					}
				}
			} catch (Exception e) {
			}
		}
		Log.e(task.logTag, String.format("end doDownloading"));
	}
	
	/**
	 * 设置5秒超时，超时后中止下载
	 */
	public final void cancel() {
		// Only sets a 5000 ms limit counted from startTime. The download ends with -6 when the
		// limit is found passed, either right after connect or during the read loop.
		this.timeoutMillis = 5000;
		this.cancelled = true;
	}
	
	/**
	 * 设置监听器
	 */
	public final void setListener(DownloadListener2 listener) {
		this.listener = listener;
	}
	
	public final String getFilePath() {
		return this.filePath;
	}
	
	public final synchronized void start() {
		// The synchronized state check stops repeated calls from starting a second thread until
		// the task is back in state 0.
		if (this.state == 0) {
			this.state = 1;
			this.worker = new DownloadThread(this);
			this.worker.start();
		}
	}
	
	/**
	 * 检查是否已超时，且已超时
	 */
	public final boolean isTimedOut() {
		// With no limit set, the flag is ignored and false is returned.
		if (this.timeoutMillis > 0) {
			return this.timedOut;
		} else {
			return false;
		}
	}
	
}
