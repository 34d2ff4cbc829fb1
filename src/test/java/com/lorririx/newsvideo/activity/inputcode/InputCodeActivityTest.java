/*
 * Tests InputCodeActivity's invite-code form against the stub server. Each test signs in a fresh
 * user, registers itself on DBus so that its port 6 and port 7 handlers record which event the
 * activity posts, and opens the activity; teardown unregisters and destroys it. submit types a
 * code, taps commit and pumps the main looper until an event arrives, so the port list tells an
 * accepted code (6) from a rejected one (7).
 */
package com.lorririx.newsvideo.activity.inputcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.newsvideo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class InputCodeActivityTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> ports = new ArrayList<Integer>();
    private ApiServer.User user;
    private ActivityController<InputCodeActivity> controller;

    @DBusInject(port = 6)
    private void onInvited(DData data) {
        ports.add(6);
    }

    @DBusInject(port = 7)
    private void onDone(DData data) {
        ports.add(7);
    }

    @Before
    public void setUp() {
        user = serverRule.server.newUser("13700000002");
        ServerRule.signIn(user);
        // Registering before the activity is built means any event it posts is already recorded.
        DBus.getBus().register(this);
        controller = Robolectric.buildActivity(InputCodeActivity.class).setup();
    }

    @After
    public void tearDown() {
        DBus.getBus().unRegister(this);
        controller.destroy();
    }

    private void submit(String code) throws InterruptedException {
        ((EditText) controller.get().findViewById(R.id.codeInput)).setText(code);
        controller.get().findViewById(R.id.commit).performClick();
        // Waits at most about 5 s (100 × 50 ms); on timeout ports stays empty and the following
        // assert fails.
        for (int i = 0; i < 100 && ports.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void theInvitersCodeMakesTheUserItsApprenticeAndPaysTheReward() throws Exception {
        ApiServer.User inviter = serverRule.server.newUser("13700000001");
        submit(inviter.inviteCode);
        assertEquals(Collections.singletonList(6), ports);
        assertTrue(controller.get().isFinishing());
        // On the server the signed-in user becomes the inviter's only apprentice and receives 200
        // golds, the amount the reward toast shows.
        assertEquals(Collections.singletonList(user), inviter.apprentices);
        assertEquals(200, user.golds);
        TextView reward = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.reward_remind_num);
        assertEquals("+200金币", reward.getText().toString());
    }

    @Test
    public void aCodeNotSixCharactersLongIsNotSent() throws Exception {
        ((EditText) controller.get().findViewById(R.id.codeInput)).setText("AB12C");
        // Five characters are refused on the device: an error tip appears, nothing is awaited, and
        // the screen stays open.
        controller.get().findViewById(R.id.commit).performClick();
        assertEquals(app.getString(R.string.error_code_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void anUnknownCodeShowsTheServersMessage() throws Exception {
        submit("ZZZZZZ");
        // An unknown code posts on port 7 and shows the server's message, and the activity still
        // finishes.
        assertEquals(Collections.singletonList(7), ports);
        assertEquals("邀请码不存在", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }
}
