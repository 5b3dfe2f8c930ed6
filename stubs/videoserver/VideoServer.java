package videoserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the video SDK's server (not available), on 127.0.0.1 and a free port. It answers
 * what libblcodec (stubs/blcodec) sends, from the catalogue a test or the start runner puts in:
 * /verify issues session tokens (none while refusing), /config gives the remote config, and
 * /api?cmd= serves 2 stats report (kept in reports), 3 live channel by tid, 4 programme ad and
 * 5 pause ad by vid, 6 bitrate list by vid and fdn_code. A token it no longer knows gets 30005.
 */
public final class VideoServer implements HttpHandler {
	public final List<Map<String, String>> reports = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public volatile boolean refusing = false;
	public volatile String config = "{}";
	private final Set<String> sessions = Collections.synchronizedSet(new HashSet<String>());
	private final Map<String, JsonArray> rates = new HashMap<String, JsonArray>();
	private final Map<String, JsonObject> channels = new HashMap<String, JsonObject>();
	private final Map<String, String> programmeAds = new HashMap<String, String>();
	private final Map<String, String> pauseAds = new HashMap<String, String>();
	private HttpServer server;

	/** Starts the server and returns its base URL. */
	public String start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Drops every session token, as when sessions time out. */
	public void expireSessions() {
		sessions.clear();
	}

	public synchronized void addRate(String vid, String fdn, String name, int bitrate, String url, boolean vip) {
		JsonObject rate = new JsonObject();
		rate.addProperty("url", url);
		rate.addProperty("name", name);
		rate.addProperty("bitrate", String.valueOf(bitrate));
		rate.addProperty("is_vip", vip ? 1 : 0);
		if (!rates.containsKey(vid + " " + fdn)) {
			rates.put(vid + " " + fdn, new JsonArray());
		}
		rates.get(vid + " " + fdn).add(rate);
	}

	public synchronized void addChannel(String tid, String playUrl) {
		JsonObject channel = new JsonObject();
		channel.addProperty("playurl", playUrl);
		channel.add("tvs", new JsonArray());
		channels.put(tid, channel);
	}

	/** Adds a programme of channel tid to the schedule of day (at least five characters). */
	public synchronized void addProgramme(String tid, String day, String time, String playUrl) {
		JsonArray days = channels.get(tid).getAsJsonArray("tvs");
		JsonObject entry = null;
		for (int i = 0; i < days.size(); i++) {
			if (days.get(i).getAsJsonObject().get("day").getAsString().equals(day)) {
				entry = days.get(i).getAsJsonObject();
			}
		}
		if (entry == null) {
			entry = new JsonObject();
			entry.addProperty("day", day);
			entry.add("list", new JsonArray());
			days.add(entry);
		}
		JsonObject programme = new JsonObject();
		programme.addProperty("time", time);
		programme.addProperty("playurl", playUrl);
		entry.getAsJsonArray("list").add(programme);
	}

	public synchronized void setProgrammeAd(String vid, String adJson) {
		programmeAds.put(vid, adJson);
	}

	public synchronized void setPauseAd(String vid, String adJson) {
		pauseAds.put(vid, adJson);
	}

	@Override
	public void handle(HttpExchange exchange) {
		try {
			Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
			String path = exchange.getRequestURI().getPath();
			String body = read(exchange.getRequestBody());
			int status = 200;
			String answer;
			if (path.equals("/verify")) {
				String device = query.get("device");
				if (refusing || device == null || device.length() == 0) {
					status = 403;
					answer = "{\"code\":403,\"error\":\"device refused\"}";
				} else {
					String token = UUID.randomUUID().toString();
					sessions.add(token);
					answer = "{\"code\":0,\"token\":\"" + token + "\"}";
				}
			} else if (!sessions.contains(query.get("token"))) {
				answer = "{\"code\":30005,\"error\":\"session expired\"}";
			} else if (path.equals("/config")) {
				answer = config;
			} else if (path.equals("/api")) {
				answer = command(Integer.parseInt(query.get("cmd")), query, body);
			} else {
				status = 404;
				answer = "{\"code\":404,\"error\":\"no such path\"}";
			}
			byte[] bytes = answer.getBytes("UTF-8");
			exchange.sendResponseHeaders(status, bytes.length);
			OutputStream out = exchange.getResponseBody();
			out.write(bytes);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	private synchronized String command(int cmd, Map<String, String> query, String body) {
		JsonObject answer = new JsonObject();
		JsonObject data = new JsonObject();
		String vid = query.get("vid");
		if (cmd == 2) {
			Map<String, String> report = new Gson().fromJson(body, new TypeToken<Map<String, String>>() {
			}.getType());
			reports.add(report);
		} else if (cmd == 3 && channels.containsKey(query.get("tid"))) {
			data = channels.get(query.get("tid"));
		} else if (cmd == 4 && programmeAds.containsKey(vid)) {
			data.add("ad_mplus", new JsonParser().parse(programmeAds.get(vid)));
		} else if (cmd == 5 && pauseAds.containsKey(vid)) {
			answer.add("data", new JsonParser().parse(pauseAds.get(vid)));
			data = null;
		} else if (cmd == 6 && rates.containsKey(vid + " " + query.get("fdn_code"))) {
			data.add("livestream", rates.get(vid + " " + query.get("fdn_code")));
		} else {
			answer.addProperty("code", 404);
			answer.addProperty("error", "not found");
			return answer.toString();
		}
		answer.addProperty("code", 0);
		if (data != null) {
			answer.add("data", data);
		}
		return answer.toString();
	}

	private static Map<String, String> parse(String rawQuery) throws Exception {
		Map<String, String> values = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return values;
	}

	private static String read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toString("UTF-8");
	}
}
