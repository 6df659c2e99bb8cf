/*
 * Binds each lesson of a video course to a card. The card shows its 1-based lesson number, title,
 * lock, trial, mark and downloaded badges, and a progress bar. Each bind reads the live state of
 * the hosting VideoDetailV2Activity. That state is isFakerUnLock for the lock, selectCourseId for
 * the highlight and isTry for the trial badge. Only an unlocked lesson can be the selected one.
 * After the page changes the selection or the unlock state, rows change only when notified and
 * rebound. Downloaded state comes from AccountManager by the lesson's videoId.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.VideoDetailV2Activity;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.manager.AccountManager;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;

/**
 * The lessons of a video course as one row of cards. It must be used inside
 * VideoDetailV2Activity, whose selected lesson, play mode and unlock rule it reads when binding.
 */
public class VideoListAdapter extends BaseRecyclerAdapter<GetVideoDetailData.VideoDetail.ListBean> {

    public VideoListAdapter(int mode) {
        super(mode);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // View.inflate with a null parent drops the root's layout_width and layout_height. The
        // card therefore gets the RecyclerView layout manager's default layout parameters.
        View view = View.inflate(parent.getContext(), R.layout.video_detail_list_item, null);
        return new VideoViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        // The item view's context must be that activity itself. Any other host, or a wrapped
        // context, fails here with a ClassCastException.
        VideoDetailV2Activity activity = (VideoDetailV2Activity) holder.itemView.getContext();
        GetVideoDetailData.VideoDetail.ListBean item = getItem(position);
        boolean unlocked = activity.isFakerUnLock(item);
        // A locked lesson is never highlighted, even when its id equals selectCourseId.
        boolean selected = unlocked && activity.selectCourseId == item.id;

        // The number comes from the position, not the lesson data: position 0 shows lesson 1,
        // position 4 shows lesson 5.
        holder.indexView.setText("第" + (position + 1) + "节");
        holder.titleView.setText(item.title);
        holder.titleView.setTextColor(selected ? Color.parseColor("#0099FF") : Color.parseColor("#333333"));
        holder.itemView.setBackgroundDrawable(CommonUtils.createCornerDrawable(selected ? "#E6F4FF" : "#F5F5F5", 6f));
        holder.lockView.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        // Free lessons of a course not bought are marked as the trial.
        holder.tryView.setVisibility(activity.isTry && item.isFreeIndex ? View.VISIBLE : View.GONE);
        // The mark badge is hidden on the selected card even when the lesson has been marked.
        holder.markView.setVisibility(item.hasMarked && !selected ? View.VISIBLE : View.GONE);
        // A lesson without a videoId counts as not downloaded, and AccountManager is not asked.
        boolean downloaded = item.videoId != null && AccountManager.getInstance().getDownloadedFile(item.videoId) != null;
        holder.downloadedView.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        // Only the selected lesson shows a progress bar, which the page fills while it plays.
        holder.progressBar.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
        // Holders are recycled. Without this reset, a card that once showed the playing lesson
        // would carry its progress into another lesson's row.
        if (!selected) {
            holder.progressBar.setProgress(0);
        }
    }

    /**
     * Finds every child view once, when the holder is created, so binding does no lookups.
     */
    private static class VideoViewHolder extends RecyclerView.ViewHolder {
        TextView indexView;
        TextView titleView;
        ImageView lockView;
        TextView tryView;
        TextView markView;
        TextView downloadedView;
        ProgressBar progressBar;

        VideoViewHolder(View itemView) {
            super(itemView);
            indexView = (TextView) itemView.findViewById(R.id.vdli_tv_index);
            titleView = (TextView) itemView.findViewById(R.id.vdli_tv_title);
            lockView = (ImageView) itemView.findViewById(R.id.vdli_iv_lock);
            tryView = (TextView) itemView.findViewById(R.id.vdli_tv_try);
            markView = (TextView) itemView.findViewById(R.id.vdli_tv_mark);
            downloadedView = (TextView) itemView.findViewById(R.id.vdli_tv_downloaded);
            progressBar = (ProgressBar) itemView.findViewById(R.id.video_progressbar);
        }
    }
}
