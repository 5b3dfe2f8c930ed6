/*
 * Requests a link without following redirects to decide whether the phone already has open
 * internet access on the wifi, and reacts to each outcome through the ThreadListener hooks that
 * BaseNetRequestThread calls. A reply that does not mention hi-wifi.cn marks the network as
 * admitted and closes any pending payment progress. A redirect asks for network privilege, through
 * the handler or directly via handleAuthPrevilege. Errors and unauthorised replies go to
 * connectNormalCheckWifi. Successful and redirect replies also store the gw_id found in the
 * Location header into Global.
 */
package io.cynoto.ui.activity.netconnector;

import android.util.Log;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.NetWorkPrevilege;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.network.normalconnector.GetGateThread;
import io.cynoto.utils.AlipayUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.WeiXinUtils;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.NetClient;
import io.cynoto.widget.base.BaseNetRequestThread;

import java.util.HashMap;

public class CheckWifiThread extends BaseNetRequestThread {

    boolean isNeedCheck = false ;

    public CheckWifiThread(NetWorkHandler netWorkHandler, String link,
            HashMap<String, String> paramsMap, int type) {
        super(netWorkHandler, link, paramsMap, type);
        L.s("CheckWifiThread link:" + link);
        setOnThreadListener(new ThreadListener() {

            @Override
            public HashMap<String, Object> handleUrl() {
                // Stays null if the request throws, and null is then what handleUrl returns.
                HashMap<String, Object> httpResult = null;
                try {
                    L.s("link:" + getLink() + "\nparam:"
                            + getParamsMap() + "\ntype:" + getType());

                    // Redirects are not followed, so the Location header, and the gw_id in it,
                    // stay visible to saveGwId.
                    httpResult = NetClient.getUrlWithNoRedirect(getLink(),
                            getParamsMap(), getType());
                } catch (Exception e) {
                    Log.getStackTraceString(e);
                    e.printStackTrace();
                }
                return httpResult;
            }

            @Override
            public Object handleNetOk(String result,
                    HashMap<String, String> header) {
                L.s("handleNetOk result:" + result);
                saveGwId(header);
                // A null body, or one without hi-wifi.cn, is taken as open access. While an Alipay
                // or WeChat payment is pending (ISALIWEIXINPAY), STARTWEIXIN picks which progress
                // to close before admitNet is set.
                if(result == null || result.indexOf("hi-wifi.cn") < 0){
                    if(SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.ISALIWEIXINPAY.getValue())){
                        if(SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.STARTWEIXIN.getValue())){
                            WeiXinUtils.closeWeixinProgress(true);
                        }else{
                            AlipayUtils.closeAlipayProgress(true);
                        }
                    }
                    NetCheck.getInstance().setAdmitNet(true);
                }
                return null ;
            }

            @Override
            public Object handleNoAuthord() {
                try {
                    Log.e("CheckWifiThread", "handleNoAuthord");
                    connectNormalCheckWifi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public Object handleNetError(String result) {
                try {
                    Log.e("CheckWifiThread", "handleNetError:" + result);
                    connectNormalCheckWifi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public Object handleRedirect(String result,  HashMap<String, String> header,
                    HashMap<String, String> paramsMap) {
                String url = null;
                try {
                    Log.e("CheckWifiThread", "handleRedirect:" + result);
                    saveGwId(header);

                    // With a handler, the privilege request is handed to it as
                    // TYPE_CONNECTING_AUTHORPREVILEGE; without one, handleAuthPrevilege runs here
                    // on this thread.
                    if (mNetWorkHandler != null) {
                        mNetWorkHandler.obtainMessage(
                                NetWorkHandler.TYPE_CONNECTING_AUTHORPREVILEGE,
                                url).sendToTarget();
                    } else {
                        handleAuthPrevilege(url);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;

            }

            @Override
            public Object handleNetError() {
                Log.e("CheckWifiThread", "handleNetError");
                try {
                    connectNormalCheckWifi();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            private void saveGwId(HashMap<String, String> header) {
                L.s("saveGwId");
                if (header != null) {
                    String gwIdHead = "gw_id";
                    String gwId = null;
                    try {
                        // String.valueOf turns a missing header into the text "null", hence the
                        // check against "null" below.
                        String url = String.valueOf(header.get("Location"));
                        L.s("saveLoginState.url:" + url);
                        if (url != null && !url.equals("null")) {
                            // With no '?', indexOf gives -1, so the substring starts at 0 and the
                            // whole url is scanned.
                            String querys = url.substring(url.indexOf("?") + 1);
                            String[] splitInfo = querys.split("&");
                            for (String split : splitInfo) {
                                if (split.indexOf(gwIdHead) == 0) {
                                    gwId = split.substring(gwIdHead.length() + 1);
                                    Log.e("UserInfoSaverThread", "gw_id: " + gwId);
                                }
                            }
                        }
                        // Global keeps its previous gw_id when none is found.
                        if (gwId != null) {
                            Global.setGwId(gwId);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });
    }

    // 网络未放行时通知连接失败
    protected void connectNormalCheckWifi() {
        // Failure goes out as message 2400 with arg1 5001 only while the network is not admitted.
        // Without a handler (the payments' and NetCheck's checks) nothing is posted.
        checkWeixinPay(); // as the base's connect* failures do: a payment waiting on this check goes on
        if (!NetCheck.getInstance().isAdmitNet() && mNetWorkHandler != null) {
            mNetWorkHandler.obtainMessage(
                    NetWorkHandler.TYPE_CONN_EROOR_CONTROLER,
                    NormalNetWorkHandler.ERROR_CONNECTING_NORMAL_CHECK_WIFI, 0).sendToTarget();
        }
    }

    /**
     * Requests network privilege for the current SSID. It passes gw_id when one was saved and
     * auth_type temp_wxpay while a payment is pending. On success the result is stored in Global
     * and, if not null, a GetGateThread is started on the configured heart URL with no handler. On
     * failure the pending payment's progress is closed, with STARTWEIXIN choosing WeChat or
     * Alipay.
     */
    protected void handleAuthPrevilege(String mLoginURL) {
        HashMap<String, Object> pramsMap = new HashMap<String, Object>();
        pramsMap.put("ssid", NetCheck.getInstance().getSsid());
        // "refresh" is always sent as the string "true".
        pramsMap.put("refresh", "true");
        if(Global.getGwId() != null){
            pramsMap.put("gw_id", Global.getGwId()); 
        }
        if(SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.ISALIWEIXINPAY.getValue())){
            L.s("handleAuthPrevilege.auth_type:temp_wxpay"); 
            pramsMap.put("auth_type", "temp_wxpay"); 
        }
        ApiGlobal.executeApiForUI(
                ApiType.TYPE_GET_NETWORKPRIVILEGE,
                pramsMap,
                new UICallback<NetWorkPrevilege>() {
                    @Override
                    public void call(CallResult<NetWorkPrevilege> result) {
                        Log.e("onekey", "handleAuthPrevilege + result = "+result.toString());
                        if (result.isSuccess()) {
                            NetWorkPrevilege netWorkPrevilege = result.getObj();
                            Global.setNetworkPrivilege(netWorkPrevilege);
                            Log.e("onekey", "netWorkPrevilege = "+netWorkPrevilege);
                            if(netWorkPrevilege != null){
                                new GetGateThread(
                                        null, Global.getAppConfig()
                                        .getHeartUrl(),
                                        null, 1)
                                        .start();
                            }
                        } else {
                            if(SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.ISALIWEIXINPAY.getValue())){
                                if(SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.STARTWEIXIN.getValue())){
                                    WeiXinUtils.closeWeixinProgress(true);
                                }else{
                                    AlipayUtils.closeAlipayProgress(true);
                                }
                            }
                        }
                    }
                });
    }
}
