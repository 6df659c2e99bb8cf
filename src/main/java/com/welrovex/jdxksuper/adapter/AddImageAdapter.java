/*
 * Shows a grid of picked images followed by one extra cell used to add more. The item count is one
 * more than the base class reports, and binding checks whether a position is that extra cell.
 * Callers replace the whole list through setImages, which refreshes every row.
 */
package com.welrovex.jdxksuper.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片选择列表适配器
 */
public class AddImageAdapter extends BaseRecyclerAdapter<String> {

    public AddImageAdapter(int itemLayoutId) {
        super(itemLayoutId);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the item layout's own root layout params are not applied
        // here.
        View root = View.inflate(parent.getContext(), R.layout.item_list_add_image, null);
        return new ImageHolder(root);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageHolder imageHolder = (ImageHolder) holder;
        // The slot one past the last image is the add button; its picker icon becomes INVISIBLE
        // (still taking space) once 9 images are held.
        if (position == getDataCount()) {
            if (getDataCount() == 9) {
                imageHolder.selectImage.setVisibility(View.INVISIBLE);
            } else {
                imageHolder.selectImage.setVisibility(View.VISIBLE);
            }
            imageHolder.image.setVisibility(View.GONE);
        } else if (position < getDataCount()) {
            String path = getItem(position);
            // Paths beginning with "http" go to Glide as URLs; anything else is treated as a local
            // file path.
            if (path.startsWith("http")) {
                Glide.with(imageHolder.itemView.getContext()).load(path).centerCrop().into(imageHolder.image);
            } else {
                Glide.with(imageHolder.itemView.getContext()).load(new File(path)).centerCrop().into(imageHolder.image);
            }
            imageHolder.image.setVisibility(View.VISIBLE);
            imageHolder.selectImage.setVisibility(View.GONE);
        }

    }

    /**
     * Clears first, so passing null or an empty list leaves no images and only the add slot.
     */
    public void setImages(ArrayList<String> imagePathLists) {
        getItems().clear();
        if (EmptyUtils.isNotEmpty(imagePathLists))
            getItems().addAll(imagePathLists);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Adds the trailing add-image cell, so 3 images give 4 rows.
        return super.getItemCount() + 1;
    }

    private static class ImageHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView selectImage;

        public ImageHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
            selectImage = (ImageView) itemView.findViewById(R.id.select_image);
        }
    }
}
