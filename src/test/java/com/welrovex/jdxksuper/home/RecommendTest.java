/*
 * Opens RecommendActivity screens and checks what shows below each article: a buy bar when the
 * recommendation sells an item, or the starred comments and a comment bar when it sells none. Both
 * open helpers start the screen and block until a given text is on it, so later asserts read a
 * loaded page. The first test reaches a recommendation from the feed, and the second opens
 * recommendations 601, 602 and 603 by id. The buy button goes to the login screen while logged
 * out; once logged in, buying the album creates an unpaid order and opens PayActivity. The tests
 * log out at the start and the end because the login state carries over to other tests.
 */
package com.welrovex.jdxksuper.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PayActivity;
import com.welrovex.jdxksuper.activity.RecommendActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import server.Json;

/**
 * Job B7: a recommendation (data "recs") shows its article and, below it, a buy bar for the item
 * it sells or its starred comments.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendTest {

    /**
     * Started once for the class; the recommendations, orders and users read below all come from
     * this backend's store.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    static RecommendActivity open(Intent intent, String text) {
        RecommendActivity rec = AppFlow.start(intent);
        // waitFor returns false on timeout instead of failing, so the error is raised here and
        // lists every text the screen did show.
        if (!AppFlow.waitFor(() -> AppFlow.texts(rec.getWindow().getDecorView()).contains(text), AppFlow.TIMEOUT_MS)) {
            throw new AssertionError(text + " not in " + AppFlow.texts(rec.getWindow().getDecorView()));
        }
        return rec;
    }

    static RecommendActivity open(long recId, String text) {
        // The extra is put as a long, matching the recId key that the feed's own intent uses.
        Intent intent = new Intent(AppFlow.app(), RecommendActivity.class);
        intent.putExtra("recId", recId);
        return open(intent, text);
    }

    @Test
    public void recommendationFromTheFeedShowsItsArticleAndBuyBar() {
        AppFlow.logout();
        MainActivity main = AppFlow.launchMain();
        HomeFeedTest.drain();
        ListView feed = (ListView) main.findViewById(R.id.listview);
        // The recommendation sits in the left half of a paired row, so the tap goes to that view
        // rather than to the row.
        HomeFeedTest.tapIn(feed, "哲学入门从这里开始", R.id.vibt_ll_pair_left);
        Intent intent = HomeFeedTest.started(RecommendActivity.class);
        RecommendActivity rec = open(intent, "立即报名");

        List<String> texts = AppFlow.texts(rec.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("为什么要读哲学",
                "从苏格拉底的追问开始，三讲带你走进西方哲学的大门。", "限时特价 129元 199元", "已有2310位学员报名")));
        // When the recommendation sells an item, the comment bar stays GONE and the buy bar takes
        // its place.
        assertEquals(View.GONE, rec.findViewById(R.id.ar_liuyan_bottom).getVisibility());
        // The test is logged out here, so the buy button opens the login screen instead of
        // ordering.
        rec.findViewById(R.id.ar_tv_btn).performClick();
        HomeFeedTest.started(LoginFirstActivity.class);
    }

    @Test
    public void commentsOrBookVipOrAnUnpaidOrderFollowTheItem() {
        AppFlow.logout();
        // No item: the starred comments and the comment bar.
        RecommendActivity comments = open(601, "这份书单让我重新认识了历史。");
        assertTrue(AppFlow.texts(comments.getWindow().getDecorView()).contains("精选留言"));
        // The comment bar comes from the comment-label answer, not the starred comments' awaited above.
        View bar = comments.findViewById(R.id.ar_liuyan_bottom);
        // The bar's visibility changes when its own answer arrives, so it gets a separate wait.
        AppFlow.await("the comment bar", () -> bar.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // Book VIP: logged out, the button goes to the login.
        RecommendActivity vip = open(603, "开通「听好书」会员");
        vip.findViewById(R.id.ar_tv_btn).performClick();
        HomeFeedTest.started(LoginFirstActivity.class);

        // Logged in, buying the album makes an order that stays unpaid and opens the pay screen.
        AppFlow.loginAs("13800000002", "reader456");
        HomeFeedTest.drain();
        RecommendActivity album = open(602, "立即报名");
        // The order count is taken before the tap, so the new order is the row at this index.
        int orders = TestBackend.store().table("orders").size();
        album.findViewById(R.id.ar_tv_btn).performClick();
        AppFlow.await("the order", () -> TestBackend.store().table("orders").size() > orders);
        Map<String, Object> order = TestBackend.store().table("orders").get(orders);
        // The userId 10002 shows that the order belongs to the account that just logged in.
        assertEquals("ALBUM 105 10002 UNPAID", Json.str(order, "itemType") + " " + Json.lng(order, "itemId", 0)
                + " " + Json.lng(order, "userId", 0) + " " + Json.str(order, "status"));
        // Starts are popped until PayActivity appears, and its itemId must match the album that
        // was ordered.
        AppFlow.await("the pay screen", () -> {
            Intent next = AppFlow.nextStartedActivity();
            return next != null && PayActivity.class.getName().equals(next.getComponent().getClassName())
                    && next.getLongExtra("itemId", 0) == 105;
        });
        AppFlow.logout();
    }
}
