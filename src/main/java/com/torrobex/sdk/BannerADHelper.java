/*
 * Requests banner ads for one placement and hands them back before they are filled. requestAD()
 * checks connectivity, the SDK disabled flag and placement blocking, creates an empty BannerAD and
 * starts an asynchronous load through the cache manager. When a model is ready, the result is
 * reported and the model is applied to that banner on the main thread; failures are reported with
 * the loader's error code. destory() clears the context and handler so late callbacks return
 * early, and tears down the banner that last received a model.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import com.elderix.sdk.cache.AdCacheManager;
import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.cache.MediaPlayerWrapper;
import com.elderix.sdk.util.Connectivity;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.Placement;

public class BannerADHelper {
  private Context context = null;
  private String placementId = null, slotCode = null;
  private AdCacheManager adLoader = null;
  private MediaPlayerWrapper dataStore = null;
  private boolean allowRequest = true;
  private BannerAD currentAd = null;
  /**
   * Index sent with each report; it advances only when a model becomes ready, so failures report
   * the index the next success will use.
   */
  private int requestIndex = 0;
  private Handler mainHandler = null;
  private String requestPrefix = "";

  public BannerADHelper(Context context, String placementId) {
    this.context = context;
    this.placementId = placementId;

    AdManager2 adManager = AdManager2.getInstance(this.context);
    this.adLoader = adManager.getCacheManager();
    this.dataStore = new MediaPlayerWrapper(context);
    // Connectivity is read once here, so requestAD() does not recheck it later.
    this.allowRequest = !Connectivity.isDisabled();

    this.requestIndex = 0;

    this.mainHandler = new Handler(this.context.getMainLooper());
    // The session id at construction forms the prefix of every load request id, while reports use
    // the session id current at each request.
    this.requestPrefix = adManager.getSessionId();

    Placement placement = adManager.getPlacement(this.placementId);
    if (placement != null)
      this.slotCode = placement.getSlotCode();
  }

  public void destory() {
    this.context = null;

    if (this.currentAd != null) {
      this.currentAd.destroy();
      this.currentAd = null;
    }

    this.mainHandler = null;
  }

  /**
   * Returns the banner before it has a model, or null when a request is not allowed or anything
   * throws; callers learn of the fill through the banner's own listener.
   */
  public BannerAD requestAD() {
    BannerAD bannerAD = null;

    try {
      final long microTime = SystemClock.elapsedRealtime();

      if (!allowRequest)
        return null;

      AdManager2 adManager = AdManager2.getInstance(context);
      final String sessionId = adManager.getSessionId();

      if (adManager.isDisabled())
        return null;

      if (adManager.isPlacementBlocked(placementId)) {
        // A blocked placement is reported with code 3 and no banner is returned.
        adManager.reportEvent(sessionId, placementId, requestIndex, 3, microTime);
        return null;
      }

      final BannerAD bannerAd = new BannerAD(
        context,
        sessionId,
        placementId,
        slotCode,
        dataStore
      );

      final String requestId = requestPrefix + "_" + placementId + "_1";
      adLoader.loadWithReadyListener(
        requestId,
        placementId,
        1,
        new AdCacheManager.ReadyListener() {
          @Override
          public void onReady(final AdModel adModel) {
            // After destory() the model is dropped without reporting or display.
            if (context == null || mainHandler == null)
              return;

            AdManager2.getInstance(context).reportEvent(
              sessionId,
              placementId,
              requestIndex++,
              1,
              microTime
            );

            // The view update runs on the main looper because the ready callback may come on
            // another thread.
            mainHandler.post(new Runnable() {
              @Override
              public void run() {
                try {
                  if (context == null || bannerAd == null)
                    return;

                  bannerAd.updateView(adModel);

                  // currentAd is set only once a model has been applied, so destory() tears down
                  // only a filled banner.
                  currentAd = bannerAd;
                }
                catch (Exception e) {

                }
              }
            });
          }

          @Override
          public void onFailed(int errorCode) {
            AdManager2.getInstance(context).reportEvent(
              sessionId,
              placementId,
              requestIndex,
              errorCode,
              microTime
            );
          }
        },
        null,
        5000l
      );

      bannerAD = bannerAd;
    }
    catch (Exception e) {
      bannerAD = null;
    }

    return bannerAD;
  }
}
