/*
 * Drives the home screen of a MainActivity launched under Robolectric against the shared test
 * backend, covering the feed, the subject tabs, a section's and a category's "查看更多", and the free
 * and open classes. The static helpers form one path: rows builds every list position through the
 * adapter, rowWith picks a position by shown text and an optional view id, and tapRow or tapIn
 * taps it. started then pops the next recorded start and checks its class, and drain clears
 * earlier starts so started sees only the intent the last tap caused. Tests that need the
 * logged-out feed call AppFlow.logout first, since the login state persists between tests.
 */
package com.welrovex.jdxksuper.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.activity.CategoryActivity;
import com.welrovex.jdxksuper.activity.CommonColumnDetailActivity;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.LiveDetailActivity;
import com.welrovex.jdxksuper.activity.LoginActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.RecommendActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.activity.VideoIntroduceActivity;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Jobs B1–B5 (home feed, subject tabs, "more" of a section, category page, free classes) from the
 * app's start, with the feed laid out by the data's settings "pages".
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * The backend is started once for the class, before any test, so every test reads the same
     * store and its settings.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** The rows of a list (headers and footers included), each built by its adapter. */
    static List<View> rows(ListView list) {
        // The rows are built fresh rather than taken from the list's laid-out children, so rows
        // that are off screen or not yet laid out are included too.
        List<View> rows = new ArrayList<>();
        // ListView.getAdapter returns the wrapping adapter when headers or footers exist, so index
        // i here is the same list position that tapRow later passes to performItemClick.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convertView makes the adapter inflate and bind a new row, which
            // reflects the adapter's current data.
            rows.add(list.getAdapter().getView(i, null, list));
        }
        return rows;
    }

    /** The list position of the first row showing text (and holding a view with that id, if not 0). */
    static int rowWith(ListView list, String text, int id) {
        List<View> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            // An id of 0 turns the id filter off; with an id, a row that shows the text but lacks
            // that view is skipped, e.g. a title repeated in a row with no "查看更多".
            if (AppFlow.findViewByText(rows.get(i), text, true) != null && (id == 0 || rows.get(i).findViewById(id) != null)) {
                return i;
            }
        }
        // Failing here, rather than returning -1, names the missing text and stops a later tap
        // from using a bad position.
        throw new AssertionError("no row shows " + text);
    }

    static int rowWith(ListView list, String text) {
        return rowWith(list, text, 0);
    }

    static void tapRow(ListView list, String text) {
        int position = rowWith(list, text);
        // The position doubles as the item id, and the click goes to the list's
        // OnItemClickListener just as a real tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Taps the view with that id in the row that shows text (e.g. a section's "查看更多"). */
    static void tapIn(ListView list, String text, int id) {
        // The click lands on a freshly built copy of the row; this works because the listeners
        // that getView sets travel with the view it returns.
        list.getAdapter().getView(rowWith(list, text, id), null, list).findViewById(id).performClick();
    }

    /** Forgets the screens started so far. */
    static void drain() {
        // Each pop is followed by AppFlow.idle(), and the loop ends only when a pop finds nothing,
        // so starts that the queued work causes are cleared as well.
        while (AppFlow.nextStartedActivity() != null) {
            AppFlow.idle();
        }
    }

    static Intent started(Class<?> type) {
        Intent intent = AppFlow.nextStartedActivity();
        // A missing start fails with the expected screen's simple name; a wrong start fails on the
        // full class name compared below.
        assertNotNull("nothing was started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static ListView feed(MainActivity main) {
        return (ListView) main.findViewById(R.id.listview);
    }

    @Test
    public void feedShowsTheSectionsOfTheDataAndTapsOpenTheirTargets() {
        // The feed is checked logged out, so the book section shows its login prompt and the open
        // class needs a login.
        AppFlow.logout();
        MainActivity main = AppFlow.launchMain();
        // Clears the starts made while launching, so the started call below sees only the header
        // tap.
        drain();
        ListView feed = feed(main);
        List<String> all = new ArrayList<>();
        List<View> rows = rows(feed);
        for (View row : rows) {
            all.addAll(AppFlow.texts(row));
        }
        // The text banner (first row) flips its lines while on screen.
        assertNotNull(AppFlow.findViewByText(rows.get(1), "新课上线：哲学的慰藉，限时特价", false));
        // all.contains matches whole texts, so each title must be the full text of some view, not
        // just part of one.
        for (String shown : new String[]{"直播专区", "哲学夜谈：什么是幸福", "直播中", "社会科学", "文学与艺术",
                "古代思想十二讲", "99元", "听好书", "登录后开通会员，畅听全部好书", "乡土中国", "免费公开课",
                "什么是好的生活", "每日一听：诗词里的四季", "春：春眠不觉晓", "专栏排行榜", "大家访谈", "一起读"}) {
            assertTrue(shown + " in " + all, all.contains(shown));
        }

        main.findViewById(R.id.hph_top).performClick();
        assertEquals(105, started(CourseDetailActivity.class).getLongExtra("albumId", 0));
        tapRow(feed, "古代思想十二讲");
        assertEquals(101, started(CourseDetailActivity.class).getLongExtra("albumId", 0));
        tapRow(feed, "哲学夜谈：什么是幸福");
        assertEquals(302, started(LiveDetailActivity.class).getLongExtra("liveId", 0));
        // The banner's pages: [last, slide 1, slide 2, slide 3, first]; at slide 3 (a web page)
        // the pager holds slide 2, slide 3 and the first again.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.hph_one)).getChildAt(0);
        // Passing false jumps straight to page 3 without a smooth scroll, and idle() then lets the
        // pager lay out the neighbours described above.
        banner.setCurrentItem(3, false);
        AppFlow.idle();
        List<String> targets = new ArrayList<>();
        // Each child's cover is tapped in turn and must start a screen; its target is read from
        // url, else videoId, else albumId.
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).findViewById(R.id.vbi_iv_cover).performClick();
            Intent intent = AppFlow.nextStartedActivity();
            targets.add(intent.getComponent().getShortClassName() + " " + intent.getExtras().get(
                    intent.hasExtra("url") ? "url" : intent.hasExtra("videoId") ? "videoId" : "albumId"));
        }
        // containsAll ignores order, because the pager's child order need not follow the page
        // order.
        assertTrue(targets.toString(), targets.containsAll(Arrays.asList(
                ".activity.CommonBrowseActivity https://touch.learning.example/app/content/invite",
                ".activity.VideoIntroduceActivity 201", ".activity.CourseDetailActivity 101")));
    }

    @Test
    public void feedFallsBackToItsCacheAndReloadsWhenTheUserChanges() {
        AppFlow.logout();
        MainActivity main = AppFlow.launchMain();
        drain();
        ListView feed = feed(main);
        // Logged out, the book section's row shows its h3_nologin prompt.
        assertEquals(View.VISIBLE, feed.getAdapter().getView(rowWith(feed, "登录后开通会员"), null, feed)
                .findViewById(R.id.h3_nologin).getVisibility());

        // The server fails the home page: the reload shows the error over the cached feed (with
        // no cache the page would show its error state and no message).
        Map<String, Object> pages = TestBackend.store().settings("pages");
        // Removing "index" from the live settings map makes the server fail the home page; finally
        // puts it back so later tests get the feed again.
        Object index = pages.remove("index");
        try {
            // Resetting first means the await below waits for a toast from this reload and not one
            // left over from earlier.
            ShadowToast.reset();
            LoginActivity.sendBroadcast(AppFlow.app());
            AppFlow.await("the failed reload", () -> ShadowToast.getLatestToast() != null);
            assertEquals("栏目不存在", ShadowToast.getTextOfLatestToast());
            // rowWith throws if the row is gone, so this checks that the cached feed is still on
            // screen after the failure.
            rowWith(feed, "古代思想十二讲");
        } finally {
            pages.put("index", index);
        }

        // A login reloads the feed for the user: the book section no longer asks to log in.
        AppFlow.loginAs("13800000002", "reader456");
        // The reload is asynchronous, so the test waits for the login prompt to go from VISIBLE to
        // GONE in a freshly built book row.
        AppFlow.await("the reload for the user", () -> feed.getAdapter().getView(rowWith(feed, "乡土中国"), null, feed)
                .findViewById(R.id.h3_nologin).getVisibility() == View.GONE);
        // Logs out again so the next tests start logged out.
        AppFlow.logout();
    }

    @Test
    public void subjectTabListsTheCategoriesOfItsColumn() {
        MainActivity main = AppFlow.launchMain();
        drain();
        // The tab strip's first child holds one view per tab, and index 2 is expected to read
        // "人文".
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.fh_tab)).getChildAt(0);
        assertEquals("人文", AppFlow.texts(tabs.getChildAt(2)).get(0));
        tabs.getChildAt(2).performClick();
        ViewPager pager = (ViewPager) main.findViewById(R.id.fh_vp);
        assertEquals(2, pager.getCurrentItem());
        View page = ((TitledFragmentPagerAdapter) pager.getAdapter()).getItem(2).getView();
        ListView list = (ListView) page.findViewById(R.id.listview);
        // The list is polled until its adapter holds more than two positions, which is the sign
        // that the column's data has arrived.
        AppFlow.await("the column", () -> list.getAdapter().getCount() > 2);
        List<String> all = new ArrayList<>();
        for (View row : rows(list)) {
            all.addAll(AppFlow.texts(row));
        }
        assertTrue(all.toString(), all.containsAll(Arrays.asList("文学与艺术", "每日一听：诗词里的四季",
                "社会科学", "五分钟读懂经济学", "乡土中国")));
        // A title from another column must not appear, so the tab shows only its own column's
        // categories.
        assertFalse(all.toString(), all.contains("中国通史精讲"));
        tapRow(list, "五分钟读懂经济学");
        assertEquals(104, started(CourseDetailActivity.class).getLongExtra("albumId", 0));
    }

    @Test
    public void sectionMoreOpensTheWholeColumn() {
        MainActivity main = AppFlow.launchMain();
        drain();
        tapIn(feed(main), "大家访谈", R.id.h1_rv_show_more);
        Intent intent = started(CommonColumnDetailActivity.class);
        assertEquals("interview", intent.getStringExtra("type"));
        // Robolectric only records starts, so the column screen is launched here from the captured
        // intent.
        CommonColumnDetailActivity column = AppFlow.start(intent);
        // The rows are read once the list has laid them out, not only once its adapter holds them.
        AppFlow.await("the column", () -> AppFlow.texts(column.getWindow().getDecorView())
                .containsAll(Arrays.asList("大家访谈", "全部访谈")));
        ViewGroup shapes = (ViewGroup) column.findViewById(R.id.h4_single_double);
        // The column offers three shape views, and the third opens recommendation 603.
        assertEquals(3, shapes.getChildCount());
        shapes.getChildAt(2).performClick();
        assertEquals(603, started(RecommendActivity.class).getLongExtra("recId", 0));
    }

    @Test
    public void categoryMoreOpensTheCategoryPage() {
        MainActivity main = AppFlow.launchMain();
        drain();
        ListView feed = feed(main);
        // Only a category the data marks isShowMore offers "查看更多".
        assertEquals(View.INVISIBLE, feed.getAdapter().getView(rowWith(feed, "西方哲学"), null, feed)
                .findViewById(R.id.h1_rv_show_more).getVisibility());
        tapIn(feed, "文学与艺术", R.id.h1_rv_show_more);
        Intent intent = started(CategoryActivity.class);
        assertEquals(1, intent.getLongExtra("categoryId", 0));
        CategoryActivity category = AppFlow.start(intent);
        ViewGroup grid = (ViewGroup) category.findViewById(R.id.ac_recycler);
        // The test waits for the grid's laid-out children rather than its data, because the texts
        // are read from the window just below.
        AppFlow.await("the category", () -> grid.getChildCount() == 3);
        List<String> texts = AppFlow.texts(category.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("文学与艺术", "每日一听：诗词里的四季",
                "艺术史十五讲（视频）", "69元 | 共3讲", "古代思想十二讲")));
        // The second grid item is the video, so the tap opens its introduction with videoId 201.
        grid.getChildAt(1).performClick();
        assertEquals(201, started(VideoIntroduceActivity.class).getLongExtra("videoId", 0));
    }

    @Test
    public void freeClassesOpenOrPlayAndOpenClassesNeedALogin() {
        // Every source gets a 300000 ms (5 minute) duration and a preparation delay of 0, so the
        // shadow player can prepare and report playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300000, 0));
        AppFlow.logout();
        MainActivity main = AppFlow.launchMain();
        drain();
        ListView feed = feed(main);
        tapIn(feed, "五分钟读懂经济学", R.id.h8t_free_class_root);
        Intent free = started(StudyAudioActivity.class);
        assertEquals(104, free.getLongExtra("albumId", 0));
        assertTrue(free.getBooleanExtra("isfreeclass", false));

        // "全部播放" fetches the album's free lessons and plays them from the first, a file of the server.
        tapIn(feed, "每日一听：诗词里的四季", R.id.h8t_look_all);
        // Playback starts after the free lessons are fetched, so the test waits until the current
        // track is lesson 10301 and playing.
        AppFlow.await("the free lessons", () -> AudioPlayerManager.getCurrentMusic() != null
                && AudioPlayerManager.getCurrentMusic().courseId == 10301 && AudioPlayerManager.isPlaying());
        MusicInfo playing = AudioPlayerManager.getCurrentMusic();
        assertEquals("FREE", playing.albumType);
        // The track's URL is built from the backend's root URL plus the lesson's path under
        // /files/audio.
        assertEquals(TestBackend.start().rootUrl() + "/files/audio/103/10301.mp3", playing.url);

        // While logged out, an open class sends the user to the login screen instead of opening.
        tapRow(feed, "什么是好的生活");
        started(LoginFirstActivity.class);
        AppFlow.loginAs("13800000002", "reader456");
        // Clears the screens started by the login, so the next started sees only BrowseActivity.
        drain();
        tapRow(feed, "什么是好的生活");
        Intent open = started(BrowseActivity.class);
        assertEquals(10702, open.getLongExtra("courseId", 0));
        AppFlow.logout();
    }
}
