/*
 * Starts an Alipay payment in two steps that share the static mPayInfo. checkoutNetAuth stores the
 * pay string, sets the STARTALIPAY flag, clears STARTWEIXIN in shared preferences, posts message
 * 103 to WebviewActivity.payHandler and starts a CheckWifiThread against the configured heartbeat
 * URL. closeAlipayProgress then posts 104 and passes the stored string to startAlipay, which runs
 * PayTask on a new thread. checkoutNetAuth must therefore run first.
 */
package io.cynoto.utils;

import com.alipay.sdk.app.PayTask;

import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.netconnector.CheckWifiThread;

public class AlipayUtils {
	public static final  String KEY = "auth_type";
	public static final  String VALUE= "temp_wxpay";
	/**
	 * Only one pay string is kept, so a second checkoutNetAuth before closeAlipayProgress replaces
	 * the first.
	 */
	public static String mPayInfo;
	/**
	 * 支付宝支付之前进行网络检测
	 */
	public static void checkoutNetAuth( String payInfo){
		mPayInfo = payInfo;
		SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.STARTWEIXIN.getValue(), false);
		SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.STARTALIPAY.getValue(), true);
		WebviewActivity.payHandler.sendEmptyMessage(103);
		new CheckWifiThread(null, Global.getAppConfig().getHeartUrl(), null, 1).start();
	}
	
	/*
	 * 支付宝认证成功后处理
	 */
	public static void closeAlipayProgress( boolean isSuccess){
		WebviewActivity.payHandler.sendEmptyMessage(104);
		startAlipay(mPayInfo);
	}
	
	public static void startAlipay( final String payInfo) {
		try {
			L.s("client.payInfo:" + payInfo);
			Runnable payRunnable = new Runnable() {
				@Override
				public void run() {
					PayTask alipay = new PayTask(Global.getBaseActivity());
					String result = alipay.pay(payInfo, true);
					L.s("client.result:" + result);
				}
			};
			Thread payThread = new Thread(payRunnable);
			payThread.start();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
