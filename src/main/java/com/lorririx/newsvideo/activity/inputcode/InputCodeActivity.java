/*
 * Screen where the user types an invite code and submits it. A tap on the commit button checks
 * that the trimmed text is exactly six characters, builds the request parameters and hands them to
 * a CodeSubmitPresenter, which reports back through the InputCodeView methods. Every outcome
 * closes the screen: success shows a reward reminder and posts a DData event with code 6, while a
 * message or a failed request shows a toast and posts a DData event with code 7. Page start and
 * end are reported to EventTracker from onResume and onPause.
 */
package com.lorririx.newsvideo.activity.inputcode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorririx.common.dbus.bean.DData;
import com.lorririx.common.dbus.core.DBus;
import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.Logger;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.inputcode.api.result.InviteResult;
import com.lorririx.newsvideo.activity.inputcode.presenter.CodeSubmitPresenter;
import com.lorririx.newsvideo.activity.inputcode.view.InputCodeView;
import com.lorririx.newsvideo.common.CommonParams;
import com.lorririx.newsvideo.common.base.BaseActivity;
import com.lorririx.newsvideo.common.util.ToastUtil;
import com.lorririx.newsvideo.dialog.reward.RewardHelper;
import com.lorririx.newsvideo.statistics.EventTracker;

import java.util.HashMap;

public class InputCodeActivity extends BaseActivity implements View.OnClickListener, InputCodeView {
    /**
     * Set in onCreate before any click can arrive; onClick reads the code from it.
     */
    private EditText inputEdit;

    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, InputCodeActivity.class));
        }
    }

    /**
     * Shared ending of both error paths; the event code 7 differs from the 6 that onInviteSuccess
     * posts.
     */
    private void notifyAndFinish() {
        DData data = new DData(7);
        DBus.getBus().post(data);
        finish();
    }

    @Override
    public final void onInviteSuccess(InviteResult result) {
        RewardHelper.showRewardReminder(result.getGolds, result.taskShow);
        DData data = new DData(6);
        DBus.getBus().post(data);
        finish();
    }

    /**
     * Called for a non-zero status with the server's msg, and for empty or unparsable replies, so
     * the toast text comes from the server or the parser.
     */
    @Override
    public final void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        notifyAndFinish();
    }

    /**
     * The request error only goes to the log; the user sees a fixed failure tip.
     */
    @Override
    public final void onInviteFailure(String message) {
        ToastUtil.show(R.string.home_channel_tips_failure);
        notifyAndFinish();
        Logger.log("InputCodeActivity", message);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_iv:
                finish();
                break;
            case R.id.commit:
                // A blank entry does nothing; any length other than six shows a tip. For example,
                // " 12ab56 " trims to six characters and is sent, because only the length is
                // checked.
                String input = inputEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(input)) {
                    if (input.length() != 6) {
                        ToastUtil.show(R.string.error_code_tip);
                    } else {
                        HashMap<String, String> params = new HashMap<>();
                        // The token is the one login stores under "token"; with no stored token an
                        // empty string is sent.
                        params.put("token", AppPreferences.getInstance(this).getString("token", ""));
                        params.put("invitecode", input);
                        CommonParams.append(this, params);
                        // A new presenter is made on each tap, so two quick taps send two
                        // requests.
                        final CodeSubmitPresenter presenter = new CodeSubmitPresenter(this);
                        presenter.submit(params);
                    }
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_input_code);
        ImageView closeView = (ImageView) findViewById(R.id.close_iv);
        inputEdit = (EditText) findViewById(R.id.codeInput);
        Button commitButton = (Button) findViewById(R.id.commit);
        closeView.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        // 进入页面时弹出软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Paired with onResume; both use the simple class name, so start and end refer to the same
     * page.
     */
    @Override
    protected void onPause() {
        super.onPause();
        EventTracker.onPageEnd(this, getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.onPageStart(this, getClass().getSimpleName());
    }
}
