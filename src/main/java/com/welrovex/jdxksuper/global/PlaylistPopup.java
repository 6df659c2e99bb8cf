/*
 * Builds the full player's playlist bottom sheet from a copy of the given tracks, with an adapter
 * that draws each row. Each row shows a title, a duration line with an optional "last studied"
 * mark, and a state taken first from the in-memory download percentages and otherwise from whether
 * the audio file exists. The host feeds it download updates, the last-studied course id and
 * refresh calls; each of these redraws the rows. The static dialog means show() replaces any open
 * sheet, and a row tap closes the sheet after starting playback or toggling it.
 */
package com.welrovex.jdxksuper.global;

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
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.PlayerDetailActivity;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Bottom sheet with the album's tracks on the full player. The playing track is blue, the lesson
 * studied last is marked, and each row shows whether its audio is downloaded or downloading. A
 * tap plays the list from that row, or pauses/plays when it is the current track.
 */
public class PlaylistPopup {

    /**
     * Static and shared, so release() closes the sheet whichever instance opened it.
     */
    private static AlertDialog dialog;
    private final PlayerDetailActivity activity;
    /**
     * A copy of the given list, so positions passed to playList match the rows shown.
     */
    private final ArrayList<MusicInfo> musics;
    /**
     * Compared with each row's courseId in getView to add the last-studied mark.
     */
    private long currentCourseId;
    private final PlaylistAdapter adapter = new PlaylistAdapter();
    /**
     * Percent downloaded of the rows whose download runs, by course id.
     */
    private final HashMap<Long, Integer> downloading = new HashMap<>();

    public PlaylistPopup(PlayerDetailActivity activity, List<MusicInfo> musics, long currentCourseId) {
        this.activity = activity;
        this.musics = new ArrayList<>(musics);
        this.currentCourseId = currentCourseId;
    }

    public static void release() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * The lesson studied last, marked in the list.
     */
    public void setCurrentCourseId(long courseId) {
        currentCourseId = courseId;
        adapter.notifyDataSetChanged();
    }

    /**
     * Redraws the rows, e.g. after the track changed.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * A new batch of downloads starts elsewhere: the running states shown here are dropped until
     * their tasks report again.
     */
    public void pauseDownloads() {
        downloading.clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Only tasks tagged under key 0 with a MusicInfo are handled. Rows are keyed by courseId.
     */
    public void onDownloadUpdate(BaseDownloadTask task) {
        Object tag = task.getTag(0);
        if (!(tag instanceof MusicInfo)) {
            return;
        }
        MusicInfo music = (MusicInfo) tag;
        byte status = task.getStatus();
        // pending, connected, progress and started are the running states.
        if (status == FileDownloadStatus.pending || status == FileDownloadStatus.connected
                || status == FileDownloadStatus.progress || status == FileDownloadStatus.started) {
            int total = task.getTotalBytes();
            // The 100L keeps the multiplication in long, so large files do not overflow int. For
            // example, 30,000,000 bytes done out of 60,000,000 gives 3,000,000,000 / 60,000,000 =
            // 50. A total of 0 or less gives 0.
            downloading.put(music.courseId, total > 0 ? (int) (task.getSoFarBytes() * 100L / total) : 0);
        } else {
            // Any other status drops the entry, and the row falls back to the file-on-disk check.
            downloading.remove(music.courseId);
        }
        adapter.notifyDataSetChanged();
    }

    public void show() {
        release();
        View view = View.inflate(activity, R.layout.popup_bottom_list, null);
        ((TextView) view.findViewById(R.id.pbl_title)).setText("播放列表（共" + musics.size() + "节）");
        view.findViewById(R.id.pbl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.pbl_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the current track toggles play and pause. Any other row plays the whole
                // list from that position. The sheet closes either way.
                if (isCurrent(musics.get(position))) {
                    AudioPlayerManager.togglePlay();
                } else {
                    AudioPlayerManager.playList(musics, position);
                }
                release();
            }
        });
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The sheet takes three fifths of the screen height, for example 1920 × 3 / 5 = 1152
        // pixels.
        params.height = activity.getResources().getDisplayMetrics().heightPixels * 3 / 5;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Opens on the playing track.
        for (int i = 0; i < musics.size(); i++) {
            if (isCurrent(musics.get(i))) {
                listView.setSelection(i);
                // Stops at the first match. When no track matches, the list stays at the top.
                break;
            }
        }
    }

    /**
     * A track is current only when both its course id and album id match the playing track. No
     * playing track means no row is current.
     */
    private static boolean isCurrent(MusicInfo music) {
        MusicInfo current = AudioPlayerManager.getCurrentMusic();
        return current != null && current.courseId == music.courseId && current.albumId == music.albumId;
    }

    private class PlaylistAdapter extends BaseAdapter {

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
            // Recycled rows are reused, so every text and color below is set again to clear values
            // from an earlier row.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_playlist_popup, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.ipp_title);
            TextView duration = (TextView) convertView.findViewById(R.id.ipp_duration);
            TextView state = (TextView) convertView.findViewById(R.id.ipp_state);
            MusicInfo music = getItem(position);
            // An empty name falls back to the course title.
            title.setText(EmptyUtils.isNotEmpty(music.name) ? music.name : music.courseTitle);
            // music.duration is in seconds and is turned into milliseconds, so 125 becomes 125000.
            String time = "时长 " + DateUtils.formatDuration(music.duration * 1000L);
            if (music.courseId == currentCourseId) {
                time = time + " | 上次学到";
            }
            duration.setText(time);
            title.setTextColor(isCurrent(music) ? Color.parseColor("#0099FF") : Color.parseColor("#333333"));
            // A running download takes precedence over the file check, so a partly written file
            // still shows its percent instead of the downloaded label.
            Integer percent = downloading.get(music.courseId);
            if (percent != null) {
                state.setText("下载中 " + percent + "%");
            } else if (AudioFileUtils.getAudioFile(music.url, music.courseId).exists()) {
                state.setText("已下载");
            } else {
                state.setText("");
            }
            return convertView;
        }
    }
}
