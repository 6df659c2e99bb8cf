/*
 * Opens album 101 as an owner and checks the handout sheet, which lists two handouts from the
 * server. Tapping the first one starts the reader screen and downloads the handout to the local
 * download file, which the test compares byte for byte with the served copy. It then logs in as a
 * user who has not bought the album, reopens the album, and checks that the handout button is
 * hidden and the popup is shown instead.
 */
package com.welrovex.jdxksuper.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PdfReaderActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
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
 * E6: a bought album's handouts: the list from the server, and a handout downloaded from the
 * backend stand-in into the in-app reader; an album not bought offers none.
 */
@RunWith(RobolectricTestRunner.class)
public class HandoutTest {

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    @Test
    public void handoutOpensInTheReaderOnlyForBuyers() throws Exception {
        TestBackend.store().markBought(10051, 101);
        MainActivity main = AppFlow.launchMain();
        AppFlow.loginAs("13600000051", "audio051");
        StudyAudioActivity study = AudioFlow.openAlbum(main, 101);

        // The handout button opens a sheet dialog, read back as the latest dialog.
        study.findViewById(R.id.study_bottom_pdffile_layout).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("课程讲义", StudyAudioTest.text(sheet.getWindow().getDecorView(), R.id.pbl_title));
        ListView list = (ListView) sheet.findViewById(R.id.pbl_list);
        assertEquals(2, list.getCount());
        assertEquals("第一讲讲义：孔子", StudyAudioTest.text(AudioFlow.row(list, 0), R.id.pdf_name));
        String url = TestBackend.start().rootUrl() + "/files/pdf/101-1.pdf";
        File file = AudioFileUtils.getDownloadFile(url);
        // A copy left by an earlier run would let the length wait pass at once, so it is deleted
        // first.
        file.delete();
        AudioFlow.tapRow(list, 0);

        PdfReaderActivity reader = AudioFlow.next(study, PdfReaderActivity.class);
        assertEquals("第一讲讲义：孔子", StudyAudioTest.text(reader, R.id.title_text));
        // Waiting on the full length of 696 bytes, rather than on the file existing, avoids
        // reading a file still being written.
        AppFlow.await("the handout downloaded", () -> file.length() == 696);
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/pdf/101-1.pdf")), Files.readAllBytes(file.toPath()));

        // Someone who has not bought the album gets no handouts.
        AppFlow.loginAs("13600000053", "audio053");
        // The same main screen opens the album again, now for the user logged in just above.
        StudyAudioActivity other = AudioFlow.openAlbum(main, 101);
        assertEquals(View.GONE, other.findViewById(R.id.study_bottom_pdffile_layout).getVisibility());
        // This popup view is also one of the two states awaitLessons accepts as the page having
        // loaded.
        assertEquals(View.VISIBLE, other.findViewById(R.id.ald_fl_activity_popup).getVisibility());
    }
}
