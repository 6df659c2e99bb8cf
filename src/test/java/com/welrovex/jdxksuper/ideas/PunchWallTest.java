/*
 * Tests a lesson's comment wall (PunchActivity) through the app's views, with TestBackend
 * answering every request. Each test reaches the wall by logging in and going Me → 我的想法 → a lesson
 * → its all-comments link (IdeasFlow.openWall), then acts on rows and checks both the screen and
 * the store. Posting a photo goes through the sheet's image list, the photo picker and the
 * big-image preview; results from those screens are handed back to the wall by hand with
 * receiveResult. The comment sheet is one static dialog, so dropSheet releases it after each test.
 * galleryPicture must run before the picker opens so the picker's media query can find the
 * picture.
 */
package com.welrovex.jdxksuper.ideas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.BigClockImageActivity;
import com.welrovex.jdxksuper.activity.ImagePagerActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PhotoPickerActivity;
import com.welrovex.jdxksuper.activity.PunchActivity;
import com.welrovex.jdxksuper.global.CommentDialog;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.Json;
import server.Store;

/**
 * Jobs I1 and I2: a lesson's comment wall (打卡/留言), reached from Me → 我的想法 → a lesson →
 * its "all comments" link, and a post with a photo picked from the gallery.
 */
@RunWith(RobolectricTestRunner.class)
public class PunchWallTest {

    /**
     * Started once for the class; the store is shared by all three tests.
     */
    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** The sheet is one static dialog; its screen drops it in onDestroy, which tests don't reach. */
    @After
    public void dropSheet() {
        // Without this, the next test would see the previous test's sheet still set on
        // CommentDialog.
        CommentDialog.release();
    }

    /** I1: photos open in the pager (a page per url, also past the row's pictures), a like is counted, my own clock-in is deleted after the confirm. */
    @Test
    public void wallShowsCommentsTakesLikesAndDeletesMine() {
        // Launches the main screen before logging in.
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13800000001", "study123");
        // Lesson 10101 of album 101, whose comments are clock-ins (data: commentLabels).
        PunchActivity wall = IdeasFlow.openWall(IdeasFlow.openLesson(
                IdeasFlow.openMyIdeas(main), "克己复礼为仁。"));
        assertEquals("全部打卡", text(wall, R.id.title_text));
        // This reader has already clocked in on the lesson, so the bar reads 已打卡.
        assertEquals("已打卡", text(wall, R.id.daka_text_desc));

        View other = IdeasFlow.row(wall, "仁者爱人，今天终于读懂了这一句。");
        assertEquals("阅读者阿青", text(other, R.id.pi_tv_name));
        assertEquals("理解得很到位，继续坚持。", text(other, R.id.pi_tv_teacher_replay));
        // Another reader's row has no remove button.
        assertEquals(View.GONE, other.findViewById(R.id.pi_tv_remove).getVisibility());
        ViewGroup photos = (ViewGroup) other.findViewById(R.id.multiImagView);
        // Tapping the first photo opens the pager with the row's picture urls, rooted at the
        // backend's address.
        photos.getChildAt(0).performClick();
        Intent pager = AppFlow.nextStartedActivity(wall);
        assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
        assertEquals(TestBackend.start().rootUrl() + "/files/img/picture.png", pager.getStringArrayListExtra("imgurls").get(0));
        // Three urls from a row holding one picture: the pager still opens a page per url.
        String url = TestBackend.start().rootUrl() + "/files/img/picture.png";
        // Calls the pager's starter directly with three urls but passes the row's photo view,
        // which holds one picture.
        ImagePagerActivity.startImagePagerActivity(wall, Arrays.asList(url, url + "?2", url + "?3"), 0, photos);
        Intent three = AppFlow.nextStartedActivity(wall);
        // Only one photo entry is built from the view, yet the next check shows that the pager
        // makes a page per url.
        assertEquals(1, ((List<?>) three.getSerializableExtra("photoBean")).size());
        ImagePagerActivity pages = AppFlow.start(three);
        assertEquals(3, ((ViewPager) pages.findViewById(R.id.pager)).getAdapter().getCount());

        // other was bound before the like; the count is checked on a freshly bound row.
        other.findViewById(R.id.pi_iv_like_icon).performClick();
        AppFlow.await("the like count", () -> "2赞".equals(
                text(IdeasFlow.row(wall, "仁者爱人，今天终于读懂了这一句。"), R.id.pi_tv_like_text)));
        // The server records the like: comment 7001's likes include 10001.
        assertTrue(Json.longs(comment(7001), "likes").contains(10001L));

        View mine = IdeasFlow.row(wall, "克己复礼为仁。");
        mine.findViewById(R.id.pi_tv_remove).performClick();
        Dialog confirm = IdeasFlow.dialog();
        // Removing the reader's own clock-in first asks for confirmation in a dialog.
        assertEquals("打卡删除后不可恢复， 是否删除打卡？", text(confirm.findViewById(R.id.message)));
        ((TextView) confirm.findViewById(R.id.cancle)).performClick();
        // The row leaves the list at once, before the server's delete is done.
        assertFalse(IdeasFlow.hasRow(wall, "克己复礼为仁。"));
        // Comment 7003 is gone from the store once the delete request finishes.
        AppFlow.await("the server's delete", () -> comment(7003) == null);
        // With the only clock-in gone, the bar goes back to 打卡.
        AppFlow.await("the clock-in state", () -> "打卡".equals(text(wall, R.id.daka_text_desc)));
    }

    /** I2: a comment with a photo (picked, previewed and dropped once, picked again) is posted. */
    @Test
    public void commentWithPhotoIsUploadedAndPosted() throws Exception {
        // Registered before the picker opens, so its media query lists this file.
        File picture = galleryPicture();
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13800000001", "study123");
        // Lesson 10201 of album 102, whose comments are messages (留言).
        PunchActivity wall = IdeasFlow.openWall(IdeasFlow.openLesson(
                IdeasFlow.openMyIdeas(main), "想去美索不达米亚看看。"));
        // This lesson's comments are messages, so the wall is titled 全部留言.
        assertEquals("全部留言", text(wall, R.id.title_text));
        wall.findViewById(R.id.write_liuyan_root).performClick();
        // The write area opens the comment sheet, which is taken as the top dialog.
        Dialog sheet = IdeasFlow.dialog();
        assertEquals("写留言", text(sheet.findViewById(R.id.dc_tv_title)));
        ((EditText) sheet.findViewById(R.id.dc_et_content)).setText("两河之间，文明开始。");

        RecyclerView images = (RecyclerView) sheet.findViewById(R.id.dc_rv_images);
        // Adds the gallery picture; the sheet's image list grows by one.
        pickPicture(wall, images);
        // The photo opens big; its delete button drops it from the sheet.
        images.getChildAt(0).performClick();
        ShadowActivity.IntentForResult preview = shadowOf(wall).getNextStartedActivityForResult();
        // The preview gets the picture's local file path, not an uploaded url.
        assertEquals(picture.getAbsolutePath(), preview.intent.getStringExtra("url"));
        BigClockImageActivity big = AppFlow.start(preview.intent);
        // The preview's title_right button drops the photo and sets the result read below.
        big.findViewById(R.id.title_right).performClick();
        // Robolectric does not deliver activity results by itself, so the preview's result is
        // handed to the wall here.
        shadowOf(wall).receiveResult(preview.intent, shadowOf(big).getResultCode(), shadowOf(big).getResultIntent());
        AppFlow.idle();
        // After the drop only the add cell is left.
        assertEquals(1, images.getAdapter().getItemCount());
        // Picks the same picture again so the comment is posted with one photo.
        pickPicture(wall, images);

        Store store = TestBackend.store();
        // Upload count before submitting, so the check below counts only this post's upload.
        int uploads = store.table("uploads").size();
        ShadowToast.reset();
        sheet.findViewById(R.id.dc_tv_submit).performClick();
        AppFlow.await("the new comment on the wall", () -> IdeasFlow.hasRow(wall, "两河之间，文明开始。"));
        assertEquals("留言提交成功", IdeasFlow.toast());
        // Exactly one upload: the dropped photo was never sent.
        assertEquals(uploads + 1, store.table("uploads").size());
        Map<String, Object> posted = store.table("comments").get(store.table("comments").size() - 1);
        assertEquals(10201L, Json.lng(posted, "courseId", 0));
        List<Map<String, Object>> pictures = Json.maps(posted, "pictures");
        assertEquals(1, pictures.size());
        // The stored width matches the 30-pixel-wide bitmap from galleryPicture.
        assertEquals(30, Json.integer(pictures.get(0), "width", 0));
        // The picture url ends with the key the backend gave the upload, linking the comment to
        // that file.
        assertTrue(Json.str(pictures.get(0), "url").endsWith(Json.str(last(store.table("uploads")), "key")));
        // The new row shows its picture area.
        assertEquals(View.VISIBLE, IdeasFlow.row(wall, "两河之间，文明开始。").findViewById(R.id.multiImagView).getVisibility());
    }

    /** An empty comment is refused (the server's message shows); logged out, writing and liking ask for a login. */
    @Test
    public void emptyCommentIsRefusedAndLoggedOutUserIsSentToLogin() {
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13800000001", "study123");
        PunchActivity wall = IdeasFlow.openWall(IdeasFlow.openLesson(
                IdeasFlow.openMyIdeas(main), "想去美索不达米亚看看。"));
        // Read before the empty submit so that the refusal can be shown to add no row.
        int comments = TestBackend.store().table("comments").size();
        wall.findViewById(R.id.write_liuyan_root).performClick();
        ShadowToast.reset();
        IdeasFlow.dialog().findViewById(R.id.dc_tv_submit).performClick();
        // The refusal text is sent by the server and shown as a toast.
        AppFlow.await("the refusal", () -> "请写下内容再提交".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(comments, TestBackend.store().table("comments").size());

        // After logging out, the same taps are sent to the login screen instead of acting.
        AppFlow.logout();
        wall.findViewById(R.id.write_liuyan_root).performClick();
        assertStarted(wall, LoginFirstActivity.class);
        IdeasFlow.row(wall, "原来最早的城市在两河之间。").findViewById(R.id.pi_iv_like_icon).performClick();
        assertStarted(wall, LoginFirstActivity.class);
    }

    // ------------------------------------------------------------------ helpers

    /** A 30x20 picture in the device's gallery (the media store lists it). */
    private static File galleryPicture() throws Exception {
        // Written under the app's cache directory, so no storage permission is needed.
        File file = new File(AppFlow.app().getCacheDir(), "gallery/river.png");
        file.getParentFile().mkdirs();
        // A 30x20 bitmap filled with one colour and saved as PNG; its width is checked after the
        // post.
        Bitmap bitmap = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(20, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The provider's static path list is cleared first, so the picker lists only this file.
        GalleryProvider.PATHS.clear();
        GalleryProvider.PATHS.add(file.getAbsolutePath());
        // Registered under MediaStore's authority, so the picker's media queries go to
        // GalleryProvider.
        Robolectric.setupContentProvider(GalleryProvider.class, MediaStore.AUTHORITY);
        return file;
    }

    /** The sheet's add cell → the picker: the first picture checked, "完成" → back to the sheet. */
    private static void pickPicture(PunchActivity wall, RecyclerView images) {
        // Taken first so the end of the method can check that exactly one image was added.
        int before = images.getAdapter().getItemCount();
        // The sheet's last cell is the add cell.
        images.getChildAt(images.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(wall).getNextStartedActivityForResult();
        PhotoPickerActivity picker = AppFlow.start(pick.intent);
        GridView grid = (GridView) picker.findViewById(R.id.app_grid);
        // The camera cell comes first.
        AppFlow.await("the gallery", () -> grid.getChildCount() > 1);
        grid.getChildAt(1).findViewById(R.id.layout_select).performClick();
        picker.findViewById(R.id.app_tv_done).performClick();
        // 完成 finishes the picker with RESULT_OK and the chosen picture in its result intent.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result is handed back to the wall by hand, as Robolectric does not deliver
        // it.
        shadowOf(wall).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        AppFlow.idle();
        assertEquals(before + 1, images.getAdapter().getItemCount());
    }

    private static void assertStarted(Activity from, Class<?> type) {
        Intent next = AppFlow.nextStartedActivity(from);
        // Fails with a clear message when the tap started nothing.
        assertNotNull("nothing started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
    }

    /**
     * The store's row for this id, or whatever find returns once the row is deleted; the wall test
     * waits for null.
     */
    private static Map<String, Object> comment(long id) {
        return TestBackend.store().find("comments", id);
    }

    private static <T> T last(List<T> list) {
        // Throws on an empty list, since the index is then -1.
        return list.get(list.size() - 1);
    }

    /**
     * Used by the other tests in this package through a static import.
     */
    static String text(Activity screen, int id) {
        return text(screen.findViewById(id));
    }

    static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    static String text(View view) {
        // String.valueOf turns a null text into the string "null" instead of throwing.
        return String.valueOf(((TextView) view).getText());
    }
}
