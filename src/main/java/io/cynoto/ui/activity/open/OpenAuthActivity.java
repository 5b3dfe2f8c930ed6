/*
 * On creation, this screen sends a signed automatic-authorization request for the current session
 * and only logs the reply.
 */
package io.cynoto.ui.activity.open;

import android.os.Bundle;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.AutoAuth;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.L;
import io.cynoto.utils.MD5Util;

import java.util.HashMap;
import java.util.Map;

public class OpenAuthActivity extends CommonActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.activity_open_auth_title);
		setContentView(R.layout.view_open_auth);
		
		getAuthResult();
	}
	
	private void getAuthResult() {
		String app_id = "android";
		String client_id = "YOUR_CLIENT_ID";
		String sign_method = "md5";
		// The timestamp is in whole seconds, and the same string is sent and signed.
		String timestamp = System.currentTimeMillis()/1000+"" ;
		String user_token = Global.getSessionId();
		// The signature joins each parameter name and value in alphabetical name order with no
		// separators, then appends APP_KEY, and is MD5-hashed; e.g. it begins
		// 'app_idandroidclient_id…'.
		String sign="app_id" + app_id + "client_id" + client_id
				+ "sign_method" + sign_method + "timestamp" + timestamp
				+"user_token"+user_token+Global.APP_KEY;
		sign = MD5Util.getMD5String(sign);
		Map<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("client_id",client_id);
		dataMap.put("user_token",user_token);
		dataMap.put("app_id",app_id);
		dataMap.put("timestamp",timestamp);
		dataMap.put("sign_method",sign_method);
		dataMap.put("sign",sign);
		L.s("sign = " + sign);
		
		// The callback only logs the result, so nothing on the screen changes.
		ApiGlobal.executeSilentApi(ApiType.TYPE_POST_AUTO_AUTH, dataMap, new SilentCallback<AutoAuth>() {

			@Override
			public void call(CallResult<AutoAuth> result) {
				L.s("autoauth = " + result);
				
			}
		});
		
	}

}
