/*
 * Reports ad viewability and video playback to the Moat SDK for one ad, which may be an image
 * view, a video or a WebView. The constructor confirms the SDK is present and builds a
 * MoatFactory. After setAdView, setPlacement and setSlicer2, play creates the tracker matching the
 * ad type, and trackImage, trackVideo or trackWebView then starts reporting once. Video progress
 * callbacks feed dispatchEvent, which records each sent event in sentEvents to avoid repeats. Any
 * failure to create the factory or a tracker sets the shared moatSupport flag to 0 and releases
 * the instance, turning Moat off for all later instances.
 */
package com.elderix.sdk.ui.display;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import com.elderix.sdk.config.SdkConfig;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.ui.display.InstreamAdController.AdRenderer;
import com.elderix.sdk.ui.display.InstreamAdController.AdType;
import com.elderix.sdk.util.CollectionUtils;
import com.elderix.sdk.util.Logger;
import com.moat.analytics.mobile.iwow.MoatAdEvent;
import com.moat.analytics.mobile.iwow.MoatAdEventType;
import com.moat.analytics.mobile.iwow.MoatFactory;
import com.moat.analytics.mobile.iwow.NativeDisplayTracker;
import com.moat.analytics.mobile.iwow.ReactiveVideoTracker;
import com.moat.analytics.mobile.iwow.ReactiveVideoTrackerPlugin;
import com.moat.analytics.mobile.iwow.WebAdTracker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class MoatAdTracker implements AdRenderer {

  private Activity activity = null;
  /**
   * Shared across instances: -1 means not yet checked, 1 means the SDK is present, and 0 means it
   * is absent or was disabled after a failure. isSdkAvailable checks the class only while the
   * value is -1.
   */
  private static int moatSupport = -1;

  private MoatFactory moatFactory = null;
  private ReactiveVideoTracker videoTracker = null;
  private NativeDisplayTracker displayTracker = null;
  private WebAdTracker webTracker = null;

  private AdModel adData = null;
  /**
   * Key-value pairs sent with trackVideo and trackImage; putTrackingParams fills them when a
   * tracker is created.
   */
  private Map<String, String> eventParams = null;

  private String slotId = null;
  private String placement = null;
  private String slicer2 = null;
  private String appVersion = null;
  private AdType adType = AdType.IMAGE;
  private Object adView = null;

  /**
   * Names of ad types and Moat event types reported since the last play; both kinds of name share
   * this one set.
   */
  private Set<String> sentEvents = new HashSet<String>();
  private int videoDuration = 0;

  private boolean started = false;

  /**
   * Thresholds in the same units as setDuration and derived there; until setDuration runs they are
   * 0.
   */
  private int quartile1Position;
  private int midpointPosition;
  private int quartile3Position;

  public MoatAdTracker(Activity activity, AdModel data, String slotId, String appVersion, AdType adType) {

    // Without the SDK every field stays null, so the reporting methods find moatFactory null and
    // do nothing.
    if (!MoatAdTracker.isSdkAvailable()) {
      return;
    }

    this.activity = activity;
    this.adData = data;
    this.slotId = slotId;
    this.appVersion = appVersion;
    this.adType = adType;

    if (this.adData == null) {
      Logger.log("MOAT", "data is null %s", new Object[]{ this.adData == null});
      return ;
    }

    try {
      eventParams = new HashMap<String, String>();

      // create may return null or throw; either case disables Moat for all instances through
      // moatSupport.
      moatFactory = MoatFactory.create(this.activity);
      if (moatFactory != null) {
        Logger.log("MOAT", "MoatFactory is created for adid %d", new Object[]{this.adData.getAdId()});
      } else {
        moatSupport = 0;
        release();
        Logger.log("MOAT", "get null MoatFactory for MoatFactory.create", new Object[]{});
      }

    } catch (Throwable e) {
      moatSupport = 0;
      release();
      Logger.log("MOAT", "create MoatFactory fail %s", new Object[]{e.toString()});

      Logger.logException(e);
    }
  }

  public void setAdView(Object adView) {
    this.adView = adView;
  }

  /**
   * Replaces any earlier tracker for the ad type, stopping an old display tracker first, then
   * clears sentEvents so a replay reports its events again. A WebView ad whose view is not a
   * WebView returns before started is set, which leaves dispatching off.
   */
  @Override
  public synchronized void play() {

    if (adView == null) {
      return ;
    }

    switch (adType) {
      case VIDEO:
        videoTracker = createVideoTracker(moatFactory, eventParams, adData, slotId, placement, appVersion, slicer2);
        break;
      case IMAGE:
        if (displayTracker != null) {
          displayTracker.stopTracking();
          displayTracker = null;
        }
        displayTracker = createDisplayTracker((View)adView, moatFactory, eventParams, adData, slotId, placement, appVersion, slicer2);
        break;
      case WEBVIEW:
        if (adView instanceof WebView) {
          webTracker = createWebTracker((WebView) adView, moatFactory);
        } else {
          return ;
        }
        break;
    }

    sentEvents.clear();

    started = true;
  }

  public boolean isStarted() {
    return started;
  }

  public void setSlicer2(String slicer2) {
    this.slicer2 = slicer2;
  }

  public void setPlacement(String placement) {
    this.placement = placement;
  }

  /**
   * Starts video tracking once per play with the current videoDuration, so setDuration must have
   * run for Moat to receive a nonzero duration.
   */
  public void trackVideo() {

    if (moatFactory != null && !sentEvents.contains(AdType.VIDEO.toString()) && videoTracker != null) {
      for (String key : eventParams.keySet()) {
        Logger.log("MOAT", "moat trackVideoAd key %s value %s", new Object[]{key, eventParams.get(key)});
      }

      videoTracker.trackVideoAd(eventParams, videoDuration, (View)adView);
      sentEvents.add(AdType.VIDEO.toString());
      Logger.log("MOAT", "moat trackVideoAd duration %d for adid %d", new Object[]{videoDuration, adData.getAdId()});
    }
  }

  /**
   * Fires each quartile once the position passes its threshold, and the once flag in dispatchEvent
   * keeps repeats out. For a duration of 20000, position 12000 fires the first quartile and the
   * midpoint, while the third quartile waits until the position passes 15000.
   */
  @Override
  public void setPosition(int position) {
    if (position > quartile1Position) {
      fireFirstQuartile(position);
    }
    if (position > midpointPosition) {
      fireMidpoint(position);
    }
    if (position > quartile3Position) {
      fireThirdQuartile(position);
    }
  }

  @Override
  public void setDuration(int duration) {
    videoDuration = duration;

    // Integer division sets the thresholds, so a duration of 20000 gives 5000, 10000 and 15000.
    quartile1Position = videoDuration / 4;
    midpointPosition = videoDuration / 2;
    quartile3Position = videoDuration * 3 / 4;
  }

  /**
   * Starts display tracking once per play; it needs play to have built displayTracker.
   */
  public void trackImage() {

    if (moatFactory != null && !sentEvents.contains(AdType.IMAGE.toString()) && displayTracker != null) {
      for (String key : eventParams.keySet()) {
        Logger.log("MOAT", "moat trackImageAd key %s value %s", new Object[]{key, eventParams.get(key)});
      }

      displayTracker.track(eventParams);
      sentEvents.add(AdType.IMAGE.toString());
      Logger.log("MOAT", "moat trackImageAd for adid %d", new Object[]{adData.getAdId()});
    }
  }

  /**
   * Starts WebView tracking once per play; unlike the other two, it sends no parameters.
   */
  public void trackWebView() {
    if (moatFactory != null && !sentEvents.contains(AdType.WEBVIEW.toString()) && webTracker != null) {
      webTracker.track();
      sentEvents.add(AdType.WEBVIEW.toString());
      Logger.log("MOAT", "moat trackWebView for adid %d", new Object[]{adData.getAdId()});
    }
  }

  /**
   * Reports AD_EVT_START once per play at the given position; onVolumeChange stays silent until
   * this event has been sent.
   */
  @Override
  public void pauseAt(int position) {
    dispatchEvent(MoatAdEventType.AD_EVT_START, position, true);
  }

  private void fireFirstQuartile(int position) {
    dispatchEvent(MoatAdEventType.AD_EVT_FIRST_QUARTILE, position, true);
  }

  private void fireMidpoint(int position) {
    dispatchEvent(MoatAdEventType.AD_EVT_MID_POINT, position, true);
  }

  private void fireThirdQuartile(int position) {
    dispatchEvent(MoatAdEventType.AD_EVT_THIRD_QUARTILE, position, true);
  }

  @Override
  public boolean isPlaying() {
    return true;
  }

  @Override
  public void onSeek(int position) {
    // Reports completion once, then clears started, so dispatchEvent and onVolumeChange ignore
    // every call until play runs again.
    if (sentEvents.contains(AdType.VIDEO.toString())) {
      dispatchEvent(MoatAdEventType.AD_EVT_COMPLETE, position, true);
      started = false;
    }
  }

  @Override
  public void onPause(int position) {
    // Pause and resume pass isOnce as false, so every occurrence is reported, but only after
    // trackVideo has run.
    if (sentEvents.contains(AdType.VIDEO.toString())) {
      dispatchEvent(MoatAdEventType.AD_EVT_PAUSED, position, false);
    }
  }

  @Override
  public void pause() {
  }

  @Override
  public void onResumeAt(int position) {
    if (sentEvents.contains(AdType.VIDEO.toString())) {
      dispatchEvent(MoatAdEventType.AD_EVT_PLAYING, position, false);
    }
  }

  // isOnce: skip the event if it was already sent
  private void dispatchEvent(MoatAdEventType evtType, int evtPosition, boolean isOnce) {

    // Every event needs started, a factory and a video tracker. With isOnce false the event is
    // sent regardless of sentEvents, but it is still recorded there.
    if (started && moatFactory != null && videoTracker != null && (!isOnce || !sentEvents.contains(evtType.toString()))) {

      MoatAdEvent event = new MoatAdEvent(evtType, evtPosition);
      videoTracker.dispatchEvent(event);
      sentEvents.add(evtType.toString());

      Logger.log("MOAT", "moat dispatchEvent type = " + evtType + " position %d for adid %d",
        new Object[]{evtPosition, adData.getAdId()});
    }
  }

  public void onVolumeChange(int position, double volume) {

    // Volume changes are sent every time and are not recorded, and only after both trackVideo and
    // the start event.
    if (started &&
      sentEvents.contains(AdType.VIDEO.toString()) &&
      sentEvents.contains(MoatAdEventType.AD_EVT_START.toString()) &&
      MoatAdTracker.isSdkAvailable() &&
      moatFactory != null &&
      videoTracker != null) {

      MoatAdEvent event = new MoatAdEvent(MoatAdEventType.AD_EVT_VOLUME_CHANGE, position, volume);
      videoTracker.dispatchEvent(event);
      Logger.log("MOAT", "moat dispatchVideoVolume for adid %d, volume: %f", new Object[]{adData.getAdId(), volume});
    }
  }

  /**
   * Returns null when the view or factory is missing; a null result or an exception from Moat also
   * disables Moat and releases this tracker.
   */
  private WebAdTracker createWebTracker(WebView webView, MoatFactory moatFactory) {

    WebAdTracker webTracker = null;

    if (webView != null && moatFactory != null) {

      try {
        webTracker = moatFactory.createWebAdTracker(webView);
        if (webTracker == null) {
          moatSupport = 0;
          release();
          Logger.log("MOAT", "create WebAdTracker null", new Object[]{});
        }
      } catch (Throwable e) {
        moatSupport = 0;
        release();
        Logger.log("MOAT", "create WebAdTracker fail %s", new Object[]{e.toString()});

        Logger.logException(e);
      }
    }

    return webTracker;
  }

  private NativeDisplayTracker createDisplayTracker(View adView, MoatFactory moatFactory, Map<String, String> params,
                                                    AdModel ad, String slotId, String placement, String appVer, String slicer2) {

    NativeDisplayTracker tracker = null;

    // A missing required argument yields null without disabling Moat; slicer2 may be null and is
    // then reported as UNKNOWN.
    if (adView != null &&
      moatFactory != null &&
      params != null &&
      ad != null &&
      slotId != null &&
      placement != null &&
      appVer != null) {

      try {
        tracker = moatFactory.createNativeDisplayTracker(adView, "YOUR_MOAT_DISPLAY_PARTNER_CODE");
        if (tracker != null) {
          putTrackingParams(params, ad, appVer, slicer2, placement, false);
          Logger.log("MOAT", "NativeDisplayTracker is created for adid %d", new Object[]{ad.getAdId()});
        } else {
          moatSupport = 0;
          release();
          Logger.log("MOAT", "create NativeDisplayTracker null", new Object[]{});
        }
      } catch (Throwable e) {
        moatSupport = 0;
        release();
        Logger.log("MOAT", "create NativeDisplayTracker fail %s", new Object[]{e.toString()});

        Logger.logException(e);
      }
    }

    return tracker;
  }

  private ReactiveVideoTracker createVideoTracker(MoatFactory moatFactory, Map<String, String> params,
                                                  AdModel ad, String slotId, String placement, String appVer, String slicer2) {
    ReactiveVideoTracker tracker = null;

    // Requires the same arguments as the display tracker except the view; debug output follows
    // SdkConfig.debugMode.
    if (moatFactory != null &&
      params != null &&
      ad != null &&
      slotId != null &&
      placement != null &&
      appVer != null) {

      try {
        tracker = moatFactory.createCustomTracker(new ReactiveVideoTrackerPlugin("YOUR_MOAT_VIDEO_PARTNER_CODE"));
        if (tracker != null) {
          tracker.setDebug(SdkConfig.debugMode);
          putTrackingParams(params, ad, appVer, slicer2, placement, true);
          Logger.log("MOAT", "NativeVideoTracker is created for adid %d", new Object[]{ad.getAdId()});
        } else {
          moatSupport = 0;
          release();
          Logger.log("MOAT", "create NativeVideoTracker null", new Object[]{});
        }
      } catch (Throwable e) {
        moatSupport = 0;
        release();
        Logger.log("MOAT", "create NativeVideoTracker fail %s", new Object[]{e.toString()});

        Logger.logException(e);
      }
    }

    return tracker;
  }

  /**
   * Adds the app version, the placement, four level values and two slicers, reading the levels and
   * slicer1 from the ad's tracking info; absent or empty values become UNKNOWN. Video and display
   * trackers use different key names for the same values.
   */
  private void putTrackingParams(Map<String, String> params, AdModel ad, String appVer, String slicer2, String placement, boolean isVideo) {

    String level1 = ad.getTrackingInfo().optString("LEVEL1", "UNKNOWN");
    String level2 = ad.getTrackingInfo().optString("LEVEL2", "UNKNOWN");
    String level3 = ad.getTrackingInfo().optString("LEVEL3", "UNKNOWN");
    String level4 = ad.getTrackingInfo().optString("LEVEL4", "UNKNOWN");

    String slicer1 = ad.getTrackingInfo().optString("SLICER1", "UNKNOWN");

    params.put("zMoatAppVersion", CollectionUtils.isEmpty(appVer) ? "UNKNOWN" : appVer);
    params.put("zMoatPlacement", CollectionUtils.isEmpty(placement) ? "UNKNOWN" : placement);

    params.put(isVideo ? "level1" : "moatClientLevel1", CollectionUtils.isEmpty(level1) ? "UNKNOWN" : level1);
    params.put(isVideo ? "level2" : "moatClientLevel2", CollectionUtils.isEmpty(level2) ? "UNKNOWN" : level2);
    params.put(isVideo ? "level3" : "moatClientLevel3", CollectionUtils.isEmpty(level3) ? "UNKNOWN" : level3);
    params.put(isVideo ? "level4" : "moatClientLevel4", CollectionUtils.isEmpty(level4) ? "UNKNOWN" : level4);

    params.put(isVideo ? "slicer1" : "moatClientSlicer1", CollectionUtils.isEmpty(slicer1) ? "UNKNOWN" : slicer1);
    params.put(isVideo ? "slicer2" : "moatClientSlicer2", CollectionUtils.isEmpty(slicer2) ? "UNKNOWN" : slicer2);
  }

  /**
   * Drops all references, so later calls do nothing. Only the display tracker is told to stop, and
   * the ad id is read first so it can be logged.
   */
  public void release() {
    activity = null;

    int adid = 0;
    if (adData != null) {
      adid = adData.getAdId();
    }
    adData = null;
    moatFactory = null;
    videoTracker = null;
    webTracker = null;

    if (displayTracker != null) {
      displayTracker.stopTracking();
      Logger.log("MOAT", "NativeDisplayTracker stopTracking for adid %d", new Object[]{adid});
      displayTracker = null;
    }
  }

  /**
   * Looks up the Moat factory class by name on the first call and caches the result in
   * moatSupport.
   */
  public static boolean isSdkAvailable() {

    if (moatSupport == -1) {

      try {
        Class.forName("com.moat.analytics.mobile.iwow.MoatFactory");
        moatSupport = 1;
      } catch (ClassNotFoundException e) {
        moatSupport = 0;
      }

      Logger.logMessage("is support moat sdk " + (moatSupport == 1));
    }

    return moatSupport == 1;
  }
}
