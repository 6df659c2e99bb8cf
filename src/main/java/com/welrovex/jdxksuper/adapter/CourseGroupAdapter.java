/*
 * Renders each course group as a collapsible section, with a header (title, optional update date,
 * rotating indicator) above a nested RecyclerView that lists the group's courses through a new
 * AudioVideoCourseAdapter. Tapping a course either shows a toast with the unlock date or,
 * depending on the host activity's playMode, toggles or starts video (0) or audio (1) playback.
 * Expansion state is kept in each CourseGroup's isExpand field, so it survives view recycling.
 * Header clicks flip that field, report it to the activity and animate the ExpandableLayout, while
 * the shared animating flag limits the expansion listener to one visual update per animation.
 * getView reads response and expandable, so setResponse and setExpandable need to be called before
 * rows are built.
 */
package com.welrovex.jdxksuper.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.StudyAudioVideoActivity;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.net.data.GetVideoAudioDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.widget.AliLaoYuVideoPlayer;
import com.welrovex.jdxksuper.widget.FixRecyclerView;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.welrovex.jdxksuper.widget.expandablelayout.ExpandableLayout;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CourseGroupAdapter extends BaseListAdapter<GetVideoAudioDetailData.CourseGroup>{

    /**
     * Handed to every nested course adapter built in getView; it stays null until setResponse is
     * called.
     */
    private GetVideoAudioDetailData.GetVideoAudioDetailResponse response;
    /**
     * Set to true when the expansion listener reports state 0 or 3; the first state 1 or 2
     * callback after that applies the indicator and divider change, then clears it.
     */
    private boolean animating=true;
    /**
     * When false, headers are hidden and every group is forced open.
     */
    private boolean expandable=true;
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(),
                    R.layout.audio_video_common_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        // The top divider is hidden only on the first row, so the list starts without a separator.
        if(position==0){
            holder.divide.setVisibility(View.GONE);
        }else{
            holder.divide.setVisibility(View.VISIBLE);
        }
        //设置数据
        final StudyAudioVideoActivity studyActivity = (StudyAudioVideoActivity) parent.getContext();
        final GetVideoAudioDetailData.CourseGroup itemData = getItem(position);
        // A single-column grid that refuses vertical scrolling, together with nested scrolling
        // disabled below, leaves scroll gestures to the outer list.
        GridLayoutManager layoutManager=new GridLayoutManager(studyActivity, 1,GridLayoutManager.VERTICAL,false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        holder.container.setNestedScrollingEnabled(false);
        holder.container.setLayoutManager(layoutManager);
        // A new nested adapter is created on every bind, recycled rows included, so it never keeps
        // courses from a group the row showed earlier.
        final AudioVideoCourseAdapter itemCourseAdapter=new AudioVideoCourseAdapter(0);
        itemCourseAdapter.setResponse(response);
        holder.container.setAdapter(itemCourseAdapter);
        itemCourseAdapter.setItems(itemData.courses);
        itemCourseAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(int position, long itemId) {
                // Clicks at positions outside 0..getDataCount()-1 are ignored.
                if(position>=0&&position<=(itemCourseAdapter.getDataCount()-1)){
                    GetVideoAudioDetailData.AudioVideoCourse studyData =itemCourseAdapter.getItem(position);
                    if(studyData.isLocked) {
                        // A locked course only reports its start date, formatted as month and day,
                        // and nothing is played.
                        T.showShort(studyActivity,"课程将于"+ DateUtils.formatDate(studyData.startDate, "MM月dd日") + "开课");
                    }else{
                            // In video mode, a tap on the video that is already loaded toggles
                            // that player instead of building a new one.
                            if(studyActivity.playMode==0){
                                AliLaoYuVideoPlayer videoPlayer= (AliLaoYuVideoPlayer) studyActivity.top_laoyu_video_mode.getCurrentPlayer();
                                //是否正在播放同一视频
                                boolean isSameVideo= CommonUtils.isSameVideo(videoPlayer,studyData.videoId,studyData.id);
                                if(isSameVideo){
                                    videoPlayer.togglePlay(false);
                                }else{
                                    //创建播放器逻辑
                                    studyActivity.videoModePlayLogic(studyData,false);
                                }
                            }else if(studyActivity.playMode==1){
                                // In audio mode, if this course's audio is the current one,
                                // playback is toggled only when the play state is nonzero.
                                // Otherwise the whole musicInfoArrayList is queued, starting at
                                // the index getPlayPos finds for this course id.
                                if(CommonUtils.isCurrentAudioPlaying(studyData.audio.url,studyData.audio.courseId)){
                                    if(AudioPlayerManager.getPlayState()!=0){
                                        AudioPlayerManager.togglePlay();
                                    }
                                }else{
                                    EventTracker.trackAudioPlay(studyData.audio.albumId,studyActivity.seriesId,studyActivity.packageId,studyData.id,studyData.audio.albumTitle,studyActivity.isTry);//audio 在没调用播放前上报
                                    AudioPlayerManager.playList(studyActivity.musicInfoArrayList,studyActivity.getPlayPos(studyActivity.musicInfoArrayList,studyData.id));//设置数据源，播放
                                }

                            }
                    }
                }
            }
        });
        holder.title.setText(itemData.title);
        // A startDate of zero or less counts as "no date" and hides the label.
        if(itemData.startDate>0){
            holder.startDate.setText(DateUtils.formatDate(itemData.startDate,"yyyy-MM-dd")+" 更新");
            holder.startDate.setVisibility(View.VISIBLE);
        }else{
            holder.startDate.setVisibility(View.GONE);
        }
        // Non-expandable mode writes isExpand=true back into the data item, so the group stays
        // marked open even if expandable is switched on later.
        if(!expandable){
            itemData.isExpand=true;
            holder.header.setVisibility(View.GONE);
        }else{
            // In trial mode the header stays visible but the indicator is hidden and the group is
            // forced open; no click or expansion listeners are attached below, so the group cannot
            // be collapsed.
            if(studyActivity.isTry){
                holder.header.setVisibility(View.VISIBLE);
                holder.indicator.setVisibility(View.INVISIBLE);
                itemData.isExpand=true;
                holder.dividerBottom.setVisibility(View.VISIBLE);
            }else{
                holder.header.setVisibility(View.VISIBLE);
                holder.indicator.setVisibility(View.VISIBLE);
                // The indicator uses rotation 0 when open and 180 when closed, the same values the
                // expansion listener applies.
                if (itemData.isExpand) {
                    holder.dividerBottom.setVisibility(View.VISIBLE);
                    holder.indicator.setRotation(0f);
                } else {
                    holder.dividerBottom.setVisibility(View.GONE);
                    holder.indicator.setRotation(180f);
                }
            }
        }
        // This sync is not animated, so a recycled layout snaps to the item's state without
        // replaying an animation.
        setLayoutExpanded(itemData.isExpand, holder.expansionLayout,false);
        if(!studyActivity.isTry&&expandable){
            final ViewHolder holder2=holder;
            holder.expansionLayout.setOnExpansionUpdateListener(new ExpandableLayout.OnExpansionUpdateListener() {
                @Override
                public void onExpansionUpdate(float expansionFraction, int state) {
                    // For state 2 the open look is applied and notifyDataSetChanged rebinds every
                    // row. Clearing animating keeps later state 2 callbacks from repeating that
                    // until state 0 or 3 sets it again.
                    if(2==state){
                        if(animating) {
                            holder2.indicator.setRotation(0f);
                            holder2.dividerBottom.setVisibility(View.VISIBLE);
                            notifyDataSetChanged();
                            animating=false;
                        }
                    }else if(1==state){
                        if(animating) {
                            holder2.indicator.setRotation(180f);
                            holder2.dividerBottom.setVisibility(View.GONE);
                            animating=false;
                        }
                    }else if(0==state){
                        animating=true;
                    }else if(3 == state){
                        animating=true;
                    }
                }
            });
            holder.header.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The new state is stored on the item before the animation starts, so any
                    // rebind during the animation already sees it; the activity receives the row
                    // position and the new state.
                    itemData.isExpand = !itemData.isExpand;
                    studyActivity.updateSelectOffset(position, itemData.isExpand);
                    setLayoutExpanded(itemData.isExpand, holder2.expansionLayout,true);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }


        return convertView;
    }

    /**
     * The layout is called only when the wanted state differs from its current one, so repeated
     * binds do not restart an expand or collapse.
     */
    private void setLayoutExpanded(boolean isExpanded, ExpandableLayout expandableLayout, boolean animated) {
        if (isExpanded && !expandableLayout.isExpanded()) {
            expandableLayout.expand(animated);
        } else if (!isExpanded && expandableLayout.isExpanded()) {
            expandableLayout.collapse(animated);
        }
    }
    /**
     * Caches the row's child views; it is stored as the convertView tag and read back when a row
     * is reused.
     */
    private static class ViewHolder {

        public TextView title;
        public ExpandableLayout expansionLayout;
        public LinearLayout header;
        public View divide;
        public View dividerBottom;
        public TextView startDate;
        public ImageView indicator;
        public FixRecyclerView container;

        public ViewHolder(View view) {
            title= (TextView) view.findViewById(R.id.tv_group_title);
            expansionLayout = (ExpandableLayout) view.findViewById(R.id.expansionLayout);
            header=(LinearLayout)view.findViewById(R.id.expansionHeader);
            divide=view.findViewById(R.id.avci_divide);
            dividerBottom=view.findViewById(R.id.avci_divide_bottom);
            startDate= (TextView) view.findViewById(R.id.tv_course_startdate);
            indicator= (ImageView) view.findViewById(R.id.headerIndicator);
            container= (FixRecyclerView) view.findViewById(R.id.lii_container);
        }
    }

    public void setResponse(GetVideoAudioDetailData.GetVideoAudioDetailResponse response) {
        this.response = response;
    }

    public void setExpandable(boolean expandable) {
        this.expandable = expandable;
    }
}
