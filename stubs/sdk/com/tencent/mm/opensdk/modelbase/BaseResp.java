/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served): the WeChat app's answer
 * to a request. Only the members the app calls.
 */
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public int errCode;

    public interface ErrCode {
        int ERR_OK = 0;
    }
}
