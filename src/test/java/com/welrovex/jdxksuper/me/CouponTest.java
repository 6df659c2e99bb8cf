/*
 * Checks the coupon screen opened from the Me tab. Its pager holds valid coupons on tab 0 and
 * expired coupons on tab 1. Rows are found by title, and the test checks order by expiry, how
 * fixed-amount and discount coupons show their amounts, and where tapping a valid coupon leads. It
 * also checks that an expired coupon hides its use button and starts nothing when tapped.
 */
package com.welrovex.jdxksuper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CouponActivity;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** K10: my coupons, valid and expired. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * Like BoughtTest.page, this selects page i without scrolling and idles. It then returns the
     * page fragment's list view directly.
     */
    private static ListView tab(CouponActivity coupons, int i) {
        ViewPager pager = (ViewPager) coupons.findViewById(R.id.as_content_vp);
        pager.setCurrentItem(i, false);
        AppFlow.idle();
        View root = ((BaseLoadListFragment) ((TitledFragmentPagerAdapter<?>) pager.getAdapter()).getItem(i)).rootView;
        return (ListView) root.findViewById(R.id.listview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row whose title is title. */
    private static int rowOf(ListView list, String title) {
        // All titles are collected first. The assertion's message is the whole list, so a failure
        // shows which titles were present. indexOf gives the first match if a title repeats.
        List<String> titles = new ArrayList<>();
        for (View row : MeFlow.rows(list)) {
            titles.add(text(row, R.id.tv_coupon_title));
        }
        assertTrue(titles.toString(), titles.contains(title));
        return titles.indexOf(title);
    }

    @Test
    public void validCouponsOpenWhatTheyApplyToAndExpiredOnesOnlyShow() {
        MainActivity main = MeFlow.openMeAs("13800000001", "study123");
        main.findViewById(R.id.fs_tv_coupon).performClick();
        CouponActivity coupons = AppFlow.startNext(main, CouponActivity.class);

        ListView valid = tab(coupons, 0);
        AppFlow.await("the valid coupons", () -> MeFlow.rowCount(valid) >= 2);
        int percent = rowOf(valid, "艺术史八五折券");
        int limited = rowOf(valid, "哲学课专享券");
        // A smaller index means an earlier row, so the discount coupon must expire before the
        // course-only coupon.
        assertTrue("the sooner to expire comes first", percent < limited);
        View row = MeFlow.rows(valid).get(limited);
        // The fixed-amount coupon shows 20 with a spending threshold. The discount coupon shows
        // 8.5 with the unit 折 in its own view.
        assertEquals("20", text(row, R.id.tv_coupon_amount));
        assertEquals("满100元可用", text(row, R.id.tv_coupon_type));
        assertEquals("8.5", text(MeFlow.rows(valid).get(percent), R.id.tv_coupon_amount));
        assertEquals("折", text(MeFlow.rows(valid).get(percent), R.id.tv_coupon_amount_name));
        MeFlow.clickRow(valid, limited);
        // No wait is used here, since clickRow already idles. The tap must lead to
        // CourseDetailActivity for album 105.
        Intent target = AppFlow.nextStartedActivity(coupons);
        assertEquals(CourseDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(105L, target.getLongExtra("albumId", -1));

        ListView expired = tab(coupons, 1);
        AppFlow.await("the expired coupons", () -> MeFlow.rowCount(expired) >= 1);
        int old = rowOf(expired, "新人礼券");
        // The expired row's use button is GONE.
        assertEquals(View.GONE, MeFlow.rows(expired).get(old).findViewById(R.id.tv_coupon_use).getVisibility());
        MeFlow.clickRow(expired, old);
        // Null means the tap on the expired coupon started no screen.
        assertNull(AppFlow.nextStartedActivity(coupons));
    }
}
