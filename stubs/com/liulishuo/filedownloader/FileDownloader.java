// Stand-in for FileDownloader (com.liulishuo.filedownloader): creates tasks and answers status,
// progress and size by task id.
package com.liulishuo.filedownloader;

import android.util.SparseArray;

import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDownloader {

    private static final FileDownloader INSTANCE = new FileDownloader();

    /** Three downloads run at once; more wait in pending. */
    final ExecutorService executor = Executors.newFixedThreadPool(3);
    /** The last task started for each id, kept after it ends so its sizes can still be read. */
    private final SparseArray<BaseDownloadTask> tasks = new SparseArray<>();
    private final SparseArray<BaseDownloadTask> running = new SparseArray<>();

    public static FileDownloader getImpl() {
        return INSTANCE;
    }

    public a_2 create(String url) {
        return new a_2(url);
    }

    /** Pauses the running task with this id, if any. */
    public void pause(int id) {
        BaseDownloadTask task;
        synchronized (this) {
            task = running.get(id);
        }
        if (task != null) {
            task.pause();
        }
    }

    /** Bytes downloaded so far by the last task with this id, 0 if none. */
    public synchronized long getSoFar(int id) {
        BaseDownloadTask task = tasks.get(id);
        return task == null ? 0 : task.soFar();
    }

    /** Total bytes of the last task with this id, 0 if none or not known yet. */
    public synchronized long getTotal(int id) {
        BaseDownloadTask task = tasks.get(id);
        return task == null ? 0 : Math.max(0, task.total());
    }

    /**
     * Status of the last task with this id; with no task, completed if the file at path exists,
     * else INVALID_STATUS.
     */
    public synchronized byte getStatus(int id, String path) {
        BaseDownloadTask task = tasks.get(id);
        if (task != null) {
            return task.getStatus();
        }
        return path != null && new File(path).exists() ? FileDownloadStatus.completed : FileDownloadStatus.INVALID_STATUS;
    }

    /** Marks a task running; false if another task with its id is still active. */
    synchronized boolean register(BaseDownloadTask task) {
        int id = task.getId();
        BaseDownloadTask current = running.get(id);
        if (current != null && current.isActive()) {
            return false;
        }
        running.put(id, task);
        tasks.put(id, task);
        return true;
    }

    synchronized void unregister(BaseDownloadTask task) {
        if (running.get(task.getId()) == task) {
            running.remove(task.getId());
        }
    }
}
