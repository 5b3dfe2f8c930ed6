/*
 * Lifecycle hook registered by FullScreenAd that reloads the ad on resume, but only while the
 * owner's started flag is true.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.show.base.AdLifecycleListener;

class FullScreenResumeListener implements AdLifecycleListener {

    final FullScreenAd owner;

    FullScreenResumeListener(FullScreenAd fullScreenAd) {
        this.owner = fullScreenAd;
    }

    @Override
    public void onResume() {
        if (this.owner.started) {
            this.owner.loadAd();
        }
    }

}
