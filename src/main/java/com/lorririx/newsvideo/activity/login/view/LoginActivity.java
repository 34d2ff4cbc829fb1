/*
 * Runs the phone login screen and passes all work to LoginPresenter, which answers through the
 * LoginView callbacks. The screen loads a captcha first, and sending the SMS needs the captcha
 * text. onSmsCodeSent keeps the messageId that submit sends with the SMS code. A successful login
 * leads to notifyLogin with the stored token and phone. Its answer either shows a reward and
 * closes the screen, or resets the account. A WeChat sign-in arrives as a DBus port 10 event.
 */
package com.lorririx.newsvideo.activity.login.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.login.presenter.LoginPresenter;
import com.lorririx.newsvideo.activity.login.presenter.LoginPresenterImpl;
import com.lorririx.newsvideo.common.base.BaseActivity;
import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.common.util.ToastUtil;
import com.lorririx.newsvideo.dialog.active.view.ShareDialog;
import com.lorririx.newsvideo.dialog.reward.RewardHelper;
import com.lorririx.newsvideo.statistics.EventTracker;
import com.lorririx.newsvideo.statistics.page.ExtraIntents;

/**
 * 手机号登录：图片验证码、短信验证码，或微信登录；登录后通知服务器，首次登录可能有奖励。
 */
public class LoginActivity extends BaseActivity implements LoginView, View.OnClickListener {
    private EditText phoneInput;
    private EditText captchaInput;
    private EditText smsInput;
    private ImageView captchaImage;
    private LoginPresenter presenter;
    /**
     * Null until onSmsCodeSent, so a submit before an SMS is sent passes null.
     */
    private String messageId;

    public static void start(Context context, String from) {
        context.startActivity(ExtraIntents.withFrom(new Intent(context, LoginActivity.class), from));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        phoneInput = (EditText) findViewById(R.id.login_phone);
        captchaInput = (EditText) findViewById(R.id.login_captcha);
        smsInput = (EditText) findViewById(R.id.login_sms_code);
        captchaImage = (ImageView) findViewById(R.id.login_captcha_image);
        // One listener serves all five views, told apart by id in onClick.
        for (int id : new int[] {R.id.top_back, R.id.login_captcha_image, R.id.login_send_sms, R.id.login_submit, R.id.login_wechat}) {
            findViewById(id).setOnClickListener(this);
        }
        // Registration lets onWeixinLogin receive port 10. Unregistering in onDestroy keeps the
        // bus from holding and calling a destroyed activity.
        DBus.getBus().register(this);
        presenter = new LoginPresenterImpl(this, this);
        presenter.loadCaptcha();
    }

    @Override
    protected void onDestroy() {
        DBus.getBus().unRegister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end are paired by the simple class name.
        EventTracker.onPageStart(this, getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    public void onClick(View v) {
        // Read on every click, even back, but used only by the SMS and submit cases.
        String phone = phoneInput.getText().toString().trim();
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.login_captcha_image:
                // Tapping the image fetches a new captcha.
                presenter.loadCaptcha();
                break;
            case R.id.login_send_sms:
                presenter.sendSmsCode(phone, captchaInput.getText().toString().trim());
                break;
            case R.id.login_submit:
                presenter.loginWithSms(phone, messageId, smsInput.getText().toString().trim());
                break;
            case R.id.login_wechat:
                // This case only reports the click to statistics under WX_LOGIN.
                ClickStats.reportAction(this, ShareDialog.ShareDialogType.WX_LOGIN, "login");
                break;
            default:
                break;
        }
    }

    /**
     * 微信登录的结果：str1 openid，str2 昵称
     */
    @DBusInject(port = 10)
    private void onWeixinLogin(DData data) {
        // Runs on the main thread, as DBus dispatches there, with the openid and nickname posted
        // by ShareHelper.
        presenter.loginWithWeixin(data.str1, data.str2);
    }

    @Override
    public void showCaptcha(Bitmap captcha) {
        captchaImage.setImageBitmap(captcha);
    }

    @Override
    public void showLoginTip(int messageId) {
        ToastUtil.show(messageId);
    }

    @Override
    public void showTip(int messageId) {
        ToastUtil.show(messageId);
    }

    @Override
    public void onSmsCodeSent(String messageId, String phoneNum) {
        // Kept for the login_submit case, which sends it with the entered code.
        this.messageId = messageId;
        ToastUtil.show(R.string.message_sent);
    }

    @Override
    public void onLoginSuccess(String type) {
        AppPreferences prefs = AppPreferences.getInstance(this);
        // Either value reads as "" when nothing is stored.
        presenter.notifyLogin(prefs.getString("token"), prefs.getString("phoneNumber"));
    }

    @Override
    public void onNotifySuccess(String golds, String taskShow, String phoneNum) {
        // Non-empty golds show the reward reminder instead of the plain toast; either way the
        // screen closes.
        if (!TextUtils.isEmpty(golds)) {
            RewardHelper.showRewardReminder(golds, taskShow);
        } else {
            ToastUtil.show(R.string.login_success);
        }
        finish();
    }

    /**
     * 帐号异常，重置用户帐号
     */
    @Override
    public void onNotifyFailed() {
        AppPreferences prefs = AppPreferences.getInstance(this);
        // Each of these values alone makes AppPreferences.isLoggedIn false; together they match
        // the logged-out state, while the screen stays open.
        prefs.putString("tokenExpireTime", "0");
        prefs.putString("userId", "-");
        prefs.putString("token", "");
        ToastUtil.show(R.string.operation_error);
    }
}
