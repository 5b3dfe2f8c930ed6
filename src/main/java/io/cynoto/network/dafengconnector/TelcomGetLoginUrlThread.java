/*
 * Fetches the portal page with a GET and extracts the login URL from its XML. handleNetOk passes
 * the body to getTelComLoginUrl. A usable URL is posted to the handler as
 * TYPE_CONNECTING_DAFENG_LOGIN with the URL as the message object. An unusable result, a redirect
 * or a network error posts ERROR_CONNECTING_DAFENG_GETLOGINURL instead. handleNoAuthord posts
 * nothing, so in that case the handler receives no message at all.
 */
package io.cynoto.network.dafengconnector;

import io.cynoto.ui.activity.netconnector.DafengNetWorkHandler;
import io.cynoto.ui.activity.netconnector.NetWorkHandler;
import io.cynoto.utils.net.Http;
import io.cynoto.utils.net.NetClient;
import io.cynoto.widget.base.BaseNetRequestThread;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

@SuppressWarnings("rawtypes")
public class TelcomGetLoginUrlThread extends BaseNetRequestThread {

	public TelcomGetLoginUrlThread(NetWorkHandler handler, String str, HashMap<String, String> map, int type) {
		super(handler, str, map, type);
		this.setOnThreadListener(new ThreadListener() {

			@Override
			public HashMap<String, Object> handleUrl() {
				HashMap<String, Object> mapData = null;
				try {
					mapData = NetClient.getUrl(getLink(), getParamsMap(), getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return mapData;
			}

			@Override
			public Object handleNoAuthord() {
				return null;
			}

			@Override
			public Object handleNetError(String str) {
				mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_GETLOGINURL, 0).sendToTarget();
				return null;
			}

			@Override
			public Object handleNetOk(String str, HashMap<String, String> map) {
				String loginUrl = getTelComLoginUrl(str);
				// Http.checkStrNull decides whether the parsed URL is usable; when it rejects it,
				// the GETLOGINURL error is sent instead. The URL is also returned as this
				// callback's result.
				if (!Http.checkStrNull(loginUrl))
					mNetWorkHandler.obtainMessage(DafengNetWorkHandler.TYPE_CONNECTING_DAFENG_LOGIN, loginUrl).sendToTarget();
				else
					mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_GETLOGINURL, 0).sendToTarget();

				return loginUrl;
			}

			@Override
			public Object handleRedirect(String str, HashMap<String, String> map, HashMap<String, String> param) {
				mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_GETLOGINURL, 0).sendToTarget();
				return null;
			}

			@Override
			public Object handleNetError() {
				mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_GETLOGINURL, 0).sendToTarget();
				return null;
			}
		});
	}

	/**
	 * Returns the text of a LoginURL child of the root's first child, which must be named
	 * Redirect. If several LoginURL children exist, the last one wins. Null or empty input, any
	 * other element name, no LoginURL child or a parse error all return null.
	 */
	public String getTelComLoginUrl(String str) {
		// SAXBuilder构造一个对象
		SAXBuilder builder = new SAXBuilder();
		// 不加载外部实体
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		// 构造文档对象
		Document doc = null;

		String loginUrl = null;

		// Checked after the builder is configured but before parsing, so empty input never reaches
		// build.
		if (str == null || str.equals(""))
			return null;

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

				if (unitElement.getName().equals("Redirect")) {
					List<Element> unitlist = unitElement.getChildren();

					if (unitlist != null && unitlist.size() > 0) {
						for (Element urlElement : unitlist) {
							if (urlElement.getName().equals("LoginURL"))
								loginUrl = urlElement.getValue();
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

		return loginUrl;

	}

}
