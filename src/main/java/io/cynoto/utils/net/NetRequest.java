/*
 * Fetches a URL over HTTP or HTTPS through one shared instance. It either reads the whole body
 * into a UTF-8 string or hands back the open connection and its stream for the caller to read.
 * Both methods take the HTTPS path only when the link starts with "https". Both add a Content-Type
 * header plus every pair from Global.userMonitor's parameter map as request headers, and use a
 * 5-second connect timeout and a 10-second read timeout. Before each HTTPS request they install a
 * TLS context built on HttpsUrlConnX509TrustManager, and the browser-compatible hostname verifier,
 * as the process-wide defaults for HttpsURLConnection.
 */
package io.cynoto.utils.net;

import io.cynoto.global.Global;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;

public class NetRequest {

	/**
	 * Created eagerly. The class has no instance fields, so every caller can share this one
	 * object.
	 */
	static NetRequest netRequest = new NetRequest();

	public static NetRequest getInstance() {

		return netRequest;
	}

	public String sendToGetSource(String link) throws Exception {

		String source = "";
		URL url = new URL(link);
		InputStream inStream = null;
		byte[] data = null;
		if (link.indexOf("https") == 0) {

			X509HostnameVerifier hv = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			SSLContext sc = null;

			try {

				HttpsUrlConnX509TrustManager mtm = new HttpsUrlConnX509TrustManager();
				TrustManager vtm[] = new TrustManager[] { mtm };

				sc = SSLContext.getInstance("TLS");
				sc.init(null, vtm, new SecureRandom());
			} catch (Exception e) {

				// If building the context fails, the trace is printed and the request goes ahead
				// with whatever default socket factory is already installed.
				e.printStackTrace();
			}

			if (sc != null) {

				// This static setter must run before openConnection, because a new
				// HttpsURLConnection copies the default factory when it is created. It also
				// affects every later HTTPS connection in the process.
				HttpsURLConnection
						.setDefaultSSLSocketFactory(sc.getSocketFactory());
			}
			HttpsURLConnection.setDefaultHostnameVerifier(hv);

			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.addRequestProperty("Content-Type", "text/html; charset=utf-8");
			// Each map entry becomes a header. addRequestProperty appends, so a map key such as
			// Content-Type adds a second value instead of replacing the first.
			HashMap<String, String> paramMap = Global.userMonitor
					.getParamMap();
			if (paramMap != null) {
				Set<Entry<String, String>> set = paramMap.entrySet();
				Iterator<Entry<String, String>> iterator = set.iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					con.addRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			con.setConnectTimeout(5 * 1000);
			con.setDoInput(true);
			con.setReadTimeout(10 * 1000);
			con.setUseCaches(true);
			// The finally block closes the stream and disconnects even when reading fails, while
			// the exception still propagates to the caller.
			try {
				inStream = con.getInputStream();
				data = readInputStream(inStream);
				// Always decoded as UTF-8, whatever charset the server declares.
				source = new String(data, "utf-8");
			} finally {
				if (inStream != null) {
					inStream.close();
				}
				con.disconnect();
			}
		} else {

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.addRequestProperty("Content-Type", "text/html; charset=utf-8");
			HashMap<String, String> paramMap = Global.userMonitor
					.getParamMap();
			if (paramMap != null) {
				Set<Entry<String, String>> set = paramMap.entrySet();
				Iterator<Entry<String, String>> iterator = set.iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					conn.addRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			conn.setConnectTimeout(5 * 1000);
			conn.setDoInput(true);
			conn.setReadTimeout(10 * 1000);
			conn.setUseCaches(true);
			try {
				inStream = conn.getInputStream();
				data = readInputStream(inStream);
				source = new String(data, "utf-8");
			} finally {
				if (inStream != null) {
					inStream.close();
				}
				conn.disconnect();
			}
		}
		return source;
	}

	/**
	 * Drains the stream into memory until read returns -1, in chunks of up to 204800 bytes, so a
	 * 500000-byte body takes at least three reads. It closes the stream itself before returning.
	 */
	public byte[] readInputStream(InputStream instream) throws Exception {

		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[204800];
		int len = 0;
		while ((len = instream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		instream.close();
		return outStream.toByteArray();
	}

	/**
	 * Opens the connection but reads nothing. It returns a map with "type" ("https" or "http"),
	 * "connect" (the connection object) and "instream". The caller owns both and must close and
	 * disconnect them. If getInputStream throws, the IOException propagates and no map is
	 * returned.
	 */
	public HashMap<String, Object> sendToGetStream(String link)
			throws IOException {

		HashMap<String, Object> map = new HashMap<String, Object>();
		URL url = new URL(link);
		InputStream inStream = null;
		if (link.indexOf("https") == 0) {

			X509HostnameVerifier hv = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
			SSLContext sc = null;

			try {

				HttpsUrlConnX509TrustManager mtm = new HttpsUrlConnX509TrustManager();
				TrustManager vtm[] = new TrustManager[] { mtm };

				sc = SSLContext.getInstance("TLS");
				sc.init(null, vtm, new SecureRandom());
			} catch (Exception e) {

				e.printStackTrace();
			}

			if (sc != null) {

				HttpsURLConnection
						.setDefaultSSLSocketFactory(sc.getSocketFactory());
			}
			HttpsURLConnection.setDefaultHostnameVerifier(hv);

			HttpsURLConnection con = (HttpsURLConnection) url.openConnection();
			con.addRequestProperty("Content-Type", "text/html; charset=utf-8");
			HashMap<String, String> paramMap = Global.userMonitor
					.getParamMap();
			if (paramMap != null) {
				Set<Entry<String, String>> set = paramMap.entrySet();
				Iterator<Entry<String, String>> iterator = set.iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					con.addRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			con.setConnectTimeout(5 * 1000);
			con.setDoInput(true);
			con.setReadTimeout(10 * 1000);
			con.setUseCaches(true);
			map.put("type", "https");
			map.put("connect", con);
			inStream = con.getInputStream();
		} else {

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Unlike the HTTPS branch, this one sends Content-Type "charset=utf-8", sets GET
			// explicitly and leaves useCaches untouched.
			conn.addRequestProperty("Content-Type", "charset=utf-8");
			HashMap<String, String> paramMap = Global.userMonitor
					.getParamMap();
			if (paramMap != null) {
				Set<Entry<String, String>> set = paramMap.entrySet();
				Iterator<Entry<String, String>> iterator = set.iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					conn.addRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			conn.setConnectTimeout(5 * 1000);
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setReadTimeout(10 * 1000);
			map.put("type", "http");
			map.put("connect", conn);
			inStream = conn.getInputStream();
		}
		map.put("instream", inStream);
		return map;
	}
}
