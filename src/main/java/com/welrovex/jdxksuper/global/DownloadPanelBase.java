/*
 * Holds a lesson list and shows it in a reusable bottom dialog; subclasses supply album and lesson
 * data and register the open panel through setCurrent. stateOf computes each row's state for the
 * current playMode. Audio rows are judged by the audio file and AppStateManager tasks; video rows
 * by AccountManager and the videoDownloading map the page passes in. A row can be picked exactly
 * when stateOf returns null, and picks are positions, so setData and a change of mode clear them.
 * show() builds the views once, showAgain() reopens them, and downloadPicked sends pickable picks
 * to AppStateManager for audio or AccountManager for video.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.a_2;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.DownLoadedActivity;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.manager.AccountManager;
import com.welrovex.jdxksuper.manager.AppStateManager;
import com.welrovex.jdxksuper.util.AudioFileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Bottom panel listing the playable lessons of a course for download. In play mode 0 it downloads
 * their videos (through AccountManager), in mode 1 their audio (through AppStateManager). Rows
 * show whether a lesson is downloaded or on its way; the rest can be picked and downloaded
 * together. "下载管理" opens the downloads of the course.
 *
 * @param <L> the lesson type of the course
 */
public abstract class DownloadPanelBase<L> {

    protected final Activity activity;
    protected final ArrayList<L> lessons = new ArrayList<>();
    protected final ArrayList<MusicInfo> musics = new ArrayList<>();
    /** Lessons picked for download, by position. */
    protected final HashSet<Integer> picked = new HashSet<>();
    /**
     * 0 for video and 1 for audio; stateOf and downloadPicked test only for 1, so any other value
     * takes the video path.
     */
    protected int playMode;

    /** Video downloads on their way, by video id, and audio ones, by task id. */
    protected HashMap<String, Long> videoDownloading = new HashMap<>();
    protected HashMap<String, Long> audioDownloading = new HashMap<>();
    /**
     * audioCount and videoCount are used only for their sum on the management button.
     */
    protected int audioCount;
    protected int videoCount;

    /**
     * Created in show() and kept, so showAgain() can reopen it; dismiss() hides it but leaves the
     * field set.
     */
    protected AlertDialog dialog;
    private View contentView;
    private TextView titleText;
    private TextView downloadButton;
    private TextView selectAllButton;
    private TextView manageButton;
    private final LessonAdapter adapter = new LessonAdapter();

    protected DownloadPanelBase(Activity activity) {
        this.activity = activity;
    }

    // ==================== what a course provides ====================

    protected abstract long getAlbumId();

    protected abstract String getAlbumTitle();

    protected abstract String getLessonTitle(L lesson);

    protected abstract String getLessonVideoId(L lesson);

    /** The lesson's audio, or null. */
    protected abstract MusicInfo getLessonMusic(L lesson);

    /** A new download record for the lesson's video. */
    protected abstract VideoDownloadInfo createDownloadInfo(L lesson, int position);

    /** The panel now open, kept by the subclass so its static methods can reach it. */
    protected abstract void setCurrent(DownloadPanelBase<L> panel);

    // ==================== called by the page ====================

    /**
     * The lessons that can be downloaded and their audio, in the same order.
     */
    public void setData(ArrayList<L> lessons, ArrayList<MusicInfo> musics) {
        this.lessons.clear();
        if (lessons != null) {
            this.lessons.addAll(lessons);
        }
        this.musics.clear();
        if (musics != null) {
            this.musics.addAll(musics);
        }
        // Picks are positions, so new data makes them meaningless.
        picked.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * 0 downloads videos, 1 audio.
     */
    public void setPlayMode(int playMode) {
        // Switching between audio and video clears the picks, because a position pickable in one
        // mode may be downloaded or missing in the other; setting the same mode keeps them.
        if (this.playMode != playMode) {
            picked.clear();
        }
        this.playMode = playMode;
        updateTexts();
        adapter.notifyDataSetChanged();
    }

    public void updateDownloadingInfos(HashMap<String, Long> videoDownloading, HashMap<String, Long> audioDownloading) {
        // Nulls become empty maps so isVideoDownloading can call containsKey without a check; the
        // maps are kept by reference.
        this.videoDownloading = videoDownloading == null ? new HashMap<String, Long>() : videoDownloading;
        this.audioDownloading = audioDownloading == null ? new HashMap<String, Long>() : audioDownloading;
        adapter.notifyDataSetChanged();
    }

    /**
     * Counts of audio and video downloads the page knows of; shown on the management entry.
     */
    public void updateDownloadCount(int audioCount, int videoCount) {
        this.audioCount = audioCount;
        this.videoCount = videoCount;
        updateTexts();
    }

    /**
     * Reads again which lessons are downloaded.
     *
     * @param finished a download just finished, which is announced
     */
    public void refreshDownloaded(boolean finished) {
        adapter.notifyDataSetChanged();
        // The toast appears only while the panel is open; the rows are redrawn either way.
        if (finished && isOpen()) {
            T.showShort(activity, "下载完成");
        }
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * State 2: a download failed.
     */
    public void showState(int state) {
        // Any other state only redraws the rows.
        if (state == 2 && isOpen()) {
            T.showShort(activity, "下载失败，请稍后重试");
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * An audio download task changed.
     */
    public void updateTask(a_2 task) {
        adapter.notifyDataSetChanged();
    }

    public void show() {
        contentView = View.inflate(activity, R.layout.download_panel, null);
        titleText = (TextView) contentView.findViewById(R.id.dp_title);
        downloadButton = (TextView) contentView.findViewById(R.id.dp_download);
        selectAllButton = (TextView) contentView.findViewById(R.id.dp_select_all);
        manageButton = (TextView) contentView.findViewById(R.id.dp_manage);
        ListView listView = (ListView) contentView.findViewById(R.id.dp_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps outside the list range, or on rows with a state text, are ignored; a second
                // tap on a row removes its pick, since remove() then returns true.
                if (position < 0 || position >= lessons.size() || !isPickable(position)) {
                    return;
                }
                if (!picked.remove(position)) {
                    picked.add(position);
                }
                updateTexts();
                adapter.notifyDataSetChanged();
            }
        });
        contentView.findViewById(R.id.dp_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectAll();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPicked();
            }
        });
        manageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownLoadedActivity.startDownLoadedActivityActivity(activity, getAlbumId(), "ALL", getAlbumTitle());
            }
        });
        // The dialog must exist before showAgain() runs, because showAgain() with a null dialog
        // would call show() again and build new views.
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        setCurrent(this);
        showAgain();
    }

    /**
     * Opens the panel built earlier again.
     */
    public void showAgain() {
        // Before any show(), this builds the panel instead; show() sets the dialog first, so this
        // path runs only once.
        if (dialog == null) {
            show();
            return;
        }
        // Texts and rows are refreshed first, so a reopened panel reflects downloads that changed
        // while it was hidden.
        updateTexts();
        adapter.notifyDataSetChanged();
        // After showing, contentView is detached from any previous parent before setContentView,
        // so the same view can be added again on every reopen.
        dialog.show();
        // AlertDialog installs its own content while showing, so the panel goes in afterwards.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        // getWindow() may return null, and sizing is then skipped; otherwise the panel spans the
        // full width, wraps its height and sits at the bottom.
        if (window != null) {
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
        }
    }

    public boolean isOpen() {
        return dialog != null && dialog.isShowing();
    }

    public void dismiss() {
        if (isOpen()) {
            dialog.dismiss();
        }
    }

    // ==================== rows ====================

    protected boolean isVideoDownloaded(L lesson) {
        String videoId = getLessonVideoId(lesson);
        // A lesson without a video id counts as not downloaded; otherwise AccountManager must have
        // a file for the id.
        return EmptyUtils.isNotEmpty(videoId) && AccountManager.getInstance().getDownloadedFile(videoId) != null;
    }

    protected boolean isVideoDownloading(L lesson) {
        String videoId = getLessonVideoId(lesson);
        // Either the page's map or AccountManager can mark a video as on its way.
        return EmptyUtils.isNotEmpty(videoId) && (videoDownloading.containsKey(videoId) || AccountManager.getInstance().isDownloading(videoId));
    }

    protected boolean isAudioDownloaded(MusicInfo music) {
        return music != null && EmptyUtils.isNotEmpty(music.url) && AudioFileUtils.getAudioFile(music.url, music.courseId).exists();
    }

    protected boolean isAudioDownloading(MusicInfo music) {
        if (music == null || EmptyUtils.isEmpty(music.url)) {
            return false;
        }
        String path = AudioFileUtils.getAudioFile(music.url, music.courseId).getAbsolutePath();
        // The int derived from the url and the file path is the key looked up in
        // AppStateManager.downloadTasks; a task being present means downloading.
        int id = com.liulishuo.filedownloader.h.f.b(music.url, path);
        return AppStateManager.getInstance().downloadTasks.get(id) != null;
    }

    /**
     * Text of a row's state, or null when it can be picked.
     */
    protected String stateOf(int position) {
        L lesson = lessons.get(position);
        // In audio mode the checks run as missing audio, then in progress, then on disk, so a
        // lesson whose task is still registered shows progress even when its file exists.
        if (playMode == 1) {
            MusicInfo music = getLessonMusic(lesson);
            if (music == null || EmptyUtils.isEmpty(music.url)) {
                return "无音频";
            }
            if (isAudioDownloading(music)) {
                String path = AudioFileUtils.getAudioFile(music.url, music.courseId).getAbsolutePath();
                int id = com.liulishuo.filedownloader.h.f.b(music.url, path);
                long total = FileDownloader.getImpl().getTotal(id);
                long soFar = FileDownloader.getImpl().getSoFar(id);
                // Progress is an integer percent: 1,200,000 of 4,800,000 bytes gives 25. A total
                // of 0 or less shows waiting.
                return total > 0 ? "下载中 " + (soFar * 100 / total) + "%" : "等待下载";
            }
            if (isAudioDownloaded(music)) {
                return "已下载";
            }
            return null;
        }
        // In video mode the checks run as missing video id, then downloaded, then in progress; a
        // lesson matching none of these can be picked.
        if (EmptyUtils.isEmpty(getLessonVideoId(lesson))) {
            return "无视频";
        }
        if (isVideoDownloaded(lesson)) {
            return "已下载";
        }
        if (isVideoDownloading(lesson)) {
            VideoDownloadInfo info = AccountManager.getInstance().downloadInfoMap.get(getLessonVideoId(lesson));
            if (info != null && info.getDownloadState() == VideoDownloadInfo.DownloadState.PAUSED && !info.isDownloadWaiting()) {
                // A paused download can be picked again, which resumes it.
                return null;
            }
            // A missing record, or one still waiting, shows waiting; otherwise the record's own
            // progress percent is shown.
            return info == null || info.isDownloadWaiting() ? "等待下载" : "下载中 " + info.getDownloadProgress() + "%";
        }
        return null;
    }

    /**
     * Computed from live state on every call, so an earlier pick can stop being pickable;
     * downloadPicked checks again.
     */
    protected boolean isPickable(int position) {
        return stateOf(position) == null;
    }

    private void selectAll() {
        // all stays true when every pickable row is already picked, including when no row is
        // pickable; then the picks are cleared, and otherwise every pickable row is picked. For
        // example, with rows 0 to 3, rows 1 and 3 pickable and only 1 picked, all becomes false
        // and the picks become {1, 3}.
        boolean all = true;
        for (int i = 0; i < lessons.size(); i++) {
            if (isPickable(i) && !picked.contains(i)) {
                all = false;
                break;
            }
        }
        picked.clear();
        if (!all) {
            for (int i = 0; i < lessons.size(); i++) {
                if (isPickable(i)) {
                    picked.add(i);
                }
            }
        }
        updateTexts();
        adapter.notifyDataSetChanged();
    }

    private void downloadPicked() {
        // Picks are filtered by isPickable again below, so a row that began downloading after it
        // was picked is not sent again.
        if (picked.isEmpty()) {
            T.showShort(activity, "请选择要下载的课程");
            return;
        }
        if (playMode == 1) {
            ArrayList<MusicInfo> list = new ArrayList<>();
            for (int i = 0; i < lessons.size(); i++) {
                if (picked.contains(i) && isPickable(i)) {
                    // getLessonMusic is not null here, because stateOf marks lessons without audio
                    // or url as not pickable.
                    list.add(getLessonMusic(lessons.get(i)));
                }
            }
            // Audio goes out in one batch call, while videos below start one record at a time
            // through createDownloadInfo.
            AppStateManager.getInstance().startDownloads(list);
        } else {
            for (int i = 0; i < lessons.size(); i++) {
                if (picked.contains(i) && isPickable(i)) {
                    AccountManager.getInstance().startDownload(createDownloadInfo(lessons.get(i), i));
                }
            }
        }
        T.showShort(activity, "已加入下载");
        picked.clear();
        updateTexts();
        adapter.notifyDataSetChanged();
    }

    private void updateTexts() {
        // Before show() there are no views, so calls from setPlayMode or updateDownloadCount only
        // store their values.
        if (titleText == null) {
            return;
        }
        titleText.setText(playMode == 1 ? "下载音频" : "下载视频");
        // Shows the raw size of the pick set: three picks give 下载(3).
        downloadButton.setText(picked.isEmpty() ? "下载" : "下载(" + picked.size() + ")");
        int downloading = audioCount + videoCount;
        // The label adds audioCount and videoCount: 2 and 3 give 下载管理(5), and a sum of 0 shows no
        // count.
        manageButton.setText(downloading > 0 ? "下载管理(" + downloading + ")" : "下载管理");
    }

    private class LessonAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return lessons.size();
        }

        @Override
        public Object getItem(int position) {
            return lessons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.download_panel_item, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.dpi_title);
            TextView state = (TextView) convertView.findViewById(R.id.dpi_state);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.dpi_check);
            title.setText(getLessonTitle(lessons.get(position)));
            String text = stateOf(position);
            if (text == null) {
                // Pickable rows hide the state text completely and show the checkbox; other rows
                // show their text and keep the checkbox's space while it is invisible.
                state.setVisibility(View.GONE);
                check.setVisibility(View.VISIBLE);
                check.setChecked(picked.contains(position));
            } else {
                state.setText(text);
                state.setVisibility(View.VISIBLE);
                check.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
}
