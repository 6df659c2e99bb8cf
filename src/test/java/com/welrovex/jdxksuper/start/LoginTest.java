/*
 * Exercises login under Robolectric: phone and password through the chooser and login screens, the
 * login screen's local checks and the server's refusal, and both WeChat buttons with no WeChat app
 * installed. openChooserFromMeTab reaches the chooser from the main screen's third tab and is also
 * used by the password reset test. Tests that log in call AppFlow.logout at the end so later tests
 * start logged out.
 */
package com.welrovex.jdxksuper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.LoginActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.global.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

/** A7 (WeChat login, here with no WeChat app) and A8 (phone + password login). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** The "me" tab's header opens the login chooser while logged out. */
    static LoginFirstActivity openChooserFromMeTab(MainActivity main) {
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(2).performClick();
        // Lets the tab switch finish before the header of the page now shown is clicked.
        AppFlow.idle();
        main.findViewById(R.id.fs_ll_header).performClick();
        return AppFlow.startNext(main, LoginFirstActivity.class);
    }

    @Test
    public void phoneLoginLogsInTellsEveryPageAndClosesTheLoginScreens() {
        MainActivity main = AppFlow.launchMain();
        LoginFirstActivity chooser = openChooserFromMeTab(main);
        chooser.findViewById(R.id.tv_mobile_login_two).performClick();
        LoginActivity login = AppFlow.startNext(chooser, LoginActivity.class);
        // Counts the user-change broadcast; the receiver is registered on the application context
        // before the login click, so the broadcast sent on login is counted, and exactly one is
        // expected below.
        final AtomicInteger userChanges = new AtomicInteger();
        AppFlow.app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                userChanges.incrementAndGet();
            }
        }, new IntentFilter("com.welrovex.jdxk.changeuser"));

        ((EditText) login.findViewById(R.id.phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.password)).setText("study123");
        login.findViewById(R.id.login).performClick();
        // Waits for the login screen to finish, then idles so the chooser's finish and the main
        // screen's reaction to the broadcast are processed before the checks.
        AppFlow.await("login", login::isFinishing);
        AppFlow.idle();

        assertTrue(chooser.isFinishing());
        assertEquals(1, userChanges.get());
        assertTrue(UserSession.isLoggedIn());
        assertEquals(10001L, UserSession.getInstance().getUserId());
        // The same id is asserted in the app's session and in the test backend's current user, so
        // client and server agree on who logged in.
        assertEquals(10001L, ((Number) TestBackend.store().currentUser().get("id")).longValue());
        // The main screen heard the change: back on the home tab.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("recommend_course").isVisible());
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("settings").isVisible());

        // The chooser now names the last login.
        LoginFirstActivity again = AppFlow.start(LoginFirstActivity.class);
        // A fresh chooser shows the name of the account that logged in last.
        assertEquals(View.VISIBLE, again.findViewById(R.id.lf_ll_login_status).getVisibility());
        assertEquals("学习者小林", ((TextView) again.findViewById(R.id.lf_tv_login_status)).getText().toString());
        AppFlow.logout();
    }

    @Test
    public void wrongPasswordShowsTheErrorAndEmptyFieldsAreRefused() {
        LoginActivity login = AppFlow.start(LoginActivity.class);
        EditText phone = (EditText) login.findViewById(R.id.phone);
        EditText password = (EditText) login.findViewById(R.id.password);
        phone.setText("");
        // The two empty-field toasts are read straight after each click, without waiting, and come
        // in order: the phone is checked before the password.
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000001");
        login.findViewById(R.id.login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

        // Reset so the await below waits for the toast carrying the server's answer rather than
        // finding the earlier one.
        ShadowToast.reset();
        password.setText("wrong-password");
        login.findViewById(R.id.login).performClick();
        AppFlow.await("the error", () -> ShadowToast.getLatestToast() != null);
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }

    @Test
    public void wechatLoginSaysWeChatIsMissing() {
        MainActivity main = AppFlow.launchMain();
        LoginFirstActivity chooser = openChooserFromMeTab(main);
        chooser.findViewById(R.id.layout_wechat_two).performClick();
        // The toast is read right after the click; the chooser and the login screen's WeChat
        // button give the same message.
        assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        chooser.findViewById(R.id.tv_mobile_login_two).performClick();
        LoginActivity login = AppFlow.startNext(chooser, LoginActivity.class);
        login.findViewById(R.id.al_tv_wechatlogin).performClick();
        assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());
        assertFalse(chooser.isFinishing());
        assertFalse(UserSession.isLoggedIn());
    }
}
