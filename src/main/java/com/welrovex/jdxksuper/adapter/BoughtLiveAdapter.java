/*
 * Binds a list of bought live courses, one row per entry, reusing each row's view holder through
 * the view tag. For each row it loads the cover, formats the start time and lesson count, and
 * picks a status label by comparing the current time with the course's start and end times. A
 * small tag image is shown, hidden or swapped according to the course's expiry flag.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.GetBoughtLiveData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;

/**
 * 我的直播列表
 */
public class BoughtLiveAdapter extends BaseListAdapter<GetBoughtLiveData.GetBoughtLiveResponse.LiveBean> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BoughtLiveHolder holder;
        // A recycled view already carries its holder in its tag; a new view gets a holder that is
        // stored there for later reuse.
        if (convertView != null) {
            holder = (BoughtLiveHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_bought_live_list_v2, null);
            holder = new BoughtLiveHolder(convertView);
            convertView.setTag(holder);
        }
        // The last row hides its divider but keeps its space (INVISIBLE rather than GONE).
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.INVISIBLE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        GetBoughtLiveData.GetBoughtLiveResponse.LiveBean liveBean = getItem(position);

        // A light gray rounded background sits under the cover while Glide loads the image.
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#F5F5F5", 5.0F);
        holder.cover.setBackgroundDrawable(drawable);

        Glide.with(parent.getContext()).load(liveBean.data.coverUrl).centerCrop().into(holder.cover);

        holder.title.setText(liveBean.data.title);
        // startTime is passed to DateUtils as a time value and shown as month, day and hour,
        // followed by a label.
        String timeString = DateUtils.formatDate(liveBean.data.startTime, "MM月dd日HH:mm");
        holder.desc.setText(timeString + "直播");
        holder.count.setText("共" + liveBean.data.length + "节课");

        // All three label backgrounds are built for every row, and one of them is applied below.
        drawable = CommonUtils.createCornerDrawable("#2e0ec500", 2.0F);//直播中标签色
        GradientDrawable endBgDrawable = CommonUtils.createCornerDrawable("#1a0099ff", 2.0F);//待开始标签色
        GradientDrawable goingMoneyBgDrawable = CommonUtils.createCornerDrawable("#eeeeee", 2.0F);//已结束标签色
        // A time before startTime means waiting. A time after endTime means ended, with or without
        // replay. Anything else, including exactly startTime or endTime, counts as live.
        if (DateUtils.getCurrentTime() < liveBean.data.startTime) {//未开始
            holder.status.setBackgroundDrawable(endBgDrawable);
            holder.status.setTextColor(Color.parseColor("#0099FF"));
            holder.status.setText("等待直播");
        } else if (DateUtils.getCurrentTime() > liveBean.data.endTime) {//直播结束
            // An ended course with replay uses the same blue style as a waiting one; only the text
            // differs.
            if (liveBean.data.enableReplay) {//可看回放
                holder.status.setBackgroundDrawable(endBgDrawable);
                holder.status.setTextColor(Color.parseColor("#0099ff"));
                holder.status.setText("可看回放");
            } else {
                holder.status.setBackgroundDrawable(goingMoneyBgDrawable);
                holder.status.setTextColor(Color.parseColor("#999999"));
                holder.status.setText("直播结束");
            }
        } else {//直播中
            holder.status.setBackgroundDrawable(drawable);
            holder.status.setTextColor(Color.parseColor("#0ec500"));
            holder.status.setText("直播中");
        }

        // The flag is a boxed Boolean, so there are three cases: empty hides the tag, true shows
        // the expired tag, and false shows the normal tag.
        Boolean superFreeAlbum = liveBean.data.hasExpired;
        if (EmptyUtils.isEmpty(superFreeAlbum)) {
            holder.superFreeTag.setVisibility(View.INVISIBLE);
        } else {
            holder.superFreeTag.setVisibility(View.VISIBLE);
            if (superFreeAlbum){
                holder.superFreeTag.setImageResource(R.drawable.icon_superfree_expired_tag);
            }else{
                holder.superFreeTag.setImageResource(R.drawable.icon_superfree_tag);
            }
        }

        return convertView;
    }

    /**
     * Caches the row's views so they are looked up once per inflated view.
     */
    public static class BoughtLiveHolder {
        public TextView title;
        public TextView status;
        public TextView desc;
        public TextView count;
        public RoundedImageView cover;
        public View divider;
        public ImageView superFreeTag;

        public BoughtLiveHolder(View root) {
            title = (TextView) root.findViewById(R.id.ibll_tv_title);
            status = (TextView) root.findViewById(R.id.ibll_tv_status);
            desc = (TextView) root.findViewById(R.id.ibll_tv_desc);
            cover = (RoundedImageView) root.findViewById(R.id.ibll_riv_cover);
            superFreeTag = (ImageView) root.findViewById(R.id.iv_super_free);
            count = (TextView) root.findViewById(R.id.ibll_tv_count);
            divider = root.findViewById(R.id.ibll_view_diver);
        }

    }
}
