/*
 * Robolectric tests that drive the app as a user would, through the shared test backend and the
 * AppFlow and AudioFlow helpers. Each test launches the main screen, logs a user in and reaches an
 * album's lesson list. It then checks that list by view id and visible text: row counts, lock
 * icons, the buy tip, the sort order and which lesson URL has a playing player. The
 * package-visible text helpers are reused by other audio tests.
 */
package com.welrovex.jdxksuper.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.activity.StudyAudioVideoActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * E1: an album's lessons (StudyAudioActivity), reached from the bought list, and the rules of the
 * list: a not bought album shows the buy tip and keeps its paid lessons locked, the order can be
 * reversed and is kept, and a mixed album opens the audio-video screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StudyAudioTest {

    @BeforeClass
    public static void startBackend() {
        // Runs once for the class, so both tests work on the same backend store.
        TestBackend.start();
    }

    @Test
    public void boughtAlbumOpensItsLessonsFromTheBoughtTab() {
        TestBackend.store().markBought(10051, 101);
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13600000051", "audio051");
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(1).performClick();
        AppFlow.await("the bought album", () -> AppFlow.findViewByText(main.getWindow().getDecorView(), "古代思想十二讲", true) != null);
        View title = AppFlow.findViewByText(main.getWindow().getDecorView(), "古代思想十二讲", true);
        View parent = title;
        // Climbs from the title text to the row view that is a direct child of the ListView,
        // because performItemClick needs that row and its adapter position.
        while (!(parent.getParent() instanceof ListView)) {
            parent = (View) parent.getParent();
        }
        ListView bought = (ListView) parent.getParent();
        int position = bought.getPositionForView(parent);
        // Goes through the list's item-click path with the row's position and adapter id, as a tap
        // on the row would.
        bought.performItemClick(parent, position, bought.getItemIdAtPosition(position));

        StudyAudioActivity study = AudioFlow.next(main, StudyAudioActivity.class);
        AudioFlow.awaitLessons(study);
        ListView lessons = AudioFlow.lessons(study);
        // Six rows agree with the "共6节" header checked below; row 5 is the last lesson, and a
        // bought album shows it unlocked.
        assertEquals(6, AudioFlow.rows(lessons));
        assertEquals("第一讲 孔子：仁与礼", text(AudioFlow.row(lessons, 0), R.id.tai_tv_name));
        assertEquals("全部 (共6节)", text(study, R.id.safh_tv_course_count));
        assertEquals(View.GONE, study.findViewById(R.id.asa_try_root).getVisibility());
        assertEquals(View.GONE, AudioFlow.row(lessons, 5).findViewById(R.id.tai_iv_lock).getVisibility());
        assertTrue(text(study, R.id.study_progress_tv).matches("已学 \\d+%"));
        assertEquals(View.VISIBLE, study.findViewById(R.id.study_bottom_pdffile_layout).getVisibility());
        assertEquals(View.VISIBLE, study.findViewById(R.id.study_bottom_download_layout).getVisibility());
    }

    @Test
    public void notBoughtAlbumKeepsPaidLessonsLockedAndOrderIsKept() {
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13600000053", "audio053");
        String free = AudioFlow.lessonUrl(106, 10601);
        String paid = AudioFlow.lessonUrl(106, 10602);
        // Registers both lesson URLs with durations in ms (900000 is 15 min) so the players can
        // prepare them; 10601 is the free lesson and 10602 the paid one.
        AudioFlow.watchPlayers(free, 900000, paid, 880000);
        StudyAudioActivity study = AudioFlow.openAlbum(main, 106);
        ListView lessons = AudioFlow.lessons(study);

        assertEquals(View.VISIBLE, study.findViewById(R.id.asa_try_root).getVisibility());
        assertEquals("购买后解锁全部课程", text(study, R.id.saff_tv_footer));
        assertEquals(View.GONE, AudioFlow.row(lessons, 0).findViewById(R.id.tai_iv_lock).getVisibility());
        assertEquals(View.VISIBLE, AudioFlow.row(lessons, 1).findViewById(R.id.tai_iv_lock).getVisibility());
        // A tap on the locked paid row must start no player at all, checked both for its URL and
        // for any player.
        AudioFlow.tapRow(lessons, 1);
        AppFlow.advance(1000);
        assertNull(AudioFlow.playing(paid));
        assertTrue(!AudioFlow.anyPlaying());

        // The order is reversed and kept for the user's next visit.
        study.findViewById(R.id.safh_tv_chooose_sort).performClick();
        // One tap reverses the order, so row 0 becomes the album's last lesson and the free first
        // lesson moves to position 2 of three.
        assertEquals("倒序", text(study, R.id.safh_tv_chooose_sort));
        assertEquals("隋唐：盛世气象", text(AudioFlow.row(lessons, 0), R.id.tai_tv_name));
        // In this order the free lesson is the last row, and a tap still plays it.
        AudioFlow.tapRow(lessons, 2);
        AppFlow.advance(1000);
        assertNotNull(AudioFlow.playing(free));
        StudyAudioActivity again = AudioFlow.openAlbum(main, 106);
        assertEquals("倒序", text(again, R.id.safh_tv_chooose_sort));
        assertEquals("隋唐：盛世气象", text(AudioFlow.row(AudioFlow.lessons(again), 0), R.id.tai_tv_name));
        // Taps the sort again to set the order back to normal.
        again.findViewById(R.id.safh_tv_chooose_sort).performClick();

        // A mixed album opens the audio-video screen instead.
        StudyAudioActivity.startStudyAudioActivity(main, 108);
        AppFlow.await("the mixed album's screen", () -> {
            // Each getNextStartedActivity call takes one intent off the queue, so polling skips
            // intents until one names the audio-video screen.
            android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
            return next != null && next.getComponent() != null
                    && StudyAudioVideoActivity.class.getName().equals(next.getComponent().getClassName());
        });
    }

    static String text(View root, int id) {
        // Asserts the view exists so a wrong id fails with a clear message instead of a
        // NullPointerException in the cast.
        View view = root.findViewById(id);
        assertNotNull(view);
        return String.valueOf(((TextView) view).getText());
    }

    static String text(android.app.Activity activity, int id) {
        // Searches the activity's whole decor view rather than only its content layout.
        return text(activity.getWindow().getDecorView(), id);
    }
}
