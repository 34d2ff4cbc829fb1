/*
 * Drives the push receiver the way the SDK's broadcast would and checks what it posts. A new
 * message id yields one notification, and the ids are recorded in AppPreferences. Each shown
 * message also produces a pushShow log on the stub server, and a tap opens MainActivity carrying
 * the message as JSON. Malformed payloads must post nothing.
 */
package com.lorririx.newsvideo.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.activity.main.view.MainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class JPushReceiverTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** Sends the custom message as the JPush SDK does; the notifications shown so far. */
    private List<Notification> push(String message) {
        Intent intent = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED");
        intent.putExtra("cn.jpush.android.MESSAGE", message);
        app.sendBroadcast(intent);
        // sendBroadcast queues delivery on the main looper; idling it runs the receiver before the
        // notifications are read. The returned list is cumulative across calls within one test.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private static String payload(String id) {
        // Builds one message that expires an hour ahead in epoch seconds, so expiry never blocks
        // it; gotype and goinfo are read back from the tap intent.
        return "{\"result\":[{\"id\":\"" + id + "\",\"title\":\"头条\",\"desc\":\"新视频上线\",\"gotype\":\"3\",\"expires_at\":\""
                + JPushSwitchTest.inAnHour() + "\",\"goinfo\":{\"id\":\"107\",\"url\":\"\"}}]}";
    }

    @Test
    public void messageIsShownOnceAndItsTapOpensMainActivityWithIt() throws Exception {
        List<Notification> shown = push(payload("801"));
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals("头条", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("新视频上线", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification is posted under the numeric message id, 801 here.
        assertSame(notification, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(801));
        assertEquals("801", AppPreferences.getInstance(app).getString("showed_push_ids"));
        serverRule.server.awaitLog("pushShow");

        notification.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The started intent's action string holds the whole message serialised as JSON, so it is
        // parsed back with Gson.
        JPushMessageBean message = new Gson().fromJson(started.getAction(), JPushMessageBean.class);
        assertEquals("801", message.getId());
        assertEquals("3", message.getGotype());
        assertEquals("107", message.getGoinfo().getId());

        // Repeating id 801 adds no notification; the new id 802 does, and it is appended to the
        // stored list after a comma.
        assertEquals(1, push(payload("801")).size());
        assertEquals(2, push(payload("802")).size());
        assertEquals("801,802", AppPreferences.getInstance(app).getString("showed_push_ids"));
    }

    @Test
    public void malformedPayloadShowsNothing() {
        // Truncated JSON, an empty result array, non-object entries and an empty string each post
        // nothing; the final valid payload shows the receiver still works afterwards.
        assertTrue(push("{\"result\":[{\"id\":\"9\"").isEmpty());
        assertTrue(push("{\"result\":[]}").isEmpty());
        assertTrue(push("{\"result\":[\"9\", 9]}").isEmpty());
        assertTrue(push("").isEmpty());
        assertEquals(1, push(payload("9")).size());
    }
}
