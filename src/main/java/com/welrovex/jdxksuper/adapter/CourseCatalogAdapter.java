/*
 * Lists course chapters from an array, numbering each with a two-digit index and showing a status
 * text. A chapter whose start date is in the future shows that date. Once it has started, it shows
 * either a plain "started" label or, in learn mode, progress worked out from completed and total
 * counts. setCatalogs and setLearnMode both trigger a refresh.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.net.data.GetAlbumDetailData.Catalogs;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 课程目录适配器
 */
public class CourseCatalogAdapter extends BaseAdapter {

    private boolean learnMode = false;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private Context context;

    private Catalogs[] catalogs;

    public CourseCatalogAdapter(Context context) {
        this.context = context;
        // Starts with an empty array so getCount is 0 before any data arrives.
        this.catalogs = new Catalogs[0];
    }

    @Override
    public int getCount() {
        return catalogs.length;
    }

    @Override
    public Object getItem(int position) {
        return catalogs[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CatalogHolder holder;
        if (convertView == null) {
            holder = new CatalogHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_course_catalog_list, null);
            holder.position = (TextView) convertView.findViewById(R.id.tv_pos);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.state = (TextView) convertView.findViewById(R.id.tv_learn_state);
            convertView.setTag(holder);
        } else {
            holder = (CatalogHolder) convertView.getTag();
        }
        Catalogs catalog = catalogs[position];
        int index = position + 1;
        // Pads single-digit numbers: position 0 shows "01.", while position 9 (index 10) shows
        // "10.".
        if (index < 10) {
            holder.position.setText("0" + index + ".");
        } else {
            holder.position.setText(index + ".");
        }

        holder.catalog = catalog;
        holder.title.setText(catalog.title);

        // Only chapters whose start date has passed use learnMode; future chapters always show
        // their start date in gray.
        if (catalog.startDate < System.currentTimeMillis()) {
            if (!learnMode) {
                holder.state.setTextColor(Color.parseColor("#0099FF"));
                holder.state.setText("已开课");
            } else {
                if (catalog.completedCount <= 0) {//尚未开始学习
                    holder.state.setText("待学习");
                    holder.state.setTextColor(Color.parseColor("#0099FF"));
                } else if (catalog.completedCount >= catalog.totalCount) {//已全部学完
                    holder.state.setText("已学完");
                    holder.state.setTextColor(Color.parseColor("#7C8291"));
                } else {
                    // Reached only when 0 < completedCount < totalCount, so totalCount is at least
                    // 2. Integer division truncates, so 3 of 8 gives 37%.
                    int percent = catalog.completedCount * 100 / catalog.totalCount;
                    holder.state.setText("已完成：" + percent + "% | 继续学习");
                    holder.state.setTextColor(Color.parseColor("#0099FF"));
                }

            }
        } else {
            holder.state.setTextColor(Color.parseColor("#7C8291"));
            holder.state.setText(dateFormat.format(new Date(catalog.startDate)) + " 开课");
        }

        return convertView;
    }

    /**
     * A null array is ignored and the current chapters stay in place.
     */
    public void setCatalogs(Catalogs[] catalogs) {
        if (catalogs != null) {
            this.catalogs = catalogs;
            notifyDataSetChanged();
        }
    }

    public void setLearnMode(boolean learnMode) {
        this.learnMode = learnMode;
        notifyDataSetChanged();
    }

    private class CatalogHolder {
        TextView position;
        TextView title;
        TextView state;
        Catalogs catalog;
    }
}
