/*
 * Shows a full-screen splash, optionally reports deep-link launch extras, then asks a server for
 * an on/off status for the saved phone number before deciding what to show. Status "2" shows a
 * remote start image, and status "3" shows an update image and either launches an installed
 * replacement package or offers a forced update on tap. Any other status shows a cached ad (image,
 * gif or description) from the "loaderData" preference, while LoaderThread merges fresh splash
 * data into that cache and downloads its media for a later launch. initApp runs onInitApp in the
 * background; because goNext sets waitInitApp, its onPostExecute schedules gotoNext with the
 * remaining ad time, and gotoNext calls onGoNext, which routes to HomeActivity or LoginActivity,
 * unless the ad's web page was opened.
 */
package io.cynoto.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import zentaria.hi.wifi.R;

import io.cynoto.CynoToApp;
import io.cynoto.UpdateManager;
import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.AppVersion;
import io.cynoto.constants.InitilizeType;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.data.loader.DataLoaderMgr;
import io.cynoto.global.Global;
import io.cynoto.hybrid.WebviewActivity;
import io.cynoto.initial.InitializerFactory;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.ui.activity.loginregister.LoginActivity;
import io.cynoto.ui.view.GifView;
import io.cynoto.ui.view.SingleTextView;
import io.cynoto.ui.view.ViewBuilderConfig;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.DisplayUtils;
import io.cynoto.utils.FileUtils;
import io.cynoto.utils.ImageUtils;
import io.cynoto.utils.JSONUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.MD5Util;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.UrlUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoadingActivity extends CommonActivity {
    protected static final String TAG = "LoadingActivity";
	/**
	 * Fresh splash data parsed from DataLoaderMgr's splash loader; LoaderThread merges it into the
	 * cache, and the ad click listener reads its common direct_url.
	 */
	private AppLoaderData mData = null;
	/**
	 * Cached splash data parsed from the "loaderData" preference; LoaderThread creates it when
	 * absent and mutates its JSON in place.
	 */
	private AppLoaderData mOldData = null;
	private GifView imageView = null;
	private SingleTextView descView = null;
	private ViewGroup descBar = null;
	/**
	 * Created in initActivity, or in goNext's catch if initActivity failed first; gotoNext posts
	 * the delayed navigation onto it.
	 */
	private Handler handler = null;
    /**
     * Brings the on/off API callback back to the Handler bound to onCreate's thread before goNext
     * touches views.
     */
    private Handler mHandler;
    /**
     * Filled only when the status is "3"; the image click listener passes it and downlink into the
     * AppVersion for the forced update.
     */
    private String package_name;
    private String downlink;

	/**
	 * goNext sets this true before initActivity, so the gotoNext at the end of initActivity is
	 * skipped and initApp's onPostExecute schedules navigation instead, unless setWaitInitApp
	 * reset it.
	 */
	private boolean waitInitApp = false;
	/**
	 * Splash duration in milliseconds; replaced by the cached ad's show_time and reduced by the
	 * time onInitApp took.
	 */
	private int waitTime = DEFAULT_WAIT_TIME;
	private static final int DEFAULT_WAIT_TIME = 2000;

	//deeplinking
	private boolean ifFromDeeplinking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_activity_loader);
        Intent intent = getIntent();
		// Records the launch moment in BaseActivity's static field before any network call starts.
		BaseActivity.sAppStartTime = System.currentTimeMillis();
		Global.initApp(getApplicationContext());
		//如果是deeplinking启动，则过滤参数
		if (null != intent) {
			Bundle bundle = intent.getExtras();
			// Only extras with a "type" key count as a deep-link launch; the bundle is kept on the
			// Application object for later screens.
			if (null != bundle && bundle.containsKey("type")) {
			    L.s("LoadingActivity.bundle.type:" + bundle.getString("type"));
                CynoToApp app = (CynoToApp) this.getApplication();
                app.setmBundle(bundle);
                ifFromDeeplinking = true;
                initDeepLinking(bundle);
			}
		}

        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                goNext();
            }

        };
        Map<String, Object> params = new HashMap<String, Object>();
        String phone = SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_PHONE.getValue());
        // Without a saved phone, no on/off request is made and goNext parses whatever
        // Global.getAPPONOFF already holds.
        if (TextUtils.isEmpty(phone)) {
            goNext();
        } else {
            params.put("phone", phone);
            ApiGlobal.executeSilentApi(ApiType.TYPE_GET_APPONOFF, params, new SilentCallback<JSONObject>() {
                @Override
                public void call(CallResult<JSONObject> object) {
                    // The raw response is stored globally for initActivity to parse; a null result
                    // still sends the message, so the splash proceeds either way.
                    if (object != null && object.getObj() != null) {
                        JSONObject result = object.getObj();
                        L.s("apponoff------------------------------->" + result.toString());
                        Global.setAPPONOFF(result.toString());
                        mHandler.sendEmptyMessage(0);
                    } else {
                        mHandler.sendEmptyMessage(0);
                    }
                }
            });
        }
    }

    /**
     * Any exception from initActivity, such as a malformed on/off JSON, falls back to scheduling
     * navigation with the current waitTime.
     */
    private void goNext() {
        waitInitApp = true;
        try {
			initActivity();
        } catch (Exception e) {
            e.printStackTrace();
            if (handler == null) {
                handler = new Handler();
            }
            gotoNext(waitTime);
        }
    }

	/**
	 * Missing extras default to an empty string or 0 for time; apple_id stays empty and is used
	 * only inside the signature, not sent.
	 */
	private void initDeepLinking(Bundle bundle) {
		if (null != bundle) {
			String type = "";
			String uri = "";
			String channel = "";
			long time = 0;
			String third_imei = "";
			String pageid = "";
			String apple_id = "";
			String token = "hi-wifi";

			if (bundle.containsKey("type")) {
				type = bundle.getString("type");
			}
			if (bundle.containsKey("uri")) {
				uri = bundle.getString("uri");
			}
			if (bundle.containsKey("channel")) {
				channel = bundle.getString("channel");
			}
			if (bundle.containsKey("time")) {
				time = bundle.getLong("time");
			}
			if (bundle.containsKey("imei")) {
				third_imei = bundle.getString("imei");
			}
			if (bundle.containsKey("pageid")) {
				pageid = bundle.getString("pageid");
			}

			Map<String, Object> params = new HashMap<String, Object>();
			// The signature input concatenates the values in a fixed order followed by a fixed
			// token, e.g. channel "c", pageid "p", time 5, type "t", other values empty gives
			// "cp5t" plus the token; its MD5 goes out as "md5".
			String raw = apple_id + channel + pageid + third_imei + time + type + uri + token;
			String md5 = MD5Util.getMD5String(raw);
			L.s("raw = " + raw);
			L.s("md5 = " + md5);
			params.put("md5", md5);
			params.put("channel", channel);
			params.put("third_imei", third_imei);
			params.put("pageid", pageid);
			params.put("time", time);
			params.put("uri", uri);
			params.put("type", type);
			ApiGlobal.executeSilentApi(ApiType.TYPE_GET_DEEPLINKING, params, new SilentCallback<Void>() {
				@Override
				public void call(CallResult<Void> result) {
					// The report result is only logged; launch flow does not wait for or depend on
					// it.
					if (result.isSuccess()) {
						L.s("DeepLinking report success");
                        L.s("LoadingActivity.initDeepLinking.result:" + result.getObj());
					}
				}
			});
		}
	}
	
	/**
	 * Empty body swallows the back key so the splash cannot be dismissed before navigation.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
    protected void onResume() {
    	super.onResume();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * Decodes in two passes: the first reads only the image size, the second decodes with a sample
	 * factor derived from the screen size.
	 */
	public static Bitmap getCompressImage(Context context, String fileName){
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options newOpts = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills outWidth and outHeight and returns no
            // pixels.
            newOpts.inJustDecodeBounds = true;
            bitmap = BitmapFactory.decodeFile(fileName, newOpts);
            newOpts.inJustDecodeBounds = false;
            int w = newOpts.outWidth;
            int h = newOpts.outHeight;
            
            float hh = DisplayUtils.getDeviceDisplay(context).getHeight();
            float ww = DisplayUtils.getDeviceDisplay(context).getWidth();

            // Example: a 2160x1080 image on a screen 1080 wide is landscape and wider than the
            // screen, so be = 2160/1080 = 2; square images match neither branch and keep be = 1.
            int be = 1;
            if (w > h && w > ww) {
                be = (int) (newOpts.outWidth / ww);
            } else if (w < h && h > hh) {
                be = (int) (newOpts.outHeight / hh);
            }
            // Keeps the sample factor at least 1 before it is passed to the decoder.
            if (be <= 0){
            	be = 1;
            }
            newOpts.inSampleSize = be; 
            bitmap = BitmapFactory.decodeFile(fileName, newOpts);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

	/**
	 * Scans installed packages linearly; on a match it also launches that package, so true means
	 * the other app was started.
	 */
	public boolean isPackageInstalled(Context context, String package_name) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> apps = pm.getInstalledPackages(0);
		Iterator<PackageInfo> iter = apps.iterator();
		while (iter.hasNext()) {
			PackageInfo info = iter.next();
			String packageName = info.packageName;
			if (packageName.equals(package_name)) {
				Intent intent = pm.getLaunchIntentForPackage(package_name);
				startActivity(intent);
                return true;
			}
		}
        return false;
	}
	
	/**
	 * JSON parsing of the on/off data throws out of this method, which goNext catches.
	 */
	public final void initActivity() throws Exception{
		imageView = (GifView) this.findViewById(R.id.loadimage);
        hideNavigationBar(imageView);

        if (AppUtils.isZentaria()) {
            imageView.setImageResource(R.drawable.ic_loading_zentaria);
        }

		descView = (SingleTextView) this.findViewById(R.id.loaddesc);
		descBar = (ViewGroup) this.findViewById(R.id.desc_bar);
		handler = new Handler();
		
		// Expected on/off shape is {"data":{"status":…,"normal":{…}}} with start_page,
		// update_page, package_name and downlink under one of two brand keys; empty data counts as
		// status "1".
		mData = onInitData();
		String status;
		JSONObject appOnOffObj = null;
        if (!TextUtils.isEmpty(Global.getAPPONOFF())) {
            String appoffData = Global.getAPPONOFF();
            appOnOffObj = new JSONObject(appoffData);
            JSONObject data = appOnOffObj.getJSONObject("data");
            status = data.getString("status");
        } else {
            status = "1";
        }
		L.s("appOnOffStr.status------------------------->" + status);
		// Status "2" only swaps the splash image for a remote one and then continues through
		// initApp and timed navigation.
		if (status.equals("2")) {
			if(!AppUtils.isZentaria()) {
                JSONObject data = appOnOffObj.getJSONObject("data");
                JSONObject object = data.getJSONObject("normal");
                String start_page = object.getString("start_page");
                L.s("appOnOffStr.start_page------------------------->" + start_page);
                //处理启动页
                ImageUtils.displayImage(start_page, imageView);
            } else {
				JSONObject data = appOnOffObj.getJSONObject("data");
                JSONObject object = data.getJSONObject("zentaria");
                String start_page = object.getString("start_page");
                L.s("appOnOffStr.start_page------------------------->" + start_page);
                //处理启动页
                ImageUtils.displayImage(start_page, imageView);
            }
        } else if (status.equals("3")){
            if (!AppUtils.isZentaria()) {
                JSONObject data = appOnOffObj.getJSONObject("data");
                JSONObject object = data.getJSONObject("normal");
                String update_page = object.getString("update_page");
                L.s("appOnOffStr.update_page------------------------->" + update_page);
                //处理启动页
                ImageUtils.displayImage(update_page, imageView);
                //处理再次进入是否已安装
                package_name = object.getString("package_name");
                //url
                downlink = object.getString("downlink");
            } else {
                JSONObject data = appOnOffObj.getJSONObject("data");
                JSONObject object = data.getJSONObject("zentaria");
                String update_page = object.getString("update_page");
                L.s("appOnOffStr.update_page------------------------->" + update_page);
                //处理启动页
                ImageUtils.displayImage(update_page, imageView);
                //处理再次进入是否已安装
                package_name = object.getString("package_name");
                //url
                downlink = object.getString("downlink");
            }
            // If the replacement package is present it has already been launched, so the splash
            // just finishes.
            if (isPackageInstalled(getApplicationContext(), package_name)) {
                finish();
            } else {
                imageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AppVersion appVersion = new AppVersion("", 0, "1.品牌升级", "", 0, package_name, downlink, 0L, 0L, "");
                        UpdateManager.INSTANCE.forceAPPONOFF(LoadingActivity.this, appVersion, true);
                    }
                });
            }
            // Returning here skips initApp and gotoNext, so with status "3" the user stays on this
            // screen until tapping the update image.
            return;

        } else {
			// The default branch shows the ad that LoaderThread cached on an earlier launch, from
			// the "loaderData" preference.
			String str = SharedPreferencesUtils.getValue("loaderData", "");
			if (!TextUtils.isEmpty(str)) {
				JSONObject jObj = JSONUtils.strToJSONObject(str);
				if (jObj != null) {
					boolean imageIsChanged = false;
					mOldData = new AppLoaderData(jObj);
					JSONObject data = mOldData.getCurrentAdData();
					String image = JSONUtils.getString(data, "url");
					String gif = JSONUtils.getString(data, "gif");
					String video = JSONUtils.getString(data, "video");
					//广告时间
					waitTime = JSONUtils.getInt(data, "show_time", DEFAULT_WAIT_TIME);
					
					// Media priority is image, then gif, then video, and each counts only if its
					// file exists locally.
					if (!"".equalsIgnoreCase(image) && FileUtils.exist(image)) {
						Bitmap bm = getCompressImage(this, image);
							if (bm != null) {
								imageIsChanged = true;
								imageView.setImageBitmap(bm);

								// 点击广告图打开通用数据中的跳转地址
								imageView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The click uses the fresh data's common direct_url, not
										// the cached one; setting openBrowser stops the pending
										// timed navigation, and onActivityResult continues the
										// flow.
										if (mData == null) {
											return;
										}
										JSONObject common = JSONUtils.getJSONObject(mData.mData, "common");
										action = JSONUtils.getString(common, "direct_url");
										if (!TextUtils.isEmpty(action)) {
											openBrowser = true;
											Intent intent = new Intent(LoadingActivity.this, WebviewActivity.class);
											intent.putExtra("url", action);
											startActivityForResult(intent, REQUEST_CODE_INTRO);
										}
									}
								});
					}
					} else if (!"".equalsIgnoreCase(gif) && FileUtils.exist(gif)) {
						imageView.setMovie(new File(gif));
						imageView.setPaused(false);
						imageIsChanged = true;
					} else if (!"".equalsIgnoreCase(video) && FileUtils.exist(video)) {
						/**
						 * 暂时忽略对视频的支持
						 */
						imageIsChanged = true;
					}
					
					String desc = JSONUtils.getString(data, "desc");
					String descColor = JSONUtils.getString(data, "desc_color");
					
					// Description text is shown only when no media replaced the splash image; a
					// cached video also hides it, although nothing is displayed for it.
					if (!"".equalsIgnoreCase(desc) && !imageIsChanged) {
						descBar.setVisibility(View.VISIBLE);
						descView.setText(desc);
						if (!"".equalsIgnoreCase(descColor)) {
							try {
								// Color.parseColor throws IllegalArgumentException on an unknown
								// color string, which is caught and leaves the default text color.
								descView.setTextColor(Color.parseColor(descColor));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						descBar.setVisibility(View.INVISIBLE);
					}
				}
	
			}
			// Runs even with no cache; LoaderThread then builds an empty cache skeleton before
			// merging.
			LoaderThread loader = new LoaderThread().setNewData(mData)
					.setOldData(mOldData);
			loader.start();
		}
		// Reached for status "2" and the default branch only, since status "3" returns earlier.
		initApp();
		
		if (!waitInitApp) {
			gotoNext(waitTime);
		}
	}

	public void setWaitInitApp(boolean b) {
		waitInitApp = b;
	}
	
	/**
	 * Checked when the delayed navigation fires; once set by the ad click, navigation happens only
	 * through onActivityResult.
	 */
	private volatile boolean openBrowser = false;
	private void gotoNext(final long delayMillis) {
		// A deep-link launch skips the ad delay entirely.
		long waitMillis = (ifFromDeeplinking) ? 0 : delayMillis;
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!openBrowser) {
					// 判断是否登陆,无需进入欢迎页
					onGoNext();
					finish();
				}
			}
		}, waitMillis);
	}
	
	/**
	 * onInitApp runs on the AsyncTask background thread; onPostExecute runs on the main thread and
	 * schedules navigation.
	 */
	private void initApp() {
		final long beginTime = System.currentTimeMillis();
        new AsyncTask<Void, Object, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                onInitApp();
                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                // Subtracts the background time from the ad time, e.g. waitTime 3000 and 800 ms
                // used gives gotoNext(2200); 3500 ms used gives 0.
                if (waitInitApp) {
                    long usedTime = System.currentTimeMillis() - beginTime;

                    if (waitTime > usedTime) {
                        waitTime = (int)(waitTime - usedTime);
                    } else {
                        waitTime = 0;
					}

					gotoNext(waitTime);
				}
			}
        }.execute();

	}
	
	/**
	 * Returns null when the splash loader has no data or it does not parse as a JSON object.
	 */
	protected AppLoaderData onInitData() {
		AppLoaderData ret = null;
		String str = DataLoaderMgr.getSplashLoader().getData();

		if (!TextUtils.isEmpty(str)) {
			JSONObject jObj = JSONUtils.strToJSONObject(str);
			if (jObj != null) {
				ret = new AppLoaderData(jObj);
			}
		}
		return ret;
	}

    /**
     * Empty hook; any override runs off the main thread inside initApp.
     */
    protected void onInitApp() {

    }

	protected void onGoNext() {
        // A logged-in user starts the global service and goes to HomeActivity; otherwise a first
        // launch runs the FIRST_TIME initializer before LoginActivity.
        boolean isLogin = SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.IS_LOGIN.getValue());
        if(isLogin){
            SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.NEED_COMPLETE_PROFILE.getValue());
            Global.startService(getApplicationContext(), true);
                // 进入主页
				Intent loginIntent = new Intent(this, HomeActivity.class);
				startActivity(loginIntent);
        }else{
			if (Global.isFirstIn()) InitializerFactory.getInitializer(InitilizeType.FIRST_TIME).call();
            Intent loginIntent = new Intent(this, LoginActivity.class);
            startActivity(loginIntent);
        }
		finish();
	}
	/**
	 * Wraps splash JSON of the shape {"common":{…},"ad":[…]}; LoaderThread edits the wrapped
	 * object in place and writes it back to preferences.
	 */
	public class AppLoaderData {
		private JSONObject mData = null;
		public AppLoaderData(JSONObject data) {
			mData = data;
		}
		
		public JSONObject getData() {
			return mData;
		}
		
		public JSONObject getCommonData() {
			return JSONUtils.getJSONObject(mData, "common");
		}
		
		/**
		 * Returns the first ad, in array order, whose start_time/end_time window strictly contains
		 * now, e.g. ad[0] 10:00–11:00 at 10:30 gives ad[0]; entries with unparsable times are
		 * skipped, and with no match it falls back to the common object.
		 */
		public JSONObject getCurrentAdData() {
			JSONObject ret = null;
			JSONArray adsdata = JSONUtils.getJSONArray(mData, "ad");
			JSONObject adobj = null;
			if (adsdata != null) {
				Log.i("ADS_LENGTH", "" + adsdata.length());
				for (int idx = 0; idx < adsdata.length(); idx++) {
					adobj = JSONUtils.getJSONObject(adsdata, idx);
					String startTime = JSONUtils.getString(adobj, "start_time");
					String endTime = JSONUtils.getString(adobj, "end_time");
					try {
						SimpleDateFormat df1 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
						long startTimeMillis = df1.parse(startTime).getTime();
						long endTimeMillis = df1.parse(endTime).getTime();
						long currentTimeMillis = System.currentTimeMillis();
						if (currentTimeMillis > startTimeMillis
								&& currentTimeMillis < endTimeMillis) {
							ret = adobj;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			if (ret == null) {
				ret = getCommonData();
			}
			return ret;
		}
		
		/**
		 * Returns the index of the not-yet-ended ad with the earliest start_time, e.g. ad0
		 * 12:00–14:00 and ad1 09:00–13:00 at 10:00 gives 1; with no such ad it returns 0, the same
		 * as the first index.
		 */
		public int getFirstOkAdData() {
			int ret = 0;
			JSONArray adsdata = JSONUtils.getJSONArray(mData, "ad");
			JSONObject adobj = null;
			long firstTime = 0;
			if (adsdata != null) {
				for (int idx = 0; idx < adsdata.length(); idx++) {
					adobj = JSONUtils.getJSONObject(adsdata, idx);
					String startTime = JSONUtils.getString(adobj, "start_time");
					String endTime = JSONUtils.getString(adobj, "end_time");
					try {
						SimpleDateFormat df1 = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
						long startTimeMillis = df1.parse(startTime).getTime();
						long endTimeMillis = df1.parse(endTime).getTime();
						long currentTimeMillis = System.currentTimeMillis();
						if (currentTimeMillis < endTimeMillis && 
									(firstTime == 0 || startTimeMillis < firstTime)) {
							firstTime = startTimeMillis;
							ret = idx;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			return ret;
		}
		
		public void setData(JSONObject data) {
			mData = data;
		}
		
		/**
		 * Returns null when the data has no "ad" array.
		 */
		public JSONObject getAdDataAt(int idx) {
			JSONObject ret = null;
			JSONArray adsdata = JSONUtils.getJSONArray(mData, "ad");
			if (adsdata != null) {
				ret = JSONUtils.getJSONObject(adsdata, idx);
			}
			return ret;
		}
	}
	
	/**
	 * Runs off the main thread, merging the fresh common entry and two ads into the cached data
	 * and downloading their media for the next launch.
	 */
	private class LoaderThread extends Thread {
		private AppLoaderData mData;
		private AppLoaderData mOldData;
		
		public LoaderThread setNewData(AppLoaderData d) {
			mData = d;
			return this;
		}
		
		public LoaderThread setOldData(AppLoaderData d) {
			mOldData = d;
			return this;
		}
		
		/**
		 * Downloads into the view cache path; an empty file is deleted, otherwise the previous
		 * file for this media key is deleted if its path differs, the new absolute path is written
		 * into oldObj, and the whole cache is saved.
		 */
		private void loadFile(final String type, final String url, 
				final JSONObject olddata, final JSONObject oldObj) {
			FileUtils.loadFileFromUrl(
					ViewBuilderConfig.getCachePath(), url, new UrlUtil.SimpleCallBack() {
						@Override
						public void onCallback(Object obj) {
							if (obj == null) {
								Log.i("loadFile", "obj is null");
							} else {
								File file = (File) obj;
								if (file.length() == 0) {
									FileUtils.delete(file);
								} else {
									String oldfile = JSONUtils.getString(oldObj, type);
									if (!"".equalsIgnoreCase(oldfile) && 
											!oldfile.equalsIgnoreCase(file.getAbsolutePath())) {
										FileUtils.delete(new File(oldfile));
									}
									// oldObj lives inside olddata, so setting the path here is
									// what gets serialized on the next line.
									JSONUtils.put(oldObj, type, file.getAbsolutePath());
									SharedPreferencesUtils.setKeyValue("loaderData", olddata.toString());
								}
							}
						}
					});
		}
		
		/**
		 * mOldData is non-null here because run creates it before calling this method.
		 */
		@SuppressLint("NewApi")
		private void loadData(String datatype, JSONObject data) {
			if (data != null) {
				JSONObject oldObj = null;
				JSONObject olddata = mOldData.getData();
				// The common entry is updated in place; ads go through the expiry merge below.
				if ("common".equalsIgnoreCase(datatype)) {
					oldObj = JSONUtils.getJSONObject(olddata, datatype);
				} else {
					JSONArray arr = JSONUtils.getJSONArray(olddata, datatype);
					JSONArray newarr = new JSONArray();
					
					// Walks the cached ads backwards into a new array, so kept ads come out in
					// reverse order, e.g. [A,B] becomes [B,A].
					for (int i = arr.length() - 1; i >= 0; i--) {
						JSONObject ad = JSONUtils.getJSONObject(arr, i);
						String endTime = JSONUtils.getString(ad, "end_time");
						SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
						try {
							long endTimeL = df1.parse(endTime).getTime();
							// Expired ads lose their cached media files and are left out of the
							// new array.
							if (endTimeL < System.currentTimeMillis()) {
								try {
									String image = JSONUtils.getString(ad, "url");
									String gif = JSONUtils.getString(ad, "gif");
									String video = JSONUtils.getString(ad, "video");

									if (!"".equalsIgnoreCase(image) && FileUtils.exist(image)) {
										FileUtils.delete(image);
									}
									if (!"".equalsIgnoreCase(gif) && FileUtils.exist(gif)) {
										FileUtils.delete(gif);
									}
									if (!"".equalsIgnoreCase(video) && FileUtils.exist(video)) {
										FileUtils.delete(video);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								//merge
								newarr.put(ad);
								// A kept ad with the same nonzero id as the incoming one becomes
								// the entry to update.
								if (JSONUtils.getInt(ad, "id") == 
										JSONUtils.getInt(data, "id") &&
										JSONUtils.getInt(data, "id") != 0) {
									oldObj = ad;
								}
							}
						} catch (Exception e) {
							// An ad whose end_time fails to parse is dropped from the new array
							// without deleting its files.
							Log.e("parse endTime", e.getMessage());
						}
					}
					// With no matching id, a new empty entry is appended to receive the incoming
					// ad.
					if (oldObj == null) {
						oldObj = new JSONObject();
						newarr.put(oldObj);
					}
					JSONUtils.put(olddata, datatype, newarr);
				}

				// Metadata is saved before the media download, so until loadFile finishes the
				// cached entry has no file path and initActivity shows no media for it.
				String desc = JSONUtils.getString(data, "desc");
				String descColor = JSONUtils.getString(data, "desc_color");
				int showTime = JSONUtils.getInt(data, "show_time", DEFAULT_WAIT_TIME);
				String beginTime = JSONUtils.getString(data, "start_time");
				String endTime = JSONUtils.getString(data, "end_time");
				
				JSONUtils.put(oldObj, "desc", desc);
				JSONUtils.put(oldObj, "desc_color", descColor);
				JSONUtils.put(oldObj, "show_time", showTime);
				JSONUtils.put(oldObj, "start_time", beginTime);
				JSONUtils.put(oldObj, "end_time", endTime);
				JSONUtils.put(oldObj, "id", JSONUtils.getInt(data, "id", 0));
				SharedPreferencesUtils.setKeyValue("loaderData", olddata.toString());
				
				String image = JSONUtils.getString(data, "url");
				String gif = JSONUtils.getString(data, "gif");
				String video = JSONUtils.getString(data, "video");
				
				// At most one media file is fetched per entry, with the same image, gif, video
				// priority as the display code.
				if (!"".equalsIgnoreCase(image)) {
					loadFile("url", image, olddata, oldObj);
				} else if (!"".equalsIgnoreCase(gif)) {
					loadFile("gif", gif, olddata, oldObj);
				} else if (!"".equalsIgnoreCase(video)) {
					loadFile("video", video, olddata, oldObj);
				}
			}
		}
		
		@Override
		public void run() {
			if (mData != null) {
				JSONObject data = mData.getData();
				// The second ad is the next array position after the earliest-starting live ad,
				// not necessarily the next one in time.
				int first = mData.getFirstOkAdData();
				JSONObject adsdata1 = mData.getAdDataAt(first);
				JSONObject adsdata2 = mData.getAdDataAt(first + 1);
				JSONObject commondata = JSONUtils.getJSONObject(data, "common");
				JSONObject olddata = null;
				if (mOldData != null) {
					olddata = mOldData.getData();
				}
				// Builds an empty cache with "common" and "ad" keys so loadData can always find
				// both.
				if (olddata == null) {
					olddata = new JSONObject();
					mOldData = new AppLoaderData(olddata);
				}
				if (JSONUtils.getJSONObject(olddata, "common") == null) {
					JSONUtils.put(olddata, "common", new JSONObject());
				}
				
				if (JSONUtils.getJSONArray(olddata, "ad") == null) {
					JSONUtils.put(olddata, "ad", new JSONArray());
				}

				loadData("common", commondata);
				// Each "ad" call rebuilds the cached array from the result of the previous call.
				loadData("ad", adsdata1);
				loadData("ad", adsdata2);
			}
		}
	}

	/**
	 * Request code for the ad's web page started from the splash image click.
	 */
	private static final int REQUEST_CODE_INTRO = 100;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK leaves the user on the splash.
		if (resultCode == RESULT_OK) {
		switch (requestCode) {
		case REQUEST_CODE_INTRO:
			// Returning from the ad page with RESULT_OK resumes the navigation that openBrowser
			// blocked.
			onGoNext();
			break;
		default:
			break;
		}
		}
	}

	@Override
	protected void onDestroy() {
		L.e("loading destroy");
		super.onDestroy();
	}

	/**
	 * Holds the last direct_url read by the ad click listener.
	 */
	private String action = null;
}
