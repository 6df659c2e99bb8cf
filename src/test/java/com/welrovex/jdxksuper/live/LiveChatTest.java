/*
 * Tests the chat of a live lesson room (AliLiveActivity) with two accounts in turn against
 * TestBackend. A viewer enters the room and sends to the discussion tab; the screen is closed, the
 * viewer logs out, and a manager enters the same room. The manager sees that message in the room's
 * history, posts text to the speaker area, and sends a course card picked through
 * LiveSearchActivity, whose result is handed back by hand. send types and sends, rowOf looks for a
 * row in one tab of the room's pager, and close destroys screens so they stop answering
 * broadcasts.
 */
package com.welrovex.jdxksuper.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.AliLiveActivity;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.LiveSearchActivity;
import com.welrovex.jdxksuper.activity.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * G4: the chat of a lesson on air: a viewer talks in the discussion; a manager posts text and a
 * course card (found by the live search) to the speaker area, and the card opens its course.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveChatTest {

    /**
     * Started once for the class.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void registerMedia() {
        // Runs before each test, ahead of any room being entered.
        LiveFlow.registerMedia();
    }

    /** Types text into the room's input and sends it. */
    static void send(AliLiveActivity live, String text) {
        ((EditText) live.findViewById(R.id.aal_et_input)).setText(text);
        // The text is set directly on the input and sent with the send button.
        live.findViewById(R.id.aal_tv_send).performClick();
        // Runs the queued main-thread work so that the send has been handled when this returns.
        AppFlow.idle();
    }

    /** The row of the room's tab at position that shows text, or null. */
    static View rowOf(AliLiveActivity live, int position, String text) {
        // The room's tabs sit in this pager; the test reads tab 0 as the speaker area and tab 1 as
        // the discussion.
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) live.findViewById(R.id.aal_pager);
        // Gets the fragment for the tab from the adapter and reads its view.
        View page = ((com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter<?>) pager.getAdapter()).getItem(position).getView();
        ListView list = (ListView) page.findViewById(R.id.flc_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is bound fresh from the adapter, so the result reflects the list as it is
            // now.
            View row = list.getAdapter().getView(i, null, list);
            if (AppFlow.findViewByText(row, text, false) != null) {
                return row;
            }
        }
        // null means no row in that tab shows the text yet, which the awaits below poll for.
        return null;
    }

    @Test
    public void viewerTalksAndTheManagerPostsTextAndACourseToTheSpeakerArea() {
        // The nano-time suffix keeps the text unique, so a row from an earlier run in the shared
        // backend cannot match.
        String said = "老师讲得真好 " + System.nanoTime();
        MainActivity main = LiveFlow.launchAs(LiveFlow.VIEWER_PHONE, LiveFlow.VIEWER_PASSWORD);
        AliLiveActivity viewer = LiveRoomTest.enter(main, "如何做笔记");
        // A viewer has no manager tools.
        assertEquals(View.GONE, viewer.findViewById(R.id.aal_iv_more).getVisibility());
        // Sending is ignored until the room is entered.
        AppFlow.await("the room entered", () -> Boolean.TRUE.equals(AppFlow.field(viewer, "roomEntered")));
        // Extra settle time after roomEntered turns true, before the first send.
        AppFlow.settle(300);
        send(viewer, said);
        AppFlow.await("the viewer's message", () -> rowOf(viewer, 1, said) != null);
        // The viewer's own message is labelled 我.
        assertTrue(AppFlow.texts(rowOf(viewer, 1, said)).contains("我"));
        // A viewer's message stays out of the speaker area.
        assertEquals(null, rowOf(viewer, 0, said));

        // The viewer's screen is destroyed before switching accounts, so it stops receiving the
        // room's broadcasts.
        close(viewer);
        AppFlow.logout();
        main = LiveFlow.launchAs(LiveFlow.MANAGER_PHONE, LiveFlow.MANAGER_PASSWORD);
        AliLiveActivity manager = LiveRoomTest.enter(main, "如何做笔记");
        AppFlow.await("the manager's tools", () -> manager.findViewById(R.id.aal_iv_more).getVisibility() == View.VISIBLE);
        // The manager sees the viewer's earlier message in the discussion tab's history.
        AppFlow.await("the room's history", () -> rowOf(manager, 1, said) != null);
        String notice = "讲义已上传 " + System.nanoTime();
        send(manager, notice);
        AppFlow.await("the manager's message", () -> rowOf(manager, 0, notice) != null);
        // The manager's message in the speaker area carries the manager's name.
        assertTrue(AppFlow.texts(rowOf(manager, 0, notice)).contains("助教小何"));

        manager.findViewById(R.id.aal_ll_course).performClick();
        // The course button opens the live search for a result.
        Intent searchIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        assertEquals(LiveSearchActivity.class.getName(), searchIntent.getComponent().getClassName());
        LiveSearchActivity search = AppFlow.start(searchIntent);
        EditText input = (EditText) search.findViewById(R.id.als_et_search_content);
        input.setText("古代");
        // The search runs on the keyboard's search action, not on text change.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) search.findViewById(R.id.als_search_listview);
        // Waits for more than one item, since item 0 is only the section header.
        AppFlow.await("the results", () -> results.getAdapter() != null && results.getAdapter().getCount() > 1);
        List<String> titles = AppFlow.texts(results.getAdapter().getView(0, null, results));
        // Item 0 is the 课程 header; item 1 is the first course.
        assertEquals(Arrays.asList("课程"), titles);
        results.getAdapter().getView(1, null, results).performClick();
        search.findViewById(R.id.als_tv_send).performClick();
        // Sending the chosen course finishes the search with a result.
        assertTrue(search.isFinishing());
        // The search result is handed back to the room by hand, as Robolectric does not deliver
        // it.
        shadowOf(manager).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // The course card shows in the speaker area under the course's title.
        AppFlow.await("the course card", () -> rowOf(manager, 0, "古代思想十二讲") != null);

        rowOf(manager, 0, "古代思想十二讲").findViewById(R.id.ilcl_ll_content).performClick();
        Intent course = AppFlow.nextStartedActivity(manager);
        assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
        // The card opens the course detail with the course's album id, 101.
        assertEquals(101, course.getLongExtra("albumId", 0));
        // The manager's text message is also listed in the discussion tab.
        assertFalse(rowOf(manager, 1, notice) == null);
        close(manager);
        AppFlow.logout();
    }

    /** Destroys a screen this test opened, so it doesn't answer later tests' broadcasts. */
    static void close(android.app.Activity... screens) {
        for (android.app.Activity screen : screens) {
            // Runs each screen through pause, stop and destroy in order, like a real close.
            AppFlow.controllerOf(screen).pause().stop().destroy();
        }
        // Runs any work queued by the teardown before the next test.
        AppFlow.idle();
    }
}
