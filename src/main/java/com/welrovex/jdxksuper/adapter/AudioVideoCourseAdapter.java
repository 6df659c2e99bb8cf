/*
 * Binds each lesson row of a RecyclerView from a GetVideoAudioDetailData lesson and from state
 * read off the hosting activity. The activity's selectCourseId picks the highlighted row, and its
 * playMode picks the label shown on that row. The album response given through setResponse marks
 * the last-studied lesson. The downloaded badge comes from AccountManager's record of downloaded
 * files.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.StudyAudioVideoActivity;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.manager.AccountManager;
import com.welrovex.jdxksuper.net.data.GetVideoAudioDetailData;
import com.welrovex.jdxksuper.util.DateUtils;

/**
 * The lessons of one group of a mixed album, each row 80dp high. It must be used inside
 * StudyAudioVideoActivity, whose selected lesson it highlights.
 */
public class AudioVideoCourseAdapter extends BaseRecyclerAdapter<GetVideoAudioDetailData.AudioVideoCourse> {

    /**
     * Null until setResponse is called; while null, no row shows the last-studied label.
     */
    private GetVideoAudioDetailData.GetVideoAudioDetailResponse response;

    public AudioVideoCourseAdapter(int mode) {
        super(mode);
    }

    /**
     * The album the lessons belong to; read on the next bind.
     */
    public void setResponse(GetVideoAudioDetailData.GetVideoAudioDetailResponse response) {
        this.response = response;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.audio_video_course_item, null);
        // Inflated without a parent, the row has no layout params, so they are set here so it
        // fills the list's width.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CourseViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CourseViewHolder holder = (CourseViewHolder) viewHolder;
        // The row's context is cast directly, so an adapter hosted by any other context throws
        // here.
        StudyAudioVideoActivity activity = (StudyAudioVideoActivity) holder.itemView.getContext();
        GetVideoAudioDetailData.AudioVideoCourse course = getItem(position);
        // A locked lesson is never highlighted, even when its id equals the selected one.
        boolean selected = !course.isLocked && activity.selectCourseId == course.id;

        holder.titleView.setText(course.title);
        // Grey for locked, blue for selected, dark for all other rows.
        holder.titleView.setTextColor(course.isLocked ? Color.parseColor("#999999")
                : selected ? Color.parseColor("#0099FF") : Color.parseColor("#333333"));
        holder.playingView.setVisibility(selected ? View.VISIBLE : View.GONE);
        // playMode 0 shows the video-playing label; any other value shows the audio one.
        holder.playingView.setText(activity.playMode == 0 ? "视频播放中" : "音频播放中");
        if (course.isLocked) {
            holder.lockView.setVisibility(View.VISIBLE);
            // Locked rows show the start date as month and day plus "starts", or a not-started
            // label when startDate is 0 or negative.
            holder.infoView.setText(course.startDate > 0 ? DateUtils.formatDate(course.startDate, "MM月dd日") + "开课" : "未开课");
        } else {
            holder.lockView.setVisibility(View.GONE);
            // On unlocked rows the last-studied label wins over the studied label; with neither,
            // the text is cleared.
            boolean last = response != null && response.markedCourseId == course.id;
            holder.infoView.setText(last ? "上次学到" : course.hasMarked ? "已学" : "");
        }
        // The badge needs both a non-empty videoId and a downloaded file for it, and is shown on
        // locked rows too.
        boolean downloaded = EmptyUtils.isNotEmpty(course.videoId) && AccountManager.getInstance().getDownloadedFile(course.videoId) != null;
        holder.downloadedView.setVisibility(downloaded ? View.VISIBLE : View.GONE);
    }

    private static class CourseViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView infoView;
        TextView playingView;
        TextView downloadedView;
        ImageView lockView;

        CourseViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.avci_tv_title);
            infoView = (TextView) itemView.findViewById(R.id.avci_tv_info);
            playingView = (TextView) itemView.findViewById(R.id.avci_tv_playing);
            downloadedView = (TextView) itemView.findViewById(R.id.avci_tv_downloaded);
            lockView = (ImageView) itemView.findViewById(R.id.avci_iv_lock);
        }
    }
}
