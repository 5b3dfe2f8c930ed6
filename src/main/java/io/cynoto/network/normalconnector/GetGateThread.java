/*
 * Probes a link without following redirects to learn whether the network is already open or which
 * captive gateway intercepts it. A direct OK reply marks the network as admitted. A redirect is
 * parsed from its Location header and routed to one of three follow-ups: another GetGateThread for
 * an IKUAI8 address, a webradius login built from an ikenc parameter, or a CertifyGateThread
 * carrying the wifidog gateway parameters. Each route goes to the NormalNetWorkHandler as a typed
 * message when a handler exists, and otherwise runs the matching private method. Every path ends
 * in connectNormalGetGate, except a redirect that carries a header.
 */
package io.cynoto.network.normalconnector;

import android.util.Base64;

import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.ui.activity.netconnector.NormalNetWorkHandler;
import io.cynoto.utils.AlipayUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.URLUtils;
import io.cynoto.utils.WeiXinUtils;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.NetClient;
import io.cynoto.widget.base.BaseNetRequestThread;

import java.util.HashMap;
import java.util.Iterator;

public class GetGateThread extends BaseNetRequestThread {
	/**
	 * Both markers are searched with indexOf > 0, so they count only when they appear after the
	 * first character of the URL.
	 */
	public static final String IKENC = "ikenc=";
	public static final String IKUAI8 = "portal.ikuai8.com";
    public GetGateThread(final NormalNetWorkHandler handler, String link, HashMap<String, String> paramsMap, int type) {
        super(handler,link,paramsMap, type);
        L.s("GetGateThread link:" + link);
        setOnThreadListener(new ThreadListener() {
            @Override
            public HashMap<String, Object> handleUrl() {
                HashMap<String, Object> map = null;
                try {
                    map = NetClient.getUrlWithNoRedirect(getLink(), getParamsMap(), getType());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return map;
            }

            @Override
            public Object handleNoAuthord() {
                connectNormalGetGate();
                return null;
            }

            @Override
            public Object handleNetOk(final String result, HashMap<String, String> header) {
                L.s("handleNetOk result:" + result);
                // An OK reply means the probe reached its target directly, so a payment-triggered
                // wait is closed as successful before the network is marked admitted.
                if(SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.ISALIWEIXINPAY.getValue())) {
                	if(SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.STARTWEIXIN.getValue())) {
                		WeiXinUtils.closeWeixinProgress(true);
                    }
                	else {
                		AlipayUtils.closeAlipayProgress(true);
                    }
                    
                }
                NetCheck.getInstance().setAdmitNet(true); 
                connectNormalGetGate();
                return null;
            }

            @Override
            public Object handleNetError(String result) {
                L.s("handleNetError result:" + result);
                connectNormalGetGate();
                return null;
            }

            @Override
            public Object handleRedirect(final String result, HashMap<String, String> header, HashMap<String, String> paramsMap) {
                L.s("handleRedirect result:" + result);
                if (null != header) {
                    try {
                        // String.valueOf turns a missing Location into the text "null". That text
                        // has no "?", so the substring below throws, and the catch ends the
                        // handling with no follow-up.
                        String url = String.valueOf(header.get("Location"));


                        L.s("GetGateThread.handleRedirect.url:"+url);
                        String head = null;
                        // IKUAI8 and ikenc addresses are passed on whole. Any other address keeps
                        // everything before "?" and appends "auth"; for example,
                        // "h/login/?gw_id=X" becomes "h/login/auth".
                        if (url.indexOf(IKUAI8) > 0 || url.indexOf(IKENC) > 0) {
                        	head = url;
                        }
                        else {
                        	head = url.substring(0, url.indexOf("?")) + "auth";
                        }

                        // Everything after the first "?" is split on "&". If there is no "?",
                        // indexOf gives -1, and the whole URL is treated as the query.
                        String queryContent =  url.substring(url.indexOf("?") +1);
                        String[] queryArr = queryContent.split("&");
                        String gw_id = null, mac = null, gw_address = null, gw_port = null;
                        String gw_idhead = "gw_id", machead = "mac", gw_addresshead = "gw_address", gw_porthead = "gw_port", headInfo = "head";
                        // Each parameter is matched by prefix, and its value is taken after the
                        // name plus one character, the "="; for example, "gw_port=80" yields "80".
                        // A later match for the same name overwrites an earlier one.
                        for(String query: queryArr){
                            if(query.indexOf(gw_idhead) == 0) {
                                gw_id = query.substring(gw_idhead.length() + 1);
                            }else if(query.indexOf(machead) == 0){
                                mac = query.substring(machead.length() + 1);
                            }else if(query.indexOf(gw_addresshead) == 0){
                                gw_address = query.substring(gw_addresshead.length() + 1);
                            }else if(query.indexOf(gw_porthead) == 0){
                                gw_port = query.substring(gw_porthead.length() + 1);
                            }
                        }

                        // Missing parameters are stored as null. This map becomes
                        // CertifyGateThread's parameter map, where gw_address and gw_port build
                        // the wifidog auth URL and head is the target link.
                        HashMap<String, String> postMap = new HashMap<String, String>();
                        postMap.put(gw_idhead, gw_id);
                        postMap.put(machead, mac);
                        postMap.put(gw_addresshead, gw_address);
                        postMap.put(gw_porthead, gw_port);
                        postMap.put(headInfo, head);
                        // Global keeps the last non-null values, so a redirect without mac or
                        // gw_id leaves the earlier ones in place; CertifyWifiDogThread later reads
                        // the gw id back.
                        if(mac != null)
                            Global.setMacId(mac);
                        if(gw_id != null)
                            Global.setGwId(gw_id);

	                    // The IKUAI8 check runs first, so a URL containing both markers takes the
	                    // IKUAI8 route.
	                    if(url.indexOf(IKUAI8) > 0) {
		                    if(mNetWorkHandler!=null){
			                    mNetWorkHandler.obtainMessage(NormalNetWorkHandler.TYPE_CONNECTING_IKUAI_GET_GATE, head).sendToTarget();
		                    }else{
			                    handleIkuaiGetGateNoraml(head);
		                    }
	                    } else if(url.indexOf(IKENC) > 0) {
		                    if(mNetWorkHandler!=null){
			                    mNetWorkHandler.obtainMessage(NormalNetWorkHandler.TYPE_CONNECTING_IKUAI_WEBRADIUS, head).sendToTarget();
		                    }else{
		                    	handleIkuaiWebRadius(head);
		                    }
	                    } else{

		                    if (mNetWorkHandler != null) {
			                    mNetWorkHandler.obtainMessage(NormalNetWorkHandler.TYPE_CONNECTING_NORMAL_CERTIFY_GATE, postMap).sendToTarget();
		                    } else {
			                    handleCertifyGateNoraml(postMap);
		                    }
	                    }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else{
                    connectNormalGetGate();
                }
                return null;
            }

            @Override
            public Object handleNetError() {
                L.s("GetGateThread handleNetError");
                connectNormalGetGate();
                return null;
            }

        });
    }

	/**
	 * Takes the ikenc parameter (the last one if it repeats), Base64-decodes it and reads gwid,
	 * user_ip and mac from the decoded "&"-separated text. gwid is upper-cased, so "gwid=ab12"
	 * sets the global gw id to "AB12". The webradius query adds the stored user and password plus
	 * the success and fail return addresses, and is sent by GET through a CertifyWifiDogThread
	 * without a handler. That thread recognises the success address by its r=1.
	 */
	private void handleIkuaiWebRadius(String ikuaiUrl) {
		String[] values = ikuaiUrl.split("&");
		String base64str = null;
		for(String part : values) {
			if(part.indexOf(IKENC) > -1) {
				base64str = part.substring(part.indexOf(IKENC) + IKENC.length());
			}
		}
		byte[] decoded = Base64.decode(base64str,Base64.DEFAULT);
		String ikencValue = new String(decoded);
		L.s("handleIkuaiWebRadius.ikencValue:"+ikencValue);
		String[] ikuais = ikencValue.split("&");
		String gw_id = null;
		HashMap<String, String> map = new HashMap<>();
		for (String temp : ikuais) {
			if (temp.startsWith("gwid=")) {
				gw_id = temp.substring("gwid=".length()).toUpperCase();
				L.s("gwid=:"+gw_id);
                Global.setGwId(gw_id);
			}
			else if (temp.startsWith("user_ip=")) {
				L.s("usrip:"+temp.substring("user_ip=".length()));
				map.put("usrip",temp.substring("user_ip=".length()));
			}
			else if (temp.startsWith("mac=")) {
				L.s("usrmac:"+temp.substring("mac=".length()));
				map.put("usrmac",temp.substring("mac=".length()));
			}
		}
		map.put("usrname",Global.getNetworkPrivilege().getParams().getUser());
		map.put("passwd",Global.getNetworkPrivilege().getParams().getPassword());
		map.put("success","http://portal-test.example?r=1");
		map.put("fail","http://portal-test.example?r=0");
		StringBuffer buffer = new StringBuffer();
		buffer.append("http://portal.ikuai8.com/webradius?");
		// HashMap order is unspecified, so the parameters may appear in any order. Only the first
		// one is joined without "&", because at that point the buffer ends in "?"; every value is
		// URL-encoded.
		Iterator<String> keys = map.keySet().iterator();
		while (keys.hasNext()) {
			String key = keys.next();
			if (buffer.substring(buffer.length() - 1).equals("?"))
				buffer.append(key+"="+URLUtils.encode(map.get(key)));
			else buffer.append("&"+key+"="+URLUtils.encode(map.get(key)));
		}
		// the query carries the password, so only the parameter names are logged
		L.s("handleIkuaiWebRadius.buffer keys:"+map.keySet());
		new CertifyWifiDogThread(null, buffer.toString(), null, NetClient.UATYPE_NORMAL,false).start();
	}

	/**
	 * The full IKUAI8 address is probed again by a new GetGateThread without a handler, so its own
	 * redirect passes through the same checks.
	 */
	private void handleIkuaiGetGateNoraml(String head) {
		new GetGateThread(null, head, null, NetClient.UATYPE_NORMAL).start();
	}

	/**
	 * Adds the stored credentials to the parsed gateway map, and auth_type temp_wxpay during a
	 * payment flow. It then POSTs the whole map, including its head entry, to head through a
	 * CertifyGateThread without a handler.
	 */
	private void handleCertifyGateNoraml(HashMap<String, String> mParamMap) {
        mParamMap.put("user", Global.getNetworkPrivilege().getParams().getUser());
        mParamMap.put("password", Global.getNetworkPrivilege().getParams().getPassword());
        if(SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.ISALIWEIXINPAY.getValue())) {
            L.s("handleCertifyGateNoraml.auth_type:temp_wxpay");
        	mParamMap.put("auth_type", "temp_wxpay");
        }
        new CertifyGateThread(null, mParamMap.get("head"), mParamMap, NetClient.UATYPE_NORMAL).start();
	}

}
