package cn.com.qualezo.sdk.show.api;

/**
 * 全屏广告监听器
 * 
 *
 */
public interface MplusFsListener {
	/**
	 * 显示全屏广告
	 */
	void onDisplayFullScreenAd();
	/**
	 * 得到全屏广告
	 */
	void onReceiveFullScreenAd();
	/**
	 * 全屏广告失败 
	 */
	void onFailedToReceiveFullScreenAd();
	/**
	 * 全屏广告结束
	 */
	void onFinishFullScreenAd();
	/**
	 * 点击了全屏广告
	 */
	void onClickFullScreenAd();
	/**
	 * 广告落地页结束
	 */
	void onEndFullScreenLandpage();
	/**
	 * 广告落地页开始
	 */
	void onStartFullScreenLandPage();
	
}
