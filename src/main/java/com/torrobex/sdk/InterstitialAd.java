package com.torrobex.sdk;

import android.content.Context;
import android.graphics.Rect;

import com.elderix.sdk.InterstitialAdImpl;
import com.elderix.sdk.model.AdModel;
import com.elderix.sdk.model.card.CardType;

/**
 * Full-screen ad for one placement. Loading is done by InterstitialAdImpl; show() starts
 * InterstitialAdActivity, which reports display, clicks, video progress and dismissal back to the
 * listener through the AdManager2 listener that InterstitialAdImpl.show registers.
 */
public class InterstitialAd extends Ad {

    /**
     * Time in ms an ad request may take when loadAd() is called without one.
     */
    private static final long DEFAULT_TIMEOUT = 5 * 1000;

    private InterstitialAdImpl impl = null;
    private InterstitialAdListener listener = null;
    private EventBridge bridge = new EventBridge();

    public InterstitialAd(Context context, String placement) {
        this.impl = new InterstitialAdImpl(context, placement);
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
        this.impl.setAdListener(listener != null ? this.bridge : null);
    }

    public void loadAd() {
        this.impl.loadAd(DEFAULT_TIMEOUT);
    }

    public void show() {
        this.impl.show();
    }

    /**
     * Shows the ad with the given activity transition animations (resource ids).
     */
    public void show(int enterAnim, int exitAnim) {
        this.impl.setTransitionAnimation(enterAnim, exitAnim);
    }

    public void destroy() {
        this.impl.destroy();
        this.listener = null;
    }

    @Override
    public int getAdId() {
        AdModel model = this.impl.getAdModel();
        return model != null ? model.getId() : 0;
    }

    @Override
    public String getCampaignId() {
        AdModel model = this.impl.getAdModel();
        return model != null ? model.getCampaignId() : null;
    }

    @Override
    public String getPlacement() {
        return this.impl.getRequestId();
    }

    @Override
    public int getPlace() {
        return this.impl.getAdIndex();
    }

    @Override
    public String getToken() {
        return this.impl.getTrackingUrl();
    }

    @Override
    public String getEngageUrl() {
        return this.impl.getClickThroughUrl();
    }

    @Override
    public boolean hasVideoContent() {
        AdModel model = this.impl.getAdModel();
        return model != null && CardType.isVideo(model.getCardType());
    }

    @Override
    public long getTotalFileSize() {
        return this.impl.getTotalFileSize();
    }

    @Override
    public void setSize(Rect size) {
        this.impl.setBounds(size);
    }

    @Override
    public Rect getSize() {
        return this.impl.getBounds();
    }

    /**
     * True when an ad is loaded and its content is in the cache.
     */
    @Override
    public boolean isValid() {
        return this.impl.isCached();
    }

    /**
     * Load results from InterstitialAdImpl.
     */
    public interface __InterstitialAdListener {

        void onAdLoaded();

        void onError(AdError error);
    }

    public interface InterstitialAdListener {

        void onError(Ad ad, AdError error);

        void onAdLoaded(Ad ad);

        void onInterstitialDisplayed(Ad ad);

        void onInterstitialDismissed(Ad ad);

        void onAdClicked(Ad ad);

        void onAdImpression(Ad ad);

        void onAdMute(Ad ad);

        void onAdUnmute(Ad ad);

        void onVideoStart(Ad ad);

        void onVideoProgress(Ad ad, int totalDuration, int currentPosition);

        void onVideoEnd(Ad ad);
    }

    /**
     * The listener InterstitialAdImpl holds and registers with AdManager2 on show. It passes load
     * results on to the host's listener, and InterstitialAdActivity reports the shown ad's events
     * through it. Every call goes to the listener set at the time, none after destroy().
     */
    class EventBridge implements __InterstitialAdListener {

        @Override
        public void onAdLoaded() {
            if (listener != null) {
                listener.onAdLoaded(InterstitialAd.this);
            }
        }

        @Override
        public void onError(AdError error) {
            if (listener != null) {
                listener.onError(InterstitialAd.this, error);
            }
        }

        /**
         * True when the activity shows the ad this InterstitialAd loaded (the TOKEN extra).
         */
        boolean isShowing(String token) {
            return token != null && token.equals(impl.getTrackingUrl());
        }

        void onDisplayed() {
            if (listener != null) {
                listener.onInterstitialDisplayed(InterstitialAd.this);
            }
        }

        /**
         * context is the closing activity; the ad session is closed with it even after destroy().
         */
        void onDismissed(Context context) {
            impl.close(context);
            if (listener != null) {
                listener.onInterstitialDismissed(InterstitialAd.this);
            }
        }

        void onClicked() {
            if (listener != null) {
                listener.onAdClicked(InterstitialAd.this);
            }
        }

        void onImpression() {
            if (listener != null) {
                listener.onAdImpression(InterstitialAd.this);
            }
        }

        void onMute() {
            if (listener != null) {
                listener.onAdMute(InterstitialAd.this);
            }
        }

        void onUnmute() {
            if (listener != null) {
                listener.onAdUnmute(InterstitialAd.this);
            }
        }

        void onVideoStart() {
            if (listener != null) {
                listener.onVideoStart(InterstitialAd.this);
            }
        }

        void onVideoProgress(int totalDuration, int currentPosition) {
            if (listener != null) {
                listener.onVideoProgress(InterstitialAd.this, totalDuration, currentPosition);
            }
        }

        void onVideoEnd() {
            if (listener != null) {
                listener.onVideoEnd(InterstitialAd.this);
            }
        }
    }
}
