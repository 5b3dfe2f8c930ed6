/*
 * Runs a timed download of one URL, after rewriting it through CdnURLStrategy, on its own thread.
 * It reports time to first data, total bytes and a speed figure to ClientStatisticalManager. The
 * run loop allows up to two attempts. A finished download with positive elapsed time reports and
 * ends the thread. An exception, or an elapsed time of zero milliseconds, uses up one attempt. The
 * byte total is updated under mLock.
 */
package io.cynoto.utils.net;

import android.util.Log;

import io.cynoto.bean.statistical.TestNetInfo;
import io.cynoto.manager.ClientStatisticalManager;
import io.cynoto.network.url.CdnURLStrategy;
import io.cynoto.utils.L;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetThread extends Thread {

	private String mUrl;
	private long mTotalSize = 0;
	private boolean mCancelFlag = false;
	private HttpURLConnection mConnection = null;
	private InputStream mInputStream = null;
	private Object mLock = new Object();
	private long responseTime;
	public static final int BYTES = 300 * 1024;
	long starttime;
	long currenttime;

	public NetThread(String url) {
		this.mUrl = url;
	}

	@Override
	public void run() {
		int count = 2;
		while (count > 0) {
			try {
				mConnection = (HttpURLConnection) new URL(new CdnURLStrategy().getUrl(mUrl)).openConnection();
				mConnection.setConnectTimeout(15000);
				mConnection.setReadTimeout(15000);
				mConnection.setRequestMethod("GET");
				byte[] bytes = new byte[BYTES];
				starttime = System.currentTimeMillis();
				mInputStream = mConnection.getInputStream();
				// responseTime is taken once the first read returns data, so responseTime -
				// starttime covers connecting plus the arrival of the first chunk.
				int firstByteNum = mInputStream.read(bytes);
				if (firstByteNum != -1) {
					responseTime = System.currentTimeMillis();
					synchronized (mLock) {
						mTotalSize += firstByteNum;
					}
				}
				int readByteNum;
				while ((readByteNum = mInputStream.read(bytes)) != -1) {
					if (mCancelFlag) {
						return;
					}
					synchronized (mLock) {
						mTotalSize += readByteNum;
					}
				}

				currenttime = System.currentTimeMillis();
				// A zero elapsed time skips reporting and spends an attempt, so the URL is fetched
				// again.
				if (currenttime - starttime > 0) {
					// Long integer arithmetic that truncates to whole KiB first, giving hundredths
					// of KiB per second. For example, 1048576 bytes in 2000 ms gives
					// 1024*100*1000/2000 = 51200, meaning 512.00 KiB/s.
					int speed = (int) (mTotalSize / 1024 * 100 * 1000 / (currenttime - starttime));
					L.h("time = " + (responseTime - starttime));
					TestNetInfo info = new TestNetInfo(mUrl, responseTime - starttime, mTotalSize, speed, starttime,
							currenttime);
					ClientStatisticalManager.instance.addTestNetInfoStatis(info);
					return;
				}
				count--;
			} catch (Exception e) {
				Log.e("hzt", "NetThread + e = " + e.toString());
				// a failed attempt counts as one try and is retried
				count--;
			} finally {
				// Runs after the reporting return as well as after failures, so each attempt's
				// connection is disconnected before the next one reuses these fields.
				if (mConnection != null) {
					mConnection.disconnect();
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
	}
}
