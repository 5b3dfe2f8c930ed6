/*
 * Drives the Dafeng WiFi connection as a chain of handler messages. doCheckWifi starts the
 * heartbeat thread. handleAuthPrevilege stores the redirect address in mLoginURL and asks the API
 * for network privilege, posting GETLOGINURL on success. handleGetLoginURL starts a thread on
 * mLoginURL, and handleLogin posts the stored credentials to the URL in msg.obj. Failures come
 * back as TYPE_CONN_EROOR_CONTROLER with an ERROR_ code in arg1, where handleError shows dialogs
 * or retries authorization.
 */
package io.cynoto.ui.activity.netconnector;

import android.os.Message;
import android.text.TextUtils;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.NetWorkPrevilege;
import io.cynoto.global.Global;
import io.cynoto.network.dafengconnector.TelComLoginThread;
import io.cynoto.network.dafengconnector.TelcomGetLoginUrlThread;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.utils.L;
import io.cynoto.utils.net.NetCheck;

import java.util.HashMap;

/**
 * 管理连接wifi流程
 */
public class DafengNetWorkHandler extends NetWorkHandler {

	/** 网络错误 */
	public static final int TYPE_CONNECTING_DAFENG_ERROR = 6001;
	/** 获取重定向页面 */
	public static final int TYPE_CONNECTING_DAFENG_GETLOGINURL = 6002;
	/** 登陆 */
	public static final int TYPE_CONNECTING_DAFENG_LOGIN = 6003;
	/** 重定向 */
	public static final int TYPE_CONNECTING_DAFENG_REAUTHORPREVILEGE = 6004;

	/** 连接 大风WiFi */
	public static final int ERROR_CONNECTING_DAFENG_CHECK_WIFI = 7001;
	/** 获取认证页面 */
	public static final int ERROR_CONNECTING_DAFENG_GETLOGINURL = 7002;
	/** 登陆 */
	public static final int ERROR_CONNECTING_DAFENG_LOGIN = 7003;
	/** 认证*/
	public static final int ERROR_CONNECTING_DAFENG_AUTHORPREVILEGE = 7004;
	/**
	 * Counts GETLOGINURL, LOGIN and AUTHORPREVILEGE errors while the network is not admitted. It
	 * is reset to 0 only when it exceeds 2.
	 */
	private int mTelcomConn=0;

	public DafengNetWorkHandler(HomeActivity activity, WlanLayout layout) {
		super(activity, layout);
	}

	@Override
	public void handleMessage(Message msg) {
		// The Dafeng codes are handled first, then every message, these included, also goes to
		// super.handleMessage.
		switch (msg.what) {
		case TYPE_CONNECTING_DAFENG_LOGIN:
			handleLogin(msg);
			break;
		case TYPE_CONNECTING_DAFENG_GETLOGINURL:
			handleGetLoginURL(msg);
			break;
		case TYPE_CONNECTING_DAFENG_REAUTHORPREVILEGE:
			handleReAuthPrevilege(msg);
			break;
		}
		super.handleMessage(msg);
	}

	@Override
	protected void doCheckWifi() {
		L.s("DafengNetWorkHandler.doCheckWifi");// 连接成功，请求数据!

		doRefreshStatus(WlanLayout.STATUS_NET_CONNECTING);// 设置连接中状态
		doRefreshProgress(WlanLayout.PROGRESS.AUTO_CONNECTING);

		// Uses the configured heartbeat URL with no params and request type 1.
		DafengCheckWifiThread thread = new DafengCheckWifiThread(this,
				Global.getAppConfig().getHeartUrl(), null, 1);
		thread.start();
	}

	@Override
	protected void handleAuthPrevilege(Message msg) {
		doRefreshProgress(WlanLayout.PROGRESS.AUTO_GET_ACCOUNT);

		// A null obj keeps the previous mLoginURL, so a redirect without Location reuses the last
		// known address.
		if (msg.obj != null) {
			mLoginURL = String.valueOf(msg.obj);
		}
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("ssid", NetCheck.getInstance().getSsid());
		// refresh=true is sent once per reauth: handleReAuthPrevilege sets the flag and this
		// clears it before the request.
		if (mIsTelConReConn) {
			mIsTelConReConn = false;
			params.put("refresh", "true");
		}
		ApiGlobal.executeSilentApiImmediately(ApiType.TYPE_GET_NETWORKPRIVILEGE, params, new SilentCallback<NetWorkPrevilege>() {
			@Override
			public void call(CallResult<NetWorkPrevilege> result) {
				if (result.isSuccess()) {
					NetWorkPrevilege netWorkPrevilege = result.getObj();
					Global.setNetworkPrivilege(netWorkPrevilege);
					// A successful call with a null privilege falls back to the user's account
					// state.
					if (netWorkPrevilege != null) {
						doRefreshProgress(WlanLayout.PROGRESS.AUTO_CERTIFY);
						obtainMessage(TYPE_CONNECTING_DAFENG_GETLOGINURL).sendToTarget();
					} else {

						if(Global.getUser()!=null){
							// getNetEndFull is in seconds, so it is scaled by 1000 to compare with
							// currentTimeMillis.
							if (System.currentTimeMillis() < Global.getUser().getNetEndFull() * 1000L) {// 判断是否过期
								updateWifiStatus();
							} else {
								// Once time has expired, a vScore of 300 or more enables charging
								// and a lower score disables it.
								if (Global.getUser().getvScore() >= 300) {
									doRefreshStatus(WlanLayout.STATUS_NO_TIME_ENABLE_CHARGE);
								} else {
									doRefreshStatus(WlanLayout.STATUS_NO_TIME_DISABLE_CHARGE);
								}
							}
						}else{
							// With no user this counts as an authorization failure and enters the
							// retry path in handleError, as a failed call does below.
							obtainMessage(TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_AUTHORPREVILEGE, 0).sendToTarget();
						}
					}
				} else {
					obtainMessage(TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_AUTHORPREVILEGE, 0).sendToTarget();
				}
			}
		});
	}

	@Override
	protected void handleError(Message msg) {
		// Only the four Dafeng codes are handled. Any other arg1 is ignored, and super is not
		// called.
		switch (msg.arg1) {
		case ERROR_CONNECTING_DAFENG_CHECK_WIFI:
			// Only the timeout report (arg2 100) shows a dialog.
			if(msg.arg2==100){//连接超时
				showNetWorkErrorDialogUI(mActivity.getResText(R.string.err_dialog_title_connect_to_internet_timeout));
			}
			break;
		case ERROR_CONNECTING_DAFENG_GETLOGINURL:
		case ERROR_CONNECTING_DAFENG_LOGIN:
		case ERROR_CONNECTING_DAFENG_AUTHORPREVILEGE:
			// An admitted network shows its status and stops without counting a retry.
			if(NetCheck.getInstance().isAdmitNet()){
				showAdmitNetStatus();
				break;
			}else{
				mTelcomConn++;
			}
			// Authorization is retried twice at most. Errors 1 and 2 post
			// TYPE_CONNECTING_AUTHORPREVILEGE again. Error 3 makes the count 3, which resets it
			// and shows the congestion dialog.
			if(mTelcomConn>2){
				mTelcomConn=0;
				showNetWorkErrorDialogUI(mActivity.getResText(R.string.err_dialog_title_connect_to_internet_congestion));
			}else{
				obtainMessage(TYPE_CONNECTING_AUTHORPREVILEGE).sendToTarget();
			}
			break;
		}
	}

	private void handleReAuthPrevilege(Message msg){
		// Marks the redirect in the shared ConnParams and sets the flag that makes the privilege
		// request send refresh=true.
		ConnParams.getInstance().setTelRedirect();
		setIsTelConReConn(true);
		handleAuthPrevilege(msg);
	}
	/** 获取重定向页面 */
	private void handleGetLoginURL(Message msg){
		obtainMessage(WlanLayout.REFRESH_PROGRESS, WlanLayout.PROGRESS.GET_LOGIN_URL).sendToTarget();// 设置连接中状态！
		// A null or empty mLoginURL, for example before any redirect address was stored, goes to
		// the GETLOGINURL error and its retry count.
		if (!TextUtils.isEmpty(mLoginURL)) {
			TelcomGetLoginUrlThread thread = new TelcomGetLoginUrlThread(this, mLoginURL, null, 2);
			thread.start();
		} else {
			obtainMessage(TYPE_CONN_EROOR_CONTROLER, ERROR_CONNECTING_DAFENG_GETLOGINURL, 0).sendToTarget();
		}
	}
	/** 登陆 */
	private void handleLogin(Message msg){
		obtainMessage(WlanLayout.REFRESH_PROGRESS, WlanLayout.PROGRESS.AUTO_CERTIFY).sendToTarget();// 设置连接中状态,发送消息	
		// Without a stored privilege, this method starts nothing and posts no error.
		if (Global.getNetworkPrivilege() != null) {
			HashMap<String, String> paramsMap = new HashMap<String, String>();
			paramsMap.put("UserName", Global.getNetworkPrivilege().getParams().getUser());
			paramsMap.put("Password", Global.getNetworkPrivilege().getParams().getPassword());
			paramsMap.put("button", "Login");
			// msg.obj is both the form's OriginatingServer value and the target URL. A null obj
			// becomes the text "null".
			paramsMap.put("OriginatingServer", String.valueOf(msg.obj));
			TelComLoginThread thread = new TelComLoginThread(this, String.valueOf(msg.obj), paramsMap, 2);
			thread.start();
		}
	}
}
