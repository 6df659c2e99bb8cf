package com.welrovex.jdxksuper.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.BookDetailV2Activity;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.LiveDetailActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.ShareReadBookActivity;
import com.welrovex.jdxksuper.activity.WBShareActivity;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.CommonUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * M1: the share sheet of an item and its channels. No WeChat, Weibo or QQ app is installed here:
 * each channel builds what it shares from the item's data and the app's own code reports the
 * missing app.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    static final String PHONE = "13600000071";
    static final String PASSWORD = "live071";

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** Launches the app logged in (phone null: logged out) and returns its main screen. */
    static MainActivity launch(String phone, String password) {
        MainActivity main = AppFlow.launchMain();
        if (phone != null) {
            AppFlow.loginAs(phone, password);
            main = AppFlow.start(MainActivity.class);
            AppFlow.awaitHomeLoaded(main);
        }
        while (AppFlow.nextStartedActivity() != null) {
            AppFlow.idle();
        }
        return main;
    }

    /** Taps the home feed's row that shows title and returns the intent it starts. */
    static Intent tapFeed(MainActivity main, String title) {
        ListView feed = (ListView) main.findViewById(R.id.listview);
        for (int i = 0; i < feed.getAdapter().getCount(); i++) {
            if (AppFlow.findViewByText(feed.getAdapter().getView(i, null, feed), title, true) != null) {
                feed.performItemClick(feed.getAdapter().getView(i, null, feed), i, i);
                Intent next = AppFlow.nextStartedActivity(main);
                assertNotNull("the row " + title + " opened nothing", next);
                return next;
            }
        }
        throw new AssertionError("the feed shows no " + title);
    }

    static LiveDetailActivity openLive(MainActivity main, String title) {
        LiveDetailActivity detail = AppFlow.start(tapFeed(main, title));
        AppFlow.await("the live course", () -> detail.findViewById(R.id.tv_bought_count).isShown()
                || detail.findViewById(R.id.study_bottom_root).isShown());
        return detail;
    }

    /** Opens the share sheet with the title bar's share button; returns the sheet. */
    static Dialog openSheet(LiveDetailActivity detail) {
        detail.findViewById(R.id.title_right).performClick();
        AppFlow.idle();
        return shownSheet();
    }

    /** The showing share sheet; the start's new-version prompt may have come up after it. */
    static Dialog shownSheet() {
        Dialog sheet = AppFlow.shownDialogWith(R.id.weixin_friends);
        if (sheet == null) {
            throw new AssertionError("the share sheet");
        }
        return sheet;
    }

    /**
     * A live course's share sheet offers WeChat friends and moments, Weibo and QQ; WeChat gets the
     * course's picture from the server, then the app reports WeChat missing; Weibo and QQ report
     * theirs too.
     */
    @Test
    public void shareSheetOffersTheChannelsAndEachReportsItsAppMissing() {
        MainActivity main = launch(PHONE, PASSWORD);
        LiveDetailActivity detail = openLive(main, "大咖直播间");
        Dialog sheet = openSheet(detail);
        for (int id : new int[]{R.id.weixin_friends, R.id.weixin_moment, R.id.weibo, R.id.qzone}) {
            assertEquals(View.VISIBLE, sheet.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, sheet.findViewById(R.id.ps_frame_share_reduce).getVisibility());

        ShadowToast.reset();
        sheet.findViewById(R.id.weixin_friends).performClick();
        AppFlow.await("the WeChat report", () -> "微信客户端未安装".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!sheet.isShowing());

        openSheet(detail).findViewById(R.id.weibo).performClick();
        assertEquals("微博客户端未安装", ShadowToast.getTextOfLatestToast());
        openSheet(detail).findViewById(R.id.qzone).performClick();
        AppFlow.await("the QQ report", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        close(detail);
        AppFlow.logout();
    }

    /**
     * A shipped album (101) shares to WeChat with its cover, a picture the server serves, as the
     * thumbnail; once it has loaded the app reports WeChat missing.
     */
    @Test
    public void albumShareLoadsItsCoverThenReportsWeChatMissing() {
        MainActivity main = launch(PHONE, PASSWORD);
        // What the home banner's first slide opens (openTargetPage ALBUM 101).
        CommonUtils.openTargetPage(main, 101, "ALBUM", null);
        CourseDetailActivity album = AppFlow.startNext(main, CourseDetailActivity.class);
        AppFlow.await("the album's details", () -> AppFlow.field(album, "albumDetail") != null
                && AppFlow.field(album, "salesFeature") != null);
        album.findViewById(R.id.title_right).performClick();
        AppFlow.idle();
        Dialog sheet = shownSheet();
        ShadowToast.reset();
        sheet.findViewById(R.id.weixin_friends).performClick();
        AppFlow.await("the WeChat report", () -> "微信客户端未安装".equals(ShadowToast.getTextOfLatestToast()));
        close(album);
        AppFlow.logout();
    }

    /**
     * With the Weibo app there, a share whose picture can't be fetched reports the failure and
     * closes its screen, as a failed share does.
     */
    @Test
    public void weiboShareWithoutItsPictureReportsFailureAndCloses() {
        AppFlow.launchMain();
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        weibo.applicationInfo = new ApplicationInfo();
        weibo.applicationInfo.packageName = weibo.packageName;
        Shadows.shadowOf(AppFlow.app().getPackageManager()).installPackage(weibo);
        ShadowToast.reset();
        WBShareActivity share = AppFlow.start(new Intent(AppFlow.app(), WBShareActivity.class)
                .putExtra("img_url", TestBackend.baseUrl() + "/files/img/none.png").putExtra("title", "分享")
                .putExtra("type", 3));
        AppFlow.advance(300);
        AppFlow.await("the share closed", share::isFinishing);
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A picture share (the book invite poster) writes the picture to the share file before
     * handing it to WeChat, which is reported missing.
     */
    @Test
    public void posterShareBuildsThePictureFromTheServersPoster() {
        MainActivity main = launch(PHONE, PASSWORD);
        // What a book's row in the home page opens (openTargetPage BOOK).
        BookDetailV2Activity book = AppFlow.start(new Intent(main, BookDetailV2Activity.class).putExtra("bookId", 402L));
        book.findViewById(R.id.abd_iv_invite).performClick();
        ShareReadBookActivity share = AppFlow.startNext(book, ShareReadBookActivity.class);
        AppFlow.await("the poster", () -> share.findViewById(R.id.share_root).isShown());
        File picture = new File(AudioFileUtils.getStorageDir(), "bendiimgshare");
        picture.delete();
        ShadowToast.reset();
        share.findViewById(R.id.wx_friend_layout).performClick();
        AppFlow.await("the WeChat report", () -> "微信客户端未安装".equals(ShadowToast.getTextOfLatestToast()));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getAbsolutePath(), size);
        assertEquals("300x420", size.outWidth + "x" + size.outHeight);
        AppFlow.logout();
    }

    /**
     * A course that rewards a share shows the reward in the sheet; a logged-out user is sent to
     * log in first, as the reward needs an account.
     */
    @Test
    public void shareRewardShowsAndNeedsALogin() {
        MainActivity main = launch(PHONE, PASSWORD);
        LiveDetailActivity detail = openLive(main, "宋代文人的日常生活");
        Dialog sheet = openSheet(detail);
        assertEquals("分享成功后即可获得5元立减优惠",
                ((TextView) sheet.findViewById(R.id.ps_tv_share_recude_amount)).getText().toString());
        sheet.dismiss();
        close(detail);

        AppFlow.logout();
        main = launch(null, null);
        LiveDetailActivity loggedOut = openLive(main, "宋代文人的日常生活");
        AppFlow.settle(500);
        loggedOut.findViewById(R.id.title_right).performClick();
        Intent next = AppFlow.nextStartedActivity(loggedOut);
        assertEquals(LoginFirstActivity.class.getName(), next.getComponent().getClassName());
        close(loggedOut);
    }

    /** Destroys a screen this test opened, so it doesn't answer later tests' broadcasts. */
    static void close(android.app.Activity... screens) {
        for (android.app.Activity screen : screens) {
            AppFlow.controllerOf(screen).pause().stop().destroy();
        }
        AppFlow.idle();
    }
}
