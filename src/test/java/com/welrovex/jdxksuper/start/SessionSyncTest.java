/*
 * Robolectric tests, run against the test backend, for what happens around a session once the app
 * has started. One test checks that study time is uploaded when the app returns to the foreground;
 * the other checks that the login token and the profile name are renewed after MainActivity
 * launches. leaveAndComeBack fakes the trip to the background by changing the process importance
 * the shadowed ActivityManager reports before the activity is stopped and again before it
 * restarts. Both tests log in as user 10001, so the @After hook restores that user's nick on the
 * backend and logs out before the next test runs.
 */
package com.welrovex.jdxksuper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.util.PreferenceHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.Map;

import server.Json;

/** A6: study time goes up when the app comes back; the token and the profile are renewed after the start. */
@RunWith(RobolectricTestRunner.class)
public class SessionSyncTest {

    /**
     * Value that reset() writes back into user 10001's "nick" after the token test has renamed
     * that user on the server.
     */
    private static final String NICK = "学习者小林";

    @BeforeClass
    public static void startBackend() {
        // Started once for the class, so both tests share the same backend store.
        TestBackend.start();
    }

    @After
    public void reset() {
        // Undoes the rename made in theTokenAndTheProfileAreRenewedAfterTheStart, so whichever
        // test runs next sees the original nick.
        TestBackend.store().userById(10001).put("nick", NICK);
        AppFlow.logout();
    }

    private static String pref(String key) {
        // The "" default makes a missing key read as an empty string rather than null, so
        // token.equals(...) in the token test cannot throw.
        return PreferenceHelper.getInstance().getString("last_login", key, "");
    }

    /** The app leaves the screen (the process is no longer in front) and comes back. */
    private static void leaveAndComeBack(ActivityController<MainActivity> main) {
        ActivityManager manager = (ActivityManager) AppFlow.app().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                AppFlow.app().getPackageName(), android.os.Process.myPid(), null);
        // The process is reported as cached before pause/stop, so anything that queries running
        // processes while the activity stops sees the app as no longer in front.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        main.pause().stop();
        // The process is flipped back to foreground before restart/resume, so the return is
        // observed as the app coming back.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(manager).setProcesses(Collections.singletonList(process));
        main.restart().start().resume();
        // Runs the work queued by the lifecycle calls before the caller goes on.
        AppFlow.idle();
    }

    @Test
    public void studyTimeIsUploadedWhenTheAppComesBack() throws Exception {
        AppFlow.loginAs("13800000001", "study123");
        ActivityController<MainActivity> main = AppFlow.controllerOf(AppFlow.launchMain());
        Map<String, Object> user = TestBackend.store().userById(10001);
        // The first round trip lets any time counted before this test be uploaded, so it is not
        // mixed into the measurement below.
        leaveAndComeBack(main);
        // Time from before this test's first start may go up now.
        AppFlow.settle(1000);
        // The baseline is read only after settling, so the later check counts only the time
        // accrued during the sleep.
        long before = Json.lng(user, "studySeconds", 0);

        // Thread.sleep waits in real time, not scheduler time; 2100 ms leaves 100 ms of margin
        // over the 2 seconds the upload is expected to add.
        Thread.sleep(2100);
        leaveAndComeBack(main);
        // A missing "studySeconds" reads as 0; for example, a baseline of 40 needs the stored
        // value to reach at least 42.
        AppFlow.await("the study time upload", () -> Json.lng(user, "studySeconds", 0) >= before + 2);
        // The -1 defaults mean an absent key fails the check; both local counters must exist and
        // be exactly 0 after the upload.
        AppFlow.await("the counters cleared",
                () -> PreferenceHelper.getInstance().getLong("last_login", "total_time", -1) == 0
                        && PreferenceHelper.getInstance().getLong("last_login", "loast_time", -1) == 0);
    }

    @Test
    public void theTokenAndTheProfileAreRenewedAfterTheStart() {
        AppFlow.loginAs("13800000001", "study123");
        // The token from the login, captured before launch so a later renewal can be detected by
        // inequality.
        String token = pref("token");
        AppFlow.launchMain();
        // Changed elsewhere (another device).
        TestBackend.store().userById(10001).put("nick", "小林");
        // Moves the scheduler 1500 ms so the work scheduled after the start can run.
        AppFlow.advance(1500);
        AppFlow.await("a new token", () -> !token.equals(pref("token")));
        // The renewed local token must be the one the backend now treats as current.
        assertEquals(TestBackend.store().currentToken(), pref("token"));
        AppFlow.await("the new name", () -> "小林".equals(pref("name")));
        // The new token must still resolve to a user on the backend.
        assertNotEquals(null, TestBackend.store().userByToken(pref("token")));
    }
}
