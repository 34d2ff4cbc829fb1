/*
 * Opens a page in a WebView under a title bar whose back arrow closes the screen. start puts the
 * title and the URL into the intent as extras, and onCreate reads them back.
 */
package com.lorririx.newsvideo.activity.universalweb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.common.base.BaseActivity;

/**
 * A web page with a title bar. The extras' keys end with a space, as dialog.share.ShareDialog
 * writes them.
 */
public class UniversalWebActivity extends BaseActivity {
    /**
     * Callers that build their own Intent must use these constants exactly, trailing space
     * included, or getStringExtra finds no extra and returns null.
     */
    public static final String EXTRA_TITLE = "universal_title ";
    public static final String EXTRA_URL = "universal_url ";

    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, UniversalWebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        // An activity started from a context that is not an Activity, such as the application or a
        // service, needs FLAG_ACTIVITY_NEW_TASK because there is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_universal_web);
        ((TextView) findViewById(R.id.top_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        findViewById(R.id.top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = (WebView) findViewById(R.id.universal_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links followed on the page load inside this WebView instead of
        // being handed to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
