/*
 * Sends invite parameters through an InviteApiImpl and maps each callback outcome onto an
 * InputCodeView method. A status of "0" counts as success; any other status shows the server's
 * msg. Empty or unparsable replies also end in showMessage, while a failed request goes to
 * onInviteFailure.
 */
package com.lorririx.newsvideo.activity.inputcode.presenter;

import com.lorririx.newsvideo.activity.inputcode.api.InviteApi;
import com.lorririx.newsvideo.activity.inputcode.api.InviteApiImpl;
import com.lorririx.newsvideo.activity.inputcode.api.result.InviteResult;
import com.lorririx.newsvideo.activity.inputcode.view.InputCodeView;
import com.lorririx.newsvideo.common.callback.RequestCallback;

import java.util.Map;

public final class CodeSubmitPresenter implements CodeSubmitter {
    /**
     * Receives every outcome; set once in the constructor.
     */
    InputCodeView view;

    public CodeSubmitPresenter(InputCodeView view) {
        this.view = view;
    }

    @Override
    public final void submit(Map<String, String> params) {
        InviteApi api = new InviteApiImpl();
        api.submitInvite(params, new RequestCallback<InviteResult>() {
            @Override
            public final void onSuccess(InviteResult result) {
                // A null result is dropped without telling the view.
                if (result != null) {
                    if (result.status.equals("0")) {
                        view.onInviteSuccess(result);
                    } else {
                        view.showMessage(result.msg);
                    }
                }
            }

            @Override
            public final void onFailure(String error) {
                view.onInviteFailure(error);
            }

            @Override
            public final void onParseError(String msg) {
                // The base RequestCallback handling runs first, then the message is shown as for a
                // rejected code.
                super.onParseError(msg);
                view.showMessage(msg);
            }

            @Override
            public final void onEmpty(String msg) {
                super.onEmpty(msg);
                view.showMessage(msg);
            }
        });
    }
}
