/*
 * Tests the voice recording and upload that a text lesson's page asks of the app through the
 * bridge. openLesson logs in, marks album 101 bought, and walks from the album screen to its first
 * lesson with the page loaded. From there a test calls the record module and answers the
 * microphone permission. With permission granted, it writes bytes into the recorder's file itself,
 * uploads that file, and follows the returned URL back to the backend's files. With permission
 * denied, it checks that no file was opened and no script reached the page.
 */
package com.welrovex.jdxksuper.web;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.welrovex.jdxksuper.AppFlow;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.TestBackend;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * N3: a text lesson's page records the user's voice (after the microphone permission) and
 * uploads it with a progress dialog; the uploaded file's URL comes back to the page. Denied, the
 * microphone records nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    /**
     * The id of the user that BrowserTest.launch logs in with; markBought gives this user album
     * 101.
     */
    static final long USER = 10071;

    @BeforeClass
    public static void startBackend() {
        TestBackend.start();
    }

    /** The bought album 101's first lesson, opened from its album page, with its page loaded. */
    static BrowseActivity openLesson() {
        // Marked bought before launch, so the album's lessons open instead of asking for payment.
        TestBackend.store().markBought(USER, 101);
        MainActivity main = BrowserTest.launch("13600000071", "live071");
        // This only asks the home screen to start the album; the test waits for that intent and
        // starts the screen itself.
        StudyAudioActivity.startStudyAudioActivity(main, 101);
        Intent[] next = new Intent[1];
        AppFlow.await("the album's page", () -> (next[0] = AppFlow.nextStartedActivity(main)) != null);
        StudyAudioActivity album = AppFlow.start(next[0]);
        ListView lessons = (ListView) album.findViewById(R.id.listview);
        // Waits for at least one data row besides headers and footers; the first data row sits at
        // the header count, so with one header it is position 1.
        AppFlow.await("the lessons", () -> lessons.getAdapter() != null
                && lessons.getCount() - lessons.getHeaderViewsCount() - lessons.getFooterViewsCount() > 0);
        int first = lessons.getHeaderViewsCount();
        lessons.performItemClick(lessons.getAdapter().getView(first, null, lessons), first, lessons.getItemIdAtPosition(first));
        BrowseActivity lesson = AppFlow.startNext(album, BrowseActivity.class);
        WebFlow.pageLoaded(WebFlow.systemView(lesson), "第一讲");
        return lesson;
    }

    /** The file the lesson's recorder writes to now (null when not recording). */
    static File recordFile(BrowseActivity lesson) {
        // Both fields are private and read by reflection; a missing module means no recorder was
        // made.
        Object module = ReflectionHelpers.getField(lesson, "recordModule");
        return module == null ? null : (File) ReflectionHelpers.getField(module, "recordFile");
    }

    @Test
    public void recordedVoiceIsUploadedAndItsUrlReturnsToThePage() throws Exception {
        BrowseActivity lesson = openLesson();
        WebView page = WebFlow.systemView(lesson);
        assertTrue(WebFlow.call(page, "record", "startRecord", "fn:recorded", "fn:failed"));
        // Recording starts only after the permission is granted, so the file is checked
        // afterwards.
        assertTrue("the microphone permission asked", AppFlow.grantPermissionsIfAsked(lesson));
        File file = recordFile(lesson);
        assertTrue("recording", file != null);
        // What the microphone records (the platform recorder writes nothing under Robolectric).
        byte[] voice = "voice of the lesson".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), voice);
        assertTrue(WebFlow.call(page, "record", "stopRecord"));
        String path = file.getAbsolutePath();
        // After stopRecord the app invokes the page's recorded callback with a one-element array
        // holding the file's absolute path.
        AppFlow.await("the recording in the page", () -> WebFlow.callbackScript("recorded",
                new JSONArray().put(path).toString()).equals(WebFlow.lastScript(page)));

        assertTrue(WebFlow.call(page, "service", "uploadAudio", new JSONArray().put(path), "fn:uploaded", "fn:failed"));
        // The progress dialog is told apart from other dialogs by its progress_dialog view.
        AppFlow.await("the progress dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.progress_dialog) != null);
        Dialog progress = ShadowDialog.getLatestDialog();
        String[] script = new String[1];
        AppFlow.await("the upload's answer", () -> (script[0] = WebFlow.lastScript(page)).contains("\"uploaded\""));
        JSONArray urls = new JSONArray(new JSONArray(script[0].substring(script[0].indexOf(",[") + 1,
                script[0].length() - 2)).getString(0));
        String url = urls.getString(0);
        assertTrue(url, url.startsWith("https://cdn.example/"));
        assertTrue(!progress.isShowing());
        // The part after the prefix is the key the backend serves under /files/.
        String key = url.substring("https://cdn.example/".length());
        try (InputStream in = new URL(TestBackend.start().rootUrl() + "/files/" + key).openStream()) {
            // The buffer is one byte longer than the voice, so any extra stored byte makes the
            // arrays differ; a read of -1 yields an empty array.
            byte[] kept = new byte[voice.length + 1];
            int read = in.read(kept);
            byte[] exact = new byte[Math.max(read, 0)];
            System.arraycopy(kept, 0, exact, 0, exact.length);
            assertArrayEquals(voice, exact);
        }
        AppFlow.logout();
    }

    @Test
    public void deniedMicrophoneRecordsNothing() throws Exception {
        BrowseActivity lesson = openLesson();
        WebView page = WebFlow.systemView(lesson);
        // The script from before the call shows below that neither callback was invoked.
        String before = WebFlow.lastScript(page);
        assertTrue(WebFlow.call(page, "record", "startRecord", "fn:recorded", "fn:failed"));
        // Passing false denies the permission.
        assertTrue(AppFlow.answerPermissionsIfAsked(lesson, false));
        assertEquals(null, recordFile(lesson));
        assertTrue(WebFlow.call(page, "record", "stopRecord"));
        // Gives any late answer 300 ms to arrive before the script is compared.
        AppFlow.settle(300);
        assertEquals(before, WebFlow.lastScript(page));
        AppFlow.logout();
    }
}
