/*
 * Stand-in for the WeChat open SDK (com.tencent.mm.opensdk, not served) and for the WeChat app.
 * sendReq answers as the WeChat app does once its user confirms: it opens the app's
 * <package>.wxapi.WXEntryActivity with the answer, which handleIntent then reads. A share is
 * always sent. A sign-in answers with a one-time code "<account>-<nonce>", where the account is
 * derived from the device; the server stand-in (ApiServer, /sns/oauth2/access_token) derives
 * the openid from the code's account part.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (req instanceof SendAuth.Req) {
                    String account = Integer.toHexString((Build.FINGERPRINT + Build.MODEL).hashCode());
                    intent.putExtra("_wxapi_sendauth_resp_token", account + "-" + Long.toHexString(System.nanoTime()))
                            .putExtra("_wxapi_sendauth_resp_state", ((SendAuth.Req) req).state);
                }
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp;
                if (intent.hasExtra("_wxapi_sendauth_resp_token")) {
                    SendAuth.Resp auth = new SendAuth.Resp();
                    auth.code = intent.getStringExtra("_wxapi_sendauth_resp_token");
                    auth.state = intent.getStringExtra("_wxapi_sendauth_resp_state");
                    resp = auth;
                } else {
                    resp = new SendMessageToWX.Resp();
                }
                resp.errCode = BaseResp.ErrCode.ERR_OK;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
