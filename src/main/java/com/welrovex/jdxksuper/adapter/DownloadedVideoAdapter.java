/*
 * Binds a list of VideoDownloadInfo to downloaded_lesson_item rows that show the title, the
 * formatted size and a mark. In edit mode each row also shows a check box, and its background
 * follows the item's checked flag. Callers hand in the list with setData, prune it with remove and
 * read it back with getData. The adapter holds the caller's list itself, so outside changes to
 * that list show on the next rebind.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.util.AudioFileUtils;

import java.util.ArrayList;

/**
 * The downloaded videos of one album. In edit mode each row shows its check box.
 */
public class DownloadedVideoAdapter extends BaseAdapter {

    /**
     * Read on every bind. Changing it rebinds nothing by itself, so rows keep their old look until
     * notifyDataSetChanged runs.
     */
    public boolean isEditMode;
    private ArrayList<VideoDownloadInfo> data = new ArrayList<>();

    public void setData(ArrayList<VideoDownloadInfo> data) {
        // A null list is replaced by an empty one so that getCount and getItem never touch null.
        this.data = data == null ? new ArrayList<VideoDownloadInfo>() : data;
        notifyDataSetChanged();
    }

    public ArrayList<VideoDownloadInfo> getData() {
        return data;
    }

    public void remove(VideoDownloadInfo info) {
        // ArrayList.remove(Object) drops the first element equal to info. If none matches, the
        // list is unchanged but the rows still rebind.
        data.remove(info);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public VideoDownloadInfo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.downloaded_lesson_item, null);
        }
        VideoDownloadInfo info = getItem(position);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.dli_check);
        TextView title = (TextView) convertView.findViewById(R.id.dli_title);
        TextView size = (TextView) convertView.findViewById(R.id.dli_size);
        TextView mark = (TextView) convertView.findViewById(R.id.dli_mark);
        check.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        check.setChecked(info.isChecked());
        title.setText(info.getTitle());
        size.setText(AudioFileUtils.formatFileSize(info.getFileSize()));
        mark.setVisibility(info.isHasMarked() ? View.VISIBLE : View.GONE);
        convertView.setBackgroundColor(isEditMode && info.isChecked() ? Color.parseColor("#F8F8F9") : Color.WHITE);
        return convertView;
    }
}
