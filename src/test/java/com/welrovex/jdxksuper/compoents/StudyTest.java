package com.welrovex.jdxksuper.compoents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.CompoentMediaManager;
import com.welrovex.jdxkcompoents.compoentview.ChatComponentView;
import com.welrovex.jdxkcompoents.compoentview.CompoentLayout;
import com.welrovex.jdxkcompoents.compoentview.ComposeCompoentView;
import com.welrovex.jdxkcompoents.compoentview.ImageCompoentView;
import com.welrovex.jdxkcompoents.compoentview.MediaCompoentView;
import com.welrovex.jdxkcompoents.compoentview.TitleCompoentView;
import com.welrovex.jdxkcompoents.widget.RatingBar;
import com.welrovex.jdxkcompoents.widget.video.JdxkVideoView;
import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.StudyActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

import server.Json;

/**
 * Study of a text album (job O1) from its album page, with the pages of "coursePages" in the
 * stand-in's data (album 102): the components a page is built from, voice and video, the timed
 * page, and the update prompt for the types the app's CompoentLayout does not build, which is
 * all the app shows of in-page questions, question groups, the matching game and spoken
 * evaluation (jobs O2 to O5: no first-commit path builds their views).
 */
@RunWith(RobolectricTestRunner.class)
public class StudyTest {

    private static final String PASSWORD = "study123";

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** O1: a bought text album's first lesson, page by page, with voice and video. */
    @Test
    public void studiesLessonPageByPage() {
        String voice = TestBackend.start().rootUrl() + "/files/audio/102/10201.mp3";
        String video = TestBackend.start().rootUrl() + "/files/video/102/10201.mp4";
        List<MediaPlayer> players = watchPlayers(voice, video);
        StudyActivity study = openLesson(buyer(), 0);

        AppFlow.await("the first page", () -> screen(study).contains("1/3"));
        String screen = screen(study);
        for (String text : new String[]{"两河流域的第一座城", "乌鲁克与文字的起源", "约公元前四千年，乌鲁克已有数万居民。",
                "神庙管理粮食与牲畜，记账催生了最早的文字。", "关键词：城市、神庙、楔形文字", "前3200年",
                "为什么文字出现在城市里？", "因为城市要记账。", "泥板上的记录", "一块泥板记下了三十头羊。", "下一页"}) {
            assertTrue(text + " in " + screen, screen.contains(text));
        }
        CompoentLayout page = (CompoentLayout) study.findViewById(R.id.as_compoent);
        for (Class<?> type : new Class<?>[]{TitleCompoentView.class, RatingBar.class, ImageCompoentView.class,
                ChatComponentView.class, ComposeCompoentView.class}) {
            assertEquals(type.getSimpleName(), 1, find(page, type).size());
        }

        // The voice plays through the component player; starting the video stops it.
        MediaCompoentView voiceView = find(page, MediaCompoentView.class).get(0);
        ((ViewGroup) voiceView.getChildAt(0)).getChildAt(0).performClick();
        AppFlow.advance(200);
        assertTrue(CompoentMediaManager.getInstance().isPlaying());
        assertEquals(voice, CompoentMediaManager.getInstance().getCurrentPath());
        JdxkVideoView videoView = find(page, JdxkVideoView.class).get(0);
        videoView.getChildAt(3).performClick();
        AppFlow.advance(200);
        assertFalse(CompoentMediaManager.getInstance().isPlaying());
        assertNotNull("the video plays", playing(players, video));

        // Next page: the timed page counts down from its limit; leaving stops the video.
        study.findViewById(R.id.as_tv_next).performClick();
        AppFlow.advance(1000);
        assertNull(playing(players, video));
        assertTrue(screen(study).contains("2/3"));
        assertTrue(screen(study).contains("限时阅读"));
        assertTrue(page.findViewById(R.id.course_limit).isShown());

        // The last page holds a question: the update prompt, whose button opens the download page.
        study.findViewById(R.id.as_tv_next).performClick();
        AppFlow.idle();
        assertTrue(screen(study).contains("3/3"));
        assertUpdatePrompt(page);
        assertFalse(page.findViewById(R.id.course_limit).isShown());
        forgetStarted();
        page.findViewById(R.id.button_update).performClick();
        Intent download = AppFlow.nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://app.example/download/origin", download.getDataString());

        // "完成" closes the lesson: the album's timeline, the lesson marked finished.
        assertEquals("完成", ((TextView) study.findViewById(R.id.as_tv_next)).getText().toString());
        study.findViewById(R.id.as_tv_next).performClick();
        AppFlow.idle();
        assertFalse(study.findViewById(R.id.as_ll_study).isShown());
        assertEquals("世界史入门", ((TextView) study.findViewById(R.id.as_tv_title)).getText().toString());
        RecyclerView courses = laidOut((RecyclerView) study.findViewById(R.id.as_rv_courses));
        assertEquals("", ((TextView) courses.getChildAt(0).findViewById(R.id.si_tv_finish)).getText().toString());
        assertEquals("2", ((TextView) courses.getChildAt(1).findViewById(R.id.si_tv_finish)).getText().toString());
    }

    /**
     * The timed page: the countdown keeps its time when the page is left and resumes; once it
     * runs out the page is covered and stays so when it is shown again.
     */
    @Test
    public void timedPageRunsOutAndStaysExpired() {
        StudyActivity study = openLesson(buyer(), 0);
        AppFlow.await("the first page", () -> screen(study).contains("1/3"));
        CompoentLayout page = (CompoentLayout) study.findViewById(R.id.as_compoent);
        View next = study.findViewById(R.id.as_tv_next);
        View prev = study.findViewById(R.id.as_tv_prev);
        next.performClick();
        step(study, 6000);
        prev.performClick();
        step(study, 1000);
        next.performClick();
        step(study, 500);
        String left = limitText(page);
        assertTrue("resumed near 14 s, shows " + left, left.equals("14") || left.equals("13") || left.equals("15"));
        assertFalse(timeoutShown(study));

        ShadowToast.reset();
        step(study, 16000);
        assertTrue(timeoutShown(study));
        assertEquals("本页时间到", ShadowToast.getTextOfLatestToast());

        prev.performClick();
        step(study, 500);
        assertFalse(timeoutShown(study));
        ShadowToast.reset();
        next.performClick();
        step(study, 500);
        assertTrue(timeoutShown(study));
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * Opened on the album's timeline (as a package page's study button does) by a user who has
     * not bought it: only the free lesson opens. An unknown album shows the error to retry.
     */
    @Test
    public void lockedLessonsStayShutAndErrorsShow() {
        AppFlow.launchMain();
        AppFlow.loginAs(newUser(), PASSWORD);
        StudyActivity study = startStudy(-1, 102);
        RecyclerView courses = (RecyclerView) study.findViewById(R.id.as_rv_courses);
        AppFlow.await("the timeline", () -> courses.getAdapter() != null && courses.getAdapter().getItemCount() == 4);
        laidOut(courses);
        assertEquals("尼罗河的礼物", ((TextView) courses.getChildAt(1).findViewById(R.id.si_tv_name)).getText().toString());

        ShadowToast.reset();
        courses.getChildAt(1).performClick();
        assertEquals("课程尚未解锁", ShadowToast.getTextOfLatestToast());
        assertFalse(study.findViewById(R.id.as_ll_study).isShown());
        courses.getChildAt(0).performClick();
        AppFlow.idle();
        assertTrue(study.findViewById(R.id.as_ll_study).isShown());
        assertTrue(screen(study).contains("1/3"));

        ShadowToast.reset();
        StudyActivity unknown = startStudy(0, 999999);
        AppFlow.await("the error", () -> unknown.findViewById(R.id.as_tv_error).isShown());
        assertEquals("课程不存在", ShadowToast.getTextOfLatestToast());
    }

    /**
     * O2 to O5: a choice question, a blank, a question group and a spoken-evaluation page each
     * show the update prompt (CompoentLayout builds none of them), with no timer, and nothing is
     * posted to the component host.
     */
    @Test
    public void questionPagesShowUpdatePrompt() {
        int answers = TestBackend.store().table("questionAnswers").size();
        StudyActivity study = openLesson(buyer(), 1);
        AppFlow.await("the first page", () -> screen(study).contains("1/4"));
        CompoentLayout page = (CompoentLayout) study.findViewById(R.id.as_compoent);
        for (int i = 1; i <= 4; i++) {
            assertTrue(screen(study).contains(i + "/4"));
            assertUpdatePrompt(page);
            study.findViewById(R.id.as_tv_next).performClick();
            AppFlow.idle();
        }
        assertFalse(study.findViewById(R.id.as_ll_study).isShown());
        AppFlow.settle(300);
        assertEquals(answers, TestBackend.store().table("questionAnswers").size());
        assertTrue(TestBackend.store().table("questionGroupAnswers").isEmpty());
        assertTrue(TestBackend.store().table("questionLinkAnswers").isEmpty());
    }

    // ------------------------------------------------------------------ steps

    /** A new user of the stand-in who bought album 102, logged in from the app's start; its phone. */
    private static String buyer() {
        String phone = newUser();
        TestBackend.store().markBought(Json.lng(TestBackend.store().userByPhone(phone), "id", -1), 102);
        AppFlow.launchMain();
        AppFlow.loginAs(phone, PASSWORD);
        return phone;
    }

    private static String newUser() {
        long n = TestBackend.store().nextId();
        String phone = "136" + String.format("%08d", n % 100000000L);
        TestBackend.store().insert("users", Json.obj("phone", phone, "password", PASSWORD, "nick", "学习同学" + n,
                "avatar", "", "gender", "", "uno", "U" + n, "unionId", "", "points", 0, "studySeconds", 0,
                "latestStudyTime", 0));
        return phone;
    }

    /** Album 102's page (as the app's pages start it), then its lesson at index in the catalogue. */
    private static StudyActivity openLesson(String phone, int index) {
        Intent intent = new Intent(AppFlow.app(), CourseDetailActivity.class);
        intent.putExtra("albumId", 102L);
        CourseDetailActivity album = AppFlow.start(intent);
        ListView catalogue = (ListView) album.findViewById(R.id.list_course_detail);
        AppFlow.await("the catalogue", () -> catalogue.getAdapter().getCount() > index
                && screen(album).contains("立即学习"));
        catalogue.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        catalogue.layout(0, 0, 1080, catalogue.getMeasuredHeight());
        forgetStarted();
        catalogue.performItemClick(catalogue.getChildAt(index), index, index);
        Intent study = AppFlow.nextStartedActivity(album);
        assertEquals(StudyActivity.class.getName(), study.getComponent().getClassName());
        return AppFlow.start(study);
    }

    private static StudyActivity startStudy(int index, long albumId) {
        Intent intent = new Intent(AppFlow.app(), StudyActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("index", index);
        return AppFlow.start(intent);
    }

    private static void assertUpdatePrompt(CompoentLayout page) {
        assertTrue(page.findViewById(R.id.update).isShown());
        assertFalse(page.findViewById(R.id.scrollview).isShown());
        assertTrue(screen(page).contains("当前版本不支持本页内容，请升级到最新版本"));
        assertFalse(page.findViewById(R.id.course_limit).isShown());
    }

    /**
     * Moves the main looper's clock on in 100 ms steps, drawing a frame of the screen after each
     * (the page's countdown is a view animation, which runs as its view is drawn). The Choreographer
     * is paused first: Robolectric runs view animations itself on Choreographer frames, and an
     * unpaused Choreographer moves the clock 15 ms on for each frame it schedules, so a running
     * countdown would reach its end (and the clock jump past it) within one step.
     */
    private static void step(Activity activity, long ms) {
        ShadowChoreographer.setPaused(true);
        for (long t = 0; t < ms; t += 100) {
            AppFlow.advance(100);
            frame(activity.getWindow().getDecorView());
            AppFlow.idle();
        }
    }

    /**
     * Robolectric draws no views here, and its own animation frames (see step) lag the clock: runs
     * each view animation to the clock's time as View.draw does (the first frame starts it, its
     * listener is told through the view's handler).
     */
    private static void frame(View view) {
        Animation animation = view.getAnimation();
        if (animation != null && view.isShown()) {
            if (!animation.isInitialized()) {
                animation.initialize(view.getWidth(), view.getHeight(), 0, 0);
                animation.setListenerHandler(view.getHandler());
            }
            animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                frame(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static String limitText(CompoentLayout page) {
        List<String> texts = AppFlow.texts(page.findViewById(R.id.course_limit));
        return texts.isEmpty() ? "" : texts.get(texts.size() - 1);
    }

    private static boolean timeoutShown(Activity study) {
        return study.findViewById(R.id.layout_timeout).isShown();
    }

    private static String screen(Activity activity) {
        return screen(activity.getWindow().getDecorView());
    }

    private static String screen(View root) {
        return String.join("|", AppFlow.texts(root));
    }

    private static void forgetStarted() {
        while (AppFlow.nextStartedActivity() != null) {
            // dropped
        }
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add((T) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Registers the media (10 s, prepared in 100 ms) and returns the players the app creates from now. */
    private static List<MediaPlayer> watchPlayers(String... urls) {
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        for (String url : urls) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(10000, 100));
        }
        return players;
    }

    private static MediaPlayer playing(List<MediaPlayer> players, String url) {
        for (MediaPlayer player : players) {
            if (shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
                    && DataSource.toDataSource(url).equals(shadowOf(player).getDataSource())) {
                return player;
            }
        }
        return null;
    }
}
