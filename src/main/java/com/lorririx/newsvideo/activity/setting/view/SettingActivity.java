/*
 * Settings screen that shows cache size and app version, and offers account, update check, cache
 * clearing, a push toggle and logout. onCreate binds the rows to the shared onClick and fills the
 * push toggle and cache size. updateCacheSize adds the internal and external cache sizes and
 * formats the total into the cacheSize field, which the clear-cache toast also reads. Logout
 * clears login preferences and reopens this screen. onResume shows the logout button only when
 * logged in, and onResume and onPause bracket page tracking.
 */
package com.lorririx.newsvideo.activity.setting.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.CacheUtil;
import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.statistics.EventTracker;
import com.lorririx.newsvideo.common.AppUpdater;
import com.lorririx.newsvideo.common.base.BaseActivity;
import com.lorririx.newsvideo.common.util.AppInstallUtil;
import com.lorririx.newsvideo.common.util.ClickStats;
import com.lorririx.newsvideo.dialog.tip.LoadingDialog;

import java.math.BigDecimal;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout accountContainer;
    private ImageView backButton;
    private RelativeLayout checkNewContainer;
    private RelativeLayout clearCacheContainer;
    private TextView logoutButton;
    /**
     * Last formatted cache size text; updateCacheSize writes it, and the clear-cache toast reads
     * it before clearing, so the toast reports the size that was removed.
     */
    private String cacheSize;
    private TextView cacheSizeText;
    private TextView versionText;
    private ImageView pushSwitch;

    /**
     * A null context is ignored.
     */
    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SettingActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * 设置缓存容量大小
     */
    private void updateCacheSize() {
        // Skipped until onCreate has bound the text view.
        if (cacheSizeText != null) {
            try {
                long allCacheSize = 0;
                allCacheSize = CacheUtil.getSize(getCacheDir());
                // External cache counts only while external storage is mounted.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    allCacheSize += CacheUtil.getSize(getExternalCacheDir());//获取外缓存大小
                }
                // Bytes become KB here. Example: 5,242,880 bytes gives 5120 KB, which is not below
                // 1024, so the next branch divides to 5 and shows "5.00MB".
                double cache_size = allCacheSize / (double) 1024;
                // Anything under 1 KB, including an empty cache, shows "0K".
                if (cache_size < 1)
                    cacheSize = "0K";
                else if (cache_size / 1024 < 1) {
                    BigDecimal bd = new BigDecimal(Double.toString(cache_size));
                    cacheSize = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
                } else if ((cache_size = cache_size / 1024) / 1024 < 1) {
                    BigDecimal bd = new BigDecimal(Double.toString(cache_size));
                    cacheSize = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else if ((cache_size = cache_size / 1024) / 1024 < 1) {
                    BigDecimal bd = new BigDecimal(Double.toString(cache_size));
                    cacheSize = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                } else {
                    // This branch builds the BigDecimal from the double itself rather than from
                    // its string form, then rounds to two places.
                    BigDecimal bd = new BigDecimal(cache_size / 1024);
                    cacheSize = bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            cacheSizeText.setText(cacheSize);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_container:
                // The account row only reports a click statistic.
                ClickStats.report(this, "3", "9003", null);
                break;
            case R.id.check_new_container:
                // A downloadStatus of 0 is treated as a download already running, so no new check
                // starts.
                if (AppUpdater.downloadStatus == 0) {
                    toast("安装包下载中");
                } else {
                    // A false result means no update was found, which leads to the "already latest
                    // version" toast.
                    boolean hasCheck = AppUpdater.checkUpdate(this, true, new AppUpdater.SimpleUpdateListener() {
                        @Override
                        public final void onResult(boolean hasUpdate) {
                            // When an update is found, or on success, the screen closes and event
                            // code 9 is posted on the bus.
                            if (hasUpdate) {
                                SettingActivity.this.finish();
                                DBus.getBus().post(new DData(9));
                            }
                        }

                        @Override
                        public final void onSuccess() {
                            SettingActivity.this.finish();
                            DBus.getBus().post(new DData(9));
                        }

                        @Override
                        public final void onError(Object data) {
                            // Errors and failures run the base handling first, then toast a
                            // message.
                            super.onError(data);
                            Logger.toast(SettingActivity.this, "下载地址无效或错误");
                        }

                        @Override
                        public final void onFailure(Object msg) {
                            super.onFailure(msg);
                            Logger.toast(SettingActivity.this, "未知下载错误");
                        }

                    });
                    if (!hasCheck) {
                        toast("当前已经是最新版本了");
                    }
                }

                break;
            case R.id.out_login:
                // Logout dismisses the shared loading dialog, removes the token and its expiry,
                // resets userId to "-", and clears the first-display and first-version keys.
                LoadingDialog.getInstance(this).dismiss();
                AppPreferences.getInstance(this).remove("token");
                AppPreferences.getInstance(this).remove("tokenExpireTime");
                AppPreferences.getInstance(this).putString("userId", "-");
                AppPreferences.getInstance(this).remove("first_display");
                AppPreferences.getInstance(this).remove("first_app_version");
                // A fresh instance rebuilds the screen from the cleared preferences, and finishing
                // this one keeps a single copy on the back stack.
                startActivity(new Intent(this, SettingActivity.class));
                finish();
                break;
            case R.id.top_back:
                // The back button and the hardware back key report the same statistic.
                ClickStats.report(this, "3", "103", "setting");
                finish();
                break;
            case R.id.clear_cache_container:
                // The toast uses the size computed before the clear; the recompute afterwards
                // refreshes the label.
                Toast.makeText(this, "清除缓存" + cacheSize, Toast.LENGTH_SHORT).show();
                CacheUtil.clear(this);
                updateCacheSize();
                break;
            case R.id.push_switch_button: {
                // Flips the selected state and saves it, so onCreate restores it later.
                boolean select = !pushSwitch.isSelected();
                pushSwitch.setSelected(select);
                AppPreferences.getInstance(this).putBoolean("local_push_switch", select);
                Logger.debug("jpush_log", "推送开关状态 " + select);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        accountContainer = (RelativeLayout) findViewById(R.id.account_container);
        clearCacheContainer = (RelativeLayout) findViewById(R.id.clear_cache_container);
        checkNewContainer = (RelativeLayout) findViewById(R.id.check_new_container);
        logoutButton = (TextView) findViewById(R.id.out_login);
        cacheSizeText = (TextView) findViewById(R.id.cacheSize);
        versionText = (TextView) findViewById(R.id.app_version);
        backButton = (ImageView) findViewById(R.id.top_back);
        pushSwitch = (ImageView) findViewById(R.id.push_switch_button);
        pushSwitch.setOnClickListener(this);
        // The toggle defaults to on when nothing has been saved yet.
        boolean localSwitchOn = AppPreferences.getInstance(this).getBoolean("local_push_switch", true);
        Logger.debug("jpush_log", "推送开关状态 " + localSwitchOn);
        pushSwitch.setSelected(localSwitchOn);
        accountContainer.setOnClickListener(this);
        clearCacheContainer.setOnClickListener(this);
        checkNewContainer.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        versionText.setText("暴头条 V1.0.4");

        // If the plugin key is present at all, whatever its value, the update row is hidden.
        if (AppPreferences.getInstance(this).contains(AppInstallUtil.AS_PLUGIN_KEY)) {
            Logger.warn("SettingActivity", "jm------isAsPlugin---not show update");
            checkNewContainer.setVisibility(View.GONE);
        }
        updateCacheSize();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports and finishes, then still passes the event to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ClickStats.report(this, "3", "103", "setting");
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page span started in onResume.
        EventTracker.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageStart(this, getClass().getSimpleName());
        // INVISIBLE rather than GONE keeps the button's layout space.
        if (AppPreferences.getInstance(this).isLoggedIn()) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.INVISIBLE);
        }
    }

}
