/*
 * Checks two paths through album 101's lesson list. An owner taps a text lesson, which starts the
 * browser screen on a URL ending in its course id and gets a new study mark on the server. Picking
 * the third lesson from that page's course chooser updates the same page and adds another mark. A
 * user who has not bought the album sees a lock on a row and starts nothing by tapping it; after
 * logout, a tap starts the login screen. Mark counts are taken as baselines first, so existing
 * marks in the store do not affect the waits.
 */
package com.welrovex.jdxksuper.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * E2: a text lesson tapped on the album page opens its H5 page, is marked studied, and the
 * course list switches to another lesson; a locked lesson opens nothing and a logged-out user
 * is sent to log in.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonPageTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void textLessonOpensItsPageAndTheCourseListSwitchesLessons() {
        TestBackend.store().markBought(10051, 101);
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13600000051", "audio051");
        // Counting against a baseline keeps the check valid whatever marks the store already holds
        // for this user and course.
        int marksBefore = FloatPlayerTest.marks(10051, 10102);
        StudyAudioActivity study = AudioFlow.openAlbum(main, 101);
        // Row 1 is the second lesson, course 10102.
        AudioFlow.tapRow(AudioFlow.lessons(study), 1);

        BrowseActivity page = AudioFlow.next(study, BrowseActivity.class);
        assertEquals("第二讲 老子：道法自然", StudyAudioTest.text(page, R.id.browser_title));
        WebView web = webView(page.getWindow().getDecorView());
        // The loaded URL carries the lesson's course id as its last query parameter.
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("courseId=10102"));
        AppFlow.await("the lesson marked studied", () -> FloatPlayerTest.marks(10051, 10102) > marksBefore);

        page.findViewById(R.id.ab_default_course_all).performClick();
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertEquals("古代思想十二讲", StudyAudioTest.text(chooser.getWindow().getDecorView(), R.id.pbl_title));
        ListView courses = (ListView) chooser.findViewById(R.id.pbl_list);
        // The chooser lists the album's six courses.
        assertEquals(6, courses.getCount());
        int thirdBefore = FloatPlayerTest.marks(10051, 10103);
        // Index 2 is the third course, 10103; the assertions below show the same page and web view
        // switching to it rather than a new screen starting.
        AudioFlow.tapRow(courses, 2);
        assertEquals("第三讲 墨子：兼爱非攻", StudyAudioTest.text(page, R.id.browser_title));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("courseId=10103"));
        AppFlow.await("the new lesson marked studied", () -> FloatPlayerTest.marks(10051, 10103) > thirdBefore);
    }

    @Test
    public void lockedLessonOpensNothingAndLoggedOutUsersLogIn() {
        // User 13600000053 has no purchase seeded in this test, so the album's paid lessons stay
        // locked.
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13600000053", "audio053");
        StudyAudioActivity study = AudioFlow.openAlbum(main, 101);
        ListView lessons = AudioFlow.lessons(study);
        assertEquals(View.VISIBLE, AudioFlow.row(lessons, 2).findViewById(R.id.tai_iv_lock).getVisibility());
        AudioFlow.tapRow(lessons, 2);
        // A locked lesson starts no screen at all.
        assertNull(shadowOf(study).getNextStartedActivity());

        AppFlow.logout();
        // After logout even the first row, tapped without a lock check, starts the login screen.
        AudioFlow.tapRow(lessons, 0);
        Intent next = shadowOf(study).getNextStartedActivity();
        assertEquals(LoginFirstActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Searches the view tree depth first and returns the first WebView found, or null when there
     * is none.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
