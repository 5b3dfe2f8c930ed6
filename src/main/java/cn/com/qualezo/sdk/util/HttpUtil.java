/*
 * Sends HTTP requests with HttpURLConnection and shares cookies with WebViews through
 * CookieManager. httpGet returns the raw body bytes of a 200 response. httpPost encrypts its body
 * with CipherHelper; on a 200 it unpacks gzip when the server says so, decrypts, parses JSON and
 * keeps only "reset". Both store the status code in their result even when it is not 200. Both
 * rethrow any failure as a plain Exception carrying only the original message. Requests use
 * five-second timeouts, "Connection: close" and the User-Agent held in DeviceInfo.
 */
package cn.com.qualezo.sdk.util;

import android.webkit.CookieManager;

import cn.com.qualezo.sdk.base.util.CipherHelper;
import cn.com.qualezo.sdk.base.entity.MResponseData;
import cn.com.qualezo.sdk.base.entity.MSdkResponeData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	/**
	 * The codes isErrorCode reports as errors; any other code, such as 407 or 503, gives false.
	 */
	private static List errorCodes = Arrays
			.asList(400, 401, 402, 403, 404, 405, 406, 408, 409, 500, 501, 502);

	public static MResponseData httpGet(String url) throws Exception {
		InputStream responseInputStream = null;
		HttpURLConnection conn = null;
		MResponseData responseData = new MResponseData();
		URL reqUrl = new URL(url);
		try {
			conn = (HttpURLConnection) reqUrl.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());
			conn.setInstanceFollowRedirects(true);

			// Cookies the WebView CookieManager holds for url are sent; new Set-Cookie headers are
			// saved back only on a 200.
			String cookie = CookieUtil.getCookie4(url);
			conn.setRequestProperty("Cookie", cookie);

			conn.connect();
			int code = conn.getResponseCode();
			responseData.setStatusCode(code);
			// For any other code the result holds only the status and no data.
			if (code == 200) {

				CookieUtil.setCookies(url, conn.getHeaderFields());
				conn.getURL().toString();
				responseInputStream = conn.getInputStream();
				responseData.setData(StreamUtil
						.readBytes(responseInputStream));
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {
			// Runs on every path, including when no input stream was opened.
			StreamUtil.closeQuietly(responseInputStream);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return responseData;
	}

	public static MSdkResponeData httpPost(String url, String data)
			throws Exception {
		MSdkResponeData responseData = new MSdkResponeData();
		HttpURLConnection conn = null;
		try {
			URL reqUrl = new URL(url);
			conn = (HttpURLConnection) reqUrl.openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("clid", "YOUR_CLIENT_ID");
			conn.setRequestProperty("version", "2.0");
			// Asks the server for gzip; the response is unpacked only when Content-Encoding says
			// gzip.
			conn.setRequestProperty("Accept-Encoding", "gzip");
			conn.setRequestProperty("User-Agent", DeviceInfo.getUserAgent());
			conn.setInstanceFollowRedirects(true);
			conn.setDoOutput(true);
			conn.setDoInput(true);

			String cookie = getCookies(url);
			conn.setRequestProperty("Cookie", cookie);

			conn.connect();

			OutputStream outStrm = conn.getOutputStream();
			// The platform-default-charset bytes of data are encrypted, and only the encrypted
			// bytes are written.
			byte[] bs = encryptBody(data);
			outStrm.write(bs);
			outStrm.flush();
			outStrm.close();
			// The body must be written and closed before this call, which completes the request
			// and reads the status.
			int code = conn.getResponseCode();
			responseData.setStatusCode(code);
			if (code == 200) {
				syncCookies(url, conn.getHeaderFields());

				// A failure while unpacking, decrypting or parsing a 200 body is only logged, so
				// the method still returns the status with needReset unset.
				try {
					InputStream responseInputStream = conn.getInputStream();
					// Order matters: gzip is undone before decryption, because the compressed
					// payload is the encrypted bytes.
					if (isGzipEncoded(conn)) {
						responseInputStream = gunzip(responseInputStream);
					}
					responseInputStream = decryptStream(responseInputStream);
					JSONObject responseJsonObject = new JSONObject(
							StreamUtil.readString(responseInputStream));
					// A missing "reset" key gives "".
					String needReset = getStringOrEmpty(responseJsonObject,
							"reset");
					responseData.setNeedReset(needReset);
				} catch (Exception e) {
					MLogUtil.addErrorLog("json failed requestTrackPost, err ="
							+ e.getMessage());
				}

			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		} finally {

			if (conn != null) {
				conn.disconnect();
			}
		}
		return responseData;
	}

	/**
	 * Reads the whole gzip stream into memory in 1024-byte chunks and closes both streams; the
	 * caller gets a new in-memory stream that no longer depends on the connection.
	 */
	public static InputStream gunzip(InputStream entity) throws IOException {
		GZIPInputStream gzipIn = new GZIPInputStream(entity);
		byte[] b = new byte[1024];
		int len;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = gzipIn.read(b)) != -1) {
			bos.write(b, 0, len);
		}
		bos.flush();
		bos.close();
		gzipIn.close();
		entity.close();
		ByteArrayInputStream bais = new ByteArrayInputStream(bos.toByteArray());
		return new DataInputStream(bais);
	}

	/**
	 * Returns "" instead of throwing when the key is missing; a non-string value is converted to
	 * its string form by getString.
	 */
	private static String getStringOrEmpty(JSONObject jsonObject, String key) {
		String value = "";
		try {
			value = jsonObject.getString(key);
		} catch (JSONException e) {
			value = "";
		}
		return value;
	}

	private static String getCookies(String url) {
		CookieManager cmr = CookieManager.getInstance();
		return cmr.getCookie(url);
	}

	private static void syncCookies(String url, Map headerFields) {
		if (headerFields != null) {
			List cookies = (List) headerFields.get("Set-Cookie");
			if (cookies != null) {
				CookieManager cookieManager = CookieManager.getInstance();
				cookieManager.setAcceptCookie(true);
				for (String cookie : (List<String>) cookies) {
					cookieManager.setCookie(url, cookie);
				}
			}
		}
	}

	public static boolean isErrorCode(int code) {
		return errorCodes.contains(code);
	}

	/**
	 * Each header value is trimmed and lower-cased before the compare, so " GZip " counts, but a
	 * single value "gzip, br" does not equal "gzip".
	 */
	private static boolean isGzipEncoded(HttpURLConnection urlConnection) {
		boolean isGzip = false;
		Map headerFields = urlConnection.getHeaderFields();
		List encodings = (List) headerFields.get("Content-Encoding");
		if (encodings != null && encodings.size() > 0) {
			for (int index = 0; index < encodings.size(); index++) {
				String encoding = ((String) encodings.get(index))
						.toLowerCase(Locale.getDefault()).trim();
				if (encoding.equals("gzip")) {
					isGzip = true;
					break;
				}
			}
		}
		return isGzip;
	}

	/**
	 * Buffers the entire input and closes it, then decrypts the whole buffer in one
	 * CipherHelper.decrypt call.
	 */
	public static InputStream decryptStream(InputStream entity)
			throws IOException {
		byte[] b = new byte[1024];
		int len;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		while ((len = entity.read(b)) != -1) {
			bos.write(b, 0, len);
		}
		bos.flush();
		bos.close();
		entity.close();
		byte[] decryptData = CipherHelper.decrypt(bos.toByteArray());
		ByteArrayInputStream bais = new ByteArrayInputStream(decryptData);
		return new DataInputStream(bais);
	}

	private static byte[] encryptBody(String reqData) {
		return CipherHelper.encrypt(reqData.getBytes());
	}
}
