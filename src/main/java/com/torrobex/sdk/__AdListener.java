package com.torrobex.sdk;

/**
 * Listener of DisplayAdView and NativeAdImpl. The video callbacks are forwarded only when the
 * implementing class declares onVideoStart.
 */
public interface __AdListener {

    void onError(AdError error);

    void onAdLoaded();

    void onAdClicked();

    void onAdImpression();

    void onAdMute();

    void onAdUnmute();

    void onVideoStart();

    void onVideoEnd();

    void onVideoProgress(int current, int total);
}
