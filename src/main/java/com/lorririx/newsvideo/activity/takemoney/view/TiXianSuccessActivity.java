/*
 * Shows the amount it was handed in the tixian_success_amount string, and both the back arrow and
 * the done button close the screen.
 */
package com.lorririx.newsvideo.activity.takemoney.view;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.common.base.BaseActivity;

/**
 * 提现成功: the amount just asked for (extra "amount", in yuan).
 */
public class TiXianSuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ti_xian_success);
        ((TextView) findViewById(R.id.success_amount))
                .setText(getString(R.string.tixian_success_amount, getIntent().getStringExtra("amount")));
        findViewById(R.id.top_back).setOnClickListener(this);
        findViewById(R.id.success_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both registered views lead here, so a tap on either one simply closes the screen.
        finish();
    }
}
