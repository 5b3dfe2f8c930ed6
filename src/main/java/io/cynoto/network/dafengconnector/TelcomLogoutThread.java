/*
 * Logs out of the telecom portal by requesting the logoff URL that a successful login stored. If
 * no URL is stored, the thread returns without touching preferences. Otherwise it sends a GET with
 * the telecom user-agent type, and the finally block removes the stored account, login time and
 * logoff URL whether the request succeeded, failed or threw.
 */
package io.cynoto.network.dafengconnector;

import android.text.TextUtils;

import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.utils.ErrorUtils;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.net.NetClient;

import java.util.HashMap;

public class TelcomLogoutThread extends Thread {

	private static final String LOGOUT_SUCCESS = "150";
	private static final String LOGOUT_FAIL = "255";

	@SuppressWarnings("deprecation")
	public void run() {
		super.run();
		String strLink = SharedPreferencesUtils.getValue(SharedPreferencesKeys.ADSL_LOGOUT_URL.getValue());
		if (TextUtils.isEmpty(strLink))
			return;

		try {
			HashMap<String, Object> mapData = NetClient.getUrl(strLink, null, NetClient.UATYPE_TELCOM);

			if (mapData != null && mapData.get("status_code") != null && mapData.get("status_code").equals("200")) {
				if (mapData.get("result") != null) {
					String strResult = mapData.get("result").toString();
				}
			}
		} catch (Exception e) {
			// Exceptions go to ErrorUtils.error, and the stored login data is still cleared in
			// finally.
			ErrorUtils.error(e);
		} finally {
			SharedPreferencesUtils.removeKey(SharedPreferencesKeys.ADSL_ACCOUNT.getValue());
			SharedPreferencesUtils.removeKey(SharedPreferencesKeys.ADSL_LOGIN_TIME.getValue());
			SharedPreferencesUtils.removeKey(SharedPreferencesKeys.ADSL_LOGOUT_URL.getValue());
		}

	}
}
