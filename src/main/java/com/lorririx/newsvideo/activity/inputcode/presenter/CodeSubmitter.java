/*
 * Single-method contract for submitting invite-code request parameters.
 */
package com.lorririx.newsvideo.activity.inputcode.presenter;

import java.util.Map;

public interface CodeSubmitter {

    void submit(Map<String, String> params);
}
