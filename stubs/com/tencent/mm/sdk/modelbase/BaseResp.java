// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no public registry serves.
// BaseResp is WeChat's answer that IWXAPI.handleIntent hands to IWXAPIEventHandler.onResp:
// errCode 0 = OK, -2 = user cancelled, other negative values = failed.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

    public static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    public static final String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";
    public static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    public int errCode;
    public String errStr;
    public String transaction;
}
