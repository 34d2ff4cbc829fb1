/*
 * Account screen that shows the user's avatar, nickname, phone and WeChat binding. onCreate binds
 * views, registers with DBus and creates the presenter. Each onResume calls loadUserInfo, which
 * sends the stored token plus common params through presenter.model. Success goes to showUserInfo,
 * and every error path goes to showLoadError, whose no-data view retries on click. A WeChat login
 * event on bus port 2 starts binding through WxBinderImpl, whose callbacks update the WeChat
 * button. onDestroy unregisters from the bus.
 */
package com.lorririx.newsvideo.activity.setting.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.setting.presenter.AccountPresenter;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.common.base.BaseActivity;
import com.lorririx.newsvideo.common.callback.RequestCallback;
import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.dialog.reward.RewardHelper;
import com.lorririx.newsvideo.dialog.wxbind.WxBinderImpl;
import com.lorririx.newsvideo.dialog.wxbind.callback.WxBindCallback;
import com.lorririx.newsvideo.fragment.mine.userinfo.UserInfo;
import com.lorririx.newsvideo.statistics.ClickStatistic;
import com.lorririx.newsvideo.widgets.NoData;
import com.lorririx.newsvideo.widgets.RoundImageView;

import java.util.HashMap;

public class UserAccountActivity extends BaseActivity implements View.OnClickListener, AccountView, WxBindCallback {
    private ImageView backButton;
    private TextView phoneButton;
    private RoundImageView userIcon;
    private TextView userNameText;
    private TextView weixinButton;
    private RelativeLayout rootLayout;
    private View loadingView;
    private NoData noDataView;
    private AccountPresenter presenter;

    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, UserAccountActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Receives DData posted on bus port 2, which works only while this activity is registered, and
     * hands it to the binder with this activity as callback.
     */
    @DBusInject(port = 2)
    private void eventWxLoginSuccess(DData dData) {
        new WxBinderImpl().bindWeixin(this, dData, this);
    }

    @Override
    public final void showUserInfo(UserInfo userInfo) {
        // userInfo must be non-null, because its fields are read directly.
        String headerIconUrl = userInfo.userImg;
        String userNickName = userInfo.userName;
        String hadBind = userInfo.weixinBanding;
        // A null or empty URL leaves the current icon in place; the placeholder shows while
        // loading.
        if (headerIconUrl != null && !"".equals(headerIconUrl)) {
            Glide.with(this).load(headerIconUrl).placeholder(R.drawable.unlogin).into(userIcon);
        }
        if (userNickName != null && !"".equals(userNickName)) {
            userNameText.setText(userNickName);
        }
        String phoneNumber = null;
        // A phone number from the server is cached in preferences; without one, the cached value
        // is used, defaulting to empty.
        if (!TextUtils.isEmpty(userInfo.phone)) {
            phoneNumber = userInfo.phone;
            AppPreferences.getInstance(this).putString("phoneNumber", phoneNumber);
        } else {
            phoneNumber = AppPreferences.getInstance(this).getString("phoneNumber", "");
        }
        if (!"".equals(phoneNumber)) {
            // Masks the middle digits, e.g. 12345678901 becomes 123****8901.
            String phoneNumberTip = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, 11);
            // A bound phone is shown greyed and not clickable; an unbound one is highlighted and
            // clickable with a bind prompt.
            phoneButton.setClickable(false);
            phoneButton.setTextColor(ContextCompat.getColor(this, R.color.color_d4dae5));
            phoneButton.setText(phoneNumberTip);
        } else {
            phoneButton.setTextColor(ContextCompat.getColor(this, R.color.color_ffd200));
            phoneButton.setClickable(true);
            phoneButton.setText("去绑定");
        }

        // Only "1" counts as bound; null or any other value shows the bind prompt.
        if ("1".equals(hadBind)) {
            weixinButton.setText("已绑定");
            weixinButton.setClickable(false);
        } else {
            weixinButton.setClickable(true);
            weixinButton.setText("去绑定");
        }

        // Reveals the root, which onCreate hid until data arrived.
        loadingView.setVisibility(View.GONE);
        rootLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 错误加载入口
     */
    @Override
    public final void showLoadError() {
        // The no-data view shows a retry message; its click listener from onCreate calls
        // loadUserInfo again.
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        noDataView.showError("加载失败，点击重试");
    }

    @Override
    public final void onSuccess(String msg) {
        Toast.makeText(UserAccountActivity.this, "绑定微信成功", Toast.LENGTH_LONG).show();
        weixinButton.setText("已绑定");
        weixinButton.setClickable(false);
        RewardHelper.showRewardReminder(msg, null);
    }

    @Override
    public final void onFailure() {
        Toast.makeText(UserAccountActivity.this, "绑定微信失败", Toast.LENGTH_LONG).show();
        weixinButton.setClickable(true);
    }


    /**
     * Runs on every onResume and on retry; shows the spinner and hides the no-data view before
     * requesting.
     */
    final void loadUserInfo() {
        loadingView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        // Sends an empty token when none is stored.
        String token = AppPreferences.getInstance(this).getString("token", "");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("token", token);
        CommonParams.append(this, hashMap);
        // presenter is set in onCreate, which runs before the first onResume calls this.
        presenter.model.fetchUserInfo("https://api.newsapp.example/user/index", hashMap, new RequestCallback<UserInfo>() {
            @Override
            public final void onSuccess(UserInfo data) {
                UserAccountActivity.this.showUserInfo(data);
            }

            @Override
            public final void onError(String code) {
                // Errors, failures and exceptions each run base handling, then show the load
                // error.
                super.onError(code);
                UserAccountActivity.this.showLoadError();
            }

            @Override
            public final void onFailure(String data) {
                super.onFailure(data);
                UserAccountActivity.this.showLoadError();
            }

            @Override
            public final void onException(String exceptionMessage) {
                super.onException(exceptionMessage);
                UserAccountActivity.this.showLoadError();
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_back:
                finish();
                break;
            case R.id.phone_number:
                // The phone row only reports statistics.
                ClickStatistic.reportClickWithTitle(UserAccountActivity.this, "tel_logclick", "");
                ClickStats.report(this, "3", "110", null);
                break;
            case R.id.weixin_number:
                ClickStatistic.reportClickWithTitle(UserAccountActivity.this, "wechat_bandclick", "");
                // The button stays disabled until a failed bind re-enables it or a reload resets
                // it.
                weixinButton.setClickable(false);
                ClickStats.report(this, "3", "104", null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account);
        // Registration lets the @DBusInject method receive events; onDestroy undoes it.
        DBus.getBus().register(this);
        rootLayout = (RelativeLayout) findViewById(R.id.user_account_viewRoot);
        loadingView = findViewById(R.id.loading_progress);
        noDataView = (NoData) findViewById(R.id.nodata_view);
        userNameText = (TextView) findViewById(R.id.user_name);
        userIcon = (RoundImageView) findViewById(R.id.user_icon);
        weixinButton = (TextView) findViewById(R.id.weixin_number);
        backButton = (ImageView) findViewById(R.id.top_back);
        phoneButton = (TextView) findViewById(R.id.phone_number);
        phoneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        weixinButton.setOnClickListener(this);
        // Hidden until showUserInfo has data to display.
        rootLayout.setVisibility(View.INVISIBLE);
        noDataView.setOnAllPageClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadUserInfo();
            }
        });
        presenter = new AccountPresenter(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DBus.getBus().unRegister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on each resume refreshes the profile when returning to this screen.
        loadUserInfo();
    }
}
