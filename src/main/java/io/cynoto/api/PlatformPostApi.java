/*
 * Declares the platform POST endpoints and performs their requests. constructMethod turns the
 * params map into either a JSON-array body or a form body. call sends the request up to three
 * times, and on a 401 it runs loginAuto and rewrites the request URI. It then parses the reply
 * with org.json and fills T by cast or gson. The inherited loginCount counter persists between
 * calls and is set back to zero whenever the retry loop ends without throwing.
 */
package io.cynoto.api;

import android.util.Log;

import io.cynoto.bean.AutoAuth;
import io.cynoto.bean.Jsonrpc;
import io.cynoto.bean.statistical.ApiStatis;
import io.cynoto.bean.thirdparty.access.ThirdPartyAutoRequestAccessTokenResult;
import io.cynoto.bean.thirdparty.access.ThirdPartyQueryScopeResult;
import io.cynoto.bean.thirdparty.access.ThirdPartyRequestAccessTokenResult1;
import io.cynoto.bean.thirdparty.access.ThirdPartyRequestAccessTokenResult2;
import io.cynoto.bean.thirdparty.access.ThirdPartyRequestAuthCodeResult;
import io.cynoto.bean.thirdparty.access.ThirdPartyVerifyAccessTokenResult;
import io.cynoto.manager.ClientStatisticalManager;
import io.cynoto.utils.ErrorUtils;
import io.cynoto.utils.HttpStatus;
import io.cynoto.utils.L;

import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/***********
 * * PlatformPostApi used to call platform api
 */
public class PlatformPostApi<T> extends Post<T> {
	/**
	 * Each constant passes a bare path and isPlatformApi set to true to Post's three-argument
	 * constructor.
	 */
	public static final PlatformPostApi<Jsonrpc> TRACK_STATISTICS = new PlatformPostApi<Jsonrpc>(
			"/jsonrpc", Jsonrpc.class, true);
	
	// 自动认证
    public static final PlatformPostApi<AutoAuth> AUTO_AUTH = new PlatformPostApi<AutoAuth>("/v1/cli/open_oauth2/auto_access_token", AutoAuth.class, true);
	
	// 第三方认证-查询授权范围
    public static final PlatformPostApi<ThirdPartyQueryScopeResult> THIRD_PARTY_SCOPE_AUTH = new PlatformPostApi<ThirdPartyQueryScopeResult>("/v1/cli/open_oauth2/query_scope", ThirdPartyQueryScopeResult.class, true);
    // 第三方认证-登录认证
    public static final PlatformPostApi<ThirdPartyRequestAuthCodeResult> THIRD_PARTY_LOGIN_AUTH = new PlatformPostApi<ThirdPartyRequestAuthCodeResult>("/v1/cli/open_oauth2/authorize_code", ThirdPartyRequestAuthCodeResult.class, true);
    // 第三方认证-请求access_token
    public static final PlatformPostApi<ThirdPartyRequestAccessTokenResult1> THIRD_PARTY_REQUEST_ACCESS_TOKEN1 = new PlatformPostApi<ThirdPartyRequestAccessTokenResult1>("/v1/cli/open_oauth2/authorize_token", ThirdPartyRequestAccessTokenResult1.class, true);
    /**
     * This path is the same as THIRD_PARTY_VERIFY_ACCESS_TOKEN's, and AUTO_AUTH shares its path
     * with THIRD_PARTY_AUTO_REQUEST_ACCESS_TOKEN; in each pair only the result class gson fills
     * differs.
     */
    public static final PlatformPostApi<ThirdPartyRequestAccessTokenResult2> THIRD_PARTY_REQUEST_ACCESS_TOKEN2 = new PlatformPostApi<ThirdPartyRequestAccessTokenResult2>("/v1/cli/open_oauth2/authorize_access_token", ThirdPartyRequestAccessTokenResult2.class, true);
    // 第三方认证-验证access_token
    public static final PlatformPostApi<ThirdPartyVerifyAccessTokenResult> THIRD_PARTY_VERIFY_ACCESS_TOKEN = new PlatformPostApi<ThirdPartyVerifyAccessTokenResult>("/v1/cli/open_oauth2/authorize_access_token", ThirdPartyVerifyAccessTokenResult.class, true);
    // 第三方认证-自动认证进行第三步获取access_token
    public static final PlatformPostApi<ThirdPartyAutoRequestAccessTokenResult> THIRD_PARTY_AUTO_REQUEST_ACCESS_TOKEN = new PlatformPostApi<ThirdPartyAutoRequestAccessTokenResult>("/v1/cli/open_oauth2/auto_access_token", ThirdPartyAutoRequestAccessTokenResult.class, true);

    /**
     * LOGIN uses the same AutoAuth result type as AUTO_AUTH, so both replies land in the same
     * bean.
     */
    public static final PlatformPostApi<AutoAuth> LOGIN = new PlatformPostApi<AutoAuth>("/v1/cli/auth/login", AutoAuth.class, true);
	
	/**
	 * Package-private, so new platform endpoints must be declared inside io.cynoto.api.
	 */
	PlatformPostApi(String postUrl, Class<T> classTypeHolder,
			boolean isPlatformApi) {
		super(postUrl, classTypeHolder, isPlatformApi);
	}

	/**
	 * When params holds a "data" entry, that value becomes the whole body as UTF-8 JSON text and
	 * the other entries are left out of the body. Otherwise every non-null entry is form-encoded,
	 * so {"a": 1, "b": null} gives the body a=1. A null map yields a request with no body.
	 */
	@Override
	protected HttpRequestBase constructMethod(Map<String, Object> params) {
		String url = constructUrl(urlPattern, params);
		HttpPost post = new HttpPost(url);
		if (params != null) {
			if (params.get("data") != null) {
				// Any other type stored under "data" makes this cast throw ClassCastException.
				JSONArray json =  (JSONArray) params.get("data");
				try {
					post.setEntity(new StringEntity(json.toString(), "UTF-8"));
				} catch (java.nio.charset.UnsupportedCharsetException e) {
					e.printStackTrace();
				}
			}else{
				List<NameValuePair> qparams = new ArrayList<NameValuePair>();
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					String key = entry.getKey();
					Object val = entry.getValue();
					if (val != null) {
						qparams.add(new BasicNameValuePair(key, val.toString()));
					}
				}
				ErrorUtils.error("url" + url + "\n params: " + params.keySet());
				Log.e("constructMethod", "url" + url + "\n params: " + params.keySet());
				try {
					post.setEntity(new UrlEncodedFormEntity(qparams, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return post;
	}

	/**
	 * A 200 ends the loop at once. Any other status, including a null response counted as 0, is
	 * retried until three requests have been made, and the last response is then parsed whatever
	 * its status.
	 */
	@Override
	protected CallResult<T> call(HttpRequestBase platformMethod) {
		CallResult<T> result = new CallResult<T>();
		
		ApiStatis apiStatis = new ApiStatis();
		// This caps total requests: with three non-200 replies, retry_times goes 1, 2, 3 and the
		// loop stops after the third.
		final int max_retry_times = 3;
		int retry_times = 0;
		
		try {
			
			apiStatis.setPath(platformMethod.getURI().getPath());
        	apiStatis.setStart(System.currentTimeMillis());
        	
        	HttpResponse response = null;
			while(true){
				response = getResponse(platformMethod);

				int statusCode = 0;
				Log.e("PlatformPostApi", "response = " + response);
				if (response != null) {
					statusCode = response.getStatusLine().getStatusCode();
					Log.e("PlatformPostApi", "statusCode = " + statusCode);
				}

                if (statusCode == HttpStatus.OK.value()) {
                    break;
                } else if (statusCode == HttpStatus.UNAUTHORIZED.value()) {
                    // 如果登录失败次数达到3次就不再尝试访问服务器
                    if (loginCount >= 3) {
                        L.e("loginCount = " + loginCount);
                        result.setErrorMsg("连接服务器失败");
                        return result;
                    }
                    
                    // Within one call this rises at most three times, because the loop stops after
                    // three requests. Three 401 replies take it from 0 to 3, and the reset below
                    // returns it to 0, so the early return above fires only when loginCount is
                    // already 3 or more on entry.
                    loginCount++;

                    // 重新进行登录
                    loginAuto();
                    
                    // 更新 sessionid
                    String url = appendSessionStr(platformMethod.getURI().toURL()
                            .toString());
                    URI uri = URI.create(url);
                    platformMethod.setURI(uri);
                }
                if (++retry_times >= max_retry_times)
                	break;
            }
			// 重置登录次数限制
			loginCount = 0;
			// If every attempt returned null, response is still null here, and the dereference
			// throws into the catch block, which sets CONNECTION_ERROR.
			Log.e("PlatformPostApi", "response.getEntity= "+response.getEntity());
			String resEntityStr = EntityUtils.toString(response.getEntity());
			
			Log.e("PlatformPostApi", "resEntityStr = "+resEntityStr);
			// nextValue yields a JSONObject, JSONArray, String, number, Boolean or
			// JSONObject.NULL. An empty body makes it throw JSONException, which ends in the catch
			// block.
			Object needDealObject = new JSONTokener(resEntityStr).nextValue();
			// With a result class, only objects and arrays add entries, so a bare string or number
			// leaves the result empty. Without a result class, the parsed value is added as is.
			if (classTypeHolder != null) {
				if (needDealObject instanceof JSONObject) {
					Log.e("PlatformPostApi", "needDealObject is instanceof JSONObject");
					if (classTypeHolder.getName().equals("java.lang.String")) {
						result.addObj((T) needDealObject.toString());
					}else if (classTypeHolder.getName().equals("org.json.JSONObject")) {
						result.addObj((T) needDealObject);
					}else {
						Log.e("PlatformPostApi", "needDealObject is neither java.lang.String nor org.json.JSONObject: "+needDealObject.toString());
						result.addObj(gson.fromJson(needDealObject.toString(), classTypeHolder));
					}
				}else if(needDealObject instanceof JSONArray){
					Log.e("PlatformPostApi", "JSONArray");
					JSONArray objs = (JSONArray) needDealObject;
					Log.e("PlatformPostApi", "objs.size = " + objs.length());
					// Array elements always go through gson, even when T is String or JSONObject,
					// giving one entry per element; an empty array adds none.
					for (int i = 0; i < objs.length(); i++) {
						result.addObj(gson.fromJson(objs.get(i).toString(),
								classTypeHolder));
					}
				}
			}else {
				result.addObj((T) needDealObject);
			}
			
			// Returning here skips the statistics code after the try, but the finally block still
			// logs the outcome.
			return result;
		} catch (Exception e) {
			Log.e("PlatformPostApi", "e = " + e.toString());
			result.setSuccess(false);
            ErrorUtils.error(e);
            if (e instanceof ConnectException) {
                result.setErrorCode(ErrorCode.CONNECTION_ERROR);
            } else {
                result.setErrorCode(ErrorCode.CONNECTION_ERROR);
            }
		} finally{
            // This runs on every exit, including the early 401 return, and logs the URI with the
            // error message.
            if (platformMethod != null) {
                if (!result.isSuccess()) {
                    ErrorUtils.error("访问失败: " + platformMethod.getURI().toString()
                            + result.getErrorMsg());
                }else {
                    ErrorUtils.error("访问成功: " + platformMethod.getURI().toString()
                            + result.getErrorMsg());
                }
            }
		}
		
		// 只在请求异常时记录接口统计
		apiStatis.stop();
		ClientStatisticalManager.instance.addApiStatis(apiStatis);
		
		return result;
	}

}
