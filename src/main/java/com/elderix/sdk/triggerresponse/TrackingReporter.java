/*
 * Sends a trigger response's tracking calls through the context's HttpDispatcher: a GET for each
 * non-empty URL and a JSON POST for each post entry with a non-empty "url". Nothing is sent when
 * the context or its dispatcher is null. Successful responses are discarded, and errors are only
 * logged with the URL and status code.
 */
package com.elderix.sdk.triggerresponse;

import com.elderix.sdk.net.HttpDispatcher;
import com.elderix.sdk.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fires tracking requests of a trigger response: a GET for every URL, and a JSON POST for every
 * entry of posts ({"url": ..., "body": {...}}). Responses are ignored; failures are logged.
 */
public class TrackingReporter {

    public static void report(TriggerContext context, String[] urls, JSONArray posts) {
        if (context == null) {
            return;
        }
        HttpDispatcher http = context.getHttpDispatcher();
        if (http == null) {
            return;
        }

        if (urls != null) {
            // Captured by the error callback below, so each logged failure names its own URL.
            for (final String url : urls) {
                if (url == null || url.length() == 0) {
                    continue;
                }
                http.fetchText(url, new HttpDispatcher.StringCallback() {
                    @Override
                    public void onSuccess(String text) {
                    }

                    @Override
                    public void onError(int code) {
                        Logger.log("tracking GET failed [%s] code %d", url, code);
                    }
                });
            }
        }

        if (posts != null) {
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.optJSONObject(i);
                if (post == null) {
                    continue;
                }
                // A missing "url" reads as empty and the entry is skipped, as are entries that are
                // not JSON objects.
                final String url = post.optString("url", "");
                if (url.length() == 0) {
                    continue;
                }
                JSONObject body = post.optJSONObject("body");
                // A missing or non-object "body" is sent as an empty JSON object.
                http.postJson(url, body != null ? body : new JSONObject(), new HttpDispatcher.JsonCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                    }

                    @Override
                    public void onError(int code) {
                        Logger.log("tracking POST failed [%s] code %d", url, code);
                    }
                });
            }
        }
    }
}
