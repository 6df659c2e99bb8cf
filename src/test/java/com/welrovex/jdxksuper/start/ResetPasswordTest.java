/*
 * Drives the forgotten-password screen: an SMS code from the backend sets a new password that then
 * works for login, while an unregistered phone, a wrong code and a too-short password are refused.
 * clickAndAwaitToast clears the toasts, clicks and waits for a new one, so each server answer is
 * read fresh; the @After hook restores PHONE's stored password and logs out for the next test.
 */
package com.welrovex.jdxksuper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.FindPassActivity;
import com.welrovex.jdxksuper.activity.LoginActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A9: a forgotten password is replaced with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    private static final String PHONE = "13900000003";

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @After
    public void restorePassword() {
        // Writes the original password straight into the backend store whatever the test did.
        TestBackend.store().userByPhone(PHONE).put("password", "newuser789");
        AppFlow.logout();
    }

    private static void type(FindPassActivity find, int id, String text) {
        ((EditText) find.findViewById(id)).setText(text);
    }

    private static String clickAndAwaitToast(FindPassActivity find, int id) {
        ShadowToast.reset();
        find.findViewById(id).performClick();
        AppFlow.await("a toast", () -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void anSmsCodeSetsANewPassword() {
        LoginFirstActivity chooser = LoginTest.openChooserFromMeTab(AppFlow.launchMain());
        chooser.findViewById(R.id.tv_mobile_login_two).performClick();
        LoginActivity login = AppFlow.startNext(chooser, LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText(PHONE);
        login.findViewById(R.id.forget_pass).performClick();
        FindPassActivity find = AppFlow.startNext(login, FindPassActivity.class);
        // The phone typed on the login screen is carried into the reset screen's field.
        assertEquals(PHONE, ((EditText) find.findViewById(R.id.afp_et_phone)).getText().toString());

        assertEquals("验证码已发送", clickAndAwaitToast(find, R.id.afp_tv_send_code));
        // The send button turns into a countdown label once the code is sent.
        assertEquals("60秒后重发", ((TextView) find.findViewById(R.id.afp_tv_send_code)).getText().toString());
        // Reads the code the backend stored for this phone instead of an SMS.
        String code = TestBackend.store().captchaFor(PHONE);
        assertNotNull(code);
        type(find, R.id.afp_et_code, code);
        type(find, R.id.afp_et_password, "fresh2024");
        assertEquals("密码已重置，请重新登录", clickAndAwaitToast(find, R.id.afp_tv_submit));
        AppFlow.await("the screen closed", find::isFinishing);

        // Logging in with the new password proves the reset reached the server.
        AppFlow.loginAs(PHONE, "fresh2024");
    }

    @Test
    public void anUnknownPhoneAWrongCodeAndAShortPasswordAreRefused() {
        FindPassActivity find = AppFlow.start(new Intent(AppFlow.app(), FindPassActivity.class)
                .putExtra("phone", "13900000009"));
        assertEquals("该手机号未注册", clickAndAwaitToast(find, R.id.afp_tv_send_code));

        type(find, R.id.afp_et_phone, PHONE);
        assertEquals("验证码已发送", clickAndAwaitToast(find, R.id.afp_tv_send_code));
        String code = TestBackend.store().captchaFor(PHONE);
        type(find, R.id.afp_et_password, "fresh2024");
        // Picks a code certain to differ from the real one: if the real code is 000000 it types
        // 111111, otherwise 000000.
        type(find, R.id.afp_et_code, "000000".equals(code) ? "111111" : "000000");
        assertEquals("验证码错误", clickAndAwaitToast(find, R.id.afp_tv_submit));
        assertFalse(find.isFinishing());

        type(find, R.id.afp_et_code, code);
        type(find, R.id.afp_et_password, "12345");
        find.findViewById(R.id.afp_tv_submit).performClick();
        // Read straight after the click without waiting; the stored password is then checked
        // unchanged.
        assertEquals("密码至少6位", ShadowToast.getTextOfLatestToast());
        assertEquals("newuser789", TestBackend.store().userByPhone(PHONE).get("password"));
    }
}
