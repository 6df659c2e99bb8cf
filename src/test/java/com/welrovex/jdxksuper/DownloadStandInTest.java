/*
 * Downloads a generated 300 KiB file from a loopback HTTP server through FileDownloader and checks
 * what the app's listeners and download list would see. Each test builds a task with a local path
 * and tag 0, starts it, then pumps Robolectric's paused main looper until the Recorder listener
 * reports an end or 20 seconds pass. Recorder collects every status on the main thread. The test
 * then compares the saved bytes, the order of statuses and the by-id queries. The backend is
 * started once per class, and a fresh HTTP server is created before each test and stopped after
 * it.
 */
package com.welrovex.jdxksuper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.welrovex.jdxksuper.bean.MusicInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The audio download path through the FileDownloader stand-in, driven the way the app drives it:
 * a task per lesson, keyed by FileDownloadUtils.generateId(url, local path) (the same id as the
 * obfuscated h.f.b), the lesson's MusicInfo as tag 0, and listeners that read task.d(0) and
 * task.s() on the main thread (PlayerDetailActivity/StudyAudioActivity.update) while
 * DownloadingAdapter reads getStatus/getSoFar/getTotal by id. The file comes from a loopback
 * HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadStandInTest {

    @BeforeClass
    public static void startBackend() {
        // Must run before any app class is touched, because ApiClient fixes its URLs the first
        // time it is used.
        TestBackend.start();
    }

    private HttpServer server;
    private byte[] audio;

    @Before
    public void startServer() throws IOException {
        // 300 * 1024 = 307200 bytes, served as 5 chunks: 4 of 65536 bytes and a last one of 45056.
        audio = new byte[300 * 1024];
        // A fixed seed makes the content the same on every run.
        new Random(7).nextBytes(audio);
        // Port 0 lets the system pick a free port, which the tests read back through getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/audio/lesson.mp3", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Sending a fixed length gives the downloader a known total, which getTotal later
                // returns.
                exchange.sendResponseHeaders(200, audio.length);
                OutputStream out = exchange.getResponseBody();
                // Flushing after each chunk hands the data to the client in pieces, so progress
                // can be reported before the file is complete.
                for (int offset = 0; offset < audio.length; offset += 64 * 1024) {
                    out.write(audio, offset, Math.min(64 * 1024, audio.length - offset));
                    out.flush();
                }
                exchange.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void audioLessonIsDownloadedAndReportedCompleted() throws Exception {
        MusicInfo music = new MusicInfo();
        music.url = "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/lesson.mp3";
        music.courseId = 42;
        music.size = audio.length;
        File path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audio/42_lesson.mp3");

        Recorder recorder = new Recorder();
        a_2 task = FileDownloader.getImpl().create(music.url);
        task.setPath(path.getAbsolutePath()).setTag(0, music).setListener(recorder);
        // start() returns the task's id, which the next lines compare against the id the app and
        // adapter compute themselves.
        int id = task.start();

        int downloadId = FileDownloadUtils.generateId(music.url, path.getAbsolutePath());
        assertEquals(downloadId, id);
        // The app's own id helper must agree, or DownloadingAdapter would look up a different task
        // than the one started.
        assertEquals(downloadId, com.liulishuo.filedownloader.h.f.b(music.url, path.getAbsolutePath()));

        long end = System.currentTimeMillis() + 20000;
        // Under the paused looper, main-thread callbacks posted by the download thread only run
        // when idle() is called; the sleep gives the worker time to progress between calls.
        while (!recorder.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more pass runs any callbacks that were posted after the loop saw done.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue("no end reported: " + recorder.statuses, recorder.done);
        assertEquals(null, recorder.error);
        assertArrayEquals(audio, Files.readAllBytes(path.toPath()));
        // Checks that no partial ".temp" file is left next to the finished file.
        assertFalse(new File(path.getAbsolutePath() + ".temp").exists());

        // The statuses the app's update() sees, in order: pending first, completed last.
        assertEquals(Byte.valueOf(FileDownloadStatus.pending), recorder.statuses.get(0));
        assertTrue(recorder.statuses.contains(FileDownloadStatus.started));
        assertTrue(recorder.statuses.contains(FileDownloadStatus.connected));
        assertTrue(recorder.statuses.contains(FileDownloadStatus.progress));
        assertEquals(Byte.valueOf(FileDownloadStatus.completed), recorder.statuses.get(recorder.statuses.size() - 1));
        assertSame(music, recorder.tag);
        assertTrue("blockComplete must run off the main thread", recorder.blockCompleteOffMain);

        // What DownloadingAdapter reads by id.
        assertEquals(FileDownloadStatus.completed, FileDownloader.getImpl().getStatus(downloadId, path.getAbsolutePath()));
        assertEquals(audio.length, FileDownloader.getImpl().getTotal(downloadId));
        // Integer division gives 100 only when soFar equals total: for example, 307199 * 100 /
        // 307200 is 99.
        assertEquals(100, FileDownloader.getImpl().getSoFar(downloadId) * 100 / FileDownloader.getImpl().getTotal(downloadId));
    }

    @Test
    public void missingFileIsReportedAsError() throws Exception {
        // The server has no context for this path, so it answers with 404 and the task must fail.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/audio/missing.mp3";
        File path = new File(RuntimeEnvironment.getApplication().getFilesDir(), "audio/missing.mp3");
        Recorder recorder = new Recorder();
        a_2 task = FileDownloader.getImpl().create(url);
        task.setPath(path.getAbsolutePath()).setTag(0, new MusicInfo()).setListener(recorder);
        int id = task.start();

        long end = System.currentTimeMillis() + 20000;
        while (!recorder.done && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(recorder.error);
        assertEquals(Byte.valueOf(FileDownloadStatus.error), recorder.statuses.get(recorder.statuses.size() - 1));
        assertEquals(FileDownloadStatus.error, FileDownloader.getImpl().getStatus(id, path.getAbsolutePath()));
        // A failed download must leave nothing at the final path.
        assertFalse(path.exists());
    }

    /**
     * Forwards every callback the way the app's download listener does: it reads the task's
     * status (s()) and tag (d(0)) as the activities' update(a_2) methods do.
     */
    private static class Recorder extends FileDownloadListener {
        final List<Byte> statuses = new ArrayList<>();
        Object tag;
        Throwable error;
        /**
         * Set only after update() has asserted the main looper, and read by the test on that same
         * thread.
         */
        boolean done;
        /**
         * Volatile because blockComplete writes it from a worker thread, while the test reads it
         * on the main thread.
         */
        volatile boolean blockCompleteOffMain;

        private void update(a_2 task) {
            // The app's update() methods touch views, so every status callback must arrive on the
            // main looper.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            tag = task.d(0);
            statuses.add(task.s());
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            update((a_2) task);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            update((a_2) task);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            update((a_2) task);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            update((a_2) task);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            // Not routed through update(), whose main-thread assertion would fail here.
            blockCompleteOffMain = Looper.myLooper() != Looper.getMainLooper();
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            update((a_2) task);
            done = true;
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            update((a_2) task);
            // Paused and warn also end the wait, so a task that stops early does not hold the test
            // until the 20-second deadline.
            done = true;
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            update((a_2) task);
            error = e;
            done = true;
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            update((a_2) task);
            done = true;
        }
    }
}
