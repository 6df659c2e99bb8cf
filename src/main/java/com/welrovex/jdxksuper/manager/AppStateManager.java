package com.welrovex.jdxksuper.manager;

import android.support.v7.app.AppCompatActivity;
import android.util.SparseArray;

import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.db.AlbumMusicStore;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.a_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Runs the audio downloads of the app (through FileDownloader) and tells the screens that listen
 * about every change of a task. A task carries its {@link MusicInfo} as tag 0; running tasks are
 * kept in {@link #downloadTasks} by task id. It also keeps the activity in front, for prompts.
 */
public class AppStateManager {

    /**
     * A screen that shows download state.
     */
    public interface MusicStateListener {
        /**
         * Downloads are about to start.
         */
        void preStart();

        /**
         * Any change of a task; the task's status tells which.
         */
        void update(a_2 task);

        /**
         * The task's file is complete; called on the download thread.
         */
        void blockCompleteUpdate(a_2 task);
    }

    private static AppStateManager instance;

    /**
     * The tasks started and not yet ended, by task id.
     */
    public final SparseArray<a_2> downloadTasks = new SparseArray<>();

    private final ArrayList<MusicStateListener> listeners = new ArrayList<>();
    private WeakReference<AppCompatActivity> activityRef;

    private final FileDownloadListener taskListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            dispatch(task);
        }

        @Override
        protected void started(BaseDownloadTask task) {
            dispatch(task);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            dispatch(task);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            dispatch(task);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            ArrayList<MusicStateListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners);
            }
            for (MusicStateListener listener : copy) {
                listener.blockCompleteUpdate((a_2) task);
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            end(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            end(task);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            end(task);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            dispatch(task);
        }
    };

    private AppStateManager() {
    }

    public static synchronized AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    public void addListener(MusicStateListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(MusicStateListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * The activity now in front.
     */
    public void setActivity(WeakReference<AppCompatActivity> activity) {
        activityRef = activity;
    }

    public AppCompatActivity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * An activity is destroyed: the activity reference is dropped when it is gone or finishing.
     * Downloads go on.
     */
    public void release() {
        AppCompatActivity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            activityRef = null;
        }
    }

    /**
     * Starts downloading the tracks into their audio files. Tracks already downloaded or
     * downloading are skipped.
     */
    public void startDownloads(ArrayList<MusicInfo> musics) {
        ArrayList<MusicStateListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (MusicStateListener listener : copy) {
            listener.preStart();
        }
        for (MusicInfo music : musics) {
            startDownload(music);
        }
    }

    private void startDownload(MusicInfo music) {
        String path = AudioFileUtils.getAudioFile(music.url, music.courseId).getAbsolutePath();
        if (AudioFileUtils.getAudioFile(music.url, music.courseId).exists()) {
            return;
        }
        a_2 task = FileDownloader.getImpl().create(music.url);
        task.setPath(path);
        task.setTag(0, music);
        task.setListener(taskListener);
        if (downloadTasks.get(task.getId()) != null) {
            return;
        }
        AlbumMusicStore.getInstance().add(music);
        downloadTasks.put(task.getId(), task);
        task.start();
    }

    /**
     * Pauses the running download of the track, if there is one.
     */
    public void pauseDownload(MusicInfo music) {
        String path = AudioFileUtils.getAudioFile(music.url, music.courseId).getAbsolutePath();
        int id = com.liulishuo.filedownloader.util.FileDownloadUtils.generateId(music.url, path);
        a_2 task = downloadTasks.get(id);
        if (task != null) {
            task.pause();
        }
    }

    /**
     * Pauses every running download.
     */
    public void pauseAll() {
        for (int i = 0; i < downloadTasks.size(); i++) {
            downloadTasks.valueAt(i).pause();
        }
    }

    private void end(BaseDownloadTask task) {
        downloadTasks.remove(task.getId());
        dispatch(task);
    }

    private void dispatch(BaseDownloadTask task) {
        ArrayList<MusicStateListener> copy;
        synchronized (listeners) {
            copy = new ArrayList<>(listeners);
        }
        for (MusicStateListener listener : copy) {
            listener.update((a_2) task);
        }
    }
}
