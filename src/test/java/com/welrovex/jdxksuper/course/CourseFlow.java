package com.welrovex.jdxksuper.course;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.MainActivity;


import server.Json;

/**
 * Steps the course and purchase tests share. Each test that buys, signs up, shares or redeems
 * does so as a new user of its own (newUser), so what it changes in the stand-in reaches no other
 * test; user 10001 of the data is used only to look (its coupons lead to the package pages).
 */
final class CourseFlow {

    static final String PASSWORD = "course123";

    private CourseFlow() {
    }

    /** A new user in the stand-in (a test's own call); returns its phone. Its id: userId(phone). */
    static String newUser() {
        long n = TestBackend.store().nextId();
        String phone = "137" + String.format("%08d", n % 100000000L);
        TestBackend.store().insert("users", Json.obj("phone", phone, "password", PASSWORD, "nick", "购课同学" + n,
                "avatar", "", "gender", "", "uno", "U" + n, "unionId", "", "points", 0, "studySeconds", 0,
                "latestStudyTime", 0));
        return phone;
    }

    static long userId(String phone) {
        return Json.lng(TestBackend.store().userByPhone(phone), "id", -1);
    }

    /** The app from its launcher to MainActivity, then logged in as phone through the login screen. */
    static MainActivity startAs(String phone, String password) {
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs(phone, password);
        return main;
    }

    /** Taps the home feed's card with that title and opens the course page it starts. */
    static CourseDetailActivity openFromHome(MainActivity main, String title) {
        ListView feed = (ListView) main.findViewById(R.id.listview);
        ListAdapter adapter = feed.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, feed);
            if (adapter.getItemViewType(i) == 4 && AppFlow.findViewByText(row, title, true) != null) {
                forgetStarted();
                feed.performItemClick(row, i, adapter.getItemId(i));
                CourseDetailActivity page = AppFlow.start(expectStarted(CourseDetailActivity.class));
                awaitText(page, title);
                return page;
            }
        }
        throw new AssertionError("the home feed has no card " + title);
    }

    /** The course page as the app's pages start it (CourseDetailActivity.startCourseDetailActivity). */
    static CourseDetailActivity openAlbum(long albumId) {
        Intent intent = new Intent(AppFlow.app(), CourseDetailActivity.class);
        intent.putExtra("albumId", albumId);
        CourseDetailActivity page = AppFlow.start(intent);
        AppFlow.await("the course page of " + albumId,
                () -> ((ListView) page.findViewById(R.id.list_course_detail)).getAdapter().getCount() > 0);
        // The super-free and sales-feature answers (badge, share offer, gift, group buy) come
        // after the detail's.
        AppFlow.await("the offers of the course page of " + albumId, () -> AppFlow.field(page, "superFree") != null
                && AppFlow.field(page, "salesFeature") != null);
        AppFlow.settle(300);
        return page;
    }

    static boolean visible(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** All visible texts of a screen, joined by "|". */
    static String screen(Activity activity) {
        return String.join("|", AppFlow.texts(activity.getWindow().getDecorView()));
    }

    static void awaitText(Activity activity, String text) {
        AppFlow.await("\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> screen(activity).contains(text));
    }

    /** The dialog shown last (AppFlow.topDialog), which must be showing. */
    static Dialog dialog() {
        return AppFlow.topDialog();
    }

    static String dialogText() {
        return String.join("|", AppFlow.texts(dialog().getWindow().getDecorView()));
    }

    /** Lays a list out on a phone-sized area so its rows exist as views. */
    static ListView laidOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    /** Forgets the screens started so far, so expectStarted sees only what comes next. */
    static void forgetStarted() {
        while (AppFlow.nextStartedActivity() != null) {
            // dropped
        }
    }

    /**
     * The intent of the first screen of that type started since forgetStarted (waiting for it, as
     * some are started from an answer of the stand-in), or an AssertionError.
     */
    static Intent expectStarted(Class<?> type) {
        StringBuilder seen = new StringBuilder();
        Intent[] found = new Intent[1];
        AppFlow.waitFor(() -> {
            Intent intent;
            while ((intent = AppFlow.nextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
                seen.append(intent).append(' ');
            }
            return false;
        }, AppFlow.TIMEOUT_MS);
        if (found[0] != null) {
            return found[0];
        }
        throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + seen);
    }
}
