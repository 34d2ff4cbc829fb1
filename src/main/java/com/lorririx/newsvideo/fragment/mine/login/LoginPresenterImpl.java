package com.lorririx.newsvideo.fragment.mine.login;

import android.content.Context;
import android.graphics.Bitmap;

import com.lorririx.newsvideo.common.callback.RequestCallback;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfo;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfoApi;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfoApiImpl;
import com.lorririx.newsvideo.fragment.mine.view.LoginView;

import java.util.HashMap;

public final class LoginPresenterImpl implements LoginPresenter {
	
	LoginView view;
	private UserInfoApi userInfoApi;

	public LoginPresenterImpl(LoginView view) {  
		super();  
		this.view = view;
		this.userInfoApi = new UserInfoApiImpl();
	}

	@Override
	public final void loadUserInfo(String url, HashMap<String, String> params) {
		this.userInfoApi.fetchUserInfo(url, params, new RequestCallback<UserInfo>() {
			@Override
			public void onSuccess(UserInfo data) {
				view.showUserInfo(data);
			}

			@Override
			public void onError(String throwable) {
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
		accountPresenter(context).loginWithWeixin(openId, weixinNickName);
	}

	/**
	 * 通知后台用户登录
	 */
	@Override
	public final void notifyLogin(String token, String stExpire, final Context context) {
		accountPresenter(context).notifyLogin(token, stExpire);
	}

	/**
	 * The login screen's presenter makes the sso bind and the notify call; its answers come to this
	 * page's view.
	 */
	private com.lorririx.newsvideo.activity.login.presenter.LoginPresenterImpl accountPresenter(Context context) {
		return new com.lorririx.newsvideo.activity.login.presenter.LoginPresenterImpl(new com.lorririx.newsvideo.activity.login.view.LoginView() {
			@Override
			public void showCaptcha(Bitmap captcha) {
			}

			@Override
			public void showLoginTip(int messageId) {
				view.onWeixinLoginFailed();
			}

			@Override
			public void showTip(int messageId) {
				view.onWeixinLoginFailed();
			}

			@Override
			public void onSmsCodeSent(String messageId, String phoneNum) {
			}

			@Override
			public void onLoginSuccess(String type) {
				view.onBindSuccess(type);
			}

			@Override
			public void onNotifySuccess(String golds, String taskShow, String phoneNum) {
				view.onNotifySuccess(golds, taskShow);
			}

			@Override
			public void onNotifyFailed() {
				view.onNotifyFailed();
			}
		}, context);
	}


}
