/*
 * Issues a GET to the given link with its parameters and request type, letting redirects be
 * followed, then ignores the outcome. Every callback returns null and posts nothing to the
 * handler, so callers learn nothing from this thread beyond the request having been made.
 */
package io.cynoto.network.dafengconnector;

import io.cynoto.ui.activity.netconnector.NetWorkHandler;
import io.cynoto.utils.net.NetClient;
import io.cynoto.widget.base.BaseNetRequestThread;

import java.util.HashMap;

public class TelcomCheckRouteThread extends BaseNetRequestThread {
	public TelcomCheckRouteThread(NetWorkHandler handler, String str, HashMap<String, String> map, int type) {
		super(handler, str, map, type);
		this.setOnThreadListener(new ThreadListener() {

			@Override
			public HashMap<String, Object> handleUrl() {
				HashMap<String, Object> mapData = null;
				try {
					// Unlike the heart and white checks, this uses getUrl, which follows
					// redirects. An exception is printed and null is returned.
					mapData = NetClient.getUrl(getLink(), getParamsMap(), getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return mapData;
			}

			@Override
			public Object handleRedirect(String str, HashMap<String, String> map, HashMap<String, String> param) {
				return null;
			}

			@Override
			public Object handleNoAuthord() {
				return null;
			}

			@Override
			public Object handleNetOk(String str, HashMap<String, String> map) {
				return null;
			}

			@Override
			public Object handleNetError(String str) {
				return null;
			}

			@Override
			public Object handleNetError() {
				return null;
			}
		});
	}
}
