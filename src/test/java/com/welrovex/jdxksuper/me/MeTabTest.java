/*
 * Checks the Me tab in two states. Logged in, it checks the profile name and the unread-message
 * dot, then taps each entry and compares the class of the next started screen. Logged out, it
 * checks the placeholder name and the hidden dot. It also checks that settings still opens
 * directly while the coupon entry and the header lead to the login chooser, whose agreement text
 * holds two clickable links.
 */
package com.welrovex.jdxksuper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CollectListActivity;
import com.welrovex.jdxksuper.activity.CommonBrowseActivity;
import com.welrovex.jdxksuper.activity.CouponActivity;
import com.welrovex.jdxksuper.activity.DownLoadedActivity;
import com.welrovex.jdxksuper.activity.FeedbackActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.MyMessageActivity;
import com.welrovex.jdxksuper.activity.MyOpinionsActivity;
import com.welrovex.jdxksuper.activity.SettingsActivity;
import com.welrovex.jdxksuper.activity.StudyRecordActivity;
import com.welrovex.jdxksuper.activity.UserInfoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** K1: the Me tab, logged in and logged out. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * Clicks the entry and compares the class name of the next recorded start. When nothing was
     * started, null is compared instead, so the test fails on the assertion rather than with a
     * NullPointerException.
     */
    private static void assertOpens(MainActivity main, int entry, Class<?> screen) {
        main.findViewById(entry).performClick();
        Intent next = AppFlow.nextStartedActivity(main);
        assertEquals(screen.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void meTabShowsProfileUnreadDotAndOpensEachEntry() {
        MainActivity main = MeFlow.openMeAs("13800000001", "study123");
        TextView name = (TextView) main.findViewById(R.id.fs_tv_name);
        assertEquals("学习者小林", name.getText().toString());
        // 10001 has unread messages in the data: the tab fetches the count and shows the dot.
        AppFlow.await("the unread dot", () -> main.findViewById(R.id.fs_iv_message_dot).getVisibility() == View.VISIBLE);

        // Each check reads the next start recorded after its own click, in the order listed.
        assertOpens(main, R.id.fs_ll_header, UserInfoActivity.class);
        assertOpens(main, R.id.fs_tv_message, MyMessageActivity.class);
        assertOpens(main, R.id.fs_tv_study_record, StudyRecordActivity.class);
        assertOpens(main, R.id.fs_tv_ideas, MyOpinionsActivity.class);
        assertOpens(main, R.id.fs_tv_collect, CollectListActivity.class);
        assertOpens(main, R.id.fs_tv_download, DownLoadedActivity.class);
        assertOpens(main, R.id.fs_tv_coupon, CouponActivity.class);
        assertOpens(main, R.id.fs_tv_feedback, FeedbackActivity.class);
        assertOpens(main, R.id.fs_tv_settings, SettingsActivity.class);
    }

    @Test
    public void loggedOutPersonalEntriesAskForLoginWhoseAgreementsOpen() {
        MainActivity main = AppFlow.launchMain();
        // The logout comes after launch, so the Me tab is opened in the logged-out state.
        AppFlow.logout();
        MeFlow.openTab(main, 2);
        assertEquals("登录 / 注册", ((TextView) main.findViewById(R.id.fs_tv_name)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.fs_iv_message_dot).getVisibility());
        // Open pages stay open; personal ones go to the login chooser.
        assertOpens(main, R.id.fs_tv_settings, SettingsActivity.class);
        // The coupon entry needs a login, so it starts the login chooser instead of
        // CouponActivity.
        assertOpens(main, R.id.fs_tv_coupon, LoginFirstActivity.class);
        main.findViewById(R.id.fs_ll_header).performClick();
        // startNext returns the chooser activity itself, so its views can be queried.
        LoginFirstActivity chooser = AppFlow.startNext(main, LoginFirstActivity.class);
        TextView protocol = (TextView) chooser.findViewById(R.id.login_tv_protocol);
        Spanned text = (Spanned) protocol.getText();
        // The spans are taken over the whole protocol text, and there must be exactly two links.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // Calling onClick on the second span acts like a tap on that link.
        links[1].onClick(protocol);
        Intent browse = AppFlow.nextStartedActivity(chooser);
        assertEquals(CommonBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // The extras are searched as one string, so the privacy agreement address must appear in
        // some extra, whatever its key.
        assertTrue(browse.getExtras().toString().contains("https://touch.app.example/app/agreement/privacy"));
    }
}
