// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no public registry serves.
// BaseReq is the type of the requests IWXAPI.sendReq takes; it carries nothing itself.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
