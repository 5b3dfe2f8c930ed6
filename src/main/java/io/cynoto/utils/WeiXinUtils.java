/*
 * Starts a WeChat payment from a JSON order string. checkoutNetAuth stores the order in mPayInfo,
 * marks WeChat rather than Alipay as the active payment in shared preferences, sends message 103
 * to WebviewActivity.payHandler and starts a CheckWifiThread on the heartbeat URL.
 * closeWeixinProgress sends 104 and pays with the stored mPayInfo, so it depends on
 * checkoutNetAuth having stored an order first. startWeiXinPay builds a PayReq from the JSON
 * fields and sends it through the WeChat API, or shows an upgrade dialog when the installed app
 * reports too low an API level.
 */
package io.cynoto.utils;

import android.content.DialogInterface;
import android.os.Handler;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.ui.activity.netconnector.CheckWifiThread;
import io.cynoto.ui.view.DialogADView;

import org.json.JSONObject;

/**
 * 微信支付工具类
 * 
 */
public class WeiXinUtils {

	public final static String KEY = "auth_type";

	public final static String VALUE = "temp_wxpay";

	/**
	 * Order JSON kept between checkoutNetAuth and closeWeixinProgress; it is static, so a second
	 * checkoutNetAuth replaces any pending order.
	 */
	public static String mPayInfo;

	/**
	 * 验证免密
	 * 
	 * @param payInfo
	 */
	public static void checkoutNetAuth(String payInfo) {
		mPayInfo = payInfo;
		SharedPreferencesUtils.setKeyValue(
				SharedPreferencesKeys.STARTWEIXIN.getValue(), true);
		SharedPreferencesUtils.setKeyValue(
				SharedPreferencesKeys.STARTALIPAY.getValue(), false);
		WebviewActivity.payHandler
				.sendEmptyMessage(103);
		new CheckWifiThread(null, Global.getAppConfig().getHeartUrl(), null,
				1).start();
	}

	/**
	 * 关闭进度框并启动微信支付
	 * 
	 * @param netAuth
	 */
	public static void closeWeixinProgress(boolean netAuth) {
		WebviewActivity.payHandler
				.sendEmptyMessage(104);
		startWeiXinPay(mPayInfo);
	}

	/**
	 * 开始启动微信支付
	 */
	public static void startWeiXinPay(String payInfo) {
		try {
			JSONObject json = new JSONObject(payInfo);
			// A response carrying retcode is treated as an error: its retmsg is logged and no
			// payment starts. A missing field or invalid JSON throws and is caught below, so no
			// request is sent.
			if (json != null && !json.has("retcode")) {

				PayReq req = new PayReq();
				req.appId = json.getString("appid");
				req.partnerId = json.getString("partnerid");
				req.prepayId = json.getString("prepayid");
				req.nonceStr = json.getString("noncestr");
				req.timeStamp = json.getString("timestamp");
				req.packageValue = json.getString("package");
				req.sign = json.getString("sign");
				Global.weChatAPPID = req.appId;
				IWXAPI api = WXAPIFactory.createWXAPI(Global.getBaseActivity(),
						req.appId);
				// The request is only registered and sent when the reported API level is above
				// this fixed threshold; otherwise the dialog is posted to the main looper so it is
				// shown on the UI thread whatever thread called this method.
				if (api.getWXAppSupportAPI() > 570425345) {
					api.registerApp(req.appId);
					api.sendReq(req);
				} else {
					Handler mainHandler = new Handler(Global.getContext()
							.getMainLooper());
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							DialogADView.Builder builder = new DialogADView.Builder(
									Global.getBaseActivity());
							builder.setTitle("提示");
							builder.setMessage("请安装微信新版本后完成支付");
							builder.setNegativeButton("确定",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							builder.create().show();
						}
					});
				}
			} else {
				L.s("PAY_GET:返回错误" + json.getString("retmsg"));
			}
		} catch (Exception e) {
			// Parse and SDK errors are only printed; the caller gets no signal that the payment
			// did not start.
			e.printStackTrace();
		}
	}

}
