/*
 * Shows the options of a course-count range dialog, one row per Range, and highlights the row at
 * selectedIndex in blue with a selected icon. Each row's text reads either "show all courses", a
 * start-end span, or a single course number, depending on the range's bounds. setSelectedIndex
 * moves the highlight and refreshes the list.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.widget.CourseCountDialog;

/**
 * 设置展示课程列表数量范围
 */
public class CourseRangeAdapter extends BaseListAdapter<CourseCountDialog.Range> {

    /**
     * -1 matches no position, so no row is highlighted until an index is set.
     */
    public int selectedIndex = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseCountDialog.Range item = getItem(position);
        RangeHolder holder;
        if (convertView != null) {
            holder = (RangeHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.dialog_set_common_item, null);
            holder = new RangeHolder(convertView);
            convertView.setTag(holder);
        }

        // Both branches set the color and icon, so a recycled row drops an earlier highlight.
        if (position == selectedIndex) {
            holder.mainText.setTextColor(Color.parseColor("#0099FF"));
            holder.selectIcon.setImageResource(R.drawable.choice_light_select);
        } else {
            holder.mainText.setTextColor(Color.parseColor("#333F55"));
            holder.selectIcon.setImageResource(R.drawable.choice_gray_disselect);
        }

        // start and end both -1 stands for the "all courses" option. Unequal bounds show
        // "start-end", such as "1-10". Equal bounds show a single number.
        if (item.start == -1 && item.end == -1) {
            holder.mainText.setText("显示全部课程");
        } else if (item.start != item.end) {
            holder.mainText.setText("仅显示" + item.start + "-" + item.end + "课");
        } else {
            holder.mainText.setText("仅显示" + item.end + "课");
        }

        return convertView;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    /**
     * Only mainText and selectIcon are changed during binding.
     */
    private static class RangeHolder {
        public TextView mainText;
        public TextView tipText;
        public ImageView selectIcon;
        public View divider;

        public RangeHolder(View root) {
            mainText = (TextView) root.findViewById(R.id.set_tv_main);
            tipText = (TextView) root.findViewById(R.id.set_tv_tip);
            selectIcon = (ImageView) root.findViewById(R.id.set_iv_select);
            divider = root.findViewById(R.id.set_div);
        }

    }
}
