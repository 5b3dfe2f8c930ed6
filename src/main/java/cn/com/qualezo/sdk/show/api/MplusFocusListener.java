package cn.com.qualezo.sdk.show.api;

import android.view.View;

/**
 * 焦点广告监听器
 * 
 */
public interface MplusFocusListener {
	/**
	 * 接收到广告视图
	 * @param view
	 */
	void onReceiveFocusAd(View view);
	/**
	 * 接收广告失败
	 * @param view
	 */
	void onFailedToReceiveFocusAd(View view);
	/**
	 * 用户点击了广告
	 */
	void onClickFocus();

}
