/*
 * Forwards a caller's client id to the automatic access-token request, using the user id and token
 * stored on this device and the wifi_connect scope. onCreate reads the extras,
 * requestWifiAuthFromOutside builds the request bundle and posts it to the main-thread handler,
 * and handleMsg picks a callback by message code and sends the request. The caller's open_id and
 * access_token only choose the message code; neither is sent.
 */
package io.cynoto.ui.activity.thirdparty;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import io.cynoto.api.CallResult;
import io.cynoto.api.PlatformApiMethodUtils;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.thirdparty.access.ThirdPartyAutoRequestAccessTokenResult;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.SharedPreferencesUtils;

public class WiFiAuthActivity extends CommonActivity {
	
    private static final String TAG = "WiFiAuthActivity";
    
    /**
     * The two codes differ only in which callback handleMsg builds, and both callbacks log the
     * outcome.
     */
    private static final int THIRDPARTY_REQUEST_WIFI_AUTH_WITH_FULL_ARGS = 0x2000;
    private static final int THIRDPARTY_REQUEST_WIFI_AUTH_WITHOUT_FULL_ARGS = 0x2001;
    
    /**
     * Launch extras, kept after onCreate returns.
     */
    private Bundle mAuthArgsFromOutside;
    
    /**
     * Created on the main thread, so handleMsg runs there for every posted message.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
        	handleMsg(msg);
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No layout is set, and without extras no request is made.
		Bundle bundle = getIntent().getExtras();
        Log.e(TAG, "bundle: " + bundle);
        if (bundle != null) {
        	mAuthArgsFromOutside = bundle;

            requestWifiAuthFromOutside(mAuthArgsFromOutside.getString("client_id"),
            						   mAuthArgsFromOutside.getString("open_id"),
            						   mAuthArgsFromOutside.getString("access_token"));
        }
    }

	@Override
	public void handleMsg(Message msg) {
		// Only a Bundle built by requestWifiAuthFromOutside is handled here; a message whose
		// object is not a Bundle is passed to the base class.
		if (!(msg.obj instanceof Bundle)) {
			super.handleMsg(msg); // the base screen's own messages (toasts, dialogs)
			return;
		}
		Bundle bundle = (Bundle) msg.obj;
        String clientId = bundle.getString("client_id");
        String userId = bundle.getString("user_id");
        String userToken = bundle.getString("user_token");
        String scope = bundle.getString("scope");
        
        // Both known codes assign a callback that only logs the outcome. Any other code that
        // carries a Bundle leaves it null and still reaches the request below.
        SilentCallback<ThirdPartyAutoRequestAccessTokenResult> reqeustAutoAccessTokenCallback = null;
        switch(msg.what) {
        case THIRDPARTY_REQUEST_WIFI_AUTH_WITH_FULL_ARGS:
        	reqeustAutoAccessTokenCallback = new SilentCallback<ThirdPartyAutoRequestAccessTokenResult>() {

                @Override
                public void call(CallResult<ThirdPartyAutoRequestAccessTokenResult> result) {
                    if (result.isSuccess()) {
                    	Log.e(TAG, "testOpenOauth2AutoAccessToken, result: " + result.getObj().toString());
                    } else {
                    	Log.e(TAG, "testOpenOauth2AutoAccessToken, ERROR");
                    }
                }
            };
    	
        	break;
        case THIRDPARTY_REQUEST_WIFI_AUTH_WITHOUT_FULL_ARGS:
        	reqeustAutoAccessTokenCallback = new SilentCallback<ThirdPartyAutoRequestAccessTokenResult>() {

                @Override
                public void call(CallResult<ThirdPartyAutoRequestAccessTokenResult> result) {
                    if (result.isSuccess()) {
                    	Log.e(TAG, "testOpenOauth2AutoAccessToken, result: " + result.getObj().toString());
                    } else {
                    	Log.e(TAG, "testOpenOauth2AutoAccessToken, ERROR");
                    }
                }
            };
        	
        	break;
        }
        
        // The request always uses the four values unpacked from the bundle, whichever code
        // arrived.
        PlatformApiMethodUtils.getInstance().testOpenOauth2AutoAccessToken(
				clientId, userId, userToken, scope, reqeustAutoAccessTokenCallback);
	}
	
	private void requestWifiAuthFromOutside(String clientId, String openId, String accessToken) {
        Bundle bundle = new Bundle();
        bundle.putString("client_id", clientId);
        // The user id and token are read from stored preferences; the caller's intent supplies
        // only the client id.
        bundle.putString("user_id", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue()));
        bundle.putString("user_token", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_TOKEN.getValue()));
        bundle.putString("scope", "wifi_connect");
        
        Message msg = mHandler.obtainMessage();
        msg.obj = bundle;
        
        // Both values present selects 0x2001. If either is null the code is 0x2000; for example,
        // open_id present but access_token null sends 0x2000.
        if (openId != null && accessToken != null) {
        	msg.what = THIRDPARTY_REQUEST_WIFI_AUTH_WITHOUT_FULL_ARGS;
        } else {
        	msg.what = THIRDPARTY_REQUEST_WIFI_AUTH_WITH_FULL_ARGS;
        }
        mHandler.sendMessage(msg);
    }

}
