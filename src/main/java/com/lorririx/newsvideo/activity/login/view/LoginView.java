package com.lorririx.newsvideo.activity.login.view;

import android.graphics.Bitmap;

/**
 * What LoginPresenterImpl shows on the login screen.
 */
public interface LoginView {

    void showCaptcha(Bitmap captcha);

    /** A login error; messageId is a string resource. */
    void showLoginTip(int messageId);

    /** An error of the SMS code request; messageId is a string resource. */
    void showTip(int messageId);

    /**
     * Unlike the tips, messageId here is a String rather than a string resource.
     */
    void onSmsCodeSent(String messageId, String phoneNum);

    /** @param type "phone" or "wx" */
    void onLoginSuccess(String type);

    /**
     * golds, taskShow and phoneNum are passed through as strings.
     */
    void onNotifySuccess(String golds, String taskShow, String phoneNum);

    void onNotifyFailed();
}
