/*
 * Maps each banner tracking callback one-to-one to BannerAd.sendTrack with the matching EtType, so
 * every event kind goes through the banner's single tracking path. The calendar callback reports
 * EtType.CreatCalendar and the area-click-cancel callback reports EtType.AreaClickCancle, using
 * those enum names as spelled. No state is kept beyond the banner reference.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.base.enums.EtType;
import cn.com.qualezo.sdk.show.conListener.MplusBannerTrackListener;

/**
 * banner点击事件接口
 * @see MplusBannerTrackListener
 */
class BannerTrackHandler implements MplusBannerTrackListener {
	
	BannerAd banner;
	
	BannerTrackHandler(BannerAd banner){this.banner = banner;}

	@Override
	public void trackShow() {
		// WebViewLoadHandler calls this once the banner web view has finished loading.
		banner.sendTrack(EtType.Show);
	}

	@Override
	public void trackClick() {
		banner.sendTrack(EtType.Click);
	}

	@Override
	public void trackCall() {
		banner.sendTrack(EtType.Call);
	}

	@Override
	public void trackEmail() {
		banner.sendTrack(EtType.Email);
	}

	@Override
	public void trackSms() {
		banner.sendTrack(EtType.Sms);
	}

	@Override
	public void trackOpenVideo() {
		banner.sendTrack(EtType.OpenVideo);
	}

	@Override
	public void trackCalendar() {
		banner.sendTrack(EtType.CreatCalendar);
	}

	@Override
	public void trackStorePicture() {
		banner.sendTrack(EtType.StorePicture);
	}

	@Override
	public void trackResize() {
		banner.sendTrack(EtType.Resize);
	}

	@Override
	public void trackExpand() {
		banner.sendTrack(EtType.Expand);
	}

	@Override
	public void trackInAreaClick() {
		banner.sendTrack(EtType.InAreaClick);
	}

	@Override
	public void trackOutAreaClick() {
		banner.sendTrack(EtType.OutAreaClick);
	}

	@Override
	public void trackAreaClickConfirm() {
		banner.sendTrack(EtType.AreaClickConfirm);
	}

	@Override
	public void trackAreaClickCancel() {
		banner.sendTrack(EtType.AreaClickCancle);
	}

}
