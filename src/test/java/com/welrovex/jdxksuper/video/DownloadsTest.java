/*
 * Robolectric tests of course downloads. The first test walks the whole path: the buyer opens
 * bought video course 201, downloads lesson "v20101" as video and then as audio from the download
 * panel, opens DownLoadedActivity through the panel's manage button, plays the local file,
 * switches to an online lesson, and deletes everything until the page closes. The second test
 * writes two database records for one lesson file under albums 201 and 202, then deletes the copy
 * in album 202. AccountManager.getDownloadedFile, DownloadDbManager and AlbumMusicStore are read
 * directly to check what the screens did.
 */
package com.welrovex.jdxksuper.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.DownLoadedActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.VideoDetailV2Activity;
import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.db.AlbumMusicStore;
import com.welrovex.jdxksuper.db.DownloadDbManager;
import com.welrovex.jdxksuper.manager.AccountManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/**
 * J1: a video lesson and its audio downloaded from the course, the course's downloads page with
 * its audio and video tabs, offline play, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Before
    public void registerMedia() {
        // Runs before every test; the first test calls it again with the downloaded file's path
        // before offline play.
        VideoFlow.registerMedia();
    }

    @Test
    public void downloadedLessonIsListedPlaysFromItsFileAndIsDeleted() {
        // Course 201 is marked bought before launch, so it is listed on the Bought tab.
        TestBackend.store().markBought(VideoFlow.BUYER_ID, "VIDEO", 201);
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs(VideoFlow.BUYER_PHONE, VideoFlow.BUYER_PASSWORD);
        VideoFlow.tapBought(main, "艺术史十五讲（视频）");
        Intent[] next = new Intent[1];
        // The assignment inside the lambda keeps the intent that was found; an array is used
        // because the lambda cannot assign a local variable.
        AppFlow.await("the course", () -> (next[0] = AppFlow.nextStartedActivity(main)) != null);
        VideoDetailV2Activity detail = AppFlow.start(next[0]);
        AppFlow.await("the bottom bar", () -> detail.findViewById(R.id.study_bottom_root).isShown());

        detail.findViewById(R.id.study_bottom_download_layout).performClick();
        Dialog panel = VideoFlow.dialog();
        VideoFlow.tapRow(panel, R.id.dp_list, "洞窟里的野牛");
        panel.findViewById(R.id.dp_download).performClick();
        // The download counts as done once AccountManager maps the id to a path.
        AppFlow.await("the download", () -> AccountManager.getInstance().getDownloadedFile("v20101") != null);
        File file = new File(AccountManager.getInstance().getDownloadedFile("v20101"));
        // Byte length must equal the server's stub file, so the file was fully written.
        assertEquals(new File("stubs/server/files/video/201/20101.mp4").length(), file.length());

        // In audio mode the panel downloads the lesson's audio.
        panel.findViewById(R.id.dp_close).performClick();
        // The test keeps using the same panel reference after reopening, so the reopened panel
        // must be the same Dialog, now in audio mode.
        detail.findViewById(R.id.asav_ll_tab_audio).performClick();
        detail.findViewById(R.id.study_bottom_download_layout).performClick();
        assertEquals("下载音频", ((TextView) panel.findViewById(R.id.dp_title)).getText().toString());
        VideoFlow.tapRow(panel, R.id.dp_list, "洞窟里的野牛");
        panel.findViewById(R.id.dp_download).performClick();
        // Done when a row of the panel list shows "已下载".
        AppFlow.await("the audio download", () -> VideoFlow.findText(panel.findViewById(R.id.dp_list), "已下载"));

        panel.findViewById(R.id.dp_manage).performClick();
        DownLoadedActivity downloads = AppFlow.startNext(detail, DownLoadedActivity.class);
        // The audio list sits inside the ad_content_vp pager, which opens on the audio tab.
        ListView audios = (ListView) downloads.findViewById(R.id.ad_content_vp).findViewById(R.id.listview);
        AppFlow.await("the downloaded audio", () -> audios.getCount() == 1);
        assertTrue(VideoFlow.findText(audios.getAdapter().getView(0, null, audios), "洞窟里的野牛"));
        VideoFlow.tapText(downloads.findViewById(R.id.ad_tab), "视频");
        // After switching tabs, the video list is reached through the page's
        // downloadedVideoFragment field rather than a view id.
        ListView videos = (ListView) downloads.downloadedVideoFragment.getView().findViewById(R.id.listview);
        AppFlow.await("the downloaded lesson", () -> videos.getCount() == 1);
        View row = videos.getAdapter().getView(0, null, videos);
        assertEquals("洞窟里的野牛", ((TextView) row.findViewById(R.id.dli_title)).getText().toString());
        assertEquals("4.0KB", ((TextView) row.findViewById(R.id.dli_size)).getText().toString());
        assertTrue(((TextView) downloads.findViewById(R.id.ad_tv_storage)).getText().toString().startsWith("总空间"));

        // Registers the local path so that playing from the file can be observed.
        VideoFlow.registerMedia(file.getAbsolutePath());
        VideoFlow.tapRow(videos, "洞窟里的野牛");
        // Offline play must use the absolute local path, not a server URL.
        VideoFlow.awaitPlaying(file.getAbsolutePath());
        // The full-screen player's episode list is the course's: another lesson plays online.
        downloads.findViewById(R.id.ali_full_id).findViewById(R.id.ali_select_work).performClick();
        // The episode list offers course 201's lessons, including ones that were not downloaded.
        VideoFlow.tapRow(VideoFlow.awaitDialog(R.id.setting_container), R.id.setting_container, "文艺复兴的光");
        // The other lesson plays from the server.
        VideoFlow.awaitPlaying("/files/video/201/20102.mp4");
        // Back leaves the full-screen player, not the page.
        downloads.onBackPressed();
        // Back only left the full-screen player.
        assertFalse(downloads.isFinishing());

        // Deleting every video leaves the audio tab; deleting its audio too closes the page.
        deleteAll(downloads);
        AppFlow.await("the video deleted", () -> videos.getCount() == 0);
        // Deleting removes the file from disk and the id-to-path mapping.
        assertFalse(file.exists());
        assertNull(AccountManager.getInstance().getDownloadedFile("v20101"));
        // With audio still present, the page stays open.
        assertFalse(downloads.isFinishing());
        VideoFlow.tapText(downloads.findViewById(R.id.ad_tab), "音频");
        deleteAll(downloads);
        // Once both tabs are empty, the page finishes on its own.
        AppFlow.await("the page closed", downloads::isFinishing);
        // Album 201's cached audio list is empty afterwards too.
        assertTrue(AlbumMusicStore.getInstance().getCachedMusics(201).isEmpty());
    }

    /**
     * J1 rule: a lesson's file is shared by its downloads in other albums. Deleting it in one album
     * keeps the file and the other album's download.
     */
    @Test
    public void deletingALessonKeepsItsDownloadInAnotherAlbum() throws Exception {
        AppFlow.launchMain();
        AppFlow.loginAs(VideoFlow.BUYER_PHONE, VideoFlow.BUYER_PASSWORD);
        // 4096 zero bytes stand for a finished download; both records below point to this single
        // file.
        File file = new File(AppFlow.app().getFilesDir(), "v20101.mp4");
        Files.write(file.toPath(), new byte[4096]);
        // Two records with the same video id and file path but different albums; createTime is set
        // to the album id only so the records differ.
        for (long albumId : new long[]{201, 202}) {
            VideoDownloadInfo info = new VideoDownloadInfo();
            info.setVideoId("v20101");
            info.setAlbumId(albumId);
            info.setTitle("洞窟里的野牛");
            info.setQuality("FD");
            info.setFilePath(file.getAbsolutePath());
            info.setFileSize(file.length());
            info.setDownloadState(VideoDownloadInfo.DownloadState.COMPLETED);
            info.setCreateTime(albumId);
            DownloadDbManager.getInstance().save(info);
        }
        // Called after the records are saved and before the page opens.
        AccountManager.getInstance().onUserChanged();
        // The extras open the page directly on album 202's video tab.
        DownLoadedActivity downloads = AppFlow.start(new Intent(AppFlow.app(), DownLoadedActivity.class)
                .putExtra("albumId", 202L).putExtra("tabType", "VIDEO"));
        ListView videos = (ListView) downloads.downloadedVideoFragment.getView().findViewById(R.id.listview);
        AppFlow.await("the downloaded lesson", () -> videos.getCount() == 1);

        deleteAll(downloads);
        AppFlow.await("the lesson deleted", () -> videos.getCount() == 0);
        // The file stays because album 201's record still refers to it.
        assertTrue(file.exists());
        List<VideoDownloadInfo> left = DownloadDbManager.getInstance().queryAll();
        assertEquals(1, left.size());
        // Only album 201's record remains in the database.
        assertEquals(201, left.get(0).getAlbumId());
    }

    /** Edit → select all → delete → confirm, on the page's current tab. */
    private static void deleteAll(DownLoadedActivity downloads) {
        // Order matters: edit mode reveals select-all and remove, and the removal then asks for
        // confirmation.
        downloads.findViewById(R.id.title_right).performClick();
        downloads.findViewById(R.id.ad_tv_select_all).performClick();
        downloads.findViewById(R.id.ad_tv_remove).performClick();
        // The button with id cancle confirms the delete in this dialog; idle then runs the
        // deletion work.
        VideoFlow.dialog().findViewById(R.id.cancle).performClick();
        AppFlow.idle();
    }
}
