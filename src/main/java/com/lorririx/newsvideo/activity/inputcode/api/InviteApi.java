/*
 * Sends invite-code parameters and delivers the parsed InviteResult or an error through a
 * RequestCallback.
 */
package com.lorririx.newsvideo.activity.inputcode.api;

import com.lorririx.newsvideo.activity.inputcode.api.result.InviteResult;
import com.lorririx.newsvideo.common.callback.RequestCallback;

import java.util.Map;

public interface InviteApi {
    void submitInvite(Map<String, String> params, RequestCallback<InviteResult> callback);
}
