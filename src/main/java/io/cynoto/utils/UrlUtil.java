package io.cynoto.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads remote files.
 */
public class UrlUtil {

	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private static final int READ_TIMEOUT = 30 * 1000;

	/**
	 * Receives the result of a download: the File written, or null when it failed.
	 */
	public interface SimpleCallBack {
		void onCallback(Object obj);
	}

	private UrlUtil() {
	}

	/**
	 * Downloads url into file on the calling thread (callers run it off the main thread), then
	 * calls callback with the file; on a non-200 answer or an I/O error the partial file is
	 * deleted and callback gets null.
	 */
	public static void getRemoteFile(String url, File file, SimpleCallBack callback) {
		File result = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			conn.setInstanceFollowRedirects(true);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				StorageUtils.mkParentDirs(file);
				in = conn.getInputStream();
				out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.flush();
				result = file;
			} else {
				L.e("UrlUtil.getRemoteFile " + url + " answered " + conn.getResponseCode());
			}
		} catch (IOException e) {
			ErrorUtils.error("UrlUtil.getRemoteFile", e);
		} finally {
			close(in);
			close(out);
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (result == null && file.exists()) {
			file.delete();
		}
		if (callback != null) {
			callback.onCallback(result);
		}
	}

	private static void close(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
