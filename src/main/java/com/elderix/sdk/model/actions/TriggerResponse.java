package com.elderix.sdk.model.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.triggerresponse.TriggerContext;
import com.elderix.sdk.triggerresponse.handlers.CustomHandler;
import com.elderix.sdk.triggerresponse.handlers.InstallHandler;
import com.elderix.sdk.triggerresponse.handlers.RedirectHandler;
import com.elderix.sdk.triggerresponse.handlers.ThirdPartyTrackingHanlder;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * What runs when an ad event fires: one object of a campaign's "trigger_responses" array,
 * {"trigger": "*", "event": "CLICK", "type": "REDIRECT", "value": ..., "redirect": false,
 * "posts": [...], "offset": [...]}. "type" picks the handler (REDIRECT, INSTALL, CUSTOM,
 * TRACKING). A response is parcelled as its JSON and parsed again when read back.
 */
public abstract class TriggerResponse implements Parcelable {

    /**
     * Told the URL an openUrl call finally opened.
     */
    public interface OpenUrlCallback {
        void onUrlOpened(String url);
    }

    protected JSONObject json = null;
    protected String trigger = null;
    protected boolean redirect = false;
    protected String value = null;
    protected String[] values = null;
    protected JSONArray posts = null;
    protected long[] offsets = new long[0];

    /**
     * Creates the handler named by the object's "type"; an unknown type or a failed parse gives
     * null.
     */
    public static TriggerResponse fromJson(JSONObject data) throws JSONException {
        String type = data.optString("type", "");
        TriggerResponse response;
        if (type.equalsIgnoreCase("REDIRECT")) {
            response = new RedirectHandler();
        } else if (type.equalsIgnoreCase("INSTALL")) {
            response = new InstallHandler();
        } else if (type.equalsIgnoreCase("CUSTOM")) {
            response = new CustomHandler();
        } else if (type.equalsIgnoreCase("TRACKING")) {
            response = new ThirdPartyTrackingHanlder();
        } else {
            return null;
        }
        return response.parse(data) ? response : null;
    }

    /**
     * Reads the fields common to every handler. Subclasses read "value" in their own form.
     */
    public boolean parse(JSONObject data) throws JSONException {
        if (data == null) {
            return false;
        }
        json = data;
        trigger = data.optString("trigger", "*");
        redirect = data.optBoolean("redirect", false);
        return true;
    }

    public abstract void execute(TriggerContext context);

    /**
     * The object travels as its JSON text; readFields parses it again, so subclass fields are
     * restored too.
     */
    protected void writeFields(Parcel out) {
        out.writeString(json != null ? json.toString() : null);
    }

    protected void readFields(Parcel in) {
        String text = in.readString();
        if (text != null) {
            try {
                parse(new JSONObject(text));
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Name of the element that fires this response; "*" is the whole ad.
     */
    public String getTrigger() {
        return trigger;
    }

    /**
     * True when the URL is first requested to follow its HTTP redirects and the final location
     * is opened.
     */
    public boolean shouldRedirect() {
        return redirect;
    }

    public String getData() {
        return value;
    }

    public String getValueString() {
        return value;
    }

    public String getUrl() {
        return getData();
    }

    public String[] getValues() {
        return values;
    }

    /**
     * Progress offsets in ms that go with getValues().
     */
    public long[] getOffsets() {
        return offsets;
    }

    /**
     * Opens url: http(s) URLs in the in-app WebViewActivity when the config asks for it, every
     * other URL through ACTION_VIEW. With redirect, the URL's HTTP redirects are followed first on
     * a worker thread. A null or empty url does nothing.
     */
    public static void openUrl(final boolean redirect, final Context context, final AdConfig config,
                               final String url, final OpenUrlCallback callback) {
        if (context == null || url == null || url.length() == 0) {
            return;
        }

        if (!redirect) {
            startUrl(context, config, url, callback);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final String target = followRedirects(url);
                new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        startUrl(context, config, target, callback);
                    }
                });
            }
        }).start();
    }

    private static boolean isWebUrl(String url) {
        String lower = url.toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * Follows up to 10 redirects; stops at the first non-http(s) location (for example a
     * market:// link) or on any error, and returns the last URL reached.
     */
    private static String followRedirects(String url) {
        String current = url;
        for (int i = 0; i < 10 && isWebUrl(current); i++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(current).openConnection();
                conn.setInstanceFollowRedirects(false);
                conn.setConnectTimeout(30000);
                conn.setReadTimeout(30000);
                int code = conn.getResponseCode();
                String location = conn.getHeaderField("Location");
                if (code < 300 || code >= 400 || location == null) {
                    break;
                }
                current = new URL(new URL(current), location).toString();
            } catch (Exception e) {
                Logger.error(e);
                break;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return current;
    }

    private static void startUrl(Context context, AdConfig config, String url,
                                 OpenUrlCallback callback) {
        Intent intent;
        if (config != null && config.isOpenInWebView() && isWebUrl(url)) {
            intent = new Intent();
            intent.setClass(context, WebViewActivity.class);
            Bundle b = new Bundle();
            b.putString("mUrlPath", url);
            intent.putExtras(b);
        } else {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }
        // The context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error(e);
            return;
        }

        if (callback != null) {
            callback.onUrlOpened(url);
        }
    }
}
