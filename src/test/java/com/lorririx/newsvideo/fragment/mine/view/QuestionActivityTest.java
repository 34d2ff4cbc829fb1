/*
 * Launches the help screen under Robolectric, reads the URL its WebView last loaded, and checks
 * the page address and its gid and mos parameters. It then taps the top back button and expects
 * the activity to finish.
 */
package com.lorririx.newsvideo.fragment.mine.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.lorririx.newsvideo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {

    @Test
    public void showsTheHelpPageWithTheBaseParamsAndGoesBack() {
        QuestionActivity activity = Robolectric.buildActivity(QuestionActivity.class).setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.question_webview);
        Uri url = Uri.parse(shadowOf(webView).getLastLoadedUrl());
        // clearQuery drops gid, mos and any other parameter, so only the scheme, host and path are
        // compared.
        assertEquals("http://api.newsapp.example/share/help", url.buildUpon().clearQuery().build().toString());
        assertEquals("a05", url.getQueryParameter("gid"));
        assertEquals("android", url.getQueryParameter("mos"));

        activity.findViewById(R.id.top_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
