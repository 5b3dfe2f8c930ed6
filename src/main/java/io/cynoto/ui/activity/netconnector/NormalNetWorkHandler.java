/*
 * Runs the normal login flow as messages on this handler. handleAuthPrevilege asks the server for
 * network privilege, and a non-null result starts the chain: gateway lookup, gateway
 * certification, then the wifidog controller login. Each step starts a separate thread that is
 * given this handler. Failures are sent as TYPE_CONN_EROOR_CONTROLER with an ERROR_ code in arg1,
 * which handleError turns into dialogs. Later steps need earlier state: Global's network privilege
 * must be set before certifying, and handleCertifyGateNoraml must fill mParamMap before
 * handleCertifyDogNoraml reads it.
 */
package io.cynoto.ui.activity.netconnector;

import android.os.Message;
import android.util.Base64;
import android.util.Log;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.NetWorkPrevilege;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.network.normalconnector.CertifyGateThread;
import io.cynoto.network.normalconnector.CertifyWifiDogThread;
import io.cynoto.network.normalconnector.GetGateThread;
import io.cynoto.network.normalconnector.GetGwidThread;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.utils.L;
import io.cynoto.utils.MD5Util;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.URLUtils;
import io.cynoto.utils.net.NetCheck;

import java.util.HashMap;

import org.json.JSONObject;

public class NormalNetWorkHandler extends NetWorkHandler {
	
	public static final String TAG = "NetWorkHandler";
	// 异常处理状态类型
	public static final int ERROR_CONNECTING_NORMAL_CHECK_WIFI = 5001;
	/**
	 * These error codes travel in arg1 of TYPE_CONN_EROOR_CONTROLER messages and are matched in
	 * handleError.
	 */
	public static final int ERROR_CONNECTING_NORMAL_GET_GATE = 5002;	
	public static final int ERROR_CONNECTING_NORMAL_CERTIFY_GATE = 5003;	
	public static final int ERROR_CONNECTING_NORMAL_CERTIFY_DOG = 5004;	
	public static final int ERROR_CONNECTING_NORMAL_AUTHORPREVILEGE = 5005;	
	
	/**
	 * Step message types matched against msg.what in handleMessage.
	 */
	public static final int TYPE_CONNECTING_NORMAL_CHECK_WIFI = 4001;
	public static final int TYPE_CONNECTING_NORMAL_GET_GATE = 4002;
	public static final int TYPE_CONNECTING_NORMAL_CERTIFY_GATE = 4003;
	public static final int TYPE_CONNECTING_NORMAL_CERTIFY_DOG = 4004;
	public static final int TYPE_CONNECTING_IKUAI_GET_GATE = 4005;
	public static final int TYPE_CONNECTING_IKUAI_WEBRADIUS = 4006;
	public static final int TYPE_GET_GWID = 6001;

	/**
	 * Base of the portal login URL built in handleIkuaiWebRadius; it ends in '?', so the first
	 * appended parameter is added without '&'.
	 */
	public static final String IKUAIREDIUS = "http://portal.ikuai8.com/webradius?";
		
	public NormalNetWorkHandler(HomeActivity activity, WlanLayout view) {
		super(activity, view);
	}


	@Override
    public void handleMessage(Message msg) {
		Log.e(TAG, "NormalNetWorkHandler.handleMessage: "+msg.what);
		// Any what value not listed here falls through to the parent handler.
		switch (msg.what) {
		case TYPE_CONNECTING_NORMAL_GET_GATE:
			handleGetGateNoraml(msg); break;
		case TYPE_CONNECTING_NORMAL_CERTIFY_GATE:
			handleCertifyGateNoraml(msg); break;
		case TYPE_CONNECTING_NORMAL_CERTIFY_DOG:
			handleCertifyDogNoraml(msg); break;
		case TYPE_CONNECTING_IKUAI_GET_GATE:
			handleIkuaiGetGateNoraml(msg);break;
		case TYPE_CONNECTING_IKUAI_WEBRADIUS:
			handleIkuaiWebRadius(msg); break;
		case TYPE_GET_GWID:
			handlegGetGwidNoraml(msg);break;
		default:
			super.handleMessage(msg);
		}
    }
	
	@Override
	protected void handleAuthPrevilege(Message msg) {
		// 检测用户上网权限，决定是否可以进行接下来的登录流程
		doRefreshProgress(WlanLayout.PROGRESS.AUTO_GET_ACCOUNT);
		// A null obj keeps the previous mLoginURL rather than clearing it.
		if(msg.obj != null){
			mLoginURL = String.valueOf(msg.obj);
		}

		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("ssid", NetCheck.getInstance().getSsid());
		
		// The reconnect flag is consumed here, so only the next privilege request carries
		// refresh=true.
		if (mIsTelConReConn) {
			mIsTelConReConn = false;
			dataMap.put("refresh", "true");
		}
		if (Global.getGwId() != null) {
			dataMap.put("gw_id", Global.getGwId());
		}

		ApiGlobal.executeSilentApiImmediately(ApiType.TYPE_GET_NETWORKPRIVILEGE, dataMap, new SilentCallback<NetWorkPrevilege>() {

			@Override
			public void call(CallResult<NetWorkPrevilege> result) {
				Log.e("onekey", "handleAuthPrevilege + result = " + result.toString());
				// Free-net is reset before the result is read, so a failed or empty response
				// leaves it false.
				Global.setFreeNet(false);
				if(result.isSuccess()){
					NetWorkPrevilege netWorkPrevilege = result.getObj();

					Global.setNetworkPrivilege(netWorkPrevilege);
					// Only a non-null privilege continues to the gateway step; with none, a
					// logged-in user is judged by stored free time and score instead.
					if(netWorkPrevilege != null){
						Global.setFreeNet(netWorkPrevilege.getIs_freee_area());
						doRefreshProgress(WlanLayout.PROGRESS.AUTO_CERTIFY);
						obtainMessage(TYPE_CONNECTING_NORMAL_GET_GATE).sendToTarget();	// 继续下一步网关获取步骤
					}else{
						if(Global.getUser() != null){
							// 当前系统时间在免费上网时间内 允许免费上网
							if(System.currentTimeMillis() < Global.getUser().getNetEndFull() * 1000l){
								updateWifiStatus();
							}else{
							    // 当前系统时间超出免费时间 & 当前用户积分大于等于300
							    if(Global.getUser().getvScore() >= 300){
									Log.e("handleAuthPrevilege", "handleAuthPrevilege");
									doRefreshStatus(WlanLayout.STATUS_NO_TIME_ENABLE_CHARGE);
							    }else{
							        // 当前系统时间超出免费时间 & 当前用户积分小于300，进行钱包充值的逻辑
				                    doRefreshStatus(WlanLayout.STATUS_NO_TIME_DISABLE_CHARGE);
							    }
							}
						}else{
							obtainMessage(TYPE_CONN_EROOR_CONTROLER,
									ERROR_CONNECTING_NORMAL_AUTHORPREVILEGE, 0).sendToTarget();
						}
					}
				}else{
					// On a failed request, only a user whose free time has passed gets a status
					// screen; a missing user, or one still within free time, becomes the privilege
					// error.
					if(Global.getUser() != null && System.currentTimeMillis() > Global.getUser().getNetEndFull() * 1000l){
						// 当前系统时间超出免费时间 & 当前用户积分大于等于300
						if(Global.getUser().getvScore() >= 300){
							Log.e("handleAuthPrevilege", "handleAuthPrevilege");
							doRefreshStatus(WlanLayout.STATUS_NO_TIME_ENABLE_CHARGE);
						}else{
							// 当前系统时间超出免费时间 & 当前用户积分小于300，进行钱包充值的逻辑
							doRefreshStatus(WlanLayout.STATUS_NO_TIME_DISABLE_CHARGE);
						}
					}else{
						obtainMessage(TYPE_CONN_EROOR_CONTROLER,
								ERROR_CONNECTING_NORMAL_AUTHORPREVILEGE, 0).sendToTarget();
					}
				}
			}
		});
	}

	/**
	 * 认证网络之前上报gwid参数
	 * @param msg
	 */
	private void handlegGetGwidNoraml(Message msg){
		// 上报gwid
		new GetGwidThread(this, Global.getAppConfig().getHeartUrl(), null, 1,msg).start();

	}

	/**
	 * The lookup uses the configured heartbeat URL, whereas handleIkuaiGetGateNoraml takes its URL
	 * from msg.obj.
	 */
	private void handleGetGateNoraml(Message msg) {
		// 请求拨号网关
		new GetGateThread(this, Global.getAppConfig().getHeartUrl(), null, 1).start();
	}

	private void handleIkuaiGetGateNoraml(Message msg) {
		// 请求拨号网关
		new GetGateThread(this, (String) msg.obj, null, 1).start();
	}
	private void handleIkuaiWebRadius(Message msg) { 
		String ikuaiUrl = (String) msg.obj;
		// The query is split on '&', and the value after the last 'ikenc=' found is kept.
		String[] ikuais = ikuaiUrl.split("&");
		String ikencValue = null;
		for (String temp : ikuais) {
			if (temp.indexOf("ikenc=") > -1) {
				ikencValue = temp.substring(temp.indexOf("ikenc=") + "ikenc=".length());
			}
		}
		// The ikenc value is Base64 text whose decoded form is itself an '&'-separated parameter
		// list, parsed below.
		byte[] asBytes = Base64.decode(ikencValue, 0); // base64解码
		ikencValue = new String(asBytes);
		L.s("handleIkuaiWebRadius.ikencValue:" + ikencValue);

		ikuais = ikencValue.split("&");
		String gw_id = null;
		HashMap<String, String> ikuaiParamMap = new HashMap<String, String>();
		for (String temp : ikuais) {
			if (temp.startsWith("gwid=")) {
				// The gwid is upper-cased and stored in Global, so later privilege requests send
				// it as gw_id.
				gw_id = temp.substring("gwid=".length()).toUpperCase();// 大写

				L.s("gw_id:" + gw_id);
				Global.setGwId(gw_id);
			} else if (temp.startsWith("user_ip=")) {
				L.s("usrip:" + temp.substring("user_ip=".length()));
				// The portal's names differ from the decoded ones: user_ip is sent as usrip and
				// mac as usrmac.
				ikuaiParamMap.put("usrip", temp.substring("user_ip=".length()));
			} else if (temp.startsWith("mac=")) {
				L.s("usrmac:" + temp.substring("mac=".length()));
				ikuaiParamMap.put("usrmac", temp.substring("mac=".length()));
			}
		}

		// The credentials come from the privilege fetched in handleAuthPrevilege and are
		// URL-encoded, so that privilege must already be set.
		ikuaiParamMap.put("usrname", URLUtils.encode(Global.getNetworkPrivilege().getParams()
				.getUser()));
		ikuaiParamMap.put("passwd", URLUtils.encode(Global.getNetworkPrivilege().getParams()
				.getPassword()));
		ikuaiParamMap.put("success", "http://result-check.example?r=1");
		ikuaiParamMap.put("fail", "http://result-check.example?r=0");
		StringBuffer ikuaiUrlSb = new StringBuffer();
		ikuaiUrlSb.append(IKUAIREDIUS);
		// HashMap order decides parameter order; the trailing '?' check puts '&' before every key
		// but the first, giving e.g. '?a=1&b=2'.
		for (String key : ikuaiParamMap.keySet()) {
			if (ikuaiUrlSb.substring(ikuaiUrlSb.length() - 1).equals("?")) {
				ikuaiUrlSb.append(key + "=" + ikuaiParamMap.get(key));
			} else {
				ikuaiUrlSb.append("&" + key + "=" + ikuaiParamMap.get(key));
			}
		}
		L.s("handleIkuaiWebRadius.buffer:" + ikuaiUrlSb.toString());

		// 请求认证
		new CertifyWifiDogThread(this, ikuaiUrlSb.toString(),
				null, 1, false).start();
	}

	
	private void handleCertifyGateNoraml(Message msg) {
		// msg.obj must be a HashMap of gateway parameters; it is kept in mParamMap because
		// handleCertifyDogNoraml later reads gw_address and gw_port from it.
		mParamMap = (HashMap<String, String>) msg.obj;
		mParamMap.put("user", Global.getNetworkPrivilege().getParams().getUser());
		mParamMap.put("password", Global.getNetworkPrivilege().getParams().getPassword());
		// When the stored ISALIWEIXINPAY flag is true, the request is marked with auth_type
		// temp_wxpay.
		if (SharedPreferencesUtils
				.getValueBoolean(SharedPreferencesKeys.ISALIWEIXINPAY
						.getValue())) {

			L.s("handleCertifyGateNoraml.auth_type:temp_wxpay");
			mParamMap.put("auth_type", "temp_wxpay");
		} 
		obtainMessage(TYPE_CONN_EROOR_CONTROLER, ERROR_CONNECTING_NORMAL_CERTIFY_GATE, 0);
		// The map's 'head' entry is the address the certify request goes to, and the whole map is
		// passed as its parameters.
		new CertifyGateThread(this, mParamMap.get("head"), mParamMap, 1).start();
	}
	
	private void handleCertifyDogNoraml(Message msg) {
		
		L.s("NormalNetWorkHandler handleCertifyDogNoraml Message"+msg.obj);
		
		JSONObject jsonObject;
		try {
			// msg.obj is parsed as JSON with mac and result fields; bad JSON or a missing field is
			// caught below and reported as ERROR_CONNECTING_NORMAL_CERTIFY_DOG.
			jsonObject = new JSONObject(String.valueOf(msg.obj));
			
			// The key is the MD5 of a fixed prefix plus the client MAC, so it differs per device.
			String key = "key=YOUR_WIFIDOG_KEY&mac="+jsonObject.getString("mac");
			key=MD5Util.getMD5String(key);
			//登入控制端
			String url ="http://"+mParamMap.get("gw_address")+":"+mParamMap.get("gw_port")+"/wifidog/auth?token="+jsonObject.getString("result")+"&mac="+jsonObject.getString("mac") +
			"&key="+key;

			// The controller is addressed by gateway address and port from mParamMap, with the
			// JSON result sent as the token.
			L.s("handleCertifyDogNoraml.postLink:"+url);
			new CertifyWifiDogThread(this, url, null, 1, true).start();
		} catch (Exception e) {
			e.printStackTrace();
			obtainMessage(TYPE_CONN_EROOR_CONTROLER, ERROR_CONNECTING_NORMAL_CERTIFY_DOG, 0).sendToTarget();
		}
	}
	
	
	@Override
	protected void handleError(Message msg) {
		// arg1 carries the error code, and unlisted codes go to the parent.
		switch (msg.arg1) {
		case ERROR_CONNECTING_NORMAL_CHECK_WIFI:
			// A wifi check failure clears the target AP, sends empty message 0 and re-runs the
			// environment check before showing the timeout dialog.
			mTargetApInfo = null;
			sendEmptyMessage(0);
			handleCheckEnv();
			
			showNetWorkErrorDialogUI(mActivity.getResText(R.string.err_dialog_title_connect_to_internet_timeout));
			break;
		case ERROR_CONNECTING_NORMAL_GET_GATE:
			showNetWorkErrorDialogUI(ERROR_CONNECTING_NORMAL_GET_GATE);
			break;
		case ERROR_CONNECTING_NORMAL_CERTIFY_GATE:
			showNetWorkErrorDialogUI(ERROR_CONNECTING_NORMAL_CERTIFY_GATE);
			break;
		case ERROR_CONNECTING_NORMAL_CERTIFY_DOG:
			//在认证控制端时也不会获知到是否认证成功，需要互联网检测
			if(NetCheck.getInstance().isAdmitNet()) {
				doRefreshProgress(WlanLayout.PROGRESS.CERTIFY_SUCCESS);
				showAdmitNetStatus();
			} else {
				showNetWorkErrorDialogUI(ERROR_CONNECTING_NORMAL_CERTIFY_DOG);
			}
			break;
		case ERROR_CONNECTING_NORMAL_AUTHORPREVILEGE:
			showNetWorkErrorDialogUI(ERROR_CONNECTING_NORMAL_AUTHORPREVILEGE);
			break;		
		default:
			super.handleError(msg);
		}
		

	}	
	
	/**
	 * Begins the flow by setting connecting status and progress, then checks wifi against the
	 * heartbeat URL on a separate thread.
	 */
	@Override
	protected void doCheckWifi() {
		L.s("NormalNetWorkHandler.doCheckWifi");
		// 设置当前上网状态UI:正在检测WiFi信号
		doRefreshStatus(WlanLayout.STATUS_NET_CONNECTING);
		doRefreshProgress(WlanLayout.PROGRESS.AUTO_CONNECTING);
		// 检测WiFi
		new CheckWifiThread(this, Global.getAppConfig().getHeartUrl(), null, 1).start();
	}

}
