/*
 * When the banner web view finishes loading, sends a show track through the track listener and
 * records showTime. BannerTouchHandler measures click delay from that time.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.show.conListener.MplusWebViewLoadedListener;

class WebViewLoadHandler implements MplusWebViewLoadedListener {
	
	BannerAd banner;
	
	WebViewLoadHandler(BannerAd banner){this.banner = banner;}

	@Override
	public void onWebViewLoaded() {
		if (banner.trackListener != null) {
			banner.trackListener.trackShow();
		}
		banner.showTime = System.currentTimeMillis();
	}
}
