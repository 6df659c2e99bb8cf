package com.welrovex.jdxksuper.live;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.widget.alivideo.AliMediaPlayer;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoManagers;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Map;

import server.Json;

/**
 * Helpers of the live tests: the data's live users, the home page's 大咖直播 tab, the media of the
 * live 304 (its stream and its recorded replay) and what the app's video player plays.
 */
final class LiveFlow {

    static final long VIEWER_ID = 10071;
    static final String VIEWER_PHONE = "13600000071";
    static final String VIEWER_PASSWORD = "live071";
    /** The manager of the live 304. */
    static final long MANAGER_ID = 10072;
    static final String MANAGER_PHONE = "13600000072";
    static final String MANAGER_PASSWORD = "live072";

    static final String STREAM = "https://live.cdn.example/304/30403.m3u8";
    static final String REPLAY = "/files/live/304/30401.mp4";

    private LiveFlow() {
    }

    /** Launches the app logged in as phone/password and returns its main screen, start work done. */
    static MainActivity launchAs(String phone, String password) {
        AppFlow.launchMain();
        AppFlow.loginAs(phone, password);
        MainActivity main = AppFlow.start(MainActivity.class);
        AppFlow.awaitHomeLoaded(main);
        while (AppFlow.nextStartedActivity() != null) {
            AppFlow.idle();
        }
        return main;
    }

    /** Taps the home page's 大咖直播 tab and returns its list once it shows rows. */
    static ListView openLiveTab(MainActivity main) {
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fh_tab)).getChildAt(0);
        View tab = null;
        for (int i = 0; i < strip.getChildCount(); i++) {
            if (AppFlow.texts(strip.getChildAt(i)).contains("大咖直播")) {
                tab = strip.getChildAt(i);
            }
        }
        if (tab == null) {
            throw new AssertionError("no 大咖直播 tab");
        }
        tab.performClick();
        AppFlow.idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.fh_vp);
        View page = ((TitledFragmentPagerAdapter<?>) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
        ListView list = (ListView) page.findViewById(R.id.listview);
        AppFlow.await("the live column", () -> list.getAdapter() != null
                && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() > 0);
        return list;
    }

    /** The row of a list (fresh from its adapter) that shows text. */
    static View row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppFlow.findViewByText(row, text, false) != null) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Forgets the user's sign-ups and marks of the live (so a test starts as a new viewer). */
    static void resetViewer(long userId, long liveId) {
        TestBackend.store().table("signups").removeIf(s -> Json.lng(s, "userId", -1) == userId
                && "LIVE".equals(Json.str(s, "itemType")) && Json.lng(s, "itemId", -1) == liveId);
        TestBackend.store().table("liveMarks").removeIf(m -> Json.lng(m, "userId", -1) == userId);
    }

    /** Makes the platform player able to open the stream and the replay of the live 304. */
    static void registerMedia() {
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(600000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), info);
        String root = TestBackend.start().rootUrl();
        for (String definition : new String[]{"FD", "LD", "SD"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(root + REPLAY + "?definition=" + definition), info);
        }
    }

    /** What the app's video player plays now ("" when none). */
    static String playing() {
        AliMediaPlayer player = AliVideoManagers.instance().getPlayer();
        return player == null || !player.isPlaying() ? "" : player.getDataSource();
    }

    /** The live column's settings of the stand-in (which live the tab shows). */
    static Map<String, Object> columnSetting() {
        return TestBackend.store().settings("liveColumn");
    }

    /** The extras of an intent as "id index title" of AliLiveActivity's start. */
    static String room(Intent intent) {
        return intent.getLongExtra("id", 0) + " " + intent.getIntExtra("index", -1) + " "
                + intent.getStringExtra("coureseTitle");
    }
}
