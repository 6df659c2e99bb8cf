/*
 * Robolectric tests that drive the idea overlay (IdeaActivity) through the app's own views against
 * the in-process TestBackend, then check both the screen and the backend's store. Every test
 * starts with openIdeas, which logs in, walks Me → 我的想法 → a lesson, and feeds that lesson's web
 * view an openIdeaListPage call carrying a JSON selection. The write helper then drives the idea
 * sheet, and newest reads the last row of the store's comments table to see what the server kept.
 * The backend is started once for the class and nothing here resets it, so counts are compared
 * with a value read just before the action.
 */
package com.welrovex.jdxksuper.ideas;

import static com.welrovex.jdxksuper.ideas.PunchWallTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.activity.IdeaActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.ShareIdeaActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import server.Json;

/**
 * Jobs I3 and I4: the ideas on a passage of a text lesson, opened by the lesson page's script
 * (openIdeaListPage) in the lesson reached from Me → 我的想法, and the idea card shared as a picture.
 */
@RunWith(RobolectricTestRunner.class)
public class IdeaTest {

    /**
     * The quoted passage is used as the selection's refContent and as the expected clipboard text,
     * sheet quote and card content; its 13 characters match the start 0 and end 13 that two tests
     * pass to openIdeas.
     */
    private static final String PASSAGE = "乌鲁克是人类最早的城市之一";

    @BeforeClass
    public static void startBackend() {
        // Runs once before any test; the store's rows (likes, new or deleted ideas) then carry
        // over between this class's tests.
        TestBackend.start();
    }

    /** I3: others' public ideas and my private one show; a like is counted; a new idea is published. */
    @Test
    public void passageShowsIdeasTakesALikeAndANewIdea() throws Exception {
        // Opens on page 1020101 with mark hash p1, covering characters 0 to 13 of the passage.
        IdeaActivity ideas = openIdeas(1020101, "p1", 0, 13, PASSAGE);
        assertTrue(IdeasFlow.hasRow(ideas, "城市的出现改变了人和土地的关系。"));
        // The reader's own private idea is listed, and its row shows the lock icon.
        View mine = IdeasFlow.row(ideas, "只给自己看的笔记。");
        assertEquals(View.VISIBLE, mine.findViewById(R.id.right_lock_iv).getVisibility());
        // Another reader's private idea stays hidden.
        assertFalse(IdeasFlow.hasRow(ideas, "想去美索不达米亚看看。"));

        // row binds a fresh view from the adapter, so each check after a change fetches the row
        // again rather than reusing this one.
        IdeasFlow.row(ideas, "城市的出现改变了人和土地的关系。").findViewById(R.id.pi_iv_like_icon).performClick();
        // The like goes to the backend asynchronously, so this polls until the label reads 2赞
        // instead of checking right away.
        AppFlow.await("the like count", () -> "2赞".equals(
                text(IdeasFlow.row(ideas, "城市的出现改变了人和土地的关系。"), R.id.pi_tv_like_text)));
        // Checks the server side as well: the likes of comment 7101 now include 10003.
        assertTrue(Json.longs(TestBackend.store().find("comments", 7101), "likes").contains(10003L));

        // Tapping the copy area puts the passage on the system clipboard as the first item of the
        // primary clip.
        ideas.findViewById(R.id.copy_root).performClick();
        ClipboardManager clipboard = (ClipboardManager) AppFlow.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(PASSAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Cleared so that the toast read after publishing can only come from this publish.
        ShadowToast.reset();
        write(ideas, PASSAGE, "城邦从这里开始。", false);
        AppFlow.await("the new idea", () -> IdeasFlow.hasRow(ideas, "城邦从这里开始。"));
        assertEquals("已发布", ShadowToast.getTextOfLatestToast());
        // newest assumes the server appends the new idea at the end of the comments table.
        Map<String, Object> idea = newest();
        assertEquals(1020101L, Json.lng(idea, "pageId", 0));
        // courseId is not part of the selection sent by openIdeas, so this checks that the idea
        // gets it from somewhere other than the page call.
        assertEquals(10201L, Json.lng(idea, "courseId", 0));
        assertEquals(PASSAGE, Json.str(idea, "refContent"));
        assertEquals("p1", Json.str(Json.maps(idea, "marks").get(0), "hash"));
        // The default of true makes a missing isPrivate field fail, so this proves the field is
        // stored as false.
        assertFalse(Json.bool(idea, "isPrivate", true));
    }

    /** An empty idea is refused; a private one shows the lock, turns public, and deleting it closes the emptied overlay. */
    @Test
    public void emptyIdeaIsRefusedAndMyIdeaTurnsPublicAndIsDeleted() throws Exception {
        // Page 1020102 with hash p3 and range 40 to 50 has no ideas yet, so the list starts with
        // zero data rows.
        IdeaActivity ideas = openIdeas(1020102, "p3", 40, 50, "城墙与神庙");
        assertEquals(0, IdeasFlow.dataRows(ideas));
        // Read before writing so that the empty attempt can be shown to add no row.
        int before = TestBackend.store().table("comments").size();
        ShadowToast.reset();
        write(ideas, "城墙与神庙", "", false);
        // Nothing appears when the empty idea is refused, so there is no condition to await; a
        // fixed settle gives any async work time to finish.
        AppFlow.settle(500);
        assertEquals(before, TestBackend.store().table("comments").size());
        // An empty idea is refused with no toast at all; this relies on the toast resets in
        // openIdeas and just before write.
        assertNull(ShadowToast.getLatestToast());

        write(ideas, "城墙与神庙", "私下记一笔。", true);
        AppFlow.await("the private idea", () -> IdeasFlow.hasRow(ideas, "私下记一笔。"));
        // The default of false makes a missing field fail, so this proves the new idea was stored
        // as private.
        assertTrue(Json.bool(newest(), "isPrivate", false));
        View row = IdeasFlow.row(ideas, "私下记一笔。");
        assertEquals(View.VISIBLE, row.findViewById(R.id.right_lock_iv).getVisibility());

        // For a private idea, the row's more menu offers to make it visible to everyone.
        row.findViewById(R.id.right_more_black).performClick();
        TextView mode = (TextView) IdeasFlow.dialog().findViewById(R.id.check_idea_mode);
        assertEquals("设为所有人可见", mode.getText().toString());
        mode.performClick();
        AppFlow.await("public again", () -> "此想法已设为所有人可见".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Json.bool(newest(), "isPrivate", true));

        // Taken before deleting, because newest no longer returns this idea once it is gone.
        long id = Json.lng(newest(), "id", 0);
        IdeasFlow.row(ideas, "私下记一笔。").findViewById(R.id.right_more_black).performClick();
        IdeasFlow.dialog().findViewById(R.id.delete_idea).performClick();
        // Deleting the only idea on the passage leaves the overlay empty, and the overlay finishes
        // itself.
        AppFlow.await("the overlay closing", ideas::isFinishing);
        assertEquals("此想法已删除", ShadowToast.getTextOfLatestToast());
        assertNull(TestBackend.store().find("comments", id));
    }

    /** I4: "分享" makes the idea card (reader, date, passage, lesson and author, QR code); it is saved as a picture. */
    @Test
    public void ideaCardIsMadeAndSavedAsPicture() throws Exception {
        // Uses the passage that already holds ideas, so the overlay has content to share.
        IdeaActivity ideas = openIdeas(1020101, "p1", 0, 13, PASSAGE);
        ideas.findViewById(R.id.idea_share_root).performClick();
        // The share tap starts the card screen asynchronously, so this waits until an intent is
        // queued.
        AppFlow.await("the card", () -> shadowOf(ideas).peekNextStartedActivity() != null);
        ShareIdeaActivity card = AppFlow.startNext(ideas, ShareIdeaActivity.class);
        // Opening the card also finishes the overlay.
        assertTrue(ideas.isFinishing());
        assertEquals("新同学", text(card, R.id.asi_avator_name));
        // The card dates the idea with today's date in the yyyy.MM.dd pattern.
        assertEquals(new SimpleDateFormat("yyyy.MM.dd").format(new Date()), text(card, R.id.asi_avator_desc));
        assertEquals(PASSAGE, text(card, R.id.asi_share_content));
        // The description is the lesson title and its author, joined by a newline.
        assertEquals("两河流域的第一座城\n林海", text(card, R.id.asi_share_desc));
        // The QR code is drawn as a generated bitmap.
        assertTrue(((ImageView) card.findViewById(R.id.iv_qrcode)).getDrawable() instanceof BitmapDrawable);

        // Saved pictures go to a jdxk folder under the public Pictures directory.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "jdxk");
        // The folder may not exist before the first save, so its file count then counts as 0.
        int saved = dir.isDirectory() ? dir.list().length : 0;
        card.findViewById(R.id.save_image_layout).performClick();
        assertEquals("保存成功,请在手机相册查看", ShadowToast.getTextOfLatestToast());
        // The save adds exactly one file to the folder.
        assertEquals(saved + 1, dir.list().length);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * As 新同学: Me → 我的想法 → the lesson of my private idea (10201) → the page's script asks for
     * the ideas on a passage → the overlay.
     */
    private static IdeaActivity openIdeas(long pageId, String hash, int start, int end, String passage) throws Exception {
        // The main screen is launched before logging in.
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13900000003", "newuser789");
        // The lesson reached is the one holding this reader's private idea (10201).
        BrowseActivity lesson = IdeasFlow.openLesson(IdeasFlow.openMyIdeas(main), "只给自己看的笔记。");
        // The selection is the JSON the page's script sends; touchY 120 and mine 0 are passed
        // through unchanged.
        String selection = Json.write(Json.obj("pageId", pageId, "hash", hash, "start", start, "end", end,
                "refContent", passage, "touchY", 120, "mine", 0));
        // pageCall turns the two "fn:" strings into callback objects named onIdea and onDismiss,
        // as the page's script would send them.
        IdeasFlow.pageCall(lesson, "openIdeaListPage", selection, "fn:onIdea", "fn:onDismiss");
        // The overlay is started by the lesson asynchronously, so this waits for the queued intent
        // before starting it.
        AppFlow.await("the overlay", () -> shadowOf(lesson).peekNextStartedActivity() != null);
        IdeaActivity ideas = AppFlow.startNext(lesson, IdeaActivity.class);
        // Toasts from the login and navigation are cleared so that each test sees only its own.
        ShadowToast.reset();
        return ideas;
    }

    /** The write bar → the idea sheet quoting the passage: text, optionally "仅自己可见", publish. */
    private static void write(IdeaActivity ideas, String passage, String text, boolean onlyMe) {
        // The write bar opens the idea sheet as a dialog, which IdeasFlow.dialog then picks up as
        // the top dialog.
        ideas.findViewById(R.id.write_liuyan_inner).performClick();
        Dialog sheet = IdeasFlow.dialog();
        // The sheet quotes the passage after the 引用： prefix, which shows the selection reached the
        // sheet.
        assertEquals("引用：" + passage, text(sheet.findViewById(R.id.yinyong_text)));
        ((TextView) sheet.findViewById(R.id.clock_content)).setText(text);
        // The sheet is public by default; one tap on the mode switch makes the idea private, and
        // its label confirms it.
        if (onlyMe) {
            sheet.findViewById(R.id.check_idea_mode_root).performClick();
            assertEquals("仅自己可见", text(sheet.findViewById(R.id.check_idea_mode_text)));
        }
        sheet.findViewById(R.id.dsbc_submit_icon).performClick();
        // Runs the queued main-thread work so that the submit's request is under way when this
        // returns.
        AppFlow.idle();
    }

    /** The last idea or comment the server kept. */
    private static Map<String, Object> newest() {
        // Reads the server's comments table directly rather than going through the app.
        List<Map<String, Object>> comments = TestBackend.store().table("comments");
        assertNotNull(comments);
        // On an empty table this index is -1, and get throws.
        return comments.get(comments.size() - 1);
    }
}
