/*
 * Checks whether Wi-Fi or mobile data is connected or connecting, and otherwise opens the matching
 * system settings screen. setContext must be called first: it stores the context used to launch
 * settings and looks up the ConnectivityManager that the state checks read.
 */
package org.jdom2.net;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetTool {

	private ConnectivityManager conmager;
	
	private Context context;

	/**
	 * For example, a mobile state of DISCONNECTED opens the wireless settings, while CONNECTED
	 * returns without doing anything.
	 */
	public void setWireLess() {
		NetworkInfo.State mobile = checkMobile3GState();
		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {

			return;
		} else {
			context.startActivity(new Intent(
					android.provider.Settings.ACTION_WIRELESS_SETTINGS));

		}

	}

	public void setWireNet() {
		NetworkInfo.State wifi = checkWifiState();

		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {

			return;
		} else {
			context.startActivity(new Intent(
					android.provider.Settings.ACTION_WIFI_SETTINGS));

		}

	}

	//判断wifi是否开启
	public NetworkInfo.State checkWifiState() {
		// 判断wifi连接状态
		return conmager.getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).getState();
	}

	//判断3g流量是否开启
	public NetworkInfo.State checkMobile3GState() {
		// 判断3g连接状态
		return conmager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE).getState();
	}

	/**
	 * This sets only the manager. Opening a settings screen still needs a context from setContext.
	 */
	public void setConmager(ConnectivityManager conmager) {
		this.conmager = conmager;
	}

	public ConnectivityManager getConmager() {
		return conmager;
	}

	/**
	 * This also overwrites any manager given earlier through setConmager.
	 */
	public void setContext(Context context) {
		this.context = context;
		conmager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public Context getContext() {
		return context;
	}

}
