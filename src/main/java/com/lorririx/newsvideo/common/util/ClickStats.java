package com.lorririx.newsvideo.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.ShareHelper;
import com.lorririx.newsvideo.activity.login.view.LoginActivity;
import com.lorririx.newsvideo.activity.apprentice.view.ApprenticeActivity;
import com.lorririx.newsvideo.activity.mywallet.view.MyWalletActivity;
import com.lorririx.newsvideo.activity.takemoney.view.TakeMoneyActivity;
import com.lorririx.newsvideo.activity.main.view.MainActivity;
import com.lorririx.newsvideo.activity.setting.view.SettingActivity;
import com.lorririx.newsvideo.activity.setting.view.UserAccountActivity;
import com.lorririx.newsvideo.activity.universalweb.UniversalWebActivity;
import com.lorririx.newsvideo.dialog.active.view.ShareDialog;
import com.lorririx.newsvideo.fragment.channel.model.bean.GoInfo;
import com.lorririx.newsvideo.fragment.mine.view.QuestionActivity;
import com.lorririx.newsvideo.statistics.ClickStatistic;

/**
 * Reports a click on an entry (gotype and id) on a page and opens what the entry leads to.
 * Gotype "3" names one of the app's pages by its id; each page is one case of the switch.
 */
public final class ClickStats {

    public static void report(Context context, String gotype, String id, String from) {
        // Every click is reported first, whatever the gotype, as gotype_id, such as "3_109". A
        // null id gives "3_null".
        ClickStatistic.reportClickWithTitle(context, gotype + "_" + id, from);
        // Only gotype "3" navigates. A null id must stop here, since a switch on a null String
        // throws NullPointerException.
        if (!"3".equals(gotype) || id == null) {
            return;
        }
        switch (id) {
            case "104": // 绑定微信: the auth code comes back on DBus port 2
                ShareHelper.getInstance(context).requestWechatCode();
                break;
            case "102": // 任务页
                MainActivity.showTab(context, MainActivity.TAB_TASK);
                break;
            case "106": // 收徒
                ApprenticeActivity.start(context, AppPreferences.getInstance(context).getString("invitecode"));
                break;
            case "107": // 我的钱包, 金币明细
            case "108": // 我的钱包, 零钱明细
                // Both ids open the wallet, 107 on tab 0 and 108 on tab 1.
                MyWalletActivity.start(context, "107".equals(id) ? 0 : 1);
                break;
            case "109": // 提现
                TakeMoneyActivity.start(context, from);
                break;
            case "9002": // 常见问题
                QuestionActivity.start(context);
                break;
            case "110": // 手机号登录
                LoginActivity.start(context, from);
                break;
            case "9001": // 设置
                SettingActivity.start(context);
                break;
            case "9003": // 账号与安全
                UserAccountActivity.start(context);
                break;
            // Unknown ids are reported only.
            default:
                break;
        }
    }

    /**
     * A banner's or a push's target: a goinfo url opens the web page under the title, any other
     * goinfo opens the page its id names.
     */
    public static void report(Context context, String gotype, GoInfo goInfo, String title, String from) {
        // A non-empty url wins over the id: the click is reported with the id, but the web page
        // opens.
        if (goInfo != null && !TextUtils.isEmpty(goInfo.getUrl())) {
            ClickStatistic.reportClickWithTitle(context, gotype + "_" + goInfo.getId(), from);
            UniversalWebActivity.start(context, title, goInfo.getUrl());
        } else {
            // A null goInfo ends as a report of gotype_null with no navigation.
            report(context, gotype, goInfo == null ? null : goInfo.getId(), from);
        }
    }

    /**
     * Runs an action of the share dialog: WX_LOGIN signs in with WeChat, SHARE opens the share list.
     */
    public static void reportAction(Context context, ShareDialog.ShareDialogType type, String from) {
        // For SHARE, context must be an ApprenticeActivity, because ShareDialog.show casts it.
        new ShareDialog().show(context, type, from);
    }
}
