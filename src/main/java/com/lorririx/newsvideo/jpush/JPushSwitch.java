/*
 * Decides whether a parsed push message may be shown by chaining separate checks in
 * isPushMessageSendable, each logging why it rejects. The checks read stored preferences: a
 * quiet-time window, a local on/off flag, and a server setting made of a switch, a version rule
 * and a channel list. They also read the ids and time of messages already shown, which
 * JPushReceiver writes after each display. The setting-based checks let the message through when
 * their setting is missing or has the wrong number of parts. isNotShowed also clears the stored id
 * list when the last show was on an earlier day.
 */
package com.lorririx.newsvideo.jpush;

import android.content.Context;
import android.text.TextUtils;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.Logger;
import com.lorririx.common.util.StringUtils;

import java.util.Calendar;

/**
 * 推送相关开关接口
 */
public class JPushSwitch {

    private static final String JPUSH_SWITCH_ON = "1";
    private static final String JPUSH_SWITCH_OFF = "0";
    private static final String JPUSH_VERSION_OR_CHANNEL_ALL = "all";

    /**
     * 从服务器拿到的数据解析数组
     */
    private static String[] getSettingArr(Context mContext) {
        String[] settingArr = null;
        AppPreferences appPreferences = AppPreferences.getInstance(mContext);
        String pushSetting = appPreferences.getString("server_push_setting");
        if (!TextUtils.isEmpty(pushSetting)) {
            // The setting has the form "switch;versions;channels". String.split drops trailing
            // empty parts, so "1;1.0.4;" yields two parts and the whole setting is then treated as
            // absent.
            String[] arr = pushSetting.split(";");
            if (arr.length == 3) {
                settingArr = arr;
            }
        }
        return settingArr;
    }

    /**
     * 判断是否在渠道号内
     */
    public static boolean isChannelContain(Context mContext) {
        // 从服务器拿数据
        String[] pushSettings = getSettingArr(mContext);
        if (pushSettings == null) {
            return true;
        }
        // The third part is a comma list of channels compared exactly with the app's channel
        // "a05".
        String sentChannel = pushSettings[2];
        if (TextUtils.isEmpty(sentChannel)) {// 空代表全开，和版本原理一样
            return true;
        } else {// 获取渠道号，版本判断 ，以及渠道号判断逻辑
            String channel = "a05";
            // The value is lowercased first, so "ALL" or "All" also matches every channel.
            if (JPUSH_VERSION_OR_CHANNEL_ALL.equals(sentChannel.toLowerCase())) {
                return true;
            } else {
                // With "a01,a05" the second entry matches and the method returns true; empty
                // entries, as in "a01,,a05", are skipped.
                String[] channels = sentChannel.split(",");
                for (int i = 0; i < channels.length; i++) {
                    if (!StringUtils.isEmpty(channels[i])) {
                        if (channels[i].equals(channel)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }
    }

    /**
     * 判断是否当天(如果上次推送时间是当天，则认为仍在当天，否则视为新的一天)
     */
    public static boolean isCurrentDay(Context mContext) {
        AppPreferences appPreferences = AppPreferences.getInstance(mContext);
        // 上次推送的时间戳
        long lastSendTime = appPreferences.getLong("last_push_show_time");
        Calendar lastSendTimeCalendar = Calendar.getInstance();
        lastSendTimeCalendar.setTimeInMillis(lastSendTime);
        // 当前时间
        Calendar nowTime = Calendar.getInstance();
        // Both times become calendar days in the default time zone, and the same year plus the
        // same day-of-year counts as the same day.
        if (lastSendTimeCalendar.get(Calendar.YEAR) == nowTime.get(Calendar.YEAR)
                && lastSendTimeCalendar.get(Calendar.DAY_OF_YEAR) == nowTime.get(Calendar.DAY_OF_YEAR)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 是否在推送活跃时间段内
     */
    private static boolean isInActiveHour(Context mContext) {
        Calendar nowCalendar = Calendar.getInstance();
        AppPreferences appPreferences = AppPreferences.getInstance(mContext);
        String pushSettings = appPreferences.getString("push_silent_time");
        if (StringUtils.isEmpty(pushSettings)) {
            return true;
        }
        // Four '-' separated numbers: fields 2 and 3 give the hour and minute of the earlier
        // bound, and fields 0 and 1 the hour and minute of the later bound, both set on today's
        // date.
        String[] settingArr = pushSettings.split("-");
        if (settingArr.length != 4) {
            return true;
        }
        Calendar lastCalendar = Calendar.getInstance();
        lastCalendar.set(Calendar.HOUR_OF_DAY, StringUtils.toInt(settingArr[2]));
        lastCalendar.set(Calendar.MINUTE, StringUtils.toInt(settingArr[3]));
        Calendar beginCalendar = Calendar.getInstance();
        beginCalendar.set(Calendar.HOUR_OF_DAY, StringUtils.toInt(settingArr[0]));
        beginCalendar.set(Calendar.MINUTE, StringUtils.toInt(settingArr[1]));
        long nowTime = nowCalendar.getTimeInMillis();
        long lastTime = lastCalendar.getTimeInMillis();
        long beginTime = beginCalendar.getTimeInMillis();
        // With "22-00-08-00" the bounds are 08:00 and 22:00 today, so 12:00 gives true and 23:00
        // gives false.
        if (nowTime >= lastTime && nowTime <= beginTime) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 比较版本号大小,前面的比后面的大时返回true,否则返回false
     */
    public static boolean isLeftGreaterThanRightVersion(String left, String right) {
        // An empty string on either side counts as not greater.
        if (StringUtils.isEmpty(left) || StringUtils.isEmpty(right)) {
            return false;
        }
        String[] leftArr = left.split("\\.");// 由于.是特殊符号，所以需要转译
        String[] rightArr = right.split("\\.");
        // The shorter version is padded with zeros, so "1.0" against "1.0.0" compares equal and
        // gives false. Parts compare as numbers: "1.10" against "1.9" compares 10 with 9 and gives
        // true.
        int length = Math.max(leftArr.length, rightArr.length);
        int[] leftArrInt = new int[length];
        int[] rightArrInt = new int[length];
        for (int i = 0; i < leftArr.length; i++) {
            leftArrInt[i] = StringUtils.toInt(leftArr[i]);
        }
        for (int i = 0; i < rightArr.length; i++) {
            rightArrInt[i] = StringUtils.toInt(rightArr[i]);
        }
        for (int i = 0; i < length; i++) {
            if (leftArrInt[i] > rightArrInt[i]) {
                return true;
            } else if (leftArrInt[i] < rightArrInt[i]) {
                return false;
            }
        }
        return false;
    }

    /**
     * 判断消息是否过期
     */
    public static boolean isMessageValid(JPushMessageBean messageBean) {
        if (messageBean == null || TextUtils.isEmpty(messageBean.getExpires_at())) {
            return false;
        }
        // At a current time of 1,000,500 ms, which is 1000 s, an expires_at of "1001" is still
        // valid, while "1000" is not.
        long expireTime = StringUtils.toLong(messageBean.getExpires_at());
        // System.currentTimeMillis()毫秒为单位 expireTime以秒为单位
        if (System.currentTimeMillis() / 1000 < expireTime) {
            return true;
        }
        return false;
    }

    /**
     * 判断消息是否需要展示
     */
    public static boolean isNotShowed(Context mContext, JPushMessageBean bean) {
        if (mContext == null || bean == null) {
            return false;
        }
        if (StringUtils.isEmpty(bean.getId())) {
            return false;
        }
        AppPreferences appPreferences = AppPreferences.getInstance(mContext);
        String ids = appPreferences.getString("showed_push_ids");
        // On the same day as the last show, the id is looked up in the comma list. On a new day
        // the list is dropped, and every message with an id counts as unseen.
        if (isCurrentDay(mContext)) {
            String[] arr = ids.split(",");
            for (int i = 0; i < arr.length; i++) {
                if (!StringUtils.isEmpty(arr[i])) {
                    if (bean.getId().equals(arr[i])) {
                        return false;
                    }
                }
            }
        } else {
            appPreferences.remove("showed_push_ids");
        }
        return true;
    }

    /**
     * 推送消息是否正常发送
     */
    public static boolean isPushMessageSendable(Context mContext, JPushMessageBean messageBean) {
        if (mContext == null || messageBean == null) {
            // 数据对象有错误
            Logger.debug(JPushUtils.JPUSH_LOG, "无效推送 数据无效");
            return false;
        }
        if (!isInActiveHour(mContext)) {
            // 不在推送活跃时间段内
            Logger.debug(JPushUtils.JPUSH_LOG, "无效推送 不在推送活跃时间段内，比喻08:00-22:00");
            return false;
        }
        if (!isMessageValid(messageBean)) {
            // 数据过期为无效
            Logger.debug(JPushUtils.JPUSH_LOG, "无效推送 推送数据过期");
            return false;
        }
        // 本地是否关闭开关
        AppPreferences appPreferences = AppPreferences.getInstance(mContext);
        // The local switch counts as on when it was never stored.
        boolean on = appPreferences.getBoolean("local_push_switch", true);
        if (on == false) {
            Logger.debug(JPushUtils.JPUSH_LOG, "无效推送 本地开关关闭");
            return false;
        }
        // 是否开启服务器控制开关
        if (!isServerPushSwitchOn(mContext)) {
            Logger.debug(JPushUtils.JPUSH_LOG, "无效推送 服务器开关关闭");
            return false;
        }
        // 是否在渠道号范围之内
        if (!isChannelContain(mContext)) {
            Logger.debug(JPushUtils.JPUSH_LOG, "无效推送 不在渠道号范围之内");
            return false;
        }
        // 是否在版本号范围之内
        if (!isVersionContain(mContext)) {
            Logger.debug(JPushUtils.JPUSH_LOG, "无效推送 不在版本号范围之内");
            return false;
        }
        // 是否未展示过
        if (!isNotShowed(mContext, messageBean)) {
            Logger.debug(JPushUtils.JPUSH_LOG, "无效推送 推送已展示过");
            return false;
        }
        return true;
    }

    /**
     * 判断是否开启服务器控制开关，默认为打开
     */
    public static boolean isServerPushSwitchOn(Context mContext) {
        String[] pushSettings = getSettingArr(mContext);
        if (pushSettings == null) {
            // Only an exact "0" in the first part turns pushes off; "1" or any other value leaves
            // them on.
            return true;
        } else if (JPUSH_SWITCH_OFF.equals(pushSettings[0])) {
            // 关闭
            return false;
        } else {
            // 打开
            return true;
        }
    }

    /**
     * 判断是否在版本号内，如果大于默认为在
     */
    public static boolean isVersionContain(Context mContext) {
        if (mContext == null) {
            return true;
        }
        // 从服务器拿数据
        String[] pushSettings = getSettingArr(mContext);
        if (pushSettings == null) {
            return true;
        }
        // Version rule formats: empty or "all" allows every version. "a-b" allows a ≤ version ≤ b,
        // "-b" needs version < b, and "a-" needs version > a. Anything else is matched exactly
        // against a comma list.
        String sentVersion = pushSettings[1];// 版本号逻辑和渠道号判断逻辑一样
        if (TextUtils.isEmpty(sentVersion)) {// 空代表全开
            return true;
        } else {// 获取版本充号，版本判断 ，以及判断逻辑
            // The app version that is compared is fixed at "1.0.4".
            String version = "1.0.4";
            if (sentVersion.contains("-")) {
                String[] temp = sentVersion.split("-");
                // "1.0.0-2.0.0" splits into two bounds. A bound equal to 1.0.4 passes; otherwise
                // 1.0.4 must lie strictly between them, which it does here.
                if (temp.length == 2 && !sentVersion.startsWith("-")) {// 有可能版本号为这种格式:1.1.0-
                    for (int i = 0; i < temp.length; i++) {
                        if (!StringUtils.isEmpty(temp[i])) {
                            if (temp[i].equals(version)) {
                                return true;
                            }
                        }
                    }
                    if (isLeftGreaterThanRightVersion(version, temp[0]) && isLeftGreaterThanRightVersion(temp[1], version)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // "-2.0.0" splits into "" and "2.0.0" and lands here. "1.1.0-" loses its
                    // trailing empty part in split, so it reaches the branch below with one
                    // element. These one-sided bounds are exclusive: "1.0.4-" rejects version
                    // 1.0.4.
                    if (sentVersion.startsWith("-")) {
                        if (isLeftGreaterThanRightVersion(temp[1], version)) {
                            return true;
                        } else {
                            return false;
                        }
                    } else {
                        if (isLeftGreaterThanRightVersion(version, temp[0])) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            } else {
                // Lowercased before comparing, as with channels.
                if (JPUSH_VERSION_OR_CHANNEL_ALL.equals(sentVersion.toLowerCase())) {
                    return true;
                } else {
                    // "1.0.3,1.0.4" passes because its second entry equals the app version
                    // exactly.
                    String[] versions = sentVersion.split(",");
                    for (int i = 0; i < versions.length; i++) {
                        if (!StringUtils.isEmpty(versions[i])) {
                            if (versions[i].equals(version)) {
                                return true;
                            }
                        }
                    }
                    return false;
                }
            }
        }
    }
}
