package com.welrovex.jdxksuper.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.FeedbackActivity;
import com.welrovex.jdxksuper.activity.PayActivity;
import com.welrovex.jdxksuper.activity.PayingActivity;
import com.welrovex.jdxksuper.activity.SelectCouponsActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import server.Json;

/**
 * Ordering and paying (jobs D2, D3): the stand-in creates orders unpaid and the pay apps can't be
 * reached, so a paid album stays locked and the result screen says the payment failed; only the
 * test's own markBought makes the order paid, which the result screen then confirms.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @After
    public void logout() {
        AppFlow.logout();
    }

    /** Gives the user a copy of a coupon of the data (1101: 20 yuan off album 105; 1102: a video's). */
    private static void giveCoupons(long userId) {
        for (long id : new long[]{1101, 1102}) {
            Map<String, Object> coupon = Json.copy(TestBackend.store().find("coupons", id));
            coupon.put("userId", userId);
            TestBackend.store().insert("coupons", coupon);
        }
    }

    private static Map<String, Object> lastOrder(long userId) {
        List<Map<String, Object>> orders = TestBackend.store().table("orders");
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (Json.lng(orders.get(i), "userId", -1) == userId) {
                return orders.get(i);
            }
        }
        return null;
    }

    /** Buys album 105: the order screen for the album, as its page starts it. */
    private static PayActivity orderAlbum105(CourseDetailActivity page) {
        CourseFlow.forgetStarted();
        page.findViewById(R.id.linear_try_sign).performClick();
        PayActivity pay = AppFlow.start(CourseFlow.expectStarted(PayActivity.class));
        CourseFlow.awaitText(pay, "立即支付");
        return pay;
    }

    /**
     * D2, D3: buying a paid album creates an unpaid order; a coupon lowers the sum; Alipay can't
     * pay, so the result screen says so and the album stays locked.
     */
    @Test
    public void paidAlbumOrderStaysUnpaidAndLocked() {
        String phone = CourseFlow.newUser();
        long userId = CourseFlow.userId(phone);
        giveCoupons(userId);
        CourseFlow.startAs(phone, CourseFlow.PASSWORD);
        CourseDetailActivity page = CourseFlow.openAlbum(105);
        PayActivity pay = orderAlbum105(page);
        String screen = CourseFlow.screen(pay);
        assertTrue(screen, screen.contains("哲学的慰藉：西方哲学简史|讲师：顾言|¥129|优惠券|1张可用"));
        assertTrue(screen, screen.contains("实付：¥129"));
        assertEquals("UNPAID", Json.str(lastOrder(userId), "status"));

        CourseFlow.forgetStarted();
        pay.findViewById(R.id.ap_coupon_layout).performClick();
        Intent select = CourseFlow.expectStarted(SelectCouponsActivity.class);
        SelectCouponsActivity coupons = AppFlow.start(select);
        ListView list = CourseFlow.laidOut((ListView) coupons.findViewById(R.id.listview));
        assertTrue(CourseFlow.screen(coupons).contains("哲学课专享券"));
        list.getChildAt(1).performClick();
        assertFalse("the video's coupon can't be picked", coupons.isFinishing());
        list.getChildAt(0).performClick();
        ShadowActivity picked = shadowOf(coupons);
        shadowOf(pay).receiveResult(select, picked.getResultCode(), picked.getResultIntent());
        assertTrue(CourseFlow.screen(pay), CourseFlow.screen(pay).contains("-¥20|支付方式"));
        assertTrue(CourseFlow.screen(pay), CourseFlow.screen(pay).contains("实付：¥109"));

        CourseFlow.forgetStarted();
        pay.findViewById(R.id.ap_alipay_layout).performClick();
        pay.findViewById(R.id.ap_pay).performClick();
        Intent paying = CourseFlow.expectStarted(PayingActivity.class);
        assertEquals("ALIPAY", paying.getStringExtra("payType"));
        assertEquals(10900, paying.getIntExtra("price", 0));
        PayingActivity result = AppFlow.start(paying);
        CourseFlow.awaitText(result, "支付失败，请重新支付");

        assertEquals("UNPAID", Json.str(lastOrder(userId), "status"));
        assertEquals(10900, Json.integer(lastOrder(userId), "payAmount", 0));
        CourseDetailActivity again = CourseFlow.openAlbum(105);
        assertTrue(CourseFlow.screen(again).contains("限时特价129元"));
        assertFalse(TestBackend.store().isBought(userId, "ALBUM", 105));
    }

    /**
     * D3: WeChat Pay fails here (no WeChat app); once the order is paid (the test's markBought)
     * and the pay app reports success, the status poll confirms it, "开始学习" opens the album and
     * its page shows it bought.
     */
    @Test
    public void confirmedPaymentShowsSuccessAndOpensStudy() {
        String phone = CourseFlow.newUser();
        long userId = CourseFlow.userId(phone);
        CourseFlow.startAs(phone, CourseFlow.PASSWORD);
        CourseDetailActivity page = CourseFlow.openAlbum(105);
        PayActivity pay = orderAlbum105(page);
        CourseFlow.forgetStarted();
        pay.findViewById(R.id.ap_pay).performClick();
        Intent paying = CourseFlow.expectStarted(PayingActivity.class);
        assertEquals("WECHAT", paying.getStringExtra("payType"));
        ActivityController<PayingActivity> controller = Robolectric.buildActivity(PayingActivity.class, paying).setup();
        PayingActivity result = controller.get();
        CourseFlow.awaitText(result, "支付失败，请重新支付");
        assertEquals("请先安装微信应用", ShadowToast.getTextOfLatestToast());

        TestBackend.store().markBought(userId, 105);
        controller.newIntent(new Intent(AppFlow.app(), PayingActivity.class).putExtra("paystate", 0));
        CourseFlow.awaitText(result, "支付成功");
        CourseFlow.forgetStarted();
        result.findViewById(R.id.bt_study).performClick();
        assertEquals(105L, CourseFlow.expectStarted(StudyAudioActivity.class).getLongExtra("albumId", -1));
        AppFlow.await("the page shows the album bought", () -> CourseFlow.visible(page, R.id.class_group_root));
    }

    /** D3: while the order stays unpaid, the poll gives up after 10 tries and offers to wait or ask for help. */
    @Test
    public void unconfirmedPaymentAsksAfterTenTries() {
        CourseFlow.startAs(CourseFlow.newUser(), CourseFlow.PASSWORD);
        PayActivity pay = orderAlbum105(CourseFlow.openAlbum(105));
        CourseFlow.forgetStarted();
        pay.findViewById(R.id.ap_pay).performClick();
        ActivityController<PayingActivity> controller = Robolectric.buildActivity(PayingActivity.class,
                CourseFlow.expectStarted(PayingActivity.class)).setup();
        CourseFlow.awaitText(controller.get(), "支付失败");
        controller.newIntent(new Intent(AppFlow.app(), PayingActivity.class).putExtra("paystate", 0));
        // Each poll's answer schedules the next poll (message 103) 2 s on.
        android.os.Handler polls = (android.os.Handler) AppFlow.field(controller.get(), "handler");
        for (int i = 0; i < 10; i++) {
            AppFlow.await("the answer of poll " + (i + 1), () -> polls.hasMessages(103));
            AppFlow.advance(2000);
        }
        String dialog = CourseFlow.dialogText();
        assertTrue(dialog, dialog.contains("暂时无法确认支付结果，联系客服反馈此问题。|联系客服|继续等待"));
        assertFalse(CourseFlow.screen(controller.get()).contains("支付成功"));
        CourseFlow.forgetStarted();
        CourseFlow.dialog().findViewById(R.id.cancle).performClick();
        assertTrue(CourseFlow.expectStarted(FeedbackActivity.class).getStringExtra("orderId").length() > 0);
    }

    /** D2: a free album is signed up for at once: "报名成功", and its page turns to "立即学习". */
    @Test
    public void freeAlbumIsSignedUpAtOnce() {
        String phone = CourseFlow.newUser();
        CourseFlow.startAs(phone, CourseFlow.PASSWORD);
        CourseDetailActivity page = CourseFlow.openAlbum(103);
        assertTrue(CourseFlow.screen(page).contains("免费|已有8800位学员报名|立即报名"));
        CourseFlow.forgetStarted();
        page.findViewById(R.id.tv_common_sign).performClick();
        CourseFlow.awaitText(page, "立即学习");
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        assertNull(AppFlow.nextStartedActivity());
        assertEquals("FREE", Json.str(lastOrder(CourseFlow.userId(phone)), "status"));
    }

    /** D2: an album offered with a package asks which to buy; the package is ordered at its price. */
    @Test
    public void bestPackageDialogOrdersAlbumOrPackage() {
        CourseFlow.startAs(CourseFlow.newUser(), CourseFlow.PASSWORD);
        CourseDetailActivity page = CourseFlow.openAlbum(106);
        page.findViewById(R.id.linear_try_sign).performClick();
        String dialog = CourseFlow.dialogText();
        assertTrue(dialog, dialog.contains("中国通史精讲|¥199|¥299"));
        assertTrue(dialog, dialog.contains("历史通识·套装|包含课程：中国通史精讲、世界史入门|¥199|¥248|节省19%"));
        CourseFlow.dialog().findViewById(R.id.linear_pay_package).performClick();
        assertTrue(CourseFlow.dialogText().contains("共2个课程"));
        CourseFlow.forgetStarted();
        CourseFlow.dialog().findViewById(R.id.tv_pay).performClick();
        Intent order = CourseFlow.expectStarted(PayActivity.class);
        assertEquals("PACKAGE", order.getStringExtra("itemType"));
        assertEquals(1502L, order.getLongExtra("itemId", -1));
        assertEquals(19900, order.getIntExtra("itemPrice", 0));
    }
}
