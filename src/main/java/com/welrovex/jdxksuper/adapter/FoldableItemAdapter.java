/*
 * Shows an array of strings in a ListView. When there are more than ten entries, the list folds to
 * its first ten plus a toggle row. getCount works out the row count from the expanded flag, and
 * getView picks a text row or the toggle row for each position. The toggle's click listener flips
 * expanded, calls notifyDataSetChanged and passes the ListView to
 * CommonUtils.setListViewHeightByChildren so the new row count takes effect, then turns the arrow
 * with rotateUp or rotateDown.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 描述：可收起的列表adapter
 */
public class FoldableItemAdapter extends BaseAdapter {

    /**
     * Number of entries shown while folded; in that state the toggle row sits at this position.
     */
    private final int collapsedCount = 10;
    private final Context context;
    private final ListView listView;
    private String[] items;
    /**
     * Shared by getCount, getView and the click listener; it starts false, and getCount forces it
     * true whenever the list is too short to need a toggle.
     */
    private boolean expanded = false;

    public FoldableItemAdapter(Context context, ListView listView, String[] items) {
        this.context = context;
        this.listView = listView;
        // Copies the array so later writes to the caller's array do not change the rows.
        this.items = items.clone();
    }

    @Override
    public int getCount() {
        // Example: 15 items give 11 rows folded (10 entries plus the toggle at position 10) and 16
        // rows expanded (the toggle at 15); 8 items give 8 rows and no toggle.
        if (items.length <= collapsedCount) {
            expanded = true;
            return items.length;
        } else {
            if(!expanded){
                return collapsedCount + 1;
            }
            return items.length + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell;
        if (position == 0) {
            cell = LayoutInflater.from(context).inflate(R.layout.item_order_item_list, null);
            ((TextView) cell.findViewById(R.id.name)).setText(items[position]);
        } else if((position == getCount() - 1 && position > collapsedCount) || position == collapsedCount && !expanded){
            cell = LayoutInflater.from(context).inflate(R.layout.layout_order_show_all, null);

            final ImageView turnImage = (ImageView) cell.findViewById(R.id.turn_image);
            TextView textView = (TextView) cell.findViewById(R.id.text);
            if (expanded) {
                rotateUp(turnImage, 200);   //上
                textView.setText("收起");
            } else {
                textView.setText("查看全部");
                rotateDown(turnImage, 200); //下
            }

            LinearLayout showAllLayout = (LinearLayout) cell.findViewById(R.id.show_all_layout);
            showAllLayout.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    // Each branch sets expanded before notifyDataSetChanged, so the getCount calls
                    // that follow already return the new row count.
                    if (expanded) {//收起，设置更改后的item数据源
                        expanded = false;
                        notifyDataSetChanged();
                        CommonUtils.setListViewHeightByChildren(listView);
                        rotateDown(turnImage, 200);
                    } else {//展开，设置更改后的item数据源
                        expanded = true;
                        notifyDataSetChanged();
                        CommonUtils.setListViewHeightByChildren(listView);
                        rotateUp(turnImage, 200);       //旋转图片
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            cell = LayoutInflater.from(context).inflate(R.layout.item_order_item_list, null);
            ((TextView) cell.findViewById(R.id.name)).setText(items[position]);
        }
        return cell;
    }


    // 上转图标
    public void rotateUp(ImageView image, int time) {
        // Turns the image half a turn about its centre over time milliseconds; setFillAfter keeps
        // it at 180 degrees instead of snapping back.
        Animation rotateAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(time);
        image.startAnimation(rotateAnimation);
    }

    // 下转图标
    public void rotateDown(ImageView image, int time) {
        // Mirrors rotateUp, turning from 180 back to 0 degrees, and is also held at its end
        // position.
        Animation rotateAnimation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(time); //设置动画时长
        image.startAnimation(rotateAnimation);
    }
}
