/*
 * Checks the Bought tab of the main screen under Robolectric. The first test marks purchases for
 * user 10006 in the test backend, logs in, and switches the bottom bar to tab 1. It then reads the
 * courses and live-courses pages through MeFlow's row helpers and checks each row's texts and
 * which screen a tap starts, with which id extra. The second test logs in an account with nothing
 * bought and checks that the empty state's button moves the main screen from the Me fragment to
 * the recommend fragment.
 */
package com.welrovex.jdxksuper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.LiveDetailActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.StudyActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.activity.VideoDetailV2Activity;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** K9: the Bought tab's courses and live courses. */
@RunWith(RobolectricTestRunner.class)
public class BoughtTest {

    /**
     * The backend is started once for the class, before any test. Both tests seed or read data
     * through it.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** The root view of the Bought tab's page i (0 courses, 1 live courses), shown. */
    private static View page(MainActivity main, int i) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.fb_nsvp_viewpager);
        // Passing false makes the page switch without smooth scrolling. The idle call follows, so
        // the switch's queued work has run before rootView is read.
        pager.setCurrentItem(i, false);
        AppFlow.idle();
        // The adapter's item i is cast to BaseLoadListFragment, so both pages of this pager must
        // be that fragment type.
        return ((BaseLoadListFragment) ((TitledFragmentPagerAdapter<?>) pager.getAdapter()).getItem(i)).rootView;
    }

    private static ListView list(MainActivity main, int i) {
        return (ListView) page(main, i).findViewById(R.id.listview);
    }

    /**
     * Returns one string per data row, in row order, read from the TextView with the given id. The
     * rows come from MeFlow.rows, which binds new views through the adapter, so the text reflects
     * adapter data rather than what is on screen.
     */
    private static List<String> column(ListView list, int id) {
        List<String> out = new ArrayList<>();
        for (View row : MeFlow.rows(list)) {
            out.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static Intent clickAndAwaitStart(MainActivity main, ListView list, int row) {
        MeFlow.clickRow(list, row);
        // A one-element array carries the intent out of the lambda, because a lambda may capture
        // only effectively final locals. The wait's condition stores each intent it fetches, so
        // the one that ended the wait is returned.
        Intent[] started = new Intent[1];
        AppFlow.await("a screen started", () -> (started[0] = AppFlow.nextStartedActivity(main)) != null);
        return started[0];
    }

    @Test
    public void boughtCoursesAndLivesListAndOpenTheirPages() {
        // The expected order is the reverse of the order in which purchases are marked. Video 201
        // is row 0, album 102 is row 1 and album 101 is row 2. Live 303 appears only on the lives
        // page.
        TestBackend.store().markBought(10006, "ALBUM", 101);
        TestBackend.store().markBought(10006, "ALBUM", 102);
        TestBackend.store().markBought(10006, "VIDEO", 201);
        TestBackend.store().markBought(10006, "LIVE", 303);
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13700000006", "change666");
        MeFlow.openTab(main, 1);

        ListView courses = list(main, 0);
        // The wait needs three rows, and only three are asserted.
        AppFlow.await("the bought courses", () -> MeFlow.rowCount(courses) >= 3);
        List<String> titles = column(courses, R.id.ibl_tv_title);
        assertEquals("艺术史十五讲（视频）", titles.get(0));
        assertEquals("世界史入门", titles.get(1));
        assertEquals("古代思想十二讲", titles.get(2));
        assertEquals("共6节课", column(courses, R.id.ibl_tv_count).get(2));

        // Each course kind opens its own screen: the video opens VideoDetailV2Activity with
        // videoId 201, album 102 opens StudyActivity and album 101 opens StudyAudioActivity. The
        // default of -1 makes a missing extra fail the equality.
        Intent video = clickAndAwaitStart(main, courses, 0);
        assertEquals(VideoDetailV2Activity.class.getName(), video.getComponent().getClassName());
        assertEquals(201L, video.getLongExtra("videoId", -1));
        Intent text = clickAndAwaitStart(main, courses, 1);
        assertEquals(StudyActivity.class.getName(), text.getComponent().getClassName());
        assertEquals(102L, text.getLongExtra("albumId", -1));
        Intent audio = clickAndAwaitStart(main, courses, 2);
        assertEquals(StudyAudioActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals(101L, audio.getLongExtra("albumId", -1));

        // Page 1 holds the live courses. Its rows use a separate set of view ids (ibll_*).
        ListView lives = list(main, 1);
        AppFlow.await("the bought lives", () -> MeFlow.rowCount(lives) >= 1);
        assertEquals("丝绸之路上的商旅", column(lives, R.id.ibll_tv_title).get(0));
        assertEquals("可看回放", column(lives, R.id.ibll_tv_status).get(0));
        assertEquals("共2节课", column(lives, R.id.ibll_tv_count).get(0));
        Intent live = clickAndAwaitStart(main, lives, 0);
        assertEquals(LiveDetailActivity.class.getName(), live.getComponent().getClassName());
        assertEquals(303L, live.getLongExtra("liveId", -1));
    }

    @Test
    public void nothingBoughtOffersToGoDiscover() {
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13900000003", "newuser789");
        MeFlow.openTab(main, 1);
        View courses = page(main, 0);
        View go = courses.findViewById(R.id.empty_tv_no_data_button);
        // go::isShown is the wait's condition, so the check passes only once the empty-state
        // button is actually displayed.
        AppFlow.await("the empty state", go::isShown);
        assertEquals("去逛逛", ((TextView) go).getText().toString());
        go.performClick();
        AppFlow.idle();
        // After the tap, the recommend fragment must be visible and the Me fragment hidden. The
        // idle call before this lets the fragment switch finish.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("recommend_course").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("my").isHidden());
    }
}
