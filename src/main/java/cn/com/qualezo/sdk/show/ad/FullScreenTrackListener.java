/*
 * Maps the dialog's tracking callbacks to sendTrack events: shown sends Show and stamps showTime,
 * closed sends Click, clicked sends CustomClose, and finished sends AutoClose.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.base.enums.EtType;
import cn.com.qualezo.sdk.show.conListener.MplusFsTrackListener;

class FullScreenTrackListener implements MplusFsTrackListener {
    final FullScreenAd owner;

    FullScreenTrackListener(FullScreenAd fullScreenAd) {
        this.owner = fullScreenAd;
    }

    @Override
    public void trackFsShown() {
        this.owner.sendTrack(EtType.Show);
        // Stamped after the Show event; the touch listeners compute click delay from this value.
        this.owner.showTime = System.currentTimeMillis();
    }

    @Override
    public void trackFsClosed() {
        this.owner.sendTrack(EtType.Click);
    }

    @Override
    public void trackFsClicked() {
        this.owner.sendTrack(EtType.CustomClose);
    }

    @Override
    public void trackFsFinished() {
        this.owner.sendTrack(EtType.AutoClose);
    }
}
