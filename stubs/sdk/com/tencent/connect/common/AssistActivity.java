/*
 * Stand-in for the QQ app, under the name of the QQ open SDK's AssistActivity (which the SDK has
 * the app declare): it answers a share as QQ does once its user sends it, with RESULT_OK and
 * the response {"ret":0}.
 */
package com.tencent.connect.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class AssistActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The share's params are never read.
        setResult(RESULT_OK, new Intent().putExtra("key_response", "{\"ret\":0}"));
        finish();
    }
}
