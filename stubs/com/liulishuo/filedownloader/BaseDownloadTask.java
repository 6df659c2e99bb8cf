// Stand-in for FileDownloader (com.liulishuo.filedownloader): one download task, fetched over HTTP
// on a background thread of this process. d(int), s() and r() are the obfuscated names the app calls.
package com.liulishuo.filedownloader;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads url into path. The bytes go to path + ".temp" first, which is renamed to path when
 * complete; a paused task started again goes on from the temp file with a Range request.
 */
public abstract class BaseDownloadTask {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /** Least time between two progress callbacks. */
    private static final long PROGRESS_INTERVAL_MS = 200;

    private final String url;
    private String path;
    private FileDownloadListener listener;
    private final SparseArray<Object> tags = new SparseArray<>();
    private volatile byte status = FileDownloadStatus.INVALID_STATUS;
    private volatile long soFar;
    private volatile long total;
    private volatile int speed;
    private volatile boolean pauseRequested;
    /** From start() until the download thread ends. */
    private volatile boolean active;

    BaseDownloadTask(String url) {
        this.url = url;
    }

    public BaseDownloadTask setPath(String path) {
        this.path = path;
        return this;
    }

    public BaseDownloadTask setTag(int key, Object tag) {
        tags.put(key, tag);
        return this;
    }

    public BaseDownloadTask setListener(FileDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public int getId() {
        return FileDownloadUtils.generateId(url, path);
    }

    public String getUrl() {
        return url;
    }

    public String getPath() {
        return path;
    }

    public Object getTag(int key) {
        return tags.get(key);
    }

    /** getTag(int). */
    public Object d(int key) {
        return getTag(key);
    }

    /** Status of the last callback delivered (it is set on the main thread). */
    public byte getStatus() {
        return status;
    }

    /** getStatus(). */
    public byte s() {
        return getStatus();
    }

    /** Current speed in KB/s. */
    public int getSpeed() {
        return speed;
    }

    /** getSpeed(). */
    public int r() {
        return getSpeed();
    }

    public int getSoFarBytes() {
        return (int) soFar;
    }

    public int getTotalBytes() {
        return (int) total;
    }

    long soFar() {
        return soFar;
    }

    long total() {
        return total;
    }

    /**
     * Queues the download and returns its id. Starting an active task again does nothing; if
     * another task with the same id is still active, this one only reports warn.
     */
    public int start() {
        final int id = getId();
        // A second start while the task is active only returns the id here, and an ended task may
        // be started again. The real FileDownloader throws IllegalStateException in both cases,
        // and the second only succeeds after reuse() is called.
        if (active) {
            return id;
        }
        if (!FileDownloader.getImpl().register(this)) {
            report(FileDownloadStatus.warn, new Runnable() {
                @Override
                public void run() {
                    listener.warn(BaseDownloadTask.this);
                }
            });
            return id;
        }
        active = true;
        pauseRequested = false;
        File temp = new File(path + ".temp");
        soFar = temp.exists() ? temp.length() : 0;
        status = FileDownloadStatus.pending;
        final int pendingSoFar = (int) soFar;
        final int pendingTotal = (int) total;
        report(FileDownloadStatus.pending, new Runnable() {
            @Override
            public void run() {
                listener.pending(BaseDownloadTask.this, pendingSoFar, pendingTotal);
            }
        });
        FileDownloader.getImpl().executor.execute(new Runnable() {
            @Override
            public void run() {
                download();
            }
        });
        return id;
    }

    /** Asks an active task to stop; it reports paused and keeps its temp file. */
    public boolean pause() {
        if (!active) {
            return false;
        }
        pauseRequested = true;
        return true;
    }

    boolean isActive() {
        return active;
    }

    private void download() {
        HttpURLConnection connection = null;
        try {
            if (pauseRequested) {
                reportPaused();
                return;
            }
            report(FileDownloadStatus.started, new Runnable() {
                @Override
                public void run() {
                    listener.started(BaseDownloadTask.this);
                }
            });
            File target = new File(path);
            File temp = new File(path + ".temp");
            if (target.getParentFile() != null) {
                target.getParentFile().mkdirs();
            }
            long offset = temp.exists() ? temp.length() : 0;
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Resuming here depends only on the temp file's length and a 206 answer. The real
            // library also sends the ETag it saved for the task, in an If-Match header.
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            final boolean resumed = offset > 0 && code == HttpURLConnection.HTTP_PARTIAL;
            if (!resumed) {
                offset = 0;
            }
            long length = connection.getContentLength();
            soFar = offset;
            total = length < 0 ? -1 : offset + length;
            final String etag = connection.getHeaderField("ETag");
            final int connectedSoFar = (int) soFar;
            final int connectedTotal = (int) total;
            report(FileDownloadStatus.connected, new Runnable() {
                @Override
                public void run() {
                    listener.connected(BaseDownloadTask.this, etag, resumed, connectedSoFar, connectedTotal);
                }
            });

            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(temp, resumed);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = SystemClock.uptimeMillis();
                long bytesSinceReport = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    soFar += read;
                    bytesSinceReport += read;
                    if (pauseRequested) {
                        break;
                    }
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        speed = (int) (bytesSinceReport * 1000 / 1024 / (now - lastReport));
                        lastReport = now;
                        bytesSinceReport = 0;
                        reportProgress();
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (pauseRequested) {
                reportPaused();
                return;
            }
            if (total < 0) {
                total = soFar;
            }
            reportProgress();
            if (target.exists() && !target.delete() || !temp.renameTo(target)) {
                throw new IOException("cannot move " + temp + " to " + target);
            }
            speed = 0;
            if (listener != null) {
                listener.blockComplete(this);
            }
            end();
            report(FileDownloadStatus.completed, new Runnable() {
                @Override
                public void run() {
                    listener.completed(BaseDownloadTask.this);
                }
            });
        } catch (final Throwable e) {
            speed = 0;
            end();
            report(FileDownloadStatus.error, new Runnable() {
                @Override
                public void run() {
                    listener.error(BaseDownloadTask.this, e);
                }
            });
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void reportProgress() {
        final int progressSoFar = (int) soFar;
        final int progressTotal = (int) total;
        report(FileDownloadStatus.progress, new Runnable() {
            @Override
            public void run() {
                listener.progress(BaseDownloadTask.this, progressSoFar, progressTotal);
            }
        });
    }

    private void reportPaused() {
        speed = 0;
        end();
        final int pausedSoFar = (int) soFar;
        final int pausedTotal = (int) total;
        report(FileDownloadStatus.paused, new Runnable() {
            @Override
            public void run() {
                listener.paused(BaseDownloadTask.this, pausedSoFar, pausedTotal);
            }
        });
    }

    /** Marks the task ended (on the download thread), so it may be started again. */
    private void end() {
        active = false;
        FileDownloader.getImpl().unregister(this);
    }

    /**
     * On the main thread, sets the status to newStatus and then runs the listener's callback,
     * so getStatus() (s()) read in a callback is the status of that callback.
     */
    private void report(final byte newStatus, final Runnable callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                status = newStatus;
                if (listener != null) {
                    callback.run();
                }
            }
        });
    }
}
