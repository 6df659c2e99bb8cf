package com.welrovex.jdxksuper.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.widget.PlayerFloatWindow;
import com.welrovex.jdxksuper.widget.RingProgressView;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Map;

/**
 * E3: a lesson tapped on the album page plays in the audio service (the ijkplayer stand-in over
 * MediaPlayer, prepared and started for the lesson's URL); every screen's float window shows it
 * with its progress and play state, its button pauses and resumes, closing it hides it while
 * the audio goes on; the lesson is marked studied on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatPlayerTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void openWindow() {
        UserSession.playerWindowState = 0;
    }

    @Test
    public void lessonPlaysInTheServiceAndEveryScreenShowsTheFloatWindow() {
        TestBackend.store().markBought(10052, 106);
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13600000052", "audio052");
        String url = AudioFlow.lessonUrl(106, 10601);
        int marksBefore = marks(10052, 10601);
        AudioFlow.watchPlayers(url, 900000);
        StudyAudioActivity study = AudioFlow.openAlbum(main, 106);

        AudioFlow.tapRow(AudioFlow.lessons(study), 0);
        AppFlow.advance(1000);
        MediaPlayer player = AudioFlow.playing(url);
        assertNotNull("the lesson's URL is prepared and started", player);
        for (Activity screen : new Activity[]{study, main}) {
            PlayerFloatWindow window = floatWindow(screen);
            assertEquals(View.VISIBLE, window.getVisibility());
            assertEquals("夏商周：文明的曙光", StudyAudioTest.text(window, R.id.tv_title));
            assertEquals("中国通史精讲", StudyAudioTest.text(window, R.id.tv_play_desc));
            assertTrue(shows(window, R.drawable.icon_player_pause));
        }
        AppFlow.await("the lesson is marked studied", () -> marks(10052, 10601) > marksBefore);

        // 90 of 900 s played: the ring shows 10 %.
        AppFlow.advance(90000);
        assertEquals(10, ((RingProgressView) floatWindow(main).findViewById(R.id.pg_big_play)).getPercent());

        // The window's button pauses and resumes the service's player.
        floatWindow(main).findViewById(R.id.frame_play_state).performClick();
        AppFlow.idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertTrue(shows(floatWindow(study), R.drawable.icon_player_start));
        floatWindow(study).findViewById(R.id.frame_play_state).performClick();
        AppFlow.advance(100);
        assertSame(player, AudioFlow.playing(url));

        // Closing hides the window; the lesson plays on.
        floatWindow(main).findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, floatWindow(main).getVisibility());
        assertEquals(3, UserSession.playerWindowState);
        assertSame(player, AudioFlow.playing(url));
        assertTrue(AudioPlayerManager.isPlaying());
    }

    static PlayerFloatWindow floatWindow(Activity screen) {
        ViewGroup content = (ViewGroup) screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof PlayerFloatWindow) {
                return (PlayerFloatWindow) content.getChildAt(i);
            }
        }
        throw new AssertionError(screen.getClass().getSimpleName() + " has no float window");
    }

    /** Whether the window's play-state icon shows the drawable. */
    static boolean shows(View window, int drawable) {
        ImageView icon = (ImageView) window.findViewById(R.id.iv_play_state);
        return icon.getDrawable() != null && icon.getDrawable().getConstantState()
                == ContextCompat.getDrawable(icon.getContext(), drawable).getConstantState();
    }

    /** The study marks the server keeps of the user for the lesson. */
    static int marks(long userId, long courseId) {
        int count = 0;
        for (Map<String, Object> mark : TestBackend.store().table("marks")) {
            if (((Number) mark.get("userId")).longValue() == userId && ((Number) mark.get("courseId")).longValue() == courseId) {
                count++;
            }
        }
        return count;
    }
}
