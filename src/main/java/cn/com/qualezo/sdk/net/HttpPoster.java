/*
 * Sends a POST whose body is encrypted and returns the decrypted response text. postRequest
 * attaches the WebView cookies for the URL, writes the output of encodeBody, and on HTTP 200
 * stores any Set-Cookie headers back into CookieManager. It then gunzips the reply when
 * Content-Encoding says gzip and passes the result through decodeStream before reading it as a
 * string. Any other status returns null. Every exception is rethrown as a plain Exception carrying
 * only the message, and the connection is disconnected in all cases.
 */
package cn.com.qualezo.sdk.net;

import android.webkit.CookieManager;

import cn.com.qualezo.sdk.base.util.CipherHelper;
import cn.com.qualezo.sdk.util.DeviceInfo;
import cn.com.qualezo.sdk.util.MLogUtil;
import cn.com.qualezo.sdk.util.StreamUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * http class use POST method.
 */
class HttpPoster {
	/**
	 * Buffers the whole decompressed payload in memory and closes both the gzip stream and the
	 * source, so the caller must use only the returned stream.
	 */
	protected static InputStream gunzip(InputStream data) throws IOException {
		GZIPInputStream gStream = new GZIPInputStream(data);
		byte[] readBuffer = new byte[1024];
		int read = 0;
		// 将解压出来的数据读入byte数组，之后返回io
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while ((read = gStream.read(readBuffer)) != -1)
			out.write(readBuffer, 0, read);
		out.flush();
		out.close();
		gStream.close();
		data.close();
		ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
		return new DataInputStream(in);
	}

	protected static String postRequest(String urlStr, String postData)
			throws Exception {
		HttpURLConnection conn = null;
		String result = null;
		MLogUtil.addLog("request url = " + urlStr);
		URL url = new URL(urlStr);
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			// Connect and read each give up after 10 seconds, which surfaces as an exception from
			// this method.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("clid", "YOUR_CLIENT_ID");
			conn.setRequestProperty("version", "2.0");
			conn.setRequestProperty("Accept-Encoding", "gzip");
			String userAgent = DeviceInfo.getUserAgent();
			conn.setRequestProperty("User-Agent", userAgent);
			conn.setInstanceFollowRedirects(true);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			String cookieStr = getCookie2(urlStr);
			conn.setRequestProperty("Cookie", cookieStr);
			conn.connect();
			OutputStream os = conn.getOutputStream();
			os.write(encodeBody(postData));
			os.flush();
			os.close();
			// Cookies are saved and the body read only on 200; any other code leaves result null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				storeCookies(urlStr, conn.getHeaderFields());
				InputStream responseStream = conn.getInputStream();
				// Decompression runs before decryption, so the server is expected to gzip the
				// ciphertext rather than encrypt compressed text.
				boolean isGZip = isGzipEncoded(conn);
				if (isGZip) {
					responseStream = gunzip(responseStream);
				}
				result = StreamUtil.readString(decodeStream(responseStream));
				StreamUtil.closeQuietly(responseStream);
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * Each Set-Cookie value is handed to CookieManager for this URL, so the next call through
	 * getCookie2 for the same URL sends it back.
	 */
	private static void storeCookies(String url, Map headerFields) {
		if (headerFields == null)
			return;
		List<String> cookieList = (List) headerFields.get("Set-Cookie");
		if (cookieList == null) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		for (String cookie : cookieList) {
			cookieManager.setCookie(url, cookie);
		}
	}

	/**
	 * Matches case-insensitively after trimming, so a value such as " GZIP " counts as gzip.
	 */
	private static boolean isGzipEncoded(HttpURLConnection httpCon) {
		boolean isGZip = false;
		List<String> encodeList = httpCon.getHeaderFields()
				.get("Content-Encoding");
		if (encodeList != null && encodeList.size() > 0) {
			for (int i = 0; i < encodeList.size(); i++) {
				String encode = encodeList.get(i).toLowerCase(Locale.getDefault());
				if (encode.trim().equals("gzip")) {
					isGZip = true;
					break;
				}
			}
		}
		return isGZip;
	}

	/**
	 * The string is encoded with the platform default charset before CipherHelper.encrypt.
	 */
	private static byte[] encodeBody(String postDataStr) {
		byte[] postData = postDataStr.getBytes();
		postData = CipherHelper.encrypt(postData);
		return postData;
	}

	/**
	 * Reads the stream to its end before decrypting, because CipherHelper.decrypt works on the
	 * complete byte array; the input stream is closed here.
	 */
	protected static InputStream decodeStream(InputStream data)
			throws IOException {
		DataInputStream in;
		byte[] readBuffer = new byte[1024];
		int read = 0;
		// 读入全部数据，解密后返回io
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		while ((read = data.read(readBuffer)) != -1)
			out.write(readBuffer, 0, read);
		out.flush();
		out.close();
		data.close();
		byte[] mVal = CipherHelper.decrypt(out.toByteArray());
		ByteArrayInputStream io = new ByteArrayInputStream(mVal);
		in = new DataInputStream(io);
		return in;
	}

	private static String getCookie2(String url) {
		String cookieStr = CookieManager.getInstance().getCookie(url);
		return cookieStr;
	}
}
