/*
 * Network helpers behind AdImageView. It builds a signed ad-request URL from device and app
 * details, parses the JSON reply into AdViewBean objects, downloads images and fires tracking
 * GETs. Each asynchronous helper starts its own thread and reports through a listener on that
 * thread, so callers must move UI work to the main thread. getResult is the one blocking GET
 * shared by the ad request, the trackers and the timed tasks; it returns null on any exception or
 * non-200 status.
 */
package io.cynoto.adview;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.utils.L;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdViewUtils {
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String APP_SECRET = "YOUR_APP_SECRET";

	/**
	 * 广告展现监测上传
	 * @param uri
	 */
	public static void onAdShowUpload(final String uri){
		if(!TextUtils.isEmpty(uri)){
			new Thread(new Runnable() {
				@Override
				public void run() {
					L.f("onAdShowUpload uri = " + uri);
			    	getResult(uri);
				}
			}).start();
		}
	}

	/**
	 * 广告点击监测上传
	 * @param uris
	 */
	public static void onAdClickUpload(final String[] uris){
		if(uris != null){
			for (int i = 0; i < uris.length; i++) {
				final String uri = uris[i];
				if(!TextUtils.isEmpty(uri)){
					new Thread(new Runnable() {
						@Override
						public void run() {
							L.f("onAdClickUpload uri = " + uri);
							getResult(uri);
						}
					}).start();
				}
			}
		}
	}

	/**
	 * 通过网址获取一个图片的bitmap
	 * @param url
	 * @return
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap=null;
		try {
			myFileURL = new URL(url);
			//获得连接
			HttpURLConnection conn=(HttpURLConnection)myFileURL.openConnection();
			//设置连接超时时间为10000毫秒
			conn.setConnectTimeout(10000);
			//连接设置获得数据流
			conn.setDoInput(true);
			//不使用缓存
			conn.setUseCaches(false);
			//得到数据流
			InputStream is = conn.getInputStream();
			//解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
			//关闭数据流
			is.close();
		} catch (Exception e1) {
			BaseActivity.logException(AdViewUtils.class, e1);
		}
		return bitmap;
	}

	/**
	 * 使用子线程获取图片，并设置返回监听
	 * @param uri
	 * @param listener
	 */
	public static void getBitmapResult(final String uri, final OnBitmapBackListener listener){
		new Thread(){
			public void run() {
				Bitmap bitmap = getHttpBitmap(uri);
				listener.onBitmapBack(bitmap);
				return;
			};
		}.start();
    }

	/**
	 * 使用子线程获取广告链接并解析，设置回调监听
	 * @param context
	 * @param listener
	 */
	public static void getAdResult(final Context context, final OnCallbackListener listener) {
		new Thread() {
			public void run() {
				String uri = getUri(context);

				String result = getResult(uri);
				if (!TextUtils.isEmpty(result)) {
					try {
						Log.e("food", "result = " + result);
						JSONObject resultJson = new JSONObject(result);
						JSONArray jsonArray = resultJson.getJSONArray("ad");

						AdViewBean[] ads = new AdViewBean[jsonArray.length()];
						for (int i = 0; i < jsonArray.length(); i++) {
							AdViewBean ad = new AdViewBean();
							ads[i] = ad;

							JSONObject adJson = jsonArray.getJSONObject(i);
							Log.e("food", "json2 = " + adJson.toString());
							Log.e("food", "at = " + adJson.getInt("at"));
							int at = adJson.getInt("at");

							ad.setAt(at);
							ad.setAl(adJson.getString("al"));
							JSONArray ecArray = adJson.getJSONArray("ec");
							String[] ecs = new String[ecArray.length()];
							for (int j = 0; j < ecArray.length(); j++) {
								ecs[j] = ecArray.getString(j);
							}
							ad.setEc(ecs);
							JSONObject es = adJson.getJSONObject("es");
							Map<String, String[]> map = new HashMap<String, String[]>();
							// Every key in es is copied, whatever its form; filtering to numeric
							// keys happens later in uploadShown.
							for (Iterator iterator = es.keys(); iterator.hasNext();) {
								String key = (String) iterator.next();
								JSONArray esArray = es.getJSONArray(key);
								String[] ess = new String[esArray.length()];
								for (int j = 0; j < esArray.length(); j++) {
									ess[j] = esArray.getString(j);
								}
								map.put(key, ess);
							}
							ad.setEs(map);
							if(adJson.has("adl"))
							ad.setAdl(adJson.getString("adl"));
							ad.setAct(adJson.getInt("act"));
							ad.setAdi(adJson.getString("adi"));

							JSONArray apiArray = adJson.getJSONArray("api");
							String[] apis = new String[apiArray.length()];
							for (int j = 0; j < apiArray.length(); j++) {
								apis[j] = apiArray.getString(j);
							}
							ad.setApi(apis);
							if(listener != null  && ads != null && ads.length > 0){
								listener.onAdCallback(ad);
							}
						}
					} catch (Exception e) {
						BaseActivity.logException(AdViewUtils.class, e);
					}
				}
			};
		}.start();
		
	}

	/**
	 * 请求网络监测是否获取对应数据
	 * @param uri
	 * @return
	 */
	public static String getResult(String uri){
		String result = null;
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			uri = uri.replaceAll(" ", "-");
			HttpGet get = new HttpGet(uri);
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity, "UTF-8");
				L.f("getResult result = " + result);
			}
		} catch (Exception e) {
			BaseActivity.logException(AdViewUtils.class, e);
		} finally {
			client.getConnectionManager().shutdown();
		}
		L.f("getResult uri = " + uri);
		return result;
	}

	/**
	 * 获取广告链接
	 * @param context
	 * @return
	 */
	public static String getUri(Context context) {
		String deviceProductId;
		int sw;
		int sh;
		int os;
		String nop;//运营商卡的编号，电信4g为46003　
		String pcknam;
		String time;
		String token = "";

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		sw=context.getResources().getDisplayMetrics().widthPixels;
		sh=context.getResources().getDisplayMetrics().heightPixels;
		int act = 1;
		deviceProductId=tm.getDeviceId();
		os=0;
		int at=0;//广告类型
		int h=100;
		int n=1;
		nop=tm.getSubscriberId();
		// Without a subscriber id the value "0" is used in both the token and the nop parameter.
		if(nop==null)nop="0";
		pcknam = context.getPackageName();
		time = System.currentTimeMillis() + "";

		String src = new StringBuilder().append(APP_ID).append(deviceProductId).append(os).append(nop).append(pcknam).append(time).append(APP_SECRET).toString();
		try {
			byte[] mdBytes = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			StringBuffer sb = new StringBuffer();
			for (byte b : mdBytes) {
				// Masking turns the signed byte into 0–255, so byte -1 becomes 255, written as
				// "ff". A value below 16 gets a leading zero, so 10 becomes "0a" and every byte
				// takes exactly two hex digits.
				int v = b & 0xff;//java伪做无符号２进制运算
				if(v < 16) sb.append("0");//小于0x10补0
				sb.append(Integer.toHexString(v));
			}
			token = sb.toString();
		} catch (Exception e) {
			BaseActivity.logException(AdViewUtils.class, e);
		}

		StringBuffer sb = new StringBuffer();
		sb.append("http://open.adview.cn/agent/openRequest.do?");
		sb.append("n=" + n + "&");//请求广告个数
		sb.append("ro=1&");//随机
		sb.append("at="+at+"&");//广告类型
		sb.append("appid=" + APP_ID + "&");
		sb.append("sm=1&");
		sb.append("act=" + act + "&");//行为类型
		sb.append("pt=0&");//定价模式，0：CPM；1：CPC
		sb.append("token=" + token + "&");//md5加密

		sb.append("w=" + sw + "&");
		sb.append("h=" + h + "&");
		sb.append("os=" + os + "&");
		sb.append("bdr=" + android.os.Build.VERSION.RELEASE +"&");
		sb.append("sw=" + sw + "&");
		sb.append("sh=" + sh + "&");
		sb.append("sn=" + deviceProductId + "&");
		sb.append("swi=" + (isConnecteByType(ConnectivityManager.TYPE_WIFI,context)?1:0) + "&");
		sb.append("nop=" + nop + "&");
		// tab is 1 when the screen size class is LARGE or bigger, otherwise 0.
		sb.append("tab=" + (((context.getResources().getConfiguration().screenLayout&Configuration.SCREENLAYOUT_SIZE_MASK)<Configuration.SCREENLAYOUT_SIZE_LARGE)?0:1) + "&");
		sb.append("tp=" + android.os.Build.MODEL + "&");
		sb.append("brd=" + android.os.Build.BRAND + "&");
		sb.append("tm=0&");
		sb.append("pack=" + pcknam + "&");
		sb.append("time=" + time);
		return sb.toString();
	}

	/**
	 * 是否连接手机信号或WIFI信号
	 * @param type
	 * @param context
	 * @return
	 */
	public static boolean isConnecteByType(int type, Context context) {  
		ConnectivityManager connectivityManager = (ConnectivityManager) context  
				.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(type);  
		if (networkInfo != null) {  
			return networkInfo.isConnected();  
		}  
		return false;  
	}

	/**
	 * 设置获取广告回掉接口
	 *
	 */
	public interface OnCallbackListener{
		void onAdCallback(AdViewBean adViewBean);
	}
	/**
	 * 设置获取图片回掉接口
	 *
	 */
	public interface OnBitmapBackListener{
		void onBitmapBack(Bitmap bitmap);
	}
}
