/*
 * Binds interview cards for a RecyclerView through the base adapter's create and bind hooks. Each
 * card is inflated from one layout, gets margins based on its place in the list, and shows a
 * Glide-loaded cover over a light grey rounded backdrop, plus a title and a description.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;

public class InterviewListAdapter extends BaseRecyclerAdapter<GetHomePageData.HomePageData.InterviewBean.ItemsBean> {

    public InterviewListAdapter(int recyclerType) {
        // recyclerType is passed to the base adapter unchanged.
        super(recyclerType);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent. The cast in onBind relies on rootLayout's params coming from a
        // LinearLayout parent inside this layout.
        View convertView = View.inflate(parent.getContext(), R.layout.fang_tan_item, null);
        InterviewViewHolder viewHolder = new InterviewViewHolder(convertView);
        return viewHolder;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        InterviewViewHolder viewHolder = (InterviewViewHolder) holder;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.rootLayout.getLayoutParams();
        // Both margins are set on every bind because holders are reused. With three cards, the
        // margins in dp (left/right) are 20/15, 0/15 and 0/20. A single card gets 20 on both
        // sides.
        if (position == 0) {
            layoutParams.leftMargin = CommonUtils.dp2px(20.0f);
        } else {
            layoutParams.leftMargin = 0;
        }
        if (position == getDataCount() - 1) {
            layoutParams.rightMargin = CommonUtils.dp2px(20.0f);
        } else {
            layoutParams.rightMargin = CommonUtils.dp2px(15.0f);
        }
        // Setting the changed params back asks for a new layout pass.
        viewHolder.rootLayout.setLayoutParams(layoutParams);
        GetHomePageData.HomePageData.InterviewBean.ItemsBean item = getItem(position);
        // A new rounded backdrop is made on every bind. It stays visible behind the cover while
        // Glide loads, and centerCrop then fills the view.
        GradientDrawable cornerBg = CommonUtils.createCornerDrawable("#F5F5F5", 4.0f);
        viewHolder.coverImage.setBackgroundDrawable(cornerBg);
        Glide.with(viewHolder.itemView.getContext()).load(item.cover).centerCrop().into(viewHolder.coverImage);
        viewHolder.titleView.setText(item.title);
        viewHolder.descView.setText(item.desc);
    }

    private static class InterviewViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootLayout;
        public RoundedImageView coverImage;
        public TextView titleView;
        public TextView descView;
        public InterviewViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.fti_ll_root);
            coverImage = (RoundedImageView) itemView.findViewById(R.id.fti_cover);
            titleView = (TextView) itemView.findViewById(R.id.fti_title);
            descView = (TextView) itemView.findViewById(R.id.fti_desc);
        }
    }
}
