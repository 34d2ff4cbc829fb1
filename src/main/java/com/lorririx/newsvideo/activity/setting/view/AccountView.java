/*
 * Callbacks an account screen implements: show a loaded profile, or a load failure.
 */
package com.lorririx.newsvideo.activity.setting.view;

import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfo;

public interface AccountView {

    void showLoadError();

    void showUserInfo(UserInfo userInfo);
}
