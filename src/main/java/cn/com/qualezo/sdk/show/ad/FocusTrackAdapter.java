/*
 * Forwards view show and click events to the controller as tracks; a show also records showTime in
 * milliseconds, set after the show track is sent.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.base.enums.EtType;
import cn.com.qualezo.sdk.show.conListener.MplusFocusTrackListener;

class FocusTrackAdapter implements MplusFocusTrackListener {
    final FocusController controller;

    FocusTrackAdapter(FocusController controller) {
        this.controller = controller;
    }

    @Override
    public void trackFocusShown() {
        this.controller.sendTrack(EtType.Show);
        this.controller.showTime = System.currentTimeMillis();
    }

    @Override
    public void trackFocusClicked() {
        this.controller.sendTrack(EtType.Click);
    }
}
