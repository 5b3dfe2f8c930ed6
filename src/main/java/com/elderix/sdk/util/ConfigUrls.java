package com.elderix.sdk.util;

import com.elderix.sdk.cache.AdCore;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.config.AdConfig;

/**
 * Server addresses derived from the downloaded config.
 */
public class ConfigUrls {
    /**
     * The geo info URL, "<geo_info_url>?crystalId=<crystal id>", or null when the serving
     * config names none.
     */
    public static String geoInfoUrl(AdCore sdk, AdManager2 config) {
        AdConfig adConfig = config != null ? config.getAdConfig() : null;
        String url = adConfig != null ? adConfig.getGeoInfoUrl() : null;
        if (CollectionUtils.isEmpty(url)) {
            return null;
        }
        return url + (url.indexOf('?') == -1 ? "?" : "&") + "crystalId=" + config.getCrystalId();
    }
}
