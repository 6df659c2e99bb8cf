/*
 * Collects a lesson from the full player, then follows it through the server's collects table and
 * the collection list. The list plays it on a tap and deletes it after a confirmation dialog,
 * which also removes it on the server. The same player screen is reused at the end, after logout,
 * to show that collecting then leads to the login screen. A small helper scans the stored collects
 * for a user and course, so the server side can be checked at each step.
 */
package com.welrovex.jdxksuper.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CollectListActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PlayerDetailActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.global.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * E8: a lesson collected on the full player is kept by the server and listed in "我的收藏"
 * (from the "me" tab), where it plays on a tap and is removed after the delete dialog; a
 * logged-out user's collect tap opens the login.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void collectedLessonIsListedPlayedAndRemoved() {
        UserSession.playerWindowState = 0;
        // User 10052 owns album 101 before login, so its first lesson can be played.
        TestBackend.store().markBought(10052, 101);
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13600000052", "audio052");
        String url = AudioFlow.lessonUrl(101, 10101);
        // The source is registered before the album opens, so any player created for this URL can
        // be prepared and started.
        AudioFlow.watchPlayers(url, 612000);
        StudyAudioActivity study = AudioFlow.openAlbum(main, 101);
        // The click goes to the row's play-state area, not to the row as a whole.
        AudioFlow.row(AudioFlow.lessons(study), 0).findViewById(R.id.tai_play_state_root).performClick();
        AppFlow.advance(1000);
        // The big-player area of the float window opens the full player screen.
        FloatPlayerTest.floatWindow(study).findViewById(R.id.linear_big_player).performClick();
        PlayerDetailActivity player = AudioFlow.next(study, PlayerDetailActivity.class);

        // Cleared so a toast left by an earlier step cannot satisfy the collect-toast wait.
        ShadowToast.reset();
        // The button does nothing until the lesson's comment state (with its collect flag) has answered.
        AppFlow.await("the lesson's collect state", () -> AppFlow.field(player, "leaveMessage") != null);
        AppFlow.settle(500);
        player.findViewById(R.id.ll_collect).performClick();
        // The confirmation is accepted either as a toast or as a view carrying the text, because
        // either form counts.
        AppFlow.await("the collect toast", () -> ShadowToast.getLatestToast() != null
                || AppFlow.findViewByText(player.getWindow().getDecorView(), "已添加到我的收藏", false) != null);
        // Confirms the server stored the collect, not only that the screen reported it.
        AppFlow.await("the server keeps it", () -> collected(10052, 10101));

        // "我的收藏" from the "me" tab lists it.
        ((ViewGroup) main.findViewById(R.id.bottom_bar)).getChildAt(2).performClick();
        AppFlow.idle();
        main.findViewById(R.id.fs_tv_collect).performClick();
        CollectListActivity list = AudioFlow.next(main, CollectListActivity.class);
        ListView items = (ListView) list.findViewById(R.id.acl_list);
        // Exactly one item, the lesson collected above.
        AppFlow.await("the collection", () -> items.getCount() == 1);
        View row = AudioFlow.row(items, 0);
        assertEquals("第一讲 孔子：仁与礼", StudyAudioTest.text(row, R.id.cli_course_title));
        assertEquals("古代思想十二讲", StudyAudioTest.text(row, R.id.cli_album_title));
        // The item was collected during this run, so its date shows as today.
        assertEquals("今天", StudyAudioTest.text(row, R.id.cli_time));

        // A tap plays it.
        AudioFlow.PLAYERS.clear();
        // PLAYERS was cleared just before, so the playing check below can only match a player
        // created by this tap.
        row.findViewById(R.id.cli_look_root).performClick();
        AppFlow.advance(1000);
        assertNotNull(AudioFlow.playing(url));

        // A long press removes it after the dialog.
        items.getOnItemLongClickListener().onItemLongClick(items, row, 0, 0);
        // The long press raises the confirmation dialog, which is now the latest dialog.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("取消收藏", StudyAudioTest.text(confirm.getWindow().getDecorView(), R.id.delete_confirm));
        confirm.findViewById(R.id.delete_confirm).performClick();
        // The row count drops to zero once the delete has been applied.
        AppFlow.await("removed", () -> items.getCount() == 0);
        assertEquals("已取消收藏", ShadowToast.getTextOfLatestToast());
        assertTrue(!collected(10052, 10101));

        // Logged out, the collect button asks to log in.
        AppFlow.logout();
        // Drains an earlier started screen, so the next read returns only what the collect tap
        // starts.
        shadowOf(player).getNextStartedActivity();
        player.findViewById(R.id.ll_collect).performClick();
        Intent next = shadowOf(player).getNextStartedActivity();
        assertEquals(LoginFirstActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Reads each id as a Number and compares it as a long, so a row matches whether the store
     * holds Integer or Long; it returns true at the first match.
     */
    static boolean collected(long userId, long courseId) {
        for (Map<String, Object> collect : TestBackend.store().table("collects")) {
            if (((Number) collect.get("userId")).longValue() == userId
                    && ((Number) collect.get("targetId")).longValue() == courseId) {
                return true;
            }
        }
        return false;
    }
}
