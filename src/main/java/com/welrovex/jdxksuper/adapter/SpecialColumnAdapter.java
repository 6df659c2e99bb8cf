/*
 * Extends BaseRecyclerAdapter with item views for special columns. onCreateItemViewHolder inflates
 * item_special_column into a SpecialViewHolder that looks up its three views once.
 * onBindItemViewHolder then fills those views from the entry at the given position of the
 * inherited items list.
 */
package com.welrovex.jdxksuper.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.net.data.GetHomePageData;

/**
 * The horizontal row of special columns ("大咖专栏") on the home feed: cover, title and
 * description of each column.
 */
public class SpecialColumnAdapter extends BaseRecyclerAdapter<GetHomePageData.HomePageData.SpecialBean.SpecialBeanItem> {

    public SpecialColumnAdapter(int mode) {
        // mode is only passed on to BaseRecyclerAdapter.
        super(mode);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so RecyclerView adds the view itself and
        // the parent's layout params apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_special_column, parent, false);
        return new SpecialViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        SpecialViewHolder viewHolder = (SpecialViewHolder) holder;
        GetHomePageData.HomePageData.SpecialBean.SpecialBeanItem item = items.get(position);
        viewHolder.title.setText(item.title);
        viewHolder.desc.setText(item.desc);
        // Glide is tied to the item view's context, and the cover loads on every bind, so a
        // recycled holder gets the new column's image.
        Glide.with(viewHolder.itemView.getContext()).load(item.cover).into(viewHolder.cover);
    }

    private static class SpecialViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView title;
        final TextView desc;

        SpecialViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.isc_iv_cover);
            title = (TextView) itemView.findViewById(R.id.isc_tv_title);
            desc = (TextView) itemView.findViewById(R.id.isc_tv_desc);
        }
    }
}
