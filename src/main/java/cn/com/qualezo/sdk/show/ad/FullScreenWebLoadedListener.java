/*
 * Treats a finished web view load as the moment the ad is shown: trackFsShown sends Show and
 * stamps showTime, then onDisplayFullScreenAd is reported.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.show.conListener.MplusWebViewLoadedListener;

class FullScreenWebLoadedListener implements MplusWebViewLoadedListener {
    final FullScreenAd owner;

    FullScreenWebLoadedListener(FullScreenAd fullScreenAd) {
        this.owner = fullScreenAd;
    }

    @Override
    public void onWebViewLoaded() {
        if (this.owner.trackListener != null) {
            this.owner.trackListener.trackFsShown();
        }
        if (this.owner.controllerListener != null) {
            this.owner.controllerListener.onDisplayFullScreenAd();
        }
    }
}
