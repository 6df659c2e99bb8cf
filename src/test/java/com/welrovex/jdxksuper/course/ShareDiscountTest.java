package com.welrovex.jdxksuper.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.PayActivity;
import com.welrovex.jdxksuper.global.ShareHelper;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Share for a discount (job D6): album 105 offers 10 yuan off for a share. No share channel can
 * complete here (no WeChat, QQ or Weibo app); the test stands in for the channel's success answer
 * with the broadcast the app's share callbacks send (ShareHelper.sendShareSuccessBroadcast).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareDiscountTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @After
    public void logout() {
        AppFlow.logout();
    }

    /** D6: the page offers the discount; after a share it is reported, and the lower price is shown and ordered. */
    @Test
    public void shareLowersThePrice() {
        String phone = CourseFlow.newUser();
        CourseFlow.startAs(phone, CourseFlow.PASSWORD);
        CourseDetailActivity page = CourseFlow.openAlbum(105);
        AppFlow.advance(1000);
        assertTrue(CourseFlow.visible(page, R.id.acd_share_reduce));
        assertTrue(CourseFlow.screen(page), CourseFlow.screen(page).contains("分享立减10元"));
        page.findViewById(R.id.title_right).performClick();
        assertTrue(CourseFlow.dialogText(), CourseFlow.dialogText().contains("分享成功后即可获得10元立减优惠"));
        CourseFlow.dialog().findViewById(R.id.cancle).performClick();

        ShareHelper.sendShareSuccessBroadcast();
        CourseFlow.awaitText(page, "限时特价119元 199元");
        assertEquals(1000, server.Json.integer(TestBackend.store().table("shareDiscounts").get(
                TestBackend.store().table("shareDiscounts").size() - 1), "amount", 0));
        assertFalse(CourseFlow.visible(page, R.id.acd_share_reduce));
        page.findViewById(R.id.title_right).performClick();
        assertTrue(CourseFlow.dialogText(), CourseFlow.dialogText().contains("您已成功获取10元立减优惠"));
        CourseFlow.dialog().findViewById(R.id.cancle).performClick();

        CourseFlow.forgetStarted();
        page.findViewById(R.id.linear_try_sign).performClick();
        PayActivity pay = AppFlow.start(CourseFlow.expectStarted(PayActivity.class));
        assertTrue(CourseFlow.screen(pay), CourseFlow.screen(pay).contains("实付：¥119"));
    }

    /** Sharing for a reward needs a login; a free album offers none and shares at once. */
    @Test
    public void rewardNeedsLoginAndFreeAlbumsOfferNone() {
        AppFlow.launchMain();
        AppFlow.logout();
        CourseDetailActivity paid = CourseFlow.openAlbum(105);
        CourseFlow.forgetStarted();
        paid.findViewById(R.id.title_right).performClick();
        CourseFlow.expectStarted(LoginFirstActivity.class);

        CourseDetailActivity free = CourseFlow.openAlbum(103);
        free.findViewById(R.id.title_right).performClick();
        String dialog = CourseFlow.dialogText();
        assertTrue(dialog, dialog.contains("微信好友"));
        assertFalse(dialog, dialog.contains("立减"));
    }
}
