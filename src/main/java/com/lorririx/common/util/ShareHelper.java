/*
 * Wraps the WeChat and QQ SDKs behind one instance bound to the application context. Callers build
 * a ShareInfo, pick a channel, and learn the outcome later through DBus posts rather than return
 * values. WeChat answers reach onResp only when an activity passes its intent to handleIntent. QQ
 * answers reach qqListener only when an activity forwards its result to the QQ SDK. WeChat sign-in
 * chains two HTTP calls through UserCallback before the account is posted.
 */
package com.lorririx.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import okhttp3.Response;

/**
 * Shares to WeChat (a friend or Moments) and QQ, and signs in with WeChat. The answers come back
 * as DBus events: 4/5 WeChat share sent/failed, 11/12 QQ share sent/failed, 2 the WeChat auth code
 * for binding (str1), 10 the WeChat sign-in (str1 openid, str2 nickname).
 */
public final class ShareHelper implements IWXAPIEventHandler {
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * The state sent with an auth request comes back in SendAuth.Resp, which is how onResp tells
     * binding from sign-in.
     */
    private static final String STATE_BIND = "bind";
    private static final String STATE_LOGIN = "login";

    /**
     * Replaced in getInstance whenever the application context differs, so the SDK objects always
     * hold the application context and never an activity.
     */
    private static ShareHelper instance;
    /** The channel of the last share: 0 WeChat friend, 1 Moments, 2 QQ. */
    private static int shareType;

    private final Context context;
    private final IWXAPI wxApi;
    private final Tencent tencent;

    /** Gets the QQ app's answer to a share, through Tencent.onActivityResultData. */
    public final IUiListener qqListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            // Cancel and error both post 12, so subscribers see a single failure port for QQ.
            DBus.getBus().post(new DData(11));
        }

        @Override
        public void onError(UiError error) {
            DBus.getBus().post(new DData(12));
        }

        @Override
        public void onCancel() {
            DBus.getBus().post(new DData(12));
        }
    };

    public static class ShareInfo {
        public String text;
        public String url;
    }

    /** A web page: its title (text), description, url and image url. */
    public static class ShareImageInfo extends ShareInfo {
        public String description;
        public String imageUrl;
    }

    /** A text with its url. */
    public static class TextShareInfo extends ShareInfo {
    }

    private ShareHelper(Context context) {
        this.context = context;
        wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        tencent = Tencent.createInstance(QQ_APP_ID, context);
    }

    public static synchronized ShareHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Compares contexts by identity.
        if (instance == null || instance.context != app) {
            instance = new ShareHelper(app);
        }
        return instance;
    }

    public static int getShareType() {
        return shareType;
    }

    /**
     * Returns a ShareImageInfo, which the share methods detect with instanceof to send a web page
     * with description, and for QQ an image.
     */
    public ShareInfo buildWebShare(String title, String description, String url, String imageUrl) {
        ShareImageInfo info = new ShareImageInfo();
        info.text = title;
        info.description = description;
        info.url = url;
        info.imageUrl = imageUrl;
        return info;
    }

    /**
     * A TextShareInfo has no description or image, so it takes the text branches of the share
     * methods.
     */
    public ShareInfo buildTextShare(String text, String url) {
        TextShareInfo info = new TextShareInfo();
        info.text = text;
        info.url = url;
        return info;
    }

    /**
     * @param scene 0 a WeChat friend, 1 Moments
     */
    public void shareToWechat(ShareInfo info, int scene) {
        // Set before sending, so getShareType names this share when its result arrives.
        shareType = scene;
        WXMediaMessage message;
        if (info instanceof ShareImageInfo) {
            // A web page message carries the title and description; imageUrl is not sent to
            // WeChat, only to QQ.
            message = new WXMediaMessage(new WXWebpageObject(info.url));
            message.title = info.text;
            message.description = ((ShareImageInfo) info).description;
        } else {
            // The message body is the text and url joined by one space; a null url appends "null".
            message = new WXMediaMessage(new WXTextObject(info.text + " " + info.url));
            message.description = info.text;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = message;
        req.scene = scene;
        // Only hands the request to the WeChat app; the result comes back through handleIntent and
        // onResp.
        wxApi.sendReq(req);
    }

    /**
     * The QQ app answers through the activity's onActivityResult, which hands it to
     * Tencent.onActivityResultData with qqListener.
     */
    public void shareToQQ(Activity activity, ShareInfo info) {
        shareType = 2;
        Bundle params = new Bundle();
        // Title and target url are always set; summary and image url only for a ShareImageInfo.
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        params.putString(QQShare.SHARE_TO_QQ_TITLE, info.text);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, info.url);
        if (info instanceof ShareImageInfo) {
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, ((ShareImageInfo) info).description);
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, ((ShareImageInfo) info).imageUrl);
        }
        tencent.shareToQQ(activity, params, qqListener);
    }

    /** WeChat sign-in: the account comes on DBus port 10. */
    public void loginWechat() {
        // Same request as binding, told apart only by state.
        auth(STATE_LOGIN);
    }

    /** The WeChat auth code for binding the account comes on DBus port 2. */
    public void requestWechatCode() {
        auth(STATE_BIND);
    }

    private void auth(String state) {
        SendAuth.Req req = new SendAuth.Req();
        // This scope lets the later userinfo call read the nickname.
        req.scope = "snsapi_userinfo";
        req.state = state;
        wxApi.sendReq(req);
    }

    /** Reads the WeChat app's answer, which wxapi.WXEntryActivity receives. */
    public void handleIntent(Intent intent) {
        // The SDK parses the intent and calls onReq or onResp on this object.
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
        // Any response that is not an auth answer counts as a share result: 4 on ERR_OK, 5 on
        // anything else, including a user cancel.
        if (!(resp instanceof SendAuth.Resp)) {
            DBus.getBus().post(new DData(ok ? 4 : 5));
        } else if (!ok) {
            Logger.log("share", "微信授权失败 " + resp.errCode);
        } else if (STATE_BIND.equals(((SendAuth.Resp) resp).state)) {
            DData data = new DData(2);
            data.str1 = ((SendAuth.Resp) resp).code;
            DBus.getBus().post(data);
        } else {
            requestWechatUser(((SendAuth.Resp) resp).code);
        }
    }

    /**
     * Trades the sign-in code for the openid at WeChat's server, then reads the nickname.
     */
    private void requestWechatUser(String code) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("appid", WX_APP_ID);
        params.put("secret", WX_APP_SECRET);
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        // A null token marks this as the first of the two UserCallback steps.
        HttpClient.request("https://api.weixin.qq.com/sns/oauth2/access_token", params, new UserCallback(null));
    }

    /**
     * With token null, the response holds access_token and openid and starts the userinfo request,
     * whose callback keeps this JSON. With token set, the response is the user info: the openid
     * comes from the first step's JSON and the nickname from this one.
     */
    private static final class UserCallback implements HttpClient.HttpCallback {
        private final JSONObject token;

        UserCallback(JSONObject token) {
            this.token = token;
        }

        @Override
        public void onSuccess(Response response, Object data) throws JSONException {
            // A missing key makes getString throw JSONException, which HttpClient hands to
            // onFailure.
            JSONObject json = new JSONObject(String.valueOf(data));
            if (token == null) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("access_token", json.getString("access_token"));
                params.put("openid", json.getString("openid"));
                HttpClient.request("https://api.weixin.qq.com/sns/userinfo", params, new UserCallback(json));
            } else {
                DData user = new DData(10);
                user.str1 = token.getString("openid");
                user.str2 = json.getString("nickname");
                DBus.getBus().post(user);
            }
        }

        @Override
        public void onFailure(Exception e) {
            // A failure in either step is only logged and posts no DBus event.
            Logger.log("share", "微信登录失败 " + e);
        }
    }
}
