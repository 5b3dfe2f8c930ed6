/*
 * Tracks the current connection in a singleton and reacts to changes. checkState reads the active
 * network, records SSID, MAC and BSSID (the mobile subtype name fills all three), and flags a
 * change when these or the connection type differ from the last call. Every call refreshes the
 * user monitor's flags and UA and enables downloading only on WiFi. On a change it decides from
 * SSID tags or FreeWifiUnitDAO whether the network is a cynoto network, notifies the base activity
 * or starts a CheckWifiThread, and on WiFi runs a heartbeat request in a thread that sets
 * isAdmitNet or isCynoto.
 */
package io.cynoto.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import zentaria.hi.wifi.R;

import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.download.DownloadManager;
import io.cynoto.global.Global;
import io.cynoto.persistence.dao.DaoLocator;
import io.cynoto.persistence.dao.FreeWifiUnitDAO;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.activity.netconnector.CheckWifiThread;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;

/**
 * net更改狀態獲取權限
 * 
 * 
 */
public class NetCheck {

	public enum NetState {
		NO_NET, WIFI_NET, MOBILE_NET
	}

	private static DownloadManager mDownloadManager;
	/**
	 * netType is the type found by the current checkState call; state keeps the type from the
	 * previous call so that a change of type can be detected.
	 */
	NetState netType = NetState.NO_NET;
	NetState state = NetState.NO_NET;
	/**
	 * Last recorded network identity, compared with the live connection to detect a switch. With
	 * no network they hold resource strings, and on mobile all three hold the subtype name.
	 */
	private String mSSID = "";
	private String mMacId = "";
	private String mBSSID = "";
	/**
	 * Set false with no network and true on mobile; on WiFi it is set true only by the heartbeat
	 * when it returns 200 without the portal domain.
	 */
	private boolean isAdmitNet = false;
	/**
	 * Reset to false on each detected change, then set from SSID tags, the DAO lookup or the
	 * heartbeat result.
	 */
	private boolean isCynoto = false;
	private boolean stopDownload = true;

	private int rssi;

	private static NetCheck instance = null;

	/**
	 * 建構方法
	 * 
	 */
	private NetCheck() {

	}

	/**
	 * fetch instance of NetCheck
	 * 
	 * @return NetCheck
	 */
	public static NetCheck getInstance() {
		if (instance == null) {
			instance = new NetCheck();
			mDownloadManager = DownloadManager.getInstance();
		}
		return instance;

	}

	/**
	 * check the state of the net
	 * 
	 * @param context
	 */
	public void checkState(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		// Reset on every call; it stays NO_NET when the active network is neither WiFi nor mobile,
		// so such a network is handled like having no connection.
		netType = NetState.NO_NET;

		boolean isChange = false;

		// With no active network the identity fields take resource strings, and the next
		// connection is compared against those strings.
		if (activeNetInfo == null) {
			mSSID = context.getResources().getString(
					R.string.netcheck_no_net);
			mMacId = context.getResources().getString(
					R.string.mac_id_netcheck_no_net);
			mBSSID = context.getResources().getString(
					R.string.netcheck_no_net);
			isAdmitNet = false;
		} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			netType = NetState.WIFI_NET;
			if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED) {
				WifiManager wifiManager = (WifiManager) context
						.getSystemService(Context.WIFI_SERVICE);
				WifiInfo conn = wifiManager.getConnectionInfo();
				// The connection counts as unchanged when each of MAC, SSID without quotes and
				// BSSID is empty or equals the stored value; for example same SSID and BSSID with
				// an empty MAC is still no change. A null connection info also leaves everything
				// as is.
				if (conn == null) {

				} else if (!(!TextUtils.isEmpty(conn.getMacAddress()) && !conn
						.getMacAddress().equals(mMacId))
						&& (TextUtils.isEmpty(conn.getSSID())
								|| conn.getSSID().replaceAll("\"", "")
										.equals(mSSID))
						&& !(!TextUtils.isEmpty(conn.getBSSID()) && !conn
								.getBSSID().equals(mBSSID))) {

				} else {
					isChange = true;
					if (!TextUtils.isEmpty(conn.getSSID())) {
						// Android reports SSIDs wrapped in double quotes; they are stripped before
						// storing, matching the stripped comparison above.
						mSSID = conn.getSSID().replaceAll("\"", "");
						SharedPreferencesUtils.setKeyValue(
								SharedPreferencesKeys.WIFI_SSID.getValue(),
								mSSID);
					}
					mMacId = conn.getMacAddress();
					mBSSID = conn.getBSSID();
					// Signal strength is only captured when a WiFi change is detected, so getRssi
					// keeps the value from that moment while on the same network.
					rssi = conn.getRssi();
				}
			}
		} else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			netType = NetState.MOBILE_NET;
			// On mobile the subtype name is used as the SSID, and a change is seen only when a
			// connected network's subtype name differs from mSSID.
			if (activeNetInfo.getState() != NetworkInfo.State.CONNECTED
					|| activeNetInfo.getSubtypeName().replaceAll("\"", "")
							.equals(mSSID)) {

			} else {
				isChange = true;
				mSSID = activeNetInfo.getSubtypeName().replaceAll("\"", "");
				mMacId = mSSID;
				mBSSID = mSSID;
				L.e("mobile ssid = " + mSSID);
			}
		}
		// A type change alone also counts as a change, for example WiFi dropping to NO_NET with
		// identical stored identity.
		if (netType != state) {
			state = netType;
			isChange = true;
		}

		/**
		 * 大豐定製
		 */
		if (Global.getAppConfig() != null
				&& !TextUtils.isEmpty(Global.getAppConfig().getDafengWifiTag())
				&& !TextUtils.isEmpty(getSsid())
				&& getSsid().indexOf(Global.getAppConfig().getDafengWifiTag()) >= 0) {

			// A configured Dafeng tag found in the SSID sets the dafeng extra flag; otherwise the
			// flags are cleared. Both branches then rebuild the UA through getUA.
			String[] dafengExtraFlag = new String[1];
			dafengExtraFlag[0] = "dafeng";
			Global.userMonitor.setExtraFlags(dafengExtraFlag);

			Global.userMonitor.getUA(context);
		} else {

			/**
			 * 如果不是大豐定製，清空標識
			 */
			Global.userMonitor.setExtraFlags(null);

			Global.userMonitor.getUA(context);

		}
		// Download handling follows state rather than the change flag, so handleReDownload runs on
		// every check while on WiFi.
		if (state == NetState.WIFI_NET) {
			setStopDownload(false);
			DownloadManager.getInstance().handleReDownload();
		} else {
			setStopDownload(true);
		}

		if (isChange) {
			// Clearing the flag does not touch the DAO. Only setCynoto(true) saves the network to
			// the list.
			setCynoto(false);
			if (Global.getAppConfig() != null
					&& Global.getAppConfig().getWifiTag() != null
					&& Global.getAppConfig().getWifiTag().size() > 0) {
				// Tags match as substrings of the SSID. If the tag list is null or empty, the DAO
				// is not consulted and isCynoto stays false.
				for (String tag : Global.getAppConfig().getWifiTag()) {
					if (!TextUtils.isEmpty(getSsid())
							&& getSsid().indexOf(tag) >= 0) {
						isCynoto = true;
						break;
					}
				}
				// The DAO lookup by SSID and BSSID only runs when no tag matched.
				if (!isCynoto()) {
					FreeWifiUnitDAO freeWifiUnitDAO = DaoLocator
							.getFreeWifiUnitDAO();
					if (freeWifiUnitDAO != null) {
						this.isCynoto = freeWifiUnitDAO
								.checkTargetWifiUnitIsCynoTo(mSSID, mBSSID);
					}
				}
			}

			// Without a base activity, the heartbeat check runs in CheckWifiThread instead of
			// sending MSG_NET_CHANGE.
			if (Global.getBaseActivity() != null && isCynoto) {
				Global.getBaseActivity().sendMsg(BaseActivity.MSG_NET_CHANGE);
			} else if (Global.getBaseActivity() == null && isCynoto
					&& Global.getAppConfig() != null) {
				L.s("Global.getBaseActivity() == null");
				new CheckWifiThread(null, Global.getAppConfig().getHeartUrl(),
						null, NetClient.UATYPE_NORMAL).start();
			}

			switch (state) {
			case NO_NET:
				isAdmitNet = false;
				// 斷網，如果正在下載會停止下載
				mDownloadManager.onWifiDisconnected();
				break;

			case MOBILE_NET:
				isAdmitNet = true;
				break;

			case WIFI_NET:
				// The heartbeat request blocks on the network, so it runs on its own thread;
				// redirects are disabled so a portal's 3xx response is seen directly.
				Thread heartBeatThread = new Thread(new Runnable() {

					@Override
					public void run() {
						if (Global.getAppConfig() == null) {
							return;
						}
						String heartBeatUrl = Global.getAppConfig()
								.getHeartUrl();
						L.s("heartBeatUrl:" + heartBeatUrl);
						HashMap<String, Object> resultMap = null;
						try {

							resultMap = NetClient.getUrlWithNoRedirect(
									heartBeatUrl, null, NetClient.UATYPE_NORMAL);

						} catch (ClientProtocolException e) {

							e.printStackTrace();
						} catch (IOException e) {

							e.printStackTrace();
						} catch (Exception e) {

							e.printStackTrace();
						}
						// A null heartbeat URL or a failed request leaves resultMap null and
						// changes no flags.
						if (resultMap != null) {
							// get status and content
							if (resultMap.get("status_code") != null) {
								int status = Integer.parseInt(String
										.valueOf(resultMap.get("status_code")));
								L.s("status:" + status);
								String result = resultMap.get("result") == null ? null
										: String.valueOf(resultMap.get("result"));
								L.s("result:" + result);
								String ua = String.valueOf(resultMap.get("ua"));
								L.s("ua:" + ua);
								// A 200 body without the portal domain means open internet. A 200
								// or a 301, 302, 303 or 307 whose body contains the domain marks a
								// login portal, saved as cynoto and announced once. A null body,
								// other codes, or a redirect without the domain change nothing.
								switch (status) {
								case 200:
									if (result != null
											&& result.indexOf("portal.example") < 0) { // 返回200，頁面裏沒有門戶域名，可以訪問網絡
										setAdmitNet(true);
									} else if (result != null
											&& result.indexOf("portal.example") >= 0) { // 需要登陸的網止返回200，頁面裏有門戶域名
										// The isCynoto check keeps MSG_NET_CHANGE from being sent
										// twice for the same network.
										if (!isCynoto) {
											setCynoto(true);
											if (Global.getBaseActivity() != null) { // 已經進入UI,發送消息
												Global.getBaseActivity()
														.sendMsg(
																BaseActivity.MSG_NET_CHANGE);
											}
										}
									}
									break;
								case 301:
								case 302:
								case 303:
								case 307:// 需要登陸的網止
									if (result != null
											&& result.indexOf("portal.example") >= 0) {
										if (!isCynoto) {
											setCynoto(true);
											if (Global.getBaseActivity() != null) { // 已經進入UI,發送消息
												Log.e("god",
														"NetCheck + sendMsg + msg.NET_CHANGE");
												Global.getBaseActivity()
														.sendMsg(
																BaseActivity.MSG_NET_CHANGE);
											}
										}
									}
									break;

								default:
									break;
								}
							}

						}
					}

				});
				heartBeatThread.start();
				break;
			}
		}
	}

	/**
	 * 獲得當前網絡狀態
	 * 
	 * @return NetCheck.NetState
	 */
	public NetState getState() {
		return state;
	}

	public String getSsid() {
		return mSSID;
	}

	/**
	 * @return the bSSID
	 */
	public String getBSSID() {
		return mBSSID;
	}

	public int getRssi() {
		return rssi;
	}

	/**
	 * @return the isAdmitNet
	 */
	public boolean isAdmitNet() {
		return isAdmitNet;
	}

	/**
	 * @param isAdmitNet
	 *            the isAdmitNet to set
	 */
	public void setAdmitNet(boolean isAdmitNet) {
		this.isAdmitNet = isAdmitNet;
	}

	/**
	 * @param isCynoto
	 *            the isCynoto to set
	 */
	public void setCynoto(boolean isCynoto) {
		this.isCynoto = isCynoto;
		if (isCynoto) { // 是hiwifi,存入hiwifi名單
			FreeWifiUnitDAO freeWifiUnitDAO = DaoLocator.getFreeWifiUnitDAO();
			if (freeWifiUnitDAO != null) {
				freeWifiUnitDAO.saveTargetWifiUnitAsCynoTo(mSSID, mBSSID);
			}
		}
	}

	/**
	 * @return the isCynoto
	 */
	public boolean isCynoto() {
		return isCynoto;
	}

	/**
	 * @return the stopDownload
	 */
	public boolean isStopDownload() {
		return stopDownload;
	}

	/**
	 * @param stopDownload
	 *            the stopDownload to set
	 */
	public void setStopDownload(boolean stopDownload) {
		this.stopDownload = stopDownload;
	}

}
