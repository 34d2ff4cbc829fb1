/*
 * Runs as a Robolectric test, either from a test runner or from main, which exits with 1 after
 * printing the first failure and with 0 otherwise. The test launches the package's launcher
 * activity, lets the main looper run for about three seconds, then captures and walks the decor
 * view.
 */
package com.lorririx.newsvideo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.ApiServer;

/**
 * Starts the app as a tap on its icon would, against the server of newsvideo.server or a fresh
 * ApiServer, saves the screen to target/screen.png and prints the texts on it. The README's start
 * command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    public static void main(String[] args) {
        for (Failure failure : JUnitCore.runClasses(StartApp.class).getFailures()) {
            System.err.println(failure.getTrace());
            System.exit(1);
        }
        System.exit(0);
    }

    @Test
    public void start() throws Exception {
        ApiServer server = null;
        // A local ApiServer is started only when newsvideo.server is unset, and its base URL is
        // stored there before the activity is built; otherwise server stays null and nothing is
        // stopped at the end.
        if (System.getProperty("newsvideo.server") == null) {
            server = ApiServer.start(0);
            System.setProperty("newsvideo.server", server.baseUrl());
        }
        Intent launch = App.context.getPackageManager().getLaunchIntentForPackage(App.context.getPackageName());
        // The launch intent's component names the launcher class, so whichever activity the
        // manifest marks as launcher is the one built here.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // 30 rounds of 100 ms looper time plus 100 ms real sleep give delayed posts and background
        // replies about 3 s before the screen is captured.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("target/screen.png (" + root.getWidth() + "x" + root.getHeight() + "):");
        printTexts(root);
        if (server != null) {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // A TextView is printed only when it has text and some part of it is on screen; a
        // ViewGroup is descended into only when visible, so texts under hidden containers are
        // skipped.
        if (view instanceof TextView && view.getGlobalVisibleRect(new Rect()) && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
