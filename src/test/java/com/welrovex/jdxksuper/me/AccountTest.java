/*
 * Walks the settings screen and the account screens it opens, each test logged in as a different
 * seeded user. MeFlow.openMeAs logs in and opens the Me tab, and openSettings starts
 * SettingsActivity from it. Screens started for a result are opened with startForResult, and
 * returnResult hands their outcome back to settings, which the test must do itself. Dialog buttons
 * are pressed through confirm, toasts are read as the latest one, and server-side effects are
 * checked in TestBackend's store. Tests that change a password or delete a user restore it in
 * finally, so later tests can still log in.
 */
package com.welrovex.jdxksuper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CancelAccountActivity;
import com.welrovex.jdxksuper.activity.ChangePassActivity;
import com.welrovex.jdxksuper.activity.CommonBrowseActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PhoneBindActivity;
import com.welrovex.jdxksuper.activity.SettingsActivity;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.util.PreferenceHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.ApiError;
import server.Json;

/** K3–K7: settings, phone and WeChat binding, password change, account cancellation. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Every test logs in or binds against the backend, so it starts once before them.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * Reads a TextView's text as a String for exact comparison.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Taps the Me tab's settings entry and starts the SettingsActivity it requested.
     */
    private static SettingsActivity openSettings(MainActivity main) {
        main.findViewById(R.id.fs_tv_settings).performClick();
        return AppFlow.startNext(main, SettingsActivity.class);
    }

    /** Starts the screen settings started for a result; the caller hands the result back. */
    private static <T extends Activity> T startForResult(Activity from, Class<T> type, ShadowActivity.IntentForResult[] holder) {
        holder[0] = MeFlow.nextForResult(from, type);
        return AppFlow.start(holder[0].intent);
    }

    private static void returnResult(Activity from, ShadowActivity.IntentForResult started, Activity done) {
        // Delivers done's result code and data to from as the answer to the started intent.
        shadowOf(from).receiveResult(started.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    private static void confirm() {
        // Presses the sure button of the newest dialog, then idles so the work it posts has run
        // before the next check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.sure).performClick();
        AppFlow.idle();
    }

    @Test
    public void settingsShowAccountRowsClearCacheOpenAgreementsAndLogOut() {
        // A phone-registered user with no WeChat bound.
        MainActivity main = MeFlow.openMeAs("13800000001", "study123");
        SettingsActivity settings = openSettings(main);
        assertEquals("13800000001", text(settings, R.id.text_phone));
        // A bound phone row is not clickable, so it can't be rebound.
        assertFalse(settings.findViewById(R.id.layout_phone).isClickable());
        assertEquals("未绑定", text(settings, R.id.text_wechat));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_changepass).getVisibility());
        // Any cache size text passes; its value depends on the device.
        assertTrue(text(settings, R.id.cache_size).length() > 0);

        settings.findViewById(R.id.text_user_protocol).performClick();
        Intent agreement = AppFlow.nextStartedActivity(settings);
        assertEquals(CommonBrowseActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement row opens the in-app browser, and its extras carry the user-agreement
        // address.
        assertTrue(String.valueOf(agreement.getExtras()).contains("https://touch.edu.example/app/agreement/user"));

        settings.findViewById(R.id.layout_wipecache).performClick();
        assertEquals("是否清除手机内的缓存?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        confirm();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.logout).performClick();
        assertEquals("确认退出?", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
        confirm();
        // After logout is confirmed, settings finishes and the session is cleared.
        assertTrue(settings.isFinishing());
        assertFalse(UserSession.isLoggedIn());
        // Idling lets the Me tab refresh to its logged-out name.
        AppFlow.idle();
        assertEquals("登录 / 注册", text(main, R.id.fs_tv_name));
        // Logged out, settings show no account rows.
        SettingsActivity loggedOut = openSettings(main);
        assertEquals(View.GONE, loggedOut.findViewById(R.id.layout_phone).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.logout).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.layout_cancel_account).getVisibility());
    }

    @Test
    public void wechatUserBindsAPhoneWithTheSmsCode() {
        MainActivity main = AppFlow.launchMain();
        // Starting logged out lets the WeChat path perform the login below.
        AppFlow.logout();
        // Logged out, the Me tab's personal rows open the login chooser; WeChat answers its auth.
        MeFlow.openTab(main, 2).findViewById(R.id.fs_tv_message).performClick();
        AppFlow.startNext(main, LoginFirstActivity.class);
        // Delivers a WeChat auth reply with a login state and code; the await then expects the
        // session to become user 10004.
        MeFlow.deliverWechat(MeFlow.wechatAuthReply("login_-1", "wx-auth-701"));
        AppFlow.await("the WeChat login", () -> UserSession.getInstance().getUserId() == 10004);

        SettingsActivity settings = openSettings(main);
        // This user has no phone, so the row reads unbound and password change is hidden.
        assertEquals("未绑定", text(settings, R.id.text_phone));
        assertEquals(View.GONE, settings.findViewById(R.id.layout_changepass).getVisibility());
        settings.findViewById(R.id.layout_phone).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        PhoneBindActivity bind = startForResult(settings, PhoneBindActivity.class, started);
        EditText phone = (EditText) bind.findViewById(R.id.apb_et_phone);
        EditText code = (EditText) bind.findViewById(R.id.apb_et_code);

        // A seven-digit number is refused on the screen itself, so the toast is checked at once,
        // with no wait.
        phone.setText("1370000");
        bind.findViewById(R.id.apb_tv_send_code).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13700000004");
        bind.findViewById(R.id.apb_tv_send_code).performClick();
        AppFlow.await("the code sent", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // captchaFor reads the code the backend issued for this number, so the test can type a
        // wrong one and then the right one.
        String sent = TestBackend.store().captchaFor("13700000004");
        // 111111 is used only when the issued code is 000000, so the typed code always differs
        // from the real one.
        code.setText(sent.equals("000000") ? "111111" : "000000");
        bind.findViewById(R.id.apb_tv_bind).performClick();
        AppFlow.await("the wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code leaves the bind screen open.
        assertFalse(bind.isFinishing());

        code.setText(sent);
        bind.findViewById(R.id.apb_tv_bind).performClick();
        // The screen finishes only when binding succeeds.
        AppFlow.await("the phone bound", bind::isFinishing);
        // Handing the result back to settings is what refreshes its phone row.
        returnResult(settings, started[0], bind);
        assertEquals("13700000004", text(settings, R.id.text_phone));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.layout_changepass).getVisibility());
        // The backend's user record now carries the phone.
        assertEquals("13700000004", Json.str(TestBackend.store().userById(10004), "phone"));
    }

    @Test
    public void wechatIsBoundThroughWechatsAnswerAndAnExpiredCodeIsRefused() {
        // A phone user with no WeChat, used again by the password and back-button tests.
        MainActivity main = MeFlow.openMeAs("13700000006", "change666");
        SettingsActivity settings = openSettings(main);
        assertEquals("未绑定", text(settings, R.id.text_wechat));
        // No WeChat on the device: the row says so and asks nothing.
        settings.findViewById(R.id.layout_wechat).performClick();
        // The toast is checked at once, so the refusal happens on the device, with no request.
        assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());

        // The backend refuses this reply's code as expired, and the row must stay unbound.
        MeFlow.deliverWechat(MeFlow.wechatAuthReply("bind_10006", "wx-auth-000"));
        AppFlow.await("the expired code refused", () -> "微信授权已失效，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未绑定", text(settings, R.id.text_wechat));

        // A valid code for the same bind state completes the binding.
        MeFlow.deliverWechat(MeFlow.wechatAuthReply("bind_10006", "wx-auth-702"));
        AppFlow.await("WeChat bound", () -> "已绑定".equals(text(settings, R.id.text_wechat)));
        // Once bound, the WeChat row stops taking clicks.
        assertFalse(settings.findViewById(R.id.layout_wechat).isClickable());
        // The union id is saved both in the last_login preferences and on the backend's user.
        assertEquals("wxu-702", PreferenceHelper.getInstance().getString("last_login", "wxUnionId", ""));
        assertEquals("wxu-702", Json.str(TestBackend.store().userById(10006), "unionId"));
    }

    @Test
    public void passwordChangesOnlyWithTheOldPasswordAndMatchingNewOnes() {
        // The store's own user map, read directly and reset in finally.
        Map<String, Object> user = TestBackend.store().userById(10006);
        try {
            MainActivity main = MeFlow.openMeAs("13700000006", "change666");
            SettingsActivity settings = openSettings(main);
            settings.findViewById(R.id.layout_changepass).performClick();
            ChangePassActivity change = AppFlow.startNext(settings, ChangePassActivity.class);
            EditText oldPass = (EditText) change.findViewById(R.id.acp_et_old);
            EditText newPass = (EditText) change.findViewById(R.id.acp_et_new);
            EditText confirmPass = (EditText) change.findViewById(R.id.acp_et_confirm);

            // A three-character new password fails the six-character minimum on the screen, before
            // any request.
            oldPass.setText("change666");
            newPass.setText("abc");
            confirmPass.setText("abc");
            change.findViewById(R.id.acp_tv_submit).performClick();
            assertEquals("新密码至少6位", ShadowToast.getTextOfLatestToast());
            // The new passwords differ only in their last digit, and the mismatch is caught on the
            // screen as well.
            newPass.setText("newpass77");
            confirmPass.setText("newpass78");
            change.findViewById(R.id.acp_tv_submit).performClick();
            assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());
            // A wrong old password passes both screen checks and is refused by the backend, so
            // this one is awaited.
            oldPass.setText("wrong000");
            confirmPass.setText("newpass77");
            change.findViewById(R.id.acp_tv_submit).performClick();
            AppFlow.await("the wrong old password refused", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
            // The refused attempt left the stored password as it was.
            assertEquals("change666", Json.str(user, "password"));

            // With the right old password, the change succeeds and the screen finishes.
            oldPass.setText("change666");
            change.findViewById(R.id.acp_tv_submit).performClick();
            AppFlow.await("the password changed", change::isFinishing);
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
            assertEquals("newpass77", Json.str(user, "password"));
        } finally {
            // Puts the password back so later tests can log in as this user.
            user.put("password", "change666");
        }
    }

    @Test
    public void accountIsCancelledOnlyAfterTheAgreementIsAccepted() {
        // A separate user, since this test deletes it for good.
        MainActivity main = MeFlow.openMeAs("13700000005", "leave555");
        SettingsActivity settings = openSettings(main);
        settings.findViewById(R.id.layout_cancel_account).performClick();
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        CancelAccountActivity cancel = startForResult(settings, CancelAccountActivity.class, started);
        assertEquals("手机号：13700000005", text(cancel, R.id.aca_tv_account));
        // Step one reveals the cancellation agreement.
        cancel.findViewById(R.id.aca_tv_step_one).performClick();
        assertEquals(View.VISIBLE, cancel.findViewById(R.id.aca_ll_agreement).getVisibility());
        // Step two is refused until the agreement is ticked.
        cancel.findViewById(R.id.aca_tv_step_two).performClick();
        assertEquals("请先阅读《用户注销协议》", ShadowToast.getTextOfLatestToast());
        // The refused attempt has not removed the account.
        assertTrue(TestBackend.store().userById(10005) != null);

        cancel.findViewById(R.id.aca_ll_agree).performClick();
        cancel.findViewById(R.id.aca_tv_step_two).performClick();
        AppFlow.await("the account cancelled", () -> cancel.findViewById(R.id.aca_ll_result).getVisibility() == View.VISIBLE);
        // The done button finishes the screen and logs out.
        cancel.findViewById(R.id.aca_tv_fine).performClick();
        assertTrue(cancel.isFinishing());
        assertFalse(UserSession.isLoggedIn());
        // Given the cancel screen's result, settings finishes too.
        returnResult(settings, started[0], cancel);
        assertTrue(settings.isFinishing());
        // The backend no longer holds the user.
        assertNull(TestBackend.store().userById(10005));
        try {
            // The backend's own login must now throw ApiError for these credentials.
            TestBackend.store().login("13700000005", "leave555");
            throw new AssertionError("a cancelled account still logs in");
        } catch (ApiError expected) {
            // refused
        }
    }

    @Test
    public void backOnTheCancelledScreenLogsOutLikeTheDoneButton() {
        // Kept so the user can be put back after this test cancels it.
        Map<String, Object> user = TestBackend.store().userById(10006);
        try {
            MainActivity main = MeFlow.openMeAs("13700000006", "change666");
            SettingsActivity settings = openSettings(main);
            settings.findViewById(R.id.layout_cancel_account).performClick();
            ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
            CancelAccountActivity cancel = startForResult(settings, CancelAccountActivity.class, started);
            cancel.findViewById(R.id.aca_tv_step_one).performClick();
            cancel.findViewById(R.id.aca_ll_agree).performClick();
            cancel.findViewById(R.id.aca_tv_step_two).performClick();
            AppFlow.await("the account cancelled", () -> cancel.findViewById(R.id.aca_ll_result).getVisibility() == View.VISIBLE);
            // The back arrow on the result screen must act like the done button.
            cancel.findViewById(R.id.aca_iv_back).performClick();
            assertTrue(cancel.isFinishing());
            assertFalse("back left the app logged in to the cancelled account", UserSession.isLoggedIn());
            returnResult(settings, started[0], cancel);
            assertTrue(settings.isFinishing());
        } finally {
            // Re-adds the saved user only if the cancellation removed it, so it never appears
            // twice.
            if (TestBackend.store().userById(10006) == null) {
                TestBackend.store().table("users").add(user);
            }
        }
    }
}
