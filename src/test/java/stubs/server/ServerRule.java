package stubs.server;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.newsvideo.App;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Starts ApiServer on a free port for a test class and points the app's HTTP at it.
 */
public class ServerRule extends ExternalResource {
    public ApiServer server;
    private String previous;

    @Override
    protected void before() throws Throwable {
        server = ApiServer.start(0);
        previous = System.getProperty("newsvideo.server");
        System.setProperty("newsvideo.server", server.baseUrl());
    }

    @Override
    protected void after() {
        // Logs still queued go to the address the build set (a closed local port), never out.
        if (previous == null) {
            System.clearProperty("newsvideo.server");
        } else {
            System.setProperty("newsvideo.server", previous);
        }
        server.stop();
    }

    /** Signs the app in as the server's user, as a login stores it. */
    public static void signIn(ApiServer.User user) {
        AppPreferences prefs = AppPreferences.getInstance(App.context);
        prefs.putString("token", user.token);
        prefs.putString("userId", user.id);
        prefs.putString("tokenExpireTime", "1999999999");
        prefs.putString("invitecode", user.inviteCode);
    }

    /** Runs the main looper until the condition holds, for up to fifteen seconds. */
    public static void await(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets the main looper's clock run on, for delayed work such as animations. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
