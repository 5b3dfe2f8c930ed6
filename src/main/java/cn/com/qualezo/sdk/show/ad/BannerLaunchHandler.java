package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.show.conListener.MplusBannerLaunchListener;
import cn.com.qualezo.sdk.util.MLogUtil;

/**
 * banner事件跳转接口实现类
 * @see MplusBannerLaunchListener
 */
class BannerLaunchHandler implements MplusBannerLaunchListener {
	
	BannerAd banner;
	
	BannerLaunchHandler(BannerAd banner){this.banner = banner;}

	@Override
	public void onLandingPageParse() {
		MLogUtil.addLog("bannerLandingPageParse");
		banner.initialized = true;
	}

	@Override
	public void onLandingPageResume() {
		MLogUtil.addLog("bannerLandingPageResume");
		banner.initialized = false;
		banner.requestAd();
	}

	@Override
	public void onExpandParse() {
		MLogUtil.addLog("bannerExpandParse");
		banner.loaded = true;
	}

	@Override
	public void onExpandResume() {
		MLogUtil.addLog("bannerExpandResume");
		banner.loaded = false;
		banner.requestAd();
	}

	@Override
	public void onResizeParse() {
		MLogUtil.addLog("bannerResizeParse");
		banner.hasError = true;
	}

	@Override
	public void onResizeResume() {
		MLogUtil.addLog("bannerResizeResume");
		banner.hasError = false;
		banner.requestAd();
	}

	@Override
	public void onPlayVideoParse() {
		MLogUtil.addLog("bannerPlayVideoParse");
		banner.closed = true;
	}

	@Override
	public void onPlayVideoResume() {
		MLogUtil.addLog("bannerPlayVideoResume");
		banner.closed = false;
		banner.requestAd();
	}

}
