/*
 * Decides whether an ad placement was shown too recently, using a cap in milliseconds from the ad
 * configuration and last-shown timestamps kept in storage. recordImpression writes one timestamp
 * under the ad-and-placement key and one under the ad key, each only when the matching cap is
 * nonzero. isWithinFrequencyCap reads those timestamps back through an in-memory map that also
 * caches storage lookups.
 */
package com.elderix.sdk.ui.display;

import android.content.Context;

import com.elderix.sdk.config.AdConfig;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;

public class FrequencyCapCache {

  private Context context = null;
  private AdManager2 storage = null;

  /**
   * Caches timestamps by key, including 0 for keys that storage returned no time for;
   * storeTimestamp writes both this map and storage so they stay in step.
   */
  private Map<String, Long> lastShownTimes = new HashMap<String, Long>();

  public FrequencyCapCache(Context context, AdManager2 storage) {
    this.context = context;
    this.storage = storage;
  }

  private synchronized long getLastShown(String key) {
    long last = 0;
    if (!lastShownTimes.containsKey(key)) {
      if (storage != null) {
        last = storage.getTimestamp(key);
      } else {
        last = 0;
      }
      lastShownTimes.put(key, last);
    } else {
      last = lastShownTimes.get(key);
    }
    return last;
  }

  public boolean hasAdFor(String placementKey) {
    boolean hasAd = false;
    if (!CollectionUtils.isEmpty(placementKey)) {
      Placement pl = loadAdInfo(placementKey);
      if (pl != null && pl.getAdKey() != null) {
        hasAd = true;
      }
    }

    return hasAd;
  }

  public boolean isWithinFrequencyCap(String placementKey) {
    boolean isWithinCap = false;

    if (!storage.isCapCheckDisabled() && hasAdFor(placementKey)) {

      Placement placement = loadAdInfo(placementKey);
      String adKey = placement != null ? placement.getAdKey() : null;

      // check frequency cap
      long frequencyCap = getFrequencyCap(adKey, placementKey);

      if (frequencyCap != 0) {
        long lastShown = 0;
        // The placement-specific key is checked first and the ad-wide key is the fallback; with
        // neither recorded the method returns false.
        lastShown = getLastShown(buildKey(adKey, placementKey));
        if (lastShown <= 0) {
          lastShown = getLastShown(buildBaseKey(adKey));
          if (lastShown <= 0) {
            return isWithinCap;
          }
        }

        // True while less than the cap has passed since the last show: a cap of 60000 with a show
        // 30000 ms ago gives true. abs treats a timestamp ahead of the clock the same way.
        isWithinCap = Math.abs(System.currentTimeMillis() - lastShown) < frequencyCap;
      }
    }

    return isWithinCap;
  }

  public void recordImpression(String placementKey, long time) {

    Placement placement = loadAdInfo(placementKey);
    String adKey = placement != null ? placement.getAdKey() : null;

    if (storage != null && !CollectionUtils.isEmpty(adKey) && !CollectionUtils.isEmpty(placementKey)) {

      AdConfig adConfig = AdManager2.getInstance(context).getAdConfig();
      // Nothing is stored when the config or its cap settings are missing.
      if (adConfig == null || adConfig.getCapSettings() == null) {
        return ;
      }

      if (adConfig.getPlacementCap(placementKey) != 0) {
        storeTimestamp(buildKey(adKey, placementKey), time);
      }

      if (adConfig.getAdCap(adKey) != 0) {
        storeTimestamp(buildKey(adKey, null), time);
      }
    }
  }

  private synchronized void storeTimestamp(String key, long time) {
    lastShownTimes.put(key, time);
    storage.putTimestamp(key, time);
  }

  private long getFrequencyCap(String adKey, String placementKey) {
    long frequencyCap = 0;
    if (storage != null) {

      AdConfig adConfig = AdManager2.getInstance(context).getAdConfig();
      if (adConfig != null) {
        // A nonzero placement cap takes precedence over the cap set for the ad.
        frequencyCap = adConfig.getPlacementCap(placementKey);
        if (frequencyCap == 0) {
          frequencyCap = adConfig.getAdCap(adKey);
        }
      } else {
        frequencyCap = 0;
      }
    }
    return frequencyCap;
  }

  private Placement loadAdInfo(String placementKey) {
    return storage.getPlacement(placementKey);
  }

  private String buildBaseKey(String adKey) {
      return buildKey(adKey, null);
  }

  /**
   * Builds adKey-placementKey, so a1 and home give a1-home, or just adKey when placementKey is
   * null.
   */
  private String buildKey(String adKey, String placementKey) {
    String key = adKey;
    if (placementKey!= null) {
      key += "-" + placementKey;
    }
    return key;
  }
}
