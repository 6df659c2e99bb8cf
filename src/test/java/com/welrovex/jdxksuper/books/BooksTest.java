package com.welrovex.jdxksuper.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.AllLaoyuBookThemeActivity;
import com.welrovex.jdxksuper.activity.BookDetailV2Activity;
import com.welrovex.jdxksuper.activity.BookIndexActivity;
import com.welrovex.jdxksuper.activity.BookListActivity;
import com.welrovex.jdxksuper.activity.BookVipPointsDetailActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PayActivity;
import com.welrovex.jdxksuper.activity.RechargeBookVipActivity;
import com.welrovex.jdxksuper.activity.RecommendActivity;
import com.welrovex.jdxksuper.activity.ShareReadBookActivity;
import com.welrovex.jdxksuper.base.PlayerWindowActivity;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.fragment.BookIndexFragment;
import com.welrovex.jdxksuper.widget.BookThemeItemView;
import com.welrovex.jdxksuper.widget.LaoyuBookThemeItemView;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.Json;
import server.Store;

/**
 * The books (听好书), jobs H1–H6, from the app's start with the backend stand-in's data: the book
 * home tab, its themes / all books / recommendations tabs, a book's page, the VIP centre and
 * points, listening points and the invite page. The book-VIP gate stays: no user of the data has
 * VIP; a test that needs it gives it with Store.markBookVip and takes it back. A tall screen lets
 * the lists lay out all their rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class BooksTest {

    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "study123";
    private static final long USER = 10001;
    /** The user the VIP tests give VIP to (and take it back from). */
    private static final long VIP_USER = 10003;

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** The platform player (Robolectric's) plays every book lesson's audio of the data. */
    @Before
    public void knowBookAudio() {
        for (Map<String, Object> book : TestBackend.store().table("books")) {
            for (Map<String, Object> course : Json.maps(book, "courses")) {
                String url = Json.str(Json.map(course, "audio"), "url");
                if (url != null) {
                    // A file of the server ("/files/...") is answered as its absolute URL.
                    url = url.startsWith("/") ? TestBackend.start().rootUrl() + url : url;
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url),
                            new ShadowMediaPlayer.MediaInfo(Json.integer(Json.map(course, "audio"), "duration", 60) * 1000, 0));
                }
            }
        }
    }

    // ------------------------------------------------------------------ H1

    /** H1: the home tab 听好书 shows the user's VIP card and the three tabs; the card opens the VIP centre. */
    @Test
    public void bookHomeShowsVipCardAndTabs() {
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs(PHONE, PASSWORD);
        View home = openBookTab(main);
        await(home, "学习者小林");
        assertEquals("听好书会员已到期", text(home, R.id.abi_tv_vip_state));
        assertEquals(View.VISIBLE, home.findViewById(R.id.abi_tv_vip_buy).getVisibility());
        assertEquals("全部书籍(" + TestBackend.store().table("books").size() + ")", text(home, R.id.tv_tab_two));
        assertNotNull(AppFlow.findViewByText(home, "主题书单", true));

        home.findViewById(R.id.abi_ll_vip).performClick();
        Intent recharge = next(main, RechargeBookVipActivity.class);
        assertNotNull(recharge.getSerializableExtra("vip"));
    }

    /** H1 rules: logged out the card leads to login; a user whose VIP runs out soon sees its end and the days popup. */
    @Test
    public void bookHomeCardFollowsLoginAndVip() {
        MainActivity main = AppFlow.launchMain();
        AppFlow.logout();
        View home = openBookTab(main);
        await(home, "点击登录/注册");
        assertEquals("登录领取7天听好书会员", text(home, R.id.abi_tv_vip_state));
        home.findViewById(R.id.abi_ll_vip).performClick();
        next(main, LoginFirstActivity.class);

        Store store = TestBackend.store();
        store.markBookVip(VIP_USER, 2);
        try {
            AppFlow.loginAs("13900000003", "newuser789");
            String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(store.bookVipExpireDate(VIP_USER)));
            await(home, "会员于" + end + "到期");
            assertEquals(View.GONE, home.findViewById(R.id.abi_tv_vip_buy).getVisibility());
            AppFlow.await("the VIP days popup", () -> dialogText().contains("恭喜你获得2天听好书会员"));
        } finally {
            store.userById(VIP_USER).remove("bookVipExpireDate");
        }
    }

    // ------------------------------------------------------------------ H2

    /** H2: themes (highlighted books first, "全部" lists them all), the all-books grid, the recommendation shapes. */
    @Test
    public void browseThemesBooksAndRecommendations() {
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs(PHONE, PASSWORD);
        View home = openBookTab(main);
        awaitThemes(home);
        // The highlighted books (limit 2 of 3), then the themes with their books.
        List<String> texts = AppFlow.texts(home);
        int themesTitle = texts.lastIndexOf("主题书单");
        assertTrue(texts.indexOf("理想国") < themesTitle);
        assertTrue(texts.indexOf("万历十五年") > themesTitle);
        assertFalse(texts.subList(0, themesTitle).contains("乡土中国"));
        home.findViewById(R.id.ibitt_tv_all).performClick();
        Activity all = AppFlow.start(next(main, AllLaoyuBookThemeActivity.class));
        await(all.getWindow().getDecorView(), "乡土中国");
        assertEquals("名家领读", text(all.getWindow().getDecorView(), R.id.title_text));

        // All books, newest first; a cover opens the book.
        home.findViewById(R.id.tv_tab_two).performClick();
        await(home, "我是有底线的");
        View grid = currentPage(home);
        List<String> titles = AppFlow.texts(grid);
        assertTrue(titles.indexOf("万历十五年") < titles.indexOf("人类简史"));
        assertTrue(titles.indexOf("乡土中国") < titles.indexOf("理想国"));
        parentOf(AppFlow.findViewByText(grid, "万历十五年", true)).performClick();
        assertEquals(404L, next(main, BookDetailV2Activity.class).getLongExtra("bookId", -1));

        // Recommendation shapes open their target.
        home.findViewById(R.id.tv_tab_three).performClick();
        await(home, "热门好书");
        View shapes = currentPage(home);
        assertNotNull(AppFlow.findViewByText(shapes, "编辑推荐", true));
        shapes.findViewById(R.id.hpi_fl_raito).performClick();
        assertEquals(601L, next(main, RecommendActivity.class).getLongExtra("recId", -1));
    }

    /**
     * H2: the column book list (BookListActivity) shows the books, the expired state and the invite
     * offer. Its only entry, the recommendations' "more" link, is always hidden, so the test fires
     * the Intent that link fires.
     */
    @Test
    public void bookListShowsBooksAndVipState() {
        AppFlow.launchMain();
        AppFlow.loginAs(PHONE, PASSWORD);
        BookListActivity list = AppFlow.start(BookListActivity.class);
        View root = list.getWindow().getDecorView();
        await(root, "会员已到期");
        assertNotNull(AppFlow.findViewByText(root, "万历十五年", true));
        assertEquals("邀请好友，免费获得7天会员", text(root, R.id.hbil_tv_vip_invite));
        root.findViewById(R.id.hbil_tv_vip_renewal).performClick();
        next(list, RechargeBookVipActivity.class);
    }

    // ------------------------------------------------------------------ H3

    /** H3: a book from the themes tab: its page, the free track playing, the starred comments with like. */
    @Test
    public void openBookPlaysFreeTrackAndShowsComments() {
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs(PHONE, PASSWORD);
        View home = openBookTab(main);
        awaitThemes(home);
        // The first theme card's first book is 人类简史 (401).
        firstOfType(home, BookThemeItemView.class).findViewById(R.id.iab_iv_cover).performClick();
        BookDetailV2Activity book = AppFlow.start(next(main, BookDetailV2Activity.class));
        View root = book.getWindow().getDecorView();
        await(root, "人类简史");
        assertEquals("解读：林海", text(root, R.id.abd_tv_author));
        assertEquals("中信出版社", text(root, R.id.abd_tv_publisher));
        assertEquals(View.VISIBLE, root.findViewById(R.id.abd_tv_free).getVisibility());
        assertNotNull(AppFlow.findViewByText(root, "完整书单", true));
        await(root, "虚构的故事让陌生人也能合作");

        // The like (or unlike, when liked before) is kept by the server.
        boolean liked = Json.longs(TestBackend.store().find("comments", 7006), "likes").contains(USER);
        root.findViewById(R.id.pi_iv_like_icon).performClick();
        AppFlow.await("the like kept", () -> Json.longs(TestBackend.store().find("comments", 7006), "likes").contains(USER) != liked);

        root.findViewById(R.id.abd_ll_play).performClick();
        AppFlow.await("the free track", () -> AudioPlayerManager.getCurrentMusic() != null
                && AudioPlayerManager.getCurrentMusic().courseId == 40101);
        // The trial list holds the book's tracks; the lesson that isn't free has no media.
        List<MusicInfo> playlist = AudioPlayerManager.getPlaylist();
        assertNotNull(playlist.get(0).url);
        assertEquals(40102, playlist.get(1).courseId);
        assertNull(playlist.get(1).url);
    }

    /** H3 rules: a paid book is closed without VIP (buy bar, expired text, theme plays ask to renew) and opens with it. */
    @Test
    public void paidBookNeedsVip() {
        AppFlow.launchMain();
        AppFlow.loginAs(PHONE, PASSWORD);
        BookDetailV2Activity book = openBook(402);
        View root = book.getWindow().getDecorView();
        await(root, "乡土中国");
        assertEquals(View.VISIBLE, root.findViewById(R.id.abd_ll_buy).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.abd_ll_bought).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.fbd_ll_expired).getVisibility());
        // The theme tab: playing another paid book asks to renew.
        AppFlow.findViewByText(root, "播放音频", true).performClick();
        AppFlow.await("the expired dialog", () -> dialogText().contains("续费会员后即可收听全部书籍"));
        root.findViewById(R.id.abd_ll_buy).performClick();
        next(book, RechargeBookVipActivity.class);

        Store store = TestBackend.store();
        store.markBookVip(USER, 30);
        try {
            BookDetailV2Activity open = openBook(402);
            View page = open.getWindow().getDecorView();
            await(page, "乡土中国");
            assertEquals(View.VISIBLE, page.findViewById(R.id.abd_ll_bought).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.abd_tv_free).getVisibility());
            page.findViewById(R.id.abd_ll_play).performClick();
            AppFlow.await("the VIP track", () -> AudioPlayerManager.getCurrentMusic() != null
                    && AudioPlayerManager.getCurrentMusic().courseId == 40201);
            assertNotNull(AudioPlayerManager.getCurrentMusic().url);
        } finally {
            store.userById(USER).remove("bookVipExpireDate");
        }
    }

    // ------------------------------------------------------------------ H4

    /** H4: the VIP centre shows the state, points and plans; buying makes an unpaid order and opens payment; points history. */
    @Test
    public void vipCentreOrdersAndPointsHistory() {
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs(PHONE, PASSWORD);
        View home = openBookTab(main);
        await(home, "学习者小林");
        home.findViewById(R.id.abi_ll_vip).performClick();
        RechargeBookVipActivity centre = AppFlow.start(next(main, RechargeBookVipActivity.class));
        View root = centre.getWindow().getDecorView();
        int points = Json.integer(TestBackend.store().userById(USER), "points", 0);
        await(root, "年卡会员");
        assertEquals(String.valueOf(points), text(root, R.id.arbv_tv_points));
        assertNotNull(AppFlow.findViewByText(root, "月卡会员", true));
        assertNotNull(AppFlow.findViewByText(root, "168", true));

        int orders = TestBackend.store().table("orders").size();
        root.findViewById(R.id.arbv_tv_pay).performClick();
        Intent pay = next(centre, PayActivity.class);
        assertEquals("BOOKVIP", pay.getStringExtra("itemType"));
        // The preselected plan is the year (offer 2), ordered unpaid.
        Map<String, Object> order = TestBackend.store().table("orders").get(orders);
        assertEquals(2L, Json.lng(order, "itemId", -1));
        assertEquals(USER, Json.lng(order, "userId", -1));
        assertEquals("UNPAID", Json.str(order, "status"));
        assertTrue(TestBackend.store().bookVipExpireDate(USER) < System.currentTimeMillis());

        root.findViewById(R.id.arbv_iv_points_bg).performClick();
        BookVipPointsDetailActivity history = AppFlow.start(next(centre, BookVipPointsDetailActivity.class));
        View list = history.getWindow().getDecorView();
        await(list, "新用户注册奖励");
        assertNotNull(AppFlow.findViewByText(list, "+100", true));
        // 300 points buy a month: not enough points, the exchange stays off.
        assertEquals("积分不足", text(list, R.id.avpd_tv_pay));
        assertFalse(list.findViewById(R.id.avpd_tv_pay).isEnabled());
    }

    /** H4 rule: redeeming points never grants VIP, even with enough points (the pay dialog of a VIP recommendation). */
    @Test
    public void redeemingPointsIsRefused() {
        Store store = TestBackend.store();
        Map<String, Object> user = store.userById(VIP_USER);
        Object before = user.get("points");
        user.put("points", 500);
        try {
            Dialog dialog = openVipPayDialog(500);
            ShadowToast.reset();
            assertEquals("确定兑换", ((TextView) dialog.findViewById(R.id.dbve_tv_exchange)).getText().toString());
            dialog.findViewById(R.id.dbve_tv_exchange).performClick();
            AppFlow.await("the refusal", () -> "积分兑换暂未开放".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, store.bookVipExpireDate(VIP_USER));
        } finally {
            user.put("points", before);
        }
    }

    /** H4: with too few points for the points plan and no plan for money, the pay dialog still opens, with nothing selected. */
    @Test
    public void payDialogOpensWhenNoPlanCanBeTaken() {
        Store store = TestBackend.store();
        Map<String, Object> user = store.userById(VIP_USER);
        Object points = user.get("points");
        List<Object> prices = new ArrayList<>();
        for (Map<String, Object> offer : store.table("bookVipOffers")) {
            prices.add(offer.put("price", 0));
        }
        user.put("points", 100);
        try {
            openVipPayDialog(100);
            assertTrue(dialogText().contains("月卡会员"));
        } finally {
            user.put("points", points);
            for (Map<String, Object> offer : store.table("bookVipOffers")) {
                offer.put("price", prices.remove(0));
            }
        }
    }

    /**
     * Logs the VIP user (10003) in, opens the VIP recommendation (603) and its pay dialog, waits
     * until the dialog shows the user's points and returns it.
     */
    private static Dialog openVipPayDialog(int points) {
        AppFlow.launchMain();
        AppFlow.loginAs("13900000003", "newuser789");
        RecommendActivity rec = AppFlow.start(new Intent(AppFlow.app(), RecommendActivity.class).putExtra("recId", 603L));
        View root = rec.getWindow().getDecorView();
        await(root, "开通「听好书」会员");
        AppFlow.findViewByText(root, "开通「听好书」会员", true).performClick();
        AppFlow.await("the pay dialog", () -> dialogText().contains("您当前积分：" + points));
        Dialog dialog = AppFlow.shownDialogWith(R.id.dbve_tv_exchange);
        assertNotNull("the pay dialog", dialog);
        return dialog;
    }

    // ------------------------------------------------------------------ H5

    /**
     * H5: listening to a free book for the set time earns points; the badge on the book home shows
     * them. The book home screen is opened as the home feed's book section opens it.
     */
    @Test
    public void listeningEarnsPoints() {
        AppFlow.launchMain();
        AppFlow.loginAs(PHONE, PASSWORD);
        Store store = TestBackend.store();
        int before = Json.integer(store.userById(USER), "points", 0);
        BookIndexActivity index = AppFlow.start(BookIndexActivity.class);
        View root = index.getWindow().getDecorView();
        AppFlow.await("the highlighted books", () -> firstOfType(root, LaoyuBookThemeItemView.class) != null);
        // The first highlighted book is 理想国 (403, free).
        firstOfType(root, LaoyuBookThemeItemView.class).performClick();
        BookDetailV2Activity book = AppFlow.start(next(index, BookDetailV2Activity.class));
        await(book.getWindow().getDecorView(), "免费试听");
        book.findViewById(R.id.abd_ll_play).performClick();
        AppFlow.await("the points countdown", AudioPlayerManager::hasPointCount);
        int seconds = AudioPlayerManager.getCurrentMusic().pointsSeconds;
        AppFlow.advance(seconds * 1000L + 1000);
        PlayerWindowActivity badge = index;
        AppFlow.await("the points badge", () -> badge.pointCountTv != null
                && "已获得 10积分".equals(badge.pointCountTv.getText().toString()));
        assertEquals(before + 10, Json.integer(store.userById(USER), "points", 0));
    }

    /** H5: with VIP, a highlighted book's play button plays the book, then pauses it. */
    @Test
    public void highlightedBookPlaysAndPausesFromItsCard() {
        TestBackend.store().markBookVip(USER, 30);
        try {
            AppFlow.launchMain();
            AppFlow.loginAs(PHONE, PASSWORD);
            BookIndexActivity index = AppFlow.start(BookIndexActivity.class);
            View root = index.getWindow().getDecorView();
            AppFlow.await("the highlighted books", () -> firstOfType(root, LaoyuBookThemeItemView.class) != null);
            // The first highlighted book is 理想国 (403).
            View play = firstOfType(root, LaoyuBookThemeItemView.class).findViewById(R.id.ltbi_play_icon);
            play.performClick();
            AppFlow.await("the book playing", () -> AudioPlayerManager.isPlaying()
                    && AudioPlayerManager.getCurrentMusic().albumId == 403);
            AppFlow.idle();
            play.performClick();
            AppFlow.await("the book paused", () -> !AudioPlayerManager.isPlaying());
        } finally {
            TestBackend.store().userById(USER).remove("bookVipExpireDate");
        }
    }

    // ------------------------------------------------------------------ H6

    /** H6: a book's invite button opens the invite page: poster, offer, no friends yet, rules. */
    @Test
    public void inviteFriendsPage() {
        AppFlow.launchMain();
        AppFlow.loginAs(PHONE, PASSWORD);
        BookDetailV2Activity book = openBook(401);
        book.findViewById(R.id.abd_iv_invite).performClick();
        Intent intent = next(book, ShareReadBookActivity.class);
        assertEquals(401L, intent.getLongExtra("albumId", -1));
        ShareReadBookActivity share = AppFlow.start(intent);
        View root = share.getWindow().getDecorView();
        await(root, "还没有好友接受邀请");
        assertEquals("每邀请一位新用户下载并登录APP，你和TA均将免费获得7天听好书会员", text(root, R.id.tv_content_tip));
        ImageView poster = (ImageView) root.findViewById(R.id.iv_cover_image);
        assertTrue(poster.getDrawable() instanceof BitmapDrawable);
        share.findViewById(R.id.title_right_text).performClick();
        AppFlow.await("the rules", () -> dialogText().contains("1. 每邀请一位新用户下载并登录APP"));
    }

    // ------------------------------------------------------------------ helpers

    /** Taps the home tab 听好书 and returns the book home's view once it has loaded. */
    private static View openBookTab(MainActivity main) {
        View strip = main.findViewById(R.id.fh_tab);
        AppFlow.findViewByText(strip, "听好书", true).performClick();
        AppFlow.idle();
        Fragment fragment = find(main.getSupportFragmentManager(), BookIndexFragment.class);
        assertNotNull("the book home", fragment);
        return fragment.getView();
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Opens a book's page as the app's book views do. */
    private static BookDetailV2Activity openBook(long bookId) {
        Intent intent = new Intent(AppFlow.app(), BookDetailV2Activity.class).putExtra("bookId", bookId);
        return AppFlow.start(intent);
    }

    /** The page the book home's pager shows now. */
    private static View currentPage(View home) {
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) home.findViewById(R.id.abi_view_pager);
        int index = pager.getCurrentItem();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.getLeft() == index * pager.getWidth()) {
                return page;
            }
        }
        return pager;
    }

    /** The next screen `from` started of that type (others skipped), waiting for it. */
    private static Intent next(Activity from, Class<? extends Activity> type) {
        final Intent[] found = new Intent[1];
        AppFlow.await(type.getSimpleName() + " started", () -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits until the themes tab shows its theme cards (after the highlighted books). */
    private static void awaitThemes(View home) {
        AppFlow.await("the theme cards", () -> firstOfType(home, BookThemeItemView.class) != null);
    }

    private static void await(View root, String text) {
        AppFlow.await("\"" + text + "\" shown", () -> AppFlow.findViewByText(root, text, true) != null);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first view of that type under root, depth first. */
    private static View firstOfType(View root, Class<? extends View> type) {
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstOfType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View parentOf(View view) {
        return (View) view.getParent();
    }

    /** The texts of the showing dialogs (a later one, such as the start's new-version prompt, may cover the one sought). */
    private static String dialogText() {
        StringBuilder texts = new StringBuilder();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                texts.append(AppFlow.texts(dialog.getWindow().getDecorView()));
            }
        }
        return texts.toString();
    }
}
