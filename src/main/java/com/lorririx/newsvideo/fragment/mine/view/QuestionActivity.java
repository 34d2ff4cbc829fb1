/*
 * Shows a remote web page whose URL is built from a fixed address plus the base request
 * parameters. onCreate loads the page and installs a client that shows the loading view while a
 * page loads and hides it when loading finishes. The back button closes the activity. onResume and
 * onPause report page start and end to EventTracker, and onDestroy stops and tears down the
 * WebView.
 */
package com.lorririx.newsvideo.fragment.mine.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorririx.common.util.HttpClient;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.statistics.EventTracker;
import com.lorririx.newsvideo.common.base.BaseActivity;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.common.WebViewUtils;
import com.lorririx.newsvideo.widgets.ObservableWebview;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class QuestionActivity extends BaseActivity implements View.OnClickListener {
	
	private RelativeLayout layoutRoot;
	private ImageView backButton;
	private ObservableWebview webView;
	private View loadingView;
	private String url;

	/**
	 * The client is static and holds the loading view only weakly, so it keeps no reference to the
	 * activity; each callback checks get() because the view may already be gone.
	 */
	private static final class LoadingWebViewClient extends WebViewClient {

		private WeakReference<View> loadingView;

		public LoadingWebViewClient(View loadingView) {
			this.loadingView = new WeakReference<View>(loadingView);
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			if (loadingView.get() != null) {
				loadingView.get().setVisibility(View.GONE);
			}
		}

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			if (loadingView.get() != null) {
				loadingView.get().setVisibility(View.VISIBLE);
			}
		}

		@Override
		public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();
		}

	}
	
	public static void start(Context context) {
		// A null context is ignored rather than throwing.
		if (context != null) {
			Intent intent = new Intent(context, QuestionActivity.class);
			context.startActivity(intent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question);
		
		HashMap<String, String> params = new HashMap<String, String>();
		CommonParams.addBaseParams(this, params);
		url = HttpClient.buildUrl("http://api.newsapp.example/share/help", params);
		
		layoutRoot = (RelativeLayout) this.findViewById(R.id.layout_root);
		loadingView = this.findViewById(R.id.common_loading);
		backButton = (ImageView) this.findViewById(R.id.top_back);
		webView = (ObservableWebview) this.findViewById(R.id.question_webview);
		webView.loadUrl(url);
		webView.setWebViewClient(new LoadingWebViewClient(loadingView));
        backButton.setOnClickListener(this);
	}

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		// Only the back button is handled; other views fall through to the empty default.
		case R.id.top_back:
			finish();
			break;

		default:
			break;
		}
    }
	
    @Override
	protected void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume, both keyed by the class's simple name, so each
		// visible period is reported as one page session.
		EventTracker.onPageEnd(this, getClass().getSimpleName());
	}

	@Override
	protected void onResume() {
		super.onResume();
		EventTracker.onPageStart(this, getClass().getSimpleName());
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Loading is stopped before WebViewUtils.destroy takes the WebView down with its root
    	// layout; the field is then cleared so the activity no longer refers to it.
    	webView.stopLoading();
		WebViewUtils.destroy(layoutRoot, webView);
    	if (webView != null) {
    	    webView = null;
    	}
    }
    
}
