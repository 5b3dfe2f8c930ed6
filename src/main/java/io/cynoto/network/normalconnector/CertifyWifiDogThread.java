/*
 * Calls a gateway or portal address without following redirects and treats a redirect whose
 * Location contains "portal" or "r=1" as proof that the device is now admitted. That success path
 * marks NetCheck as admitted, stores the SSID with the gateway id and closes a pending WeiXinUtils
 * or AlipayUtils progress. It then starts JPushUtils and the speed config. When a NetWorkHandler
 * was given and no payment flow is active, it also refreshes the home menu and fetches two server
 * replies, each of which may raise a DialogADView. A redirect elsewhere closes any pending payment
 * progress as failed, and every listener callback ends in connectNormalCertifyDog.
 */
package io.cynoto.network.normalconnector;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import zentaria.hi.wifi.R;

import io.cynoto.api.ApiGlobal;
import io.cynoto.api.ApiType;
import io.cynoto.api.CallResult;
import io.cynoto.api.UICallback;
import io.cynoto.bean.ItemAction;
import io.cynoto.constants.SharedPreferencesKeys;
import io.cynoto.global.Global;
import io.cynoto.third.gson.Builder;
import io.cynoto.ui.activity.HomeActivity;
import io.cynoto.ui.activity.netconnector.NetWorkHandler;
import io.cynoto.ui.view.DialogADView;
import io.cynoto.utils.AlipayUtils;
import io.cynoto.utils.AppUtils;
import io.cynoto.utils.JPushUtils;
import io.cynoto.utils.L;
import io.cynoto.utils.NewNetWorkSpeedUtil;
import io.cynoto.utils.SharedPreferencesUtils;
import io.cynoto.utils.WeiXinUtils;
import io.cynoto.utils.net.NetCheck;
import io.cynoto.utils.net.NetClient;
import io.cynoto.viewbuilder.Dataitem;
import io.cynoto.viewbuilder.ModuleData;
import io.cynoto.widget.base.BaseNetRequestThread;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CertifyWifiDogThread extends BaseNetRequestThread {
    /**
     * Kept apart from the base handler so that the redirect handler can skip all UI work when the
     * thread was started without one; GetGateThread and CertifyGateThread both pass null.
     */
    private NetWorkHandler mHandler;
    /**
     * post selects POST or GET: CertifyGateThread passes true, and GetGateThread's webradius path
     * passes false.
     */
    public CertifyWifiDogThread(final NetWorkHandler handler, String link, HashMap<String, String> paramsMap, int type, final boolean post) {
        super(handler,link,paramsMap, type);
        mHandler = handler;
        L.s("CertifyWifiDogThread link:" + link);
        setOnThreadListener(new ThreadListener() {
            @Override
            public HashMap<String, Object> handleUrl() {
                HashMap<String, Object> map = null;
                try {
                    // The NoRedirect variants are used because the outcome of this call is read
                    // from the Location header in handleRedirect, not from a followed page.
                    if(post) {
                        map = NetClient.postUrlWithNoRedirect(getLink(), getParamsMap(), getType());
                    } else {
                        map = NetClient.getUrlWithNoRedirect(getLink(), getParamsMap(), getType());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return map;
            }

            @Override
            public Object handleNoAuthord() {
                connectNormalCertifyDog();
                return null;
            }

            @Override
            public Object handleNetOk(String result, HashMap<String, String> header) {
                L.s("CertifyWifiDogThread handleNetOk:" + result);
                // A plain OK reply decides nothing here: the body is only logged, and the thread
                // finishes without marking the network as admitted.
                connectNormalCertifyDog();
                return null;
            }

            @Override
            public Object handleNetError(String result) {
                if(result != null){
                    L.s("CertifyWifiDogThread handleNetError:" + result);
                    L.f(getName() + " : " + result);
                    if(mNetWorkHandler != null)
                    mNetWorkHandler.sendDefineMsg(result);
                }
                connectNormalCertifyDog();
                return null;
            }

            @Override
            public Object handleRedirect(String result, HashMap<String, String> header, HashMap<String, String> paramsMap) {
                // A null header skips both branches, so no payment progress is closed and only
                // connectNormalCertifyDog runs.
                if (header != null) {
                    String location = header.get("Location");
                    L.s("CertifyWifiDogThread.handleRedirect.location:" + location);
                    // The "r=1" check matches the success address that
                    // GetGateThread.handleIkuaiWebRadius hands to the webradius login.
                    if ((location != null && location.contains("portal")) || (location != null && location.contains("r=1"))) {//连接上了
                        NetCheck.getInstance().setAdmitNet(true);
                        String ssid = SharedPreferencesUtils.getValue(SharedPreferencesKeys.WIFI_SSID.getValue());
                        // Stored as ssid, "@" and gw id; for example, ssid Home and gw id AB12
                        // give "Home@AB12". The gw id is the one GetGateThread set in Global.
                        SharedPreferencesUtils.setKeyValue(SharedPreferencesKeys.WIFI_SSID_GWID.getValue(), ssid + "@" + Global.getGwId());

                        // During a payment-triggered login, the pending progress is closed as
                        // successful, and STARTWEIXIN chooses between WeiXinUtils and AlipayUtils.
                        if(SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.ISALIWEIXINPAY.getValue())) {
                        	if(SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.STARTWEIXIN.getValue())) {
                        		WeiXinUtils.closeWeixinProgress(true);
                            }
                        	else {
                        		AlipayUtils.closeAlipayProgress(true);
                            }
                            
                        }
                        // UI work needs both a handler and no active payment flow. Threads built
                        // with a null handler skip the menu refresh and both dialogs, but still
                        // run the JPushUtils and speed-config steps after this block.
                        if (null != mHandler && !SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.ISALIWEIXINPAY.getValue())) {
                            HomeActivity.refreshMenu();
                            //检测是否为富士康
                            HashMap<String, Object> mapf = new HashMap<String, Object>();
                            mapf.put("seid", Global.getSessionId());
                            // Asks the server whether the current network is a zentaria one and
                            // compares the answer with AppUtils.isZentaria. A dialog showing the
                            // server's msg appears only when the two disagree.
                            ApiGlobal.executeApiForUI(ApiType.TYPE_GET_IS_ZENTARIA, mapf, new UICallback<JSONObject>() {
                                @Override
                                public void call(CallResult<JSONObject> result) {
                                    final JSONObject object = result.getObj();
                                    if (null != object) {
                                        boolean locationZentaria = false, serverZentaria = false;
                                        String message = null;
                                        // The reads stop at the first missing key, and msg is read
                                        // last, so any failure leaves message null and the isEmpty
                                        // check below suppresses the dialog.
                                        try {
                                            locationZentaria = AppUtils.isZentaria();
                                            serverZentaria = object.getBoolean("is_zentaria");
                                            message = object.getString("msg");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (locationZentaria != serverZentaria && !TextUtils.isEmpty(message)) {
                                            DialogADView.Builder buidler = new DialogADView.Builder(Global.getBaseActivity());
                                            buidler.setTitle(R.string.activity_accountcenter_exitdialog_title);
                                            buidler.setMessage(message);
                                            buidler.setPositiveButton(R.string.cynoto_zentaria_ok,
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    }
                                            );
                                            DialogADView dialog = buidler.create();
                                            dialog.show();
                                        }
                                    }
                                }
                            });

                            // Shows only the first Dataitem of the first ModuleData under
                            // "subitems". A missing key, a null item list or a parse failure is
                            // caught below, and then no dialog appears.
                            ApiGlobal.executeApiForUI(ApiType.TYPE_GET_NET_AD, null, new UICallback<JSONObject>() {
                                @Override
                                public void call(CallResult<JSONObject> result) {
                                    try {
                                        JSONObject resultObject = result.getObj();
                                        if (resultObject != null) {
                                            JSONArray jsonArray = resultObject.getJSONArray("subitems");
                                            if(jsonArray != null) {
                                                Gson gson = Builder.DEFAULT.getDefaultInstance();
                                                List<ModuleData> modules = gson.fromJson(jsonArray.toString(), new TypeToken<List<ModuleData>>() {
                                                }.getType());
                                                if (modules != null && modules.size() > 0) {
                                                    ModuleData module = modules.get(0);
                                                    List<Dataitem> dataItems = module.getDataitems();
                                                    if (dataItems.size() > 0) {
                                                        final Dataitem dataitem = dataItems.get(0);
                                                        final String title = dataitem.getTitle();
                                                        final String icon = dataitem.getIcon();
                                                        final String description = dataitem.getDescription();
                                                        final ItemAction action = dataitem.getItemAction();
                                                        DialogADView.Builder builder = new DialogADView.Builder(Global.getBaseActivity());
                                                        builder.setTitle(title);
                                                        builder.setMessage(description);
                                                        builder.setImageUrl(icon);
                                                        // The positive button runs the item's own action
                                                        // with the application context and does not dismiss
                                                        // the dialog itself.
                                                        builder.setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                action.goAction(dataitem, Global.getContext());
                                                            }
                                                        });
                                                        builder.setNegativeButton("狠心拒绝", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                        DialogADView dialog = builder.create();
                                                        dialog.show();
                                                    }
                                                }

                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            });
                        }
                        // These run on every success redirect, whether or not there is a handler
                        // or a payment flow.
                        JPushUtils.startJPush();
                        NewNetWorkSpeedUtil.initSpeedConfig(1, Global.getContext());
                    }else{
                    	// A redirect to any other address means the login did not complete, so a
                    	// pending payment progress is closed with false.
                    	if(SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.ISALIWEIXINPAY.getValue())) {
                    		if(SharedPreferencesUtils.getValueBoolean(SharedPreferencesKeys.STARTWEIXIN.getValue())) {
                    			WeiXinUtils.closeWeixinProgress(false);
                    		}
                    		else {
                    			AlipayUtils.closeAlipayProgress(false);
                    		}
                        }
                    }
                }
                // Reached after both branches and for a null header, so the finish hook runs once
                // per redirect.
                connectNormalCertifyDog();
                return null;
            }

            @Override
            public Object handleNetError() {
                connectNormalCertifyDog();
                return null;
            }

        });
    }


}
