/*
 * Callbacks MplusInterstitial passes on from its controller, one per interstitial event.
 */
package cn.com.qualezo.sdk.show.api;

/**
 * 插屏广告监听器
 *
 *
 */
public interface MplusInterstitialListener {
	void onReceivedItstAd();
	void onFailedToReceiveItstAd();
	void onClickItst();
	void onCloseItst();
	void onDisplayItst();
}
