// Stand-in for the WeChat open SDK (com.tencent.mm.sdk), which no public registry serves.
// The share request InviteActivity sends through IWXAPI.sendReq: the message and the scene
// (0 chat, 1 moments); the stand-in IWXAPI keeps accepted requests in WXAPIFactory.sSentReqs.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {
        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
