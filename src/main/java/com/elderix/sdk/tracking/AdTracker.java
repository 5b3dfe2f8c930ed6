/*
 * Queues tracking events as JSON objects, each stamped with a type and a wall-clock time. It
 * rewrites the whole queue to events.json after every change so the queue outlives the process,
 * and uploads it in batches on one background thread. configure must come first: before it, events
 * are kept only in memory and flush does nothing. On the first configure, events saved by an
 * earlier run go ahead of any queued since. A batch leaves the queue only after a 2xx answer.
 * Third-party URL calls use the same thread but are never queued or saved.
 */
package com.elderix.sdk.tracking;

import android.content.Context;
import android.os.Handler;

import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.core.FileCache;
import com.elderix.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's event tracker. SDK events (session, requests, ad events, video views, preloads,
 * device status) are queued as JSON records, kept in "events.json" of the log directory, and sent
 * by flush() as one POST {"events": [...]} to "<base url>/events" of the serving config.
 * Third-party URLs of external events are called at once with a GET.
 */
public class AdTracker {
    /**
     * The file name inside logDir.
     */
    private static final String EVENTS_FILE = "events.json";

    /**
     * Guarded by this instance's lock; list order is the order events are sent.
     */
    private final List<JSONObject> pending = new ArrayList<JSONObject>();
    /**
     * With one thread, uploads and third-party GETs run one at a time in submission order, so a
     * slow tracking URL delays the next upload.
     */
    private final ExecutorService network = Executors.newSingleThreadExecutor();
    private Handler handler = null;
    private AdConfig config = null;
    private File logDir = null;
    /**
     * Set by flush and cleared by its task, so two uploads never carry the same events at once.
     */
    private boolean flushing = false;
    private final Session session = new Session();

    public synchronized Session getSession() {
        return session;
    }

    /**
     * Takes the serving config and the directory for unsent events; events saved by an earlier
     * run are queued again.
     */
    public synchronized void configure(Handler handler, AdConfig config, File logDir) {
        this.handler = handler;
        this.config = config;
        // logDir is null only before the first configure. A later configure with another directory
        // does not reload; it only changes where later saves go.
        boolean firstLoad = this.logDir == null;
        this.logDir = logDir;
        if (firstLoad) {
            // Index 0 puts saved events first: a file with A, B and a queue with C gives A, B, C.
            pending.addAll(0, load());
        }
    }

    public void record(String event) {
        JSONObject json = new JSONObject();
        put(json, "message", event);
        add("log", json);
    }

    public void trackSessionStart(Object deviceInfo, int connectionType) {
        JSONObject json = new JSONObject();
        put(json, "device", deviceInfo);
        put(json, "connection_type", connectionType);
        add("session_start", json);
    }

    public void trackSessionEnd(int duration) {
        JSONObject json = new JSONObject();
        put(json, "duration", duration);
        add("session_end", json);
    }

    public void trackDeviceStatus(String state, Object detail, int freeSpaceMb) {
        JSONObject json = new JSONObject();
        put(json, "state", state);
        put(json, "detail", detail);
        put(json, "free_space", freeSpaceMb);
        add("device_status", json);
    }

    public void trackPreload(String[] placements, int[] counts) {
        JSONObject json = new JSONObject();
        JSONArray p = new JSONArray();
        if (placements != null) {
            for (String placement : placements) {
                p.put(placement);
            }
        }
        JSONArray c = new JSONArray();
        if (counts != null) {
            for (int count : counts) {
                c.put(count);
            }
        }
        put(json, "placements", p);
        put(json, "counts", c);
        add("preload", json);
    }

    public void trackAdRequest(String placement, String token, int place, int result, long elapsedTime) {
        JSONObject json = new JSONObject();
        put(json, "placement", placement);
        put(json, "token", token);
        put(json, "place", place);
        put(json, "result", result);
        put(json, "elapsed_time", elapsedTime);
        add("ad_request", json);
    }

    /**
     * One batch of ad requests: the count per ad source (placement group).
     */
    public void trackRequestCounts(Map<String, Integer> counts) {
        JSONObject json = new JSONObject();
        put(json, "counts", new JSONObject(counts));
        add("request_count", json);
    }

    public void trackAdEvent(AdEventType type, JSONObject params) {
        // The caller's params object itself is queued and gains "event", "type" and "time", so it
        // belongs to the tracker after the call.
        JSONObject json = params != null ? params : new JSONObject();
        put(json, "event", AdEventType.toEventKey(type));
        add("ad_event", json);
    }

    public void trackVideoView(JSONObject params) {
        add("video_view", params != null ? params : new JSONObject());
    }

    /**
     * Calls the record's "urls" (third-party tracking).
     */
    public void trackExternalAdEvent(AdEventType type, JSONObject params) {
        callUrls(params);
    }

    public void trackExternalVideoView(JSONObject params) {
        callUrls(params);
    }

    public synchronized boolean hasPendingEvents() {
        return !pending.isEmpty();
    }

    /**
     * Sends the queued events; they stay queued (and saved) until the server answers 2xx. Does
     * nothing before configure or while a send is running.
     */
    public synchronized void flush() {
        // Bails out without a config or base URL, with nothing queued, or while a send is still
        // running.
        if (config == null || config.getBaseUrl() == null || pending.isEmpty() || flushing) {
            return;
        }
        flushing = true;
        // The copy is taken under the lock, so events added during the upload are not in this
        // batch and stay queued.
        final List<JSONObject> batch = new ArrayList<JSONObject>(pending);
        final String url = config.getBaseUrl() + "/events";
        network.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject body = new JSONObject();
                put(body, "events", new JSONArray(batch));
                boolean sent = post(url, body);
                synchronized (AdTracker.this) {
                    if (sent) {
                        // Removes the very objects that were sent, leaving events added meanwhile.
                        pending.removeAll(batch);
                        save();
                    }
                    // Cleared on failure too, so a later flush call can retry. Nothing retries on
                    // its own after a failure.
                    flushing = false;
                    // events queued while this send ran (their own flush found it running) go out now
                    if (sent && !pending.isEmpty()) flush();
                }
            }
        });
    }

    private void add(String type, JSONObject json) {
        put(json, "type", type);
        // Stamped outside the lock; the time is wall-clock milliseconds when the event was added.
        put(json, "time", System.currentTimeMillis());
        synchronized (this) {
            pending.add(json);
            // Each event rewrites the whole file, so the cost grows with the queue's length.
            save();
        }
    }

    /**
     * A JSONException is logged and that key is left out, and the event is still queued.
     */
    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            Logger.error(e);
        }
    }

    private void callUrls(JSONObject params) {
        // Without a "urls" array nothing is called.
        final JSONArray urls = params != null ? params.optJSONArray("urls") : null;
        if (urls == null) {
            return;
        }
        network.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < urls.length(); i++) {
                    // Missing or null entries read as "" and are skipped.
                    String url = urls.optString(i, "");
                    if (url.length() == 0) {
                        continue;
                    }
                    HttpURLConnection conn = null;
                    try {
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.setConnectTimeout(30000);
                        conn.setReadTimeout(30000);
                        // getResponseCode sends the GET and waits for the answer. The code and
                        // body are ignored, and a failure is only logged, never retried.
                        conn.getResponseCode();
                    } catch (Exception e) {
                        Logger.log("tracking GET failed [%s]", url);
                    } finally {
                        if (conn != null) {
                            conn.disconnect();
                        }
                    }
                }
            }
        });
    }

    private static boolean post(String url, JSONObject body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            int code = conn.getResponseCode();
            // Only 2xx counts as delivered: 204 is sent, but 304 or 500 keeps the batch queued.
            return code >= 200 && code < 300;
        } catch (Exception e) {
            Logger.log("event upload failed [%s]", url);
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Writes the whole queue under the lock, which add and the flush task already hold when they
     * call it.
     */
    private synchronized void save() {
        if (logDir != null) {
            FileCache.write(new File(logDir, EVENTS_FILE), new JSONArray(pending).toString());
        }
    }

    private List<JSONObject> load() {
        List<JSONObject> events = new ArrayList<JSONObject>();
        // No file gives an empty list.
        String text = FileCache.read(new File(logDir, EVENTS_FILE));
        if (text == null) {
            return events;
        }
        try {
            // Text that does not parse as an array is logged and gives an empty list; entries that
            // are not objects are skipped.
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                JSONObject event = array.optJSONObject(i);
                if (event != null) {
                    events.add(event);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return events;
    }

    /**
     * Counts the creatives the prefetcher starts downloading in this process.
     */
    public static class Session {
        /**
         * Set once, when the tracker and its session are created.
         */
        private final long startTime = System.currentTimeMillis();
        private final Map<String, Integer> downloads = new LinkedHashMap<String, Integer>();

        public synchronized void track(Context context, AdModel model) {
            String key = model.getKey();
            Integer count = downloads.get(key);
            // Counts per model key: the first call gives 1, the next 2. The map is never cleared
            // and keeps first-seen order.
            downloads.put(key, count != null ? count + 1 : 1);
            Logger.log("Download session since %d: campaign [%s] fetched %d time(s)",
                    startTime, key, downloads.get(key));
        }
    }
}
