/*
 * Fetches user info over HttpClient and turns the JSON reply into a UserInfo, choosing one of four
 * callback outcomes. An empty body gives onEmpty. A reply without a "result" object, or one that
 * fails to parse, gives onFailure. A transport error gives onError. Otherwise the top-level token,
 * status, request id and message, plus the profile fields from "result", are copied into the
 * object passed to onSuccess.
 */
package com.lorririx.newsvideo.fragment.mine.userinfo;

import android.text.TextUtils;

import com.lorririx.common.util.HttpClient;
import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.common.callback.RequestCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;

public final class UserInfoApiImpl implements UserInfoApi
{
    
    public final void fetchUserInfo(final String url, final HashMap<String, String> params, final RequestCallback<UserInfo> callback)
    {
       HttpClient.request(url, params, new HttpClient.HttpCallback() {
           public final void onSuccess(Response response, Object result) {
               // the body carries the login token, so only its size is logged
               Logger.debug("jm--receive", "data length= " + String.valueOf(result).length());

               try {
                   // The reply is cast to String; TextUtils.isEmpty treats both null and "" as
                   // empty, and that case leads to onEmpty.
                   String json = (String) result;
                   UserInfo userInfo;
                   if (TextUtils.isEmpty(json)) {
                       userInfo = null;
                   } else {
                       userInfo = new UserInfo();
                       // new JSONObject throws JSONException for a body that is not a JSON object,
                       // and the catch turns that into onFailure with the parser's message; a body
                       // of "ok", for example, ends there.
                       JSONObject object = new JSONObject(json);
                       String token = object.optString("token");
                       String status = object.optString("status");
                       String requestId = object.optString("requestid");
                       String msg = object.optString("msg");
                       JSONObject data = object.optJSONObject("result");
                       if (data == null) {
                           // A failure status (such as an unknown token) comes without a result.
                           callback.onFailure(msg);
                           return;
                       }
                       userInfo.token = token;
                       userInfo.status = status;
                       userInfo.requestId = requestId;
                       userInfo.msg = msg;
                       // Fields absent from result become empty strings through optString rather
                       // than null, so a partial profile still reaches onSuccess.
                       userInfo.userName = data.optString("username");
                       userInfo.userImg = data.optString("userimg");
                       userInfo.inviteCode = data.optString("invitecode");
                       userInfo.golds = data.optString("golds");
                       userInfo.money = data.optString("money");
                       userInfo.phone = data.optString("phone");
                       userInfo.tudiNum = data.optString("tudi_num");
                       userInfo.changeGolds = data.optString("change_golds");
                       userInfo.weixinBanding = data.optString("weixin_banding");
                   }
                   // userInfo is null only in the empty-body branch, since every other path either
                   // returns early or builds an object.
                   if (userInfo != null) {
                       callback.onSuccess(userInfo);
                   } else {
                       callback.onEmpty("获取用户数据为空");
                   }
               } catch(JSONException e) {
                   callback.onFailure(e.getLocalizedMessage());
                   e.printStackTrace();
               }
           }

           public final void onFailure(Exception e) {
               callback.onError(e.getLocalizedMessage());
           }
       });

    }
    
}
