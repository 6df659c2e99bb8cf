/*
 * Runs lesson video downloads. A request first saves a waiting record and asks the backend for the
 * lesson's play token. Then, on the main handler, it picks the URL for the record's quality and
 * starts a FileDownloader task that writes into the "video" folder under the app's files
 * directory. The shared taskListener turns each task event into a state change on the record,
 * saves it to DownloadDbManager at connect, pause, completion and failure, and tells every
 * registered listener. A record may sit in downloadInfoMap with no task while it waits for its
 * token, or after it is paused, finished or failed.
 */
package com.welrovex.jdxksuper.manager;

import android.os.Handler;
import android.os.Looper;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.db.DownloadDbManager;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetVideoContentData;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.net.data.GetVideoPlayAuthRequest;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Runs the video downloads of the logged-in user. Each lesson's play token is fetched from the
 * backend, the file of the chosen definition is downloaded to the app's video folder, and the
 * download is kept in downloadInfoMap (by video id) and in the database. Listeners hear of every
 * change on the main thread.
 */
public class AccountManager {

    /**
     * Created lazily by getInstance, which also loads the saved records.
     */
    private static AccountManager instance;

    /**
     * The downloads of the logged-in user, by video id.
     */
    public final HashMap<String, VideoDownloadInfo> downloadInfoMap = new HashMap<>();

    /**
     * Holds only downloads whose file transfer has started and not yet ended; completion, pause,
     * failure and removeDownload all drop the entry, so containsKey means a live task.
     */
    private final HashMap<String, BaseDownloadTask> tasks = new HashMap<>();
    /**
     * addListener refuses duplicates, so each listener hears a change once.
     */
    private final ArrayList<PlayerObserver.DownloadListener> listeners = new ArrayList<>();
    /**
     * The token callbacks hand their work to this handler, so task creation and the tasks map are
     * handled on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
            // Loading right after construction fills downloadInfoMap before any caller can read
            // it.
            instance.loadFromDb();
        }
        return instance;
    }

    private void loadFromDb() {
        // Cleared first, so a reload from onUserChanged keeps none of the records held before.
        downloadInfoMap.clear();
        for (VideoDownloadInfo info : DownloadDbManager.getInstance().queryAll()) {
            // A download cut off by the end of the app is shown paused.
            if (info.getDownloadState() == VideoDownloadInfo.DownloadState.DOWNLOADING) {
                info.setDownloadState(VideoDownloadInfo.DownloadState.PAUSED);
            }
            downloadInfoMap.put(info.getVideoId(), info);
        }
    }

    public void addListener(PlayerObserver.DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerObserver.DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * True while the video's download waits, runs or is paused.
     */
    public boolean isDownloading(String videoId) {
        VideoDownloadInfo info = downloadInfoMap.get(videoId);
        return info != null && info.isInDownloadingList();
    }

    /**
     * Speed of the video's running download in KB/s, 0 when none runs.
     */
    public int getDownloadSpeed(String videoId) {
        BaseDownloadTask task = tasks.get(videoId);
        return task == null ? 0 : task.getSpeed();
    }

    /**
     * Path of the video's finished download, or null.
     */
    public String getDownloadedFile(String videoId) {
        VideoDownloadInfo info = downloadInfoMap.get(videoId);
        // Waiting, running, paused and failed records all give null; only a COMPLETED record gives
        // the path set in onPlayAuth.
        if (info == null || info.getDownloadState() != VideoDownloadInfo.DownloadState.COMPLETED) {
            return null;
        }
        return info.getFilePath();
    }

    /**
     * The finished downloads of an album (of every album when albumId is 0, as the download list
     * of the "me" page asks), in album and lesson order.
     */
    public ArrayList<VideoDownloadInfo> getDownloadedVideos(long albumId) {
        ArrayList<VideoDownloadInfo> list = new ArrayList<>();
        for (VideoDownloadInfo info : downloadInfoMap.values()) {
            // An albumId of 0 or less matches every album.
            if ((albumId <= 0 || info.getAlbumId() == albumId) && info.getDownloadState() == VideoDownloadInfo.DownloadState.COMPLETED) {
                list.add(info);
            }
        }
        // Orders by album id, then group index, then course index, all ascending; album 3 group 1
        // course 2 comes before album 3 group 2 course 1.
        Collections.sort(list, new Comparator<VideoDownloadInfo>() {
            @Override
            public int compare(VideoDownloadInfo a, VideoDownloadInfo b) {
                if (a.getAlbumId() != b.getAlbumId()) {
                    return a.getAlbumId() < b.getAlbumId() ? -1 : 1;
                }
                if (a.getGroupIndex() != b.getGroupIndex()) {
                    return a.getGroupIndex() < b.getGroupIndex() ? -1 : 1;
                }
                return a.getCourseIndex() < b.getCourseIndex() ? -1 : (a.getCourseIndex() == b.getCourseIndex() ? 0 : 1);
            }
        });
        return list;
    }

    /**
     * Stops the video's download, if it runs, and forgets it. The file and the database row are
     * the caller's to delete.
     */
    public void removeDownload(String videoId) {
        BaseDownloadTask task = tasks.remove(videoId);
        if (task != null) {
            task.pause();
        }
        // If the paused callback runs after this removal, it finds the record gone from the map
        // and does not save it back.
        downloadInfoMap.remove(videoId);
    }

    /**
     * Another user logged in: running downloads stop and that user's downloads are loaded.
     */
    public void onUserChanged() {
        // A paused callback that runs after loadFromDb finds new record objects in the map, so the
        // old records are not saved again.
        for (BaseDownloadTask task : tasks.values()) {
            task.pause();
        }
        tasks.clear();
        loadFromDb();
    }

    /**
     * Starts downloading a lesson: its play token is asked for (video course lessons by course
     * and index, mixed album lessons by album and video), then the file of its quality. A lesson
     * already finished or on its way is left alone.
     */
    public void startDownload(final VideoDownloadInfo info) {
        VideoDownloadInfo known = downloadInfoMap.get(info.getVideoId());
        // A FAILED or PAUSED record with no live task passes this check and is replaced by the new
        // info object.
        if (known != null && (known.getDownloadState() == VideoDownloadInfo.DownloadState.COMPLETED || tasks.containsKey(info.getVideoId()))) {
            return;
        }
        if (EmptyUtils.isEmpty(info.getQuality())) {
            // With no quality chosen "FD" is used; the quality is also part of the file name built
            // in onPlayAuth.
            info.setQuality("FD");
        }
        info.setCreateTime(System.currentTimeMillis());
        info.setDownloadState(VideoDownloadInfo.DownloadState.DOWNLOADING);
        // Waiting stays true until the task connects, so the lesson shows as queued while the
        // token and the connection are pending.
        info.setDownloadWaiting(true);
        downloadInfoMap.put(info.getVideoId(), info);
        // Saved before the token request, so the record survives an app exit; loadFromDb then
        // shows it paused.
        DownloadDbManager.getInstance().save(info);
        notifyListeners(info);
        // Album type 5 asks getVideoContent with the album id as videoId and the lesson index.
        // Every other type asks getVideoPlayAuth with album and video id. Both pass onPlayAuth
        // either a token or null, on a non-zero state or missing data.
        if (info.getAlbumType() == 5) {
            GetVideoContentData data = new GetVideoContentData();
            data.videoId = info.getAlbumId();
            data.index = info.getCourseIndex();
            ApiClient.getInstance().getVideoContent(data, new BaseRequest.BaseResponseListener<GetVideoDetailData.VideoDetail.ListBean>() {
                @Override
                public void onResponse(BaseRequestData requestData, int state, String msg, BaseResponse<GetVideoDetailData.VideoDetail.ListBean> response) {
                    onPlayAuth(info, state == 0 && response != null && response.data != null ? response.data.playAuth : null);
                }
            });
        } else {
            GetVideoPlayAuthRequest request = new GetVideoPlayAuthRequest();
            request.albumId = info.getAlbumId();
            request.videoId = info.getVideoId();
            ApiClient.getInstance().getVideoPlayAuth(request, new BaseRequest.BaseResponseListener<GetVideoPlayAuthRequest.GetVideoPlayAuthResponse>() {
                @Override
                public void onResponse(BaseRequestData requestData, int state, String msg, BaseResponse<GetVideoPlayAuthRequest.GetVideoPlayAuthResponse> response) {
                    onPlayAuth(info, state == 0 && response != null && response.data != null ? response.data.playAuth : null);
                }
            });
        }
    }

    private void onPlayAuth(final VideoDownloadInfo info, final String playAuth) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Compares identity, not equality: if the record was removed, or replaced by a
                // newer startDownload for the same id, this late response is dropped without
                // starting a task.
                if (downloadInfoMap.get(info.getVideoId()) != info) {
                    // Removed while the token was on its way.
                    return;
                }
                String url = AliVideoManager.findPlayUrl(playAuth, info.getQuality());
                // An empty or null URL, whatever the cause, ends in fail and a FAILED record.
                if (EmptyUtils.isEmpty(url)) {
                    fail(info);
                    return;
                }
                File dir = new File(MyApplication.getInstance().getFilesDir(), "video");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                // Video id "v1" with quality "FD" gives video/v1_FD.mp4, so each quality of a
                // video has its own file.
                File file = new File(dir, info.getVideoId() + "_" + info.getQuality() + ".mp4");
                info.setFilePath(file.getAbsolutePath());
                BaseDownloadTask task = FileDownloader.getImpl().create(url);
                task.setPath(file.getAbsolutePath());
                // The record rides on the task under tag key 0, and infoOf reads it back in every
                // listener event.
                task.setTag(0, info);
                task.setListener(taskListener);
                // Registered before start, so getDownloadSpeed and startDownload see the task from
                // its first event.
                tasks.put(info.getVideoId(), task);
                task.start();
            }
        });
    }

    private void fail(VideoDownloadInfo info) {
        // Dropping the task lets a later startDownload start the lesson again.
        tasks.remove(info.getVideoId());
        info.setDownloadWaiting(false);
        info.setDownloadState(VideoDownloadInfo.DownloadState.FAILED);
        DownloadDbManager.getInstance().save(info);
        notifyListeners(info);
    }

    private void notifyListeners(VideoDownloadInfo info) {
        // Iterating a copy lets a listener add or remove itself inside onDownloadStateUpdate
        // without breaking the loop.
        for (PlayerObserver.DownloadListener listener : new ArrayList<>(listeners)) {
            listener.onDownloadStateUpdate(info);
        }
    }

    /**
     * One listener serves every task and finds the record through the task's tag.
     */
    private final FileDownloadListener taskListener = new FileDownloadListener() {

        private VideoDownloadInfo infoOf(BaseDownloadTask task) {
            return (VideoDownloadInfo) task.getTag(0);
        }

        private void progressOf(VideoDownloadInfo info, int soFar, int total) {
            // An unknown total of 0 or less leaves size and progress unchanged. The long multiply
            // avoids overflow: 30,000,000 of 60,000,000 bytes gives 3,000,000,000 / 60,000,000 =
            // 50, and that product does not fit in an int.
            if (total > 0) {
                info.setFileSize(total);
                info.setDownloadProgress((int) (soFar * 100L / total));
            }
        }

        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            VideoDownloadInfo info = infoOf(task);
            info.setDownloadWaiting(true);
            notifyListeners(info);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            VideoDownloadInfo info = infoOf(task);
            info.setDownloadWaiting(false);
            info.setDownloadState(VideoDownloadInfo.DownloadState.DOWNLOADING);
            progressOf(info, soFarBytes, totalBytes);
            // Progress is saved on connect and pause but not on each progress event, so the
            // database holds the value from the last of those.
            DownloadDbManager.getInstance().save(info);
            notifyListeners(info);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            VideoDownloadInfo info = infoOf(task);
            info.setDownloadWaiting(false);
            progressOf(info, soFarBytes, totalBytes);
            notifyListeners(info);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            VideoDownloadInfo info = infoOf(task);
            tasks.remove(info.getVideoId());
            info.setDownloadWaiting(false);
            info.setDownloadState(VideoDownloadInfo.DownloadState.COMPLETED);
            info.setDownloadProgress(100);
            // The size on disk replaces the total reported during the transfer.
            File file = new File(info.getFilePath());
            if (file.exists()) {
                info.setFileSize(file.length());
            }
            DownloadDbManager.getInstance().save(info);
            notifyListeners(info);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            VideoDownloadInfo info = infoOf(task);
            tasks.remove(info.getVideoId());
            info.setDownloadWaiting(false);
            info.setDownloadState(VideoDownloadInfo.DownloadState.PAUSED);
            progressOf(info, soFarBytes, totalBytes);
            // Saving only while this record is still the one in the map keeps a removed or
            // replaced download from being written back.
            if (downloadInfoMap.get(info.getVideoId()) == info) {
                DownloadDbManager.getInstance().save(info);
            }
            notifyListeners(info);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            fail(infoOf(task));
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            // A warning is handled like an error: the record becomes FAILED and its task is
            // dropped.
            fail(infoOf(task));
        }
    };
}
