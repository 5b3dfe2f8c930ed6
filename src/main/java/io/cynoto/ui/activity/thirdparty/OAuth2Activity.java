/*
 * Runs an authorization handshake for another app that launches this screen with its client id,
 * package and activity in the intent extras. The client id is posted to the main-thread handler,
 * which queries the client's scope; a successful query posts a second message carrying the stored
 * user id and token, which requests an access token. A successful token result is packed into a
 * bundle and handed to the caller's named activity, after which this screen finishes and the
 * process exits. Both network steps run under one wait dialog, and the later callbacks close it.
 */
package io.cynoto.ui.activity.thirdparty;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import zentaria.hi.wifi.R;

import io.cynoto.api.CallResult;
import io.cynoto.api.PlatformApiMethodUtils;
import io.cynoto.api.SilentCallback;
import io.cynoto.bean.thirdparty.access.ThirdPartyAutoRequestAccessTokenResult;
import io.cynoto.bean.thirdparty.access.ThirdPartyQueryScopeResult;
import io.cynoto.bean.thirdparty.access.ThirdPartyRequestAccessTokenResult1;
import io.cynoto.bean.thirdparty.access.ThirdPartyRequestAccessTokenResult2;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.ui.activity.base.CommonActivity;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;

public class OAuth2Activity extends CommonActivity {

    private static final String TAG = "OAuth2Activity";

    /**
     * Message codes dispatched by handleMsg, one per API request. The scope query and automatic
     * token codes form the launch flow: the first is posted from onCreate, the second from the
     * scope query's success callback.
     */
    private static final int THIRDPARTY_QUERY_SCOPE = 0x1000;
    private static final int THIRDPARTY_REQUEST_EXCHANGE_ACCESS_TOKEN = 0x1001;
    private static final int THIRDPARTY_REQUEST_GET_ACCESS_TOKEN = 0x1002;
    private static final int THIRDPARTY_REQUEST_AUTO_ACCESS_TOKEN = 0x1004;

    /**
     * Target component of the calling app, read from the extras; openThirdAppActivity needs both
     * of these to return the token.
     */
    String thirdAppPkgName = null;
    String thirdAppActivityName = null;
    String clientId = null;

    /**
     * Launch extras kept for the lifetime of the screen and cleared in onDestroy.
     */
    private Bundle mAuthArgsFromOutside;

    /**
     * Built with the no-argument constructor while the activity is created on the main thread, so
     * it uses the main looper and messages sent from API callbacks are handled there by handleMsg.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            handleMsg(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_auth);
        
        // Without extras nothing is requested, and the screen only shows its layout.
        Bundle bundle = getIntent().getExtras();
        Log.e(TAG, "bundle: " + bundle);
        if (bundle != null) {
        	clientId = bundle.getString("client_id");
        	thirdAppPkgName = bundle.getString("client_package");
            thirdAppActivityName = bundle.getString("client_activity");
            L.s("client_id = " + clientId);
            L.s("client_package = " + thirdAppPkgName);
            L.s("client_activity = " + thirdAppActivityName);
            mAuthArgsFromOutside = bundle;

            // Posting instead of calling directly starts the scope query after onCreate returns,
            // on a later turn of the main looper.
            requestAuthFromOutside(mAuthArgsFromOutside.getString("client_id"));
        }
    }

    @Override
	public void onDestroy() {
        super.onDestroy();
        mAuthArgsFromOutside = null;
    }

	@Override
    public void handleMsg(Message msg) {
        switch(msg.what) {
            case THIRDPARTY_QUERY_SCOPE:
            	// A local declared in one case is in scope for the whole switch body, so the later
            	// cases reassign it instead of declaring it again; it also shadows the field of
            	// the same name.
            	String clientId = (String) msg.obj;
            	thirdPartyQueryScope(clientId);
                break;
            case THIRDPARTY_REQUEST_EXCHANGE_ACCESS_TOKEN:
            	clientId = "client_id";
                String grantType = "grantType";
                String code = "code";
                String clientSign = "clientSign";
            	thirdPartyRequestExchangeForAccessToken(clientId, grantType, code, clientSign);
                break;
            case THIRDPARTY_REQUEST_GET_ACCESS_TOKEN:
                clientId = "client_id";
                String phone = "phone";
                String passwd = "passwd";
                String scope = "scope";
                String state = "state";
            	thirdPartyRequestGetForAccessToken(clientId, phone, passwd, scope, state);
                break;
            case THIRDPARTY_REQUEST_AUTO_ACCESS_TOKEN:
                // The bundle built in thirdPartyQueryScope, holding client_id, user_id, user_token
                // and scope.
                Bundle bundle = (Bundle) msg.obj;
                String autoClientId = bundle.getString("client_id");
                String userId = bundle.getString("user_id");
                String userToken = bundle.getString("user_token");
                String autoScope = bundle.getString("scope");
                
            	thirdPartyRequestAutoAccessToken(autoClientId, userId, userToken, autoScope);
                break;
        }
    }

	/**
	 * Sends the exchange request; a successful result is only logged, and a failed one produces no
	 * output.
	 */
	private void thirdPartyRequestExchangeForAccessToken(String clientId, String grantType, String code, String clientSign) {
    	SilentCallback<ThirdPartyRequestAccessTokenResult1> silentCallback 
    		= new SilentCallback<ThirdPartyRequestAccessTokenResult1>() {
			
			@Override
			public void call(CallResult<ThirdPartyRequestAccessTokenResult1> result) {
				if (result.isSuccess()) {
                    Log.e(TAG, "testOpenOauth2AuthorizeToken, result: " + result.toString());
				}
				
			}
		};
		PlatformApiMethodUtils.getInstance().testOpenOauth2AuthorizeToken(
				clientId, grantType, code, clientSign, silentCallback);
    }
    
	/**
	 * Sends the password-based token request; as with the exchange request, success is only logged
	 * and failure produces no output.
	 */
	private void thirdPartyRequestGetForAccessToken(String clientId, String phone, String passwd, String scope, String state) {
    	SilentCallback<ThirdPartyRequestAccessTokenResult2> silentCallback 
		= new SilentCallback<ThirdPartyRequestAccessTokenResult2>() {
			
			@Override
			public void call(CallResult<ThirdPartyRequestAccessTokenResult2> result) {
				if (result.isSuccess()) {
                    Log.e(TAG, "testOpenOauth2AuthorizeAccessToken, result: " + result.toString());
				}
				
			}
		};
		PlatformApiMethodUtils.getInstance().testOpenOauth2AuthorizeAccessToken(
				clientId, phone, passwd, scope, state, silentCallback);
    }
    
	/**
	 * Requests an access token with the stored user credentials; its callback turns the returned
	 * data into result extras for the calling app.
	 */
	private void thirdPartyRequestAutoAccessToken(String clientId, String userId, String userToken, String scope) {
		L.s("scope = " + scope);
    	SilentCallback<ThirdPartyAutoRequestAccessTokenResult> reqeustAutoAccessTokenCallback
    	= new SilentCallback<ThirdPartyAutoRequestAccessTokenResult>() {
			
			@Override
			public void call(CallResult<ThirdPartyAutoRequestAccessTokenResult> result) {
				// Closes the dialog opened in thirdPartyQueryScope, which stayed up across both
				// requests, before either outcome is handled.
				waitDialogClose();
				if (result.isSuccess()) {
                	// A success with no object or no data goes no further, so this screen stays
                	// open with the dialog closed.
                	if (result.getObj() != null) {
                    	Log.e(TAG, "testOpenOauth2AutoAccessToken, result: " + result.getObj().toString());
                    	L.s("result === " + result.getObj());
                    	ThirdPartyAutoRequestAccessTokenResult.ThirdPartyAutoRequestAccessTokenResultData data = result.getObj().getData();
                    	if (data != null) {
                    		// These are the keys the calling app receives; the two lifetimes are
                    		// stored as ints and the rest as strings.
                    		Bundle bundle = new Bundle();
                    		bundle.putString("access_token", data.getAccessToken());
                    		bundle.putString("token_type", data.getTokenType());
                    		bundle.putInt("expires_in", data.getExpiresIn());
                    		bundle.putString("refresh_token", data.getRefreshToken());
                    		bundle.putInt("re_expires_in", data.getReExpiresIn());
                    		bundle.putString("open_id", data.getOpenId());
                    		bundle.putString("client_sign", data.getClientSign());
                    		openThirdAppActivity(bundle);
                    	}
                	}
				} else {
					Log.e(TAG, "testOpenOauth2AutoAccessToken, ERROR");
				}
			}
		};
		
		PlatformApiMethodUtils.getInstance().testOpenOauth2AutoAccessToken(
				clientId, userId, userToken, scope, reqeustAutoAccessTokenCallback);
    }
    
	/**
	 * First network step: shows the wait dialog, asks for the client's scope, and on success hands
	 * off to the automatic token request through the handler. The scope result itself is only
	 * logged.
	 */
	private void thirdPartyQueryScope(final String clientId) {
		waitDialogShow("正在授权中...", false);
		Log.e(TAG, "thirdPartyQueryScope, clientId: " + clientId);
        SilentCallback<ThirdPartyQueryScopeResult> queryScopeSilentCallback = new SilentCallback<ThirdPartyQueryScopeResult>() {

            @Override
            public void call(CallResult<ThirdPartyQueryScopeResult> result) {
                if (result.isSuccess()) {
                    Log.e(TAG, "testOpenOauth2QueryScope, result: " + result.getObj().toString());
                    Bundle bundle = new Bundle();
                    bundle.putString("client_id", clientId);
                    // The user id and token come from stored preferences, not from the intent, and
                    // the scope sent next is always wifi_connect, whatever the query returned.
                    bundle.putString("user_id", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_ID.getValue()));
                    bundle.putString("user_token", SharedPreferencesUtils.getValue(SharedPreferencesKeys.USER_TOKEN.getValue()));
                    bundle.putString("scope", "wifi_connect");
                    
                    // Only the keys are logged so the user token stays out of the log
                    Log.e(TAG, "testOpenOauth2QueryScope, bundle: " + bundle.keySet());
                    
                    Message msg = mHandler.obtainMessage();
                    msg.what = THIRDPARTY_REQUEST_AUTO_ACCESS_TOKEN;
                    msg.obj = bundle;
                    mHandler.sendMessage(msg);
                } else {
                    // On failure no token request follows, so the dialog is closed here.
                    waitDialogClose();
                    Log.e(TAG, "testOpenOauth2QueryScope, ERROR");
                }
            }
        };
        PlatformApiMethodUtils.getInstance().testOpenOauth2QueryScope(clientId, queryScopeSilentCallback);
    }
	

    /**
     * Queues the scope query for the main-thread handler, with the client id as the message
     * object.
     */
    private void requestAuthFromOutside(String clientId) {
        Message msg = mHandler.obtainMessage();
        msg.what = THIRDPARTY_QUERY_SCOPE;
        msg.obj = clientId;
        mHandler.sendMessage(msg);
    }
    
    /**
     * Hands the token extras to the caller's named activity, then finishes this screen and
     * terminates the whole process.
     */
    private void openThirdAppActivity(final Bundle bundle) {
    	// Without a target component the token is dropped and the screen just finishes.
    	if (thirdAppPkgName == null || thirdAppActivityName == null) {
    		finish();
    		return;
    	}
    	Intent intent = new Intent();
        ComponentName cn = new ComponentName(thirdAppPkgName, thirdAppActivityName);  
        intent.setComponent(cn);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
        System.exit(0);
    }

}
