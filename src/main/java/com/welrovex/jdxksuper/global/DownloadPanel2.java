/*
 * Keeps a list of MusicInfo lessons, a set of picked course ids and a map of in-flight download
 * sizes, and recomputes the rows and footer of a bottom dialog from them on every refresh(). A
 * lesson's state is derived, not stored: it is downloaded when its audio file exists and
 * downloading when its FileDownloader id is a key of downloadSizes. The page feeds state in
 * through setMusics, setDownloadSizes, refreshList, setState and updateTask. show() builds the
 * views once and reshow() moves them into a new dialog. The download button checks for an empty
 * choice, then free space, then the network, then the count, before handing the list to
 * AppStateManager.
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

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.DownLoadedActivity;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.manager.AppStateManager;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Bottom panel for downloading an album's audio lessons: each lesson can be picked (downloaded
 * ones are marked and cannot), "全选" picks all, and "下载" starts the picked ones through
 * {@link AppStateManager}. Many files ask for confirmation first; on a mobile network (once a
 * day) or with too little free space a warning comes first. "下载管理" opens the album's downloads.
 */
public class DownloadPanel2 {

    /**
     * More files than this at once ask for confirmation.
     */
    private static final int CONFIRM_COUNT = 20;
    /**
     * One day in milliseconds (86,400,000), the shortest gap between two network warnings.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    /**
     * Static, so isShowing() and release() act on the last opened panel from any instance;
     * release() also sets it to null.
     */
    private static AlertDialog dialog;

    private final Activity activity;
    private final ArrayList<MusicInfo> musics = new ArrayList<>();
    /**
     * Holds course ids, not positions, so setMusics does not clear or shift the picks.
     */
    private final HashSet<Long> picked = new HashSet<>();
    /**
     * Sizes of the downloads that are started and not completed, by download id (as text).
     */
    private HashMap<String, Long> downloadSizes = new HashMap<>();
    private final PanelAdapter adapter = new PanelAdapter();
    private View contentView;
    private TextView storageText;
    private TextView selectedText;
    private TextView selectAllText;
    private TextView downloadButton;

    public DownloadPanel2(Activity activity) {
        this.activity = activity;
    }

    public static boolean isShowing() {
        return EmptyUtils.isNotEmpty(dialog) && dialog.isShowing();
    }

    public static void release() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * The lessons offered; only lessons the user may study should be given.
     */
    public void setMusics(ArrayList<MusicInfo> musics) {
        this.musics.clear();
        if (EmptyUtils.isNotEmpty(musics)) {
            this.musics.addAll(musics);
        }
        adapter.notifyDataSetChanged();
    }

    public void setDownloadSizes(HashMap<String, Long> downloadSizes) {
        // A null map becomes an empty one, so isDownloading can always call containsKey; the given
        // map is kept by reference, not copied, so its owner's later changes show on the next
        // refresh.
        this.downloadSizes = downloadSizes == null ? new HashMap<String, Long>() : downloadSizes;
        refresh();
    }

    /**
     * Redraws the rows and the storage line. changed is true when a download completed, which
     * also frees its row from the picked ones.
     */
    public void refreshList(boolean changed) {
        // Only downloaded lessons leave picked; a lesson that is still downloading keeps its pick,
        // though availableMusics skips it.
        if (changed) {
            for (MusicInfo music : musics) {
                if (isDownloaded(music)) {
                    picked.remove(music.courseId);
                }
            }
        }
        refresh();
    }

    /**
     * A download stopped without completing (state 2): the rows are redrawn.
     */
    public void setState(int state) {
        refresh();
    }

    /**
     * The task is not read; each visible row reads its progress from FileDownloader again.
     */
    public void updateTask(BaseDownloadTask task) {
        adapter.notifyDataSetChanged();
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
        updateBottom();
    }

    /**
     * Shows the panel again after it was closed.
     */
    public void reshow() {
        // Before the first show() there are no views, so it builds them; otherwise the existing
        // contentView and its listeners go into a new dialog.
        if (contentView == null) {
            show();
            return;
        }
        release();
        open();
    }

    public void show() {
        // Any panel opened by an earlier call or instance is closed first, so two sheets do not
        // stack.
        release();
        contentView = View.inflate(activity, R.layout.popup_download_panel, null);
        storageText = (TextView) contentView.findViewById(R.id.pdp_storage);
        selectedText = (TextView) contentView.findViewById(R.id.pdp_selected);
        selectAllText = (TextView) contentView.findViewById(R.id.pdp_select_all);
        downloadButton = (TextView) contentView.findViewById(R.id.pdp_download);
        contentView.findViewById(R.id.pdp_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
        contentView.findViewById(R.id.pdp_manage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (EmptyUtils.isNotEmpty(musics)) {
                    MusicInfo first = musics.get(0);
                    DownLoadedActivity.startDownLoadedActivityActivity(activity, first.albumId, "ALL", first.albumTitle);
                }
            }
        });
        selectAllText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAll();
            }
        });
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick();
            }
        });
        ListView listView = (ListView) contentView.findViewById(R.id.pdp_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on rows that are downloaded or downloading are ignored. Otherwise, remove()
                // returning false means the id was not picked, so it is added, which toggles the
                // pick.
                MusicInfo music = musics.get(position);
                if (isDownloaded(music) || isDownloading(music)) {
                    return;
                }
                if (!picked.remove(music.courseId)) {
                    picked.add(music.courseId);
                }
                refresh();
            }
        });
        open();
    }

    private void open() {
        // reshow() reuses the same contentView across dialogs; a view still attached to the old
        // dialog's window has a parent, and setContentView would fail on it.
        if (contentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) contentView.getParent()).removeView(contentView);
        }
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        // The content is set after show(), since AlertDialog installs its own layout when first
        // shown.
        dialog.show();
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The footer is recomputed once open, because downloads may have changed while the panel
        // was closed.
        refresh();
    }

    /**
     * Counts picks among pickable lessons only. If every one is picked, all picks are cleared;
     * otherwise all are added. With 5 available and 5 picked it clears; with 4 picked it picks the
     * fifth. An empty available list takes the add branch, which adds nothing.
     */
    private void toggleAll() {
        ArrayList<MusicInfo> available = availableMusics();
        int count = 0;
        for (MusicInfo music : available) {
            if (picked.contains(music.courseId)) {
                count++;
            }
        }
        if (!available.isEmpty() && count >= available.size()) {
            picked.clear();
        } else {
            for (MusicInfo music : available) {
                picked.add(music.courseId);
            }
        }
        refresh();
    }

    private void onDownloadClick() {
        final ArrayList<MusicInfo> chosen = new ArrayList<>();
        long totalSize = 0;
        // Only picks that are still available count, so a lesson picked before its download
        // started is neither counted nor sent again.
        for (MusicInfo music : availableMusics()) {
            if (picked.contains(music.courseId)) {
                chosen.add(music);
                totalSize += music.size;
            }
        }
        if (chosen.isEmpty()) {
            T.showShort(activity, "请选择要下载的课程");
            return;
        }
        // Free space is checked before the network; the storage dialog (type 1) has no listener
        // and ends the flow.
        if (totalSize > AudioFileUtils.getFreeStorageSize()) {
            new DownloadNetStorageDialog(activity, 1, null).show();
            return;
        }
        // Defaults to 0 when nothing is stored, which makes the gap larger than DAY and the
        // warning due.
        long lastWarning = PreferenceHelper.getInstance().getLong("last_login", "last_4g_download_notification_time", 0L);
        // The warning shows only when getCurrentNetType returns 0 and more than DAY has passed
        // since the stored time. Cancelling drops the download; confirming goes on to the count
        // check.
        if (Util.getCurrentNetType(activity) == 0 && System.currentTimeMillis() - lastWarning > DAY) {
            DownloadNetStorageDialog netDialog = new DownloadNetStorageDialog(activity, 0, null);
            netDialog.setListener(new DownloadNetStorageDialog.OnDialogActionListener() {
                @Override
                public void onCancel() {
                }

                @Override
                public void onConfirm(VideoDownloadInfo videoInfo) {
                    confirmCount(chosen);
                }
            });
            netDialog.show();
            return;
        }
        confirmCount(chosen);
    }

    private void confirmCount(final ArrayList<MusicInfo> chosen) {
        // The limit is exclusive: 20 lessons start directly, while 21 first ask through
        // CacheConfirmDialog.
        if (chosen.size() > CONFIRM_COUNT) {
            CacheConfirmDialog confirmDialog = new CacheConfirmDialog(activity, chosen.size());
            confirmDialog.setListener(new CacheConfirmDialog.CacheListener() {
                @Override
                public void onConfirm() {
                    startDownloads(chosen);
                }

                @Override
                public void onCancel() {
                }
            });
            confirmDialog.show();
        } else {
            startDownloads(chosen);
        }
    }

    private void startDownloads(ArrayList<MusicInfo> chosen) {
        // Picks are cleared before the list goes to AppStateManager, so the footer returns to its
        // empty state on refresh.
        picked.clear();
        AppStateManager.getInstance().startDownloads(chosen);
        T.showShort(activity, "已加入下载列表");
        refresh();
    }

    /**
     * The lessons that can still be picked.
     */
    private ArrayList<MusicInfo> availableMusics() {
        ArrayList<MusicInfo> available = new ArrayList<>();
        for (MusicInfo music : musics) {
            if (!isDownloaded(music) && !isDownloading(music)) {
                available.add(music);
            }
        }
        return available;
    }

    private static boolean isDownloaded(MusicInfo music) {
        // A lesson counts as downloaded only when the audio file for its url and course id exists
        // on disk.
        return AudioFileUtils.getAudioFile(music.url, music.courseId).exists();
    }

    private static int downloadId(MusicInfo music) {
        // Built from the same url and file path as the download target, so the id lines up with
        // the keys of downloadSizes, which hold ids as text.
        return FileDownloadUtils.generateId(music.url, AudioFileUtils.getAudioFile(music.url, music.courseId).getAbsolutePath());
    }

    private boolean isDownloading(MusicInfo music) {
        // The map keys are text, so the int id is turned into its decimal string before the
        // lookup.
        return downloadSizes.containsKey(String.valueOf(downloadId(music)));
    }

    private void updateBottom() {
        if (contentView == null) {
            return;
        }
        // countDownloaded covers every lesson, while the selected line below covers only available
        // picks.
        storageText.setText("已下载 " + countDownloaded() + " 节，手机剩余空间 "
                + AudioFileUtils.formatFileSize(AudioFileUtils.getFreeStorageSize()));
        long size = 0;
        int count = 0;
        for (MusicInfo music : availableMusics()) {
            if (picked.contains(music.courseId)) {
                size += music.size;
                count++;
            }
        }
        // With nothing picked, the selected line is blank and the button is dimmed to half
        // opacity; it still takes clicks, and onDownloadClick then asks the user to choose
        // lessons.
        selectedText.setText(count > 0 ? "已选 " + count + " 节，共 " + AudioFileUtils.formatFileSize(size) : "");
        ArrayList<MusicInfo> available = availableMusics();
        // Shows the cancel-all label only when every available lesson is picked, the same test
        // toggleAll uses.
        selectAllText.setText(!available.isEmpty() && count >= available.size() ? "取消全选" : "全选");
        downloadButton.setAlpha(count > 0 ? 1f : 0.5f);
    }

    private int countDownloaded() {
        int count = 0;
        for (MusicInfo music : musics) {
            if (isDownloaded(music)) {
                count++;
            }
        }
        return count;
    }

    private class PanelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public MusicInfo getItem(int position) {
            return musics.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_download_panel, null);
            }
            CheckBox check = (CheckBox) convertView.findViewById(R.id.idp_check);
            TextView title = (TextView) convertView.findViewById(R.id.idp_title);
            TextView size = (TextView) convertView.findViewById(R.id.idp_size);
            TextView state = (TextView) convertView.findViewById(R.id.idp_state);
            MusicInfo music = getItem(position);
            // Uses the course title, or the plain name when the title is empty.
            title.setText(EmptyUtils.isNotEmpty(music.courseTitle) ? music.courseTitle : music.name);
            size.setText(AudioFileUtils.formatFileSize(music.size));
            if (isDownloaded(music)) {
                // The checkbox is made invisible rather than gone, so it keeps its space in
                // downloaded and downloading rows.
                check.setVisibility(View.INVISIBLE);
                state.setText("已下载");
            } else if (isDownloading(music)) {
                check.setVisibility(View.INVISIBLE);
                int id = downloadId(music);
                long total = FileDownloader.getImpl().getTotal(id);
                // Paused is tested first. Otherwise a known total gives an integer percent:
                // 3,500,000 of 7,000,000 bytes gives 350,000,000 / 7,000,000 = 50%. A total of 0
                // or less shows waiting.
                byte status = FileDownloader.getImpl().getStatus(id, null);
                if (status == FileDownloadStatus.paused) {
                    state.setText("已暂停");
                } else if (total > 0) {
                    state.setText("下载中 " + FileDownloader.getImpl().getSoFar(id) * 100 / total + "%");
                } else {
                    state.setText("等待下载");
                }
            } else {
                check.setVisibility(View.VISIBLE);
                // The checked state is set on every bind, because a recycled convertView may still
                // carry another row's check.
                check.setChecked(picked.contains(music.courseId));
                state.setText("");
            }
            return convertView;
        }
    }
}
