package com.elderix.sdk.triggerresponse;

import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.provider.MacroReplacer;

import android.net.Uri;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expands the "{NAME}" macros of a trigger into the URL handed to the ad's web view. Values of
 * the event's source win over the session's macros (device id, app version, ...); unknown names
 * become "". Values are URL-encoded.
 */
public class TriggerUrlBuilder {
    private static final Pattern MACRO = Pattern.compile("\\{([A-Za-z0-9_]+)\\}");

    public static String build(String trigger, AdManager2 manager, TriggerSource source) {
        if (trigger == null) {
            return null;
        }

        Map<String, String> sourceValues = source != null ? source.getValues() : null;
        MacroReplacer macros = manager != null ? new MacroReplacer(manager) : null;

        Matcher m = MACRO.matcher(trigger);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String value;
            if (sourceValues != null && sourceValues.containsKey(name)) {
                value = sourceValues.get(name);
            } else if (macros != null) {
                value = macros.get(name);
            } else {
                value = "";
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(Uri.encode(value)));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
