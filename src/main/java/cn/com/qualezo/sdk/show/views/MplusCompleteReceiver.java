/*
 * Reacts to the system DownloadManager's download-complete broadcast. It looks up the finished
 * download by id and, when the media type is an APK, opens it with an ACTION_VIEW intent. It then
 * reads the private file that DownloadFileFilter picks for that id, decrypts it with CipherHelper,
 * splits it on "|||" and starts a DownloadCompleteThread with the fields before deleting the file.
 * cacheFailedSend writes records in the same "|||"-joined, CipherHelper-encrypted layout under
 * names "m_resend_<yyyyMMddHHmmss>.txt". isExpired checks such a timestamp against a seven-day
 * limit.
 */
package cn.com.qualezo.sdk.show.views;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import cn.com.qualezo.sdk.base.util.CipherHelper;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MplusCompleteReceiver extends BroadcastReceiver {

	/**
	 * 缓存时间
	 */
	private final int retentionSeconds = 24 * 3600 * 7;

	@Override
	public void onReceive(Context context, Intent intent) {

		// Build.VERSION.SDK is the API level as a string. DownloadManager arrived in API 9, so
		// older devices return without doing anything.
		if (Integer.valueOf(Build.VERSION.SDK) < 9) {
			return;
		}
		try {
			String action = intent.getAction();
			DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
				// If the extra is missing the id defaults to 0. The query then finds no row,
				// moveToFirst fails and nothing happens.
				long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadApkId);
				// The finally below closes the cursor whichever branch runs, including when an
				// exception escapes to the outer catch.
				Cursor c = dm.query(query);
				try {
				if (c.moveToFirst()) {
					int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					String uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					String url = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
					String typeurl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
					if (status == DownloadManager.STATUS_SUCCESSFUL) {
						MLogUtil.addLog("下载完成  Uri = " + uri);
						// 下载的是apk，开始安装
						if (typeurl.equals("application/vnd.android.package-archive")) {
							Intent i = new Intent(Intent.ACTION_VIEW);
							// NEW_TASK is required because a receiver's context is not an
							// Activity, so startActivity would otherwise throw.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.setDataAndType(Uri.parse(uri), "application/vnd.android.package-archive");
							context.startActivity(i);
						}
						File file = context.getFilesDir();
						File[] files = file.listFiles();
						for (int i = 0; i < files.length; i++) {
							String filename = files[i].getName(); // 文件名
						}
						if (file.exists()) {
							// DownloadFileFilter is given this receiver, the context and the
							// download id, and picks matching names in the files directory. Only
							// the first match is read and deleted.
							String[] files1 = file.list(new DownloadFileFilter(this, context, downloadApkId));
							if (files1.length > 0) {
								FileInputStream fis = context.openFileInput(files1[0]);
								ByteArrayOutputStream bos = new ByteArrayOutputStream();
								byte[] buffer = new byte[1024];
								int len = -1;
								// The whole file is buffered in memory because
								// CipherHelper.decrypt takes the complete byte array.
								while ((len = fis.read(buffer)) != -1) {
									bos.write(buffer, 0, len);
								}
								bos.flush();
								bos.close();
								fis.close();
								String time = new String(CipherHelper.decrypt(bos.toByteArray()));
								// The delimiter is regex-escaped because split takes a pattern.
								// For example, "u|||null|||{}" gives three parts: url, creative id
								// and JSON.
								String[] strs = time.split("\\|\\|\\|");
								if (strs != null && strs.length > 0) {
									DownloadCompleteThread dt = new DownloadCompleteThread(this, strs, context);
									dt.start();
								}
								// The file is deleted only after the thread has its parsed
								// strings, so the record is consumed once per download-complete
								// event.
								File fileTime = context.getFileStreamPath(files1[0]);
								fileTime.delete();
							}
						}
					} else if (status == DownloadManager.STATUS_FAILED) {
						MLogUtil.addLog("下载失败");
					}

				}
				} finally {
					c.close();
				}
			}
		} catch (Exception e) {
			// Any failure (query, I/O, decryption or starting the installer) is logged and
			// swallowed, so the broadcast always finishes.
			MLogUtil.addErrorLog("接收器异常= " + e.toString());
		}

	}

	/**
	 * Stores a failed send for a later resend. Nothing is written for a null URL or one whose host
	 * is empty. An unparsable URL throws MalformedURLException, which the catch below drops after
	 * printing.
	 */
	final void cacheFailedSend(Context context, String sendDataUrl, String creativeId, String resultJson) {
		try {
			if (sendDataUrl != null) {
				String domainName = new URL(sendDataUrl).getHost();
				if (domainName != null && domainName.length() > 0) {
					if (creativeId == null) {
						MLogUtil.addLog("第三方消息发送失败加入缓存");
					} else {
						MLogUtil.addLog("印象消息发送失败加入缓存");
					}
					SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
					// StreamUtil.freeResendTime chooses the date that names the file. It is
					// formatted as 14 digits matching the pattern isExpired parses.
					Date date = StreamUtil.freeResendTime(context, simpleDateFormat);
					String dateCache = simpleDateFormat.format(date);
					FileOutputStream fos = context.openFileOutput("m_resend_" + dateCache + ".txt", Context.MODE_PRIVATE);
					String send;
					if (creativeId == null) {
						// A null creative id is written as the literal text "null", so every
						// record keeps three "|||"-separated fields.
						send = sendDataUrl + "|||" + "null" + "|||" + resultJson;
					} else {
						send = sendDataUrl + "|||" + creativeId + "|||" + resultJson;
					}
					byte[] encryptedBytes = CipherHelper.encrypt(send.getBytes());
					fos.write(encryptedBytes);
					fos.flush();
					fos.close();
				}else{
					MLogUtil.addLog("消息发送失败,因url不标准不加入缓存");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The age is (now − parsed time) / 1000 in seconds. For example, a stamp three days old gives
	 * 259200 < 604800, so it is not expired. A future stamp gives a negative age and also counts
	 * as not expired. An unparsable string counts as expired.
	 */
	final boolean isExpired(String creativeIdTime) {
		boolean isExpired;
		try {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			Date dateFile = simpleDateFormat.parse(creativeIdTime);
			long time = (new Date().getTime() - dateFile.getTime()) / 1000;
			isExpired = time < retentionSeconds ? false : true;
		} catch (ParseException e) {
			isExpired = true;
		}
		return isExpired;
	}

}
