/*
 * Shows course links as one title per row and colors each title by state: blue for the item whose
 * id matches the id given to the constructor, grey #999999 for marked items, and dark grey #333333
 * otherwise. Recycled rows reuse the holder stored in their tag, so each view is looked up only
 * once, at inflation.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.GetCoursesLinkData;

public class CourseLinkAdapter extends BaseListAdapter<GetCoursesLinkData.CourseLinkDataBean> {

    /**
     * Only the constructor sets this private field, so highlighting a different row needs a new
     * adapter instance.
     */
    private long selectedId;

    public CourseLinkAdapter(long selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseLinkViewHolder holder;
        // A recycled row always carries the holder that was tagged onto it at inflation, so this
        // cast holds as long as the list only passes back rows this adapter created.
        if (convertView != null) {
            holder = (CourseLinkViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.course_link_list_item, null);
            holder = new CourseLinkViewHolder(convertView);
            convertView.setTag(holder);
        }

        GetCoursesLinkData.CourseLinkDataBean item = getItem(position);
        holder.titleView.setText(item.title);

        // The selection check runs first, so an item that is both selected and marked shows blue
        // rather than grey.
        if (selectedId == item.id) {
            holder.titleView.setTextColor(Color.parseColor("#0099FF"));
        } else if (item.hasMarked) {
            holder.titleView.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#333333"));
        }

        return convertView;
    }


    private static class CourseLinkViewHolder {
        public TextView titleView;

        public CourseLinkViewHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.clli_tv_name);
        }
    }

}
