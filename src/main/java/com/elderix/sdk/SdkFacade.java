/*
 * Static entry points that forward to the AdManager2 instance for a context and keep failures from
 * reaching the caller. Each method wraps its manager call in a try block, logs anything thrown,
 * and returns a fixed fallback value (false, null, 0, -1 or a default number) when the call fails.
 * initSdk sets the log level and then runs initManager, which creates the manager that every other
 * method looks up through getInstance, so initialisation is expected to come first. The init,
 * config-value and readiness methods are synchronized on the class, so they run one at a time; the
 * rest are not.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.ADEventListener;
import com.torrobex.sdk.ADHelperListener;
import com.torrobex.sdk.Ad;
import com.torrobex.sdk.InstreamADView;
import com.torrobex.sdk.RequestInfo;
import com.torrobex.sdk.SplashAD;
import com.torrobex.sdk.StreamHelper;
import com.torrobex.sdk.config.SdkConstants;

import java.util.List;

import org.json.JSONObject;

public class SdkFacade {

    /**
     * A forced level from SdkConfig wins over the flag. Otherwise, enabled logging gives
     * Logger.Level.VL and disabled logging gives OFF. The level is set before initManager runs.
     */
    public static synchronized void initSdk(Context context, boolean isDebug, boolean isLoggingEnabled) {
        try {
            if (SdkConfig.FORCE_LOG_LEVEL) {
                Logger.setLevel(SdkConfig.LOG_LEVEL, false);
            } else if (isLoggingEnabled) {
                Logger.setLevel(Logger.Level.VL, false);
            } else {
                Logger.setLevel(Logger.Level.OFF, false);
            }
            // Level setting and initManager share one try block, so a failure while setting the
            // level skips manager initialisation.
            initManager(context, isDebug);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    /**
     * Synchronized on the class, so initSdk, which already holds the same lock, can call it
     * without blocking on itself.
     */
    public static synchronized void initManager(Context context, boolean isDebug) {
        try {
            AdManager2.init(context, isDebug);

            // Only an Activity context is handed to the manager as its activity; other context
            // types are not passed on.
            if (context instanceof Activity) {
                AdManager2.getInstance(context).setActivity((Activity)context);
            }
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    public static synchronized void setConfigValue(Context context, int config) {
        try {
            AdManager2.getInstance(context).setConfigValue(config);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    /**
     * A failure here is logged and not reported, so the caller gets no signal that the manager did
     * not start. The same holds for stopAds and releaseAds.
     */
    public static void startAds(Context context) {
        try {
            AdManager2.getInstance(context).start();
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    public static void stopAds(Context context) {
        try {
            AdManager2.getInstance(context).stop();
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    public static void releaseAds(Context context) {
        try {
            AdManager2.getInstance(context).release();
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    public static void updateConfig(Context context, boolean isDebug, JSONObject cfg) {
        try {
            AdManager2.getInstance(context).updateConfig(isDebug, cfg);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    public static void setPlacementList(Context context, List<String> placementIds) {
        try {
            AdManager2.getInstance(context).setPlacementList(placementIds);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    public static void setEventListener(Context context, ADEventListener listener) {
        try {
            AdManager2.getInstance(context).setEventListener(listener);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    /**
     * Synchronized like the init methods, so a readiness check waits for an initialisation already
     * running on another thread. It returns false on failure.
     */
    public static synchronized boolean isReady(Context context) {
        boolean ready = false;
        try {
            ready = AdManager2.getInstance(context).isReady();
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return ready;
    }

    /**
     * The splash overloads differ only in which manager overload they reach, and each returns null
     * on failure.
     */
    public static SplashAD getSplashAd(Context context, boolean useCache, boolean playRightAway) {
        SplashAD ad = null;
        try {
            ad = AdManager2.getInstance(context).getSplashAd(context, useCache, playRightAway);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return ad;
    }

    public static SplashAD getSplashAd(Context context, String placementId, boolean useCache, boolean playRightAway) {
        SplashAD ad = null;
        try {
            ad = AdManager2.getInstance(context).getSplashAd(context, placementId, useCache, playRightAway);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return ad;
    }

    public static SplashAD getSplashAd(Context context, String placementId, boolean playRightAway, long timeout) {
        SplashAD ad = null;
        try {
            ad = AdManager2.getInstance(context).getSplashAd(context, placementId, playRightAway, timeout);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return ad;
    }

    public static int getPlacementType(Context context, String placementId) {
        // The fallback type is 2 when the manager call fails.
        int type = 2;
        try {
            type = AdManager2.getInstance(context).getPlacementType(placementId);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return type;
    }

    public static int getStreamMaximumPosition(Context context, String placementId) {
        // The fallback 1000000 matches PlacementConverter's default maximum position.
        int maximum = 1000000;
        try {
            maximum = AdManager2.getInstance(context).getStreamMaximumPosition(placementId);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return maximum;
    }

    public static int getServingFrequency(Context context, String placementId) {
        // The fallback 7 matches PlacementConverter's default frequency, so a failed lookup leaves
        // a converter with the same frequency it would have had by default.
        int servingFreq = 7;
        try {
            servingFreq = AdManager2.getInstance(context).getServingFrequency(placementId);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return servingFreq;
    }

    public static void setTimeout(Context context, long timeout) {
        try {
            AdManager2.getInstance(context).setTimeout(timeout);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    public static long getTimestamp(Context context) {
        // Returns 0 when the manager call fails.
        long timestamp = 0;
        try {
            timestamp = AdManager2.getInstance(context).getTimestamp();
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return timestamp;
    }

    public static void setProperty(Context context, String key, JSONObject properties) {
        try {
            AdManager2.getInstance(context).setProperty(key, properties);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    /**
     * Returns false on failure, so a manager error reads as disabled.
     */
    public static boolean isEnabled(Context context) {
        boolean enable = false;
        try {
            enable = AdManager2.getInstance(context).isEnabled();
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return enable;
    }

    public static void clearPlacement(Context context, String placementId) {
        try {
            AdManager2.getInstance(context).clearPlacement(placementId);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    /**
     * Returns false on failure, so a manager error reads as an invalid placement.
     */
    public static boolean isPlacementValid(Context context, String placementId) {
        boolean valid = false;
        try {
            valid = AdManager2.getInstance(context).isPlacementValid(placementId);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return valid;
    }

    public static void removeAd(Context context, String label) {
        try {
            AdManager2.getInstance(context).removeAd(label);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    public static void setPlacementArray(Context context, String[] placementArray) {
        try {
            AdManager2.getInstance(context).setPlacementArray(placementArray);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    public static void registerStreamHelper(Context context, StreamHelper helper) {
        try {
            AdManager2.getInstance(context).registerStreamHelper(helper);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    public static void unregisterStreamHelper(Context context, StreamHelper helper) {
        try {
            AdManager2.getInstance(context).unregisterStreamHelper(helper);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    public static void refreshStreamHelper(Context context, StreamHelper helper) {
        try {
            AdManager2.getInstance(context).refreshStreamHelper(helper);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    /**
     * Returns false on failure, so an error reads as not registered.
     */
    public static boolean isStreamHelperRegistered(Context context, StreamHelper helper) {
        boolean registered = false;
        try {
            registered = AdManager2.getInstance(context).isStreamHelperRegistered(helper);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return registered;
    }

    public static void preloadAd(Context context, String placementId) {
        try {
            AdManager2.getInstance(context).preloadAd(placementId);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    /**
     * Results arrive through the listener. If the manager call throws, this wrapper only logs and
     * does not notify the listener.
     */
    public static void requestStreamAd(Context context, String placementId, String label, int position, ADHelperListener listener, long timeoutMillis, RequestInfo requestInfo) {
        try {
            AdManager2.getInstance(context).requestStreamAd(placementId, label, position, listener, timeoutMillis, requestInfo);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    /**
     * Returns null on failure. Otherwise it returns whatever object the manager cached, typed
     * Object for the caller to cast.
     */
    public static Object getCachedAd(Context context, String label, String id, int formatId) {
        Object obj = null;
        try {
            obj = AdManager2.getInstance(context).getCachedAd(label, id, formatId);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return obj;
    }

    public static int getPlacementIndex(Context context, String label, int withStreamPosition) {
        // Returns -1 when the manager call fails.
        int index = -1;
        try {
            index = AdManager2.getInstance(context).getPlacementIndex(label, withStreamPosition);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return index;
    }

    public static void clearCache(Context context, String label) {
        try {
            AdManager2.getInstance(context).clearCache(label);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    /**
     * Returns null on failure, so callers must check the result before iterating.
     */
    public static List<InstreamADView> getInstreamAds(Context context, String placementId, int startPosition, int numAds) {
        List<InstreamADView> result = null;
        try {
            result = AdManager2.getInstance(context).getInstreamAds(placementId, startPosition, numAds);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return result;
    }

    public static void preloadInstreamAds(Context context, String placementId, int startPosition, int numAds) {
        try {
            AdManager2.getInstance(context).preloadInstreamAds(placementId, startPosition, numAds);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
    }

    /**
     * Returns null on failure, in which case no view is created for the host.
     */
    public static InstreamADView createInstreamAd(Context context, int position, String sequence, String identifier, Object adModel, StreamHelper.TransientProperties properties, int countDownMinutes, int spaceAmongViews, boolean anchored) {
        InstreamADView view = null;
        try {
            view = AdManager2.getInstance(context).createInstreamAd(context, position, sequence, identifier, adModel, properties, countDownMinutes, spaceAmongViews, anchored);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return view;
    }

    /**
     * The value is returned from inside the try block, so the final null is reached only when the
     * manager call throws. PlacementConverter hands this result straight to its StreamHelper.
     */
    public static RequestInfo buildRequestInfo(Context context, String tag, int position) {
        try {
            return AdManager2.getInstance(context).buildRequestInfo(tag, position);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * A null result here makes the PlacementConverter for the tag invalid.
     */
    public static String[] getPlacements(Context context, String tag) {
        try {
            return AdManager2.getInstance(context).getPlacements(tag);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * A null result keeps PlacementConverter's default range and makes it invalid.
     */
    public static int[] getStreamPositionRange(Context context, String tag) {
        try {
            return AdManager2.getInstance(context).getStreamPositionRange(tag);
        } catch (Exception e) {
            Logger.error(e);
        } catch (Error e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Catches Throwable in one clause, which covers both the Exception and Error cases the other
     * wrappers list separately.
     */
    public static void sendEvent(Context context, Object event) {
        try {
            AdManager2.getInstance(context).sendEvent(event);
        } catch(Throwable e) {
            Logger.error(e);
        }
    }

    /**
     * Starts from an empty JSONObject, so a failure returns an empty config rather than null.
     * Failures are logged through android Log under SdkConstants.LOG_TAG instead of Logger.
     */
    public static JSONObject getConfig(Context context) {
        JSONObject result = new JSONObject();
        try {
            result = AdManager2.getInstance(context).getConfigJson();
        } catch(Throwable e) {
            Log.e(SdkConstants.LOG_TAG, e.getMessage(), e);
        }
        return result;
    }

    public static void reportAdEvent(Context context, Ad adObj, int adType, String eventName) {
        try {
            AdManager2.getInstance(context).reportAdEvent(adObj, adType, eventName);
        } catch(Throwable e) {
            Log.e(SdkConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Wraps the single placement and count into one-element arrays, so it reaches the same manager
     * method as setPlacementCounts.
     */
    public static void setPlacementCount(Context context, String placementID, int count) {
        try {
            AdManager2.getInstance(context).setPlacementCounts(new String[]{placementID}, new int[]{count});
        } catch(Throwable e) {
            Log.e(SdkConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    public static void setPlacementCounts(Context context, String[] placementIDs, int[] counts) {
        try {
            AdManager2.getInstance(context).setPlacementCounts(placementIDs, counts);
        } catch(Throwable e) {
            Log.e(SdkConstants.LOG_TAG, e.getMessage(), e);
        }
    }

    /**
     * Catches Throwable and logs through Logger, unlike the neighbouring methods that use android
     * Log.
     */
    public static void unregisterListener(Context context, Object listener) {
        try {
           AdManager2.getInstance(context).unregisterListener(listener);
        } catch (Throwable e) {
            Logger.error(e);
        }
    }
}
