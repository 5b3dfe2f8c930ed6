/*
 * Posts the gateway login parameters to a portal auth address and, when the JSON reply reports
 * success, builds a gateway token URL and passes it to a CertifyWifiDogThread. The constructor
 * installs a ThreadListener on BaseNetRequestThread: handleUrl performs the POST and the base
 * class then calls one of the handle methods for the outcome. A success reply goes to the
 * NormalNetWorkHandler as TYPE_CONNECTING_NORMAL_CERTIFY_DOG when a handler exists, and otherwise
 * straight to handleCertifyDogNoraml. Failure replies, parse errors, network errors and redirects
 * all end in connectNormalCertifyGate. The static mac field is shared by all instances and is read
 * back when a reply is handled.
 */
package io.cynoto.network.normalconnector;

import android.text.TextUtils;

import io.cynoto.ui.activity.netconnector.NormalNetWorkHandler;
import io.cynoto.utils.L;
import io.cynoto.utils.MD5Util;
import io.cynoto.utils.net.NetClient;
import io.cynoto.widget.base.BaseNetRequestThread;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CertifyGateThread extends BaseNetRequestThread {
    /**
     * Static, so every instance shares one value; a later construction that carries a "mac"
     * parameter overwrites it for any thread still waiting on its reply.
     */
    private static String mac = "";
    HashMap<String, String> mParamMap;
    public CertifyGateThread(final NormalNetWorkHandler handler, String link, HashMap<String, String> paramsMap, int type) {
        super(handler,link,paramsMap, type);
        mParamMap = paramsMap;
        L.s("CertifyGateThread link:" + link);
	    // Only a non-null mac replaces the stored one, so a call without it keeps the value left
	    // by an earlier thread.
	    if(paramsMap.get("mac") != null) {
		    mac = paramsMap.get("mac");
	    }
        setOnThreadListener(new ThreadListener() {
            @Override
            public HashMap<String, Object> handleUrl() {
                HashMap<String, Object> map = null;
                try {
                    // On any exception the map stays null and is returned as is.
                    map = NetClient.postUrl(getLink(), getParamsMap(), NetClient.UATYPE_NORMAL);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return map;
            }

            @Override
            public Object handleNoAuthord() {
                connectNormalCertifyGate();
                return null;
            }

            @Override
            public Object handleNetOk(String result, HashMap<String, String> header) {
                // An empty or null body skips all handling, so no message is sent and
                // connectNormalCertifyGate is not called.
                if (!TextUtils.isEmpty(result)) {
                    L.f(CertifyGateThread.class.getSimpleName()+ " : " + result);
                    try {
                        JSONObject jsObj = new JSONObject(result);
	                    // The mac is added so that handleCertifyDogNoraml, or the handler
	                    // receiving this JSON text, can build the gateway URL from the reply
	                    // alone.
	                    jsObj.put("mac",mac);
	                    L.s("CertifyGateThread handleNetOk:" + jsObj.toString());
                        boolean isSuccess = jsObj.getBoolean("success");
                        if(isSuccess) {
                            // The value is discarded, but the read makes a success reply without
                            // "result" throw JSONException, so it is reported by the catch below
                            // instead of being forwarded.
                            jsObj.getString("result");
                            if(mNetWorkHandler!=null){
                                mNetWorkHandler.obtainMessage(NormalNetWorkHandler.TYPE_CONNECTING_NORMAL_CERTIFY_DOG, jsObj.toString()).sendToTarget();
                            }else{
                                handleCertifyDogNoraml(jsObj.toString());
                            }
                        }else{
                        	String string = jsObj.getString("result");
                            if(string != null){
                                L.f(getName()  + " : " + string);
	                            if(mNetWorkHandler!=null){
		                            mNetWorkHandler.sendDefineMsg(string);
	                            }
                            }
                            connectNormalCertifyGate();
                        }
                    } catch (JSONException e) {
                    	if(mNetWorkHandler != null){
    	                    mNetWorkHandler.sendDefineMsg(getName() + ":" + e.getMessage());
                        }
                        L.f(CertifyGateThread.class.getSimpleName() + " : " + e.getMessage());
                        connectNormalCertifyGate();
                    }
                }
                return null;
            }

            @Override
            public Object handleNetError(String result) {
                L.s("CertifyGateThread handleNetError:" + result);
                if(result != null){
                    L.f(getName() + " 67 : " + result);
                    if(mNetWorkHandler!=null)
                    mNetWorkHandler.sendDefineMsg(result);
                }
                connectNormalCertifyGate();
                return null;
            }

            @Override
            public Object handleRedirect(String result, HashMap<String, String> header, HashMap<String, String> paramsMap) {
                L.s("CertifyGateThread handleRedirect:" + result);
                connectNormalCertifyGate();
                return null;
            }

            @Override
            public Object handleNetError() {
                L.s("CertifyGateThread handleNetError");
                connectNormalCertifyGate();
                return null;
            }

        });
    }

    /**
     * Builds a key from the MD5 of the fixed key string joined with "&mac=" and the reply's mac.
     * It then calls the gateway's wifidog/auth path on gw_address and gw_port from the
     * constructor's parameter map, passing the reply's "result" as the token. For example,
     * gw_address G, gw_port P, result T and mac M give G:P/wifidog/auth?token=T&mac=M&key=<md5>.
     * The CertifyWifiDogThread gets no handler and uses POST. A key missing from msg throws; the
     * exception is printed and no thread is started.
     */
    private void handleCertifyDogNoraml(String msg) {
		L.s("NormalNetWorkHandler handleCertifyDogNoraml Message" + msg);
        try{

			String baseUrl = "key=GATEWAY_KEY";
			JSONObject object = new JSONObject(msg);
			String mac = object.getString("mac");
			baseUrl += "&mac=" + mac;
			String md5Key = MD5Util.getMD5String(baseUrl);

			String infoURL = "http://" + mParamMap.get("gw_address") + ":" + mParamMap.get("gw_port") + "/wifidog/auth?token=" + object.getString("result") + "&mac=" + object.getString("mac") + "&key=" + md5Key;
			new CertifyWifiDogThread(null, infoURL, null, NetClient.UATYPE_NORMAL, true).start();

		}catch(Exception e) {
			e.printStackTrace();
		}
	}

}
