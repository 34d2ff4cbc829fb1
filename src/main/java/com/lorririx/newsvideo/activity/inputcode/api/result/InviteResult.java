package com.lorririx.newsvideo.activity.inputcode.api.result;

/**
 * The answer to an invite code (user/invite); status "0" is an accepted code.
 */
public class InviteResult {
    /**
     * Every field is a string, so numeric ones such as getGolds must be parsed before use.
     */
    public String status;
    public String requestId;
    public String msg;
    /** The inviter's name. */
    public String username;
    public String taskId;
    /** The golds this code earned. */
    public String getGolds;
    public String newGolds;
    public String doNext;
    public String taskShow;
}
