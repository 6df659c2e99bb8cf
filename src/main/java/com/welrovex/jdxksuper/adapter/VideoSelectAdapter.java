/*
 * Shows a list of videos to choose from for an AliDemandVideoPlayer, one title per row. The title
 * is blue when CommonUtils.isSameVideo matches the player to that item's video id and id,
 * 70%-opaque white when the item is marked, and opaque white otherwise. The player is checked on
 * every bind, so the highlight only moves when the list is redrawn. The lock icon is hidden once,
 * when a row is inflated.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;

public class VideoSelectAdapter extends BaseListAdapter<VideoDownloadInfo>{

    private AliDemandVideoPlayer player;

    public VideoSelectAdapter(AliDemandVideoPlayer player) {
        this.player = player;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VideoSelectViewHolder holder;
        if (convertView != null) {
            holder = (VideoSelectViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.dialog_select_common_item, null);
            holder = new VideoSelectViewHolder(convertView);
            // No bind code ever shows the lock icon again, so hiding it once per inflated row is
            // enough for every item.
            holder.lockIcon.setVisibility(View.GONE);
            convertView.setTag(holder);
        }

        VideoDownloadInfo item = getItem(position);
        holder.titleView.setText(item.getTitle());

        // The current-video check runs before the marked check, so the video that is playing is
        // always blue, even if it is marked.
        if(CommonUtils.isSameVideo(player, item.getVideoId(), item.getId())) {
            holder.titleView.setTextColor(Color.parseColor("#0099FF"));
        } else if (item.isHasMarked()) {
            // In ARGB notation, B3 is 179 of 255, which makes marked titles about 70% opaque
            // white.
            holder.titleView.setTextColor(Color.parseColor("#b3FFFFFF"));
        } else {
            holder.titleView.setTextColor(Color.parseColor("#ffffffff"));
        }

        return convertView;
    }


    private static class VideoSelectViewHolder {
        public TextView titleView;
        public ImageView lockIcon;

        public VideoSelectViewHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.set_tv_main);
            lockIcon = (ImageView) itemView.findViewById(R.id.select_lock);
        }
    }
}
