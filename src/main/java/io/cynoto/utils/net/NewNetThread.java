/*
 * Measures download speed for each SpeedURL in list order, with one full GET per entry and a
 * browser-like User-Agent, then posts all results in one silent API call. Each successful entry
 * yields a SpeedInfo holding the node id, the finish time and a speed in KiB per second rounded to
 * two decimals. Entries that throw are logged and left out. The upload happens only when a gateway
 * id is set and the stored "ssid@gwid" value matches the current SSID and gateway. A successful
 * response stores the current time under TEST_SPEED_TIME.
 */
package io.cynoto.utils.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.SpeedInfo;
import io.cynoto.bean.SpeedURL;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewNetThread extends Thread {

	private List<SpeedURL> mList;
	private Context mContext;
	private HttpURLConnection mConnection = null;
	private InputStream mInputStream = null;
	public static final int BYTES = 300 * 1024;

	public NewNetThread(List<SpeedURL> mlist, Context context) {
		this.mList = mlist;
		this.mContext = context;
	}

	@Override
	public void run() {
		long starttime = 1;
		long currenttime = 1;
		List<SpeedInfo> speedInfoList = new ArrayList<SpeedInfo>();
		L.s("NewNetThread.getUA:" + getUA());
		for (int i = 0; i < mList.size(); i++) {
			try {
				starttime = System.currentTimeMillis();
				SpeedURL speedURL = mList.get(i);
				// The connection and stream fields are reused for every entry and released in
				// finally before the next one.
				mConnection = (HttpURLConnection) new URL(speedURL.getUrl()).openConnection();
				mConnection.setInstanceFollowRedirects(true);
				mConnection.setConnectTimeout(15000);
				mConnection.setReadTimeout(15000);
				mConnection.setRequestMethod("GET");
				mConnection.addRequestProperty("Accept-Charset", "UTF-8;");
				mConnection.addRequestProperty("User-Agent", getUA());
				byte[] bytes = new byte[BYTES];
				// Starts at 1, so the count is one more than the bytes read, and an empty body
				// still counts as 1.
				long mTotalSize = 1;
				mInputStream = mConnection.getInputStream();
				while (true) {
					int readByteNum = mInputStream.read(bytes);
					if (readByteNum == -1) {
						break;
					}
					mTotalSize += readByteNum;
				}
				currenttime = System.currentTimeMillis();
				L.s("NewNetThread.mUrl:" + speedURL.getUrl() + "" + "NewNetThread.mTotalSize:" + mTotalSize
						+ "NewNetThread.time:" + (currenttime - starttime));
				// Truncates to whole KiB, then divides by seconds. For example, 2049 counted bytes
				// in 500 ms give size 2, second 0.5 and speed 4.0. A zero or negative elapsed time
				// is replaced by 1000 ms, so the speed then equals the KiB count.
				long size = mTotalSize / 1024;
				long time = (currenttime - starttime) <= 0 ? 1000 : (currenttime - starttime);
				float second = time / 1000f;
				float tempSpeed = size / (second);
				// Locale.US keeps a dot as the decimal separator, which Double.parseDouble needs.
				// Values below 1 print without a leading zero, such as ".50", which still parses
				// as 0.5.
				DecimalFormat df = new DecimalFormat(".00", new DecimalFormatSymbols(Locale.US));
				double speed = Double.parseDouble(df.format(tempSpeed));

				SpeedInfo speedInfo = new SpeedInfo();
				speedInfo.setNodeId(speedURL.getId());
				speedInfo.setReportTime(currenttime);
				speedInfo.setSpeed(speed);
				speedInfoList.add(speedInfo);

			} catch (Exception e) {
				L.s("NetThread + e = " + e.toString());
			} finally {
				if (mConnection != null) {
					mConnection.disconnect();
				}
				if (mInputStream != null) {
					try {
						mInputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		upload(speedInfoList);
	}

	/**
	 * Built from the device model, build display id, Android release, SDK level, manufacturer and
	 * default locale, each followed by "; ". It is rebuilt on every call.
	 */
	private String getUA() {
		StringBuffer userAgent = new StringBuffer();
		final String sp = "; ";
		userAgent.append("Mozilla/5.0 (Linux; U; Android; ");
		userAgent.append(android.os.Build.MODEL).append(sp);
		userAgent.append(android.os.Build.DISPLAY).append(sp);
		userAgent.append(android.os.Build.VERSION.RELEASE).append(sp);
		userAgent.append(android.os.Build.VERSION.SDK_INT).append(sp);
		userAgent.append(android.os.Build.MANUFACTURER).append(sp);
		userAgent.append(Locale.getDefault()).append(sp);
		userAgent.append(")");
		userAgent.append(" AppleWebKit/537.36 Chrome (KHTML, like Gecko)");
		userAgent.append(" Android");
		return userAgent.toString();
	}

	private void upload(List<SpeedInfo> speedInfoList) {
		// An empty list means no entry finished, so nothing is sent.
		if (speedInfoList != null && speedInfoList.size() > 0) {
			JSONArray array = new JSONArray();
			Iterator<SpeedInfo> iterator = speedInfoList.iterator();
			while (iterator.hasNext()) {
				SpeedInfo item = iterator.next();
				JSONObject object = new JSONObject();
				try {
					object.put("node_id", item.getNodeId());
					object.put("speed", item.getSpeed());
					object.put("report_time", item.getReportTime());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				array.put(object);
			}
			// No upload without a gateway id or without both stored Wi-Fi values.
			if (TextUtils.isEmpty(Global.getGwId())) {
				return;
			}
			String ssid = SharedPreferencesUtils.getValue(SharedPreferencesKeys.WIFI_SSID.getValue());
			String gwid_ssid = SharedPreferencesUtils.getValue(SharedPreferencesKeys.WIFI_SSID_GWID.getValue());
			if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(gwid_ssid)) {
				return;
			}
			// stored value is "ssid@gwid"; only upload when it matches the current network
			int position = gwid_ssid.indexOf("@");
			// Without an "@" the match check is skipped and the upload goes ahead. With one, parts
			// after the second are ignored, so "home@gw1@x" matches SSID "home" and gateway "gw1".
			if (position > -1) {
				String[] arrays = gwid_ssid.split("@");
				if (!(ssid.equals(arrays[0]) && Global.getGwId().equals(arrays[1]))) {
					return;
				}
			}

			L.s("测速上传testNetWorkSpeed.array:" + array.toString());
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("gw_id", Global.getGwId());
			// Sent as the array's JSON text, for example
			// [{"node_id":…,"speed":4.0,"report_time":…}].
			params.put("data", array.toString());
			ApiGlobal.executeSilentApi(ApiType.TYPE_POST_UPLOAD_SPEED, params, new SilentCallback<Void>() {

				@Override
				public void call(CallResult<Void> result) {
					L.s("testNetWorkSpeed.result:" + result.toString());
					if (result.isSuccess()) {
						// Only a successful response records the time; a failed one leaves the
						// earlier TEST_SPEED_TIME in place.
						SharedPreferencesUtils.init(mContext);
						SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.TEST_SPEED_TIME.getValue(),
								System.currentTimeMillis());
					}
				}
			});
		}
	}

}
