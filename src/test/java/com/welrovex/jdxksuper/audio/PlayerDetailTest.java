package com.welrovex.jdxksuper.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaPlayer;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PlayerDetailActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * E4: the full player, opened from the float window's card: the lesson, skipping 15 s, the next
 * lesson, the playlist, speed and sleep timer; and the rules under them: "after this episode"
 * stops at the lesson's end instead of playing the next, and a lesson played again resumes
 * where it was left.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerDetailTest {

    private static final String FIRST = AudioFlow.lessonUrl(106, 10601);
    private static final String SECOND = AudioFlow.lessonUrl(106, 10602);

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void openWindow() {
        UserSession.playerWindowState = 0;
    }

    /** Logs in a buyer of album 106, plays its first lesson and opens the full player. */
    private PlayerDetailActivity openPlayer() {
        TestBackend.store().markBought(10051, 106);
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13600000051", "audio051");
        AudioFlow.watchPlayers(FIRST, 900000, SECOND, 1800000);
        StudyAudioActivity study = AudioFlow.openAlbum(main, 106);
        AudioFlow.tapRow(AudioFlow.lessons(study), 0);
        AppFlow.advance(1000);
        FloatPlayerTest.floatWindow(study).findViewById(R.id.linear_big_player).performClick();
        return AudioFlow.next(study, PlayerDetailActivity.class);
    }

    @Test
    public void fullPlayerControlsThePlayback() {
        PlayerDetailActivity player = openPlayer();
        assertEquals("夏商周：文明的曙光", StudyAudioTest.text(player, R.id.apd_tv_title));
        assertEquals("中国通史精讲", StudyAudioTest.text(player, R.id.tv_album_name));
        assertEquals("王知行", StudyAudioTest.text(player, R.id.apd_tv_author));

        long before = AudioPlayerManager.getPosition();
        player.findViewById(R.id.iv_player_forward).performClick();
        AppFlow.await("15 s on", () -> AudioPlayerManager.getPosition() >= before + 15000);

        // Speed 1.5: the label, the service and the next lesson keep it.
        player.findViewById(R.id.ll_speed_setting).performClick();
        choose(ShadowDialog.getLatestDialog(), 3);
        AppFlow.await("speed 1.5", () -> "1.5x 倍速".equals(StudyAudioTest.text(player, R.id.tv_current_speed)));
        assertEquals(1.5f, AudioPlayerManager.getPlaybackSpeed(), 0f);

        // The playlist lists the album's three lessons.
        player.findViewById(R.id.rl_menu).performClick();
        AppFlow.await("the playlist", () -> AppFlow.shownDialogWith(R.id.pbl_title) != null
                && StudyAudioTest.text(AppFlow.shownDialogWith(R.id.pbl_title).getWindow().getDecorView(), R.id.pbl_title).contains("共3节"));
        AppFlow.shownDialogWith(R.id.pbl_title).dismiss();

        // Next lesson.
        player.findViewById(R.id.iv_player_next).performClick();
        AppFlow.await("the next lesson", () -> "秦汉：大一统".equals(StudyAudioTest.text(player, R.id.apd_tv_title)));
        AppFlow.advance(1000);
        assertNotNull(AudioFlow.playing(SECOND));
        assertNull(AudioFlow.playing(FIRST));
        assertEquals(1.5f, AudioPlayerManager.getPlaybackSpeed(), 0f);

        // Sleep timer 15 min: the countdown shows; when it runs out playback pauses and the full
        // player closes.
        player.findViewById(R.id.ll_timing_setting).performClick();
        choose(ShadowDialog.getLatestDialog(), 2);
        AppFlow.await("the countdown", () -> StudyAudioTest.text(player, R.id.tv_current_timing).matches("1[45]:\\d\\d"));
        MediaPlayer playing = AudioFlow.playing(SECOND);
        AppFlow.advance(15 * 60000 + 1000);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(playing).getState());
        assertTrue(!AudioPlayerManager.isPlaying());
        AppFlow.await("the player closes", player::isFinishing);
        assertEquals(-1, AudioPlayerManager.getTimeMode());
    }

    @After
    public void normalSpeed() {
        AudioPlayerManager.setPlaybackSpeed(1.0f);
        AppFlow.idle();
    }

    @Test
    public void afterThisEpisodeStopsAtTheEndAndLessonsResume() {
        PlayerDetailActivity player = openPlayer();
        // 60 s into the first lesson, go to the second and back: the first resumes at 60 s.
        AppFlow.advance(60000);
        player.findViewById(R.id.iv_player_next).performClick();
        AppFlow.await("the next lesson", () -> AudioFlow.playing(SECOND) != null || advanced());
        player.findViewById(R.id.iv_player_last).performClick();
        AppFlow.await("the first lesson again", () -> AudioFlow.playing(FIRST) != null || advanced());
        assertTrue(AudioPlayerManager.getPosition() >= 60000);

        // "After this episode": at the lesson's end nothing else plays.
        player.findViewById(R.id.ll_timing_setting).performClick();
        choose(ShadowDialog.getLatestDialog(), 1);
        AppFlow.await("播完本集", () -> "播完本集".equals(StudyAudioTest.text(player, R.id.tv_current_timing)));
        AppFlow.advance(900000);
        AppFlow.advance(1000);
        assertNull(AudioFlow.playing(SECOND));
        assertTrue(AudioPlayerManager.isStopped());
        assertEquals(10601, AudioPlayerManager.getCurrentMusic().courseId);
    }

    /** Moves the clock on a little (the player prepares after 100 ms); false to keep waiting. */
    private static boolean advanced() {
        AppFlow.advance(200);
        return false;
    }

    /** Taps row position of a bottom sheet's list. */
    private static void choose(Dialog sheet, int position) {
        ListView list = (ListView) sheet.findViewById(R.id.pbl_list);
        AudioFlow.tapRow(list, position);
    }
}
