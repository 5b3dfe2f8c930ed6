package com.elderix.sdk.triggerresponse;

import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where an ad event came from, as carried in the event's "tracking_source" text: URL query form,
 * for example "placement=OPEN_SPLASH&token=abc". The pairs fill macros of trigger URLs.
 */
public class TriggerSource {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public static TriggerSource parse(String text) {
        TriggerSource source = new TriggerSource();
        if (text != null) {
            for (String pair : text.split("&")) {
                if (pair.length() == 0) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String key = eq != -1 ? pair.substring(0, eq) : pair;
                String value = eq != -1 ? pair.substring(eq + 1) : "";
                source.values.put(Uri.decode(key), Uri.decode(value));
            }
        }
        return source;
    }

    public Map<String, String> getValues() {
        return values;
    }
}
