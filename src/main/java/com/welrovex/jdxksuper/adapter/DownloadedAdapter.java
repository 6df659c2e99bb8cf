/*
 * Shows finished downloads, one album per row, with its formatted total size, title, cache count
 * and a cover loaded through Glide. The public editMode flag is read on every getView call.
 * Callers set it and then redraw the list to switch between a visible checkbox column with
 * selection highlighting and a narrow 20dp column. Rows are recycled through a tagged holder. The
 * cover's rounded background is applied only when a row is first inflated, because it does not
 * depend on the item.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.bean.DownLoadManagerBean;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;

public class DownloadedAdapter extends BaseListAdapter<DownLoadManagerBean> {

    /**
     * Defaults to false. While true, each row shows its checkbox at content width and reflects the
     * item's isChecked flag.
     */
    public boolean editMode;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadedViewHolder holder;
        if (convertView != null) {
            holder = (DownloadedViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.downloaded_manager_item, null);
            holder = new DownloadedViewHolder(convertView);
            // This light-grey rounded background, with a 4-unit corner radius, is the same for
            // every item, so it is set once per inflated row. It shows behind the cover while an
            // image is loading or when an album has no cover.
            GradientDrawable drawable = CommonUtils.createCornerDrawable("#F5F5F5", 4.0F);
            holder.coverView.setBackgroundDrawable(drawable);
            convertView.setTag(holder);
        }

        DownLoadManagerBean item = getItem(position);
        holder.sizeView.setText(AudioFileUtils.formatFileSize(item.size));
        holder.titleView.setText(item.albumTitle);
        holder.cacheCountView.setText(item.cacheCount);
        if (EmptyUtils.isNotEmpty(item.albumCover)) {
            Glide.with(parent.getContext()).load(item.albumCover).into(holder.coverView);
        } else {
            // A load with a null model is still issued, rather than no load at all. Otherwise a
            // recycled row would keep the cover image from the album it showed before.
            Glide.with(parent.getContext()).load((String) null).into(holder.coverView);
        }

        // The check column's existing params object is changed in place and then assigned back, so
        // the new width takes effect on both reused and new rows.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.checkRootLayout.getLayoutParams();

        if (editMode) {
            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            holder.checkRootLayout.setLayoutParams(layoutParams);
            holder.checkBox.setChecked(item.isChecked);
            // A checked row gets a flat #F8F8F9 fill. An unchecked row gets a state selector built
            // from #F8F8F9 and white drawables. Both branches overwrite whatever background the
            // recycled row had before.
            if (item.isChecked) {
                holder.rootLayout.setBackgroundColor(Color.parseColor("#F8F8F9"));
            } else {
                StateListDrawable drawable = CommonUtils.createPressedSelector(CommonUtils.createCornerDrawable("#F8F8F9", 0.0F), CommonUtils.createCornerDrawable("#FFFFFF", 0.0F));
                holder.rootLayout.setBackgroundDrawable(drawable);
            }
        } else {
            // Outside edit mode the column is not removed. It is narrowed to a fixed 20dp, so it
            // still takes up that width in the row.
            layoutParams.width = CommonUtils.dp2px(20.0F);
            holder.checkRootLayout.setLayoutParams(layoutParams);
            holder.checkRootLayout.setLayoutParams(layoutParams);
            StateListDrawable drawable = CommonUtils.createPressedSelector(CommonUtils.createCornerDrawable("#F8F8F9", 0.0F), CommonUtils.createCornerDrawable("#FFFFFF", 0.0F));
            holder.rootLayout.setBackgroundDrawable(drawable);
        }

        return convertView;
    }

    /**
     * Holds the seven child views found once when a row is inflated. Later binds reach them
     * through the row's tag.
     */
    private static class DownloadedViewHolder {
        public CheckBox checkBox;
        public TextView titleView;
        public RoundedImageView coverView;
        public TextView cacheCountView;
        public TextView sizeView;
        public LinearLayout rootLayout;
        public LinearLayout checkRootLayout;

        public DownloadedViewHolder(View itemView) {
            checkBox = (CheckBox) itemView.findViewById(R.id.adi_cb_check);
            titleView = (TextView) itemView.findViewById(R.id.adi_tv_name);
            coverView = (RoundedImageView) itemView.findViewById(R.id.adi_album_cover);
            cacheCountView = (TextView) itemView.findViewById(R.id.adi_tv_cache_count);
            sizeView = (TextView) itemView.findViewById(R.id.adi_tv_audio_size);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.adi_ll_root);
            checkRootLayout = (LinearLayout) itemView.findViewById(R.id.adi_check_root);
        }
    }
}
