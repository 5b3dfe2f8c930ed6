/*
 * Maps each tracking callback of an InterstitialAd2 to owner.sendTrack with the matching EtType,
 * so views and web content report events through one path. Only trackShow does more, by stamping
 * the show time.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.base.enums.EtType;
import cn.com.qualezo.sdk.show.conListener.MplusItstTrackListener;

/**
 * 监测事件回调
 */
class BannerTrackListenerAdapter implements MplusItstTrackListener {
    final InterstitialAd2 owner;

    BannerTrackListenerAdapter(InterstitialAd2 owner) {
		this.owner = owner;
	}

	@Override
    public void trackShow() {
        owner.sendTrack(EtType.Show);
        // Recorded after the show event is sent; BannerTouchListener subtracts it from the touch
        // time to compute clickDelay.
        owner.showTime = System.currentTimeMillis();
    }

    @Override
    public void trackClick() {
        owner.sendTrack(EtType.Click);
    }

    @Override
    public void trackCall() {
        owner.sendTrack(EtType.Call);
    }

    @Override
    public void trackEmail() {
        owner.sendTrack(EtType.Email);
    }

    @Override
    public void trackSms() {
        owner.sendTrack(EtType.Sms);
    }

    @Override
    public void trackOpenVideo() {
        owner.sendTrack(EtType.OpenVideo);
    }

    @Override
    public void trackCreateCalendar() {
        owner.sendTrack(EtType.CreatCalendar);
    }

    @Override
    public void trackCustomClose() {
        owner.sendTrack(EtType.CustomClose);
    }

    @Override
    public void trackStorePicture() {
        owner.sendTrack(EtType.StorePicture);
    }

}
