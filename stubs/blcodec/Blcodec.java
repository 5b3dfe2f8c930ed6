package blcodec;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanvezo.app.api.NativeResult;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Stand-in, with stubs/native/blcodec.c, for the video SDK's native library (not available): the
 * HTTP side of NativeBridge. verify gets a session token from the server at the given base URL;
 * request and fetchConfig carry it. Paths: /verify?device=, /api?cmd=N&token=&query, /config?token=.
 */
public final class Blcodec {
	private static String baseUrl = "";
	private static String token = "";

	public static void init() {
		token = "";
	}

	/** 1 when the server accepts the device key, else 0. */
	public static int verify(String deviceKey, String base) {
		baseUrl = base == null ? "" : base;
		token = "";
		NativeResult result = http("/verify?device=" + encode(deviceKey), null);
		try {
			JsonObject answer = new JsonParser().parse(result.content).getAsJsonObject();
			if (result.status == 200 && answer.get("code").getAsInt() == 0) {
				token = answer.get("token").getAsString();
				return 1;
			}
		} catch (Exception e) {
		}
		return 0;
	}

	/** GET, or POST when body is set; status 0 and empty content when the server cannot be reached. */
	public static NativeResult request(int command, String params, String body) {
		String query = (params == null || params.length() == 0) ? "" : "&" + params;
		return http("/api?cmd=" + command + "&token=" + encode(token) + query, body);
	}

	public static String fetchConfig() {
		NativeResult result = http("/config?token=" + encode(token), null);
		return result.status == 200 ? result.content : "";
	}

	private static NativeResult http(String path, String body) {
		NativeResult result = new NativeResult();
		result.content = "";
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			if (body != null) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			result.status = connection.getResponseCode();
			InputStream in = result.status < 400 ? connection.getInputStream() : connection.getErrorStream();
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; in != null && (n = in.read(buffer)) > 0; ) {
				content.write(buffer, 0, n);
			}
			result.content = content.toString("UTF-8");
		} catch (Exception e) {
			result.status = 0;
		}
		return result;
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
