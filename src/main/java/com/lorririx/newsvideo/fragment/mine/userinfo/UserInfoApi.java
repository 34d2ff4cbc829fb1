/*
 * Contract for fetching user info from a given URL and reporting the outcome through a
 * RequestCallback.
 */
package com.lorririx.newsvideo.fragment.mine.userinfo;

import com.lorririx.newsvideo.common.callback.RequestCallback;

import java.util.HashMap;

public interface UserInfoApi {
    void fetchUserInfo(final String url, final HashMap<String, String> params, final RequestCallback<UserInfo> callback);
}
