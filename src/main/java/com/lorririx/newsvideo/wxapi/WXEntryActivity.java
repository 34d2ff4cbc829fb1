package com.lorririx.newsvideo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.lorririx.common.util.ShareHelper;

/**
 * The page the WeChat app opens with its answer to a share or a sign-in; ShareHelper reads it.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent is handed over before finish, and the page never shows a view of its own.
        ShareHelper.getInstance(this).handleIntent(getIntent());
        finish();
    }
}
