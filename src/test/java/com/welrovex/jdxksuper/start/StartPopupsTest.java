/*
 * Robolectric tests for which dialog MainActivity shows after it starts: the event popup (popup id
 * 801) for user 10001, the book-VIP popup for user 10002 once that user has been granted days, and
 * the notification reminder when notifications are turned off. Before each test the backend's
 * "popupsSeen" table is emptied, so no popup counts as already seen. After each test, user 10002's
 * "bookVipExpireDate" is removed and the user is logged out. The helpers locate the event popup by
 * its fragment tag and the other dialogs by a view id that only they contain.
 */
package com.welrovex.jdxksuper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import server.Json;

/** A4: after the start, the event popup, or first the book-VIP popup, or the notification reminder. */
@RunWith(RobolectricTestRunner.class)
public class StartPopupsTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void nothingSeenYet() {
        // Without this, a seen-record written by an earlier test could keep the event popup from
        // appearing.
        TestBackend.store().table("popupsSeen").clear();
    }

    @After
    public void reset() {
        // Removes the field from user 10002 on the backend so the VIP state does not carry into
        // later tests.
        TestBackend.store().userById(10002).remove("bookVipExpireDate");
        AppFlow.logout();
    }

    private static DialogFragment eventPopup(MainActivity main) {
        // Returns null when no fragment with this tag is attached, which is what the second launch
        // in the event test expects.
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("eventDialogFragment");
    }

    private static boolean seen(long userId) {
        // Scans every row of the table; the -1 defaults mean a row missing "userId" or "popupId"
        // never matches.
        for (Map<String, Object> seen : TestBackend.store().table("popupsSeen")) {
            if (Json.lng(seen, "userId", -1) == userId && Json.lng(seen, "popupId", -1) == 801) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theEventPopupShowsItsPictureOnce() {
        AppFlow.loginAs("13800000001", "study123");
        MainActivity main = AppFlow.launchMain();
        // Both the fragment and its Dialog must exist, since a DialogFragment can be attached
        // before its dialog is created.
        AppFlow.await("the event popup", () -> eventPopup(main) != null && eventPopup(main).getDialog() != null);
        Dialog dialog = eventPopup(main).getDialog();
        assertTrue(dialog.isShowing());
        // A non-null drawable shows the event picture was actually loaded into the ImageView.
        assertNotNull(((ImageView) dialog.findViewById(R.id.dep_iv_pic)).getDrawable());
        // The app must report the view to the server; seen(10001) looks for the row with popup
        // 801.
        AppFlow.await("the popup marked seen", () -> seen(10001));
        dialog.findViewById(R.id.dep_tv_close).performClick();
        AppFlow.idle();
        assertFalse(dialog.isShowing());

        // Next time the server offers none: the app goes on to its notification reminder instead.
        notificationsOff();
        // Second launch with the same login; because popup 801 is now recorded as seen, the
        // reminder is expected instead.
        MainActivity again = AppFlow.launchMain();
        AppFlow.await("the reminder", () -> reminder() != null);
        assertNull(eventPopup(again));
    }

    @Test
    public void aBookVipRunningOutShowsItsDays() {
        // The grant of 2 days is made before login, so the popup text built at start carries the
        // number 2.
        TestBackend.store().markBookVip(10002, 2);
        AppFlow.loginAs("13800000002", "reader456");
        AppFlow.launchMain();
        AppFlow.await("the VIP popup", () -> vipDays() != null);
        assertEquals("恭喜你获得2天听好书会员", vipDays().getText().toString());
    }

    private static void notificationsOff() {
        NotificationManager notifications = (NotificationManager) AppFlow.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow makes NotificationManager report notifications as disabled, which is the
        // condition for the reminder.
        shadowOf(notifications).setNotificationsEnabled(false);
    }

    private static Dialog reminder() {
        // Null when no shown dialog contains the reminder's "open" button id.
        return AppFlow.shownDialogWith(R.id.dnp_tv_open);
    }

    private static TextView vipDays() {
        Dialog dialog = AppFlow.shownDialogWith(R.id.dfbv_tv_days);
        // Null-safe so the await lambda can poll it before the dialog exists.
        return dialog == null ? null : (TextView) dialog.findViewById(R.id.dfbv_tv_days);
    }

    @Test
    public void loggedOutWithNotificationsOffTheReminderShowsOnceAWeek() {
        // No login happens in this test, so the reminder is checked for a logged-out user.
        notificationsOff();
        AppFlow.launchMain();
        AppFlow.await("the reminder", () -> reminder() != null);
        // Dismisses the reminder through its cancel button, which should start the once-a-week
        // interval.
        reminder().findViewById(R.id.dnp_tv_cancel).performClick();

        // Clears Robolectric's record of shown dialogs; otherwise reminder() could find the dialog
        // from the first launch.
        ShadowDialog.reset();
        AppFlow.launchMain();
        // Gives the second launch 500 ms to show a reminder if it were going to; the clock is not
        // moved a week ahead, so none should appear.
        AppFlow.settle(500);
        assertNull(reminder());
    }
}
