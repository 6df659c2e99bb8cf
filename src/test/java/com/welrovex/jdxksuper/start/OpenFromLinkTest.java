/*
 * Covers two ways into the app: a browsable jdxk link resolves to JumpActivity, which starts the
 * launcher in a new task and finishes, and a push's extras pass from the launcher to the main
 * screen and through login to the book they name. The push test logs in through the screens and
 * logs out at the end.
 */
package com.welrovex.jdxksuper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.BookDetailV2Activity;
import com.welrovex.jdxksuper.activity.IndexActivity;
import com.welrovex.jdxksuper.activity.JumpActivity;
import com.welrovex.jdxksuper.activity.LoginActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A2: a web link opens the app's start; a push's extras reach the main screen, which opens the pushed item. */
@RunWith(RobolectricTestRunner.class)
public class OpenFromLinkTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void aLinkOpensTheLauncher() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jdxk://open?from=web"));
        link.addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolution goes through the package manager's manifest data, so this checks that the
        // link's intent filter points at JumpActivity.
        ResolveInfo target = AppFlow.app().getPackageManager().resolveActivity(link, 0);
        assertEquals(JumpActivity.class.getName(), target.activityInfo.name);

        // Made explicit so AppFlow starts exactly the resolved activity.
        link.setClassName(AppFlow.app(), target.activityInfo.name);
        Activity jump = AppFlow.start(link);
        Intent next = AppFlow.nextStartedActivity(jump);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(jump.isFinishing());
    }

    @Test
    public void aBookPushAsksToLogInThenOpensTheBook() {
        // pushType 1, eventType BOOK and source 402 ride on the launcher intent and are checked
        // again on the main screen and the chooser.
        Intent push = AppFlow.launcherIntent().putExtra("pushType", 1).putExtra("eventType", "BOOK")
                .putExtra("source", "402");
        Activity index = AppFlow.openLauncher(push);
        MainActivity main = AppFlow.startNext(index, MainActivity.class);
        assertEquals("402", main.getIntent().getStringExtra("source"));

        // Logged out: the login chooser comes first, carrying the push.
        LoginFirstActivity chooser = AppFlow.startNext(main, LoginFirstActivity.class);
        // The string source 402 arrives at the chooser as the long targetId 402; -1 would mean the
        // extra was missing.
        assertEquals(402L, chooser.getIntent().getLongExtra("targetId", -1));
        chooser.findViewById(R.id.tv_mobile_login_two).performClick();
        LoginActivity login = AppFlow.startNext(chooser, LoginActivity.class);
        ((EditText) login.findViewById(R.id.phone)).setText("13800000002");
        ((EditText) login.findViewById(R.id.password)).setText("reader456");
        login.findViewById(R.id.login).performClick();
        // Waits on the chooser finishing, since the chooser is what starts the pushed book after
        // login.
        AppFlow.await("login", chooser::isFinishing);

        Intent book = AppFlow.nextStartedActivity(chooser);
        assertEquals(BookDetailV2Activity.class.getName(), book.getComponent().getClassName());
        assertEquals(402L, book.getLongExtra("bookId", -1));
        // The main screen stays open beneath the book.
        assertFalse(main.isFinishing());
        AppFlow.logout();
    }
}
