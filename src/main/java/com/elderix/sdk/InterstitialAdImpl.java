/*
 * Wraps one interstitial ad placement. The constructor reads the placement, token and completion
 * flag from the shared AdManager2 store. loadAd fills adModel either straight from the cache or
 * through a ready listener with a timeout, and show launches InterstitialAdActivity with the ad
 * packed into intent extras. Each load outcome goes to the listener from setAdListener and is
 * recorded by trackPlayback with the start time. The listener must be set before loadAd, and
 * destroy clears both listener and context, so a ready callback arriving afterwards discards its
 * model.
 */
package com.elderix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;

import com.elderix.sdk.cache.AdCacheManager;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.Placement;
import com.elderix.sdk.util.DeviceInfoProvider;
import com.elderix.sdk.util.Logger;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.ActivityType;
import com.torrobex.sdk.InterstitialAd;
import com.torrobex.sdk.InterstitialAdActivity;

public class InterstitialAdImpl extends AbstractAd {

    /**
     * Besides receiving load callbacks, this listener is added to AdManager2 in show and removed
     * again in destroy.
     */
    private InterstitialAd.__InterstitialAdListener adListener = null;
    private Context context = null;
    /**
     * Both animation ids stay at -1 and are ignored until setTransitionAnimation sets
     * hasCustomAnim.
     */
    private int enterAnimId = -1;
    private int exitAnimId = -1;
    private boolean hasCustomAnim = false;
    private boolean autoCloseWhenEngaged = false;

    public InterstitialAdImpl(Context context, String placement) {
        this.context = context;
        this.fallbackUrl = DeviceInfoProvider.getInstance(context).getFallbackUrl();
        this.adStore = AdManager2.getInstance(context);
        this.requestId = placement;

        // When the store knows no such placement, contentId keeps its inherited value; show sends
        // an empty string if it is still null.
        Placement p = this.adStore.getPlacement(requestId);
        if (p != null) {
            this.contentId = p.getContentId();
        }

        // The index is fixed at 1 and becomes the last part of the cache profile key built in
        // loadAd.
        this.adIndex = 1;

        this.adStore.registerPlacement(requestId);
        this.key = adStore.getToken();
        this.isCompleted = this.adStore.isCompleted();

        Logger.log("InterstitialAd_AD", this + "Interstitial Ad init");
    }

    /**
     * If an ad is already loaded, the new listener is told at once, so a listener attached after a
     * successful load still gets onAdLoaded.
     */
    public void setAdListener(InterstitialAd.__InterstitialAdListener listener) {
        Logger.log("InterstitialAd_AD", this + "setAdListener is null " + (listener == null));
        this.adListener = listener;
        if (adModel != null && this.adListener != null) {
            this.adListener.onAdLoaded();
        }
    }

    public void loadAd(final long adTimeout) {
        // isActive stays false while a load is pending, and every branch below sets it back to
        // true once the outcome is known; errorCount rises on every call, whatever the outcome.
        isActive = false;
        errorCount ++;

        // The token is refreshed on each load and later passed to the activity as TOKEN.
        this.trackingUrl = adStore.getToken();

        Logger.log("InterstitialAd_AD", this + "loadAd timeout=" + adTimeout);

        final long startTime = SystemClock.elapsedRealtime();

        // The checks run in order: hibernation, then missing context or listener, then guard time.
        // The first one that matches reports an error, and the cache is never consulted.
        if (adStore.isHibernating()) {
            isActive = true;
            Logger.log("InterstitialAd_AD", this + "sdk Hibernate");
            if (adListener != null) {
                adListener.onError(createAdError(this.requestId, AdError.SDK_HIBERNATE, this.isCompleted));
            }
        } else if (context == null || adListener == null) {
            isActive = true;
            trackPlayback(14, startTime);
            if (adListener != null) {
                adListener.onError(createAdError(this.requestId, AdError.CONTEXT_NULL, this.isCompleted));
            }
        } else if (adStore.isInGuardTime(requestId)) {
            isActive = true;
            Logger.log("InterstitialAd_AD", this + "Request in guard time");
            trackPlayback(3, startTime);
            if (adListener != null) {
                adListener.onError(createAdError(this.requestId, AdError.NO_FILL, this.isCompleted));
            }
        } else {
            // For example, with key "abc" and requestId "home", the profile key is "abc_home_1".
            final String profileKey = key + "_" + requestId + "_" + adIndex;

            // A timeout of 0 makes the load synchronous; any other value is handed to
            // loadWithReadyListener as its wait limit.
            if (adTimeout == 0) {
                // no timeout: take the ad from the cache right away
                AdCacheManager.LoadStatus status = new AdCacheManager.LoadStatus();
                adModel = adStore.getCacheManager().loadCampaign(profileKey, requestId, adIndex, null, status);
                isActive = true;
                if (adModel != null) {
                    Logger.log("InterstitialAd_AD", this + "loadAd on ready");
                    trackPlayback(1, startTime);
                    adListener.onAdLoaded();
                } else {
                    Logger.log("InterstitialAd_AD", this + "loadAd on failed , result: %d", status.status);
                    // The same status code is both tracked and turned into the error, with 0 as
                    // the elapsed time.
                    trackPlayback(status.status, startTime);
                    adListener.onError(createAdErrorWithTime(this.requestId, status.status, 0, this.isCompleted));
                }
            } else {
                adStore.getCacheManager().loadWithReadyListener(profileKey, requestId, adIndex, new AdCacheManager.ReadyListener() {
                    @Override
                    public void onReady(AdModel model) {
                        Logger.log("InterstitialAd_AD", InterstitialAdImpl.this + "loadAd on ready");
                        isActive = true;
                        // The callback can arrive after destroy has cleared the context and
                        // listener; in that case the model is dropped instead of kept.
                        if (context == null || adListener == null) {
                            Logger.log("InterstitialAd_AD", InterstitialAdImpl.this + " ad was be destoryed");
                            trackPlayback(7, startTime);
                            adModel = null;
                            if (adListener != null) {
                                adListener.onError(createAdError(requestId, AdError.INTERNAL_ERROR, isCompleted));
                            }
                        } else {
                            adModel = model;
                            trackPlayback(1, startTime);
                            adListener.onAdLoaded();
                        }
                    }

                    @Override
                    public void onFailed(int result) {
                        isActive = true;
                        Logger.log("InterstitialAd_AD", InterstitialAdImpl.this + "loadAd on failed , result: %d", result);
                        // The raw result from the cache manager is tracked as is and reported
                        // together with the requested timeout.
                        trackPlayback(result, startTime);
                        adModel = null;
                        if (adListener != null) {
                            adListener.onError(createAdErrorWithTime(requestId, result, adTimeout, isCompleted));
                        }
                    }
                }, null, adTimeout);
            }
        }
    }

    public void setAutoCloseWhenEngaged(boolean isAutoClose) {
        Logger.log("InterstitialAd_AD", this + "setAutoCloseWhenEngaged isAutoClose=" + isAutoClose);
        this.autoCloseWhenEngaged = isAutoClose;
    }

    public void show() {
        Logger.log("InterstitialAd_AD", this + " show " + (this.adModel != null && this.context != null));
        // Nothing happens before a successful load or after destroy, because one of these fields
        // is then null.
        if (this.adModel != null && this.context != null) {
            // register the listener with the ad manager
            if (this.adListener != null) {
                AdManager2.getInstance(context).addListener(this.adListener);
            }

            Intent intent = new Intent();
            intent.setClass(this.context, InterstitialAdActivity.class);
            // Starting an activity from a non-Activity context needs a new task, so the flag is
            // added only in that case.
            if (!(this.context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            Bundle bundle = new Bundle();
            bundle.putInt("ACTIVITY_TYPE", ActivityType.SINGLE_OFFER.ordinal());
            bundle.putString("PROFILE", adModel.toString());
            bundle.putString("PLACEMENT", this.requestId);
            bundle.putString("TOKEN", this.trackingUrl);
            bundle.putInt("IS_AUTO_CLOSE_WHEN_ENGAGED", this.autoCloseWhenEngaged ? 1 : 0);
            bundle.putString("PLACEMENT_GROUP", this.contentId != null ? this.contentId : "");

            // overridePendingTransition must follow startActivity and exists only on Activity, so
            // the exit animation is used only there, while the enter id also travels in the
            // extras.
            if (hasCustomAnim) {
                bundle.putInt("ENTER_ANIM_ID", this.enterAnimId);
                intent.putExtras(bundle);
                this.context.startActivity(intent);
                if (this.context instanceof Activity) {
                    ((Activity) this.context).overridePendingTransition(enterAnimId, exitAnimId);
                }
            } else {
                intent.putExtras(bundle);
                this.context.startActivity(intent);
            }
        }
    }

    /**
     * Stores the animations and calls show at once, so this call launches the ad if one is loaded;
     * hasCustomAnim stays true for later calls to show.
     */
    public void setTransitionAnimation(int enterAnimId, int exitAnimId) {
        this.enterAnimId = enterAnimId;
        this.exitAnimId = exitAnimId;
        this.hasCustomAnim = true;
        show();
    }

    /**
     * Reaching AdManager2 to unregister the listener needs a context, so the listener is removed
     * only while the context is still set.
     */
    public void destroy() {
        Logger.log("InterstitialAd_AD", this + "destroy");

        if (this.context != null) {
            if (this.adListener != null) {
                AdManager2.getInstance(this.context).removeListener(this.adListener);
            }
            this.context = null;
        }
        this.adListener = null;
    }

    /**
     * Uses the context passed in rather than the field, so it can close the current session of
     * AdManager2 even after destroy.
     */
    public void close(Context context) {
        Logger.log("InterstitialAd_AD", this + " close " + (context != null));
        if (context != null) {
            try {
                Object session = AdManager2.getInstance(context).getCurrentSession();
                if (session != null) {
                    ((AdSessionManager.IAdSession) session).close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Readiness, error code and placement group all come from inherited getters rather than from
     * this class's own state.
     */
    public boolean isReady() {
        return this.isInteractive();
    }

    public int getErrorCode() {
        return this.getDuration();
    }

    public String getPlacementGroup() {
        return this.getClickThroughUrl();
    }

    /**
     * The rectangle is kept as given in the inherited visibleRect and returned unchanged by
     * getBounds.
     */
    public void setBounds(Rect visibleRect) {
        this.visibleRect = visibleRect;
    }

    public Rect getBounds() {
        return this.visibleRect;
    }
}
