/*
 * Runs the messages flow against the test backend as one ordered story on a single MainActivity.
 * The test waits for the Me tab's unread dot, opens the message list and checks its three rows,
 * and taps the first row to start a course page. A long press on the second row, followed by the
 * dialog's confirm button, removes it from the list and flags it in the store. Switching tabs then
 * hides the dot. Each step relies on what the earlier ones left behind, so they cannot be
 * reordered.
 */
package com.welrovex.jdxksuper.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.MyMessageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.Json;

/** L1: my messages, their targets, deletion and the unread dot. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @BeforeClass
    public static void startBackend() {
        // Starts the backend once per class, before any test. The tests then read and change its
        // store directly.
        TestBackend.start();
    }

    /**
     * Returns the text of one TextView in a row as a String. The cast fails if the id names
     * another kind of view, and a missing id gives a NullPointerException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void messagesOpenTheirTargetDeleteOnLongPressAndClearTheUnreadDot() {
        MainActivity main = MeFlow.openMeAs("13700000006", "change666");
        // The dot must be seen as visible first; otherwise the final check that it becomes GONE
        // would prove nothing.
        AppFlow.await("the unread dot", () -> main.findViewById(R.id.fs_iv_message_dot).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.fs_tv_message).performClick();
        MyMessageActivity messages = AppFlow.startNext(main, MyMessageActivity.class);
        ListView list = (ListView) messages.findViewById(R.id.listview);
        AppFlow.await("the messages", () -> MeFlow.rowCount(list) == 3);
        List<View> rows = MeFlow.rows(list);
        assertEquals("《世界史入门》更新了新的一篇。", text(rows.get(0), R.id.tv_content));
        assertEquals("林海", text(rows.get(1), R.id.name));
        assertEquals("希腊城邦这篇写得真好", text(rows.get(1), R.id.tv_replay_content));
        // Row 0 is a plain notice, so its reply block is hidden. Row 1 is a reply with a name and
        // reply text. Row 2 keeps its detail block hidden.
        assertEquals(View.GONE, rows.get(0).findViewById(R.id.imml_ll_replay_root).getVisibility());
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.imml_ll_detail_root).getVisibility());

        MeFlow.clickRow(list, 0);
        // Tapping row 0 must start CourseDetailActivity with albumId 102. The -1 default makes a
        // missing extra fail the assertion rather than pass silently.
        Intent target = AppFlow.nextStartedActivity(messages);
        assertEquals(CourseDetailActivity.class.getName(), target.getComponent().getClassName());
        assertEquals(102L, target.getLongExtra("albumId", -1));

        // The listener is called directly. ListView positions count header views, so the second
        // data row sits at the header count plus 1. The call returns true when the press is
        // consumed.
        assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, rows.get(1), list.getHeaderViewsCount() + 1, 0));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_confirm).performClick();
        // After the deletion the old third row moves up to index 1, which is why its content is
        // checked there. The store row with id 912 must carry removed=true, and the false default
        // makes a missing flag fail.
        AppFlow.await("the message deleted", () -> MeFlow.rowCount(list) == 2);
        assertEquals("欢迎来到课堂。", text(MeFlow.rows(list).get(1), R.id.tv_content));
        assertTrue(Json.bool(TestBackend.store().find("messages", 912), "removed", false));

        // Read now: back on the Me tab the unread dot is gone.
        MeFlow.openTab(main, 0);
        // Leaving for tab 0 and returning to tab 2 makes the Me tab show its state again, which is
        // when the dot is hidden now that the messages were read.
        MeFlow.openTab(main, 2);
        AppFlow.await("the dot cleared", () -> main.findViewById(R.id.fs_iv_message_dot).getVisibility() == View.GONE);
    }
}
