/*
 * Robolectric tests of mixed audio/video album 108 opened by a study helper. Bought, the album
 * lists grouped lessons: one plays as video with a recommended strip, the mode switch moves the
 * lesson to the audio player, and a lesson not yet released answers with a toast. Unbought, the
 * trial user sees only the trial lesson and the buy tip. Both tests wait for the next started
 * activity from MainActivity and then start it through AppFlow.
 */
package com.welrovex.jdxksuper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.activity.StudyAudioVideoActivity;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** F3: a bought mixed audio/video album, from the Bought tab. */
@RunWith(RobolectricTestRunner.class)
public class MixedAlbumTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void registerMedia() {
        VideoFlow.registerMedia();
    }

    /**
     * Bought tab → the mixed album: grouped lessons, one plays as video with the recommended
     * strip, another lesson plays, the mode switch plays it as audio; a lesson still to come stays
     * locked.
     */
    @Test
    public void boughtMixedAlbumPlaysLessonsAsVideoOrAudio() {
        // Album 108 is marked bought before launch so it appears on the Bought tab.
        TestBackend.store().markBought(VideoFlow.BUYER_ID, "ALBUM", 108);
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs(VideoFlow.BUYER_PHONE, VideoFlow.BUYER_PASSWORD);
        VideoFlow.tapBought(main, "看得见的宋朝");
        Intent[] next = new Intent[1];
        AppFlow.await("the album's page", () -> (next[0] = AppFlow.nextStartedActivity(main)) != null);
        StudyAudioVideoActivity study = AppFlow.start(next[0]);
        ListView groups = (ListView) study.findViewById(R.id.listview);
        AppFlow.await("the lessons", () -> AppFlow.findViewByText(groups, "清明上河图里的街市", true) != null);
        // Bought albums label the tab "课程列表"; the unbought test expects "试学课程".
        assertEquals("课程列表", ((TextView) study.findViewById(R.id.tv_tab_root_name)).getText().toString());

        // The start button plays the album's first video lesson, 10801.
        study.findViewById(R.id.ali_start).performClick();
        VideoFlow.awaitPlaying("/files/video/108/10801.mp4");
        RecyclerView strip = (RecyclerView) study.findViewById(R.id.laoyu_tuijian_data);
        // The strip must exist and hold exactly two recommended items once the video plays.
        AppFlow.await("the recommended lessons", () -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 2);

        VideoFlow.tapText(groups, "瓦舍勾栏");
        // Tapping another lesson title switches playback to lesson 10802.
        VideoFlow.awaitPlaying("/files/video/108/10802.mp4");

        study.findViewById(R.id.asav_ll_change_play_mode).performClick();
        // The mode switch plays the same lesson's mp3 in the audio player, and the button label
        // changes to offer the return to video.
        AppFlow.await("the lesson's audio", () -> AudioPlayerManager.isPlaying()
                && AudioPlayerManager.getCurrentMusic().url.endsWith("/files/audio/108/10802.mp3"));
        assertEquals("返回视频模式", ((TextView) study.findViewById(R.id.asav_tv_change_play_mode)).getText().toString());

        View later = VideoFlow.scrollTo(groups, "第二单元 临安");
        // The group header toggles its lessons, so it is tapped only when the lesson is not
        // already visible.
        if (AppFlow.findViewByText(later, "南宋的书坊", true) == null) {
            VideoFlow.tapText(later, "第二单元 临安");
        }
        // Cleared so the latest toast can only come from the tap below.
        ShadowToast.reset();
        VideoFlow.tapText(later, "南宋的书坊");
        // A locked future lesson gives a toast starting with "课程将于"; the actual text is the
        // failure message.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("课程将于"));
        // The locked tap leaves lesson 10802's audio as the current track.
        assertTrue(AudioPlayerManager.getCurrentMusic().url.endsWith("/files/audio/108/10802.mp3"));
    }

    /** Before the purchase the mixed album lists only its trial lesson, with the buy tip. */
    @Test
    public void unboughtMixedAlbumListsOnlyItsTrialLesson() {
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs(VideoCourseTest.TRIAL_PHONE, VideoCourseTest.TRIAL_PASSWORD);
        // What the album page's trial button and the Bought tab call: the album's mode decides.
        StudyAudioActivity.startStudyAudioActivity(main, 108);
        Intent[] next = new Intent[1];
        AppFlow.await("the album's page", () -> (next[0] = AppFlow.nextStartedActivity(main)) != null);
        StudyAudioVideoActivity study = AppFlow.start(next[0]);
        ListView groups = (ListView) study.findViewById(R.id.listview);
        AppFlow.await("the lessons", () -> AppFlow.findViewByText(groups, "清明上河图里的街市", true) != null);
        assertEquals("试学课程", ((TextView) study.findViewById(R.id.tv_tab_root_name)).getText().toString());
        // The trial block is shown only before purchase.
        assertEquals(View.VISIBLE, study.findViewById(R.id.asa_try_root).getVisibility());
        List<String> texts = new ArrayList<>();
        // Each row view is built from the adapter, because the ListView lays out only the rows on
        // screen.
        for (int i = 0; i < groups.getAdapter().getCount(); i++) {
            texts.addAll(AppFlow.texts(groups.getAdapter().getView(i, null, groups)));
        }
        assertTrue(texts.toString(), texts.contains("购买后解锁全部课程"));
        // Neither the second lesson nor the second group's title may appear before purchase.
        assertFalse(texts.toString(), texts.contains("瓦舍勾栏") || texts.contains("第二单元 临安"));
    }
}
