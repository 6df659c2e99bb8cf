/*
 * Lists the lessons of one album whose audio file exists on the device, and lets the user play,
 * select and delete them. loadMusics filters the album's cached records on a background task and
 * posts the new list to the inherited handler. handleMessage swaps that list into musics, which
 * the adapter and every edit method read. In edit mode a tap toggles a lesson in checked and tells
 * the screen whether all are selected. Both deleting the checked set and deleting one item from
 * the long-press dialog go through delete and then afterDelete, which refreshes the list, leaves
 * edit mode and reports an emptied list.
 */
package com.welrovex.jdxksuper.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.task.async.base.SimpleAsyncTask;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.DownLoadedActivity;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.db.AlbumMusicStore;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;

import java.io.File;
import java.util.ArrayList;

/**
 * The audio tab of the downloads screen: the lessons of an album whose audio files are on the
 * device. A tap plays the list from that lesson; deleting removes the file and its record.
 */
public class DownloadedAudioFragment extends BaseDownloadedFragment {

    private long albumId;
    /**
     * Each load replaces this list with a new one rather than filling it in place; the background
     * task builds its own list and never touches this one.
     */
    private ArrayList<MusicInfo> musics = new ArrayList<>();
    /**
     * Lessons selected in edit mode, matched through contains and remove; a mode switch,
     * select-all, deselect-all and delete-selected all clear it.
     */
    private final ArrayList<MusicInfo> checked = new ArrayList<>();
    private boolean editMode;
    /** The list was read once; until then it does not count as empty. */
    private boolean loaded;
    private final AudioAdapter adapter = new AudioAdapter();

    public static DownloadedAudioFragment newInstance(long albumId) {
        DownloadedAudioFragment fragment = new DownloadedAudioFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("albumId", albumId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cast without a check, so this tab only works inside DownLoadedActivity.
        downloadActivity = (DownLoadedActivity) activity;
        albumId = getArguments().getLong("albumId");
        rootView = inflater.inflate(R.layout.fragment_downloaded, null);
        listView = (ListView) rootView.findViewById(R.id.listview);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows come first in the ListView, so the adapter index is the clicked
                // position minus their count; a tap on a header gives a negative index and is
                // ignored.
                position -= listView.getHeaderViewsCount();
                if (position < 0 || position >= musics.size()) {
                    return;
                }
                MusicInfo music = musics.get(position);
                if (editMode) {
                    // remove returns false when the lesson was not selected, so this one call
                    // unchecks a checked lesson and otherwise checks it.
                    if (!checked.remove(music)) {
                        checked.add(music);
                    }
                    adapter.notifyDataSetChanged();
                    // With 3 lessons, checking the third makes the sizes equal and calls
                    // onSelectAll; unchecking any one then calls onDisSelectAll.
                    if (checked.size() == musics.size()) {
                        downloadActivity.onSelectAll();
                    } else {
                        downloadActivity.onDisSelectAll();
                    }
                } else {
                    // The player gets the whole list with the tapped index as its start.
                    AudioPlayerManager.playList(musics, position);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                position -= listView.getHeaderViewsCount();
                // Edit mode gets no item dialog; returning false leaves the long press unhandled.
                if (editMode || position < 0 || position >= musics.size()) {
                    return false;
                }
                // deleteItem closes this dialog through DownloadItemDialog.dismissDialog after it
                // deletes.
                new com.welrovex.jdxksuper.global.DownloadItemDialog(getActivity(), musics.get(position)).show();
                return true;
            }
        });
        emptyView = new EmptyView(getActivity());
        emptyView.emptyType = 7;
        emptyView.attachTo(view.findViewById(R.id.ad_fl_empty));
        // Loading starts only after the adapter and empty view are set up, since refreshList uses
        // both.
        loadMusics();
    }

    private void loadMusics() {
        loadTask = new SimpleAsyncTask() {
            @Override
            protected Void doInBackground() {
                ArrayList<MusicInfo> list = new ArrayList<>();
                // Runs off the main thread; a record with no url is skipped before its file is
                // looked up.
                for (MusicInfo music : AlbumMusicStore.getInstance().getCachedMusics(albumId)) {
                    // Only finished files count; a download still running has no file yet.
                    if (EmptyUtils.isNotEmpty(music.url) && AudioFileUtils.getAudioFile(music.url, music.courseId).exists()) {
                        list.add(music);
                    }
                }
                // The list is handed over on the main thread, where the adapter reads it.
                handler.obtainMessage(MSG_LOADED, list).sendToTarget();
                return null;
            }
        };
        loadTask.execute();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LOADED) {
            // The list is stored before the base class handles the message, so whatever it does
            // next already sees the new list.
            musics = (ArrayList<MusicInfo>) msg.obj;
        }
        super.handleMessage(msg);
    }

    /**
     * An empty first load does not tell the screen, which would otherwise close while its video
     * tab is still loading; the video tab's own update covers that case.
     */
    @Override
    public void refreshList() {
        // Marks the first read as done; from now on isListEmpty can report true.
        loaded = true;
        adapter.notifyDataSetChanged();
        if (EmptyUtils.isEmpty(musics)) {
            emptyView.setState(5);
        } else {
            if (listener != null) {
                listener.onUpdateEdit(editMode);
                listener.onDataUpdate();
            }
            emptyView.setState(2);
        }
        downloadActivity.updateStorageInfo();
    }

    @Override
    public void toggleEditMode() {
        // Switching either way clears the selection, so no lesson stays checked across modes.
        editMode = !editMode;
        checked.clear();
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onUpdateEdit(editMode);
        }
    }

    @Override
    public void selectAll() {
        checked.clear();
        checked.addAll(musics);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deselectAll() {
        checked.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void deleteSelected() {
        // afterDelete runs once for the whole batch, not once per lesson.
        for (MusicInfo music : new ArrayList<>(checked)) {
            delete(music);
        }
        checked.clear();
        afterDelete();
    }

    @Override
    public boolean hasCheckedItems() {
        return !checked.isEmpty();
    }

    @Override
    public void deleteItem(Object data) {
        // Data that is not a MusicInfo deletes nothing, but the dialog is dismissed either way.
        if (data instanceof MusicInfo) {
            delete((MusicInfo) data);
            afterDelete();
        }
        com.welrovex.jdxksuper.global.DownloadItemDialog.dismissDialog();
    }

    @Override
    public boolean isListEmpty() {
        // Before the first refreshList an empty musics means not yet loaded, so this returns
        // false.
        return loaded && EmptyUtils.isEmpty(musics);
    }

    /**
     * Removes the file and the record, and tells the course pages to drop the lesson from their
     * download counts.
     */
    private void delete(MusicInfo music) {
        // The file is located from url and courseId just as loadMusics checks it, so every listed
        // lesson maps to this file.
        File file = AudioFileUtils.getAudioFile(music.url, music.courseId);
        // The key is computed from the url and the file path while the file still exists, and goes
        // into the broadcast.
        String key = String.valueOf(com.liulishuo.filedownloader.h.f.b(music.url, file.getAbsolutePath()));
        if (file.exists()) {
            file.delete();
        }
        // Without removing the record, the album's cached list would still hold the lesson.
        AlbumMusicStore.getInstance().remove(music.albumId, music.courseId);
        musics.remove(music);
        // The broadcast carries this fragment's albumId, while the store removal above uses
        // music.albumId.
        Intent intent = new Intent("com.welrovex.jdxk.downloadmanagerremove");
        intent.putExtra("albumId", albumId);
        intent.putExtra("downloadKey", key);
        activity.sendBroadcast(intent);
    }

    private void afterDelete() {
        adapter.notifyDataSetChanged();
        // Leaves edit mode only if it is on; toggleEditMode also clears the selection and tells
        // the listener.
        if (editMode) {
            toggleEditMode();
        }
        // Only a list emptied by the delete reports to the listener here; if lessons remain, no
        // listener call is made.
        if (EmptyUtils.isEmpty(musics)) {
            emptyView.setState(5);
            if (listener != null) {
                listener.onDataUpdate();
            }
        }
        downloadActivity.updateStorageInfo();
        // Set on every delete so the downloads screen knows its list changed.
        downloadActivity.isNeedRefreshList = true;
    }

    private class AudioAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return musics.size();
        }

        @Override
        public Object getItem(int position) {
            return musics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift after a delete.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.downloaded_lesson_item, null);
            }
            MusicInfo music = musics.get(position);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.dli_check);
            TextView title = (TextView) convertView.findViewById(R.id.dli_title);
            TextView size = (TextView) convertView.findViewById(R.id.dli_size);
            // A row shows as checked only through membership in checked; the check box is hidden
            // outside edit mode, and the grey background appears only in edit mode.
            boolean isChecked = checked.contains(music);
            check.setVisibility(editMode ? View.VISIBLE : View.GONE);
            check.setChecked(isChecked);
            // Falls back to title when courseTitle is empty.
            title.setText(EmptyUtils.isNotEmpty(music.courseTitle) ? music.courseTitle : music.title);
            size.setText(AudioFileUtils.formatFileSize(music.size));
            convertView.findViewById(R.id.dli_mark).setVisibility(View.GONE);
            convertView.setBackgroundColor(editMode && isChecked ? Color.parseColor("#F8F8F9") : Color.WHITE);
            return convertView;
        }
    }
}
