/*
 * Performs the telecom portal login. The constructor installs a listener whose handleUrl fills the
 * login link with the request parameters and POSTs it, and whose handleNetOk parses the XML reply
 * with getTelComLoginInfo and branches on its ResponseCode. Every parsed code is first reported
 * through getAdslHeartbeat. On success it stores the account, logoff URL and login time in shared
 * preferences, which TelcomLogoutThread later reads, and marks the network as admitted. Code 255
 * asks the handler to re-authorize, counted in the shared Global.DAFENG_COUNT, and every other
 * outcome posts the login error to the handler.
 */
package io.cynoto.network.dafengconnector;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.netconnector.DafengNetWorkHandler;
import io.cynoto.ui.activity.netconnector.NetWorkHandler;
import io.cynoto.ui.activity.netconnector.WlanLayout;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.net.Http;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.NetClient;
import io.cynoto.widget.base.BaseNetRequestThread;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

public class TelComLoginThread extends BaseNetRequestThread {
	/**
	 * Reply code that leads to a limited re-authorization retry rather than an immediate failure.
	 */
	private static final String AUTH_FAIL_OTHER_INCORRECT_CODE = "255";  // 出错
	private static final String AUTH_SUCCESS_CODE = "50";// 成功标识

	public TelComLoginThread(NetWorkHandler handler, String str, HashMap<String, String> map, int type) {
		super(handler, str, map, type);
		this.setOnThreadListener(new ThreadListener() {

			@Override
			public HashMap<String, Object> handleUrl() {
				// Each parameter is substituted into the link itself, so the POST below sends no
				// separate parameter map; with a null map the link is posted unchanged.
				String strLink = getLink();

				if (getParamsMap() != null) {
					for (Map.Entry<String, String> entry : getParamsMap().entrySet()) {
						strLink = Http.replaceParam(strLink, entry.getKey(), entry.getValue());
					}
				}
				HashMap<String, Object> mapData = null;
				try {
					// Exceptions are printed and swallowed, leaving null as the result of
					// handleUrl.
					mapData = NetClient.postUrl(strLink, null, NetClient.UATYPE_TELCOM);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return mapData;
			}

			@Override
			public Object handleNoAuthord() {
				mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_LOGIN, 0).sendToTarget();
				return null;
			}

			@Override
			public Object handleNetOk(String str, HashMap<String, String> map) {

				HashMap<String, String> mapParam = getTelComLoginInfo(str);

				// An empty map, from a missing, empty or unparsable reply, falls to the else
				// branch and reports the login error.
				if (mapParam != null && mapParam.get("status_code") != null) {
					L.s("dafeng.status_code:" + mapParam.get("status_code"));

					// Called before branching, so failure codes are sent to the heartbeat API as
					// well as successes.
					getAdslHeartbeat(mapParam.get("status_code"));
					// 登入成功
					if (mapParam.get("status_code").equals(AUTH_SUCCESS_CODE)) {
						// The saved account comes from the request's UserName parameter, not from
						// the network-privilege user that getAdslHeartbeat sends.
						SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.ADSL_ACCOUNT.getValue(), getParamsMap().get("UserName"));
						SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.ADSL_LOGOUT_URL.getValue(), mapParam.get("url"));
						SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.ADSL_LOGIN_TIME.getValue(), System.currentTimeMillis());
						NetCheck.getInstance().setAdmitNet(true);
						mNetWorkHandler.obtainMessage(1005, WlanLayout.PROGRESS.CERTIFY_SUCCESS).sendToTarget();
					} else if (mapParam.get("status_code").equals(AUTH_FAIL_OTHER_INCORRECT_CODE)) {

						// Retries are counted in the static Global.DAFENG_COUNT, which outlives
						// this thread. Starting from 0, the first three 255 replies raise it to 1,
						// 2 and 3, and each requests re-authorization. The fourth finds 3, resets
						// it to 0 and reports failure.
						if (Global.DAFENG_COUNT < 3) {
							Global.DAFENG_COUNT++;
							mNetWorkHandler.sendEmptyMessage(DafengNetWorkHandler.TYPE_CONNECTING_DAFENG_REAUTHORPREVILEGE);
						} else {
							Global.DAFENG_COUNT = 0;
							mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_LOGIN, 0).sendToTarget();
							mNetWorkHandler.sendDefineMsg("认证上网失败，请稍后再试！");
						}
					} else {
						// Any other code is handed to sendDefineMsg as raw text before the error
						// message is posted.
						mNetWorkHandler.sendDefineMsg(mapParam.get("status_code"));
						mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_LOGIN, 0).sendToTarget();
					}
				} else {
					mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_LOGIN, 0).sendToTarget();
				}

				return null;
			}

			@Override
			public Object handleNetError(String str) {
				mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_LOGIN, 0).sendToTarget();
				return null;
			}

			@Override
			public Object handleRedirect(String str, HashMap<String, String> map, HashMap<String, String> param) {
				mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_LOGIN, 0).sendToTarget();
				return null;
			}

			@Override
			public Object handleNetError() {
				mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_LOGIN, 0).sendToTarget();
				return null;
			}
		});
	}

	/**
	 * Posts the login status code, the current network-privilege user and the fixed value android
	 * to the heartbeat API without waiting. The callback only logs a non-null result, so the
	 * heartbeat outcome never changes the login flow.
	 */
	@SuppressWarnings("static-access")
	public void getAdslHeartbeat(final String status) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("status_code", status);
		param.put("acount", Global.getNetworkPrivilege().getParams().getUser());
		param.put("data", "android");
		ApiGlobal.executeSilentApiImmediately(ApiType.TYPE_POST_ADSL_HEARTBEAT, param, new SilentCallback<Void>() {

			@Override
			public void call(CallResult<Void> result) {
				if (result != null) {
					L.s("dafeng.adslHeartBeat.result:" + result.toString());
				}
			}
		});
	}

	/**
	 * Parses the portal's XML reply into a map whose status_code, url and reply come from the
	 * ResponseCode, LogoffURL and ReplyMessage children. Only the first child of the root is read,
	 * and only if it is named AuthenticationReply. The map is never null: empty input, another
	 * element name or a parse error yields an empty map, and a repeated child name keeps its last
	 * value.
	 */
	public HashMap<String, String> getTelComLoginInfo(String str) {
		HashMap<String, String> map = new HashMap<String, String>();

		if (str != null && !str.equals("")) {

			// SAXBuilder构造一个对象
			SAXBuilder builder = new SAXBuilder();
			// 不加载外部实体
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// 构造文档对象
			Document doc = null;
			Reader in = new StringReader(str);
			try {
				// 解析文档
				doc = builder.build(in);

				// 获取根元素
				Element root = doc.getRootElement();

				List<Element> list = root.getChildren();

				if (list != null && list.size() > 0) {
					// 查询反馈的元素类名
					Element unitElement = list.get(0);

					if (unitElement.getName().equals("AuthenticationReply")) {
						List<Element> unitlist = unitElement.getChildren();
						if (unitlist != null && unitlist.size() > 0) {

							for (Element urlElement : unitlist) {
								if (urlElement.getName().equals("ResponseCode"))
									map.put("status_code", urlElement.getValue());
								else if (urlElement.getName().equals("LogoffURL"))
									map.put("url", urlElement.getValue());
								else if (urlElement.getName().equals("ReplyMessage"))
									map.put("reply", urlElement.getValue());
							}
						}
					}
				}
			} catch (JDOMException e) {
				// 异常处理代码
				e.printStackTrace();
			} catch (IOException e) {
				// 异常处理代码
				e.printStackTrace();
			}

		}
		return map;

	}
}
