package com.lorririx.newsvideo.fragment.mine.userinfo;

/**
 * The logged-in user as /user/index describes it; UserInfoApiImpl fills it.
 */
public class UserInfo {
    /**
     * Counts and sums such as golds, money and tudiNum are kept as strings.
     */
    public String token;
    public String status;
    public String requestId;
    public String msg;
    public String userName;
    /** The avatar's url. */
    public String userImg;
    public String inviteCode;
    public String golds;
    public String money;
    public String phone;
    /** How many apprentices the user has. */
    public String tudiNum;
    public String changeGolds;
    /** "1" when a WeChat account is bound. */
    public String weixinBanding;
    /** Titles of the mine screen's rows; the reply carries none, so they stay null. */
    public String shoutuTitle;
    public String taskTitle;
}
