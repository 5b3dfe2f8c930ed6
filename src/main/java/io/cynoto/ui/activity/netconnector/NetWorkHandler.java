/*
 * Runs the home screen's connect-to-internet flow as a Handler state machine. Messages keyed by
 * msg.what move through these steps: checking the environment, asking the server for network
 * privilege, choosing a nearby free hotspot, and starting a CheckWifiThread. Each step reports to
 * WlanLayout's handler as progress, status or dialog messages. The steps share state kept in
 * fields: the free-hotspot list, the AP list, the login URL and two one-shot flags. Server
 * callbacks re-enter the flow by posting messages back to this handler. Failures arrive as
 * TYPE_CONN_EROOR_CONTROLER, with the error code in arg1.
 */
package io.cynoto.ui.activity.netconnector;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.ApInfo;
import io.cynoto.bean.NetWorkPrevilege;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.utils.AlipayUtils;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.WeiXinUtils;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.WifiControler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The no-argument constructor sets no fields, so mActivity, mWifiController and mWlanLayout stay
 * null. Every UI helper and most steps need the two-argument constructor or a subclass that sets
 * them.
 */
public class NetWorkHandler extends Handler {

	public static final String TAG = "NetWorkHandler";

	/**
	 * Message codes carried in msg.what. handleMessage dispatches on some of them, plus
	 * WlanLayout.REFRESH_NETPREVILEGE.
	 */
	public static final int TYPE_CONN_EROOR_CONTROLER = 2400;
	public static final int TYPE_CONNECTING_CHECKWIFI = 2401;
	public static final int TYPE_CONNECTING_AUTHORPREVILEGE = 2402;
	public static final int TYPE_CONNECTING_REAUTHORPREVILEGE = 2403;
	public static final int TYPE_CONNECTING_CHECKROUTE = 2404;
	public static final int TYPE_CHECK_ENVIRONMENT = 2405;
	public static final int TYPE_CHECK_FREEWIFI_CONNNET = 2406;
	public static final int TYPE_CONNECT_TO_NET = 2407;
	public static final int TYPE_AUTO_CHECK_NEARBY_WIFI = 2408;
	public static final int TYPE_REAUTO_CONNECT_NEARBY_WIFI = 2409;
	public static final int TYPE_MSG_CHANGE_WIFI = 2410;

	public static final int TYPE_DESTROY_THREAD = 2411;

	/**
	 * Error codes travel in arg1 of a TYPE_CONN_EROOR_CONTROLER message. handleError acts on 3400,
	 * 3402, 3403 and 3408, and does nothing for any other value.
	 */
	public static final int ERROR_AUTO_CONNECT_WIFI = 3400;
	public static final int ERROR_CONNECTING_CHECKWIFI = 3401;
	public static final int ERROR_CONNECTING_AUTHORPREVILEGE = 3402;
	public static final int ERROR_CONNECTING_REAUTHORPREVILEGE = 3403;
	public static final int ERROR_AUTO_CHECK_NEARBY_WIFI = 3408;
	public static final int ERROR_MSG_CHANGE_WIFI = 3410;

	/**
	 * Filled by tryToConnectNearByWifi and read by doConnectNearByFreeWifi. That method is only
	 * reached after the list was checked to be non-empty.
	 */
	private List<WifiControler.WifiUnit> mFreeWifiList;
	private WifiControler mWifiController;
	protected HomeActivity mActivity;
	private WlanLayout mWlanLayout;
	protected String mLoginURL;
	protected HashMap<String, String> mParamMap;
	/**
	 * Set false after each handleConnectToNet and on TYPE_DESTROY_THREAD. prepareForConnecting
	 * sets it true again when the SSID contains the app's Wi-Fi tag. doCheckNetPrevilege is the
	 * only reader.
	 */
	private boolean mIsFirstConnect = true;
	/**
	 * Stamped at the end of the handleNetPrevilege callback. The early-return path skips the stamp
	 * and leaves the previous value.
	 */
	private long mPreTime = 0;
	/**
	 * Starts at 0, so the first error dialog always passes the 10 s check.
	 */
	private long mPreShowErrDialogTime = 0;
	public static final long NETWORK_ERR_DIALOG_INTERVAL = 10 *1000; //十秒内不重复弹错误,除非是需要连接互联网

	NetWorkHandler() {
	}

	NetWorkHandler(HomeActivity mainActivity, WlanLayout wlanLayout) {
		mActivity = mainActivity;
		this.mWifiController = WifiControler.getInstance();
		mWlanLayout = wlanLayout;
	}

	public long getPreTime() {
		return mPreTime;
	}

	public WlanLayout.TimeApInfo getTargetApInfo() {
		return mTargetApInfo;
	}

	public void setIsTelConReConn(boolean telConnect) {
		mIsTelConReConn = telConnect;
	}

	/**
	 * Posts MSG_DEFINE to the activity's own handler, with msg as obj.
	 */
	public void sendDefineMsg(Object msg) {
		mActivity.getHandler(). obtainMessage(BaseActivity.MSG_DEFINE, msg).sendToTarget();
	}

	/**
	 * Cleared by handleChangeWifi before a rescan and exposed through getTargetApInfo.
	 */
	protected WlanLayout.TimeApInfo mTargetApInfo;
	/**
	 * One-shot flag: handleAuthPrevilege reads it, adds refresh=true to the request, and resets it
	 * to false.
	 */
	protected boolean mIsTelConReConn = false;
	private ApInfo mCurrentApinfo;
	/**
	 * Cleared in prepareForConnecting. tryToConnectNearByWifi appends to it only when more than
	 * one free hotspot is found.
	 */
	private List<ApInfo> mApList = new ArrayList<ApInfo>();


	/**
	 * @param list
	 * @return
	 * @throws JSONException
	 */
	protected String parseWifiToJson(List<WifiControler.WifiUnit> list) throws JSONException {
		// Each unit becomes an object with its ssid, an apid of 0 and its level as signal. A null
		// or empty list yields "[]". For example, one unit with SSID "A" and level -50 gives one
		// object: ssid "A", apid 0, signal -50.
		JSONArray jArr = new JSONArray();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				WifiControler.WifiUnit wifiUnit = list.get(i);
				JSONObject jObject = new JSONObject();
				jObject.put("ssid", wifiUnit.getSsid());
				jObject.put("apid", 0);
				jObject.put("signal", wifiUnit.getLevel());
				jArr.put(jObject);
			}
		}
		return jArr.toString();
	}

	/**
	 * 刷新页面记载进度状态
	 * 
	 * @param progress
	 * 
	 */
	protected void doRefreshProgress(WlanLayout.PROGRESS progress) {
		// This and the following helpers do no UI work themselves. They post a message to
		// WlanLayout.mHandler, which handles it on its own thread.
		mWlanLayout.mHandler.obtainMessage(WlanLayout.REFRESH_PROGRESS, progress).sendToTarget();
	}

	/**
	 * 主页网络状态显示
	 * 
	 * @param status
	 * 
	 */
	protected void doRefreshStatus(int status) {
		mWlanLayout.mHandler.obtainMessage(WlanLayout.REFRESH_STATUS, Integer.valueOf(status)).sendToTarget();
	}

	/**
	 * 对话框显示错误信息，点击确定继续刷新页面
	 * 
	 * @param detail
	 * 
	 */
	protected void showDialogOnUI(String detail) {
		mWlanLayout.mHandler.obtainMessage(WlanLayout.SHOW_DIALOG, detail).sendToTarget();
	}

	/**
	 * 对话框提示手工
	 * 
	 * @param resIdOfErrMsg
	 * 
	 */
	protected void showPickWifiDialogOnUI(int resIdOfErrMsg) {
		// The string resource id goes in arg1; arg2 is always 0.
		mWlanLayout.mHandler.obtainMessage(WlanLayout.SHOW_NETWORK_PICK_DIALOG, resIdOfErrMsg, 0).sendToTarget();
	}

	/**
	 * 弹出错误提示Form
	 * 
	 * @param errTitle
	 */
	protected void showNetWorkErrorDialogUI(String errTitle) {
		// A message within 10 s of the last shown one is dropped. For example, one shown at t=0
		// blocks another at t=8 s, and the next passes at t=10.001 s. The contact-service message
		// always passes and restarts the window. The timestamp moves only when a dialog is shown,
		// and errTitle must not be null.
		if ((System.currentTimeMillis() - mPreShowErrDialogTime) > NETWORK_ERR_DIALOG_INTERVAL
				|| errTitle.equals(mActivity.getResText(R.string.err_dialog_connect_to_internet_contact_service))) {
			// 10秒内不重复弹错误,除非是需要连接互联网
			mPreShowErrDialogTime = System.currentTimeMillis();
			mWlanLayout.mHandler.obtainMessage(WlanLayout.SHOW_NETWORK_ERROR_DIALOG, errTitle).sendToTarget();
		}
	}

	/**
	 * 弹出错误提示Form
	 * 
	 * @param type
	 */
	protected void showNetWorkErrorDialogUI(Integer type) {
		// This Integer overload posts SHOW_NETWORK_AUTH_FAILED without the 10 s throttle used by
		// the String overload.
		mWlanLayout.mHandler.obtainMessage(WlanLayout.SHOW_NETWORK_AUTH_FAILED, type).sendToTarget();
	}

	protected void showAdmitNetStatus() {
		// On the app's hotspot, shows connected. Elsewhere it changes the status only when no free
		// Wi-Fi exists, otherwise leaving the current status as it is.
		if (NetCheck.getInstance().isCynoto()) {
			doRefreshStatus(WlanLayout.STATUS_NET_CONNECTED);
		} else {
			if (!mWifiController.hasFreeWifi())
				doRefreshStatus(WlanLayout.STATUS_NO_FREEWIFI);
		}
	}

	@Override
	public void handleMessage(final Message msg) {
		Log.e(TAG, TAG + ".handleMessage: " + msg.what);
		// Codes with no case fall through and are ignored.
		switch (msg.what) {
			case WlanLayout.REFRESH_NETPREVILEGE: {
				handleNetPrevilege();
				break;
			}
			case TYPE_CONN_EROOR_CONTROLER: {
				// Status 0 is posted before handleError, so the layout receives it ahead of any
				// status that handleError posts.
				doRefreshStatus(0);
				handleError(msg);
				break;
			}
			case TYPE_CONNECTING_AUTHORPREVILEGE: {
				Log.e("god", TAG + " + " + "TYPE_CONNECTING_AUTHORPREVILEGE");
				handleAuthPrevilege(msg);
				break;
			}
			// The tel-redirect setting and mIsTelConReConn are both set before the request is
			// built, so refresh=true goes out with this authorization request.
			case TYPE_CONNECTING_REAUTHORPREVILEGE: {
				Log.e(TAG, "TYPE_CONNECTING_REAUTHORPREVILEGE received");
				ConnParams.getInstance().setTelRedirect();
				mIsTelConReConn = true;
				handleAuthPrevilege(msg);
				break;
			}
			case TYPE_CHECK_ENVIRONMENT: {
				handleCheckEnv();
				break;
			}
			case TYPE_CHECK_FREEWIFI_CONNNET: {
				handleCheckFreeWifiConnect();
				break;
			}
			case TYPE_CONNECT_TO_NET: {
				// 调度..
				handleConnectToNet(msg);
				break;
			}
			case TYPE_REAUTO_CONNECT_NEARBY_WIFI: {
				tryToConnectNearByWifi();
				break;
			}
			case TYPE_MSG_CHANGE_WIFI: {
				Log.e("god", TAG + " + " + "TYPE_MSG_CHANGE_WIFI");
				handleChangeWifi();
				break;
			}
			case TYPE_DESTROY_THREAD: {
				// 线程销毁
				mIsFirstConnect = false;
				// This sets the interrupt flag of the thread running this handler, the thread of
				// its Looper.
				Thread.currentThread().interrupt();
				break;
			}
		}
	}

	/**
	 * Connecting for AuthPrevilege
	 * 
	 * @param msg
	 */
	protected void handleAuthPrevilege(Message msg) {
		// A non-null msg.obj replaces mLoginURL; a null obj keeps the URL from an earlier message.
		doRefreshProgress(WlanLayout.PROGRESS.AUTO_GET_ACCOUNT);
		
		if(msg.obj!=null){
			mLoginURL =String.valueOf(msg.obj);
		}
		// 不区分全局和一键登录
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();

		// The SSID is sent as read, unlike handleNetPrevilege, which URL-encodes it.
		paramsMap.put("ssid", NetCheck.getInstance().getSsid());
		if (mIsTelConReConn) {
			mIsTelConReConn = false;
			paramsMap.put("refresh", "true");
		}
		if (Global.getGwId() != null) {
			paramsMap.put("gw_id", Global.getGwId());
		}
		// 如果是通过微信或支付宝来验证信息，授权类型改成temp_wxpay请求验证信息
		if (SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.ISALIWEIXINPAY.getValue())) {
			L.s("handleAuthPrevilege.auth_type:temp_wxpay");
			paramsMap.put("auth_type", "temp_wxpay");
		}

		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_NETWORKPRIVILEGE,
				paramsMap, new UICallback<NetWorkPrevilege>() {

					@Override
					public void call(CallResult<NetWorkPrevilege> results) {
						Log.e("onekey", "handleAuthPrevilege + " + "result = "
								+ results.toString());

						if (results.isSuccess()) {

							NetWorkPrevilege previlege = results.getObj();
							// The result is stored even when it is null, which replaces any
							// earlier privilege.
							Global.setNetworkPrivilege(previlege);
							Log.e("onekey", "netWorkPrevilege = " + previlege);
							if (previlege != null) {
								doRefreshProgress(WlanLayout.PROGRESS.AUTO_CERTIFY);
								// Posted to this handler, so the next step runs on the same thread
								// after this callback returns.
								obtainMessage(NormalNetWorkHandler.TYPE_CONNECTING_NORMAL_GET_GATE)
								.sendToTarget();
							} else {
								// A successful call with no privilege sets the UI from the user's
								// package: a status update if time remains, or an exchange status
								// if it has run out. Without a logged-in user, it is handled as an
								// authorization error.
								if (Global.getUser() != null) {
									Log.e("onekey","needsShowExchangeDialog = " + needsShowExchangeDialog());
									if (!needsShowExchangeDialog()) {
										updateWifiStatus();
									} else {
										Log.e("god", TAG + " + " + "handleAuthPrevilege");
										doShowExchangeDialog();
									}
								} else {
									obtainMessage(TYPE_CONN_EROOR_CONTROLER, ERROR_CONNECTING_AUTHORPREVILEGE, 0).sendToTarget();
								}
							}
						} else {
							obtainMessage(TYPE_CONN_EROOR_CONTROLER, ERROR_CONNECTING_AUTHORPREVILEGE, 0).sendToTarget();
						}


					}
				});

	}

	private void handleConnectToNet(Message msg) {
		L.s("handleConnectToNet");
		// 显示联网的图标
		doRefreshStatus(WlanLayout.STATUS_NET_CONNECTING);
		prepareForConnecting();
		// 连着热点，但是没有上外网权限
		if (NetCheck.getInstance().isCynoto()
				&& !NetCheck.getInstance().isAdmitNet()) {
			doCheckWifi();
			// 不连着热点
		} else {
			tryToConnectNearByWifi();
		}
		// Cleared after every attempt, including those where prepareForConnecting had just set it
		// true.
		mIsFirstConnect = false;
	}

	private void handleChangeWifi() {
		L.s("handleChangeWifi");
		// 初始化代发热点
		mTargetApInfo = null;
		// The scan is requested first. The Wi-Fi check starts only when already on the app's
		// hotspot.
		mWifiController.scan();
		if (NetCheck.getInstance().isCynoto()) {
			doCheckWifi();
		}
	}


	protected void handleError(Message msg) {
		switch (msg.arg1) {
			case ERROR_CONNECTING_AUTHORPREVILEGE:
			case ERROR_CONNECTING_REAUTHORPREVILEGE: {
				// With access already granted, only the status is refreshed. Otherwise the WeChat
				// or Alipay progress is closed when the pay-auth flag is set: WeChat when
				// STARTWEIXIN is true, Alipay when it is not.
				if (NetCheck.getInstance().isAdmitNet()) {
					showAdmitNetStatus();
				} else {
					if (SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.ISALIWEIXINPAY.getValue())) {
						if (SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.STARTWEIXIN.getValue())) {
							WeiXinUtils.closeWeixinProgress(true);
						} else {
							AlipayUtils.closeAlipayProgress(true);
						}
					}
				}
				break;
			}
			case ERROR_AUTO_CHECK_NEARBY_WIFI:
			case ERROR_AUTO_CONNECT_WIFI: {
				if (NetCheck.getInstance().isAdmitNet()) {
					showAdmitNetStatus();
				} else {
					// The dialog text includes the application name read from mActivity.
					showDialogOnUI("上网认证失败，请更换其他" + AppUtils.getApplicationName(mActivity) + "热点连接后再试");
					if (SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.ISALIWEIXINPAY.getValue())) {
						if (SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.STARTWEIXIN.getValue())) {
							WeiXinUtils.closeWeixinProgress(true);
						} else {
							AlipayUtils.closeAlipayProgress(true);
						}
					}
				}
				break;
			}
		}
	}


	public void handleNetPrevilege() {
		HashMap<String, Object> paramsMap = new HashMap<String, Object>();
		String ssid = NetCheck.getInstance().getSsid();
		// A null or empty SSID is omitted from the request. An encoding failure is only logged,
		// which also leaves the SSID out.
		if (!TextUtils.isEmpty(ssid)) {
			try {
				paramsMap.put("ssid", URLEncoder.encode(ssid, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				L.s("NetWorkHandler handleNetPrevilege e = " + e.toString());
			}
		}

		if (Global.getGwId() != null) {
			paramsMap.put("gw_id", Global.getGwId());
		}
		ApiGlobal.executeApiForUI(ApiType.TYPE_GET_NETWORKPRIVILEGE, paramsMap,
				new UICallback<NetWorkPrevilege>() {

					@Override
					public void call(CallResult<NetWorkPrevilege> result) {
						// Success only stores the privilege. On failure with a logged-in user,
						// Wi-Fi on, free Wi-Fi present and time remaining, the status is refreshed
						// and the method returns before mPreTime is stamped.
						if (result.isSuccess()) {
							NetWorkPrevilege obj = result.getObj();
							Global.setNetworkPrivilege(obj);
						} else {
							if (Global.getUser() != null) {
								if (WifiControler.getInstance().isWifiEnabled()
										&& mWifiController.hasFreeWifi()) {
									if (!needsShowExchangeDialog()) {
										updateWifiStatus();
										return;
									} else {
										Log.e("handleNetPrevilege", "handleNetPrevilege");
									}
								}
							}

						}
						mPreTime = System.currentTimeMillis();
					}
				});
	}

	protected void doCheckWifi() {
		L.s("NetWorkHandler.doCheckWifi");
		doRefreshProgress(WlanLayout.PROGRESS.AUTO_CONNECTING);
		// The heartbeat URL comes from the app config, which must be non-null here. Each call
		// starts a new CheckWifiThread with this handler as its first argument.
		String serverHost = Global.getAppConfig().getHeartUrl();
		new CheckWifiThread(this, serverHost, null, 1).start();
	}

	/**
	 * 判断是否联网成功（是否任意联网）
	 */
	protected void handleCheckFreeWifiConnect() {
		updateWifiStatus();
	}

	/**
	 * 检查环境(WIFI开关是否打开、互联网权限是否被禁、是否连着任意WIFI)
	 */
	protected void handleCheckEnv() {
		if (checkIfValidateEnv()) {
			// 继续上一步
			doCheckNetPrevilege();
		}
	}

	/**
	 * 根据联网权限和当前热点刷新网络状态显示
	 */
	protected void updateWifiStatus() {
		// With access: the app's hotspot shows connected; another network shows
		// connected-elsewhere, or no-free-wifi when none exists. Without access: the app's hotspot
		// shows one-key-connect; another network shows one-key-connect when free Wi-Fi exists and
		// no-free-wifi otherwise.
		if (NetCheck.getInstance().isAdmitNet()) {
			if (NetCheck.getInstance().isCynoto()) {
				doRefreshStatus(WlanLayout.STATUS_NET_CONNECTED);
			} else {
				if (!mWifiController.hasFreeWifi())
					doRefreshStatus(WlanLayout.STATUS_NO_FREEWIFI);
				else {
					doRefreshStatus(WlanLayout.STATUS_NET_NON_CYNOTO_CONNECTED);

				}
			}
		} else {
			if (NetCheck.getInstance().isCynoto()) {
				doRefreshStatus(WlanLayout.STATUS_ONEKEY_TO_NET);
			} else {
				if (!mWifiController.hasFreeWifi())
					doRefreshStatus(WlanLayout.STATUS_NO_FREEWIFI);
				else {
					doRefreshStatus(WlanLayout.STATUS_ONEKEY_TO_NET);
				}
			}
		}
	}

	/**
	 * 检查权限是否可用
	 */
	private void doCheckNetPrevilege() {
		// Nothing happens without a logged-in user. With time remaining, the status is not
		// overwritten while a connection is in progress.
		if (Global.getUser() != null) {
			// 有免费套餐，且未过期
			if (!needsShowExchangeDialog()) {
				if (mWlanLayout.getCurrentStatus() != WlanLayout.STATUS_NET_CONNECTING) {
					updateWifiStatus();
				}
			} else {
				// 已有到期时间时显示过期状态
				if (Global.getUser().getNetEndFull() > 0)
					doRefreshStatus(WlanLayout.STATUS_NO_TIME);
				if (!mIsFirstConnect) {
					Log.e("god", TAG + " + " + "doCheckNetPrevilege");
				}

			}

		}
	}

	/**
	 * 显示兑换服务框
	 * 
	 */
	private void doShowExchangeDialog() {
		// 300积分就可以兑换
		if (Global.getUser().getvScore() >= 300) {
			Log.e("god", TAG + " + " + "doShowExchangeDialog");

			// The threshold is inclusive: a score of 300 enables charging and 299 disables it.
			doRefreshStatus(WlanLayout.STATUS_NO_TIME_ENABLE_CHARGE);
			// 积分不足
		} else {

			doRefreshStatus(WlanLayout.STATUS_NO_TIME_DISABLE_CHARGE);
		}
	}

	/**
	 * 上网期限已过且不是新用户时需要显示兑换框
	 * 
	 * @return
	 */
	private boolean needsShowExchangeDialog() {
		// The stored end is multiplied by 1000 and compared with the current time in milliseconds,
		// so the stored end is taken to be in seconds. An end of 0 is always in the past, so any
		// non-newbie with no end time needs the dialog. Global.getUser() must be non-null; every
		// caller checks it first.
		return System.currentTimeMillis() > Global.getUser().getNetEndFull() * 1000
				&& !Global.isNewBie();
	}

	/**
	 * 尝试就连接就近的优质热点
	 */
	private void tryToConnectNearByWifi() {
		L.s("tryToConnectNearByWifi");
		// 更新WifiApList
		doRefreshProgress(WlanLayout.PROGRESS.UPDATE_APLIST);
		// 筛选免费热点
		mFreeWifiList = mWifiController.getFreeWifiList();
		// A single hotspot that is already the connected BSSID is only checked; any other single
		// hotspot gets connected. With several hotspots, those that have an SSID are also recorded
		// in mApList. An empty or null list asks the user to pick a network.
		if ((mFreeWifiList != null) && mFreeWifiList.size() > 0) {
			// 如果离要连热点有多个就要去过滤
			if (mFreeWifiList.size() == 1) {
				// getbSSid must be non-null here, or equals throws.
				if (mFreeWifiList.get(0).getbSSid()
						.equals(NetCheck.getInstance().getBSSID())) {
					doCheckWifi();
				} else {
					doConnectNearByFreeWifi();
				}
			} else {
				for (int i = 0; i < mFreeWifiList.size(); i++) {
					WifiControler.WifiUnit wifiUnit = mFreeWifiList.get(i);
					// Units without an SSID stay in mFreeWifiList, so doConnectNearByFreeWifi can
					// still choose them.
					if (wifiUnit.getSsid() != null) {
						ApInfo apInfo = new ApInfo(wifiUnit.getSsid(), 0,
								wifiUnit.getLevel());
						mApList.add(apInfo);
					}
				}
				doConnectNearByFreeWifi();
			}
			// 没有免费的WIFI区连接
		} else {
			showPickWifiDialogOnUI(R.string.wlan_pick_unknown_wifi);
		}
	}

	/**
	 * 尝试连接就近免费的WIFI
	 */
	private void doConnectNearByFreeWifi() {
		L.s("doConnectNearByFreeWifi");
		doRefreshProgress(WlanLayout.PROGRESS.AUTO_CHOOSE);

		// 跳过当前已连接的热点，连接第一个其他热点
		int i = 0;
		// Takes the first entry whose BSSID differs from the current one. For example, with
		// [current, B, C], index 0 is skipped, B is added, and the loop breaks. If every entry
		// matches the current BSSID, the loop ends without acting.
		while (i < mFreeWifiList.size()) {
			WifiControler.WifiUnit wifiUnit = mFreeWifiList.get(i);
			if (wifiUnit.getbSSid().equals(NetCheck.getInstance().getBSSID())) {
				i++;
				continue;
			}
			// When the network cannot be added, its entry is removed and the user is asked to pick
			// a network by hand.
			if(mWifiController.addNetwork(wifiUnit)){
				doCheckWifi();
			}else{
				mWifiController.removeNetWork(wifiUnit);
				// 显示初试联网的提示
				showPickWifiDialogOnUI(R.string.wlan_first_connect_msg);
			}
			break;
		}
	}



	/**
	 * 准备连接
	 */
	private void prepareForConnecting() {
		// 初始化mApList
		if (mApList != null && mApList.size() > 0) {
			mApList.clear();
		}
		// NetCheck's getSsid is called twice, and both calls must return the same value for the
		// check to be meaningful.
		if ((NetCheck.getInstance().getSsid()!=null)&&( NetCheck.getInstance().getSsid().contains(AppUtils.getDafengWifiTag()))){
			mIsFirstConnect = true;
		}
	}

	/**
	 * 验证是否是有效环境
	 *
	 * @return
	 */
	private boolean checkIfValidateEnv() {
		// 是否WIFI开关打开或是否有可用wifi之上
		if (!WifiControler.getInstance().isWifiEnabled()) {
			doRefreshStatus(WlanLayout.STATUS_WIFI_DISABLE);
		} else if (!mWifiController.hasFreeWifi()) {
			doRefreshStatus(WlanLayout.STATUS_NO_FREEWIFI);
		} else {
			// Checked only once Wi-Fi is on and free Wi-Fi exists. Context.checkPermission is used
			// with this process's own pid and uid.
			if (PackageManager.PERMISSION_DENIED == mActivity.checkPermission(
					"android.permission.INTERNET", Process.myPid(),
					Process.myUid())) {
				Log.e(TAG, "PackageManager.PERMISSION_DENIED");
				doRefreshStatus(WlanLayout.STATUS_NO_WIFI_PERMISSION);
			} else {

				return true;
			}
		}

		// Each of the three failures has already posted its own status before this point.
		return false;
	}
}
