/*
 * Drives the album's download panel for a user who owns album 106. It first deletes any lesson
 * files left from earlier runs, selects all three lessons and starts the download, accepting the
 * network prompt when one appears. It waits until every file exists, then compares one file byte
 * for byte with the copy under stubs/server/files. Finally it checks the rows and the reopened
 * panel report the downloads, and that tapping the first lesson starts a player on its local file
 * path.
 */
package com.welrovex.jdxksuper.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.util.AudioFileUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * E5: the album's download panel: all lessons picked and downloaded through the FileDownloader
 * stand-in from the backend stand-in's files (after the mobile-network warning); the lessons are
 * then marked downloaded, and a downloaded lesson plays from its file.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioDownloadTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void pickedLessonsDownloadAndPlayFromTheirFiles() throws Exception {
        // The field is static and outlives a test; FloatPlayerTest sets it to 3 by closing the
        // float window, so it is reset first, as FloatPlayerTest's own setup does.
        UserSession.playerWindowState = 0;
        // Ownership is recorded before login and before the album opens, so the page loads with
        // the lessons available.
        TestBackend.store().markBought(10052, 106);
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13600000052", "audio052");
        long[] courses = {10601, 10602, 10603};
        for (long courseId : courses) {
            // Files left by earlier runs would let the existence wait below pass at once and mark
            // rows downloaded in advance; delete() simply returns false when there is no file.
            AudioFileUtils.getAudioFile(AudioFlow.lessonUrl(106, courseId), courseId).delete();
        }
        StudyAudioActivity study = AudioFlow.openAlbum(main, 106);

        study.findViewById(R.id.study_bottom_download_layout).performClick();
        Dialog panel = ShadowDialog.getLatestDialog();
        // Three rows, one for each of the course ids above.
        assertEquals(3, ((ListView) panel.findViewById(R.id.pdp_list)).getCount());
        panel.findViewById(R.id.pdp_select_all).performClick();
        assertEquals("取消全选", StudyAudioTest.text(panel.getWindow().getDecorView(), R.id.pdp_select_all));
        panel.findViewById(R.id.pdp_download).performClick();
        Dialog warning = ShadowDialog.getLatestDialog();
        // With no new dialog, getLatestDialog() still returns the panel, so the test copes both
        // with and without the prompt.
        if (warning != panel) {
            // On a mobile network the app warns once a day before downloading.
            assertEquals("继续下载", StudyAudioTest.text(warning.getWindow().getDecorView(), R.id.sure));
            warning.findViewById(R.id.sure).performClick();
        }

        // The check returns false at the first missing file, so it only passes once all three
        // exist.
        AppFlow.await("the three lessons downloaded", () -> {
            for (long courseId : courses) {
                if (!AudioFileUtils.getAudioFile(AudioFlow.lessonUrl(106, courseId), courseId).exists()) {
                    return false;
                }
            }
            return true;
        });
        // The relative path is resolved against the working directory the tests run in.
        byte[] served = Files.readAllBytes(Paths.get("stubs/server/files/audio/106/10602.mp3"));
        assertArrayEquals(served, Files.readAllBytes(AudioFileUtils.getAudioFile(AudioFlow.lessonUrl(106, 10602), 10602).toPath()));
        ListView lessons = AudioFlow.lessons(study);
        // Row 2 is the last of the three lessons; row() lays the list out first so its child views
        // exist.
        AppFlow.await("the rows marked downloaded", () ->
                AudioFlow.row(lessons, 2).findViewById(R.id.tai_have_downloaded).getVisibility() == View.VISIBLE);
        panel.findViewById(R.id.pdp_close).performClick();
        study.findViewById(R.id.study_bottom_download_layout).performClick();
        // Closing and reopening the panel makes it show the storage line afresh; only its prefix
        // is checked, not the rest of the text.
        assertTrue(StudyAudioTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.pdp_storage)
                .startsWith("已下载 3 节"));
        ShadowDialog.getLatestDialog().dismiss();

        // A downloaded lesson plays from its file.
        File file = AudioFileUtils.getAudioFile(AudioFlow.lessonUrl(106, 10601), 10601);
        // The shadow player can only play registered sources, so the local absolute path is
        // registered with a 900000 ms (15 min) duration.
        AudioFlow.watchPlayers(file.getAbsolutePath(), 900000);
        AudioFlow.tapRow(lessons, 0);
        // One second passes the 100 ms prepare delay set by watchPlayers, so the player can reach
        // the started state.
        AppFlow.advance(1000);
        // Matching on the absolute file path shows the player was given the downloaded file, not
        // the lesson URL.
        assertNotNull(AudioFlow.playing(file.getAbsolutePath()));
    }
}
