/*
 * Collects device facts as JSON. describe gives fixed identity fields; snapshot gives the current
 * battery, charging, volume and network state plus a one-line text, and getVolume supplies its
 * volume value. The values come from Android system services, DeviceUtils2 and Connectivity.
 */
package com.elderix.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Build;

import org.json.JSONObject;

/**
 * Device descriptions for session tracking and the media volume for viewability tracking.
 */
public class DeviceInfo {
    /**
     * The music stream volume from 0 to 1.
     */
    public static float getVolume(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am == null) {
            return 0f;
        }
        int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A volume of 7 on a 15-step scale gives about 0.47; a zero maximum gives 0 instead of
        // dividing by zero.
        return max > 0 ? (float) am.getStreamVolume(AudioManager.STREAM_MUSIC) / max : 0f;
    }

    /**
     * {"manufacturer", "model", "os_version", "sdk_int", "screen_width", "screen_height",
     * "tablet", "app_version"}
     */
    public static JSONObject describe(Context context) {
        JSONObject json = new JSONObject();
        // All puts share one try, so an exception skips the remaining keys but the partly filled
        // object is still returned.
        try {
            json.put("manufacturer", DeviceUtils2.getManufacturer());
            json.put("model", DeviceUtils2.getDeviceModel());
            json.put("os_version", DeviceUtils2.getOsVersion());
            json.put("sdk_int", Build.VERSION.SDK_INT);
            json.put("screen_width", Connectivity.getScreenWidth());
            json.put("screen_height", Connectivity.getScreenHeight());
            json.put("tablet", Connectivity.isTablet());
            json.put("app_version", DeviceUtils2.getAppVersion(context));
        } catch (Exception e) {
            Logger.error(e);
        }
        return json;
    }

    /**
     * The device's current status: state {"battery": %, "charging": bool, "volume": 0..1,
     * "network_type": int} and a one-line detail.
     */
    public static Snapshot snapshot(Context context) {
        Snapshot snapshot = new Snapshot();
        int battery = -1;
        boolean charging = false;
        // A null receiver registers nothing and just returns the sticky battery broadcast, or null
        // when there is none.
        Intent status = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (status != null) {
            int level = status.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = status.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Level 45 on a scale of 50 gives 90 percent; a missing level or scale leaves -1.
            battery = level >= 0 && scale > 0 ? level * 100 / scale : -1;
            int plugged = status.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // Any nonzero plug type counts as charging.
            charging = plugged != 0;
        }
        try {
            snapshot.state.put("battery", battery);
            snapshot.state.put("charging", charging);
            snapshot.state.put("volume", (double) getVolume(context));
            snapshot.state.put("network_type", Connectivity.getNetworkType());
        } catch (Exception e) {
            Logger.error(e);
        }
        // detail is set outside the try, so it is filled even when a put fails.
        snapshot.detail = DeviceUtils2.getManufacturer() + " " + DeviceUtils2.getDeviceModel() + "; Android " + DeviceUtils2.getOsVersion();
        return snapshot;
    }

    public static class Snapshot {
        /**
         * Fields start empty rather than null, so callers can read them after a partial failure.
         */
        public JSONObject state = new JSONObject();
        public String detail = "";
    }
}
