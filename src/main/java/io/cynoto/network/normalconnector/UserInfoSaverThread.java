/*
 * Requests a link without following redirects and, on a success or redirect reply, reads gateway
 * and MAC identifiers from the Location header's query string into Global. The refused and error
 * callbacks do nothing and return null. Both handled paths share saveLoginState, which picks the
 * gateway parameter name by host: gwid for one portal host and gw_id for any other.
 */
package io.cynoto.network.normalconnector;

import android.util.Log;

import io.cynoto.global.Global;
import io.cynoto.ui.activity.netconnector.NetWorkHandler;
import io.cynoto.utils.net.NetClient;
import io.cynoto.widget.base.BaseNetRequestThread;

import java.util.HashMap;

public class UserInfoSaverThread extends BaseNetRequestThread {
	public UserInfoSaverThread(NetWorkHandler handler, String link,
			HashMap<String, String> paramsMap, int type) {
		super(handler, link, paramsMap, type);

		setOnThreadListener(new ThreadListener() {

			@Override
			public HashMap<String, Object> handleUrl() {
				HashMap<String, Object> response = null;

				try {
					// Not following redirects keeps the Location header in the response so
					// saveLoginState can read it.
					response = NetClient.getUrlWithNoRedirect(UserInfoSaverThread.this
							.getLink(), UserInfoSaverThread.this.getParamsMap(), UserInfoSaverThread.this
							.getType());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return response;
			}

			@Override
			public Object handleNoAuthord() {
				
				return null;
			}

			@Override
			public Object handleNetOk(String result, HashMap<String, String> header) {
				
				saveLoginState(header);

				return null;
			}

			@Override
			public Object handleNetError(String result) {

				return null;
			}

			@Override
			public Object handleRedirect(String result, HashMap<String, String> header,
					HashMap<String, String> paramsMap) {

				saveLoginState(header);

				return null;
			}

			private void saveLoginState(HashMap<String, String> header) {
				if (header != null) {
					try {
						// String.valueOf turns a missing header into the text null, which is why
						// the next check also compares against that string.
						String url = String.valueOf(header.get("Location"));
						String gw_id_param = "gw_id";
						String mac_id_param = "mac";
						
						if (url == null || url.equals("null")) {
							
						}else if (url.indexOf("portal.ikuai8.com") > 0) {
							gw_id_param = "gwid";
							mac_id_param = "mac";
							String[] args = url.substring(url.indexOf("?") + 1).split("&");;
							
							String gw_id = null;
							String mac_id = null;
							
							for (String arg : args) {
								
								// Each argument is tested by prefix against the gateway key first
								// and the MAC key second; the length plus one drops the '=' sign,
								// so gwid=7 yields 7.
								if (arg.indexOf(gw_id_param) == 0) {
									gw_id = arg.substring(gw_id_param.length() + 1);
									Log.e("Ikuai UserInfoSaverThread", "gwid: " + gw_id);
								} else if (arg.indexOf(mac_id_param) == 0) {
									mac_id = arg.substring(mac_id_param.length() + 1);
									Log.e("Ikuai UserInfoSaverThread", "mac_id: " + mac_id);
								}
							}
							
							// Each value is stored only when found, so a missing parameter leaves
							// the earlier Global value in place.
							if (mac_id != null) {
								Global.setMacId(mac_id);
							}
							

							if (gw_id != null) {
								Global.setGwId(gw_id);
							}
						} else {
							String[] args = url.substring(url.indexOf("?") + 1).split("&");;

							String gw_id = null;
							String mac_id = null;
							
							for (String arg : args) {
								
								if (arg.indexOf(gw_id_param) == 0) {
									gw_id = arg.substring(gw_id_param.length() + 1);
									Log.e("UserInfoSaverThread", "gw_id: " + gw_id);
								} else if (arg.indexOf(mac_id_param) == 0) {
									mac_id = arg.substring(mac_id_param.length() + 1);
									Log.e("UserInfoSaverThread", "mac_id: " + mac_id);
								}
							}
							
							if (mac_id != null) {
								Global.setMacId(mac_id);
							}
							

							if (gw_id != null) {
								Global.setGwId(gw_id);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public Object handleNetError() {

				return null;
			}
		});
	}

}
