/*
 * Checks HttpClient.request against the ServerRule stub server. A reply reaches onSuccess, an
 * unknown path reaches onFailure, and an exception thrown inside onSuccess ends in onFailure.
 * Every callback must run on the main looper, which the tests pump by hand while waiting.
 */
package com.lorririx.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONException;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Response;
import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
    /**
     * As a ClassRule, one stub server is shared by both tests; its logs map is checked under the
     * ltype value sent, which shows the request reached the logger.
     */
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();
    private final List<String> results = new ArrayList<String>();

    /** Records what arrives; with rejectReply, onSuccess throws as a parser would. */
    private HttpClient.HttpCallback recorder(final boolean rejectReply) {
        return new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response, Object data) throws JSONException {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                if (rejectReply) {
                    throw new JSONException("not JSON: " + data);
                }
                results.add("reply " + data);
            }

            @Override
            public void onFailure(Exception e) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                results.add("failure");
            }
        };
    }

    private void awaitResults(int count) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about 5 s), idling the main looper each round so
        // that posted callbacks run; it stops early once count results exist, and on timeout the
        // asserts that follow fail.
        for (int i = 0; i < 100 && results.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void repliesAndFailuresArriveOnTheMainThreadFromTheSetServer() throws Exception {
        HttpClient.request("http://api.newsapp.example/logger.php", Collections.singletonMap("ltype", "probe"), recorder(false));
        awaitResults(1);
        assertEquals("[reply ok]", results.toString());
        assertTrue(serverRule.server.logs.containsKey("probe"));

        // results still holds the first reply, so this failure is expected at index 1.
        HttpClient.request("http://api.newsapp.example/no/such/path", null, recorder(false));
        awaitResults(2);
        assertEquals("failure", results.get(1));
    }

    @Test
    public void anExceptionInOnSuccessGoesToOnFailure() throws Exception {
        HttpClient.request("http://api.newsapp.example/logger.php", Collections.singletonMap("ltype", "probe"), recorder(true));
        awaitResults(1);
        assertEquals("[failure]", results.toString());
    }
}
