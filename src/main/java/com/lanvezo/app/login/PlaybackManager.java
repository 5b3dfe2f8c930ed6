/*
 * Singleton that, once a device key passes native verification, sends playback requests through
 * NativeBridge: bitrate lists for a video, live play URLs and schedules for a tid, pause and
 * program ad payloads, and JSON log uploads. initialize must succeed first, because the public
 * load and submit methods only start their background tasks while loginState is positive. The
 * tasks call the package-private fetch methods, which record failure details in errorCode,
 * errorStatus and errorContent. On response code 30005 those methods call refreshLogin, and the
 * video-rate, tid and program-ad fetches then try again. Results come back to callers through
 * ResultHandler on the main looper.
 */
package com.lanvezo.app.login;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.lanvezo.app.a.QueryParams;
import com.lanvezo.app.a.a.LocationFetcher;
import com.lanvezo.app.api.NativeBridge;
import com.lanvezo.app.api.NativeResult;
import com.lanvezo.app.login.bean.beanRespCommon;
import com.lanvezo.app.login.bean.beanRespPauseAdDetail;
import com.lanvezo.app.login.bean.beanRespProgramDetail;
import com.lanvezo.app.login.bean.beanRespTidInfo;
import com.lanvezo.app.login.bean.beanRespVideorates;
import com.lanvezo.app.login.callback.AdCallback;
import com.lanvezo.app.login.callback.AdListener;
import com.lanvezo.app.login.callback.LiveUrlCallback;
import com.lanvezo.app.login.callback.LoginCallback;
import com.lanvezo.app.login.callback.ResultCallback;
import cn.com.qualezo.sdk.util.DeviceInfo;
import com.lanvezo.app.util.AppConfig2;
import com.lanvezo.app.util.NetworkUtil;
import cn.com.qualezo.sdk.base.util.StringUtil;
import com.lanvezo.app.util.TextCodec;
import com.lanvezo.app.config.ConfigStore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlaybackManager {
	/**
	 * Created on the first getInstance call; every caller then shares this one object and all of
	 * its fields.
	 */
	private static PlaybackManager instance = null;
	
	/**
	 * Login states kept in loginState; any value above STATE_IDLE lets the load and submit methods
	 * start work.
	 */
	private final int STATE_IDLE = 0;
	LoginCallback listener = null;
	private final int STATE_LOGIN = 1;
	private final int STATE_LOGGED_IN = 2;
	private final int STATE_VIP = 3;
	private final int STATE_ERROR = 4;
	AdListener rateListener = null;
	/**
	 * Last outcome of fetchVideoRates: 0 when rates were found, the server's code when one came
	 * with an error field, otherwise -1003; ResultHandler passes it to onError.
	 */
	int errorCode = 0;
	static private Context appContext = null;
	/**
	 * Age in milliseconds after which TidFetchTask treats a tidCache entry as stale, so 20000
	 * means an entry is reused for 20 seconds.
	 */
	long cacheTimeout = 20000;
	/**
	 * Keyed by tid; TidFetchTask adds entries and updates existing ones in place.
	 */
	HashMap<String, TidInfoCache> tidCache = new HashMap<String, TidInfoCache>();
	
	/**
	 * Status and body of the last failed fetch, kept as text; String.valueOf turns a null body
	 * into the text "null".
	 */
	public String errorStatus = "";
	public String errorContent = "";
	public int loginState = STATE_IDLE;
	public Map<String, String> loginParams = null;
	/**
	 * Created by initialize on the main looper; every task posts its result here, so initialize
	 * must run before any task finishes.
	 */
	Handler handler = null;
	private SharedPreferences prefs = null;
	/**
	 * Built once in initialize and reused by refreshLogin for each re-verification.
	 */
	private String deviceKey = "";
	/**
	 * Becomes true only when initialize ends with a positive loginState; later initialize calls
	 * then skip device setup and verification.
	 */
	private Boolean started = false;
	
	
	static {
		// Runs once when the class is first loaded, before any NativeBridge call made by the
		// methods below.
		System.loadLibrary("blcodec");
		appContext = null;
	}
	
	public static PlaybackManager getInstance() {
		if ( instance == null ) {
			instance = new PlaybackManager();
		}
		
		return instance;
	}
	
	/**
	 * Serializes reportData to a JSON object of strings and posts it as request 2 with a
	 * millisecond timestamp. Returns true on HTTP 200. If the body carries code 30005, the result
	 * is whatever refreshLogin returns, and nothing is resent. A failed or empty serialization
	 * sends nothing and returns false.
	 */
	Boolean sendReport(HashMap<String, String> reportData) {
		Boolean result = false;
		String postData = "";
		try {
			Gson gson = new Gson();
			postData = gson.toJson(reportData, new TypeToken<Map<String, String>>() {
			}.getType());
		} catch ( Exception e ) {}
		
		if ( postData != null && postData.length() > 0 ) {
			long tick = System.currentTimeMillis();
			String param = String.format("timestamp=%s&verifytype=2",
				String.valueOf(tick)
			);
			
			NativeResult response = NativeBridge.request(2, param, postData);
			if ( response.status == 200 ) {
				result = true;
			}
			
			if ( response.content != null && response.content.length() > 0 ) {
				Gson gson = new GsonBuilder().serializeNulls().create();
				beanRespCommon common = gson.fromJson(response.content, beanRespCommon.class);
				if ( common.code == 30005 ) {
					result = refreshLogin();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Requests the rate list for vid and fdnCode and keeps only entries that have a URL and is_vip
	 * 0, mapping name to value, bitrate to type and url to name. Code 30005 without livestream
	 * data leads to re-verification, and the loop requests again while that succeeds.
	 * Integer.parseInt throws NumberFormatException on a bitrate that is not numeric, and nothing
	 * here catches it.
	 */
	ArrayList<Item> fetchVideoRates(String vid, String fdnCode) {
		ArrayList<Item> itemList = new ArrayList<Item>();
		boolean refresh;
		do {
			refresh = false;
			String param = String.format("vid=%s&fdn_code=%s",
				vid,
				fdnCode
			);
			NativeResult response = NativeBridge.request(6, param, null);
			int status = response.status;
			String content = response.content;
			// A status other than 200 leaves itemList empty and leaves errorCode and the error
			// strings as they were.
			if ( status == 200 && content.length() > 0 ) {
				boolean error = true;
				
				Gson gson = new GsonBuilder().serializeNulls().create();
				beanRespVideorates rateList = null;
				try {
					rateList = gson.fromJson(content, beanRespVideorates.class);
				}
				catch( Exception e ) {
					// The failed body goes out as an ERROR_JSON log; rateList stays null, so this
					// attempt ends with errorCode -1003.
					reportJsonError(String.valueOf(response.status), param, content);
				}
					
				if ( rateList != null ) {
					if ( rateList.data != null && rateList.data.livestream != null ) {
						if ( rateList.data.livestream.size() > 0 ) {
							for ( int i = 0; i < rateList.data.livestream.size(); i += 1 ) {
								beanRespVideorates.bean_data.bean_livestream rate = rateList.data.livestream.get(i);
								if ( rate.url != null && rate.is_vip == 0 ) {
									Item item = new Item();
									item.value = rate.name;
									item.type = Integer.parseInt(rate.bitrate);
									item.name = rate.url;
								
									itemList.add(item);
								}
							}
						}
					} else if ( rateList.code == 30005 ) {
						refresh = refreshLogin();
						if ( refresh ) {
							continue;
						}
					}
				}
					
				if ( itemList.size() > 0 ) {
					errorCode = 0;
				} else {
					// When no rate is usable, a non-zero server code is passed through only if an
					// error field came with it. Otherwise the generic -1003 is used.
					if ( rateList != null && rateList.error != null && rateList.code != 0 && rateList.code != 0 ) {
						errorCode = rateList.code;
						error = false;
					} else {
						error = true;
					}
					
					errorStatus = String.valueOf(response.status);
					errorContent = String.valueOf(response.content);
					if ( error ) {
						errorCode = -1003;
					}
				}
			}
		} while(refresh);
		
		return itemList;
	}
	
	/**
	 * Creates the handler. On the first run that succeeds, it builds a device key, verifies it
	 * natively, starts the LocationFetcher and applies any remote config. Returns false while
	 * loginState is STATE_IDLE. A failed run leaves started false, so the next call tries the
	 * whole setup again.
	 */
	public final boolean initialize(Context context) {
		boolean result = true;
		NativeBridge.init();
		if ( handler == null )
		{
			handler = new ResultHandler(this, Looper.getMainLooper());
		}

		if ( ! started ) {
			appContext = context;
			String deviceName = Build.MODEL;
			String macAddress = NetworkUtil.getMacAddress(context);
			// An absent or all-zero MAC becomes "0"; otherwise the colons are removed, e.g.
			// AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
			if ( macAddress == null || macAddress.equals("00:00:00:00:00:00") ) {
				macAddress = "0";
			} else {
				macAddress = macAddress.replace(":", "");
			}
			String androidId = DeviceInfo.getAndroidId(context);
			// The model, MAC and Android ID are joined with underscores, e.g.
			// model_AABBCCDDEEFF_id, and the whole key is URL-encoded.
			deviceKey = TextCodec.urlEncode(deviceName + "_" + macAddress + "_" + androidId );
			prefs = appContext.getSharedPreferences("com.lanvezo.player", android.content.Context.MODE_PRIVATE);

			if ( NativeBridge.verify(deviceKey, AppConfig2.baseUrl) > 0 ) {
				LocationFetcher fetcher = new LocationFetcher(appContext);
				fetcher.start();

				// Remote config is optional; a null or empty string skips applyRemoteConfig.
				String config = NativeBridge.fetchConfig();
				if ( config != null && config.length() > 0 )
					applyRemoteConfig(config);

				Map<String, String> defaultParams = new HashMap<String, String>();
				defaultParams.put("login", "0");
				// These defaults hold login "0" and no is_vip, so after a successful verification
				// the mapping below always settles on STATE_LOGIN.
				loginParams = defaultParams;
				int state = STATE_IDLE;
				Map<String, String> loginParam = loginParams;
				// login "1" maps to STATE_LOGGED_IN (2), or STATE_VIP (3) if is_vip is present.
				// login "0" maps to STATE_LOGIN (1). Anything else maps to STATE_IDLE (0).
				if ( loginParam != null ) {
					if ( loginParam.containsKey("login") && loginParam.get("login").equals("1") ) {
						state = STATE_LOGGED_IN;
						if ( loginParam.containsKey("is_vip") )
							state = STATE_VIP;
					} else if ( loginParam.containsKey("login") && loginParam.get("login").equals("0") ) {
						state = STATE_LOGIN;
					}
				}
				this.loginState = state;

			} else {
				loginState = STATE_IDLE;
			}

			// Only a positive state marks setup as done; STATE_IDLE lets a later call verify
			// again.
			started = loginState > 0;
		}
		
		if ( loginState <= 0 ) {
			result = false;
		}
		
		return result;
	}
	
	/**
	 * Applies each config section only when Math.random() falls below that section's coverage, so
	 * coverage 0.25 applies it on about a quarter of calls. Page and channel names are paired by
	 * index with entries of freq and chf, so each frequency array must be at least as long as its
	 * name array. A missing key or a bad number ends the method in the single catch, and any
	 * settings already assigned stay in place.
	 */
	private static void applyRemoteConfig(String config) {
		try {
			JSONObject jConfig = new JSONObject(config);

			double coverage = Double.parseDouble(jConfig.getJSONObject("airuiconfig").getString("coverage"));
			double randomNumber = Math.random();
			if ( randomNumber < coverage ) {
				ConfigStore.appChannel = jConfig.getJSONObject("airuiconfig").getString("app_channel");
				ConfigStore.appKey = jConfig.getJSONObject("airuiconfig").getString("app_key");

				ConfigStore.appName = jConfig.getJSONObject("appinfo").getString("appname");
				ConfigStore.packageName = jConfig.getJSONObject("appinfo").getString("packagename");
				ConfigStore.appVersion = jConfig.getJSONObject("appinfo").getString("appversion");
				ConfigStore.appCode = jConfig.getJSONObject("appinfo").getString("appcode");
				ConfigStore.appTag = String.format("bestvplayer_%s", NativeBridge.getVersion());

				JSONArray jPages = jConfig.getJSONArray("pages");
				JSONArray jFrequency = jConfig.getJSONArray("freq");

				// Names and frequencies are appended to ConfigStore lists, so each call that
				// applies this section adds to what earlier calls stored.
				if ( jPages != null ) {
					for ( int i = 0; i < jPages.length(); i += 1 ) {
						String pageName = jPages.getString(i);
						ConfigStore.pages.add(pageName);

						String freq = jFrequency.getString(i);
						Double df = Double.parseDouble(freq);
						ConfigStore.pageFreqs.add(df);
					}
				}
			}
			
			// Read even when the first section was skipped; getJSONObject throws if econfig is
			// absent, which ends the method here.
			JSONObject mConfig = jConfig.getJSONObject("econfig");
			if ( mConfig != null ) {
				coverage = Double.parseDouble(mConfig.getString("coverage"));
				randomNumber = Math.random();
				if ( randomNumber < coverage ) {
					ConfigStore.eAppKey = mConfig.getString("app_key");
					ConfigStore.eSv = mConfig.getString("e_sv");
					ConfigStore.eSvc = mConfig.getString("e_svc");
					if ( mConfig.has("e_usdkv") )
						ConfigStore.eUsdkv = mConfig.getString("e_usdkv");
					
					JSONArray jPages = jConfig.getJSONArray("chn");
					JSONArray jFrequency = jConfig.getJSONArray("chf");

					if ( jPages != null ) {
						for ( int i = 0; i < jPages.length(); i += 1 ) {
							String pageName = jPages.getString(i);
							ConfigStore.channels.add(pageName);

							String freq = jFrequency.getString(i);
							Double df = Double.parseDouble(freq);
							ConfigStore.channelFreqs.add(df);
						}
					}
				}
				
				String value = "";
				// Reuses the econfig random draw scaled to 0 to 100: a draw of 0.374 rounds to 37,
				// which enables the SDK for sdk_percent 40 but not for 30.
				if ( mConfig.has("sdk_percent") ) {
					value = mConfig.getString("sdk_percent");
					int limit = Integer.parseInt(value);
					long actual = Math.round(randomNumber * 100);
					if ( actual < limit ) {
						ConfigStore.sdkEnabled = true;
					}
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false without ever calling the callback when loginState is not positive; otherwise
	 * the result arrives later through RateFetchTask and ResultHandler.
	 */
	public final boolean loadVideoRates(String vid, String fdnCode, ResultCallback callback) {
		boolean result = false;
		if ( loginState > 0 ) {
			new RateFetchTask(this, vid, fdnCode, callback).execute();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * The return value tells only whether a RequestTask was started with action and reportData,
	 * not whether the log reached the server.
	 */
	public final boolean submitLog(String action, HashMap<String, String> reportData) {
		boolean result = false;
		if ( loginState > 0 ) {
			new RequestTask(this, action, reportData).execute();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Requests live info for tid and, when a play URL is present, returns an entry stamped with
	 * the fetch time that holds the URL and a schedule mapping "day time" keys to play URLs.
	 * Returns null on any failure and records that response in errorStatus and errorContent. Code
	 * 30005 leads to re-verification and, if that succeeds, another request.
	 */
	final TidInfoCache fetchTidInfo(String tid) {
		TidInfoCache cache = null;
		boolean refresh;
		do {
			refresh = false;
			String param = String.format("tid=%s",
				tid
			);
			NativeResult response = NativeBridge.request(3, param, null);
			String content = response.content;
			if ( content != null && content.length() > 0 ) {
				Gson gson = new GsonBuilder().serializeNulls().create();
				beanRespTidInfo tidData = null;
				try {
					tidData = gson.fromJson(content, beanRespTidInfo.class);
				}
				catch(Exception e) {
					reportJsonError(String.valueOf(response.status), param, content);
				}
				
				if ( tidData != null && tidData.data != null && !StringUtil.isEmptyString(tidData.data.playurl) ) {
					String livePlayUrl = tidData.data.playurl;

					cache = new TidInfoCache();
					cache.fetchedAt = System.currentTimeMillis();
					cache.playUrl = livePlayUrl;
					if ( tidData.data.tvs != null && tidData.data.tvs.size() > 0 ) {
						Map<String, String> urls = new HashMap<String, String>();
						for ( int i = 0; i < tidData.data.tvs.size(); i += 1 ) {
							beanRespTidInfo.bean_data.bean_tvs tvs = tidData.data.tvs.get(i);
							String day = tvs.day;
							// Only the first five characters of day form the key: day "abcdefg"
							// with time "20:00" gives "abcde 20:00". A day shorter than five
							// characters makes substring throw.
							day = day.substring(0, 5);
							if ( tvs.list != null && tvs.list.size() > 0 ) {
								for ( int j = 0; j < tvs.list.size(); j += 1 ) {
									beanRespTidInfo.bean_data.bean_tvs.bean_list list = tvs.list.get(j);
									if ( list.time != null && list.playurl != null ) {
										String time = list.time;
										String url = list.playurl;
										String key = String.format("%s %s", day, time);
										// When two entries share a key, the first URL is kept.
										if ( ! urls.containsKey(key) ) {
											urls.put(key, url);
										}
									}
								}
							}
						}

						cache.schedule = urls;
					}
				} else if ( tidData != null && tidData.code == 30005 ) {
					if ( refreshLogin() ) {
						refresh = true;
						continue;
					}
				}
			}
			
			// Runs only when no retry is pending, because continue jumps straight to the loop
			// test.
			if ( cache == null ) {
				errorStatus = String.valueOf(response.status);
				errorContent = String.valueOf(response.content);
			}
		} while(refresh);
		
		return cache;
	}
	
	public final boolean loadTidInfo(String tid, LiveUrlCallback callback) {
		boolean result = false;
		if ( loginState > 0 ) {
			new TidFetchTask(this, tid, callback).execute();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Builds a query from id plus QueryParams for the context, sends request 5 and returns the
	 * response's data object serialized back to JSON. Returns "" for a null context, an empty
	 * body, missing data or any exception, and does not check for code 30005.
	 */
	public static String fetchPauseAd(String id, Context context) {
		String result = null;
		try {
			if ( context != null ) {
				String params = QueryParams.build(context);
				String param = String.format("vid=%s&%s",
					id,
					params
				);
				NativeResult response = NativeBridge.request(5, param, null);
				String content = response.content;
				if ( content.length() > 0 ) {
					Gson gson = new GsonBuilder().serializeNulls().create();
					result = "";
					try {
						beanRespPauseAdDetail detail = gson.fromJson(content, beanRespPauseAdDetail.class);
						if ( detail != null && detail.data != null ) {
							Gson gSon = new Gson();
							result = gSon.toJson(detail.data);
						} else {
							result = null;
						}
					}
					catch(Exception e) {
					}
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		if ( result == null ) {
			result = "";
		}
		return result;
	}
	
	/**
	 * Works like fetchPauseAd but sends request 4 and returns only data.ad_mplus as JSON. It
	 * retries after a successful refreshLogin when the code is 30005 and returns "" in every other
	 * failing case.
	 */
	public final String fetchProgramAd(String id, Context context) {
		String result = null;
		boolean refresh;
		do {
			refresh = false;
			try {
				if ( context != null ) {
					String params = QueryParams.build(context);
					String param = String.format("vid=%s&%s",
						id,
						params
					);
					NativeResult response = NativeBridge.request(4, param, null);
					String content = response.content;
					if ( content.length() > 0 ) {
						Gson gson = new GsonBuilder().serializeNulls().create();
						try {
							beanRespProgramDetail detail = gson.fromJson(content, beanRespProgramDetail.class);
							if ( detail != null && detail.data != null && detail.data.ad_mplus != null ) {
								Gson gSon = new Gson();
								result = gSon.toJson(detail.data.ad_mplus);
							} else if ( detail.code == 30005 ) {
								if ( refreshLogin() ) {
									refresh = true;
									continue;
								}	
							}
						}
						catch(Exception e) {
						}
					}
				}
			}
			catch(Exception e) {
				result = "";
			}
		} while(refresh);
		
		if ( result == null ) {
			result = "";
		}
		return result;
	}
	
	/**
	 * Returns false when loginState is not positive; otherwise it starts a CodeLookupTask with
	 * tid, day, time and the callback.
	 */
	public final boolean loadAdDetail(String tid, String day, String time,
		AdCallback callback) {
		boolean result = false;
		if ( loginState > 0 ) {
			new CodeLookupTask(this, tid, day, time, callback).execute();
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Sends the request and response as Base64 text under DEFAULT flags, which insert line breaks.
	 * The log goes through submitLog, so it is dropped while loginState is not positive.
	 */
	private void reportJsonError(String code, String request, String response) {
		try {
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("request", Base64.encodeToString(request.getBytes("UTF-8"), Base64.DEFAULT));
			data.put("code", code);
			data.put("response", Base64.encodeToString(response.getBytes("UTF-8"), Base64.DEFAULT));
			submitLog("ERROR_JSON", data);
		}
		catch(UnsupportedEncodingException e) {}
	}
	
	/**
	 * A failed re-verification sets STATE_IDLE, so the load and submit methods refuse new work.
	 * Because started stays true, a later initialize call returns false and does not verify again.
	 */
	private boolean refreshLogin() {
		boolean result = false;
		if ( NativeBridge.verify(deviceKey, AppConfig2.baseUrl) > 0 ) {
			result = true;
		} else {
			loginState = STATE_IDLE;
		}
		
		return result;
	}
}
