package com.lorririx.newsvideo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The WebView of the app's web pages.
 */
public class ObservableWebview extends WebView {

    /**
     * There is only the layout constructor, so this view is made by inflating XML.
     */
    public ObservableWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
