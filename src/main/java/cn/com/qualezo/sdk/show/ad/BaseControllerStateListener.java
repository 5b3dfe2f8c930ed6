/*
 * Stops its controller whenever a view reports a state change; BaseController creates one per
 * instance, and subclasses attach it to their views.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.show.conListener.MplusViewStateListener;

class BaseControllerStateListener implements MplusViewStateListener {
    final BaseController controller;

    BaseControllerStateListener(BaseController controller) {
        this.controller = controller;
    }

    @Override
    public void onViewStateChanged() {
        this.controller.stop();
    }
}
