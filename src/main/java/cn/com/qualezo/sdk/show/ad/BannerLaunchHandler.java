/*
 * Turns browser and banner lifecycle callbacks into four boolean flags on the shared BannerAd. In
 * each pair, one event sets a flag and the other clears it and asks for a new ad, and each
 * callback also writes a log tag. BannerStateCallback.onResume reloads only when all these flags
 * are false.
 */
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
	public void onBrowserOpened() {
		MLogUtil.addLog("bannerLandingPageParse");
		banner.initialized = true;
	}

	@Override
	public void onBrowserClosed() {
		MLogUtil.addLog("bannerLandingPageResume");
		banner.initialized = false;
		// The flag is cleared before requestAd, so the resume check can pass again once the other
		// flags are also false.
		banner.requestAd();
	}

	@Override
	public void onBannerLaunch() {
		MLogUtil.addLog("bannerExpandParse");
		banner.loaded = true;
	}

	@Override
	public void onBannerDismiss() {
		MLogUtil.addLog("bannerExpandResume");
		banner.loaded = false;
		banner.requestAd();
	}

	@Override
	public void onBannerLoaded() {
		MLogUtil.addLog("bannerResizeParse");
		banner.hasError = true;
	}

	@Override
	public void onBannerExpand() {
		MLogUtil.addLog("bannerResizeResume");
		banner.hasError = false;
		banner.requestAd();
	}

	@Override
	public void onBannerCollapse() {
		MLogUtil.addLog("bannerPlayVideoParse");
		banner.closed = true;
	}

	@Override
	public void onBannerResize() {
		MLogUtil.addLog("bannerPlayVideoResume");
		banner.closed = false;
		banner.requestAd();
	}

}
