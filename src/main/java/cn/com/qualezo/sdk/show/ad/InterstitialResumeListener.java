/*
 * Lifecycle hook registered by InterstitialAd2 that reloads the ad on resume, but only while the
 * owner's started flag is true.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.show.base.AdLifecycleListener;

class InterstitialResumeListener implements AdLifecycleListener {
    final InterstitialAd2 owner;

    InterstitialResumeListener(InterstitialAd2 interstitialAd) {
        this.owner = interstitialAd;
    }

    @Override
    public void onResume() {
        if (this.owner.started) {
            this.owner.loadAd();
        }
    }
}
