/*
 * Gathers device, network and app attributes and hands each one to an IfInfoHolder under a short
 * key such as "imei" or "ns". The constructor registers one collector per key in a map.
 * startCollect walks that map, and each collector computes its value synchronously on the calling
 * thread and passes it, with its name, to the holder's collectorCallBack. Every collector reads
 * its Context from the holder at collection time, so the holder must supply a valid Context before
 * startCollect runs. The map has no fixed iteration order, so the holder cannot rely on the order
 * of callbacks.
 */
package com.dalnevel.android.tracking.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.OpenUDID.OpenUDID_manager;

public class InfoCollector {

	private IfInfoHolder _holder;

	/**
	 * Each entry is keyed by the same string its collector is constructed with. The holder
	 * receives getName, not the map key, so the two must stay equal.
	 */
	private Map<String, Collector> _collectorMap;

	InfoCollector(IfInfoHolder holder) {

		_holder = holder;

		_collectorMap = new ConcurrentHashMap<String, Collector>();

		_collectorMap.put("ua", new UACollector("ua"));
		_collectorMap.put("appversion", new AppVersionCollector("appversion"));
		_collectorMap.put("imei", new ImeiCollector("imei"));
		_collectorMap.put("mac", new MacCollector("mac"));
		_collectorMap.put("device", new DeviceCollector("device"));
		_collectorMap.put("ns", new NetworkCollector("ns"));
		_collectorMap.put("cr", new CarrierCollector("cr"));
		_collectorMap.put("nsw", new NetworkRawCollector("nsw"));
		_collectorMap.put("nssw", new NetworkSubRawCollector("nssw"));
		_collectorMap.put("mxid", new MxidCollector("mxid"));
		_collectorMap.put("aid", new AidCollector("aid"));
	}

	public void startCollect() {

		Set<String> keys = _collectorMap.keySet();
		// An exception thrown by any collector, such as a SecurityException from a missing
		// permission, ends the loop, and the collectors not yet visited are never reported.
		for (String k : keys) {

			Collector c = _collectorMap.get(k);
			c.startCollect();
		}
	}

	/**
	 * Holds the report name and separates triggering a collection (startCollect) from producing
	 * its value (collectInfo).
	 */
	private abstract class Collector {

		private String _name;

		protected Collector(String name) {

			_name = name;
		}

		public String getName() {

			return _name;
		}

		public abstract void startCollect();

		protected abstract InfoElement collectInfo();
	}

	/**
	 * Runs collectInfo inline and reports the result at once, so startCollect returns only after
	 * the holder callback has returned.
	 */
	private abstract class SyncCollector extends Collector {

		protected SyncCollector(String name) {

			super(name);
		}

		@Override
		public void startCollect() {

			InfoElement info = collectInfo();
			_holder.collectorCallBack(getName(), info);

		}
	}

	private class DefaultCollector extends SyncCollector {

		private String value_;

		private DefaultCollector(String name, String value) {

			super(name);

			value_ = value;
		}

		@Override
		protected InfoElement collectInfo() {

			return new InfoElement(value_, true);
		}

	}

	private class UACollector extends SyncCollector {

		private UACollector(String name) {

			super(name);
		}

		@Override
		protected InfoElement collectInfo() {
			// The WebView is created only to read the default user agent and is destroyed right
			// after. A WebView must be created on a thread with a Looper, normally the main
			// thread, so startCollect has to run there.
			WebView webView = new WebView(_holder.getContext());
			String ua = webView.getSettings().getUserAgentString();
			webView.destroy();
			return new InfoElement(ua, true);
		}
	}

	private class AppVersionCollector extends SyncCollector {

		private AppVersionCollector(String name) {

			super(name);
		}

		@Override
		protected InfoElement collectInfo() {

			Context ctx = _holder.getContext();

			String info = "";
			try {
				PackageInfo pkginfo = ctx.getPackageManager().getPackageInfo(
						ctx.getPackageName(), 0);
				// Joins the version name and code: versionName "2.1" with versionCode 15 gives
				// "2.1.15". If the package lookup fails, the empty string is reported.
				info = pkginfo.versionName + "." + pkginfo.versionCode;
			} catch (PackageManager.NameNotFoundException e) {

				Log.e("MAXTRACKING",
						"Can not get " + getName() + " " + e.toString());
			}

			return new InfoElement(info, true);
		}
	}

	private class ImeiCollector extends SyncCollector {

		private ImeiCollector(String name) {

			super(name);
		}

		@Override
		protected InfoElement collectInfo() {

			TelephonyManager tm = (TelephonyManager) _holder.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			// This call needs the phone-state permission, and a SecurityException is not caught
			// here. The value is null where the device has no telephony.
			String id = tm.getDeviceId();

			return new InfoElement(id, true);
		}
	}

	private class MacCollector extends SyncCollector {

		private MacCollector(String name) {

			super(name);
		}

		@Override
		protected InfoElement collectInfo() {

			WifiManager wifi = (WifiManager) _holder.getContext()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			// Reads the Wi-Fi interface address from the current connection info, which needs the
			// Wi-Fi state permission.
			return new InfoElement(info.getMacAddress(), true);
		}
	}

	private class DeviceCollector extends SyncCollector {

		private DeviceCollector(String name) {

			super(name);
		}

		@Override
		protected InfoElement collectInfo() {

			TelephonyManager tm = (TelephonyManager) _holder.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);

			String type = "0";
			// "1" marks a device with no phone radio (phone type NONE), and "0" any other phone
			// type.
			if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {

				type = "1";
			}
			return new InfoElement(type, true);
		}
	}

	private class NetworkCollector extends SyncCollector {

		private NetworkCollector(String name) {

			super(name);
		}

		@Override
		protected InfoElement collectInfo() {
			Context ctx = _holder.getContext();
			// The value stays "0" when there is no active network, when it is not connected, or
			// when any exception is thrown.
			String network = "0"; // not connected
			try {
				ConnectivityManager connectiveityManager;
				NetworkInfo networkInfo;
				connectiveityManager = (ConnectivityManager) ctx
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectiveityManager.getActiveNetworkInfo();
				if (networkInfo != null && networkInfo.isConnected()) {
					// Every connected type ends with "1", whether mobile, Wi-Fi, Ethernet or
					// other, so the value only tells connected from not connected.
					switch (networkInfo.getType()) {
					case ConnectivityManager.TYPE_MOBILE:
					case ConnectivityManager.TYPE_MOBILE_MMS:
					case ConnectivityManager.TYPE_MOBILE_SUPL:
					case ConnectivityManager.TYPE_MOBILE_DUN:
					case ConnectivityManager.TYPE_MOBILE_HIPRI:
					case ConnectivityManager.TYPE_WIMAX:
						TelephonyManager telephonyManager = (TelephonyManager) ctx
								.getSystemService(Context.TELEPHONY_SERVICE);
						// the sub type is queried but not reported
						switch (telephonyManager.getNetworkType()) {
						default:
							break;
						}
						network = "1";
						break;
					case ConnectivityManager.TYPE_WIFI:
					case ConnectivityManager.TYPE_ETHERNET:
						network = "1";
						break;
					default:
						network = "1";
						break;
					}
				}
			} catch (Exception e) {
				Log.e("MAXTRACKING", "Error when retrieve Network"
						+ e.toString());
				network = "0";
			}

			return new InfoElement(network, true);
		}
	}

	private class CarrierCollector extends SyncCollector {

		private CarrierCollector(String name) {

			super(name);
		}

		@Override
		protected InfoElement collectInfo() {

			TelephonyManager tm = (TelephonyManager) _holder.getContext()
					.getSystemService(Context.TELEPHONY_SERVICE);
			String cr = tm.getNetworkOperatorName();

			return new InfoElement(cr, true);
		}
	}

	private class NetworkSubRawCollector extends SyncCollector {

		private NetworkSubRawCollector(String name) {

			super(name);
		}

		@Override
		protected InfoElement collectInfo() {
			Context ctx = _holder.getContext();
			String network = "";

			try {
				TelephonyManager telephonyManager = (TelephonyManager) ctx
						.getSystemService(Context.TELEPHONY_SERVICE);
				int type = telephonyManager.getNetworkType();
				// Reports the raw TelephonyManager network type in hex, so 13 becomes "d". The
				// empty string is reported if the lookup throws.
				network = Integer.toHexString(type);
			} catch (Exception e) {
				Log.e("MAXTRACKING", "Error when get Network Raw "
						+ e.toString());
			}
			return new InfoElement(network, true);
		}
	}

	private class NetworkRawCollector extends SyncCollector {

		private NetworkRawCollector(String name) {

			super(name);
		}

		@Override
		protected InfoElement collectInfo() {
			Context ctx = _holder.getContext();
			String network = "";
			try {
				ConnectivityManager connectiveityManager;
				NetworkInfo networkInfo;
				connectiveityManager = (ConnectivityManager) ctx
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				networkInfo = connectiveityManager.getActiveNetworkInfo();
				// With no active network, getActiveNetworkInfo returns null, this call throws, and
				// the catch leaves the empty string. Otherwise the ConnectivityManager type is
				// hex-encoded, so TYPE_WIFI (1) gives "1".
				int type = networkInfo.getType();
				network = Integer.toHexString(type);
			} catch (Exception e) {
				Log.e("MAXTRACKING", "Error when get Network Raw "
						+ e.toString());
			}
			return new InfoElement(network, true);
		}
	}

	private class MxidCollector extends SyncCollector {

		private MxidCollector(String name) {

			super(name);
		}

		@Override
		protected InfoElement collectInfo() {
			Context ctx = _holder.getContext();
			OpenUDID_manager.sync(ctx);
			String id = OpenUDID_manager.getOpenUDID();
			// A null id is reported as the empty string.
			if (id == null) {
				id = "";
			}
			return new InfoElement(id, true);
		}
	}

	private class AidCollector extends SyncCollector {

		private AidCollector(String name) {

			super(name);
		}

		@Override
		protected InfoElement collectInfo() {
			Context ctx = _holder.getContext();
			// ANDROID_ID is passed on as returned, including null.
			String aid = Settings.Secure.getString(ctx.getContentResolver(),
					Settings.Secure.ANDROID_ID);

			return new InfoElement(aid, true);
		}
	}
}
