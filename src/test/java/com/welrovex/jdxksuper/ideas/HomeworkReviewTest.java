/*
 * Opens the audio homework review from a push and checks the classmates' answers, then clip
 * playback and the back path. A MainActivity started with the push's extras starts
 * StudentReviewActivity, whose rows are then found by the name they show. Tapping a clip must show
 * the playing icon, and tapping a second one must switch the first back to its idle icon, so only
 * one clip plays at a time. Back then starts StudyAudioActivity for the album named in the push.
 */
package com.welrovex.jdxksuper.ideas;

import static com.welrovex.jdxksuper.ideas.PunchWallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.StudentReviewActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Job I6: a homework push opens the classmates' spoken answers; a clip plays after it is fetched,
 * and starting another stops it; back goes on to the lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeworkReviewTest {

    /**
     * Started once for the class, so the question, answers and clips the test reads come from the
     * same store.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void pushOpensClassmatesAnswersAndOneClipPlaysAtATime() {
        // The device plays the clips (MP3s of the stand-in, 65 s).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
        AppFlow.launchMain();
        AppFlow.loginAs("13800000001", "study123");
        // The notification opens MainActivity with the push's extras.
        MainActivity pushed = AppFlow.start(new Intent(AppFlow.app(), MainActivity.class)
                .putExtra("pushType", 1).putExtra("eventType", "AUDIO_HOMEWORK")
                .putExtra("source", "{\"questionId\": 8001, \"albumId\": 101, \"index\": 0}"));
        StudentReviewActivity review = AppFlow.startNext(pushed, StudentReviewActivity.class);
        // The test waits for the two classmates' rows before reading them.
        IdeasFlow.awaitRows(review, 2);
        assertEquals("口语作业", text(review, R.id.title_text));

        // Best score first; my own answer (85) is not among the classmates'.
        ListView list = (ListView) review.findViewById(R.id.listview);
        // The 92-point answer must come before the newcomer's, so the list is ordered by score,
        // highest first.
        assertTrue(IdeasFlow.position(list, "阅读者阿青") < IdeasFlow.position(list, "新同学"));
        assertFalse(IdeasFlow.hasRow(review, "得分：85分"));
        View first = IdeasFlow.row(review, "阅读者阿青");
        assertEquals("得分：92分", text(first, R.id.stri_tv_score));
        assertEquals("1'5''", text(first, R.id.stri_tv_voice_duration));
        assertEquals("发音清晰，语调自然。", text(first, R.id.stri_tv_replay));
        View second = IdeasFlow.row(review, "新同学");
        // An answer with no teacher's reply hides its replay block.
        assertEquals(View.GONE, second.findViewById(R.id.stri_ll_replay).getVisibility());

        // Playing starts only after the clip is fetched, so each icon change is awaited rather
        // than checked at once.
        first.findViewById(R.id.stri_ll_voice_layout).performClick();
        AppFlow.await("the first clip playing", () -> shows(first, R.drawable.student_review_voice_playing));
        second.findViewById(R.id.stri_ll_voice_layout).performClick();
        AppFlow.await("the second clip playing", () -> shows(second, R.drawable.student_review_voice_playing));
        // Starting the second clip puts the first one's icon back to the idle drawable.
        assertTrue(shows(first, R.drawable.review_voice_icon3));

        review.onBackPressed();
        // Back does not close to the previous screen; it starts the lesson, so the test waits for
        // that start to be recorded.
        AppFlow.await("the lesson", () -> shadowOf(review).peekNextStartedActivity() != null);
        Intent study = AppFlow.nextStartedActivity(review);
        assertEquals(StudyAudioActivity.class.getName(), study.getComponent().getClassName());
        assertEquals(101L, study.getLongExtra("albumId", 0));
    }

    /**
     * A row counts as showing a drawable only when its voice icon is visible and was inflated from
     * that exact resource id.
     */
    private static boolean shows(View row, int drawable) {
        ImageView icon = (ImageView) row.findViewById(R.id.stri_iv_voice_icon);
        return icon.getVisibility() == View.VISIBLE && icon.getDrawable() != null
                && shadowOf(icon.getDrawable()).getCreatedFromResId() == drawable;
    }
}
