/*
 * Checks that AppPreferences.isLoggedIn becomes true only once token, userId and tokenExpireTime
 * are all set, and false again when any one of them is made invalid.
 */
package com.lorririx.common.prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    @Test
    public void loggedInNeedsTokenUserIdAndUnexpiredSession() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(prefs.isLoggedIn());
        prefs.putString("token", "t1");
        prefs.putString("userId", "42");
        prefs.putString("tokenExpireTime", "1700000000");
        assertTrue(prefs.isLoggedIn());

        // Each following step breaks one field, first an expire time of 0, then a userId of "-",
        // then an empty token, after restoring the field broken before it.
        prefs.putString("tokenExpireTime", "0");
        assertFalse(prefs.isLoggedIn());
        prefs.putString("tokenExpireTime", "1700000000");
        prefs.putString("userId", "-");
        assertFalse(prefs.isLoggedIn());
        prefs.putString("userId", "42");
        prefs.putString("token", "");
        assertFalse(prefs.isLoggedIn());
    }
}
