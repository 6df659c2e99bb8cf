/*
 * Binds BaseListAdapter's RecordBean rows to item_study_record views, showing the title and the
 * time of day. A day heading appears above any row whose day differs from the previous row's, and
 * it reads 今天 for today. Because each heading depends on the row before it, setDataDone rebinds
 * every row, which refreshes the headings after new rows arrive.
 */
package com.welrovex.jdxksuper.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.GetStudyRecordListData;
import com.welrovex.jdxksuper.util.DateUtils;

/**
 * My study records, newest first: what was studied and when. A day heading shows above the first
 * record of each day.
 */
public class StudyRecordListAdapter extends BaseListAdapter<GetStudyRecordListData.StudyRecordListData.RecordBean> {

    /**
     * A load has ended (StudyRecordActivity.onDataDone, after every page): the rows are bound
     * again. The list's footer tells when no more pages follow.
     */
    public void setDataDone() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordHolder holder;
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_study_record, null);
            holder = new RecordHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecordHolder) convertView.getTag();
        }
        GetStudyRecordListData.StudyRecordListData.RecordBean record = getItem(position);
        // Days are compared as formatted strings. Records at 09:00 and 21:30 on the same date
        // share one heading, and only the first of them by position shows it.
        String day = DateUtils.formatDate(record.createTime, "yyyy-MM-dd");
        // The first row has no previous row, so it always shows its heading.
        GetStudyRecordListData.StudyRecordListData.RecordBean previous = position > 0 ? getItem(position - 1) : null;
        if (previous == null || !day.equals(DateUtils.formatDate(previous.createTime, "yyyy-MM-dd"))) {
            holder.dayText.setVisibility(View.VISIBLE);
            holder.dayText.setText(DateUtils.isToday(record.createTime) ? "今天" : day);
        } else {
            // GONE rather than INVISIBLE, so a recycled view that had a heading takes no space for
            // it.
            holder.dayText.setVisibility(View.GONE);
        }
        holder.titleText.setText(record.title);
        holder.timeText.setText(DateUtils.formatDate(record.createTime, "HH:mm"));
        return convertView;
    }

    private static class RecordHolder {
        final TextView dayText;
        final TextView titleText;
        final TextView timeText;

        RecordHolder(View root) {
            dayText = (TextView) root.findViewById(R.id.isr_tv_day);
            titleText = (TextView) root.findViewById(R.id.isr_tv_title);
            timeText = (TextView) root.findViewById(R.id.isr_tv_time);
        }
    }
}
