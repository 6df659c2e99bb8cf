/*
 * Drives a live course's detail screen, opened from the home feed. openFromFeed scans the feed
 * adapter for the item that shows a title, clicks it and starts the LiveDetailActivity that the
 * click requested. It returns only once the lesson list has rows and the sign-up count is shown.
 * lessons and rows read that list back as "title state" strings. Each test ends with close and
 * logout, so a finished screen doesn't react to later tests and the next test logs in fresh.
 */
package com.welrovex.jdxksuper.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.AliLiveActivity;
import com.welrovex.jdxksuper.activity.LiveDetailActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** G2: a live course's page: its lessons by state, its intro, signing up and entering a lesson. */
@RunWith(RobolectricTestRunner.class)
public class LiveDetailTest {

    /**
     * The backend must run before any test logs in; it starts once for the class.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** Opens the live course that the home feed's live section shows with title. */
    static LiveDetailActivity openFromFeed(MainActivity main, String title) {
        // The home feed is the main screen's R.id.listview.
        ListView feed = (ListView) main.findViewById(R.id.listview);
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            // Each item is inflated fresh with a null convertView, so the text search works
            // whatever the list has scrolled to.
            if (AppFlow.findViewByText(feed.getAdapter().getView(i, null, feed), title, true) != null) {
                // The click passes the position as the item id too, as the feed's listener
                // receives it.
                feed.performItemClick(feed.getAdapter().getView(i, null, feed), i, i);
                // startNext builds the detail screen from the intent the click asked main to
                // start.
                LiveDetailActivity detail = AppFlow.startNext(main, LiveDetailActivity.class);
                // The tests read both the lesson rows and the sign-up count, so the wait covers
                // both before returning.
                AppFlow.await("the live course", () -> lessons(detail).getCount() > 0
                        && detail.findViewById(R.id.tv_bought_count).isShown());
                return detail;
            }
        }
        // Reached only when no feed item shows the title.
        throw new AssertionError("the feed shows no " + title);
    }

    static ListView lessons(LiveDetailActivity detail) {
        // The course's lessons live in R.id.fli_list.
        return (ListView) detail.findViewById(R.id.fli_list);
    }

    /** "title state" of each lesson row. */
    static List<String> rows(ListView lessons) {
        // For each adapter position, the title and state texts are joined by one space, e.g. "3.
        // 如何做笔记 直播中".
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < lessons.getAdapter().getCount(); i++) {
            android.view.View row = lessons.getAdapter().getView(i, null, lessons);
            rows.add(((TextView) row.findViewById(R.id.lir_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.lir_state)).getText());
        }
        return rows;
    }

    /**
     * Home feed → the free live course: its lessons with their states, the intro rendered by the
     * component library, the free price; tapping the lesson on air signs up and enters its room.
     */
    @Test
    public void liveCourseShowsLessonsAndIntroAndALessonEntersItsRoom() {
        // Clears the viewer's sign-up to live 304 so the tap below signs them up anew.
        LiveFlow.resetViewer(LiveFlow.VIEWER_ID, 304);
        MainActivity main = LiveFlow.launchAs(LiveFlow.VIEWER_PHONE, LiveFlow.VIEWER_PASSWORD);
        LiveDetailActivity detail = openFromFeed(main, "大咖直播间");

        assertEquals("大咖直播间", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());
        // Four lessons, matching the four rows checked next.
        assertEquals("共4课时", ((TextView) detail.findViewById(R.id.as_course_count)).getText().toString());
        // The rows come in adapter order, each with the state the course's data gives it.
        assertEquals(Arrays.asList("1. 读书的方法 看回放", "2. 写作的习惯 已结束", "3. 如何做笔记 直播中", "4. 时间管理 未开始"),
                rows(lessons(detail)));
        assertEquals("免费", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
        assertEquals("已有3200人报名", ((TextView) detail.findViewById(R.id.tv_bought_count)).getText().toString());
        // Page 1 of the pager is the intro; the switch is unanimated and the looper is idled, so
        // its fragment has rendered before its texts are read.
        ViewPager pager = (ViewPager) detail.findViewById(R.id.as_content_vp);
        pager.setCurrentItem(1, false);
        AppFlow.idle();
        // The pager's texts are the failure message, so a miss shows what was rendered instead.
        assertTrue(AppFlow.texts(pager).toString(), AppFlow.texts(pager).stream()
                .anyMatch(t -> t.contains("每周一场直播，大咖在直播间里讲方法")));

        ListView lessons = lessons(detail);
        // Position 2 is the third row, the lesson on air.
        lessons.performItemClick(lessons.getAdapter().getView(2, null, lessons), 2, 2);
        Intent[] room = new Intent[1];
        // The assignment inside the condition keeps the first started intent for the checks after
        // the wait.
        AppFlow.await("the room", () -> (room[0] = AppFlow.nextStartedActivity(detail)) != null);
        assertEquals(AliLiveActivity.class.getName(), room[0].getComponent().getClassName());
        // Extras read as "id index title": live 304, lesson index 2.
        assertEquals("304 2 如何做笔记", LiveFlow.room(room[0]));
        close(detail);
        AppFlow.logout();
    }

    /** A paid live course not bought: its lessons ask to buy first; buying orders it unpaid. */
    @Test
    public void paidLiveCourseStaysLockedUntilBought() {
        // No reset here: the check only needs the course to be unbought by this viewer.
        MainActivity main = LiveFlow.launchAs(LiveFlow.VIEWER_PHONE, LiveFlow.VIEWER_PASSWORD);
        LiveDetailActivity detail = openFromFeed(main, "宋代文人的日常生活");
        ListView lessons = lessons(detail);
        ShadowToast.reset();
        // Tapping the first lesson of an unbought paid course must only raise a toast.
        lessons.performItemClick(lessons.getAdapter().getView(0, null, lessons), 0, 0);
        assertEquals("请先购买课程", ShadowToast.getTextOfLatestToast());
        // Null means the locked tap started no screen.
        assertEquals(null, AppFlow.nextStartedActivity(detail));

        assertEquals("19.9元", ((TextView) detail.findViewById(R.id.tv_price)).getText().toString());
        // The buy button starts the pay screen for the course itself.
        detail.findViewById(R.id.tv_pay).performClick();
        Intent[] pay = new Intent[1];
        AppFlow.await("the pay screen", () -> (pay[0] = AppFlow.nextStartedActivity(detail)) != null);
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        // The pay screen is started for item 301, the id this course has in the backend's data.
        assertEquals(301, pay[0].getLongExtra("itemId", 0));
        close(detail);
        AppFlow.logout();
    }

    /** Destroys a screen this test opened, so it doesn't answer later tests' broadcasts. */
    static void close(android.app.Activity... screens) {
        for (android.app.Activity screen : screens) {
            AppFlow.controllerOf(screen).pause().stop().destroy();
        }
        AppFlow.idle();
    }
}
