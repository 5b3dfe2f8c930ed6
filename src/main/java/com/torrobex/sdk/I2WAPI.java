package com.torrobex.sdk;

import android.content.Context;

import com.elderix.sdk.SdkFacade;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.util.Logger;

import java.util.List;

/**
 * Public static entry point of the SDK. The host calls init and the activity lifecycle methods;
 * StreamAdController and StreamPlacementConverter use the stream methods. Each call is handed on
 * to SdkFacade where it has the same method, else to the AdManager2 instance.
 */
public class I2WAPI {

    /**
     * Logging follows isDebug, unless SdkConfig.FORCE_LOG_LEVEL sets the level.
     */
    public static void init(Context context, boolean isDebug) {
        SdkFacade.initSdk(context, isDebug, isDebug);
    }

    /**
     * To be called from every activity's onResume, so the session stays open while any activity
     * of the app is in front.
     */
    public static void onActivityResume(Context context) {
        try {
            AdManager2.getInstance(context).getActivityStateMonitor().onActivityResume();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public static void onActivityPause(Context context) {
        try {
            AdManager2.getInstance(context).getActivityStateMonitor().onActivityPause();
        } catch (Throwable e) {
            Logger.error(e);
        }
    }

    public static boolean isAdServing(Context context) {
        return SdkFacade.isEnabled(context);
    }

    public static boolean isRequestInGuardTime(Context context, String placement) {
        return AdManager2.getInstance(context).isInGuardTime(placement);
    }

    /**
     * Blocking: the cached ad model (an AdModel) for the placement at this ad place, or null.
     */
    public static Object requestADProfile(Context context, String helperKey, String placement, int place) {
        return SdkFacade.getCachedAd(context, helperKey, placement, place);
    }

    /**
     * Deferred: the result reaches listener.onADLoaded(helperKey, adModel, requestInfo) or
     * listener.onFailed.
     */
    public static void requestADProfile(Context context, String helperKey, String placement, int place,
                                        ADHelperListener listener, long timeout, RequestInfo requestInfo) {
        SdkFacade.requestStreamAd(context, placement, helperKey, place, listener, timeout, requestInfo);
    }

    public static void registerStreamHelper(Context context, StreamHelper helper) {
        SdkFacade.registerStreamHelper(context, helper);
    }

    /**
     * The stream views of the helper whose list positions lie in first..last.
     */
    public static List<InstreamADView> getVisibleStreamView(Context context, String helperKey, int first, int last) {
        return SdkFacade.getInstreamAds(context, helperKey, first, last);
    }

    /**
     * Stops and hides the helper's stream views outside first..last.
     */
    public static void stopInvisibleStreamViews(Context context, String helperKey, int first, int last) {
        AdManager2.getInstance(context).getStreamViewCache().hideNotVisible(helperKey, first, last);
    }

    public static int getItemViewType(Context context, String helperKey, int position) {
        return SdkFacade.getPlacementIndex(context, helperKey, position);
    }

    public static void resetStreamAd(Context context, String helperKey) {
        SdkFacade.clearCache(context, helperKey);
    }

    public static int getServingFreq(Context context, String placement) {
        return SdkFacade.getServingFrequency(context, placement);
    }

    public static int getMinStreamPos(Context context, String placement) {
        return AdManager2.getInstance(context).getStreamMinimumPosition(placement);
    }

    public static int getMaxStreamPos(Context context, String placement) {
        return SdkFacade.getStreamMaximumPosition(context, placement);
    }
}
