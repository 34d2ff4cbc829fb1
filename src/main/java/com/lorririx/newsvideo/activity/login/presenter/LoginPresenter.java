package com.lorririx.newsvideo.activity.login.presenter;

/**
 * <br>功能详细描述:登录相关的
 */
public interface LoginPresenter {

    /**
     * 加载图片验证码
     */
    void loadCaptcha();

    /**
     * 发送短信验证码
     * @param phoneNums 手机号
     * @param captcha 图片验证码
     */
    void sendSmsCode(String phoneNums, String captcha);

    /**
     * 短信登陆
     * @param phoneNum 手机号
     * @param messageId 短信验证码id
     * @param validateCode 用户输入的短信验证码
     */
    void loginWithSms(String phoneNum, String messageId, String validateCode);

    /**
     * 登陆成功告诉服务器相关信息
     * @param token token
     * @param phoneNums 手机号
     */
    void notifyLogin(String token, String phoneNums);

    /**
     * 微信登陆
     * @param thirdUid 第三方用户id
     * @param thirdName 微信名称
     */
    void loginWithWeixin(String thirdUid, String thirdName);

}
