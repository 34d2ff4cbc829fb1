/*
 * Callbacks through which the login presenter reports results: four outcomes of loading user info,
 * the WeChat bind result and the login notification result.
 */
package com.lorririx.newsvideo.fragment.mine.view;

import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfo;

public interface LoginView {
	
	public void showUserInfo(UserInfo userInfo);

	public void onLoadError();

	public void onLoadFailed();

	public void onLoadEmpty();

	public void onBindSuccess(String type);

	public void onWeixinLoginFailed();

	public void onNotifySuccess(String golds, String taskShow);

	public void onNotifyFailed();
}
