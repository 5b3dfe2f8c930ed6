/*
 * Wraps one ad card in a transparent layout and turns the card's callbacks into tracking calls.
 * updateView() installs a model: it starts a new request id and first-fire set, tears down the
 * previous card, builds a new card for the model's card type, attaches it and sizes the layout to
 * it, then signals readiness. Every tracked event passes through fireEventWithUrls(), which builds
 * a payload and hands it to AdManager2 under the current request id. The lifecycle methods forward
 * to the card and do nothing until a model is set or after destroy() clears the context.
 */
package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.elderix.sdk.cache.AdManager2;
import com.elderix.sdk.cache.MediaPlayerWrapper;
import com.elderix.sdk.cache.TrackingEvent;
import com.elderix.sdk.manager.SizeConfig;
import com.elderix.sdk.tracking.AdEventType;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.AdType;
import com.elderix.sdk.ui.view.card.AdBaseView;
import com.elderix.sdk.ui.view.card.AdViewEvents;
import com.elderix.sdk.ui.view.card.AdViewFactory;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BannerAD extends RelativeLayout {
  private Context                       context                 = null;
  private AdModel                       adModel                 = null;
  private String                        placementId             = null;
  private String                        requestId               = null;
  /**
   * Set from the constructor's ptype and replaced by the ptype of click, impression, mute, unmute
   * and replay callbacks, so each payload carries the latest value.
   */
  private String                        sourceUrl               = null;
  private String                        adSpace                 = null;

  private AdBaseView                    adView                  = null;
  private BannerAdListener              listener                = null;

  private SizeConfig                    sizeConfig              = null;
  private MediaPlayerWrapper            dataStore               = null;

  /**
   * Event types already tracked for the current model, used to decide whether a fire is the first.
   */
  private Set<AdEventType>              shownEvents             = new HashSet<AdEventType>();

  public BannerAD(
    Context context,
    String ptype,
    String placementId,
    String adSpace,
    MediaPlayerWrapper dataStore
  ) {
    super(context);

    this.context = context;
    this.dataStore = dataStore;

    this.sourceUrl = ptype;
    this.placementId = placementId;
    this.adSpace = adSpace;

    this.init();
  }

  private void init() {
    this.sizeConfig = SizeConfig.getInstance(this.context);
    this.setBackgroundColor(Color.TRANSPARENT);
  }

  public void setAdListener(BannerAdListener listener) {
    this.listener = listener;

    // Notifying here as well as in updateView() means the listener learns of readiness whether it
    // is set before or after a model arrives.
    if (this.adModel != null && this.listener != null)
      this.listener.onADReady();
  }

  public void updateView(AdModel adModel) {
    this.adModel = adModel;

    // Each new model gets a fresh request id and fresh first-time events, so its tracking is
    // grouped apart from earlier models.
    this.requestId = String.valueOf(System.currentTimeMillis());
    this.shownEvents.clear();

    // The old card is detached and destroyed before its views are removed, so it is not left
    // running after replacement.
    if (this.adView != null) {
      this.adView.detach();
      this.adView.destroy();
    }
    this.removeAllViews();

    // The card class is chosen by the model's card type; its callbacks are routed back into this
    // banner through the anonymous listener below.
    this.adView = AdViewFactory.forCardType(this.adModel.getCardType()).create(
      this.context,
      AdType.BANNER,
      this.adModel,
      new AdViewEvents.Listener() {
        @Override
        public void onStart() {
          BannerAD.this.onAdStarted();
        }

        @Override
        public void onStop() {
          BannerAD.this.onAdStopped();
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onClick(String ptype) {
          // The click's ptype is stored first so both click payloads carry it.
          BannerAD.this.sourceUrl = ptype;

          BannerAD.this.onAdClicked();
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void onImpression(String ptype) {
          BannerAD.this.sourceUrl = ptype;

          BannerAD.this.fireEvent(AdEventType.IMPRESSION);
        }

        @Override
        public void onMute(String ptype) {
          BannerAD.this.sourceUrl = ptype;

          BannerAD.this.fireEvent(AdEventType.MUTE);
        }

        @Override
        public void onUnmute(String ptype) {
          BannerAD.this.sourceUrl = ptype;

          BannerAD.this.fireEvent(AdEventType.UNMUTE);
        }

        @Override
        public void onReplay(String ptype) {
          BannerAD.this.sourceUrl = ptype;

          BannerAD.this.fireEvent(AdEventType.REPLAY);
        }

        @Override
        public void onVideoStart() {
        }

        @Override
        public void onVideoProgress(int percent, int seekPosition) {
        }

        @Override
        public void onVideoEnd() {
        }

        @Override
        public void onVastVideoStart() {
          BannerAD.this.fireEvent(AdEventType.START);
        }

        @Override
        public void onVastVideoFirstQuartile() {
          BannerAD.this.fireEvent(AdEventType.FIRST_QUARTILE);
        }

        @Override
        public void onVastVideoMidpoint() {
          BannerAD.this.fireEvent(AdEventType.MIDPOINT);
        }

        @Override
        public void onVastVideoThirdQuartile() {
          BannerAD.this.fireEvent(AdEventType.THIRD_QUARTILE);
        }

        @Override
        public void onVastVideoComplete() {
          BannerAD.this.fireEvent(AdEventType.COMPLETE);
        }

        public void onVastVideoSkip() {
          BannerAD.this.fireEvent(AdEventType.SKIP);
        }

        @Override
        public void onVastRewind() {
          BannerAD.this.fireEvent(AdEventType.REWIND);
        }

        @Override
        public void onVastVideoProgress(List<String> trackingUrls) {
          // Progress is the only event that passes card-supplied tracking URLs through to the
          // payload.
          BannerAD.this.fireEventWithUrls(AdEventType.PROGRESS, trackingUrls);
        }

        @Override
        public void onVastVideoPause() {
          BannerAD.this.fireEvent(AdEventType.PAUSE);
        }

        @Override
        public void onVastVideoResume() {
          BannerAD.this.fireEvent(AdEventType.RESUME);
        }
      }
    );

    if (this.adView != null) {
      // The card is configured before attachTo() and the layout is then sized to the card's own
      // width and height.
      this.adView.setDataStore(this.dataStore);
      this.adView.setImpressionId(this.placementId);
      this.adView.setLabel(this.adSpace);
      this.adView.setPlacement(this.sourceUrl);

      this.adView.attachTo(this);
      this.setLayoutParams(new LayoutParams(this.adView.getLayoutWidth(), this.adView.getLayoutHeight()));
      this.adView.relayoutViews();
    }

    this.invalidate();

    // Readiness is signalled even if the factory returned no card.
    if (this.listener != null)
      this.listener.onADReady();
  }

  private void onAdStarted() {

  }

  private void onAdStopped() {

  }

  private void onAdClicked() {
    // A click produces two separate payloads, click-tracking first and then click, each with its
    // own first-fire state.
    this.fireEvent(AdEventType.CLICK_TRACKING);
    this.fireEvent(AdEventType.CLICK);
  }

  private boolean fireEvent(AdEventType eventType) {
    return this.fireEventWithUrls(eventType, null);
  }

  /**
   * Returns whether the payload was marked for sending, which is true on an event's first fire for
   * the current model or when the model marks that event repeatable; a repeat fire of a
   * non-repeatable event is still passed to track() but with shouldSend false. Without a context
   * or model nothing is tracked and false is returned.
   */
  private boolean fireEventWithUrls(AdEventType eventType, List<String> trackingUrls) {
    boolean canTrack = false;

    if (this.context == null || this.adModel == null)
      return false;

    // shownEvents is cleared by updateView(), so first time means first for the model shown now.
    boolean isFirstTime = !this.shownEvents.contains(eventType);
    if (isFirstTime)
      this.shownEvents.add(eventType);

    TrackingEvent.TrackingPayload payload = new TrackingEvent.TrackingPayload();
    payload.adModel = this.adModel;
    payload.demandType = 1;
    payload.placementId = this.placementId;
    // Reports false when no card exists.
    payload.viewReady = this.adView != null ? this.adView.isReady() : false;
    payload.scope = "*";
    payload.sourceUrl = this.sourceUrl;
    payload.firstFire = isFirstTime;
    payload.shouldSend = isFirstTime || this.adModel.isRepeatable(eventType);
    payload.event = eventType;
    payload.trackingUrls = trackingUrls;

    AdManager2.getInstance(this.context).track(this.requestId, payload);

    canTrack = payload.shouldSend;

    return canTrack;
  }

  /**
   * Reattaches the card and then pauses it, in that order.
   */
  public void onStart() {
    if (this.context == null || this.adModel == null)
      return;

    if (this.adView != null) {
      this.adView.attach();

      this.adView.pauseAd();
    }
  }

  public void onStop() {
    if (this.context == null || this.adModel == null)
      return;

    if (this.adView != null)
      this.adView.detach();
  }

  public void onShow() {
    if (this.context == null || this.adModel == null)
      return;

    if (this.adView != null)
      this.adView.notifyShown();
  }

  public void onHide() {
    if (this.context == null || this.adModel == null)
      return;

    if (this.adView != null)
      this.adView.notifyHidden();
  }

  /**
   * The card is detached and destroyed but the field keeps its reference; clearing the context
   * makes every later lifecycle call and isAvailableAttachToWindow() return early.
   */
  public void destroy() {
    if (this.adView != null) {
      this.adView.detach();
      this.adView.destroy();
    }

    if (this.context != null) {
      try {
        // Failures while removing views are ignored so the context is still cleared.
        this.removeAllViews();
      }
      catch (Exception e) {
      }
      this.context = null;
    }
  }

  /**
   * True only with a live context, a model and a card that reports it has an ad.
   */
  public boolean isAvailableAttachToWindow() {
    if (this.context == null || this.adModel == null || this.adView == null)
      return false;

    return this.adView.hasAd();
  }

  public interface BannerAdListener {
    void onADReady();
  }


}
