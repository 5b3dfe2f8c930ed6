/*
 * When the ad's web view finishes loading, reports a show event first, which also stamps the show
 * time, and then tells the controller listener that the interstitial is displayed. Each step is
 * skipped when its listener is null.
 */
package cn.com.qualezo.sdk.show.ad;

import cn.com.qualezo.sdk.show.conListener.MplusWebViewLoadedListener;

/**
 * webView加载完成后回调接口
 */
class BannerWebLoadedListener implements MplusWebViewLoadedListener {

    final InterstitialAd2 owner;

    BannerWebLoadedListener(InterstitialAd2 owner) {
		this.owner = owner;
	}

	@Override
    public void onWebViewLoaded() {
        // 请求成功，发送成功监测
        if (owner.trackListener != null) {
            owner.trackListener.trackShow();
        }
        // 回调展示功能
        if (owner.controllerListener != null) {
            owner.controllerListener.onDisplayItst();
        }
    }

}
