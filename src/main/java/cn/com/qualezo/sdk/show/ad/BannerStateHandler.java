/*
 * Stops (code 0) or destroys (code 1) the banner web view on this handler's thread.
 * WebBridge.supports and WebBridge.loadsdkinfo post these codes.
 */
package cn.com.qualezo.sdk.show.ad;

import android.os.Handler;
import android.os.Message;

/**
 * banner状态接口实现类
 */
class BannerStateHandler extends Handler {
	
	BannerAd banner;
	
	BannerStateHandler(BannerAd banner){ this.banner = banner;}
	
	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			banner.bannerView.stopWebView();
		} else if (msg.what == 1) {
			banner.bannerView.destroyWebView();
		}
		super.handleMessage(msg);
	}
}
