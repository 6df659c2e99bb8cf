package com.welrovex.jdxksuper.manager;

import android.os.Handler;
import android.os.Looper;

import com.welrovex.jdxksuper.callback.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads short audio files (classmates' voice answers) to a local path, one background thread
 * per file. The result goes to the callback last set, on the main thread: onSuccess with the URL
 * that finished, or onError2 with the HTTP status (or -1 when the connection or the file failed).
 * A file is written under a temporary name and renamed when complete, so a half-written file never
 * sits under the target path. A URL already downloading is not started twice.
 */
public class AudioDownloadManager {

    private static volatile AudioDownloadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<String> running = new HashSet<>();
    private volatile ResultCallback callback;

    private AudioDownloadManager() {
    }

    public static AudioDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AudioDownloadManager.class) {
                if (instance == null) {
                    instance = new AudioDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Receives the results of the downloads, including one already started.
     */
    public AudioDownloadManager setCallback(ResultCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Starts downloading url to path and returns this manager, so the caller can set the callback.
     */
    public AudioDownloadManager download(final String url, final String path) {
        synchronized (running) {
            if (!running.add(url)) {
                return this;
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = fetch(url, path);
                synchronized (running) {
                    running.remove(url);
                }
                deliver(url, result);
            }
        }, "audio-download").start();
        return this;
    }

    /**
     * Returns 0 on success, the HTTP status of a refused request, or -1.
     */
    private static int fetch(String url, String path) {
        File target = new File(path);
        File temp = new File(path + ".tmp");
        HttpURLConnection connection = null;
        try {
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return status;
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                in.close();
            }
            if (target.exists()) {
                target.delete();
            }
            return temp.renameTo(target) ? 0 : -1;
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void deliver(final String url, final int result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ResultCallback current = callback;
                if (current == null) {
                    return;
                }
                if (result == 0) {
                    current.onSuccess(url);
                } else {
                    current.onError2(result);
                }
            }
        });
    }
}
