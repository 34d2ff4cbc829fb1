/*
 * Holds the account screen's view next to a UserInfoApiImpl model; UserAccountActivity reaches the
 * public model field directly to fetch user info.
 */
package com.lorririx.newsvideo.activity.setting.presenter;

import com.lorririx.newsvideo.activity.setting.view.AccountView;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfoApi;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfoApiImpl;

public final class AccountPresenter {
    public UserInfoApi model;
    AccountView view;

    public AccountPresenter(AccountView view) {
        this.view = view;
        model = new UserInfoApiImpl();
    }
}
