/*
 * Tests group buying on album 101 in a Robolectric-run app backed by TestBackend's store. Each
 * test makes its own user, logs in, opens the album page and taps through it. Every tap that
 * should open a screen is bracketed: CourseFlow.forgetStarted clears the started intents, then
 * expectStarted waits for the one of the wanted type. The first test reads the created order back
 * from the store and marks it paid itself, since the payment cannot succeed here.
 */
package com.welrovex.jdxksuper.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CommonBrowseActivity;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.PayActivity;
import com.welrovex.jdxksuper.activity.PayingActivity;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import server.Json;

/** Group buying (job D4): album 101 has an open group buy at 69 yuan in the stand-in's data. */
@RunWith(RobolectricTestRunner.class)
public class GrouponTest {

    /**
     * Runs once, before any test in the class; every test reads and writes the store this backend
     * serves.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @After
    public void logout() {
        // JUnit runs this even when the test fails, so no session carries over into the next test.
        AppFlow.logout();
    }

    /**
     * D4: "发起拼团" orders at the group price with the group flag; once paid (the test's
     * markBought) the result screen leads to the group's page, and the album page shows the user
     * in the group.
     */
    @Test
    public void groupBuyPaysGroupPriceAndOpensGroupPage() {
        // A user of its own, so the order and the bought mark written below touch no other test's
        // rows.
        String phone = CourseFlow.newUser();
        long userId = CourseFlow.userId(phone);
        CourseFlow.startAs(phone, CourseFlow.PASSWORD);
        CourseDetailActivity page = CourseFlow.openAlbum(101);
        CourseFlow.awaitText(page, "拼团价 ¥69");
        assertTrue(CourseFlow.screen(page).contains("发起拼团"));

        CourseFlow.forgetStarted();
        page.findViewById(R.id.vg_groupon).performClick();
        Intent orderIntent = CourseFlow.expectStarted(PayActivity.class);
        // The default is false, so this passes only if the tap really set the group flag.
        assertTrue(orderIntent.getBooleanExtra("groupon", false));
        PayActivity pay = AppFlow.start(orderIntent);
        assertTrue(CourseFlow.screen(pay), CourseFlow.screen(pay).contains("实付：¥69"));
        OrdersUnionData.OrdersUnionResponse union = (OrdersUnionData.OrdersUnionResponse) orderIntent.getSerializableExtra("order");
        // The order id travels as a string in the serialized order, so it is parsed to look the
        // row up in the store.
        Map<String, Object> order = TestBackend.store().find("orders", Long.parseLong(union.orderId));
        // Amounts are in fen: ¥69 × 100 = 6900.
        assertEquals(6900, Json.integer(order, "amount", 0));
        long grouponId = Json.lng(order, "grouponId", 0);
        assertTrue(grouponId > 0);

        CourseFlow.forgetStarted();
        pay.findViewById(R.id.ap_pay).performClick();
        // A controller is kept, rather than a started page, so that newIntent can later reach the
        // same PayingActivity.
        ActivityController<PayingActivity> paying = Robolectric.buildActivity(PayingActivity.class,
                CourseFlow.expectStarted(PayingActivity.class)).setup();
        CourseFlow.awaitText(paying.get(), "支付失败");
        // The first result is a failure; only this mark makes the order count as paid before the
        // pay app's result arrives.
        TestBackend.store().markBought(userId, 101);
        // The pay app's result comes back as a new intent with paystate 0.
        paying.newIntent(new Intent(AppFlow.app(), PayingActivity.class).putExtra("paystate", 0));
        CourseFlow.awaitText(paying.get(), "查看详情");

        CourseFlow.forgetStarted();
        paying.get().findViewById(R.id.bt_study).performClick();
        // The group page is appBaseUrl plus the group id that the order row holds.
        assertEquals(UserSession.appBaseUrl + "groupon?grouponId=" + grouponId,
                CourseFlow.expectStarted(CommonBrowseActivity.class).getStringExtra("url"));
        // The album page opened earlier is still live and now shows the user in the group.
        CourseFlow.awaitText(page, "查看拼团");
    }

    /** D4: the buy button of an album with a group buy asks: group price or alone at the full price. */
    @Test
    public void buyButtonOffersGroupOrSingle() {
        CourseFlow.startAs(CourseFlow.newUser(), CourseFlow.PASSWORD);
        CourseDetailActivity page = CourseFlow.openAlbum(101);
        CourseFlow.awaitText(page, "拼团价 ¥69");
        // For an album with a group buy, the buy button opens a choice dialog instead of starting
        // an order.
        page.findViewById(R.id.linear_try_sign).performClick();
        assertTrue(CourseFlow.dialogText(), CourseFlow.dialogText().contains("拼团购买 ¥69|单独购买 ¥99"));
        CourseFlow.forgetStarted();
        CourseFlow.dialog().findViewById(R.id.dgb_single).performClick();
        Intent single = CourseFlow.expectStarted(PayActivity.class);
        // The default is true, so this passes only if the single purchase sets the flag to false.
        assertFalse(single.getBooleanExtra("groupon", true));
        // Full price in fen: ¥99 × 100 = 9900.
        assertEquals(9900, single.getIntExtra("itemPrice", 0));
    }
}
