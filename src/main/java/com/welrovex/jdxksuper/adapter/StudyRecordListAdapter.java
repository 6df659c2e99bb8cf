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
 * record of each day; once all pages are loaded (setDataDone) the last row says so.
 */
public class StudyRecordListAdapter extends BaseListAdapter<GetStudyRecordListData.StudyRecordListData.RecordBean> {

    private boolean dataDone;

    /**
     * All pages are loaded: the last row shows the end mark.
     */
    public void setDataDone() {
        dataDone = true;
        notifyDataSetChanged();
    }

    @Override
    public void clearItems() {
        dataDone = false;
        super.clearItems();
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
        String day = DateUtils.formatDate(record.createTime, "yyyy-MM-dd");
        GetStudyRecordListData.StudyRecordListData.RecordBean previous = position > 0 ? getItem(position - 1) : null;
        if (previous == null || !day.equals(DateUtils.formatDate(previous.createTime, "yyyy-MM-dd"))) {
            holder.dayText.setVisibility(View.VISIBLE);
            holder.dayText.setText(DateUtils.isToday(record.createTime) ? "今天" : day);
        } else {
            holder.dayText.setVisibility(View.GONE);
        }
        holder.titleText.setText(record.title);
        holder.timeText.setText(DateUtils.formatDate(record.createTime, "HH:mm"));
        holder.endText.setVisibility(dataDone && position == getCount() - 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    private static class RecordHolder {
        final TextView dayText;
        final TextView titleText;
        final TextView timeText;
        final TextView endText;

        RecordHolder(View root) {
            dayText = (TextView) root.findViewById(R.id.isr_tv_day);
            titleText = (TextView) root.findViewById(R.id.isr_tv_title);
            timeText = (TextView) root.findViewById(R.id.isr_tv_time);
            endText = (TextView) root.findViewById(R.id.isr_tv_end);
        }
    }
}
