package com.lorririx.newsvideo.common;

import android.view.ViewGroup;
import android.webkit.WebView;

public final class WebViewUtils {

    /**
     * Takes the WebView out of its parent and frees it; a null one is left alone.
     */
    public static void destroy(ViewGroup parent, WebView webView) {
        if (webView == null) {
            return;
        }
        if (parent != null) {
            // The WebView leaves the view tree before destroy(), as Android expects. With a null
            // parent this step is skipped.
            parent.removeView(webView);
        }
        webView.removeAllViews();
        webView.destroy();
    }
}
