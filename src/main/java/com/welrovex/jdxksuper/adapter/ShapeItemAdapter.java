/*
 * Binds home-page shape items into a grid. Each item's type string decides both its span count and
 * the aspect ratio of its cover frame. getSpanSize2 gives SINGLE items the whole row and leaves
 * other types to the base adapter. The bind step sets the matching ratio and loads the cover with
 * Glide.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

public class ShapeItemAdapter extends BaseRecyclerAdapter<GetHomePageData.HomePageData.ShapeBean.ShapeBeanItem> {

    public ShapeItemAdapter(int mode) {
        super(mode);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.single_double_item, null);
        ShapeViewHolder viewHolder = new ShapeViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getSpanSize2(GridLayoutManager manager, int position) {
        GetHomePageData.HomePageData.ShapeBean.ShapeBeanItem item = getItem(position);
        // The literal is the receiver, so a null type doesn't throw and simply gets the base span
        // size. With a span count of 2, a SINGLE item spans 2.
        if ("SINGLE".equalsIgnoreCase(item.type)) {
            return manager.getSpanCount();
        }
        return super.getSpanSize2(manager, position);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShapeViewHolder viewHolder = (ShapeViewHolder) holder;
        GetHomePageData.HomePageData.ShapeBean.ShapeBeanItem item = getItem(position);
        String type = item.type;
        // SINGLE frames are 3.6 times as wide as they are tall, and DOUBLE frames 1.8 times. Any
        // other type keeps the ratio the recycled layout last had.
        if ("SINGLE".equalsIgnoreCase(type)) {
            viewHolder.ratioLayout.setAspectRatio(3.6f);
        } else if ("DOUBLE".equalsIgnoreCase(type)) {
            viewHolder.ratioLayout.setAspectRatio(1.8f);
        }
        // A light grey rounded background shows behind the cover until Glide draws the image.
        GradientDrawable corner = CommonUtils.createCornerDrawable("#F5F5F5", 4);
        viewHolder.coverImage.setBackgroundDrawable(corner);
        // waitForLayout makes the target wait until the view is laid out, so the request uses the
        // size set by the ratio frame.
        Glide.with(viewHolder.itemView.getContext()).load(item.cover).into(new com.bumptech.glide.request.target.ImageViewTarget(viewHolder.coverImage).waitForLayout());
    }


    private static class ShapeViewHolder extends RecyclerView.ViewHolder {

        public RatioFrameLayout ratioLayout;
        public RoundedImageView coverImage;

        public ShapeViewHolder(View view) {
            super(view);
            ratioLayout = (RatioFrameLayout) view.findViewById(R.id.hpi_fl_raito);
            coverImage = (RoundedImageView) view.findViewById(R.id.rl_image);
        }

    }
}
