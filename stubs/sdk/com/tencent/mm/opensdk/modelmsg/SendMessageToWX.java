/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served): a share to a WeChat
 * friend (scene 0) or to Moments (scene 1). Only the members the app calls.
 */
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class SendMessageToWX {

    public static class Req extends BaseReq {
        public WXMediaMessage message;
        public int scene;
    }

    public static class Resp extends BaseResp {
    }
}
