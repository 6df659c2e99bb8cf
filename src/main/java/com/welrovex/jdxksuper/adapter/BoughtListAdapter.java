/*
 * Fills a ListView of purchased albums, reusing each row through the holder kept in the view's
 * tag. Each row shows a cover, a title, a lesson count or update progress, a description and up to
 * three tag icons, all taken from the album's data fields.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.GetBoughtData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;

public class BoughtListAdapter extends BaseListAdapter<GetBoughtData.GetBoughtResponse.Album> {

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BoughtViewHolder viewHolder;
        // A recycled row already carries its holder in the tag; a new row is inflated and tagged
        // once.
        if (convertView != null) {
            viewHolder = (BoughtViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_bought_list_v2, null);
            viewHolder = new BoughtViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        // The last row hides its divider with INVISIBLE, so the row keeps the same height as the
        // others.
        if (position == getCount() - 1) {
            viewHolder.dividerView.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }
        GetBoughtData.GetBoughtResponse.Album item = getItem(position);
        // The rounded grey background shows behind the cover while Glide loads it.
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#F5F5F5", 5.0F);
        viewHolder.coverView.setBackgroundDrawable(drawable);
        Glide.with(parent.getContext()).load(item.data.coverUrl).centerCrop().into(viewHolder.coverView);
        viewHolder.titleView.setText(item.data.title);

        // A negative current means no update counter. Example: length 12 shows "共12节课", and the
        // new tag is hidden.
        if (item.data.current < 0) {
            viewHolder.countView.setText("共" + item.data.length + "节课");
            viewHolder.newTagView.setVisibility(View.GONE);
        } else {
            // Example: current 3 and length 10 build "更新3|10节", with only the "3" coloured blue.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("更新");
            int start = builder.length();
            builder.append(Integer.toString(item.data.current));
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0099FF")), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("|");
            builder.append(Integer.toString(item.data.length));
            builder.append("节");
            viewHolder.countView.setText(builder);
            //是否是更新的
            if (item.data.latestUpdated) {
                viewHolder.newTagView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newTagView.setVisibility(View.GONE);
            }
        }

        // VIDEO items always show latestMarkedDesc; other types show the start date until the
        // course begins.
        if ("VIDEO".equalsIgnoreCase(item.type)) {
            viewHolder.descView.setText(item.data.latestMarkedDesc);
        } else {
            // Compares DateUtils' current time with startDate and formats the date as month and
            // day.
            if (DateUtils.getCurrentTime() < item.data.startDate) {
                viewHolder.descView.setText("开课时间：" + DateUtils.formatDate(item.data.startDate, "MM月dd日"));
            } else {
                viewHolder.descView.setText(item.data.latestMarkedDesc);
            }
        }

        if (item.data.isLatest) {
            viewHolder.latestBuyIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.latestBuyIcon.setVisibility(View.GONE);
        }

        // A nullable Boolean gives three states: no tag, the expired tag, or the active tag.
        Boolean hasExpired = item.data.hasExpired;
        if (EmptyUtils.isEmpty(hasExpired)) {
            // When EmptyUtils reports the value empty, the icon is hidden but keeps its space;
            // otherwise it is unboxed to pick the tag image.
            viewHolder.superFreeIcon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.superFreeIcon.setVisibility(View.VISIBLE);
            if (hasExpired) {
                viewHolder.superFreeIcon.setImageResource(R.drawable.icon_superfree_expired_tag);
            } else {
                viewHolder.superFreeIcon.setImageResource(R.drawable.icon_superfree_tag);
            }
        }

        return convertView;
    }

    public static class BoughtViewHolder {
        public RoundedImageView coverView;
        public TextView titleView;
        public TextView countView;
        public TextView descView;
        public ImageView superFreeIcon;
        public View dividerView;
        public ImageView latestBuyIcon;
        public TextView newTagView;

        /**
         * Looks up every child view once per inflated row; getView then only sets their content.
         */
        public BoughtViewHolder(View rootView) {
            this.titleView = (TextView) rootView.findViewById(R.id.ibl_tv_title);
            this.countView = (TextView) rootView.findViewById(R.id.ibl_tv_count);
            this.descView = (TextView) rootView.findViewById(R.id.ibl_tv_desc);
            this.coverView = (RoundedImageView) rootView.findViewById(R.id.ibl_riv_cover);
            this.superFreeIcon = (ImageView) rootView.findViewById(R.id.iv_super_free);
            this.dividerView = rootView.findViewById(R.id.ibl_view_diver);
            this.latestBuyIcon = (ImageView) rootView.findViewById(R.id.ibl_iv_latest_buy);
            this.newTagView = (TextView) rootView.findViewById(R.id.ibl_tv_new);
        }
    }
}
