/*
 * Exercises the gate JPushSwitch.isPushMessageSendable and the app's push start-up, using
 * AppPreferences keys as inputs. A message passes only when it has not expired, the local switch
 * is on, the server setting allows it, and its id was not already shown today; each test flips one
 * of these. The server setting has three semicolon-separated fields: an on flag, a version rule
 * and a channel list.
 */
package com.lorririx.newsvideo.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class JPushSwitchTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = AppPreferences.getInstance(context);

    /**
     * Builds a message with the given id and an expiry given in epoch seconds.
     */
    static JPushMessageBean bean(String id, long expiresAt) {
        JPushMessageBean bean = new JPushMessageBean();
        bean.setId(id);
        bean.setTitle("头条");
        bean.setExpires_at(String.valueOf(expiresAt));
        return bean;
    }

    static long inAnHour() {
        // Dividing milliseconds by 1000 gives epoch seconds; adding 3600 puts the expiry one hour
        // ahead.
        return System.currentTimeMillis() / 1000 + 3600;
    }

    private boolean sendable(String serverSetting) {
        // Stores the setting and checks message 7, which expires in an hour, so expiry is never
        // the reason for a rejection here.
        prefs.putString("server_push_setting", serverSetting);
        return JPushSwitch.isPushMessageSendable(context, bean("7", inAnHour()));
    }

    @Test
    public void appStartsPushWithTheHoursOfPushSilentTime() {
        // The flag is cleared first so the assertion shows that onCreate itself initialised push.
        JPushInterface.initialized = false;
        // A silent time of 23:00 to 07:30 becomes allowed hours 7 to 23 on all seven days.
        prefs.putString("push_silent_time", "23-00-07-30");
        ((App) context).onCreate();
        assertTrue(JPushInterface.initialized);
        assertEquals(7, JPushInterface.pushDays.size());
        assertEquals(7, JPushInterface.pushStartHour);
        assertEquals(23, JPushInterface.pushEndHour);
    }

    @Test
    public void toastThreadEndsAfterTheToast() throws Exception {
        JPushUtils.showToast("推送已开启", context);
        Thread toastThread = null;
        // showToast returns at once and shows its toast from a thread of its own. Up to 100 scans,
        // 20 ms apart, look for any thread with a frame whose class name starts with JPushUtils,
        // which also matches its nested classes.
        for (int i = 0; i < 100 && toastThread == null; i++) {
            Thread.sleep(20);
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    toastThread = frame.getClassName().startsWith(JPushUtils.class.getName()) ? thread.getKey() : toastThread;
                }
            }
        }
        // Each round advances the main looper one second so any posted toast runs, then waits up
        // to 100 ms for the thread to end; there are 50 rounds at most.
        for (int i = 0; i < 50 && toastThread.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            toastThread.join(100);
        }
        assertEquals("推送已开启", ShadowToast.getTextOfLatestToast());
        assertFalse(toastThread.isAlive());
    }

    @Test
    public void expiredOrUndatedMessageIsRejected() {
        assertTrue(JPushSwitch.isPushMessageSendable(context, bean("1", inAnHour())));
        // A message that expired one second ago is rejected, and an empty expiry string is
        // rejected rather than read as no limit.
        assertFalse(JPushSwitch.isPushMessageSendable(context, bean("2", System.currentTimeMillis() / 1000 - 1)));
        JPushMessageBean undated = bean("3", 0);
        undated.setExpires_at("");
        assertFalse(JPushSwitch.isPushMessageSendable(context, undated));
    }

    @Test
    public void settingsSwitchAndServerSwitchStopMessages() {
        // With the local switch off the message is blocked even under an empty server setting;
        // once the switch is on, an empty setting lets it through.
        prefs.putBoolean("local_push_switch", false);
        assertFalse(sendable(""));
        prefs.putBoolean("local_push_switch", true);
        assertTrue(sendable(""));
        // A first field of 0 turns server push off; 1 turns it on.
        assertFalse(sendable("0;all;all"));
        assertTrue(sendable("1;all;all"));
    }

    @Test
    public void otherChannelIsRejected() {
        // The channel list must contain this build's gid, a05; a list without it rejects the
        // message.
        assertFalse(sendable("1;;a01,a02"));
        assertTrue(sendable("1;;a01,a05"));
    }

    @Test
    public void versionOutsideTheRangeIsRejected() {
        // The version rule is a dash range with either end open, or a comma list; each line pairs
        // one rule with its expected answer.
        assertTrue(sendable("1;1.0.0-1.0.4;all"));
        assertFalse(sendable("1;1.0.5-2.0;all"));
        assertTrue(sendable("1;1.0.3-;all"));
        assertFalse(sendable("1;1.0.4-;all"));
        assertTrue(sendable("1;-1.2.0;all"));
        assertFalse(sendable("1;-1.0.4;all"));
        assertFalse(sendable("1;1.0.3,1.0.5;all"));
        assertTrue(sendable("1;1.0.3,1.0.4;all"));
    }

    @Test
    public void messageShownTodayIsRejectedUntilTheNextDay() {
        prefs.putString("showed_push_ids", "5,6");
        prefs.putLong("last_push_show_time", System.currentTimeMillis());
        // Ids are matched whole, so 6 in "5,6" rejects while 61 passes.
        assertFalse(JPushSwitch.isPushMessageSendable(context, bean("6", inAnHour())));
        assertTrue(JPushSwitch.isPushMessageSendable(context, bean("61", inAnHour())));
        // 24 * 3600 * 1000 ms is one day. A last show a day back counts as a new day, which lets
        // id 6 through again and empties the stored list.
        prefs.putLong("last_push_show_time", System.currentTimeMillis() - 24 * 3600 * 1000L);
        assertTrue(JPushSwitch.isPushMessageSendable(context, bean("6", inAnHour())));
        assertEquals("", prefs.getString("showed_push_ids"));
    }
}
