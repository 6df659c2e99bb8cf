/*
 * Binds horizontally arranged recommendation cards from a RecyclerView base adapter. Each bind
 * sets the card's outer margins by position, so the first and last cards have wider outer edges.
 * It then loads the cover into a rounded background and clears the three text labels. The holder
 * keeps references to the card's views, found once when the card is inflated.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.net.data.GetEnglishOnLineData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.selectRound.CircleImageView;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;

/**
 * 推荐列表适配器
 */
public class RecommendAdapter extends BaseRecyclerAdapter<GetEnglishOnLineData.EnglishOnLineData.TopBean.TopBeanItem> {

    public RecommendAdapter(int itemLayoutId) {
        super(itemLayoutId);
    }

    private static class RecommendHolder extends RecyclerView.ViewHolder {
        public RoundedImageView background;
        public ImageView startIcon;
        public TextView typeLabel;
        public CircleImageView avatar;
        public TextView title;
        public TextView description;
        public RelativeLayout root;

        public RecommendHolder(View root) {
            super(root);
            this.root = (RelativeLayout) root.findViewById(R.id.cr_ll_root);
            this.background = (RoundedImageView) root.findViewById(R.id.cr_ri_bg);
            this.startIcon = (ImageView) root.findViewById(R.id.cr_tv_start);
            this.typeLabel = (TextView) root.findViewById(R.id.cr_tv_type);
            this.avatar = (CircleImageView) root.findViewById(R.id.cr_ri_avatar);
            this.title = (TextView) root.findViewById(R.id.cr_tv_title);
            this.description = (TextView) root.findViewById(R.id.cr_tv_des);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View root = View.inflate(parent.getContext(), R.layout.choice_recommend, null);
        return new RecommendHolder(root);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecommendHolder recommendHolder = (RecommendHolder) holder;
        GetEnglishOnLineData.EnglishOnLineData.TopBean.TopBeanItem item = getItem(position);

        // The cast assumes the card root sits inside a LinearLayout in the inflated layout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) recommendHolder.root.getLayoutParams();
        // The first card gets 20dp left and 8dp right, the last gets 8dp left and 20dp right, and
        // the others get 8dp on both sides. With a single item, position 0 matches the first
        // branch, so its right margin stays 8dp.
        if (position == 0) {
            layoutParams.leftMargin = CommonUtils.dp2px(20f);
            layoutParams.rightMargin = CommonUtils.dp2px(8f);
        } else if (position == getDataCount() - 1) {
            layoutParams.leftMargin = CommonUtils.dp2px(8f);
            layoutParams.rightMargin = CommonUtils.dp2px(20f);
        } else {
            layoutParams.leftMargin = CommonUtils.dp2px(8f);
            layoutParams.rightMargin = CommonUtils.dp2px(8f);
        }
        // Setting the params back makes the view apply the changed margins.
        recommendHolder.root.setLayoutParams(layoutParams);

        // The rounded light gray background stays visible until Glide fills the image.
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#F5F5F5", 10.0F);
        recommendHolder.background.setBackgroundDrawable(drawable);
        Glide.with(recommendHolder.itemView.getContext()).load(item.cover).centerCrop().into(recommendHolder.background);

        // The labels are set to empty strings on every bind, so a recycled card keeps no earlier
        // text; the avatar and start icon are left unchanged.
        recommendHolder.typeLabel.setText("");
        recommendHolder.title.setText("");
        recommendHolder.description.setText("");
    }
}
