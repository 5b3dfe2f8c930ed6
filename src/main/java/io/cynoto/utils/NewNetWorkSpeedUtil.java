/*
 * Fetches a speed-test configuration from the server and, when the device is on admitted Wi-Fi
 * with a gateway id, starts a speed test against the configured nodes and a Wi-Fi report.
 * initSpeedConfig runs the silent config API, and its callback passes the JSON text to
 * testNetWorkSpeed. That method checks the report rule and, for timed rules, the time since the
 * last stored test. It then starts a NewNetThread over every node and a second thread that pings
 * the host of the last node through toWiFiInfo. toWiFiInfo fills a map with link speed, RSSI,
 * frequencies, gateway id and user agent; ping adds loss and delay, and posts the map only when
 * ping exits with status 0.
 */
package io.cynoto.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.SpeedURL;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.NewNetThread;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewNetWorkSpeedUtil {

	/**
	 * Keys of the report map posted with TYPE_POST_WIFI_REPORT; PACKET_LOSS and AVG_TIME are
	 * filled by append from ping output.
	 */
	public static final String PACKET_LOSS = "packet_loss_rate";// 丢包率
	public static final String AVG_TIME = "delay";// 平均延迟
	public static final String LEVEL = "level";// 信号强度
	public static final String RSSI = "rssi";// 信号强度
	public static final String LINK_SPEED = "speed";// 网速
	public static final String FREQUENCY = "frequency";// 使用频率
	public static final String AROUND_FREQUENCY = "around_frequency";// 周围频率
	public static final String UA = "ua";
	public static final String APP = "app_type";
	public static final String REPORT_TIME = "report_time";//上报时间
	public static final String GWID = "gw_id";

	/**
	 * Values returned by getLevel, from weakest LEVEL1 to strongest LEVEL4.
	 */
	public static final String LEVEL1 = "1";// 1：信号弱
	public static final String LEVEL2 = "2";// 2：信号一般
	public static final String LEVEL3 = "3";// 3：信号好
	public static final String LEVEL4 = "4";// 4：信号非常好

	/**
	 * TIME_TYPE marks a rule limited by an interval. Passing SEND_SPEED as reportRype skips only
	 * the type match in testNetWorkSpeed; a timed rule still checks its interval.
	 */
	public static final int TIME_TYPE = 2;// 时间类型
	public static final int SEND_SPEED = 1;// 试速上报

	public static final int PROTAL_TYPE = 1;// PROTAL TYPE


	public static Handler mHandler;
	
	/**
	 * The callback does nothing when the result is null or unsuccessful, so no test starts.
	 * reportRype is compared with the rule type later.
	 */
	public static void initSpeedConfig(final int reportRype,final Context context){
		ApiGlobal.executeSilentApi(ApiType.TYPE_GET_SPEED_CONFIG, null, new SilentCallback<JSONObject>() {
			@Override
			public void call(CallResult<JSONObject> result) {
				if (result != null && result.isSuccess()){
					String speedConfig = result.getObj().toString();
					L.s("initSpeedConfig.speedConfig:" + speedConfig);
					testNetWorkSpeed(reportRype, speedConfig, context);
				}
			}
		});
	}

	/**
	 * 试速上报 当前连接的Hot Spot 的网速、信号强度、频率，并 ping 指定地址
	 */
	public static void toWiFiInfo(Context context, Map<String, Object> map, String url) {
		// Nothing is collected or sent if the Wi-Fi service or its connection info is missing;
		// ping, which posts the report, runs only at the end of this branch.
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (null != wifiManager) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			if (wifiInfo != null) {
				map.put("app_type", "android");

				// 测量网速
				int speed = wifiInfo.getLinkSpeed();
				// WifiInfo.getLinkSpeed gives Mbps, stored as a decimal string.
				map.put(NewNetWorkSpeedUtil.LINK_SPEED, "" + speed);

				// 信号强度
				int rssi = wifiInfo.getRssi();
				map.put(NewNetWorkSpeedUtil.RSSI, "" + rssi);

				// 频率传入 Map
				List<ScanResult> wifiList = wifiManager.getScanResults();
				// Adds FREQUENCY and AROUND_FREQUENCY from the most recent scan results.
				getCurrentChannel(wifiInfo, wifiList, map);
				map.put(NewNetWorkSpeedUtil.GWID, Global.getGwId());
				map.put(NewNetWorkSpeedUtil.UA, Global.getUserAgent());
				// Three echo requests; ping adds loss and delay to this same map and uploads it.
				ping(url, 3, map);
			}
		}
	}

	/**
	 * Bands include their upper bound: -50 gives LEVEL4, -51 and -70 give LEVEL3, -80 gives
	 * LEVEL2, -81 gives LEVEL1. Positive values and values below -100 also fall to LEVEL1.
	 */
	public static String getLevel(int rssi) {
		String level;
		if (rssi <= 0 && rssi >= -50) {
			level = NewNetWorkSpeedUtil.LEVEL4;
		} else if (rssi < -50 && rssi >= -70) {
			level = NewNetWorkSpeedUtil.LEVEL3;
		} else if (rssi < -70 && rssi >= -80) {
			level = NewNetWorkSpeedUtil.LEVEL2;
		} else if (rssi < -80 && rssi >= -100) {
			level = NewNetWorkSpeedUtil.LEVEL1;
		} else {
			level = NewNetWorkSpeedUtil.LEVEL1;
		}
		return level;
	}

	/**
	 * 通过连接点的 BSSID 和 SSID 从扫描结果中匹配连接频率,其他频率没有匹配的做循环遍历
	 */
	public static void getCurrentChannel(WifiInfo wifiInfo, List<ScanResult> wifiList, Map<String, Object> map) {
		// Scan entries matching the connected BSSID and SSID set FREQUENCY, and all others go to
		// the neighbour list. The first and last characters of WifiInfo's SSID are cut off to drop
		// the double quotes getSSID puts around a UTF-8 name.
		List<String> freqList = new ArrayList<String>();
		for (ScanResult scanResult : wifiList) {
			if (scanResult.BSSID.equalsIgnoreCase(wifiInfo.getBSSID())
					&& scanResult.SSID.equalsIgnoreCase(wifiInfo.getSSID().substring(1, wifiInfo.getSSID().length() - 1))) {
				// If several entries match, the last one wins.
				map.put(NewNetWorkSpeedUtil.FREQUENCY, scanResult.frequency + "");
			} else {
				freqList.add(scanResult.frequency + "");
			}
		}
		// Joins neighbour frequencies with commas and no trailing comma, e.g. 2412 and 5745 give
		// "2412,5745"; no neighbours give an empty string.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < freqList.size(); i++) {
			String string = freqList.get(i);
			sb.append(string);
			if (i < freqList.size() - 1) {
				sb.append(",");
			}
		}
		map.put(NewNetWorkSpeedUtil.AROUND_FREQUENCY, sb.toString());
		// FREQUENCY is present afterwards and is empty when the connected access point was not in
		// the scan.
		if (!map.containsKey(NewNetWorkSpeedUtil.FREQUENCY)) {
			map.put(NewNetWorkSpeedUtil.FREQUENCY, "");
		}
	}

	/**
	 * 通过频率 获得信道
	 */
	public static int getChannelByFrequency(int frequency) {
		L.s("getChannelByFrequency.frequency:" + frequency);
		// Exact MHz match only: 2437 gives 6, 5785 gives 157, and any value not listed, such as
		// 2413 or 5180, gives -1.
		int channel = -1;
		switch (frequency) {
		case 2412:
			channel = 1;
			break;
		case 2417:
			channel = 2;
			break;
		case 2422:
			channel = 3;
			break;
		case 2427:
			channel = 4;
			break;
		case 2432:
			channel = 5;
			break;
		case 2437:
			channel = 6;
			break;
		case 2442:
			channel = 7;
			break;
		case 2447:
			channel = 8;
			break;
		case 2452:
			channel = 9;
			break;
		case 2457:
			channel = 10;
			break;
		case 2462:
			channel = 11;
			break;
		case 2467:
			channel = 12;
			break;
		case 2472:
			channel = 13;
			break;
		case 2484:
			channel = 14;
			break;

		case 5745:
			channel = 149;
			break;
		case 5765:
			channel = 153;
			break;
		case 5785:
			channel = 157;
			break;
		case 5805:
			channel = 161;
			break;
		case 5825:
			channel = 165;
			break;
		default:
			break;
		}
		return channel;
	}

	/**
	 * 对ip地址进行 ping 操作 取出 丢包率 ,延时
	 */
	public static boolean ping(String pingUrl, int count, final Map<String, Object> map) {
		// Runs the system ping binary and feeds each stdout line to append. Returns true only on
		// exit status 0; then REPORT_TIME is set and the whole map is posted asynchronously.
		boolean wifiCommandResult = false;
		BufferedReader successReader = null;
		// pingUrl is appended as it is, so it must be a bare host or address; testNetWorkSpeed
		// strips the scheme and path first.
		String pingCmd = "ping -c " + count + " " + pingUrl; // 检测联网状态的命令
		Process process = null;
		try {
			process = Runtime.getRuntime().exec(pingCmd);
			if (process != null) {
				successReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line = null;
				// Output is read to the end before waitFor, so the child cannot stall on a full
				// pipe; only stdout is read.
				while ((line = successReader.readLine()) != null) {
					L.s("line:" + line);
					append(line, map);
				}
				// A non-zero exit status leaves the map unsent even though append may already have
				// stored the loss figure.
				int status = process.waitFor();
				if (0 == status) {
					// 执行成功
					L.s("exec cmd success:" + pingCmd);
					// 上传结果
					map.put(NewNetWorkSpeedUtil.REPORT_TIME, System.currentTimeMillis() + "");
					wifiCommandResult = true;
				} else {
					L.s("exec cmd fail." + status);
					wifiCommandResult = false;
				}
				L.s("exec finished.");
				if (wifiCommandResult) {
					for (String key : map.keySet()) {
						L.s("wifi result:" + key + "||" + map.get(key));
					}
					// The upload callback only logs; its outcome does not change the returned
					// value.
					ApiGlobal.executeSilentApi(ApiType.TYPE_POST_WIFI_REPORT, map, new SilentCallback<String>() {
						@Override
						public void call(CallResult<String> result) {
							if (null != result) {
								L.s("ping upload result:" + result);
							}
						}
					});
				}
			} else {
				L.s("ping fail:process is null.");
				wifiCommandResult = false;
			}
		} catch (IOException e) {
			wifiCommandResult = false;
		} catch (InterruptedException e) {
			wifiCommandResult = false;
		} finally {
			L.s("ping exit.");
			// On the normal path destroy runs after waitFor, so it matters mainly when reading or
			// waiting threw.
			if (process != null) {
				process.destroy();
			}
			if (successReader != null) {
				try {
					successReader.close();
				} catch (IOException e) {
				}
			}
		}
		return wifiCommandResult;
	}

	/**
	 * Called by ping once per output line. Only the packet-loss line and the min/avg/max/mdev line
	 * change the map, and a later match overwrites an earlier one.
	 */
	private static void append(String line, Map<String, Object> map) {
		if (!TextUtils.isEmpty(line)) {
			if (line.indexOf("packet loss") > -1) {
				// 取出没有ping通的包 往map 中push结果
				String[] array = line.split(",");
				if (null != array) {
					for (String string : array) {
						if (string.indexOf("%") > -1) {
							String substring = string.substring(0, string.indexOf("%"));
							map.put(NewNetWorkSpeedUtil.PACKET_LOSS, substring);
							L.s("PACKET_LOSS:" + substring);
						}
					}
				}
			} else if (line.indexOf("min/avg/max/mdev") > -1) {
				// For "rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms" the text after = splits on / and
				// the second field, "3.4", becomes AVG_TIME.
				String[] splits = line.split("=");
				if (null != splits && splits.length > 1) {
					String string = splits[1];
					if (null != string) {
						String[] split = string.split("/");
						if (null != split && split.length > 2) {
							String avgTime = split[1];
							map.put(NewNetWorkSpeedUtil.AVG_TIME, avgTime);
							L.s("AVG_TIME:" + avgTime);
						}
					}
				}
			}
		}
	}

	private static void testNetWorkSpeed(final int reportRype,String speedConfig,final Context context) {
		// Proceeds only when connected over Wi-Fi, admitted by NetCheck, with a gateway id and a
		// non-null config. Any JSON error or missing object is caught below and ends the attempt
		// with only a stack trace.
		if(NetWorkUtil.isConnected() && NetWorkUtil.isConnectedByWifi() && NetCheck.getInstance().isAdmitNet()
				&& !TextUtils.isEmpty(Global.getGwId()) && null != speedConfig) {
			try {
				JSONObject config = new JSONObject(speedConfig);
				JSONObject data = config.getJSONObject("data");
				int status = data.optInt("status");
				// Only status 1 enables testing.
				if(status == 1) {
					JSONObject report_rule = data.optJSONObject("report_rule");
					int type = report_rule.optInt("type");
					// The rule runs when its type equals reportRype, or for any type when
					// reportRype is SEND_SPEED.
					if(type == reportRype || reportRype == NewNetWorkSpeedUtil.SEND_SPEED) {
						if(type == TIME_TYPE) {
							JSONObject interval = report_rule.optJSONObject("interval");
							int interval_type = interval.optInt("interval_type");
							long interval_value = interval.optLong("interval_value");
							long timeLength = -1l;
							// interval_type 1 is days, 2 hours and 3 minutes: type 2 with value 6
							// gives 6 * 3,600,000 = 21,600,000 ms. Any other type leaves
							// timeLength at -1, so the elapsed check below never returns.
							if(interval_type == 1) {
								timeLength = 24l * interval_value * 60l * 60l * 1000l;
							} else if(interval_type == 2) {
								timeLength = interval_value * 60l * 60l * 1000l;
							} else if(interval_type == 3) {
								timeLength = interval_value * 60l * 1000l;
							}
							// init must run before the read. When no time is stored, getValueLong
							// returns -1, the elapsed time is huge and the test proceeds.
							SharedPreferencesUtils.init(context);
							long testSpeedTime =  SharedPreferencesUtils.getValueLong(SharedPreferencesKeys.TEST_SPEED_TIME.getValue());
							L.s("testNetWorkSpeed.testSpeedTime:" + testSpeedTime);
							L.s("testNetWorkSpeed.timeLength:" + timeLength);
							L.s("timeLength:" + (System.currentTimeMillis() - testSpeedTime));
							// Returns early when the last test was less than timeLength ago, e.g.
							// 2 hours ago with a 6-hour interval.
							if(System.currentTimeMillis() - testSpeedTime < timeLength) {
								return;
							}
						}
						JSONArray nodes = data.optJSONArray("nodes");
						List<SpeedURL> urls = new ArrayList<SpeedURL>();
						String url = null;
						// Each node becomes a SpeedURL; url ends up holding the last node's
						// address, and only that one is pinged.
						for (int i = 0; i < nodes.length(); i++) {
							JSONObject nodeObject = (JSONObject) nodes.get(i);
							int id = nodeObject.optInt("id");
							url = nodeObject.optString("url");
							SpeedURL speedURL = new SpeedURL();
							speedURL.setId(id);
							speedURL.setUrl(url);
							urls.add(speedURL);
						}
						// NewNetThread receives every node; the ping thread below runs at the same
						// time as it.
						NewNetThread newNetThread = new NewNetThread(urls, context);
						newNetThread.start();
						final String nodeUrl = url;
						Thread th = new Thread(){
							@Override
							public void run() {
								super.run();
								// An empty nodes array leaves nodeUrl null and skips the Wi-Fi
								// report.
								if (nodeUrl == null) {
									return;
								}
								String pingUrl = nodeUrl.replace("http://","").replace("https://", "");
								int slash = pingUrl.indexOf('/');
								if (slash > -1) {
									pingUrl = pingUrl.substring(0, slash);
								}
								L.s("testNetWorkSpeed.wifi.url:" + pingUrl);
								// Each run gets a fresh map, so values from earlier reports are
								// not carried over.
								toWiFiInfo(context, new HashMap<String, Object>(), pingUrl);
							}
						};
						th.start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
