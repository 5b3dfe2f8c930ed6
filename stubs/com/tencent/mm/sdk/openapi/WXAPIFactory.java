// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no public registry serves.
// There is no WeChat app here: by default it reports WeChat as not installed (supported API 0),
// so callers take their "install WeChat" path. A test sets sSupportAPI to a version level to
// act as if WeChat were installed; then sendReq accepts requests after registerApp with the same
// app id and keeps them in sSentReqs (nothing is paid: no answer ever comes back).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

    public static volatile int sSupportAPI = 0;

    public static final List<BaseReq> sSentReqs = Collections.synchronizedList(new ArrayList<BaseReq>());

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(appId);
    }

    /** isSigned makes no difference here: there is no WeChat app to check against. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean isSigned) {
        return new StandInWXAPI(appId);
    }

    private static class StandInWXAPI implements IWXAPI {

        private final String appId;
        private String registeredAppId;

        StandInWXAPI(String appId) {
            this.appId = appId;
        }

        @Override
        public int getWXAppSupportAPI() {
            return sSupportAPI;
        }

        @Override
        public boolean isWXAppInstalled() {
            return sSupportAPI > 0;
        }

        @Override
        public boolean registerApp(String appId) {
            if (sSupportAPI <= 0 || appId == null || appId.length() == 0) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (sSupportAPI <= 0 || req == null || registeredAppId == null
                    || (appId != null && !appId.equals(registeredAppId))) {
                return false;
            }
            sSentReqs.add(req);
            return true;
        }

        @Override
        public boolean handleIntent(android.content.Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(com.tencent.mm.sdk.modelbase.BaseResp.EXTRA_ERR_CODE)) {
                return false;
            }
            com.tencent.mm.sdk.modelbase.BaseResp resp = new com.tencent.mm.sdk.modelbase.BaseResp();
            resp.errCode = intent.getIntExtra(com.tencent.mm.sdk.modelbase.BaseResp.EXTRA_ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(com.tencent.mm.sdk.modelbase.BaseResp.EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(com.tencent.mm.sdk.modelbase.BaseResp.EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
