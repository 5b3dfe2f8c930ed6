/*
 * Runs a check request without following redirects and turns every outcome into the same handler
 * message: TYPE_CONN_EROOR_CONTROLER with ERROR_CONNECTING_DAFENG_CHECK_WIFI as arg1. handleNetOk,
 * handleRedirect, handleNoAuthord and both handleNetError variants all send it. The handler
 * therefore sees no difference between a normal reply and a failed one, and what happens next
 * depends entirely on how it handles that code.
 */
package io.cynoto.network.dafengconnector;

import io.cynoto.ui.activity.netconnector.DafengNetWorkHandler;
import io.cynoto.ui.activity.netconnector.NetWorkHandler;
import io.cynoto.utils.net.NetClient;
import io.cynoto.widget.base.BaseNetRequestThread;

import java.util.HashMap;

public class TelcomCheckHeartThread extends BaseNetRequestThread {

	public TelcomCheckHeartThread(NetWorkHandler handler, String str, HashMap<String, String> map, int type) {
		super(handler, str, map, type);
		this.setOnThreadListener(new ThreadListener() {

			@Override
			public HashMap<String, Object> handleUrl() {
				HashMap<String, Object> mapData = null;
				try {
					// getUrlWithNoRedirect keeps a portal redirect from being followed, so it
					// reaches handleRedirect. An exception is printed and null is returned.
					mapData = NetClient.getUrlWithNoRedirect(getLink(), getParamsMap(), getType());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return mapData;
			}

			@Override
			public Object handleRedirect(String str, HashMap<String, String> map, HashMap<String, String> param) {
				try {
					// Each callback wraps the send in try/catch, so a failure to post the message
					// is printed instead of ending the thread.
					mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_CHECK_WIFI, 0).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public Object handleNoAuthord() {

				try {
					mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_CHECK_WIFI, 0).sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			public Object handleNetOk(String str, HashMap<String, String> map) {

				try {
					mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_CHECK_WIFI, 0).sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			public Object handleNetError(String str) {

				try {
					mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_CHECK_WIFI, 0).sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			public Object handleNetError() {
				
				try {
					mNetWorkHandler.obtainMessage(NetWorkHandler.TYPE_CONN_EROOR_CONTROLER, DafengNetWorkHandler.ERROR_CONNECTING_DAFENG_CHECK_WIFI, 0).sendToTarget();

				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}
		});
	}
}
