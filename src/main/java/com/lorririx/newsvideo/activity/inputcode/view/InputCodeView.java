/*
 * Callbacks through which invite submission reports success, a message or a request failure.
 */
package com.lorririx.newsvideo.activity.inputcode.view;

import com.lorririx.newsvideo.activity.inputcode.api.result.InviteResult;

public interface InputCodeView {
    void onInviteSuccess(InviteResult result);

    void showMessage(String content);

    void onInviteFailure(String message);
}
