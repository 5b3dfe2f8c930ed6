/*
 * Relays landing-page launch events, from the dialog and the browser it opens, to both the dialog
 * and the controller listener. On start it calls parseFs, on load it calls resumeFs, and each step
 * reports its matching callback; the end only reports onFinishFullScreenAd.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.show.conListener.MplusFsLaunchListener;

class FullScreenLaunchListener implements MplusFsLaunchListener {
    final FullScreenAd owner;

    FullScreenLaunchListener(FullScreenAd fullScreenAd) {
        this.owner = fullScreenAd;
    }

    @Override
    public void onLaunchStart() {
        if (this.owner.dialog != null) {
            this.owner.dialog.parseFs();
        }
        if (this.owner.controllerListener != null) {
            this.owner.controllerListener.onStartFullScreenLandPage();
        }
    }

    @Override
    public void onLaunchLoaded() {
        if (this.owner.dialog != null) {
            this.owner.dialog.resumeFs();
        }
        if (this.owner.controllerListener != null) {
            this.owner.controllerListener.onEndFullScreenLandpage();
        }
    }

    @Override
    public void onLaunchEnd() {
        if (this.owner.controllerListener != null) {
            this.owner.controllerListener.onFinishFullScreenAd();
        }
    }
}
