/*
 * Carries out the login operations and reports each outcome to a LoginView. User info is fetched
 * through a UserInfoApiImpl, and its four callback outcomes map one to one onto the view's load
 * methods. WeChat binding posts a signed request to the single sign-on service; on status "1" it
 * saves the returned token, user id, expiry and mobile number in AppPreferences before telling the
 * view. The login notification sends the token with the common parameters and records in the
 * "notified" preference whether the backend accepted it, which the backend signals with status
 * "0".
 */
package com.lorririx.newsvideo.fragment.mine.login;

import android.content.Context;

import okhttp3.Response;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.HttpClient;
import com.lorririx.common.util.Logger;
import com.lorririx.common.util.NetworkUtils;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.common.callback.RequestCallback;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfo;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfoApi;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfoApiImpl;
import com.lorririx.newsvideo.fragment.mine.view.LoginView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginPresenterImpl implements LoginPresenter {
	
	/**
	 * Set in the constructor; every callback below reports to it.
	 */
	LoginView view;
	private UserInfoApi userInfoApi;

	public LoginPresenterImpl(LoginView view) {  
		super();  
		this.view = view;
		this.userInfoApi = new UserInfoApiImpl();
	}

	@Override
	public final void loadUserInfo(String url, HashMap<String, String> params) {
		// An empty body, a missing result or a parse failure, a transport error, and a parsed
		// profile arrive as onEmpty, onFailure, onError and onSuccess, and reach the view as
		// onLoadEmpty, onLoadFailed, onLoadError and showUserInfo.
		this.userInfoApi.fetchUserInfo(url, params, new RequestCallback<UserInfo>() {
			@Override
			public void onSuccess(UserInfo data) {
				view.showUserInfo(data);
			}

			@Override
			public void onError(String msg) {
				view.onLoadError();
			}

			@Override
			public void onFailure(String msg) {
				view.onLoadFailed();
			}

			@Override
			public void onEmpty(String errMsg) {
				view.onLoadEmpty();
			}
		});
	}

	/**
	 * 用微信账号在sso绑定，并保存返回的登录信息
	 * @param openId         微信用户id
	 * @param weixinNickName 微信号的名字
	 */
	@Override
	public final void bindWeixin(final String openId, final String weixinNickName, final Context context) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("appid", "YOUR_APP_ID");
		p.put("third_uid", openId);
		p.put("third_uname", weixinNickName);
		p.put("third_type", "weixin");
		p.put("islogin", "0");
		// The signature is computed from the map as it stands here, so any parameter put after
		// this line is not part of what sign received.
		p.put("sign", NetworkUtils.sign(p));
		HttpClient.request("https://sso.accounts.example/new/thirdparty/authbind", p, new HttpClient.HttpCallback() {
			@Override
			public void onSuccess(Response response, Object data) throws JSONException {
				String result = data.toString();
				JSONObject json = new JSONObject(result);
				String status = json.optString("status");
				// the body carries the login token, so only the status is logged
				Logger.info("ykr", "微信登陆 返回： " + status + ".");
				// Only "1" counts as a successful bind; optString gives "" for absent keys, so
				// missing fields are saved as empty strings.
				if ("1".equals(status)) {
					String st = json.optString("st");
					String stExpire = json.optString("st_expire");
					String userId = json.optString("userid");
					String mobile = json.optString("mobile");
					AppPreferences.getInstance(context).putString("phoneNumber", mobile);
					AppPreferences.getInstance(context).putString("bindMobileNum", mobile);
					AppPreferences.getInstance(context).putString("token", st);
					AppPreferences.getInstance(context).putString("userId", userId);
					AppPreferences.getInstance(context).putString("tokenExpireTime", stExpire);
					view.onBindSuccess("wx");
				} else {
					// Any other status, including an absent one, ends in onWeixinLoginFailed after
					// the server's msgcode is logged.
					String reason = json.optString("msgcode");
					Logger.info("ykr", "微信登陆用户中心失败，reason：" + reason);
					view.onWeixinLoginFailed();
				}
			}

			@Override
			public void onFailure(Exception error) {
				Logger.info("ykr", error.toString() + "    kk");
				if (error != null) {
					// A transport failure logs the fixed reason 100 and reaches the view through
					// the same failure method as a rejected bind.
					Logger.info("ykr", "微信登陆用户中心失败，reason：" + 100);
					view.onWeixinLoginFailed();
				}
			}
		});
	}

	/**
	 * 通知后台用户登录
	 */
	@Override
	public final void notifyLogin(String token, String stExpire, final Context context) {
		HashMap<String, String> p = new HashMap<String, String>();
		p.put("token", token);
		CommonParams.append(context, p);
		Logger.info("ykr", "登录验证notify开始");
		HttpClient.request("https://api.newsapp.example/user/notify", p, new HttpClient.HttpCallback() {
			@Override
			public void onSuccess(Response response, Object data) throws JSONException {
				String result = data.toString();
				Logger.info("ykr", "notify 返回： " + result + ".");
				JSONObject json = new JSONObject(result);
				String status = json.optString("status");
				JSONObject obj = json.getJSONObject("result");
				// Unlike the bind call, this service signals success with status "0". The
				// "notified" flag is set true here and false on any other status or on a transport
				// failure, so it reflects the latest attempt.
				if ("0".equals(status)) {
					String invitecode = obj.optString("invitecode");
					String golds = obj.optString("get_golds");
					String taskShow = obj.optString("task_show");
					AppPreferences.getInstance(context).putString("invitecode", invitecode);
					AppPreferences.getInstance(context).putBoolean("notified", true);
					view.onNotifySuccess(golds, taskShow);
					Logger.info("ykr", "登录验证成功");
				} else {
					AppPreferences.getInstance(context).putBoolean("notified", false);
					Logger.info("ykr", "登录验证失败");
					view.onNotifyFailed();
				}
			}

			@Override
			public void onFailure(Exception error) {
				Logger.info("ykr", "登录验证失败，http请求失败");
				AppPreferences.getInstance(context).putBoolean("notified", false);
				view.onNotifyFailed();
			}
		});
	}


}
