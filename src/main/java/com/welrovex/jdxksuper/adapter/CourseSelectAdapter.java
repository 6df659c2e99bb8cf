/*
 * Lists courses in a selection dialog and colors each title by state, using the video player to
 * find the one now playing. Locked courses show a lock icon with a white title. Unlocked courses
 * are tinted if CommonUtils.isSameVideo matches them to the player, dimmed if marked, and
 * otherwise white. Holders are stored with the plain view tag.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.GetVideoAudioDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;

public class CourseSelectAdapter extends BaseListAdapter<GetVideoAudioDetailData.AudioVideoCourse> {
    /**
     * Consulted on every bind to find the current course; rows do not refresh on their own when
     * playback changes.
     */
    private AliDemandVideoPlayer player;
    public CourseSelectAdapter(AliDemandVideoPlayer player) {
        this.player = player;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseViewHolder holder;
        if(convertView != null){
            // This assumes every recycled view came from this adapter and carries a
            // CourseViewHolder tag.
            holder = (CourseViewHolder) convertView.getTag();
        }else {
            convertView = View.inflate(parent.getContext(), R.layout.dialog_select_common_item,null);
            holder = new CourseViewHolder(convertView);
            convertView.setTag(holder);
        }

        GetVideoAudioDetailData.AudioVideoCourse course = getItem(position);
        holder.titleView.setText(course.title);
        // The locked check comes first, so a locked course is never highlighted even if it matches
        // the player.
        if(course.isLocked){
            holder.lockIconView.setVisibility(View.VISIBLE);
            holder.titleView.setTextColor(Color.WHITE);
        }else{
            holder.lockIconView.setVisibility(View.GONE);
            if(CommonUtils.isSameVideo(player,course.videoId,course.id)){
                holder.titleView.setTextColor(Color.parseColor("#0099FF"));
            }else if(course.hasMarked){
                // ARGB value: alpha 0xb3 is 179/255, about 70% opaque white, which sets watched
                // courses apart from unwatched ones.
                holder.titleView.setTextColor(Color.parseColor("#b3FFFFFF"));
            }else{
                holder.titleView.setTextColor(Color.WHITE);
            }
        }

        return convertView;
    }
    private static class CourseViewHolder{
        public TextView titleView;
        public ImageView lockIconView;
        public CourseViewHolder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.set_tv_main);
            lockIconView = (ImageView) itemView.findViewById(R.id.select_lock);
        }
    }
}
