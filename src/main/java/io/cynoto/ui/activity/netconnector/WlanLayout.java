/*
 * Shows the home screen's one-key Wi-Fi panel and drives the connection flow behind it. It
 * switches between a connect view and a success view by a status code, and shows the error,
 * network-pick and charge dialogs. The constructor casts the context to HomeActivity and starts a
 * ConnectorBackgroundThread. Connection work goes to that thread as Messages, routed by
 * mCurrentWifi to its normal or Dafeng handler, while mHandler hands each message it receives to
 * handleMsg. setFragment must run before the status methods, because it adds the child views, sets
 * the WifiControler and builds the charge dialogs that refreshView and the click handler use.
 */
package io.cynoto.ui.activity.netconnector;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.Toast;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.ApInfo;
import io.cynoto.bean.NetInfo;
import io.cynoto.bean.PushMessage;
import io.cynoto.bean.statistical.BaseListener;
import io.cynoto.constants.aidl.ServiceEventType;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.initial.connected.RefreshUserInfo;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.activity.task.TaskListActivity;
import io.cynoto.ui.fragment.CynoToFragment;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.ui.view.NetConnectView;
import io.cynoto.ui.view.NetSuccessView;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.UMengUtils;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.WifiControler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Suppresses the lint warning for mHandler, an inner Handler that keeps a reference to this
 * layout; onDetachedFromWindow removes its pending messages and callbacks.
 */
@SuppressLint("HandlerLeak")
public class WlanLayout extends LinearLayout {

	//handler的消息，目前只是简单区分
	public static final int SHOW_POP = 1001;
	/**
	 * handleMsg reads msg.obj as a String for SHOW_DIALOG (dialog text) and for
	 * SHOW_NETWORK_ERROR_DIALOG (error title), and as an Integer for REFRESH_STATUS (new status)
	 * and for SHOW_NETWORK_AUTH_FAILED (error type).
	 */
	public static final int SHOW_DIALOG = 1002;
	public static final int SHOW_NETWORK_PICK_DIALOG = 1003;
	public static final int REFRESH_STATUS = 1004;
	public static final int REFRESH_PROGRESS = 1005;
	public static final int REFRESH_NETPREVILEGE = 1006;
	public static final int REFRESH_MSGCOUNT = 1007;
	public static final int SHOW_NETWORK_ERROR_DIALOG = 1008;
	public static final int WINDOW_FOCUS_CHANGED = 1009;
	public static final int SHOW_NETWORK_AUTH_FAILED = 1010;

	//当前界面的状态
	public static final int STATUS_WIFI_DISABLE = 100;
	/**
	 * refreshView shows the success view only for STATUS_NET_CONNECTED, and shows a charge dialog
	 * only for the two NO_TIME_*_CHARGE codes. The click handler opens Wi-Fi only for
	 * STATUS_WIFI_DISABLE; every other status shows the connect view.
	 */
	public static final int STATUS_NO_WIFI_PERMISSION = 101;
	public static final int STATUS_NO_FREEWIFI = 102;
	public static final int STATUS_NO_TIME = 103;
	public static final int STATUS_NO_TIME_ENABLE_CHARGE = 104;
	public static final int STATUS_NO_TIME_DISABLE_CHARGE = 105;
	public static final int STATUS_ONEKEY_TO_NET = 106;
	public static final int STATUS_NET_CONNECTING = 107;
	public static final int STATUS_NET_CONNECTED = 108;
	public static final int STATUS_NET_NON_CYNOTO_CONNECTED = 109;

	/**
	 * Used both as a message code and as a status. initView(0) stores a status that matches none
	 * of the STATUS_* codes, so refreshView falls back to the connect view with CONNECT_WLAN.
	 */
	public static final int SUPER_RESET = 0;

	/**
	 * These labels are not final so that the static block below can replace them; it runs once at
	 * class load, so the choice holds for the whole process.
	 */
	public  static  String NON_CYNOTO_CONNECTED= "非Hi-Wifi\n网络";
	public  static  String NO_CYNOTO = "周围没有\nHi-Wifi网络";
	public  static  String TIME_OUT = "HiWifi上网\n时间已用完";
	public  static  String HAVE_CYNOTO = "周围有\nHi-Wifi网络";

	static {
		if(AppUtils.isZentaria()){
			TIME_OUT = "智联云网上网\n时间已用完";
			NON_CYNOTO_CONNECTED = "非智联云网\n网络";
			NO_CYNOTO = "周围没有\n智联云网网络";
			HAVE_CYNOTO = "周围有\n智联云网网络";
		}
	}

	//网络切换的时候选择的时哪种wifi
	private final static int WIFI_DEFAULT = 0;
	/**
	 * mCurrentWifi holds one of these. updateCurrentWifi and oneKeyToNet only ever set DAFENG or
	 * NORMAL; only prepareChangeWifi sets WIFI_DEFAULT.
	 */
	private final static int WIFI_DAFENG = 1;
	private final static int WIFI_NORMAL = 2;
	/**
	 * Texts shown on the connect view's moon button through setWlanMoon.
	 */
	public static final String CONNECT_WLAN = "点我上网";
	public static final String OPENNING_WLAN = "WLAN开启中";
	public static final String OPEN_WLAN = "打开WLAN";
	public static final String CONNECT_ING = "连接中...";
	public static final String PAUSE_WLAN = "暂停上网中";
	public static final String TIME_REMAIN = "剩余时间\n";
	public static final String WLAN_FORBID = "您禁用了\n本应用的\nWLAN权限";
	public static final String WLAN_SUCCESS = "\n上网成功";
	//画面过度用时
	public static final int ANIM_TIME = 300;
	/**
	 * Starts at 0 (SUPER_RESET). initView compares against it to decide whether the view needs a
	 * full refresh.
	 */
	public int currentStatus;
	List<WifiControler.WifiUnit> freeWifiList;
	HashMap<String, String> paramMap;
	/**
	 * Starts as WIFI_DEFAULT, so any message sent before setFragment calls updateCurrentWifi is
	 * dropped.
	 */
	private int mCurrentWifi = 0;
	/**
	 * Every network dialog that is shown is added here. When the status becomes connected,
	 * refreshView dismisses and clears all of them; dialogs closed by their own buttons stay
	 * listed until then.
	 */
	private List<AlertDialog> mNetWorkDialogs = new ArrayList<AlertDialog>();
	private DialogADView mEnableChargeDialog = null;
	private DialogADView mDisableChargeDialog = null;
	float oldDegree = 0.0F;
	float oldFromY = 1.0F;
	float oldFromX = 0.0F;
	float currentRate = 1.0F;
	/**
	 * Static, so shared by every instance. isOpenWifiClick is set when the user taps to turn Wi-Fi
	 * on; a later WINDOW_FOCUS_CHANGED then sets isNeedCheckWifiStatus, which lets the polling
	 * runnable give up if Wi-Fi is still disabled.
	 */
	private static boolean isNeedCheckWifiStatus = false;
	private static boolean isOpenWifiClick = false;
	private NetSuccessView mNetSuccessView;
	private NetConnectView mNetConnectView;
	private HomeActivity mActivity;
	private CynoToFragment mWifiFragment;
	private WifiControler mWifiController;
	private NetInfo mNetInfo;
	private ConnectorBackgroundThread mBackgroundThread;


	public WlanLayout(Context context) {
		this(context, null);
	}

	public WlanLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The context must be a HomeActivity, or this cast throws ClassCastException. The
		// background thread is started once per instance here and told to stop when the view is
		// detached.
		mActivity = (HomeActivity)context;
		mBackgroundThread = new ConnectorBackgroundThread(mActivity,this);
		mBackgroundThread.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the Wi-Fi polling runnable and any queued UI messages, so none of them touch the
		// views after detach.
		mHandler.removeCallbacksAndMessages(null);
		// 释放后台连接线程
		if (mCurrentWifi == WIFI_DEFAULT) {
			// With WIFI_DEFAULT, sendMessageToBackgroundThreadDelayed would drop the destroy
			// message; switching to NORMAL makes sure a handler receives it.
			mCurrentWifi = WIFI_NORMAL;
		}
		Message msg = new Message();
		msg.what = NetWorkHandler.TYPE_DESTROY_THREAD;
		sendMessageToBackgroundThread(msg);
	}

	/**
	 * Order matters: mWifiController and the inflated views must exist before setWlanMoon and the
	 * status refreshes use them. The charge dialogs are built here so refreshView can show them
	 * later, and mCurrentWifi is classified from the SSID current at this point.
	 */
	public void setFragment(CynoToFragment wifiFragment) {
		mWifiFragment = wifiFragment;
		mWifiController = WifiControler.getInstance();
		addView(
				getView(),
				new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,
						(int)mActivity.getResources().getDimension(R.dimen.indexfragment_wlanlayout_height))
				);
		refreshWifiState();
		mWifiFragment.refreshWlanTag();
		setWlanMoon(CONNECT_WLAN);

		initEnableChargeDialog();
		initDisableChareDialog();
		updateCurrentWifi();
	}

	/**
	 * Inflates layout_wlan and keeps its two child views. Only the connect view gets
	 * clickListener.
	 */
	private View getView() {
		View baseLayout = View.inflate(mActivity, R.layout.layout_wlan, null);
		mNetConnectView = (NetConnectView) baseLayout.findViewById(R.id.net_connect_view);
		mNetSuccessView = (NetSuccessView) baseLayout.findViewById(R.id.net_success_view);
		mNetSuccessView.refresh();
		mNetConnectView.setClickListener(clickListener);
		return baseLayout;
	}

	/**
	 * Handles taps on the wave or the moon. It shows CONNECT_ING, records the click, then resets
	 * the text if already connected, turns Wi-Fi on and starts polling if Wi-Fi is disabled, and
	 * otherwise starts a one-key connection.
	 */
	final BaseListener clickListener = new BaseListener() {
		@Override
		public void onClick(View view) {
			super.onClick(view);
			switch (view.getId()) {
			case R.id.wlan_wave:
			case R.id.wlan_moon:
				UMengUtils.onChirenClick(CONNECT_WLAN);
				setWlanMoon(CONNECT_ING);
				// Records the moon text at the moment of the click, together with the current
				// time.
				Global.getBaseActivity().addActivityByName(getClass().getSimpleName(),""+mNetConnectView.getMoonText(),System.currentTimeMillis());
				L.e("mCurrentWifi ,mCurrentWifi: " + currentStatus);
				if (currentStatus == STATUS_NET_CONNECTED) {
					setWlanMoon(CONNECT_WLAN);
				} else if (currentStatus == STATUS_WIFI_DISABLE) {
					setWlanMoon(OPENNING_WLAN);
					mWifiController.openWifi();
					isOpenWifiClick = true;
					// 每秒检查一次WLAN是否已打开
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// The runnable stops and restores CONNECT_WLAN when a focus change was
							// flagged and Wi-Fi is still disabled. It also stops once NetCheck
							// reports an SSID other than the no-network string. Otherwise it
							// re-posts itself every 1000 ms, so without a focus change it keeps
							// polling while Wi-Fi stays off.
							if (isNeedCheckWifiStatus && mWifiController.getWifiManager().getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
								setWlanMoon(CONNECT_WLAN);
								isOpenWifiClick = false;
								isNeedCheckWifiStatus = false;
							} else {
								String noNet = mActivity.getResources().getString(R.string.netcheck_no_net);
								if (!NetCheck.getInstance().getSsid().equals(noNet)) {
									isOpenWifiClick = false;
									isNeedCheckWifiStatus = false;
								} else {
									mHandler.postDelayed(this, 1000);
								}
							}
							
						}
					}, 1000);
					
				} else {
					oneKeyToNet();
				}
				break;
			}
		}
	};

	public int getCurrentStatus()
	{
		return this.currentStatus;
	}

	/**
	 * An SSID that contains the Dafeng tag selects the Dafeng handler. A null tag, an empty SSID
	 * or no match selects the normal one; WIFI_DEFAULT is never set here.
	 */
	private void updateCurrentWifi() {
		String dafengWifiTag = AppUtils.getDafengWifiTag();
		String ssid = NetCheck.getInstance().getSsid();
		if(dafengWifiTag != null && !TextUtils.isEmpty(ssid) && ssid.contains(dafengWifiTag)){
			//大风认证
			mCurrentWifi = WIFI_DAFENG;
		}else{
			mCurrentWifi = WIFI_NORMAL;
		}
	}

	/**
	 * Picks the handler from the current SSID in the same way as updateCurrentWifi, then asks the
	 * background thread to connect after a 1500 ms delay. When there is no usable SSID, it opens
	 * the system Wi-Fi picker instead.
	 */
	private void oneKeyToNet() {
		String dafengWifiTag = AppUtils.getDafengWifiTag();
		if (dafengWifiTag != null && !TextUtils.isEmpty(NetCheck.getInstance().getSsid()) && NetCheck.getInstance().getSsid().contains(dafengWifiTag)) {
			mCurrentWifi = WIFI_DAFENG;
			// On a Dafeng network, TYPE_CONNECT_TO_NET is sent only when ConnParams admits the
			// click, and counting starts first. The other branches send unconditionally.
			if (ConnParams.getInstance().isAdmitClick()) {
				ConnParams.getInstance().startToCount();
				Message msg = new Message();
				msg.what = NetWorkHandler.TYPE_CONNECT_TO_NET;
				sendMessageToBackgroundThreadDelayed(msg,1500);
			}
		} else {
			// A Hi-Wifi network as judged by NetCheck uses the normal handler and starts
			// ConnParams counting once the message is queued.
			if (NetCheck.getInstance().isCynoto()) {
				L.e("mCurrentWifi = WIFI_NORMAL");
				mCurrentWifi = WIFI_NORMAL;
				Message msg = new Message();
		        msg.what = NetWorkHandler.TYPE_CONNECT_TO_NET;
		        sendMessageToBackgroundThreadDelayed(msg,1500);
		        ConnParams.getInstance().startToCount();
			} else if (TextUtils.isEmpty(NetCheck.getInstance().getSsid()) 
					|| NetCheck.getInstance().getSsid().equals(mActivity.getResources().getString(R.string.netcheck_no_net))) {
                // There is no SSID or only the no-network placeholder, so the user is sent to the
                // system Wi-Fi picker; mCurrentWifi is left as it was and nothing is sent.
                Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                intent.putExtra("extra_prefs_show_button_bar", true);
                intent.putExtra("wifi_enable_next_on_connect", true);
                mActivity.startActivity(intent);
			} else {
				// Any other named network also goes through the normal handler.
				mCurrentWifi = WIFI_NORMAL;
				Message msg = new Message();
		        msg.what = NetWorkHandler.TYPE_CONNECT_TO_NET;
		        sendMessageToBackgroundThreadDelayed(msg,1500);
		        ConnParams.getInstance().startToCount();
			}
		}
	}


	/**
	 * Callers must make sure Global.getUser() is non-null; refreshView checks this. getNetEndFull
	 * is in seconds, hence the ×1000. For example, 93,780,000 ms remaining gives day 1; the
	 * remainder 7,380,000 gives hour 2, and 180,000 gives minute 3. Less than one minute, or a
	 * past end time clamped to 0, yields all zeros and restores CONNECT_WLAN.
	 */
	public void setRestTime() {

		long restTime = 0;
			restTime = Global.getUser().getNetEndFull() * 1000L - System.currentTimeMillis();
			if (restTime < 0) {
				restTime = 0;
			}

		int day = (int) (restTime / (24 * 3600 * 1000));
		restTime = restTime % (24 * 3600 * 1000);
		int hour = (int) (restTime / (3600 * 1000));
		int minute = (int) ((restTime % (3600 * 1000)) / (60 * 1000));
		if (day <= 0 && hour <= 0 && minute <=0 ) {
			setWlanMoon(CONNECT_WLAN);
		} else {
			mNetSuccessView.setTime(day, hour, minute );
		}
	}

	/**
	 * A null or empty text leaves the current label, so callers can pass values that may be empty,
	 * such as NetInfo's button description.
	 */
	public void setWlanMoon(String text) {
		if (!TextUtils.isEmpty(text))
			mNetConnectView.setMoonText(text);
	}


	/**
	 * Repeating the current status only refreshes the tag and the Wi-Fi state, so charge dialogs
	 * are not shown again. A new status is stored and refreshView rebuilds the view.
	 */
	public void initView(int status) {
		if (currentStatus == status) {
			L.e("currentStatus: " + currentStatus + " status: " + status );
			mWifiFragment.refreshWlanTag();
			refreshWifiState();
		} else {
			currentStatus = status;
			if (currentStatus == STATUS_NET_CONNECTED) {
				showNetSuccessView();
			}
			refreshView();
		}
	}

	private void showNetConnectView() {
		mNetConnectView.setVisibility(View.VISIBLE);
		mNetSuccessView.setVisibility(View.INVISIBLE);
	}

	private void showNetSuccessView() {
		mNetConnectView.setVisibility(View.INVISIBLE);
		mNetSuccessView.setVisibility(View.VISIBLE);
		mNetSuccessView.refresh();
	}

	private void refreshWifiState() {
		mWifiFragment.onRefreshWifiStatus();
	}

	boolean isProgressRotate = false;
	/**
	 * For the connected state it closes pending network dialogs, shows the remaining time or
	 * NetInfo's button text, and fires CYNOTO_IS_ADMITED with cynotoAdmited=true. For any other
	 * state it shows the connect view and, for the no-time states, the matching charge dialog.
	 */
	public void refreshView() {

		Log.e("onekey", "currentStatus = "  + currentStatus);
		if (currentStatus == STATUS_NET_CONNECTED) {
			isProgressRotate = false;

			doHideAllNetWorkDialogs();
			showNetSuccessView();
			mNetInfo = Global.getNetInfo();
			if (mNetInfo == null || TextUtils.isEmpty(mNetInfo.getEndTime())) {
				// 没有结束时间时按用户信息计算剩余时间
				if (Global.getUser() != null) {
					setRestTime();
				}
			}
			// When mNetInfo is present, getItemaction() is dereferenced directly, so it must not
			// return null.
			if (mNetInfo != null && mNetInfo.getItemaction().uri !=  null) {
				setWlanMoon(mNetInfo.getButtonDes());
			}
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("cynotoAdmited", true);
			Global.fireServiceEvent(ServiceEventType.CYNOTO_IS_ADMITED, data);
		} else {
			showNetConnectView();
			setWlanMoon(CONNECT_WLAN);
			// A charge dialog is shown only if it was built, is not already showing, the activity
			// is not finishing and the user is not paused. If the dialog is missing, already
			// showing or the activity is finishing, the method returns before the tag and Wi-Fi
			// refresh below.
			switch (currentStatus) {
			case STATUS_NO_TIME_ENABLE_CHARGE:
				Log.e("onekey", "STATUS_NO_TIME_ENABLE_CHARGE");
				if (mEnableChargeDialog != null && !mEnableChargeDialog.isShowing()
						&& !mActivity.isFinishing() && !mActivity.isFinishing()) {
					if (!Global.getUser().getIsPause()) {
						mEnableChargeDialog.show();
					}
				} else {
					return;
				}
				break;
			case STATUS_NO_TIME_DISABLE_CHARGE:
				if (mDisableChargeDialog != null
						&& !mDisableChargeDialog.isShowing() && !mActivity.isFinishing()) {
					if (!Global.getUser().getIsPause()) {
						mDisableChargeDialog.show();
					}
				} else {
					return;
				}
				break;
			}
		}
		// Reached by both branches unless a charge case returned early.
		mWifiFragment.refreshWlanTag();
		refreshWifiState();
	}

	/**
	 * Dismisses every tracked network dialog, then clears the list so the same dialogs are not
	 * dismissed again.
	 */
	private void doHideAllNetWorkDialogs() {
		for (AlertDialog networkDialog : mNetWorkDialogs) {
			networkDialog.dismiss();
		}
		mNetWorkDialogs.clear();
	}

	/**
	 * Builds a two-button dialog with the given error message. OK opens the system Wi-Fi picker
	 * and Quit just closes.
	 */
	private void showPickWifiDialog(int resIdOfErrMsg) {
		AlertDialog.Builder pickWifiDialog = new AlertDialog.Builder(mActivity);

		pickWifiDialog
		.setTitle(mActivity.getResText(R.string.loading_dialog_title))
		.setMessage(mActivity.getResText(resIdOfErrMsg))
		.setPositiveButton(mActivity.getResText(R.string.loading_dialog_ok),
				new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
				intent.putExtra("extra_prefs_show_button_bar", true);
				intent.putExtra("wifi_enable_next_on_connect", true);
				mActivity.startActivity(intent);
				dialog.dismiss();
			}
		})
		.setNegativeButton(
				mActivity.getResText(R.string.loading_dialog_quit),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Showing a dialog can throw, for instance when the activity window is no longer valid.
		// The exception is logged and the dialog is not tracked.
		try {
			mNetWorkDialogs.add(pickWifiDialog.show());
		} catch (Exception e) {
			L.s("WlanLayout showPickWifiDialog e = " + e.toString());
		}

	}

	/**
	 * Maps an auth error type from NormalNetWorkHandler to its message. An unknown type leaves the
	 * message empty. Retry re-sends the nearby-Wi-Fi connect request; the other button opens the
	 * system picker.
	 */
	private void showNetWorkErrorDialog(Integer type) {

		String dialogTitle = mActivity.getResText(R.string.err_dialog_title_auth_failed);
		String dialogMessage = "";
		String positiveButtonText = mActivity.getResText(R.string.err_dialog_connect_to_internet_timeout_positive_text);
		String negativeButtonText = mActivity.getResText(R.string.err_dialog_connect_to_internet_timeout_negative_text);


		// Switching on an Integer unboxes it, so type must not be null.
		switch (type) {
		case NormalNetWorkHandler.ERROR_CONNECTING_NORMAL_AUTHORPREVILEGE:
			dialogMessage = mActivity.getResText(R.string.err_dialog_msg_connecting_normal_authorprevilege);
			break;
		case NormalNetWorkHandler.ERROR_CONNECTING_NORMAL_CERTIFY_DOG:
			dialogMessage = mActivity.getResText(R.string.err_dialog_msg_connecting_normal_certify_dog);
			break;
		case NormalNetWorkHandler.ERROR_CONNECTING_NORMAL_CERTIFY_GATE:
			dialogMessage = mActivity.getResText(R.string.err_dialog_msg_connecting_normal_certify_gate);
			break;
		case NormalNetWorkHandler.ERROR_CONNECTING_NORMAL_GET_GATE:
			dialogMessage = mActivity.getResText(R.string.err_dialog_msg_connecting_normal_get_gate);
			break;
		}

		AlertDialog.Builder errorDialog = new AlertDialog.Builder(mActivity)
		.setTitle(dialogTitle)
		.setMessage(dialogMessage);
		{
			errorDialog.setPositiveButton(
					positiveButtonText,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 重新进行普通认证连接
							Message msg = new Message();
							msg.what = NetWorkHandler.TYPE_REAUTO_CONNECT_NEARBY_WIFI;
							sendMessageToBackgroundThread(msg);
							dialog.dismiss();
						}
					});
			errorDialog.setNegativeButton(
					negativeButtonText,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									WifiManager.ACTION_PICK_WIFI_NETWORK);
							intent.putExtra("extra_prefs_show_button_bar", true);
							intent.putExtra("wifi_enable_next_on_connect", true);
							mActivity.startActivity(intent);
							dialog.dismiss();
						}
					});
		}
		try {
			mNetWorkDialogs.add(errorDialog.show());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * errTitle must be non-null, since equals is called on it. Timeout titles advance Global's
	 * error counter: at 0, 1 or 2 it is incremented and a retry dialog shows. At 3 it resets to 0
	 * and a contact-service dialog shows instead, so every fourth timeout in a row asks the user
	 * to call.
	 */
	private synchronized void showNetWorkErrorDialog(String errTitle) {

		String dialogTitle = errTitle;
		String dialogMessage = "";
		String positiveButtonText = mActivity.getResText(R.string.loading_dialog_ok);
		String negativeButtonText = mActivity.getResText(R.string.loading_dialog_quit);


		if (errTitle.equals(mActivity.getResText(R.string.err_dialog_title_connect_to_internet_timeout))) {
			if (Global.getConnectErrorTime() < 3) {
				Global.setConnectErrorTime(Global.getConnectErrorTime() + 1);
				dialogTitle = errTitle;
				dialogMessage = mActivity.getResText(R.string.err_dialog_msg_connect_to_internet_timeout);
				positiveButtonText = mActivity.getResText(R.string.err_dialog_connect_to_internet_timeout_positive_text);
				negativeButtonText = mActivity.getResText(R.string.err_dialog_connect_to_internet_timeout_negative_text);
			} else {
				Global.setConnectErrorTime(0);
				dialogTitle = mActivity.getResText(R.string.err_dialog_connect_to_internet_contact_service);
				dialogMessage = "一直上不了网别着急，可以拨打客服电话寻求帮助哦！";
				positiveButtonText = mActivity.getResText(R.string.loading_dialog_quit);
				negativeButtonText = mActivity.getResText(R.string.err_dialog_connect_to_internet_call_service);
			}
		} else if (errTitle.equals(mActivity.getResText(R.string.err_dialog_title_connect_to_internet_congestion))) {
			dialogTitle = errTitle;
			dialogMessage = mActivity.getResText(R.string.err_dialog_msg_connect_to_internet_congestion);
			positiveButtonText = mActivity.getResText(R.string.err_dialog_connect_to_internet_congestion_positive_text);
			negativeButtonText = mActivity.getResText(R.string.err_dialog_connect_to_internet_congestion_negative_text);
		}


		AlertDialog.Builder errorDialog = new AlertDialog.Builder(mActivity)
		.setTitle(dialogTitle)
		.setMessage(dialogMessage);
		// The free-Wi-Fi list is read when the dialog is built and decides which buttons it gets.
		final List<WifiControler.WifiUnit> freeWifiList = mWifiController
				.getFreeWifiList();
		// A counter of 0 selects dismiss and dial buttons. This applies to any title that arrives
		// while the counter is 0, not only to the contact-service case.
		if (Global.getConnectErrorTime() == 0 ) {
			errorDialog.setPositiveButton(
					positiveButtonText,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			errorDialog.setNegativeButton(
					negativeButtonText,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Uri uri;
							if (AppUtils.isZentaria()) {
								uri = Uri.parse("tel:4000000000");
							} else {
								uri = Uri.parse("tel:4000000000");
							}
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							mActivity.startActivity(intent);
							dialog.dismiss();
						}
					});
		} else if (freeWifiList!=null && freeWifiList.size()>0){
			errorDialog.setPositiveButton(
					positiveButtonText,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Message msg = new Message();
							msg.what = NetWorkHandler.TYPE_REAUTO_CONNECT_NEARBY_WIFI;
							sendMessageToBackgroundThread(msg);
							dialog.dismiss();
						}
					});
			errorDialog.setNegativeButton(
					negativeButtonText,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									WifiManager.ACTION_PICK_WIFI_NETWORK);
							intent.putExtra("extra_prefs_show_button_bar", true);
				            intent.putExtra("wifi_enable_next_on_connect", true);
							mActivity.startActivity(intent);
							dialog.dismiss();
						}
					});
		} else {
			// With no free network, there is only a single neutral button, using the negative
			// text, that opens the system picker.
			errorDialog.setNeutralButton(
					negativeButtonText,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									WifiManager.ACTION_PICK_WIFI_NETWORK);
							intent.putExtra("extra_prefs_show_button_bar", true);
				            intent.putExtra("wifi_enable_next_on_connect", true);
							mActivity.startActivity(intent);
							dialog.dismiss();
						}
					});
		}
		try {
			mNetWorkDialogs.add(errorDialog.show());
		} catch (Exception e) {
			L.s("WlanLayout showNetWorkErrorDialog e = " + e.toString());
		}
	}

	/**
	 * Runs on mHandler's thread. The three error cases first reset the status to
	 * STATUS_ONEKEY_TO_NET, so the connect view sits under the dialog.
	 */
	public void handleMsg(Message msg) {
		switch (msg.what) {
		case SUPER_RESET:
			initView(SUPER_RESET);
			break;
		// A BaseActivity message code, separate from the status constant with the same value.
		case BaseActivity.MSG_NET_CHANGE: // 网络变化
			// Reclassifies the network and, unless it is WIFI_DEFAULT, tells the active background
			// handler that the network changed.
			Log.e("god", "WlanLayout + Msg.NET_CHANGE");
			prepareChangeWifi();
			break;
		case SHOW_NETWORK_ERROR_DIALOG:
			initView(STATUS_ONEKEY_TO_NET);
			String errTitle = (String) msg.obj;
			showNetWorkErrorDialog(errTitle);
			break;
		case SHOW_DIALOG:
			String dialogText = (String) msg.obj;
			showDialog(dialogText);
			break;
		case SHOW_NETWORK_PICK_DIALOG:
			initView(STATUS_ONEKEY_TO_NET);
			// Reuses the timeout title, so this case also advances the connect-error counter.
			showNetWorkErrorDialog(mActivity.getResText(R.string.err_dialog_title_connect_to_internet_timeout));
			break;
		case REFRESH_STATUS:
			int newStatus = (Integer) msg.obj;
			initView(newStatus);
			break;
		case REFRESH_PROGRESS:
			// Progress updates only change the label while connecting; the PROGRESS value in obj
			// is not shown.
			if (currentStatus == STATUS_NET_CONNECTING) {
				PROGRESS obj = (PROGRESS) msg.obj;
				setWlanMoon(CONNECT_ING);
			}
			break;
		case REFRESH_NETPREVILEGE:
			// Message.obtain copies the message because the original still belongs to the Looper
			// dispatching it; sending a message that is still in use throws.
			sendMessageToBackgroundThread(Message.obtain(msg));
			break;
		case WINDOW_FOCUS_CHANGED:
			if (isOpenWifiClick) {
				// Only matters after an open-Wi-Fi tap; it lets the polling runnable stop if Wi-Fi
				// stayed off.
				isNeedCheckWifiStatus = true;
			}
			break;
		case SHOW_NETWORK_AUTH_FAILED:
			initView(STATUS_ONEKEY_TO_NET);
			Integer type = (Integer) msg.obj;
			showNetWorkErrorDialog(type);
			break;
		}
	}

	/**
	 * Reclassifies the network after a change. An SSID with no tag match that is not a Hi-Wifi
	 * network sets WIFI_DEFAULT and returns, so later background messages are dropped until a
	 * reclassification. Otherwise the matching handler is activated before TYPE_MSG_CHANGE_WIFI is
	 * sent.
	 */
	private void prepareChangeWifi() {
		String dafengWifiTag = AppUtils.getDafengWifiTag();
		if (dafengWifiTag != null && NetCheck.getInstance().getSsid().contains(dafengWifiTag)) {
			mCurrentWifi = WIFI_DAFENG;
			mBackgroundThread.setDafengNetWorkHandlerActive();
		}else{
			if(!NetCheck.getInstance().isCynoto()) {
				mCurrentWifi = WIFI_DEFAULT;
				return;
			}
			mCurrentWifi = WIFI_NORMAL;
			mBackgroundThread.setNormalNetWorkHandlerActive();
		}
		Message msg = new Message();
		msg.what = NetWorkHandler.TYPE_MSG_CHANGE_WIFI;
		sendMessageToBackgroundThread(msg);
	}

	private void sendMessageToBackgroundThread(Message msg){
		// A delay of 0 queues the message at once on the handler chosen by mCurrentWifi.
		sendMessageToBackgroundThreadDelayed(msg, 0);
	}

	/**
	 * Routes by mCurrentWifi: normal and Dafeng messages go to their own handlers. While
	 * mCurrentWifi is WIFI_DEFAULT, nothing is sent.
	 */
	private void sendMessageToBackgroundThreadDelayed(Message msg, int delayMills){
		if(mCurrentWifi == WIFI_NORMAL){
			L.e("mCurrentWifi: " + mCurrentWifi);
			mBackgroundThread.getNormalNetWorkHandler().sendMessageDelayed(msg, delayMills);
		} else if(mCurrentWifi == WIFI_DAFENG){
			L.e("mCurrentWifi: " + mCurrentWifi);
			mBackgroundThread.getDafengNetWorkHandler().sendMessageDelayed(msg, delayMills);
		}
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this view, normally
	 * the UI thread, so handleMsg can touch views.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			WlanLayout.this.handleMsg(msg);
		}
	};

	/**
	 * 系统消息
	 */
	private void showDialog(String detail) {
		// Wraps the text in a one-button PushMessage and lets the activity show it through its own
		// message dialog.
		PushMessage pushMessage = new PushMessage();
		pushMessage.setTitle("提示");
		pushMessage.setDetail(detail);
		PushMessage.Button button = new PushMessage.Button();
		button.setType("");
		button.setText("确定");
		pushMessage.getButtons().add(button);
		mActivity.showMsgDialog(pushMessage);

	}

	/**
	 * Copies the apid, SSID and signal of an ApInfo and adds a timestamp. As an inner class it
	 * needs a WlanLayout instance to be created.
	 */
	public class TimeApInfo extends ApInfo {
		private long time;

		public TimeApInfo() {
		}

		public TimeApInfo(ApInfo apInfo, long time) {
			setApid(apInfo.getApid());
			setSsid(apInfo.getSsid());
			setSignal(apInfo.getSignal());
			setTime(time);
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}
	}

	public enum PROGRESS {
		/**
		 * Each step of the connection pairs a label with its share of the progress bar, from 0 to
		 * 1.
		 */
		UPDATE_APLIST("正在请求\n服务器WiFi列表", 0), AUTO_CHOOSE("正在自动选择\n最优WiFi", 0), AUTO_CONNECTING(
				"正在连接AP设备", 0.1f), AUTO_GET_ACCOUNT("正在获取\n上网账号", 0.2f), GET_LOGIN_URL(
						"正在获取\n登陆地址", 0.3f), AUTO_CERTIFY("正在验证\n上网账号", 0.67f), CERTIFY_SUCCESS(
								"验证成功", 1);

		private String action;
		private float progress;

		private PROGRESS(String action, float progress) {
			this.action = action;
			this.progress = progress;
		}

		public String getAction() {
			return action;
		}

		public float getProgress() {
			return progress;
		}

	}

	/**
	 * Implements start and repeat as no-ops so that subclasses need only supply onAnimationEnd.
	 */
	public abstract class MyAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Asks the server to exchange points for one day of access. On success it shows a toast,
	 * starts a one-key connection again and reloads user info; a failure is ignored.
	 */
	private void exchangeOneDayTime() {
		Log.e("exchangeOneDayTime", "exchangeOneDayTime");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("day", "1");

		UICallback<Void> wlanCallback = new UICallback<Void>() {

			@Override
			public void call(CallResult<Void> result) {
				if(result.isSuccess()){
					Toast.makeText(mActivity, "兑换成功！", Toast.LENGTH_SHORT).show();
					oneKeyToNet();
					new RefreshUserInfo().initialize();
				}
			}
		};

		ApiGlobal.executeApiForUI(ApiType.TYPE_POST_AUTO_EXCHANGE, params, wlanCallback);

	}

	private void initEnableChargeDialog() {

		// Only created here; refreshView shows it for STATUS_NO_TIME_ENABLE_CHARGE. The message
		// inserts the app's score name into the format string.
		mEnableChargeDialog = new DialogADView.Builder(mActivity)
		.setTitle(R.string.activity_setting_autoexchange_title)
		.setMessage(
				String.format(
						getResources().getString(
								R.string.activity_setting_autoexchange_content),
								AppUtils.getScoreName()))
								.setPositiveButton(R.string.activity_setting_autoexchange,
										new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										exchangeOneDayTime();

										dialog.dismiss();

									}
								})
								.setNegativeButton(
										R.string.activity_setting_autoexchange_nextshow,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}).create();

	}

	private void initDisableChareDialog() {

		// Shown for STATUS_NO_TIME_DISABLE_CHARGE. Buy time opens the charge page from the app
		// config's mobile base URL in a WebView, the middle button opens the task list, and the
		// last button just closes.
		mDisableChargeDialog = new DialogADView.Builder(mActivity)
		.setTitle(R.string.activity_setting_autoexchange_help)
		.setMessage(R.string.activity_setting_autoexchange_help_content)
		.setPositiveButton(
				R.string.activity_setting_autoexchange_help_buytime,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(mActivity, WebviewActivity.class);
						intent.putExtra("url", Global.getAppConfig().getMobile()
								+ mActivity.CHARGE_TIME);
						mActivity.startActivity(intent);
						dialog.dismiss();
					}
				})
				.setNegativeButton(
						R.string.activity_setting_autoexchange_help_shutdown,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						})
						.setMiddleButton(
								R.string.activity_setting_autoexchange_help_maketime,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Intent intent = new Intent(mActivity,
												TaskListActivity.class);
										mActivity.startActivity(intent);
										dialog.dismiss();
									}
								}).setMiddleButtonVisble(true).create();

	}
}
