/*
 * Tests LoginPresenterImpl through a LoginView that only records tips and captchas into shown, a
 * thread-safe list. Input checks are expected to answer at once with no request, while server
 * answers are awaited by pumping the main looper until the list reaches a given size.
 */
package com.lorririx.newsvideo.activity.login.presenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.lorririx.newsvideo.R;
import com.lorririx.newsvideo.activity.login.view.LoginView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LoginPresenterImplTest {
    @ClassRule
    public static final ServerRule serverRule = new ServerRule();

    /** The tips shown, and "captcha" for each captcha shown. */
    private final List<Object> shown = new CopyOnWriteArrayList<Object>();
    private final LoginPresenterImpl presenter = new LoginPresenterImpl(new LoginView() {
        public void showCaptcha(Bitmap captcha) {
            shown.add("captcha");
        }

        public void showLoginTip(int messageId) {
            shown.add(messageId);
        }

        public void showTip(int messageId) {
            shown.add(messageId);
        }

        public void onSmsCodeSent(String messageId, String phoneNum) {
        }

        public void onLoginSuccess(String type) {
        }

        public void onNotifySuccess(String golds, String taskShow, String phoneNum) {
        }

        public void onNotifyFailed() {
        }
    }, RuntimeEnvironment.getApplication());

    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 100 && shown.size() < count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void emptyFieldsAndPhoneFormatAreToldBeforeAnyRequest() {
        // Traced in order: an empty phone asks for a number; 12345678901 and the ten-digit
        // 1391234567 are wrong numbers; a valid number with an empty captcha asks for the image
        // code; an empty SMS code is missing login info; 11912345678 is a wrong number. No await
        // is used, so every tip must be shown synchronously.
        presenter.sendSmsCode("", "1234");
        presenter.sendSmsCode("12345678901", "1234");
        presenter.sendSmsCode("1391234567", "1234");
        presenter.sendSmsCode("13912345678", "");
        presenter.loginWithSms("13912345678", "id", "");
        presenter.loginWithSms("11912345678", "id", "123456");
        assertEquals(Arrays.<Object>asList(R.string.need_phone_num, R.string.phone_num_wrong, R.string.phone_num_wrong,
                R.string.need_image_code, R.string.login_info_empty, R.string.phone_num_wrong), shown);
    }

    @Test
    public void aWrongCaptchaShowsItsTipAndANewCaptchaAndAWrongSmsCodeItsOwn() throws Exception {
        presenter.loadCaptcha();
        await(1);
        // A wrong captcha yields two entries, its tip and a fresh captcha, hence the wait for 3;
        // the unknown SMS id then adds the wrong-login tip.
        presenter.sendSmsCode("13912345678", "wrong");
        await(3);
        presenter.loginWithSms("13912345678", "nosuchid", "123456");
        await(4);
        assertEquals(Arrays.<Object>asList("captcha", R.string.image_code_wrong, "captcha", R.string.login_info_wrong), shown);
    }
}
