/*
 * Base for one HTTP API endpoint that yields typed results. A subclass supplies the request
 * through constructMethod, and the call methods send it with HttpClient. A non-200 reply is
 * retried up to three times, and on a 401 the code logs in again and refreshes the session query
 * parameters before the next try. The JSON reply is then unwrapped by jsonKey and mapped onto T
 * with Gson into a CallResult, and timing goes to ClientStatisticalManager. The request and
 * loginCount are kept on the instance, so one instance works on one request at a time.
 */
package io.cynoto.api;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.cynoto.bean.statistical.ApiStatis;
import io.cynoto.constants.App;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.manager.ClientStatisticalManager;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.base.BaseActivity;
import io.cynoto.utils.DeviceUtils;
import io.cynoto.utils.ErrorUtils;
import io.cynoto.utils.HttpClientFactory;
import io.cynoto.utils.HttpStatus;
import io.cynoto.utils.JSONUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.URLUtils;

import java.io.IOException;
import java.net.ConnectException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 
 * 继承此类后，传给json的key即为url中的[key]的值，参数以map<key,value>的形式传入，省略使用String.format()
 */
public abstract class Api<T> {

	private static final String TAG = "Api";

	/**
	 * Highest value loginCount may already hold when a 401 arrives; once reached, the call fails
	 * without trying to log in again.
	 */
	protected static final int LOGIN_COUNT_LIMIT = 3;

	/**
	 * The current request, set by call(Map), constructMethodAndCall and
	 * constructMethodAndCallThird before sending. getResponse reads its URL from this field, so it
	 * has to be assigned before any send.
	 */
	private HttpRequestBase method;
	private String jsonKey;
	/**
	 * Target type for each result item; when null, the raw JSON value is stored without Gson
	 * mapping.
	 */
	protected Class<T> classTypeHolder;
	protected String urlPattern;
	/**
	 * Count of 401-triggered re-logins, kept across calls on this instance and reset to 0 after a
	 * 200 or when retries run out in call.
	 */
	protected int loginCount = 0;

	protected Gson gson = Builder.DEFAULT.getDefaultInstance();

	// 是否使用平台接口地址
	private boolean isPlatformApi = false;

	public Api() {
	}

	public Api(Class<T> typeHolder) {
		this.classTypeHolder = typeHolder;
	}

	public Api(Class<T> typeHolder, String urlPattern) {
		this.classTypeHolder = typeHolder;
		setUrlPattern(urlPattern);
	}

	public Api(String jsonKey, Class<T> typeHolder) {
		this.jsonKey = jsonKey;
		this.classTypeHolder = typeHolder;
	}

	/**
	 * isPlatformApi is assigned before setUrlPattern so the platform base address is the one
	 * prefixed.
	 */
	public Api(String urlPattern, Class<T> typeHolder, boolean isPlatformApi) {
		this.classTypeHolder = typeHolder;
		this.isPlatformApi = isPlatformApi;
		setUrlPattern(urlPattern);
	}

	public Api(String urlPattern) {
		setUrlPattern(urlPattern);
	}

	public Api(String urlPattern, String jsonKey) {
		this.jsonKey = jsonKey;
		setUrlPattern(urlPattern);
	}

	public Api(String urlPattern, String jsonKey, Class<T> typeHolder) {
		this.jsonKey = jsonKey;
		this.classTypeHolder = typeHolder;
		setUrlPattern(urlPattern);
	}

	public Api(String urlPattern, String jsonKey, Class<T> typeHolder,
			Gson gson) {
		this.jsonKey = jsonKey;
		this.classTypeHolder = typeHolder;
		setUrlPattern(urlPattern);
		this.gson = gson;
	}

	/**
	 * 设置urlPattern
	 * 
	 * @param urlPattern
	 */
	protected void setUrlPattern(String urlPattern) {
		// Absolute addresses are kept as given; any other pattern is treated as a path and
		// prefixed with a configured base, or with the built-in default when that config value is
		// empty.
		if (urlPattern.startsWith("http")) {
			this.urlPattern = urlPattern;
		} else {
			if (isPlatformApi) {
				if (TextUtils.isEmpty(Global.getAppConfig().getPlatformApi())) {
					this.urlPattern = "http://api.service.example".concat(urlPattern);
				} else {
					this.urlPattern = Global.getAppConfig().getPlatformApi()
							.concat(urlPattern);
				}
				// The flag is consumed here, so a later setUrlPattern call on this instance
				// prefixes the normal API base instead.
				isPlatformApi = false;
			} else {
				if (TextUtils.isEmpty(Global.getAppConfig().getApi())) {
					this.urlPattern = "http://api.service.example".concat(urlPattern);
				} else {
					this.urlPattern = Global.getAppConfig().getApi().concat(
							urlPattern);
				}
			}
		}
	}

	/**
	 * 不带参数调用接口
	 * 
	 * @return CallResult
	 */
	public CallResult<T> call() {
		// The cast selects the Map overload rather than call(HttpRequestBase); a null map leaves
		// every [key] placeholder unreplaced.
		return call((Map<String, Object>) null);
	}

	/**
	 * 构建实际的Url，把urlPattern中的数据用params中的value替换
	 * 
	 * @param params
	 * @return String
	 */
	protected String constructUrl(String urlPattern, Map<String, Object> params) {

		String url = new String(urlPattern);

		if (params != null && params.size() > 0) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// Each parameter replaces every "[key]" placeholder of the same name. For example
				// "/user/[id]" with id=42 becomes "/user/42"; entries with no placeholder are
				// ignored here.
				String replKey = "[".concat(entry.getKey()).concat("]");
				if (url.contains(replKey)) {
					url = url.replace(replKey, String.valueOf(entry.getValue()));
				}
			}

		}

		// Every built URL also gets the device and session parameters.
		return appendSessionStr(url);
	}

	/**
	 * 添加session字符串
	 * 
	 * @param url
	 * @return String
	 */
	protected String appendSessionStr(String url) {
		// IMEI and MAC are always put in the map, while the session id is put only after one has
		// been stored in Global.
		Map<String, Object> params = new HashMap<String, Object>(3);
		params.put(App.IMEI.getValue(), DeviceUtils.getImei());

		if (!TextUtils.isEmpty(Global.getSessionId())) {
			params.put(App.SESSION_ID.getValue(), Global.getSessionId());
		}

		params.put(App.MAC.getValue(), DeviceUtils.getMac());
		// The url and this map are passed to URLUtils.updateUrlWithQuery, whose result is the URL
		// that gets sent.
		return URLUtils.updateUrlWithQuery(url, params);
	}

	/**
	 * Re-login used after a 401. It acts only when IS_LOGIN is stored as true, and uses the saved
	 * phone and password. On success the returned string becomes the global session id; if no
	 * password is saved it logs the user out instead.
	 */
	protected void loginAuto() {
		Map<String, Object> params = new HashMap<String, Object>(2);
		if (SharedPreferencesUtils
				.getValueBoolean(SharedPreferencesKeys.IS_LOGIN.getValue())) {
			params.put("uname",
					SharedPreferencesUtils
							.getValue(SharedPreferencesKeys.USER_PHONE
									.getValue()));

			String pwd = SharedPreferencesUtils
					.getValue(SharedPreferencesKeys.USER_PWD.getValue());

			if (!TextUtils.isEmpty(pwd)) {
				params.put("pwd", pwd);
				CallResult<String> loginResult = Get.LOGIN.call(params);
				if (loginResult.isSuccess()) {
					Global.setSessionId(loginResult.getObj());
				}
			} else {
				Global.getBaseActivity().logout();
			}
		}
	}

	/**
	 * 
	 * 发送请求并解析服务器返回的结果
	 * 
	 * @param method
	 * @return CallResult
	 */
	@SuppressWarnings("unchecked")
	protected CallResult<T> call(HttpRequestBase method) {
		CallResult<T> result = new CallResult<T>();
		ApiStatis apiStatis = new ApiStatis();
		HttpResponse response;
		JSONObject res = null;
		// Up to three requests per call: each non-200 reply increments retry_times, and on
		// reaching 3 the call gives up. With 401 every time, loginCount goes 0, 1, 2, 3 over the
		// three tries.
		int retry_times_limit = 3;
		int retry_times = 0;
		String serverError = null;
		try {
			apiStatis.setPath(method.getURI().getPath());
			apiStatis.setStart(System.currentTimeMillis());

			while (true) {
				response = getResponse(this.method);

				if (response == null) {
					result.setErrorMsg("连接服务器失败");
					return result;
				}

				int statusCode = response.getStatusLine().getStatusCode();

				if (statusCode == HttpStatus.OK.value()) {
					break;
				}
				// The body of a rejected reply is consumed before the request is sent again.
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				if (statusCode == HttpStatus.UNAUTHORIZED.value()) {
					// Reachable only when loginCount is still high from an earlier call, because
					// this return does not reset it.
					if (loginCount >= Api.LOGIN_COUNT_LIMIT) {
						result.setErrorMsg("连接服务器失败");
						return result;
					}

					loginCount++;
					// 登录成功后 更新一次session后 继续执行
					loginAuto();
					// After the re-login, the request URL is rebuilt through appendSessionStr so
					// the retry carries the session id that loginAuto stored.
					String url = method.getURI().toURL().toString();
					url = appendSessionStr(url);
					URI uri = URI.create(url);
					method.setURI(uri);
				}

				++retry_times;
				if (retry_times >= retry_times_limit) {
					loginCount = 0;
					result.setErrorMsg("连接服务器失败");
					return result;
				}
			}

			loginCount = 0;
			if (response.getEntity() == null && "".equals(response.getEntity())) {
				result.setErrorMsg("连接服务器失败");
				return result;
			}

			// The body is read into a string once; only a reply that left the loop with 200 gets
			// here.
			String resEntityStr = EntityUtils.toString(response.getEntity());

			if (method.getURI().getPath().contains("/v1/cli/auth/login")) {
				L.s(method.getURI().getPath());
			}

			// A body that is not a JSON object throws ClassCastException here, which the catch
			// below turns into a CONNECTION_ERROR result.
			res = (JSONObject) new JSONTokener(resEntityStr).nextValue();

			// The true argument is the fallback used when the reply's success field is not read.
			boolean isSuccess = JSONUtils.getBoolean(res, "success", true);
			result.setSuccess(isSuccess);

			if (isSuccess) {
				Object obj;
				// 如果jsonKey不为null,则需要到json中查找与之对应的数据
				if (!TextUtils.isEmpty(jsonKey)) {
					// org.json's get throws when the key is absent, so a missing jsonKey fails the
					// whole call through the catch block.
					obj = res.get(jsonKey);
				} else {
					obj = res;
				}
				// 如果classTypeHolder为null，则不需要把json转为对象
				// 有些接口需要单独处理
				if (classTypeHolder != null) {
					if (obj instanceof JSONObject) {

						// A JSON object is stored as its text for String, as itself for
						// JSONObject, or otherwise mapped with Gson as a single result.
						if ( classTypeHolder.getName().equals("java.lang.String")) {
							result.addObj((T) obj.toString());
						} else if (classTypeHolder.getName().equals("org.json.JSONObject")) {
							result.addObj((T) obj);
						} else {
							result.addObj(gson.fromJson(obj.toString(),
									classTypeHolder));
						}

					} else if (obj instanceof JSONArray) {
						// Each array element becomes its own result item. For example, with
						// jsonKey "list" and a reply whose "list" holds two objects, addObj runs
						// twice.
						JSONArray arr = (JSONArray) obj;
						for (int i = 0; i < arr.length(); i++) {
							result.addObj(gson.fromJson(arr.get(i).toString(),
									classTypeHolder));
						}
					} else if (classTypeHolder.getName().equals("java.lang.String")) {
						result.addObj((T) obj.toString());
					} else {
						result.addObj(gson.fromJson(obj.toString(),
								classTypeHolder));
					}
				} else {
					result.addObj((T) obj);
				}
			} else // 如果不成功，记录错误
			{
				// 可能的msg字段中包含错误信息
				if (res.has("msg")) {
					serverError = JSONUtils.getString(res, "msg");
				} else {
					if (res.has("message")) {
						serverError = JSONUtils.getString(res, "message");
					}
				}

				if (res.has("error_type")) {
					result.setErrorType(res.getInt("error_type"));
				}
				result.setErrorMsg(serverError);
				result.setServerError(serverError);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
			result.setSuccess(false);

			// Any failure, including the RuntimeException from getResponse and JSON parse errors,
			// ends here.
			ErrorUtils.error(ex);
			BaseActivity.log(getClass(),
					ex.toString().concat(":" + method.getURI()));
			if (ex instanceof ConnectException) {
				result.setErrorCode(ErrorCode.CONNECTION_ERROR);
			} else {
				result.setErrorCode(ErrorCode.CONNECTION_ERROR);
			}
		} finally {

			if (method != null) {
				// Failure is logged only when no result object was added; both outcomes are
				// written through ErrorUtils.error.
				if (!result.isSuccess() && result.getObj() == null) {
					ErrorUtils.error("访问失败: " + method.getURI().toString()
							+ result.getErrorMsg());
				} else {
					ErrorUtils.error("访问成功: " + method.getURI().toString()
							+ result.getErrorMsg());
				}
			}
		}

		// Timing is recorded only on paths that reach this line; returns made from inside the
		// retry loop leave before it.
		apiStatis.stop();
		ClientStatisticalManager.instance.addApiStatis(apiStatis);
		return result;

	}

	/**
	 * Reports whether the class name of the top activity in the most recent running task contains
	 * "LoginActivity".
	 */
	private boolean LoginActivityIsTop() {
		boolean result = false;
		ActivityManager ac = (ActivityManager) Global.getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningTaskInfo> rtis = ac.getRunningTasks(1);
		String name = rtis.get(0).topActivity.getClassName();
		L.s("LoginActivityIsTop.name:" + name);
		if (name.indexOf("LoginActivity") > -1) {
			result = true;
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	protected CallResult<T> callThird(HttpRequestBase method) {
		CallResult<T> result = new CallResult<T>();
		ApiStatis apiStatis = new ApiStatis();

		HttpResponse response;
		Object obj;
		int retry_times_limit = 3;
		int retry_times = 0;
		try {
			apiStatis.setPath(method.getURI().getPath());
			apiStatis.setStart(System.currentTimeMillis());

			while (true) {
				response = getResponse(this.method);

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.OK.value()) {
					break;
				} else if (statusCode == HttpStatus.UNAUTHORIZED.value()) {
					if (loginCount >= Api.LOGIN_COUNT_LIMIT) {
						result.setErrorMsg("连接服务器失败");
						return result;
					}

					loginCount++;
					// 登录成功后 更新一次session后 继续执行
					loginAuto();
					String url = method.getURI().toURL().toString();
					url = appendSessionStr(url);
					URI uri = URI.create(url);
					method.setURI(uri);
				}

				++retry_times;
				// Unlike call, running out of tries breaks out of the loop, and the body of the
				// last reply is read whatever its status was.
				if (retry_times >= retry_times_limit) {
					break;
				}
			}

			loginCount = 0;
			String resEntityStr = EntityUtils.toString(response.getEntity());
			// The body string is stored as T without any conversion, so callers need T to be
			// String.
			obj = resEntityStr;
			result.addObj((T) obj);

		} catch (Exception ex) {
			result.setSuccess(false);
			ErrorUtils.error(ex);
			result.setErrorCode(ErrorCode.CONNECTION_ERROR);
		}

		return result;

	}

	/**
	 * Stores the built request in the field first, since getResponse reads the URL from
	 * this.method.
	 */
	public CallResult<T> constructMethodAndCall(Map<String, Object> params) {
		this.method = constructMethod(params);
		return this.call(method);
	}

	public CallResult<T> constructMethodAndCallThird(Map<String, Object> params) {

		this.method = constructMethod(params);
		return this.callThird(method);
	}

	@SuppressWarnings("unchecked")
	public CallResult<T> call(Map<String, Object> params) {
		CallResult<T> result = new CallResult<T>();
		// add api statis
		ApiStatis apiStatis = new ApiStatis();
		HttpResponse response;
		JSONObject res;
		Object obj;
		int retry_times_limit = 3;
		int retry_times = 0;
		String serverError;
		try {
			this.method = constructMethod(params);
			L.e("method.url: "+String.valueOf(method.getURI()));
			apiStatis.setPath(method.getURI().getPath());
			apiStatis.setStart(System.currentTimeMillis());

			while (true) {
				response = getResponse(this.method);

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.OK.value()) {
					break;
				}
				if (response.getEntity() != null) {
					response.getEntity().consumeContent();
				}
				if (statusCode == HttpStatus.UNAUTHORIZED.value()) {
					if (loginCount >= Api.LOGIN_COUNT_LIMIT) {
						result.setErrorMsg("连接服务器失败");
						L.s("连接服务器失败");
						return result;
					}

					loginCount++;
					// 登录成功后 更新一次session后 继续执行
					loginAuto();
					String url = method.getURI().toURL().toString();
					url = appendSessionStr(url);
					URI uri = URI.create(url);
					method.setURI(uri);
				}

				++retry_times;
				if (retry_times >= retry_times_limit) {
					loginCount = 0;
					result.setErrorMsg("连接服务器失败");
					return result;
				}
			}

			loginCount = 0;

			String resEntityStr = EntityUtils.toString(response.getEntity());
			L.s("api.resEntityStr:"+resEntityStr);
			JSONTokener jsonTokener = new JSONTokener(resEntityStr);
			// Same parsing as in call(HttpRequestBase): a non-object body makes the cast throw and
			// lands in the catch block.
			res = (JSONObject) jsonTokener.nextValue();

			boolean isSuccess = JSONUtils.getBoolean(res, "success", true);
			result.setSuccess(isSuccess);
			if (isSuccess) {
				// 如果jsonKey不为null,则需要到json中查找与之对应的数据
				if (!TextUtils.isEmpty(jsonKey)) {
					obj = res.get(jsonKey);
				} else {
					obj = res;
				}
				// 如果classTypeHolder为null，则不需要把json转为对象
				// 有些接口需要单独处理
				if (classTypeHolder != null) {
					if (obj instanceof JSONObject) {

						if (classTypeHolder.getName().equals("java.lang.String")) {
							result.addObj((T) obj.toString());
						} else if (classTypeHolder.getName().equals(
								"org.json.JSONObject")) {
							result.addObj((T) obj);
						} else {
							result.addObj(gson.fromJson(obj.toString(),
									classTypeHolder));
						}

					} else if (obj instanceof JSONArray) {
						JSONArray arr = (JSONArray) obj;
						for (int i = 0; i < arr.length(); i++) {
							result.addObj(gson.fromJson(arr.get(i).toString(),
									classTypeHolder));
						}
					} else if (classTypeHolder.getName().equals("java.lang.String")) {
						result.addObj((T) obj.toString());
					} else {
						result.addObj(gson.fromJson(obj.toString(),
								classTypeHolder));
					}
				} else {
					result.addObj((T) obj);
				}
			} else // 如果不成功，记录错误
			{
				// Unlike call(HttpRequestBase), only the "message" field is read here, and
				// error_type is not copied into the result.
				serverError = JSONUtils.getString(res, "message");

				if (res.has("error_type")) {
					int errorCode = res.getInt("error_type");
					if ( errorCode == 1000401) {	
							// 该错误类型暂不处理
					}

				}

				result.setErrorMsg(serverError);
				result.setServerError(serverError);
			}

		} catch (Exception ex) {
			result.setSuccess(false);

			ErrorUtils.error(ex);
			BaseActivity.log(getClass(),
					ex.toString().concat(method.getURI().toString()));
			if (ex instanceof ConnectException) {
				result.setErrorCode(ErrorCode.CONNECTION_ERROR);
			} else {
				result.setErrorCode(ErrorCode.CONNECTION_ERROR);
			}
		} finally {

			if (method != null) {
				if (!result.isSuccess()) {
					ErrorUtils.error("访问失败: " + method.getURI().toString()
							+ result.getErrorMsg());
				} else {
					ErrorUtils.error("访问成功: " + method.getURI().toString()
							+ result.getErrorMsg());
				}
			}
		}

		apiStatis.stop();
		ClientStatisticalManager.instance.addApiStatis(apiStatis);
		return result;

	}

	@SuppressWarnings("unchecked")
	public CallResult<T> callBestTV(Map<String, Object> params) {
		CallResult<T> result = new CallResult<T>();
		// add api statis
		ApiStatis apiStatis = new ApiStatis();
		HttpResponse response;
		JSONObject res;
		Object obj;
		int retry_times_limit = 3;
		int retry_times = 0;
		String serverError;
		try {
			this.method = constructMethod(params);
			L.e("method: url: "+String.valueOf(method.getURI()));
			apiStatis.setPath(method.getURI().getPath());
			apiStatis.setStart(System.currentTimeMillis());

			// As in callThird, exhausted retries break out of the loop and the last reply is
			// parsed whatever its status was.
			while (true) {
				response = getResponse(this.method);

				int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.OK.value()) {
					break;
				} else if (statusCode == HttpStatus.UNAUTHORIZED.value()) {
					if (loginCount >= Api.LOGIN_COUNT_LIMIT) {
						result.setErrorMsg("连接服务器失败");
						return result;
					}

					loginCount++;
					// 登录成功后 更新一次session后 继续执行
					loginAuto();
					String url = method.getURI().toURL().toString();
					url = appendSessionStr(url);
					URI uri = URI.create(url);
					method.setURI(uri);
				}

				++retry_times;
				if (retry_times >= retry_times_limit) {
					break;
				}
			}

			loginCount = 0;
			String resEntityStr = EntityUtils.toString(response.getEntity());
			L.s("api.resEntityStr:"+resEntityStr);
			JSONTokener jsonTokener = new JSONTokener(resEntityStr);
			res = (JSONObject) jsonTokener.nextValue();

			// 如果jsonKey不为null,则需要到json中查找与之对应的数据
			if (!TextUtils.isEmpty(jsonKey)) {
				obj = res.get(jsonKey);
			} else {
				obj = res;
			}
			// 如果classTypeHolder为null，则记录返回的message
			// 有些接口需要单独处理
			if (classTypeHolder != null) {
				if (obj instanceof JSONObject) {

					if (classTypeHolder.getName().equals(
							"java.lang.String")) {
						result.addObj((T) res.toString());
					} else if (classTypeHolder.getName().equals(
							"org.json.JSONObject")) {
						result.addObj((T) obj);
					} else {
						result.addObj(gson.fromJson(obj.toString(),
								classTypeHolder));
					}

				} else if (obj instanceof JSONArray) {
					JSONArray arr = (JSONArray) obj;
					for (int i = 0; i < arr.length(); i++) {
						result.addObj(gson.fromJson(arr.get(i).toString(),
								classTypeHolder));
					}
				}
			} else {
				serverError = JSONUtils.getString(res, "message");
				result.setErrorMsg(serverError);
				result.setServerError(serverError);
			}

		} catch (Exception ex) {
			result.setSuccess(false);

			ErrorUtils.error(ex);
			BaseActivity.log(getClass(), ex.toString()
					.concat(method.getURI().toString()));
			if (ex instanceof ConnectException) {
				result.setErrorCode(ErrorCode.CONNECTION_ERROR);
			} else {
				result.setErrorCode(ErrorCode.CONNECTION_ERROR);
			}
		} finally {

			if (method != null) {
				if (!result.isSuccess()) {
					ErrorUtils.error("访问失败: " + method.getURI().toString()
							+ result.getErrorMsg());
				} else {
					ErrorUtils.error("访问成功: " + method.getURI().toString()
							+ result.getErrorMsg());
				}
			}
		}

		apiStatis.stop();
		ClientStatisticalManager.instance.addApiStatis(apiStatis);
		return result;

	}
	

	/**
	 * Builds a client for the URL of this.method, sets the global user agent on it, and executes
	 * the given request. Any exception is logged and rethrown as a RuntimeException, so callers
	 * see failures through their catch blocks.
	 */
	protected HttpResponse getResponse(HttpRequestBase method)
			throws IOException {
		String url = this.method.getURI().toString();

		HttpClient httpclient = null;
		httpclient = HttpClientFactory.getHttpClient(url);

		// 获取头文件信息
		String headAgentInfo = Global.getUserAgent();
		httpclient.getParams().setParameter(CoreProtocolPNames.USER_AGENT,
				headAgentInfo);

		try {
			HttpResponse response = httpclient.execute(method);
			return response;
		} catch (Exception ex) {

			BaseActivity.logException(Api.class, ex);
			throw new RuntimeException("请求失败，请重试");
		}

	}

	/**
	 * 再拼字符串，如果出现 + ，则替换为 %2b
	 * 
	 * @param url
	 * @return String
	 */
	public static String replaceSpecialChar(String url) {
		// Replaces every literal plus sign, so "a+b" becomes "a%2bb". Null is returned unchanged.
		if (url != null) {
			return url.replaceAll("\\+", "%2b");
		}
		return url;

	}

	/**
	 * Subclasses build the concrete request, normally from constructUrl(urlPattern, params), so
	 * that placeholders and session parameters are filled in.
	 */
	protected abstract HttpRequestBase constructMethod(Map<String, Object> params);

}
