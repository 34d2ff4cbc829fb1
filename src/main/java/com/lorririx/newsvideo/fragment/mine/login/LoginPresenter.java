/*
 * Declares the login operations a presenter offers: loading user info, binding a WeChat account
 * through single sign-on, and telling the backend that a login happened.
 */
package com.lorririx.newsvideo.fragment.mine.login;

import android.content.Context;

import java.util.HashMap;

public interface LoginPresenter {

	/**
	 * 获取用户信息
	 */
	public void loadUserInfo(final String url, final HashMap<String, String> params);

	/**
	 * 用微信账号绑定登录
	 * @param userId     微信用户id
	 * @param userName   微信用户名称
	 */
	public void bindWeixin(String userId, String userName, Context context);

	/**
	 * 通知后台用户已登录
	 */
	public void notifyLogin(String st, String stExpire, Context context);

}
