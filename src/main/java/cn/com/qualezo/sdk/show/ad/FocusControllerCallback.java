/*
 * Refresh-timer callback that loads a new ad on each resume, but only while the controller is
 * started, so ticks after stop do nothing.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.show.base.AdLifecycleListener;

class FocusControllerCallback implements AdLifecycleListener {
    final FocusController controller;

    FocusControllerCallback(FocusController controller) {
        this.controller = controller;
    }

    @Override
    public void onResume() {
        if (this.controller.started) {
            this.controller.loadAd();
        }

    }

}
