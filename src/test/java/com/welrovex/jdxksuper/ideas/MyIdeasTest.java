/*
 * Tests the 我的想法 screen (MyOpinionsActivity) against the shared TestBackend. One test logs in as a
 * reader, checks how a comment row and an idea row are drawn, then likes, hides and deletes the
 * idea and opens a lesson from another row, checking the backend store after each step. A second
 * test deletes another reader's ideas one by one until the list is empty. Rows are fetched again
 * after each change, because IdeasFlow.row binds a fresh view each time.
 */
package com.welrovex.jdxksuper.ideas;

import static com.welrovex.jdxksuper.ideas.PunchWallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.activity.MyOpinionsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.Json;

/**
 * Job I5: Me → 我的想法 lists my comments and ideas; a like, the private switch and a delete reach
 * the server; a row opens its lesson.
 */
@RunWith(RobolectricTestRunner.class)
public class MyIdeasTest {

    /**
     * The reader's public idea, which the first test likes, makes private and deletes, in that
     * order.
     */
    private static final String IDEA = "文字最早是用来记账的。";

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; the deletes here stay in the store for the rest of the run.
        TestBackend.start();
    }

    @Test
    public void myIdeasTakeLikesPrivacyAndDeletesAndOpenTheLesson() {
        // Logs in before launching, so the main screen opens already signed in.
        AppFlow.loginAs("13800000002", "reader456");
        MyOpinionsActivity mine = IdeasFlow.openMyIdeas(AppFlow.launchMain());
        assertEquals("我的想法", text(mine, R.id.title_text));
        View comment = IdeasFlow.row(mine, "这份书单让我重新认识了历史。");
        // A comment row is titled 留言 and names the course it belongs to.
        assertEquals("留言", text(comment, R.id.moi_tv_title));
        assertEquals("一周书单：历史的温度", text(comment, R.id.moi_tv_course_name));
        View idea = IdeasFlow.row(mine, IDEA);
        // An idea row is titled 想法 and also shows the quoted passage, the teacher's reply and the
        // course name.
        assertEquals("想法", text(idea, R.id.moi_tv_title));
        assertEquals("泥板上的楔形文字", text(idea, R.id.moi_tv_ref_content));
        assertEquals("没错，最早的泥板多是账目。", text(idea, R.id.moi_tv_teacher_replay));
        assertEquals("两河流域的第一座城", text(idea, R.id.moi_tv_course_name));
        // The lock is hidden while the idea is public.
        assertEquals(View.GONE, idea.findViewById(R.id.moi_iv_lock).getVisibility());

        idea.findViewById(R.id.moi_iv_like_icon).performClick();
        // The like reaches the server asynchronously, so this polls the freshly bound row until it
        // reads 1赞.
        AppFlow.await("the like", () -> "1赞".equals(text(IdeasFlow.row(mine, IDEA), R.id.moi_tv_like_text)));
        assertTrue(Json.longs(TestBackend.store().find("comments", 7104), "likes").contains(10002L));

        IdeasFlow.row(mine, IDEA).findViewById(R.id.moi_iv_more).performClick();
        View onlyMe = IdeasFlow.dialog().findViewById(R.id.check_idea_mode);
        // For a public idea, the more menu offers to make it visible only to its author.
        assertEquals("设为仅自己可见", text(onlyMe));
        onlyMe.performClick();
        AppFlow.await("the lock", () -> IdeasFlow.row(mine, IDEA).findViewById(R.id.moi_iv_lock).getVisibility() == View.VISIBLE);
        // The default of false makes a missing field fail.
        assertTrue(Json.bool(TestBackend.store().find("comments", 7104), "isPrivate", false));

        IdeasFlow.row(mine, IDEA).findViewById(R.id.moi_iv_more).performClick();
        IdeasFlow.dialog().findViewById(R.id.delete_idea).performClick();
        // Also requires the list to still have rows, so that a moment where the list is cleared
        // and refilled is not taken as the result.
        AppFlow.await("the list without it", () -> !IdeasFlow.hasRow(mine, IDEA) && IdeasFlow.dataRows(mine) > 0);
        assertNull(TestBackend.store().find("comments", 7104));

        ListView list = (ListView) mine.findViewById(R.id.listview);
        int position = IdeasFlow.position(list, "仁者爱人，今天终于读懂了这一句。");
        // performItemClick is given the freshly bound row view, the position and, as the id, the
        // position again.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent lesson = AppFlow.nextStartedActivity(mine);
        assertEquals(BrowseActivity.class.getName(), lesson.getComponent().getClassName());
        // The intent carries the course id of the row's lesson.
        assertEquals(10101L, lesson.getLongExtra("courseId", 0));
    }

    /** Deleting my ideas down to none empties the list: the refresh then gets an empty first page. */
    @Test
    public void deletingMyLastIdeaEmptiesTheList() {
        // A reader whose list holds exactly the two rows deleted below.
        AppFlow.loginAs("13800000001", "study123");
        MyOpinionsActivity mine = IdeasFlow.openMyIdeas(AppFlow.launchMain());
        for (String mineText : new String[] {"克己复礼为仁。", "想去美索不达米亚看看。"}) {
            IdeasFlow.row(mine, mineText).findViewById(R.id.moi_iv_more).performClick();
            IdeasFlow.dialog().findViewById(R.id.delete_idea).performClick();
            // Each delete is awaited before the next, so the second row is found in the refreshed
            // list.
            AppFlow.await("the list without " + mineText, () -> !IdeasFlow.hasRow(mine, mineText));
        }
        // After the last delete, the refresh returns an empty first page and the list holds no
        // data rows.
        assertEquals(0, IdeasFlow.dataRows(mine));
        assertNull(TestBackend.store().find("comments", 7102));
    }
}
