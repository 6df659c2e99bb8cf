/*
 * Tests the package and series pages. Two tests log in as an existing user of the data and reach
 * those pages through its coupons on the Me tab; the third uses a new user and sets what it owns
 * with markBought before each page load. Lists are laid out first so that their rows exist as
 * child views before their texts are read or clicked. Robolectric only records the intents that
 * taps start, so each test takes the recorded intent and starts the page from it itself.
 */
package com.welrovex.jdxksuper.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CouponActivity;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PayActivity;
import com.welrovex.jdxksuper.activity.SpecialColumnDetailActivity;
import com.welrovex.jdxksuper.activity.VocabularySeriesActivity;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Packages and series (jobs D9, D10). The data's user 10001 holds coupons for package 1501 and
 * series 1701: "我的" → "优惠券" → a coupon opens its package or series, as the app routes
 * coupons (CommonUtils.openTargetPage).
 */
@RunWith(RobolectricTestRunner.class)
public class PackageSeriesTest {

    /**
     * Runs once, before any test in the class.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @After
    public void logout() {
        // Runs even after a failed test, so the next test does not start inside this one's
        // session.
        AppFlow.logout();
    }

    /** From the Me tab's coupons, taps the coupon with that title; returns the intent it fires. */
    private static Intent tapCoupon(MainActivity main, String title) {
        ((android.view.ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(2).performClick();
        // The Me tab is the bottom bar's child at index 2; idling runs the tab switch's pending
        // work before the coupon entry is tapped.
        AppFlow.idle();
        CourseFlow.forgetStarted();
        main.findViewById(R.id.fs_tv_coupon).performClick();
        CouponActivity coupons = AppFlow.start(CourseFlow.expectStarted(CouponActivity.class));
        // Waits for the coupon list's answer; laying the list out before it arrives would give no
        // rows.
        CourseFlow.awaitText(coupons, title);
        // Only rows that fit in the 4000 px height become children, and the loop scans only those,
        // so a coupon further down ends in the AssertionError below.
        ListView list = CourseFlow.laidOut((ListView) coupons.findViewById(R.id.listview));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppFlow.findViewByText(list.getChildAt(i), title, true) != null) {
                CourseFlow.forgetStarted();
                // The child index doubles as position and id, which matches the adapter only while
                // the list is laid out from its top, as it is here.
                list.performItemClick(list.getChildAt(i), i, i);
                // The next started intent is taken at once, without waiting, so this returns null
                // if the tap does not start a screen straight away.
                return AppFlow.nextStartedActivity();
            }
        }
        throw new AssertionError("no coupon " + title);
    }

    private static SpecialColumnDetailActivity openPackage(long packageId) {
        SpecialColumnDetailActivity page = AppFlow.start(new Intent(AppFlow.app(), SpecialColumnDetailActivity.class)
                .putExtra("packageId", packageId));
        // The page is returned only once its list holds an item.
        AppFlow.await("the package", () -> ((ListView) page.findViewById(R.id.list_special_column)).getCount() > 0);
        return page;
    }

    /**
     * D9: a package shows its content and albums and a buy bar with the saving; buying orders the
     * package, for which the package's and the series' coupons count; an album opens its page.
     */
    @Test
    public void packageShowsAlbumsAndOrdersThePackage() {
        // This existing user holds coupons for package 1501 and series 1701.
        MainActivity main = CourseFlow.startAs("13800000001", "study123");
        Intent opened = tapCoupon(main, "套装立减券");
        assertEquals(SpecialColumnDetailActivity.class.getName(), opened.getComponent().getClassName());
        SpecialColumnDetailActivity page = AppFlow.start(opened);
        CourseFlow.awaitText(page, "思想的源头·套装");
        String screen = CourseFlow.screen(page);
        assertTrue(screen, screen.contains("古代思想与西方哲学，两门课一次学完|从孔子到维特根斯坦：东西方思想两门课。"));
        ListView albums = CourseFlow.laidOut((ListView) page.findViewById(R.id.list_special_column));
        assertEquals(2, albums.getCount());
        assertTrue(CourseFlow.screen(page).contains("古代思想十二讲"));
        assertTrue(CourseFlow.screen(page).contains("哲学的慰藉：西方哲学简史"));
        // The button text combines the package price with the saving against the separate album
        // prices.
        assertEquals("¥189 一键购买 节省17%", ((TextView) page.findViewById(R.id.tv_btn)).getText().toString());

        CourseFlow.forgetStarted();
        page.findViewById(R.id.tv_btn).performClick();
        Intent order = CourseFlow.expectStarted(PayActivity.class);
        assertEquals("PACKAGE", order.getStringExtra("itemType"));
        assertEquals(1501L, order.getLongExtra("itemId", -1));
        OrdersUnionData.OrdersUnionResponse union = (OrdersUnionData.OrdersUnionResponse) order.getSerializableExtra("order");
        // Both the package's own coupon and the series' coupon apply to the package, in that
        // order.
        assertEquals(2, union.availableCoupons.length);
        assertEquals("套装立减券", union.availableCoupons[0].title);
        assertEquals("通识系列券", union.availableCoupons[1].title);

        CourseFlow.forgetStarted();
        // Row 1 is the second album; its root view handles the tap and opens album 105.
        albums.getChildAt(1).findViewById(R.id.root).performClick();
        Intent album = CourseFlow.expectStarted(CourseDetailActivity.class);
        assertEquals(105L, album.getLongExtra("albumId", -1));
    }

    /** D9: the album rows follow the user's state; a bought package loses its buy bar. */
    @Test
    public void albumRowsFollowWhatTheUserOwns() {
        String phone = CourseFlow.newUser();
        long userId = CourseFlow.userId(phone);
        // Marked before login, so the package page's first load already sees album 102 as owned.
        TestBackend.store().markBought(userId, 102);
        CourseFlow.startAs(phone, CourseFlow.PASSWORD);
        SpecialColumnDetailActivity page = openPackage(1502);
        ListView albums = CourseFlow.laidOut((ListView) page.findViewById(R.id.list_special_column));
        String first = String.join("|", AppFlow.texts(albums.getChildAt(0)));
        String second = String.join("|", AppFlow.texts(albums.getChildAt(1)));
        // The album not owned shows its price and "查看详情"; the owned one shows progress and "进入学习".
        assertTrue(first, first.contains("中国通史精讲") && first.contains("¥ 299") && first.contains("查看详情"));
        assertTrue(second, second.contains("世界史入门") && second.contains("当前进度0/4") && second.contains("进入学习"));
        assertTrue(CourseFlow.visible(page, R.id.frame_btn));

        // The package is marked bought and the page opened anew, so the fresh load reflects it.
        TestBackend.store().markBought(userId, "PACKAGE", 1502);
        SpecialColumnDetailActivity bought = openPackage(1502);
        ListView rows = CourseFlow.laidOut((ListView) bought.findViewById(R.id.list_special_column));
        // Owning the package unlocks every album in it, including the one not bought alone.
        assertTrue(String.join("|", AppFlow.texts(rows.getChildAt(0))).contains("进入学习"));
        assertFalse(CourseFlow.visible(bought, R.id.frame_btn));
    }

    /** D10: a series lists its packages, each with a tab and a header row followed by its albums; a header opens its package, an album its page. */
    @Test
    public void seriesListsPackagesWithTabs() {
        MainActivity main = CourseFlow.startAs("13800000001", "study123");
        Intent opened = tapCoupon(main, "通识系列券");
        assertEquals(VocabularySeriesActivity.class.getName(), opened.getComponent().getClassName());
        VocabularySeriesActivity series = AppFlow.start(opened);
        CourseFlow.awaitText(series, "人文通识系列");
        // The tabs are built after the list's answer, so the test waits briefly before reading
        // them.
        AppFlow.settle(500);
        View tabs = series.findViewById(R.id.tab_vocabulary_series);
        assertTrue(AppFlow.findViewByText(tabs, "思想的源头·套装", true) != null);
        assertTrue(AppFlow.findViewByText(tabs, "历史通识·套装", true) != null);

        ListView list = (ListView) series.findViewById(R.id.list_vocabulary_series);
        // Two headers and four albums (the footer after them).
        assertEquals(7, list.getCount());
        // Positions run header 0, albums 1–2 of the first package, then header 3 of the second
        // package.
        assertTrue(list.getItemAtPosition(3) instanceof VocabularySeriesActivity.PackageItem);
        assertEquals("历史通识·套装", ((VocabularySeriesActivity.PackageItem) list.getItemAtPosition(3)).packageData.title);

        // A row built by the adapter outside the list, which still carries the adapter's click
        // handling.
        View header = list.getAdapter().getView(3, null, list);
        String headerText = String.join("|", AppFlow.texts(header));
        assertTrue(headerText, headerText.contains("历史通识·套装|¥199|讲师：王知行"));
        CourseFlow.forgetStarted();
        header.performClick();
        assertEquals(1502L, CourseFlow.expectStarted(SpecialColumnDetailActivity.class).getLongExtra("packageId", -1));

        View album = list.getAdapter().getView(4, null, list);
        // Position 4 is the first album of the two-album second package, numbered "1" of "/2".
        assertTrue(String.join("|", AppFlow.texts(album)).contains("1|/2|中国通史精讲"));
        album.performClick();
        Intent detail = CourseFlow.expectStarted(CourseDetailActivity.class);
        assertEquals(106L, detail.getLongExtra("albumId", -1));
        assertEquals(1502L, detail.getLongExtra("packageId", -1));
        // The album page is started with its package and series as well as its own id.
        assertEquals(1701L, detail.getLongExtra("seriesId", -1));
    }
}
