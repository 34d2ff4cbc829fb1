/*
 * Drives phone and weixin login against a login service, then confirms the session with the app
 * server. The phone flow runs in order: loadCaptcha fetches an image code and keeps its Set-Cookie
 * header, sendSmsCode sends that cookie with the phone number and image code to get an SMS message
 * id, and loginWithSms sends that id with the typed code. A successful login stores the token,
 * user id and expiry in AppPreferences and reports through LoginView; notifyLogin then records the
 * invite code and a notified flag. Error codes are turned into string resources by showSmsError
 * and showLoginError.
 */
package com.lorririx.newsvideo.activity.login.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lorririx.common.prefs.AppPreferences;
import com.lorririx.common.util.DeviceUtil;
import com.lorririx.common.util.HttpClient;
import com.lorririx.common.util.Logger;
import com.lorririx.common.util.NetworkUtils;
import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.login.view.LoginView;
import com.lorririx.newsvideo.common.CommonParams;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;

public final class LoginPresenterImpl implements LoginPresenter {
    /**
     * Receives captcha images, tips and login results from every request here.
     */
    LoginView loginView;
    Context context;
    /**
     * Set-Cookie value from the latest captcha reply; null until a reply arrives, and the text
     * "null" when the reply has no such header. sendSmsCode passes it on, so the captcha must be
     * loaded first.
     */
    String cookie;

    public LoginPresenterImpl(LoginView loginView, Context context) {
        this.loginView = loginView;
        this.context = context;
    }

    /**
     * Accepts exactly 11 digits: 1, then 3 to 9, then any digit, then eight more. A number
     * starting with 12 fails and is reported as code 80083. Callers check for empty input first,
     * so null never reaches the matcher.
     */
    private static boolean isValidPhone(String phoneNum) {
        // 验证手机号合法性正则
        final String pattern = "^((19[0-9])|(14[0-9])|(16[0-9])|(13[0-9])|(15[0-9])|(18[0-9])|(17[0-9])|(147))\\d{8}$";
        return Pattern.compile(pattern).matcher(phoneNum).matches();
    }

    @Override
    public final void loadCaptcha() {
        final HashMap<String, String> params = new HashMap<>();
        params.put("action", "login");
        params.put("appid", "YOUR_APP_ID");
        params.put("w", "95px");
        params.put("h", "43px");
        params.put("leftpadding", "10px");
        Logger.log("loginLog", "请求图片验证码开始，Url:"+ "https://sso.login-service.example/new/api/get_imgcode?action=login&appid=YOUR_APP_ID");
        // loadCaptcha returns before the image arrives; the image and cookie come only through the
        // callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient.requestImage("https://sso.login-service.example/new/api/get_imgcode", params, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(final Response response, final Object data) {
                        // 保存"Set-Cookie"字段，用于短信的请求
                        cookie = response.header("Set-Cookie", "null");
                        // data is cast to Bitmap, so requestImage must deliver a decoded image to
                        // this callback.
                        loginView.showCaptcha((Bitmap) data);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (e != null)
                            loginView.showTip(R.string.operation_error);
                    }
                });
            }
        }).start();
    }

    /**
     * Turns a login error code into a string resource for showLoginTip. Codes 102, 104, 107 and
     * any unlisted code keep operation_error; for example, "103" shows image_code_wrong and "114"
     * shows there_is_no_user.
     */
    final void showLoginError(String error) {
        int messageId = R.string.operation_error;
        Logger.log("loginLog", "登录失败，reason："+error);
        // String.valueOf turns a null error, such as a null exception message from loginWithSms,
        // into "null". This avoids a NullPointerException from switching on null, and the case
        // falls to operation_error.
        switch (String.valueOf(error)) {
            case "80083":
                messageId = R.string.phone_num_wrong;
                break;
            case "0":
                messageId = R.string.login_info_empty;
                break;
            case "10":
                messageId = R.string.login_info_wrong;
                break;
            case "102":
                break;
            case "103":
                messageId = R.string.image_code_wrong;
                break;
            case "104":
                break;
            case "107":
                break;
            case "114":
                messageId = R.string.there_is_no_user;
                break;
            case "115":
                messageId = R.string.there_is_no_imei;
                break;
        }
        loginView.showLoginTip(messageId);
    }

    @Override
    public final void sendSmsCode(final String phoneNums, String captcha) {

        // Checks stop at the first failure, in order: empty phone (80081), invalid phone (80083),
        // empty image code (80082). Each is shown through showSmsError before any request is made.
        if (TextUtils.isEmpty(phoneNums)) { //验证手机号是否为空
            showSmsError("80081");
            return;
        } else if (!isValidPhone(phoneNums)) { //验证手机号是否合法
            showSmsError("80083");
            return;
        } else if (TextUtils.isEmpty(captcha)) { //验证图片验证码是否为空
            showSmsError("80082");
            return;
        }

        final HashMap<String, String> params = new HashMap<>();
        params.put("action", "login");
        params.put("appid", "YOUR_APP_ID");
        params.put("mobile", phoneNums);
        params.put("imgcode", captcha);
        // The sign is computed from the entries put so far, so it is put last; any parameter added
        // after it would not be among the entries it was given.
        params.put("sign", NetworkUtils.sign(params));
        HttpClient.request("https://sso.login-service.example/new/api/get_msgcode", params,
                new HttpClient.HttpCallback() {

                    @Override
                    public void onSuccess(Response response, Object data) throws JSONException {
                        final JSONObject json = new JSONObject(data.toString());
                        // The login service marks success with status "1", unlike the "0" that
                        // notifyLogin and the invite reply check.
                        if ("1".equals(json.optString("status"))) {
                            final String messageId = json.optString("msgid");
                            Logger.log("loginLog", "获取短信验证码成功，messageId："+messageId);
                            loginView.onSmsCodeSent(messageId, phoneNums);
                        } else {
                            // The service's msgcode picks the tip; code 103 also reloads the
                            // captcha.
                            final String reason = json.optString("msgcode");
                            showSmsError(reason);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (e != null) {
                            // Any transport failure is shown as code 100, message_send_failed.
                            showSmsError("100");
                        }
                    }
                }, cookie);
    }

    @Override
    public final void loginWithSms(final String phoneNum, String messageId, String validateCode) {
        // An empty phone number or code maps to code 0 (login_info_empty) before the phone format
        // is checked; messageId is sent as given.
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(validateCode)) {
            showLoginError("0");
            return;
        } else if (!isValidPhone(phoneNum)) {
            showLoginError("80083");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("username", phoneNum);
        params.put("logintype", "msgcode");
        params.put("version", "1.0.4");
        params.put("msgid", messageId);
        params.put("dev_id", DeviceUtil.getUid(context));
        params.put("vcode", validateCode);
        // Signed last, as in sendSmsCode, over all the fields above.
        params.put("sign", NetworkUtils.sign(params));
        HttpClient.request("https://sso.login-service.example/new/user/check_normal_login", params,
                new HttpClient.HttpCallback() {

                    @Override
                    public void onSuccess(Response response,
                                        Object data) throws JSONException {
                        final JSONObject json = new JSONObject(data.toString());
                        if ("1".equals(json.optString("status"))) {
                            // st is stored under "token", the key InputCodeActivity reads for its
                            // invite request; the expiry is kept as the raw string.
                            final String token = json.optString("st");
                            final String tokenExpireTime = json.optString("st_expire");
                            final String userId = json.optString("userid");
                            Logger.log("loginLog", "登录成功");
                            AppPreferences.getInstance(context).putString("token", token);
                            AppPreferences.getInstance(context).putString("userId", userId);
                            AppPreferences.getInstance(context).putString("tokenExpireTime", tokenExpireTime);
                            AppPreferences.getInstance(context).putString("phoneNumber", phoneNum);

                            // "phone" tells the view which login path finished; loginWithWeixin
                            // passes "wx".
                            loginView.onLoginSuccess("phone");
                        } else {
                            final String reason = json.optString("msgcode");
                            showLoginError(reason);
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        if (e != null) {
                            // The exception message is used as the code, so unless it equals a
                            // mapped code the tip is operation_error.
                            showLoginError(e.getMessage());
                        }
                    }
                });
    }

    /**
     * Turns an SMS-step code into a tip for showTip; unlisted codes get operation_error. Code 103
     * also calls loadCaptcha, which fetches a new image and replaces the stored cookie before the
     * next attempt.
     */
    final void showSmsError(String error) {
        int messageId = R.string.phone_num_wrong;
        Logger.log("loginLog", "获取短信验证码失败，reason："+error);
        switch (error) {
            case "80081":
                messageId = R.string.need_phone_num;
                break;
            case "80082":
                messageId = R.string.need_image_code;
                break;
            case "80083":
            case "105":
                messageId = R.string.phone_num_wrong;
                break;
            case "10":
                messageId = R.string.this_phone_limit_times;
                break;
            case "11":
                messageId = R.string.this_ip_limit_times;
                break;
            case "100":
                messageId = R.string.message_send_failed;
                break;
            case "102":
                messageId = R.string.operation_error;
                break;
            case "103":
                messageId = R.string.image_code_wrong;
                loadCaptcha();
                break;
            case "107":
                messageId = R.string.operation_error;
                break;
            case "109":
                messageId = R.string.phone_num_occupy;
                break;
            default:
                messageId = R.string.operation_error;
                break;
        }
        loginView.showTip(messageId);
    }


    @Override
    public void notifyLogin(String token, final String phoneNums) {
        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);

        CommonParams.append(context, params);
        Logger.log("loginLog", "登录验证notify开始");
        HttpClient.request("https://api.news-service.example/user/notify", params, new HttpClient.HttpCallback() {

            @Override
            public void onSuccess(Response response, Object data) throws JSONException {
                Logger.log("loginLog", "notify 返回： " + data.toString() + ".");
                final JSONObject jsonObject = new JSONObject(data.toString());
                final String status = jsonObject.optString("status");
                final JSONObject result = jsonObject.getJSONObject("result");
                if ("0".equals(status)) {
                    final String code = result.optString("invitecode");
                    String golds = result.optString("get_golds");
                    String isShowTask = result.optString("task_show");
                    AppPreferences.getInstance(context).putString("invitecode", code);
                    AppPreferences.getInstance(context).putBoolean("notified", true);

                    loginView.onNotifySuccess(golds, isShowTask, phoneNums);
                    Logger.log("loginLog", "登录验证成功");
                } else {
                    AppPreferences.getInstance(context).putBoolean("notified", false);
                    Logger.log("loginLog", "登录验证失败");
                    loginView.onNotifyFailed();
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger.log("loginLog", "登录验证失败，http请求失败");
                AppPreferences.getInstance(context).putBoolean("notified", false);
                loginView.onNotifyFailed();
            }
        });
    }



    @Override
    public void loginWithWeixin(String thirdUid, String thirdName){
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", "YOUR_APP_ID");
        params.put("third_uid", thirdUid);
        params.put("third_uname", thirdName);
        params.put("third_type", "weixin");
        params.put("islogin", "0");
        params.put("sign", NetworkUtils.sign(params));
        HttpClient.request("https://sso.login-service.example/new/thirdparty/authbind", params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(Response response, Object data) throws JSONException {
                Logger.log("loginLog", "微信登陆 返回");
                final JSONObject jsonObject = new JSONObject(data.toString());
                if ("1".equals(jsonObject.optString("status"))) {
                    final String token = jsonObject.optString("st");
                    final String tokenExpireTime = jsonObject.optString("st_expire");
                    final String userId = jsonObject.optString("userid");
                    // The mobile value is saved under both phoneNumber and bindMobileNum,
                    // replacing any number from an earlier SMS login; it is an empty string when
                    // the reply lacks it.
                    String mobileStatus = jsonObject.optString("mobile");

                    AppPreferences.getInstance(context).putString("phoneNumber", mobileStatus);
                    AppPreferences.getInstance(context).putString("bindMobileNum", mobileStatus);

                    AppPreferences.getInstance(context).putString("token", token);
                    AppPreferences.getInstance(context).putString("userId", userId);
                    AppPreferences.getInstance(context).putString("tokenExpireTime", tokenExpireTime);

                    loginView.onLoginSuccess("wx");
                } else {
                    // Unlike the SMS paths, the msgcode is only logged; the user always sees
                    // operation_error.
                    final String reason = jsonObject.optString("msgcode");
                    Logger.log("loginLog", "微信登陆用户中心失败，reason："+reason);
                    loginView.showTip(R.string.operation_error);
                }
            }

            @Override
            public void onFailure(Exception e) {
                Logger.log("loginLog", e.toString() + "    kk");
                if (e != null) {
                    Logger.log("loginLog", "微信登陆用户中心失败，reason：100");
                    loginView.showTip(R.string.operation_error);
                }
            }
        });

    }
}
