package com.torrobex.sdk;

import android.content.Context;

import com.elderix.sdk.InterstitialAdImpl;

/**
 * A full-screen ad for the app's start (SdkFacade.getSplashAd). Loading starts at once, from the
 * cache when timeout is 0; with playRightAway the ad is shown as soon as it is loaded.
 */
public class SplashAD {

    private InterstitialAdImpl impl = null;

    public SplashAD(Context context, String placementId, final boolean playRightAway, long timeout) {
        this.impl = new InterstitialAdImpl(context, placementId);
        this.impl.setAdListener(new InterstitialAd.__InterstitialAdListener() {

            @Override
            public void onAdLoaded() {
                if (playRightAway) {
                    impl.show();
                }
            }

            @Override
            public void onError(AdError error) {
            }
        });
        this.impl.loadAd(timeout);
    }
}
