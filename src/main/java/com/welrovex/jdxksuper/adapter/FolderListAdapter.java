/*
 * Backs a folder picker list: each row shows a folder's name, its photo count, a thumbnail of its
 * first photo and a mark when the folder is selected. Rows reuse their inflated views through a
 * ViewHolder kept in the view's tag. The thumbnail is reloaded only when the cover path differs
 * from the one last loaded into that ImageView.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.bean.Photo;
import com.welrovex.jdxksuper.bean.PhotoFloder;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * 文件夹列表项
 *
 */
public class FolderListAdapter extends BaseAdapter {

    List<PhotoFloder> folders;
    Context context;
    int thumbSize;

    public FolderListAdapter(Context context, List<PhotoFloder> folders) {
        this.folders = folders;
        this.context = context;
        this.thumbSize = (int) this.context.getResources().getDimension(R.dimen.size_60dip);
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row inflates its views and caches their lookups in the tag; a recycled row reads
        // them back.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(this.context).inflate(R.layout.item_floder_list, null);
            holder.cover = (ImageView) convertView.findViewById(R.id.imageview_floder_img);
            holder.name = (TextView) convertView.findViewById(R.id.textview_floder_name);
            holder.photoCount = (TextView) convertView.findViewById(R.id.textview_photo_num);
            holder.selectedIcon = (ImageView) convertView.findViewById(R.id.imageview_floder_select);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset first, because a recycled row may still show the previous folder's mark.
        holder.selectedIcon.setVisibility(View.GONE);

        PhotoFloder folder = folders.get(position);
        if (folder.isSelected())
            holder.selectedIcon.setVisibility(View.VISIBLE);
        holder.name.setText(folder.getName());
        // A folder with 12 photos shows "12张".
        holder.photoCount.setText(folder.getPhotoList().size() + "张");
        //加载图片,避免重复生成，相同的图片就不再加载
        String lastTag = (String) holder.cover.getTag(R.drawable.photo_disselect_bg);
        // The last loaded path is stored as a tag keyed by a drawable resource id, so a repeat
        // bind of the same cover skips Glide. An empty folder triggers no load at all.
        if (folder.getPhotoList().size() > 0) {
            // The first photo in the folder's list serves as its cover.
            String imagePath = ((Photo) folder.getPhotoList().get(0)).getPath();
            if (lastTag == null || !lastTag.equals(imagePath)) {
                holder.cover.setTag(R.drawable.photo_disselect_bg, imagePath);
                Glide.with(context)
                    .load(new File(imagePath))
                    .centerCrop()
                    .into(holder.cover);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView cover;
        private TextView name;
        private TextView photoCount;
        private ImageView selectedIcon;
    }
}
