/*
 * Keeps a table of macro names mapped to string values, filled from the session's device, app,
 * locale and network details. CACHEBUSTER and NOW are computed from the session clock on each
 * lookup. get returns "" for unknown keys and put stores "" in place of null, so callers never get
 * null. Each public accessor is synchronized.
 */
package com.elderix.sdk.provider;

import android.content.Context;

import com.elderix.sdk.config.SdkInfo;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.util.Clock;
import com.elderix.sdk.util.Connectivity;
import com.elderix.sdk.util.DeviceUtils2;
import com.elderix.sdk.util.Logger;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Set;

public class MacroReplacer {
    /**
     * These keys are checked before the table in has and get, so a value put under either name is
     * never returned.
     */
    private static final Set<String> dynamicKeys = new HashSet<String>(
        Arrays.asList("CACHEBUSTER", "NOW")
    );

    private Clock timer;
    private Map<String, String> values;

    public MacroReplacer(AdManager2 session) {
        this.timer = session.getClock();
        this.values = new HashMap<String, String>();

        this.populateFromSession(session);
    }

    /**
     * Can be called again to refresh values, since each put overwrites. GEO_GROUP_ID, GEO_ID, IP
     * and IPV6 are set only when the session has them, so an earlier value stays if the session
     * now returns null.
     */
    public void populateFromSession(AdManager2 session) {
        Context applicationContext = session.getContext();

        this.put("CRYSTAL_ID", DeviceUtils2.getCrystalId(applicationContext));
        this.put("DEVICE_ID", session.getDeviceId());
        this.put("SDK_VERSION", String.valueOf(SdkInfo.VERSION));
        this.put("TEST_MODE", session.isTestMode() ? "Y" : "N");
        this.put("APP_VERSION", DeviceUtils2.getAppVersion(applicationContext));
        this.put("OS_TYPE", "0");
        this.put("OS_VERSION", DeviceUtils2.getOsVersion());
        this.put("DEVICE_MODEL", DeviceUtils2.getDeviceModel().trim().toLowerCase());
        this.put("MANUFACTURER", DeviceUtils2.getManufacturer().trim().toLowerCase());

        // If encoding fails, the error is logged and the _ENC key is left unset. has then reports
        // false for it and get returns "".
        try {
            this.put(
                "DEVICE_MODEL_ENC",
                URLEncoder.encode(
                    DeviceUtils2.getDeviceModel().trim().toLowerCase(),
                    "UTF-8"
                )
            );
        } catch (Exception e) {
            Logger.error(e);
        }

        try {
            this.put(
                "MANUFACTURER_ENC",
                URLEncoder.encode(
                    DeviceUtils2.getManufacturer().trim().toLowerCase(),
                    "UTF-8"
                )
            );
        } catch (Exception e) {
            Logger.error(e);
        }

        this.put("SCREEN_WIDTH", String.valueOf(Connectivity.getScreenWidth()));
        this.put("SCREEN_HEIGHT", String.valueOf(Connectivity.getScreenHeight()));
        this.put("IDFA", session.getIdfa());
        this.put("IDFA_MD5", session.getIdfaMd5());
        this.put("IDFA_SHA1", session.getIdfaSha1());
        this.put("ANDROID_ID", session.getAndroidId());
        this.put("ANDROID_ID_MD5", session.getAndroidIdMd5());

        {
            String dnt = session.isDoNotTrack() ? "1" : "0";
            this.put("DNT", dnt);
            this.put("DNT_ON", dnt);
        }

        this.put("DEVICE_TYPE", String.valueOf(Connectivity.isTablet() ? 2 : 1));
        this.put("MOBILE_CODE", DeviceUtils2.getMobileCode(applicationContext));
        this.put("LANGUAGE2", Locale.getDefault().getLanguage().trim().toLowerCase());

        // getISO3Language and getISO3Country throw MissingResourceException when no three-letter
        // code exists. In that case "" is stored instead.
        try {
            this.put("LANGUAGE3", Locale.getDefault().getISO3Language().trim().toLowerCase());
        } catch (MissingResourceException e) {
            this.put("LANGUAGE3", "");
        }

        this.put("COUNTRY2", Locale.getDefault().getCountry().trim().toLowerCase());

        try {
            this.put("COUNTRY3", Locale.getDefault().getISO3Country().trim().toLowerCase());
        } catch (MissingResourceException e) {
            this.put("COUNTRY3", "");
        }

        this.put("CONNECTION_TYPE", "0");

        if (session.getGeoGroupId() != null) {
            this.put("GEO_GROUP_ID", session.getGeoGroupId());
            this.put("GEO_ID", String.valueOf(session.getGeoId()));
        }

        if (session.getIp() != null) {
            this.put("IP", session.getIp());
        }

        if (session.getIpv6() != null) {
            this.put("IPV6", session.getIpv6());
        }

        this.put("SUPPORT_NATIVE_VAST", "Y");
        this.put("UNIT_SUPPORT_LEVEL", "1");
    }

    /**
     * Both dynamic keys give the clock's current now() as a decimal string. Any other key gives
     * "".
     */
    private String resolveDynamic(String key) {
        if (key.equals("CACHEBUSTER")) {
            return String.valueOf(this.timer.now());
        } else if (key.equals("NOW")) {
            return String.valueOf(this.timer.now());
        } else {
            return "";
        }
    }

    public synchronized boolean has(String key) {
        return dynamicKeys.contains(key) || this.values.containsKey(key);
    }

    public synchronized String get(String key) {
        if (dynamicKeys.contains(key)) {
            return this.resolveDynamic(key);
        } else if (this.values.containsKey(key)) {
            return this.values.get(key);
        } else {
            return "";
        }
    }

    public synchronized void put(String key, String value) {
        this.values.put(key, value != null ? value : "");
    }

    public synchronized void remove(String key) {
        this.values.remove(key);
    }
}
