/*
 * Robolectric tests of video course 201 through its intro and player screens. Logged out, the
 * trial button leads to login; a trial user sees the course facts and, on enrolling, reaches
 * PayActivity with an unpaid order on the backend. The trial lesson is exercised for definition,
 * speed, locked episodes, the sleep timer and audio-only mode. A buyer can open every lesson, and
 * the one last played comes back as the resume point. The TRIAL constants are package-private
 * because MixedAlbumTest logs in with them too.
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
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PayActivity;
import com.welrovex.jdxksuper.activity.VideoDetailV2Activity;
import com.welrovex.jdxksuper.activity.VideoIntroduceActivity;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Views;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** F1 and F2: a video course's intro, and its lessons in the player. */
@RunWith(RobolectricTestRunner.class)
public class VideoCourseTest {

    /** A user who buys nothing. */
    static final String TRIAL_PHONE = "13600000062";
    /**
     * Password paired with TRIAL_PHONE for the test backend's login.
     */
    static final String TRIAL_PASSWORD = "video062";

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void registerMedia() {
        VideoFlow.registerMedia();
    }

    /**
     * Home feed → the video course's card → its intro; the trial asks a logged-out user to log
     * in; enrolling leaves an unpaid order.
     */
    @Test
    public void homeCardOpensIntroWhoseEnrolmentGoesToPayment() {
        MainActivity main = AppFlow.launchMain();
        // Logged out after launch, so the intro is first seen without a user.
        AppFlow.logout();
        VideoFlow.tapRow((ListView) main.findViewById(R.id.listview), "艺术史十五讲（视频）");
        VideoIntroduceActivity intro = AppFlow.startNext(main, VideoIntroduceActivity.class);
        // The price block turning visible shows the intro's data has loaded.
        AppFlow.await("the intro", () -> intro.findViewById(R.id.linear_try_price).getVisibility() == View.VISIBLE);
        intro.findViewById(R.id.tv_try).performClick();
        // A logged-out trial is sent to LoginFirstActivity instead of the player.
        assertEquals(LoginFirstActivity.class.getName(), AppFlow.nextStartedActivity(intro).getComponent().getClassName());

        AppFlow.loginAs(TRIAL_PHONE, TRIAL_PASSWORD);
        // The texts are collected after login, from the whole window of the same intro.
        List<String> texts = AppFlow.texts(intro.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("共3课时"));
        assertTrue(texts.toString(), texts.contains("从洞窟壁画到印象派，十五讲带你看懂一幅画的门道。"));
        assertEquals("免费试学", ((TextView) intro.findViewById(R.id.tv_try)).getText().toString());
        assertEquals("69元 立即报名", ((TextView) intro.findViewById(R.id.tv_try_price)).getText().toString());
        assertEquals("已有760位学员报名", ((TextView) intro.findViewById(R.id.tv_try_sign_count)).getText().toString());

        intro.findViewById(R.id.linear_try_sign).performClick();
        Intent[] pay = new Intent[1];
        AppFlow.await("the payment screen", () -> (pay[0] = AppFlow.nextStartedActivity(intro)) != null);
        assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
        assertEquals("VIDEO", pay[0].getStringExtra("itemType"));
        // The price is in cents: 6900 is the "69元" shown on the button.
        assertEquals(6900, pay[0].getIntExtra("itemPrice", 0));
        // The newest row of "orders" is the one this enrolment created, and it stays UNPAID.
        Map<String, Object> order = TestBackend.store().table("orders").get(TestBackend.store().table("orders").size() - 1);
        assertEquals(Arrays.asList("VIDEO", 201L, "UNPAID"), Arrays.asList(order.get("itemType"), order.get("itemId"), order.get("status")));
    }

    /**
     * Intro → "免费试学" → the player page: the free lesson plays with its PPT pages, in another
     * definition and speed; the episode list keeps the unbought lessons locked; the sleep timer
     * pauses it; the audio-only mode loads its audio.
     */
    @Test
    public void trialLessonPlaysWithQualitySpeedAudioModeAndEpisodeList() {
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs(TRIAL_PHONE, TRIAL_PASSWORD);
        // The intro is opened through the same routing as a VIDEO target in FoundationRulesTest.
        CommonUtils.openTargetPage(main, 201, "VIDEO", null);
        VideoIntroduceActivity intro = AppFlow.startNext(main, VideoIntroduceActivity.class);
        AppFlow.await("the intro", () -> intro.findViewById(R.id.linear_try_price).getVisibility() == View.VISIBLE);
        intro.findViewById(R.id.tv_try).performClick();
        VideoDetailV2Activity detail = AppFlow.startNext(intro, VideoDetailV2Activity.class);
        RecyclerView lessons = (RecyclerView) detail.findViewById(R.id.brv_video);
        // Course 201 has three lessons; the adapter must hold all of them, locked ones included.
        AppFlow.await("the lessons", () -> lessons.getAdapter() != null && lessons.getAdapter().getItemCount() == 3);

        detail.findViewById(R.id.ali_start).performClick();
        VideoFlow.awaitPlaying("/files/video/201/20101.mp4");
        assertEquals("洞窟里的野牛", ((TextView) detail.findViewById(R.id.ali_title)).getText().toString());
        // The first lesson's PPT counter starts at page 1 of 2.
        assertEquals("第1节PPT（1/2）", ((TextView) detail.findViewById(R.id.tv_ppt_count)).getText().toString());

        detail.findViewById(R.id.ali_quality).performClick();
        VideoFlow.tapRow(VideoFlow.dialog(), R.id.setting_container, "高清");
        // Choosing "高清" reloads the same lesson with the definition=LD query.
        VideoFlow.awaitPlaying("/files/video/201/20101.mp4?definition=LD");
        assertEquals("高清", ((TextView) detail.findViewById(R.id.ali_quality)).getText().toString());

        detail.findViewById(R.id.ali_speed).performClick();
        VideoFlow.tapRow(VideoFlow.dialog(), R.id.setting_container, "1.5X 倍速");
        // The button shows only the speed part of the chosen row.
        assertEquals("1.5X", ((TextView) detail.findViewById(R.id.ali_speed)).getText().toString());

        ShadowToast.reset();
        detail.findViewById(R.id.ali_select_work).performClick();
        VideoFlow.tapRow(VideoFlow.dialog(), R.id.setting_container, "文艺复兴的光");
        // An unbought lesson gives this toast instead of playing.
        assertEquals("请先购买视频课", ShadowToast.getTextOfLatestToast());
        // Playback stays on the trial lesson at the chosen definition.
        VideoFlow.awaitPlaying("/files/video/201/20101.mp4?definition=LD");

        // The sleep timer pauses the video after 15 minutes.
        detail.findViewById(R.id.ali_timer).performClick();
        VideoFlow.tapRow(VideoFlow.dialog(), R.id.setting_container, "15分钟后关闭");
        // One second past the 15-minute timer, moved on the scheduler clock.
        AppFlow.advance(15 * 60000 + 1000);
        assertEquals("定时关闭已生效", ShadowToast.getTextOfLatestToast());
        // An empty string from playing() means nothing is playing.
        assertEquals("", VideoFlow.playing());

        // Audio only: the lesson's audio is loaded in the audio service, paused as the video was.
        detail.findViewById(R.id.ali_audio_mode).performClick();
        // The audio mode loads the same lesson's mp3, paused because the video was paused.
        AppFlow.await("the lesson's audio", () -> AudioPlayerManager.getCurrentMusic() != null
                && AudioPlayerManager.getCurrentMusic().url.endsWith("/files/audio/201/20101.mp3"));
        assertFalse(AudioPlayerManager.isPlaying());
        // The button now offers the way back to video.
        assertEquals("视频", ((TextView) detail.findViewById(R.id.ali_audio_mode)).getText().toString());
    }

    /**
     * After the purchase every lesson plays (from the Bought tab), the one played is kept as
     * studied by the server, and the course reopens showing it as the last studied.
     */
    @Test
    public void boughtCourseOpensEveryLessonAndReopensAtTheLastStudied() {
        TestBackend.store().markBought(VideoFlow.BUYER_ID, "VIDEO", 201);
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs(VideoFlow.BUYER_PHONE, VideoFlow.BUYER_PASSWORD);
        VideoDetailV2Activity detail = openBought(main);
        // Bought courses hide the trial block.
        assertEquals(View.GONE, detail.findViewById(R.id.asa_try_root).getVisibility());

        detail.findViewById(R.id.ali_start).performClick();
        // Only the path prefix is checked, so any lesson of course 201 passes here.
        VideoFlow.awaitPlaying("/files/video/201/");
        detail.findViewById(R.id.ali_select_work).performClick();
        VideoFlow.tapRow(VideoFlow.dialog(), R.id.setting_container, "文艺复兴的光");
        VideoFlow.awaitPlaying("/files/video/201/20102.mp4");
        // The server must record lesson 20102 as the course's studied mark for the buyer.
        AppFlow.await("the mark", () -> Views.markedCourseId(TestBackend.store(), VideoFlow.BUYER_ID, "VIDEO", 201) == 20102);

        VideoDetailV2Activity again = openBought(main);
        // Reopening from the Bought tab shows the marked lesson as the last studied.
        assertEquals("上次学到：文艺复兴的光", ((TextView) again.findViewById(R.id.ali_last_resume)).getText().toString());
    }

    /** Bought tab → the video course's player page, its lessons listed. */
    private static VideoDetailV2Activity openBought(MainActivity main) {
        VideoFlow.tapBought(main, "艺术史十五讲（视频）");
        // Same intent-capture pattern as the tests; the page is usable once all three lessons are
        // listed.
        Intent[] next = new Intent[1];
        AppFlow.await("the course", () -> (next[0] = AppFlow.nextStartedActivity(main)) != null);
        VideoDetailV2Activity detail = AppFlow.start(next[0]);
        RecyclerView lessons = (RecyclerView) detail.findViewById(R.id.brv_video);
        AppFlow.await("the lessons", () -> lessons.getAdapter() != null && lessons.getAdapter().getItemCount() == 3);
        return detail;
    }
}
