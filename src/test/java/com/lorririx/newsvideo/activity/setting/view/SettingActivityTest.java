/*
 * Tests the settings screen: the cache size and its clearing, the push switch, logging out, and
 * the update check that runs the download service until the app asks to install the APK. Each test
 * opens the screen through open(), which keeps the controller so close can destroy it afterwards.
 * The update test registers this test object on DBus so that a post on port 9 calls onUpdate and
 * sets updateFound, which its polling loop waits for; close unregisters the object again.
 */
package com.lorririx.newsvideo.activity.setting.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.lorririx.common.dbus.annotation.DBusInject;
import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.common.AppUpdater;
import com.lorririx.smart.dl.FreshProcess;
import com.lorririx.smart.dl.manager.DownloadManager;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import stubs.server.ApiServer;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();
    @Rule
    public final FreshProcess freshProcess = new FreshProcess();

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<SettingActivity> controller;
    /**
     * Set only by onUpdate, which runs during a looper idle, and read by the polling loop of the
     * update test.
     */
    private boolean updateFound;

    /**
     * DBus calls this for posts on port 9 once the object is registered; the data is ignored and
     * only the arrival counts.
     */
    @DBusInject(port = 9)
    private void onUpdate(DData data) {
        updateFound = true;
    }

    @After
    public void close() {
        DBus.getBus().unRegister(this);
        // Both tests call open() before anything can fail, so the controller is normally set here.
        controller.destroy();
    }

    private SettingActivity open() {
        controller = Robolectric.buildActivity(SettingActivity.class).setup();
        return controller.get();
    }

    @Test
    public void clearsTheCacheSwitchesPushOffAndLogsOut() throws Exception {
        ApiServer.User user = serverRule.server.newUser("13612345678");
        AppPreferences prefs = AppPreferences.getInstance(app);
        ServerRule.signIn(user);
        // 3000 zero bytes in the cache dir; 3000 / 1024 = 2.9297, shown as "2.93KB", so this file
        // must be the whole measured size.
        FileOutputStream cached = new FileOutputStream(new File(app.getCacheDir(), "page.html"));
        cached.write(new byte[3000]);
        cached.close();
        SettingActivity activity = open();
        TextView cacheSize = (TextView) activity.findViewById(R.id.cacheSize);
        assertEquals("2.93KB", cacheSize.getText().toString());
        activity.findViewById(R.id.clear_cache_container).performClick();
        // A cleared cache is shown as "0K", not in the "KB" form used above.
        assertEquals("0K", cacheSize.getText().toString());

        // The switch starts selected with no stored value, and the preference is read with a
        // default of true, so only a written false passes.
        assertTrue(activity.findViewById(R.id.push_switch_button).isSelected());
        activity.findViewById(R.id.push_switch_button).performClick();
        assertFalse(prefs.getBoolean("local_push_switch", true));

        activity.findViewById(R.id.out_login).performClick();
        assertFalse(prefs.isLoggedIn());
        // After logout the stored userId becomes "-", and the next activity started from the
        // application is SettingActivity itself.
        assertEquals("-", prefs.getString("userId"));
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUpdateCheckDownloadsTheNewestVersionsApk() throws Exception {
        // downloadStatus is static and outlives a test, so it is set to -1 first; the update must
        // then move it to 0 and the download to 1.
        AppUpdater.downloadStatus = -1;
        DBus.getBus().register(this);
        SettingActivity activity = open();
        activity.findViewById(R.id.check_new_container).performClick();
        // Up to 100 rounds of 50 ms, idling the main looper each time so the port 9 post can be
        // delivered.
        for (int i = 0; i < 100 && !updateFound; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once an update is found the screen finishes itself and the download status is 0.
        assertTrue(activity.isFinishing());
        assertEquals(0, AppUpdater.downloadStatus);

        Intent download = shadowOf(app).getNextStartedService();
        // Robolectric records a started service without running it, so the test builds
        // DownloadManager from the recorded intent and calls startCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(DownloadManager.class, download).create().startCommand(0, 1);
        // Up to 200 rounds of 50 ms, about ten seconds, while the status stays at 0.
        for (int i = 0; i < 200 && AppUpdater.downloadStatus == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, AppUpdater.downloadStatus);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // the installer gets the APK in external storage through the download SDK's FileProvider
        String path = install.getData().getPath();
        assertTrue(path, path.startsWith("/external/"));
        // The part of the path after "/external/" is resolved under the external storage directory
        // to find the downloaded file.
        File apk = new File(Environment.getExternalStorageDirectory(), path.substring("/external/".length()));
        // The file must match, byte for byte, what ApiServer.apkBytes returns for that file name
        // and a size of 409600.
        assertArrayEquals(ApiServer.apkBytes("newsvideo_1.0.5.apk", 409600), Files.readAllBytes(apk.toPath()));
    }
}
