/*
 * Fills a ListView with VIP points records: title, creation time and signed points. Each row is
 * reused through the holder stored in its tag.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.bean.BookVipPoints;

import java.text.SimpleDateFormat;
import java.util.Date;

public class VipPointsAdapter extends BaseListAdapter<BookVipPoints> {

    /**
     * One formatter per adapter, shared by every row and used only from getView. Times use the
     * default time zone.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VipPointsViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (VipPointsViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_book_vip_points, null);
            viewHolder = new VipPointsViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        BookVipPoints vipPoints = getItem(position);
        viewHolder.titleView.setText(vipPoints.title);
        // createTime is taken as epoch milliseconds.
        viewHolder.timeView.setText(dateFormat.format(new Date(vipPoints.createTime)));
        // Negative amounts already carry their minus sign and are shown grey. Zero and positive
        // amounts get a "+" prefix in gold, so 0 shows as "+0".
        if (vipPoints.points < 0) {
            viewHolder.pointsView.setText("" + vipPoints.points);
            viewHolder.pointsView.setTextColor(Color.parseColor("#666666"));
        } else {
            viewHolder.pointsView.setText("+" + vipPoints.points);
            viewHolder.pointsView.setTextColor(Color.parseColor("#DBBC6F"));
        }
        return convertView;
    }

    public static class VipPointsViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView pointsView;

        public VipPointsViewHolder(View rootView) {
            this.titleView = (TextView) rootView.findViewById(R.id.ibvp_tv_title);
            this.timeView = (TextView) rootView.findViewById(R.id.ibvp_tv_time);
            this.pointsView = (TextView) rootView.findViewById(R.id.ibvp_tv_points);
        }
    }

}
