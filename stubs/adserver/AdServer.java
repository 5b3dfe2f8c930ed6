package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the ad servers of the SDK com.elderix (not available), on 127.0.0.1 and a free
 * port; SdkConfig.CONFIG_URL = configUrl() points the SDK at it. From the placements and
 * campaigns a test puts in, it serves the serving config, the placement hierarchy, the ad
 * source with one ad-list provider, that provider's script (JavaScript run by the SDK's script
 * engine: it fetches /adlist and emits the list), the campaigns of the placements that have
 * any, their media, and the assets zip of plain placeholder images. Every request is kept in
 * requests, so tracking calls can be checked; unknown paths answer an empty JSON object.
 */
public final class AdServer implements HttpHandler {
    static final String[] ASSET_NAMES = {"ad_icon.png", "ad_sponsor_icon.png", "ad_sponsor_icon_s.png",
            "apple_daily_cover.jpg", "bg_mask.9.png", "mask_bottom_.9.png", "btn_skip_at.png", "btn_skip_nm.png",
            "btn_watch_again.png", "btn_download_at.jpg", "btn_download_nm.jpg", "splash_btn_download_at.jpg",
            "splash_btn_download_nm.jpg", "page_index_gray.png", "page_index_white.png", "shadow_left.9.png",
            "shadow_top.9.png", "shadow_right.9.png", "shadow_bottom.9.png", "stream_audio_on.png",
            "stream_audio_off.png", "stream_eq_on.png", "stream_eq_off.png", "stream_eq_shadow_top.png",
            "stream_eq_shadow_bottom.png", "wifi_tag.png"};

    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /** placement id -> its group; a group lists its placements as children */
    private final Map<String, String> placements = new LinkedHashMap<String, String>();
    /** placement group -> extra placement config (min_position, max_position, serving_freq...) */
    private final Map<String, JSONObject> placementConfigs = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> campaigns = new ArrayList<JSONObject>();
    private final Map<String, byte[]> media = new LinkedHashMap<String, byte[]>();
    private HttpServer server;
    private String base;
    private int nextId = 1000;

    public String start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    public String configUrl() {
        return base + "/config";
    }

    public synchronized void addPlacement(String placement, String group, JSONObject config) {
        placements.put(placement, group);
        placementConfigs.put(placement, config != null ? config : new JSONObject());
    }

    /**
     * A campaign for a placement group: its card type, text assets, one image asset per key in
     * images (a placeholder served here), a click that redirects to landing, and impression and
     * click tracking URLs on this server. Returns the campaign id.
     */
    public synchronized String addCampaign(String group, String cardType, Map<String, String> texts,
                                           String[] images, String landing) throws Exception {
        int id = ++nextId;
        JSONObject assets = new JSONObject();
        for (Map.Entry<String, String> e : texts.entrySet()) {
            assets.put(e.getKey(), new JSONObject().put("type", "TEXT").put("text", e.getValue()));
        }
        for (int i = 0; i < images.length; i++) {
            String name = "c" + id + "_" + images[i] + ".png";
            byte[] png = image(120, 80, new Color(40 + 50 * i, 90, 200 - 40 * i));
            media.put("/media/" + name, png);
            assets.put(images[i], new JSONObject().put("type", "IMAGE").put("url", base + "/media/" + name)
                    .put("width", 120).put("height", 80).put("size", png.length).put("updated_time", 1));
        }
        JSONArray triggers = new JSONArray()
                .put(new JSONObject().put("trigger", "*").put("event", "CLICK").put("type", "REDIRECT")
                        .put("value", landing).put("redirect", false))
                .put(new JSONObject().put("trigger", "*").put("event", "IMPRESSION").put("type", "TRACKING")
                        .put("value", new JSONArray().put(base + "/t/imp?c=" + id)))
                .put(new JSONObject().put("trigger", "*").put("event", "CLICK_TRACKING").put("type", "TRACKING")
                        .put("value", new JSONArray().put(base + "/t/click?c=" + id)));
        campaigns.add(new JSONObject().put("id", id).put("campaign_id", "c" + id).put("provider_id", 1)
                .put("card_type", cardType).put("placement_ids", new JSONArray().put(group))
                .put("group_keys", new JSONArray().put(group)).put("unit_ids", new JSONArray().put(group))
                .put("assets", assets).put("trigger_responses", triggers));
        return "c" + id;
    }

    /**
     * A video campaign: addCampaign's with a cover image, plus a video asset of duration ms (a
     * placeholder file served here) and a progress trigger with one tracking URL per offset,
     * repeatable, so each offset's URL goes out when it is reached.
     */
    public synchronized String addVideoCampaign(String group, String cardType, Map<String, String> texts,
                                                int duration, long[] offsets, String landing) throws Exception {
        String id = addCampaign(group, cardType, texts, new String[]{"cover"}, landing);
        JSONObject campaign = campaigns.get(campaigns.size() - 1);
        byte[] video = ("placeholder video of " + duration + " ms").getBytes("UTF-8");
        media.put("/media/" + id + "_video.mp4", video);
        campaign.getJSONObject("assets").put("video", new JSONObject().put("type", "VIDEO")
                .put("url", base + "/media/" + id + "_video.mp4").put("width", 320).put("height", 180)
                .put("size", video.length).put("updated_time", 1).put("duration", duration));
        JSONArray urls = new JSONArray();
        for (long offset : offsets) {
            urls.put(base + "/t/progress?c=" + id + "&offset=" + offset);
        }
        campaign.getJSONArray("trigger_responses").put(new JSONObject().put("trigger", "*").put("event", "PROGRESS")
                .put("type", "TRACKING").put("value", urls).put("offset", new JSONArray(offsets)));
        campaign.put("repeatable_events", new JSONArray().put("PROGRESS"));
        return id;
    }

    /** The requests whose path starts with the given prefix. */
    public List<String> requestsTo(String prefix) {
        List<String> found = new ArrayList<String>();
        synchronized (requests) {
            for (String r : requests) {
                if (r.substring(r.indexOf(' ') + 1).startsWith(prefix)) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    @Override
    public void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.isEmpty() ? "" : " " + body));
            byte[] out;
            String type = "application/json";
            if (path.startsWith("/config/")) {
                out = config().toString().getBytes("UTF-8");
            } else if (path.endsWith("/placements.json")) {
                out = hierarchy().toString().getBytes("UTF-8");
            } else if (path.startsWith("/base/")) {
                out = adSource().toString().getBytes("UTF-8");
            } else if (path.equals("/script/1")) {
                out = new JSONObject().put("script", script()).toString().getBytes("UTF-8");
            } else if (path.equals("/adlist")) {
                out = adList().toString().getBytes("UTF-8");
            } else if (path.equals("/assets.zip")) {
                out = assetsZip();
                type = "application/zip";
            } else if (media.containsKey(path)) {
                out = media.get(path);
                type = path.endsWith(".mp4") ? "video/mp4" : "image/png";
            } else {
                out = "{}".getBytes("UTF-8");
            }
            ex.getResponseHeaders().add("Content-Type", type);
            ex.sendResponseHeaders(200, out.length);
            OutputStream os = ex.getResponseBody();
            os.write(out);
            os.close();
        } catch (Exception e) {
            ex.close();
        }
    }

    private JSONObject config() throws Exception {
        return new JSONObject().put("version", 1).put("enabled", true).put("base_url", base + "/base")
                .put("source_tag", "default").put("asset_url", base + "/assets.zip")
                .put("tag_settings_url", base + "/tags").put("geo_info_url", base + "/geo")
                .put("serving_settings", new JSONObject());
    }

    private synchronized JSONObject hierarchy() throws Exception {
        Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
        for (Map.Entry<String, String> e : placements.entrySet()) {
            if (!groups.containsKey(e.getValue())) {
                groups.put(e.getValue(), new JSONArray());
            }
            JSONObject p = new JSONObject(placementConfigs.get(e.getKey()).toString());
            groups.get(e.getValue()).put(p.put("id", e.getKey()).put("group", e.getValue()).put("config", new JSONObject()));
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
            list.put(new JSONObject().put("id", g.getKey()).put("config", new JSONObject()).put("children", g.getValue()));
        }
        return new JSONObject().put("placements", list);
    }

    private JSONObject adSource() throws Exception {
        JSONObject provider = new JSONObject().put("provider_id", 1).put("url", base + "/script/1")
                .put("updated_time", 1).put("type", "ADLIST").put("name", "adlist").put("props", new JSONObject());
        return new JSONObject().put("providers", new JSONArray().put(provider)).put("units", new JSONArray())
                .put("inventories", new JSONArray()).put("app", new JSONObject()).put("updated_time", 1);
    }

    private String script() {
        return "function getAdListTag(args) {\n"
                + "  return {retValue: {action: 'HTTP', method: 'GET', type: 'JSON', url: '" + base + "/adlist', callback: 'onAdList'}};\n"
                + "}\n"
                + "function onAdList(args) {\n"
                + "  if (args.result.value == 'OK') callFunction('emit', {type: 'UPDATE_AD_LIST', adlist: args.data});\n"
                + "  callFunction('emit', {type: 'READY'});\n"
                + "  return {retValue: {action: 'NOP'}};\n"
                + "}\n";
    }

    private synchronized JSONObject adList() throws Exception {
        return new JSONObject().put("campaigns", new JSONArray(campaigns.toString()));
    }

    private byte[] assetsZip() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bos);
        for (int i = 0; i < ASSET_NAMES.length; i++) {
            zip.putNextEntry(new ZipEntry(ASSET_NAMES[i]));
            zip.write(image(32, 32, Color.getHSBColor(i / (float) ASSET_NAMES.length, 0.7f, 0.8f)));
            zip.closeEntry();
        }
        zip.close();
        return bos.toByteArray();
    }

    /** A plain placeholder: one solid rectangle. */
    static byte[] image(int width, int height, Color color) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bos);
        return bos.toByteArray();
    }
}
