// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no public registry serves.
// The handle WXAPIFactory.createWXAPI returns; see WXAPIFactory for how it behaves here.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    /** The installed WeChat's supported API level; 0 when WeChat is not installed. */
    int getWXAppSupportAPI();

    /** False when WeChat is not installed. */
    boolean isWXAppInstalled();

    boolean registerApp(String appId);

    /** False when WeChat is not installed or the app id was not registered. */
    boolean sendReq(BaseReq req);

    /**
     * Hands the answer WeChat put into intent (BaseResp's extras) to handler.onResp; false when the
     * intent carries none.
     */
    boolean handleIntent(android.content.Intent intent, IWXAPIEventHandler handler);
}
