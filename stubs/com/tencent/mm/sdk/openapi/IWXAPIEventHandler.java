// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no public registry serves.
// The receiver of the requests and answers IWXAPI.handleIntent finds in an intent WeChat sent.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
