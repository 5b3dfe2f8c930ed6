/*
 * Sends HTTP GET and POST requests through clients from HttpClientFactory and returns each
 * response as a map. The public methods return null for a null URL; otherwise they use either the
 * normal client or one whose redirect handler refuses every redirect, so 3xx responses come back
 * unchanged. setGetAction merges parameters into the URL query, setPostAction sends them as a
 * UTF-8 form body, and both add the user monitor's headers through setUA. getResult fills the map
 * with ua, status_code as a string, head with the headers and result with the body text.
 */
package io.cynoto.utils.net;

import io.cynoto.global.Global;
import io.cynoto.utils.HttpClientFactory;
import io.cynoto.utils.L;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.ProtocolException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * 請求類
 * 
 * 
 */
public class NetClient {

	private NetClient() {

	}

	/**
	 * User-agent modes for setUA: UATYPE_TELCOM uses the special parameter map, and any other
	 * value uses the normal one.
	 */
	public final static int UATYPE_NONE = 0;
	public final static int UATYPE_NORMAL = 1;
	public final static int UATYPE_TELCOM = 2;

	/**
	 * 動態獲取對應網址的httpclient
	 * 
	 * @param url
	 * @return
	 */
	private static DefaultHttpClient getNetClient(String url) {
		return (DefaultHttpClient) HttpClientFactory.getHttpClient(url);
	}

	/**
	 * 以get方式請求，禁止302跳轉
	 * 
	 * @param url
	 * @param param
	 * 
	 * @return
	 * @throws Exception
	 */
	public static HashMap<String, Object> getUrlWithNoRedirect(String url,
			HashMap<String, String> param, int uaType)
			throws ClientProtocolException, IOException, Exception {
		HashMap<String, Object> map;
		if (null == url) {
			map = null;
		} else {
			// Redirects are refused so the 3xx status, headers and body reach the caller instead
			// of the target page.
			DefaultHttpClient httpClient = getNoRedirectNetClient(url);
			map = setGetAction(httpClient, url, param, uaType);
		}
		return map;
	}

	/**
	 * 在wifi正常聯網的情況下用來進行get請求
	 * 
	 * @param url
	 * @param param
	 * @return
	 * @throws Exception
	 */
	public static HashMap<String, Object> getUrl(String url,
			HashMap<String, String> param, int uaType)
			throws ClientProtocolException, IOException, Exception {
		HashMap<String, Object> map;
		if (null == url) {
			map = null;
		} else {
			DefaultHttpClient httpClient = getNetClient(url);
			map = setGetAction(httpClient, url, param, uaType);
		}
		return map;
	}

	/**
	 * @param httpClient
	 * @param url
	 * @param param
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private static HashMap<String, Object> setGetAction(
			DefaultHttpClient httpClient, String url,
			HashMap<String, String> param, int uaType)
			throws ClientProtocolException, IOException {
		HttpResponse response = null;
		String ua = null;
		try {
			// Each parameter is merged by parsing and rebuilding the URL, so the query order of
			// the sent URL may differ from the given one.
			if (param != null && param.entrySet().size() > 0) {
				for (Map.Entry<String, String> entry : param.entrySet()) {
					url = Http.replaceParam(url, entry.getKey(),
							entry.getValue());
				}
			}
			L.s("NetClient setGetAction replaceParam link:" + url);
			HttpGet httpGet = new HttpGet(url);
			ua = setUA(httpGet, uaType);
			L.s("NetClient setGetAction ua:" + ua);
			response = httpClient.execute(httpGet);
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return getResult(response, ua);
	}

	/**
	 * 解析結果輸出到map
	 * 
	 * @param response
	 * @return
	 * @throws IOException
	 * @throws ParseException
	 */
	private static HashMap<String, Object> getResult(HttpResponse response,
			String ua) throws ParseException, IOException {

		HashMap<String, Object> map = new HashMap<String, Object>();
		// Stored as text, so a missing user agent becomes the string null.
		map.put("ua", "" + ua);
		// The status is stored as a decimal string, for example 302 becomes "302"; callers parse
		// it back to an int.
		map.put("status_code", "" + response.getStatusLine().getStatusCode());
		L.s("NetClient getResult status_code:"
				+ response.getStatusLine().getStatusCode());
		try {
			HashMap<String, String> headerMap = new HashMap<String, String>();
			Header[] headers = response.getAllHeaders();
			for (Header alheader : headers) {
				// Repeated header names keep only the last value.
				headerMap.put(alheader.getName(), alheader.getValue());
				L.s("NetClient header.getName():" + alheader.getName()
						+ " header.getValue():" + alheader.getValue());
			}
			map.put("head", headerMap);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// 響應體只能讀取一次
			String result = EntityUtils.toString(response.getEntity());
			// result is absent from the map when reading the body fails, for example for a
			// response with no entity.
			map.put("result", result);
			L.s("NetClient getResult result:" + result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 在wifi正常聯網的情況下用來進行post請求
	 * 
	 * @param url
	 * @param param
	 * @return
	 * @throws Exception
	 */

	public static HashMap<String, Object> postUrl(String url,
			HashMap<String, String> param, int uaType)
			throws ClientProtocolException, IOException, Exception {
		HashMap<String, Object> map;
		if (null == url) {
			map = null;
		} else {

			DefaultHttpClient httpClient = getNetClient(url);

			L.f("postUrl link = " + url);

			map = setPostAction(httpClient, url, param, uaType);
		}
		return map;
	}

	/**
	 * 在post的頁面，不能允許302跳轉社情況下用來進行post請求
	 * 
	 * @param url
	 * @param param
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 * @throws Exception
	 */
	public static HashMap<String, Object> postUrlWithNoRedirect(String url,
			HashMap<String, String> param, int uaType)
			throws ClientProtocolException, IOException, Exception {
		HashMap<String, Object> map;
		if (null == url) {
			map = null;
		} else {

			DefaultHttpClient httpClient = getNoRedirectNetClient(url);

			map = setPostAction(httpClient, url, param, uaType);
		}
		return map;
	}

	/**
	 * @param httpClient
	 * @param url
	 * @param param
	 * @return
	 * @throws IOException
	 * @throws ClientProtocolException
	 */
	private static HashMap<String, Object> setPostAction(
			DefaultHttpClient httpClient, String url,
			HashMap<String, String> param, int uaType)
			throws ClientProtocolException, IOException {
		// Unlike the GET path, every exception here propagates to the caller.
		HttpPost httpPost = new HttpPost(url);
		String ua = setUA(httpPost, uaType);
		setEntityParam(httpPost, param);
		HttpResponse response = httpClient.execute(httpPost);
		return getResult(response, ua);
	}

	/**
	 * 把參數都添加到HttpPost的請求體中
	 * 
	 * @param httppost
	 * @param param
	 * @throws UnsupportedEncodingException
	 */
	private static void setEntityParam(HttpPost httppost,
			HashMap<String, String> param) throws UnsupportedEncodingException {
		// With no parameters no entity is set, so the POST is sent with an empty body.
		if (param != null && param.entrySet().size() > 0) {
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : param.entrySet()) {
				BasicNameValuePair nv = new BasicNameValuePair(entry.getKey(),
						entry.getValue());
				nvps.add(nv);
			}
			UrlEncodedFormEntity p_entity = new UrlEncodedFormEntity(nvps,
					"UTF-8");
			httppost.setEntity(p_entity);
		}
	}

	/**
	 * set userAgent
	 * 
	 * @param param
	 */
	private static String setUA(HttpUriRequest param, int uatype) {
		HashMap<String, String> uaHas;
		// For UATYPE_TELCOM a configured Dafeng user agent is first installed as the monitor's
		// special flag and the special UA refreshed; the special parameter map is used even when
		// no such agent is configured.
		if (uatype == UATYPE_TELCOM) {
			if (Global.getAppConfig().getDafengUserAgent() != null) { // 使用全局
																		// userAgent
				String[] specialUa = new String[1];
				specialUa[0] = Global.getAppConfig().getDafengUserAgent();
				Global.userMonitor.setSpecialFlags(specialUa);
				Global.userMonitor.refreshSpecialUA();
			}
			uaHas = Global.userMonitor.getSpecialParamMap();
		} else {
			uaHas = Global.userMonitor.getParamMap();
		}
		// Every entry of the chosen map becomes a request header; the User-Agent entry is returned
		// so it can be logged and put in the result map.
		if (uaHas != null) {
			for (Map.Entry<String, String> entry : uaHas.entrySet()) {
				param.addHeader(entry.getKey(), entry.getValue());
			}

		}
		return uaHas != null ? uaHas.get("User-Agent") : null;

	}

	/**
	 * 動態獲取對應網址的httpclient，禁止302跳轉
	 * 
	 * @param url
	 * @return
	 */
	private static DefaultHttpClient getNoRedirectNetClient(String url) {
		DefaultHttpClient netClient = (DefaultHttpClient) HttpClientFactory
				.getHttpClient(url);
		// Both methods decline, so the client stops at the first response; a 302, for example, is
		// returned with its own headers and body.
		netClient.setRedirectHandler(new RedirectHandler() {

			/**
			 * 始終返回false，不跳轉
			 * 
			 * @see org.apache.http.client.RedirectHandler#isRedirectRequested(org.apache.http.HttpResponse,
			 *      org.apache.http.protocol.HttpContext)
			 */
			@Override
			public boolean isRedirectRequested(HttpResponse response,
					HttpContext context) {
				return false;
			}

			/**
			 * 直接返回null
			 * 
			 * @see org.apache.http.client.RedirectHandler#getLocationURI(org.apache.http.HttpResponse,
			 *      org.apache.http.protocol.HttpContext)
			 */
			@Override
			public URI getLocationURI(HttpResponse response, HttpContext context)
					throws ProtocolException {
				return null;
			}
		});
		return netClient;
	}

}
