/*
 * Receives the Weixin SDK callback intent and runs the Weixin OAuth exchange over plain HTTP GET
 * requests. onCreate and onNewIntent pass each intent to the IWXAPI, which calls onResp, and
 * onResp closes the screen. getToken trades a login code for tokens, fetches the profile through
 * getWxInfo, and stores the tokens and profile in SharedPreferences and Global. refreshToken
 * renews the tokens from the stored refresh token and reports the outcome through
 * OnSetWxUserListener. One init method must run first, because APP_ID and APP_SECRET stay null
 * until then and onCreate, getToken and refreshToken read them.
 */
package io.cynoto.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import io.cynoto.bean.WxBean;
import io.cynoto.bean.WxUser;
import io.cynoto.global.Global;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 此类为了接收微信回调用，非弹窗界面，接受到信息后应该直接关闭此界面
 *
 */
public class WxActivity extends CommonActivity implements IWXAPIEventHandler {
	// 微信分配的APP_ID和密钥
	public static String APP_ID;
	/**
	 * Both fields are static and mutable, so whichever init method ran last supplies the
	 * credentials to every instance and background thread.
	 */
	public static String APP_SECRET;
	// 校验微信返回的消息是否合法
	public static final boolean isSigned = true;
	/**
	 * Created in onCreate and reused by onNewIntent for later callback intents.
	 */
	public IWXAPI api;
	/**
	 * These are preference keys; refreshToken reads REFRESH_TOKEN, so a token pair must have been
	 * stored by an earlier exchange.
	 */
	public static final String ACCESS_TOKEN = "access_token";
	public static final String REFRESH_TOKEN = "refresh_token";
	
	
	// 缓存微信数据
	public static final String WX_OPEN_ID = "wx_open_id";
	public static final String WX_UNION_ID = "wx_union_id";
	public static final String WX_NICK_NAME = "wx_nick_name";
	public static final String WX_SEX = "wx_sex";
	public static final String WX_ICON_URL = "wx_icon_url";

	/**
	 * Each init method overwrites both statics with one credential pair.
	 */
	public static void initHiAppId() {
		APP_ID = "WX_APP_ID_PLACEHOLDER_1";
		APP_SECRET = "WX_APP_SECRET_PLACEHOLDER_1";
	}
	
	public static void initFoxAppId() {
		APP_ID = "WX_APP_ID_PLACEHOLDER_2";
		APP_SECRET = "WX_APP_SECRET_PLACEHOLDER_2";
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// handleIntent parses the intent the SDK delivered and calls back onReq or onResp on this
		// activity.
		api = WXAPIFactory.createWXAPI(this, APP_ID, isSigned);
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);
	}

	/**
	 * 通过code获取access_token的接口地址，code只能使用一次
	 * 
	 * @param appid
	 * @param appSecret
	 * @param code
	 * @return
	 */

	public static String getAuthUrl(String appid, String appSecret, String code) {
		// Parameters are joined as given, with no URL encoding, so callers must pass URL-safe
		// values.
		return "https://api.weixin.qq.com/sns/oauth2/access_token?" + "appid="
				+ appid + "&secret=" + appSecret + "&code=" + code
				+ "&grant_type=authorization_code";
	}

	/**
	 * 使用refresh_token刷新或续期access_token的接口地址，
	 * 返回的数据格式和获取access_token时一样
	 */
	public static String getRefeshUrl(String appid, String refreshToken) {
		return "https://api.weixin.qq.com/sns/oauth2/refresh_token?" + "appid="
				+ appid + "&grant_type=refresh_token&" + "refresh_token="
				+ refreshToken;
	}

	/**
	 * 获取用户个人信息的接口地址，返回的是一个json对象
	 * 
	 * @param accessToken
	 * @param openId
	 * @return
	 */
	public static String getUserUrl(String accessToken, String openId) {
		return "https://api.weixin.qq.com/sns/userinfo?" + "access_token="
				+ accessToken + "&openid=" + openId;
	}

	/**
	 * 验证openId 的接口地址，返回的也是一个json对象
	 * 
	 * @param accessToken
	 * @param openId
	 * @return
	 */
	public static String getCheckOpenIdValidUrl(String accessToken, String openId) {
		return "https://api.weixin.qq.com/sns/auth?" + "access_token="
				+ accessToken + "&openid=" + openId;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent current when the activity is reused for a later callback.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Any response closes this screen; the response itself is not inspected.
		this.finish();

	}

	/**
	 * 根据access_token 和openid 获取微信个人信息
	 * @param access_token
	 * @param openId
	 * @return
	 */
	public static WxUser getWxInfo(String access_token, String openId) {
		String url;
		WxUser wxUser = null;
		url = getUserUrl(access_token, openId);
		// getResult returns null on a non-200 status or an exception, which leaves wxUser null.
		String userInfo = getResult(url);
		L.e("userInfo = " + userInfo);
		// The error check is a substring match on the raw body; any other body is parsed as a
		// user.
		if (!TextUtils.isEmpty(userInfo)&& !userInfo.contains("invalid openid")) {
			Gson gson = Builder.DEFAULT.getDateTimeInstance();
			wxUser = gson.fromJson(userInfo, WxUser.class);
			if (wxUser != null && !TextUtils.isEmpty(wxUser.getNickname())) {
				wxUser.setNickname(filterEmoji(wxUser.getNickname()));
			}
			// Only the avatar URL is cached here; getToken caches the other profile fields.
			SharedPreferencesUtils.setKeyValue(WX_ICON_URL, wxUser.getHeadimgurl());
			L.e("wxUser = " + wxUser.toString());
		}
		return wxUser;
	}

	/**
	 * 通过url 获取数据
	 * @param url
	 * @return
	 */
	public static String getResult(String url) {
		Log.e("food", "getResult uri = " + withoutQuery(url));
		HttpResponse httpResponse;
		String result = null;
		// A new client is made for each call and shut down in finally, on both success and
		// exception.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			// Spaces become hyphens, not %20, before the request is built; for example "a b"
			// becomes "a-b".
			String uriAPI = url.replaceAll(" ", "-");
			HttpGet httpRequest = new HttpGet(uriAPI);
			httpResponse = httpClient.execute(httpRequest);
			// Only a 200 status yields a body, decoded as UTF-8; any other status or exception
			// returns null.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			Log.e("food", "getResult e = " + e.toString());
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return result;
	}

	/**
	 * 去掉url中的参数部分，避免密钥和token写入日志
	 */
	private static String withoutQuery(String url) {
		if (url == null) {
			return null;
		}
		int index = url.indexOf('?');
		return index >= 0 ? url.substring(0, index) : url;
	}

	/**
	 * 获取网络图片
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileURL;
		Bitmap bitmap = null;
		try {
			// A null or malformed url throws inside the try and yields a null bitmap.
			myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			// 设置超时时间为6000毫秒
			conn.setConnectTimeout(6000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			bitmap = BitmapFactory.decodeStream(is);
			// 关闭数据流
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("food", "getHttpBitmap e = " + e.toString());
		}

		// Null when the connection fails or BitmapFactory cannot decode the stream.
		return bitmap;
	}

	/**
	 * 微信中openId和accessToken都存在过期时间，但开发者自己填写需要的检测accessToken和openId
	 * 是否有过期的需求，并且同样需要做重新登录获取openId和refreshToken的情况（做和微信没关系的异常情况）
	 *
	 */
	public static void refreshToken(final OnSetWxUserListener callback) {
		// The work runs on a new thread, so every listener method is called off the UI thread.
		new Thread() {
			@Override
			public void run() {
				String wx = "";
				String refresh_token = SharedPreferencesUtils
						.getValue(REFRESH_TOKEN);
				// The refresh request needs only APP_ID and the stored refresh token, not
				// APP_SECRET.
				String refreshUrl = getRefeshUrl(APP_ID, refresh_token);
				wx = getResult(refreshUrl);
				L.e("wx empty = " + TextUtils.isEmpty(wx));
				// An empty or failed response calls no listener method at all.
				if (!TextUtils.isEmpty(wx)) {
					if (wx.contains("invalid refresh_token")) {
						if (callback != null) {
							callback.onAccessTokenInvalid();
						}
					} else {
						Gson gson = Builder.DEFAULT.getDateTimeInstance();
						WxBean wxBean = gson.fromJson(wx, WxBean.class);
						// A body that parses but carries no access token is reported the same way
						// as an invalid refresh token.
						if (wxBean == null || TextUtils.isEmpty(wxBean.getAccessToken())) {
							if (callback != null) {
								callback.onAccessTokenInvalid();
							}
							return;
						}
						// The renewed pair replaces the stored one before the profile request, so
						// it is kept even if that request fails.
						SharedPreferencesUtils.setKeyValue(ACCESS_TOKEN,wxBean.getAccessToken());
						SharedPreferencesUtils.setKeyValue(REFRESH_TOKEN,wxBean.getRefreshToken());
						L.e("wxBean = " + wxBean.toString());
						WxUser wxUser = getWxInfo(wxBean.getAccessToken(),wxBean.getOpenid());
						if(wxUser != null){
							// The avatar is fetched on the same background thread; a null bitmap
							// is still passed to onSetWxInfoCallback.
							Bitmap bitmap = getHttpBitmap(wxUser.getHeadimgurl());
							if (callback != null) {
								callback.onSetWxInfoCallback(wxUser,bitmap);
							}
						} else {
							if(callback != null){
								// A null profile, from a failed request or an invalid-openid body,
								// is reported as onOpenIdInvalid.
								callback.onOpenIdInvalid();
							}
						}
					}
				}

			}
		}.start();
	}

	/**
	 * 用登录微信得到的code获取token和用户信息
	 *
	 * @param code
	 */
	public void getToken(final String code) {

		// Network calls run on a background thread; the invalid-code path reaches the main thread
		// through mHandler, the others through runOnUiThread.
		new Thread() {
			@Override
			public void run() {
				String wx = "";
				String auth = getAuthUrl(APP_ID, APP_SECRET, code);
				wx = getResult(auth);
				L.e("wx empty = " + TextUtils.isEmpty(wx));
				if (!TextUtils.isEmpty(wx)) {
					if (wx.contains("invalid code")) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WxActivity.this, "invalid code", Toast.LENGTH_LONG).show();
								WxActivity.this.finish();
							}
						});
					} else {
						Gson gson = Builder.DEFAULT.getDateTimeInstance();
						WxBean wxBean = gson.fromJson(wx, WxBean.class);
						// Tokens are stored before the profile request, so they are kept even when
						// no profile comes back.
						SharedPreferencesUtils.setKeyValue(ACCESS_TOKEN,wxBean.getAccessToken());
						SharedPreferencesUtils.setKeyValue(REFRESH_TOKEN,wxBean.getRefreshToken());
						L.e("wxBean = " + wxBean.toString());
						final WxUser wxUser = getWxInfo(wxBean.getAccessToken(),wxBean.getOpenid());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Both the profile path and the empty-response path close the wait
								// dialog, then finish the screen whatever the outcome.
								waitDialogClose();
								L.f("wxUser = " +String.valueOf(wxUser));
								if(wxUser == null){
									Toast.makeText(WxActivity.this, "invalid openid", Toast.LENGTH_LONG).show();
								} else {
									// The profile is published to Global, and each field is cached
									// under its WX_ key for later reads.
									Global.setsWxUser(wxUser);
									SharedPreferencesUtils.setKeyValue(WX_NICK_NAME, wxUser.getNickname());
									SharedPreferencesUtils.setKeyValue(WX_ICON_URL, wxUser.getHeadimgurl());
									SharedPreferencesUtils.setKeyValue(WX_SEX,wxUser.getSex());
									SharedPreferencesUtils.setKeyValue(WX_OPEN_ID, wxUser.getOpenId());
									SharedPreferencesUtils.setKeyValue(WX_UNION_ID, wxUser.getUnionid());
								}
								WxActivity.this.finish();
							}
						});
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							waitDialogClose();
							WxActivity.this.finish();
						}
					});
				}
			}
		}.start();

	}

	/**
	 * Created with the activity on the main thread, so the runnables it posts run on the main
	 * looper.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Keeps NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD; a Java char is one UTF-16 unit, so
	 * the surrogate halves 0xD800–0xDFFF fail every test and each supplementary-plane character,
	 * emoji included, is dropped.
	 */
	private static boolean isNotEmojiCharacter(char codePoint) {
		return (codePoint == 0x0) ||
				(codePoint == 0x9) ||
				(codePoint == 0xA) ||
				(codePoint == 0xD) ||
				((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
				((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
				((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
	}
	/**
	 * 过滤emoji 或者 其他非文字类型的字符
	 *
	 * @param source
	 * @return
	 */
	public static String filterEmoji(String source) {
		// Scans one UTF-16 unit at a time; for example "Al" plus a two-unit emoji plus "x" gives
		// "Alx". A null source throws at length().
		int len = source.length();
		StringBuilder buf = new StringBuilder(len);

		for (int i = 0; i < len; i++) {
			char codePoint = source.charAt(i);

			if (isNotEmojiCharacter(codePoint)) {
				buf.append(codePoint);
			}
		}

		return buf.toString();
	}

	/**
	 * refreshToken calls these from its background thread, picking the method from the outcome of
	 * the refresh and profile requests.
	 */
	public interface OnSetWxUserListener{
		public void onSetWxInfoCallback(WxUser user, Bitmap bitmap);
		public void onAccessTokenInvalid();
		public void onOpenIdInvalid();
	}

}
