/*
 * Receives JPush broadcasts and turns custom messages into notifications. onReceive sorts intents
 * by action; it only logs every action except MESSAGE_RECEIVED, whose payload goes to
 * processCustomMessage. That method parses the payload with JPushJson, filters each message
 * through JPushSwitch.isPushMessageSendable and shows the allowed ones. It then records their ids
 * and the show time in AppPreferences, which JPushSwitch reads back to skip repeats and to detect
 * a new day.
 */
package com.lorririx.newsvideo.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.Logger;
import com.lorririx.common.util.StringUtils;
import com.lorririx.newsvideo.activity.main.view.MainActivity;
import com.lorririx.newsvideo.common.push.NotificationUtils;
import com.lorririx.newsvideo.statistics.EventTracker;

import java.util.ArrayList;

public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            Bundle bundle = intent.getExtras();
            // A missing extras bundle ends handling before any action is checked, so even the
            // actions that only log are dropped.
            if (bundle == null) {
                return;
            }
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                Logger.debug(JPushUtils.JPUSH_LOG, "接收Registration Id : " + regId);
            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Logger.debug(JPushUtils.JPUSH_LOG, "接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                // This is the only branch that acts on the data; the branches below just log.
                processCustomMessage(context, bundle.getString("cn.jpush.android.MESSAGE"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Logger.debug(JPushUtils.JPUSH_LOG, "接收到推送下来的通知: " + bundle.getString("cn.jpush.android.ALERT"));
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Logger.debug(JPushUtils.JPUSH_LOG, "用户点击打开了通知: " + bundle.getString("cn.jpush.android.ALERT"));
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                Logger.debug(JPushUtils.JPUSH_LOG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                // The connection flag defaults to false when the extra is absent.
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Logger.error(JPushUtils.JPUSH_LOG, intent.getAction() + " connected state change to " + connected);
            } else {
                Logger.debug(JPushUtils.JPUSH_LOG, "Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            // Any exception from parsing, filtering or showing notifications is only logged here
            // rather than propagated out of onReceive.
            Logger.debug(JPushUtils.JPUSH_LOG, "Exception - " + e.getMessage());
        }
    }

    public void processCustomMessage(Context context, String message) {
        if (context == null || StringUtils.isEmpty(message)) {
            return;
        }
        // 解析成消息集合对象
        ArrayList<JPushMessageBean> messageBeanList = JPushJson.parseJsonForList(message);
        // A null list covers both malformed JSON and a payload without usable messages.
        if (messageBeanList == null || messageBeanList.size() == 0) {
            // 如果没有消息就不处理
            return;
        }
        // pushReceived is counted once per broadcast that yields messages, while pushShow below is
        // counted once per shown message.
        EventTracker.onEvent("pushReceived");// 推送收到
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        // 显示通知
        int size = messageBeanList.size();
        for (int i = 0; i < size; i++) {
            JPushMessageBean pushMessageBean = messageBeanList.get(i);
            if (JPushSwitch.isPushMessageSendable(context, pushMessageBean)) {
                Intent intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP brings an already running MainActivity to the top and closes the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The whole bean travels as JSON in the intent's action string.
                intent.setAction(new Gson().toJson(pushMessageBean));
                NotificationUtils.showDefaultNotification(context, pushMessageBean, intent);
                String id = pushMessageBean.getId();
                if (!TextUtils.isEmpty(id)) {
                    // Ids build up as a comma-separated list: stored "5,7" plus id "9" becomes
                    // "5,7,9", and with nothing stored the id alone is saved.
                    // JPushSwitch.isNotShowed splits this list to reject repeats.
                    String temp = appPreferences.getString("showed_push_ids");
                    if (!TextUtils.isEmpty(temp)) {
                        id = temp + "," + id;
                    }
                    appPreferences.putString("showed_push_ids", id);
                    // Written only for messages that have an id; isCurrentDay compares this time
                    // with now to decide whether the stored id list still belongs to today.
                    // Because it is written inside the loop, later messages in the same batch
                    // already see today as the day of the last show.
                    appPreferences.putLong("last_push_show_time", System.currentTimeMillis());
                }
                Logger.debug(JPushUtils.JPUSH_LOG, "显示通知 id = " + pushMessageBean.getId());
                EventTracker.onEvent("pushShow");// 推送显示
            }
        }
    }
}
