/*
 * Requests a link without following redirects and, when the reply is a redirect, copies the gw_id
 * query parameter from its Location header into Global. Every outcome callback sends an empty
 * message 0 to the Handler carried in the passed Message. Whoever waits on that Handler resumes
 * whether the request succeeded, failed, was refused or redirected.
 */
package io.cynoto.network.normalconnector;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import io.cynoto.global.Global;
import io.cynoto.ui.activity.netconnector.NormalNetWorkHandler;
import io.cynoto.utils.L;
import io.cynoto.utils.net.NetClient;
import io.cynoto.widget.base.BaseNetRequestThread;

import java.util.HashMap;

public class GetGwidThread extends BaseNetRequestThread {
	public GetGwidThread(NormalNetWorkHandler handler, String link,
			HashMap<String, String> paramsMap, int type, final Message message) {
		super(handler, link, paramsMap, type);
		
		L.s("GetGateThread link:" + link);
		
		// The Message's obj must be a Handler; any other type fails this cast in the constructor.
		final Handler loginHandler = (Handler)message.obj;

		setOnThreadListener(new ThreadListener() {

			@Override
			public HashMap<String, Object> handleUrl() {
				HashMap<String, Object> response = null;

				try {
					// Redirects are not followed, so the redirect's Location header reaches
					// handleRedirect; on an exception the response stays null.
					response = NetClient.getUrlWithNoRedirect(GetGwidThread.this
							.getLink(), GetGwidThread.this.getParamsMap(), GetGwidThread.this
							.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			@Override
			public Object handleNoAuthord() {
				loginHandler.sendEmptyMessage(0);
				return null;
			}

			@Override
			public Object handleNetOk(String result, HashMap<String, String> header) {
				
				loginHandler.sendEmptyMessage(0);
				
				return null;
			}

			@Override
			public Object handleNetError(String result) {
				L.s("handleNetError result:" + result);
				loginHandler.sendEmptyMessage(0);
				return null;
			}

			@Override
			public Object handleRedirect(String result, HashMap<String, String> header,
					HashMap<String, String> paramsMap) {
				L.s("handleRedirect result:" + result);

				if (header != null) {
					try {
						String url = String.valueOf(header.get("Location"));
						if (!TextUtils.isEmpty(url)) {
							// Everything after the first '?' is treated as the query; without a
							// '?', indexOf gives -1 and the whole URL is split. For a query of
							// gw_id=abc&x=1 the args are gw_id=abc and x=1, and gw_id becomes abc.
							String subUrl = url.substring(url.indexOf("?") + 1);
							String[] args = subUrl.split("&");
							String gw_id_param = "gw_id";

							String gw_id = null;
							for (String arg : args) {
								// An argument counts only when it starts with gw_id; the length
								// plus one skips the '=' sign, and a later match overwrites an
								// earlier one.
								if (arg.indexOf(gw_id_param) == 0) {
									gw_id = arg.substring(gw_id_param.length() + 1);
								}
							}

							if (gw_id != null) {
								L.s("获得gwid:" + gw_id);
								Global.setGwId(gw_id);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				loginHandler.sendEmptyMessage(0);
				
				return null;
			}

			@Override
			public Object handleNetError() {
				L.s("GetGateThread handleNetError");
				loginHandler.sendEmptyMessage(0);
				return null;
			}
		});
	}

}
