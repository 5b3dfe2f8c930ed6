package cn.com.qualezo.sdk.show.api;

/**
 * 广告监听器
 */
public interface MplusBannerListener {
    /**
     * 接收到广告
     **/
    void onReceiveAd(MplusBanner banner);

    /**
     * 下载广告失败 
     * 
     **/
    void onFailedToReceiveAd(MplusBanner banner);
    /**
	 * 用户点击了广告
	 */
    void onClickBanner(MplusBanner banner);
}
