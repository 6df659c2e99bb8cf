package com.welrovex.jdxksuper.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.AliLiveActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import server.Json;

/** G3: a lesson's room: the stream on air or the recorded replay, with its tabs. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void registerMedia() {
        LiveFlow.registerMedia();
    }

    /** Taps the column's row that shows title and opens the room it starts. */
    static AliLiveActivity enter(MainActivity main, String title) {
        ListView list = LiveFlow.openLiveTab(main);
        LiveFlow.row(list, title).findViewById(R.id.root).performClick();
        Intent[] room = new Intent[1];
        AppFlow.await("the room", () -> {
            Intent next = AppFlow.nextStartedActivity();
            if (next != null && AliLiveActivity.class.getName().equals(next.getComponent().getClassName())) {
                room[0] = next;
            }
            return room[0] != null;
        });
        AliLiveActivity live = AppFlow.start(room[0]);
        AppFlow.await("the room's tabs", () -> tabs(live).size() >= 2);
        return live;
    }

    /** The titles of the room's tabs. */
    static List<String> tabs(AliLiveActivity live) {
        ViewPager pager = (ViewPager) live.findViewById(R.id.aal_pager);
        List<String> titles = new ArrayList<>();
        if (pager.getAdapter() != null) {
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
            }
        }
        return titles;
    }

    /** The texts the room's tab at position shows. */
    static List<String> tabTexts(AliLiveActivity live, int position) {
        ViewPager pager = (ViewPager) live.findViewById(R.id.aal_pager);
        View page = ((TitledFragmentPagerAdapter<?>) pager.getAdapter()).getItem(position).getView();
        ListView list = (ListView) page.findViewById(R.id.flc_list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.addAll(AppFlow.texts(list.getAdapter().getView(i, null, list)));
        }
        return texts;
    }

    /**
     * The lesson on air: the live player plays its stream once started, and the room has the
     * speaker, discussion and PPT tabs; the lesson is marked studied and a study record kept.
     */
    @Test
    public void lessonOnAirPlaysTheStreamWithItsTabs() {
        MainActivity main = LiveFlow.launchAs(LiveFlow.VIEWER_PHONE, LiveFlow.VIEWER_PASSWORD);
        int records = TestBackend.store().table("studyRecords").size();
        AliLiveActivity live = enter(main, "如何做笔记");
        assertEquals(Arrays.asList("主讲", "互动讨论", "PPT"), tabs(live));
        assertEquals(View.VISIBLE, live.findViewById(R.id.aal_frame_live).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.aal_vodview).getVisibility());

        live.findViewById(R.id.ali_videoview).findViewById(R.id.ali_start).performClick();
        AppFlow.await("the stream", () -> LiveFlow.STREAM.equals(LiveFlow.playing()));
        AppFlow.await("the lesson marked studied", () -> TestBackend.store().table("liveMarks").stream().anyMatch(m ->
                Json.lng(m, "userId", -1) == LiveFlow.VIEWER_ID && Json.lng(m, "liveId", -1) == 304
                        && Json.integer(m, "index", -1) == 2));
        assertTrue(TestBackend.store().table("studyRecords").subList(records, TestBackend.store().table("studyRecords").size())
                .stream().anyMatch(r -> "LIVE".equals(Json.str(r, "targetType")) && Json.lng(r, "liveId", 0) == 304));
        close(live);
        AppFlow.logout();
    }

    /**
     * A lesson that ended plays its recording in the on-demand player; its speaker tab shows what
     * the managers posted, the discussion tab every kept message, and there is no input bar.
     */
    @Test
    public void endedLessonPlaysItsReplayWithTheKeptChat() {
        MainActivity main = LiveFlow.launchAs(LiveFlow.VIEWER_PHONE, LiveFlow.VIEWER_PASSWORD);
        AliLiveActivity live = enter(main, "读书的方法");
        assertEquals(Arrays.asList("主讲", "互动讨论"), tabs(live));
        assertEquals(View.VISIBLE, live.findViewById(R.id.aal_vodview).getVisibility());
        AppFlow.settle(500);
        if (!LiveFlow.playing().contains(LiveFlow.REPLAY)) {
            live.findViewById(R.id.aal_vodview).findViewById(R.id.ali_start).performClick();
        }
        AppFlow.await("the replay", () -> LiveFlow.playing().contains(LiveFlow.REPLAY + "?definition="));

        AppFlow.await("the kept chat", () -> tabTexts(live, 1).contains("老师好，想问怎么做读书笔记"));
        List<String> speaker = tabTexts(live, 0);
        assertTrue(speaker.toString(), speaker.containsAll(Arrays.asList("助教小何", "欢迎大家来到直播间", "古代思想十二讲")));
        assertFalse(speaker.toString(), speaker.contains("老师好，想问怎么做读书笔记"));
        ((ViewPager) live.findViewById(R.id.aal_pager)).setCurrentItem(1, false);
        AppFlow.idle();
        assertEquals(View.GONE, live.findViewById(R.id.aal_ll_input).getVisibility());
        close(live);
        AppFlow.logout();
    }

    /** A lesson that ended without replay gives no address: the room opens no player and no tab. */
    @Test
    public void lessonWithoutReplayOpensNothing() {
        MainActivity main = LiveFlow.launchAs(LiveFlow.VIEWER_PHONE, LiveFlow.VIEWER_PASSWORD);
        AliLiveActivity live = AppFlow.start(new Intent(main, AliLiveActivity.class).putExtra("id", 304L).putExtra("index", 1));
        AppFlow.settle(1000);
        assertEquals(new ArrayList<String>(), tabs(live));
        close(live);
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
