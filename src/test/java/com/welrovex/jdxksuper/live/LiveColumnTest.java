/*
 * Checks the home page's live column against the test backend, one test per kind of column. Each
 * test logs in through LiveFlow, opens the column's tab and finds rows by the title they show. It
 * reads each row's labels, then taps a row and waits for the activity the app starts next. The
 * backend's store is read directly to prove that a tap created a sign-up or an order. The paid
 * test points the column at other lives by editing the column setting, and its finally block sets
 * it back to 304, the free live the first test expects.
 */
package com.welrovex.jdxksuper.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.AliLiveActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PayActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import server.Json;

/** G1: the home page's 大咖直播 column: its lessons by state, sign-up and entering a lesson. */
@RunWith(RobolectricTestRunner.class)
public class LiveColumnTest {

    /**
     * Runs once per class: every test logs in against the backend, so it must be up before the
     * first launch.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /**
     * The free column lists the lesson on air under 近期直播 and the past ones under 往期直播 (a
     * replay where the data keeps one); tapping the lesson on air signs the viewer up and enters
     * its room.
     */
    @Test
    public void liveTabListsTheColumnAndEntersTheLessonOnAir() {
        // Dropping the viewer's earlier sign-up to live 304 means the store check at the end can
        // only pass if this test's tap created one.
        LiveFlow.resetViewer(LiveFlow.VIEWER_ID, 304);
        MainActivity main = LiveFlow.launchAs(LiveFlow.VIEWER_PHONE, LiveFlow.VIEWER_PASSWORD);
        ListView list = LiveFlow.openLiveTab(main);

        // row() inflates a fresh view from the adapter for the first position showing the title,
        // so the checks need no scrolling.
        View onAir = LiveFlow.row(list, "如何做笔记");
        assertTrue(AppFlow.texts(onAir).containsAll(java.util.Arrays.asList("近期直播", "主讲：林海", "观看直播")));
        View replay = LiveFlow.row(list, "读书的方法");
        assertTrue(AppFlow.texts(replay).contains("观看回放"));
        View past = LiveFlow.row(list, "写作的习惯");
        assertTrue(AppFlow.texts(past).contains("往期直播"));
        // A past lesson with no replay keeps its state label's space but hides it (INVISIBLE, not
        // GONE).
        assertEquals(View.INVISIBLE, past.findViewById(R.id.tv_live_state).getVisibility());
        // The whole window is searched, so this lesson title must appear in no row at all.
        assertFalse(AppFlow.texts(main.getWindow().getDecorView()).contains("时间管理"));

        // The click is wired on the row's root view, not the list item, so performItemClick would
        // not reach it.
        onAir.findViewById(R.id.root).performClick();
        // nextStartedActivity is polled until an AliLiveActivity intent arrives whose extras read
        // as "id index title", here live 304 at index 2; other intents seen meanwhile are skipped.
        AppFlow.await("the room", () -> {
            Intent next = AppFlow.nextStartedActivity();
            return next != null && AliLiveActivity.class.getName().equals(next.getComponent().getClassName())
                    && "304 2 如何做笔记".equals(LiveFlow.room(next));
        });
        // The sign-up is looked up by user and item so that sign-ups by other users or for other
        // lives don't count.
        assertTrue("signed up", TestBackend.store().table("signups").stream().anyMatch(s ->
                Json.lng(s, "userId", -1) == LiveFlow.VIEWER_ID && Json.lng(s, "itemId", -1) == 304));
        // Logging out lets the next test's launchAs start from a logged-out session.
        AppFlow.logout();
    }

    /**
     * A paid column stays locked: a replay asks to buy first, a lesson past has no replay to tap;
     * a lesson still to come counts down, and tapping it orders the column unpaid.
     */
    @Test
    public void paidColumnStaysLockedAndItsComingLessonIsOrdered() {
        // This is the setting map itself, so a put changes which live the column loads on the next
        // launch.
        Map<String, Object> setting = LiveFlow.columnSetting();
        try {
            // Live 303 is a paid column this viewer has not bought.
            setting.put("liveId", 303L);
            MainActivity main = LiveFlow.launchAs(LiveFlow.VIEWER_PHONE, LiveFlow.VIEWER_PASSWORD);
            ListView list = LiveFlow.openLiveTab(main);
            // Clearing toasts makes the latest toast belong to this tap.
            ShadowToast.reset();
            LiveFlow.row(list, "驼队与绿洲").findViewById(R.id.root).performClick();
            assertEquals("请先购买直播课", ShadowToast.getTextOfLatestToast());
            // A past lesson with no replay gets no click listener at all, so there is nothing to
            // tap.
            assertFalse(LiveFlow.row(list, "长安与撒马尔罕").findViewById(R.id.root).hasOnClickListeners());
            // The pause gives a late start a chance to show; null then proves that neither locked
            // tap opened a screen.
            AppFlow.settle(300);
            assertEquals(null, AppFlow.nextStartedActivity());

            setting.put("liveId", 301L);
            // Relaunching reloads the home page, so the column is fetched again under the new
            // liveId.
            main = LiveFlow.launchAs(LiveFlow.VIEWER_PHONE, LiveFlow.VIEWER_PASSWORD);
            list = LiveFlow.openLiveTab(main);
            View coming = LiveFlow.row(list, "点茶与斗茶");
            assertEquals(View.VISIBLE, coming.findViewById(R.id.linear_count_down).getVisibility());
            // The order count before the tap is the index the new order takes, since the check
            // assumes orders are appended.
            int orders = TestBackend.store().table("orders").size();
            coming.findViewById(R.id.root).performClick();
            // A one-slot array lets the lambda hand the matched intent back to the test.
            Intent[] pay = new Intent[1];
            AppFlow.await("the pay screen", () -> {
                Intent next = AppFlow.nextStartedActivity();
                if (next != null && PayActivity.class.getName().equals(next.getComponent().getClassName())) {
                    pay[0] = next;
                }
                return pay[0] != null;
            });
            assertEquals(301, pay[0].getLongExtra("itemId", 0));
            // Reads the order at the old count, i.e. the first one added by this tap.
            Map<String, Object> order = TestBackend.store().table("orders").get(orders);
            assertEquals("LIVE 301 UNPAID", Json.str(order, "itemType") + " " + Json.lng(order, "itemId", 0)
                    + " " + Json.str(order, "status"));
        } finally {
            // Runs even when an assertion fails, so the remaining tests see live 304 in the
            // column.
            setting.put("liveId", 304L);
            AppFlow.logout();
        }
    }
}
