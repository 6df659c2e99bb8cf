/*
 * Fills the episode picker list of a video player, one row per episode with its title and a lock
 * icon. An episode is playable when the adapter is in free mode or the episode itself is marked
 * free. Playable rows are colored by asking the shared player whether that episode is the one
 * loaded. Locked rows always show white text and the lock.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;

public class EpisodeAdapter extends BaseListAdapter<GetVideoDetailData.VideoDetail.ListBean> {

    private boolean freeMode;
    private AliDemandVideoPlayer player;

    public EpisodeAdapter(boolean freeMode, AliDemandVideoPlayer player) {
        this.freeMode = freeMode;
        this.player = player;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row brings its holder as the view tag, so findViewById runs only once per
        // inflated row.
        EpisodeViewHolder holder = null;
        if (convertView != null) {
            holder = (EpisodeViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.dialog_select_common_item, null);
            holder = new EpisodeViewHolder(convertView);
            convertView.setTag(holder);
        }
        GetVideoDetailData.VideoDetail.ListBean item = getItem(position);
        holder.mainText.setText(item.title);
        //可访问的章节显示播放状态，否则显示锁
        if (freeMode || item.isFreeIndex) {
            holder.lockImage.setVisibility(View.GONE);
            // Colors follow a priority order. The episode loaded in the player is blue, an already
            // marked episode is white at b3 alpha (about 70% opacity), and the rest are plain
            // white.
            if (CommonUtils.isSameVideo(player, item.videoId, item.id)) {
                holder.mainText.setTextColor(Color.parseColor("#0099FF"));
            } else if (item.hasMarked) {
                holder.mainText.setTextColor(Color.parseColor("#b3FFFFFF"));
            } else {
                holder.mainText.setTextColor(Color.WHITE);
            }
        } else {
            holder.lockImage.setVisibility(View.VISIBLE);
            holder.mainText.setTextColor(Color.WHITE);
        }
        return convertView;
    }

    private static class EpisodeViewHolder {
        public TextView mainText;
        public ImageView lockImage;

        public EpisodeViewHolder(View convertView) {
            mainText = (TextView) convertView.findViewById(R.id.set_tv_main);
            lockImage = (ImageView) convertView.findViewById(R.id.select_lock);
        }
    }
}
