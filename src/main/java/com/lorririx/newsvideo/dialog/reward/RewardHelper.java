/*
 * Asks the server for a reward tied to a user action and pops up a dialog showing the awarded
 * amount. requestReward checks login, then resets the stored per-day counters when the calendar
 * day changes; on the same day it skips actions whose stored counter is zero or below. Otherwise
 * it builds the request parameters and runs a RewardTask whose callback calls showRewardReminder,
 * which ignores empty or "0" scores.
 */
package com.lorririx.newsvideo.dialog.reward;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.Logger;
import com.lorririx.common.util.StringUtils;
import com.lorririx.newsvideo.App;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.common.widget.RewardDialog;
import com.lorririx.newsvideo.dialog.reward.task.RewardTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public final class RewardHelper {

    /**
     * 弹出奖励金额提醒，如果为0，则不提醒
     */
    public static void showRewardReminder(String score, String msg) {
        if (TextUtils.isEmpty(score) || TextUtils.equals("0", score)) {
            Logger.log("reward", "奖励返回为空时不在提醒");
            return;
        }

        Context context = App.context;
        // Inflated without a parent because the view becomes the content of the RewardDialog
        // created below.
        View content =
                LayoutInflater.from(context).inflate(R.layout.reward_reminder_view, null);
        TextView numTv = (TextView) content.findViewById(R.id.reward_remind_num);
        TextView contentTv = (TextView) content.findViewById(R.id.reward_remind_content);

        numTv.setText(String.format(context.getString(R.string.reward_remind_text), score));
        // An empty msg is replaced by the generic hint string.
        contentTv.setText(!TextUtils.isEmpty(msg) ? msg : context.getString(R.string.reward_content_hint));

        RewardDialog rewardDialog = new RewardDialog(context, content);
        rewardDialog.dialog.show();
    }

    /**
     * 请求奖励
     */
    public static void requestReward(String action, String otherParam) {
        Context context = App.context;
        AppPreferences prefs = AppPreferences.getInstance(context);
        // Logged-out users get no reward request; the method returns before touching the counters.
        if (!prefs.isLoggedIn()) {
            Logger.log("reward", "用户未登录，不请求奖励");
            return;
        }

        RewardCounts counts = RewardCounts.getInstance(context);
        // Stays 1 unless today's stored counter for this action is 0 or less, which blocks the
        // request.
        int whichAction = 1;
        // Day-granular key: calls on the same calendar day give the same string, so a new day
        // compares unequal to startDate and wipes every stored counter.
        String curDay = new SimpleDateFormat("yyyy年MM月dd日").format(new Date(System.currentTimeMillis()));
        String activityDay = counts.getString("startDate", "");

        Logger.log("reward","当前日期天为："+ curDay);
        Logger.log("reward","上次启动日期天为："+ activityDay);
        if (!TextUtils.equals(curDay, activityDay)) {     //如果当天和activityDay不相等，即不是为了一天的，则更新一个新的sharePreference的xml中
            if (counts != null) {
                counts.clear();  //删除原来的xml里的数据
            }
            if (counts != null) {
                counts.putString("startDate", curDay);  //并把当前的存入xml
            }
        }else { //如果当天和activityDay相等
            // A missing counter defaults to "1", so an action not yet recorded today is allowed
            // through.
            int left = StringUtils.toInt(counts.getString(action, "1"));
            if (left <= 0) {
                whichAction = 0;
            }
        }

        if (whichAction <= 0) {
            Logger.log("reward", action + "的doNext参数小于等于零，改奖励埋点无需在请求");
            return;
        }

        HashMap<String, String> param = new HashMap<>();
        param.put("behavior", action);
        // Null or empty extra data is sent as an empty remark rather than left out.
        param.put("remark", TextUtils.isEmpty(otherParam) ? "" : otherParam);

        CommonParams.append(context, param);

        RewardTask task = new RewardTask(new RewardCallback() {
            @Override
            public void showReward(String score, String msg) {
                showRewardReminder(score, msg);
            }
        }, param);
        task.execute();
    }
}
