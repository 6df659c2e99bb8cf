/*
 * Binds a list of collected items, each showing an optional subtitle, a title, a relative date,
 * and either an audio-play control or a "look" label. Tapping the row's look area plays the item's
 * audio if it has one, opens the recommendation screen for "REC" entries, and otherwise opens the
 * browse screen. The tap is also reported to the Sensors Data click tracker. Row views are
 * recycled through a holder kept in the view tag.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.activity.RecommendActivity;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.net.data.GetCollectListData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class CollectListAdapter extends BaseListAdapter<GetCollectListData.CollectListData.CollectDataBean> {

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        CollectHolder holder;
        if (convertView != null) {
            holder = (CollectHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.collect_list_item, null);
            holder = new CollectHolder(convertView);
            // The rounded background is applied only when a view is first inflated; recycled views
            // keep it.
            GradientDrawable backgroundGroundDrawable = CommonUtils.createCornerDrawable("#f5f5f5", 30f);
            ViewCompat.setBackground(holder.lookRoot, backgroundGroundDrawable);
            convertView.setTag(holder);
        }

        final GetCollectListData.CollectListData.CollectDataBean bean = getItem(position);
        GetCollectListData.CollectListData.ContentBean item = bean.item;

        // Without a subtitle, the subtitle view is hidden and the title's top margin grows to 15dp
        // to fill its place; otherwise the margin is 4dp. The margin is set in both branches so
        // recycled rows don't keep the other case's value.
        if (TextUtils.isEmpty(item.subtitle)) {
            holder.albumTitle.setVisibility(View.GONE);
            LinearLayout.LayoutParams courseTitleParams = (LinearLayout.LayoutParams) holder.courseTitle.getLayoutParams();
            courseTitleParams.topMargin = CommonUtils.dp2px(15f);
        } else {
            holder.albumTitle.setText(item.subtitle);
            holder.albumTitle.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams courseTitleParams = (LinearLayout.LayoutParams) holder.courseTitle.getLayoutParams();
            courseTitleParams.topMargin = CommonUtils.dp2px(4f);
        }
        holder.courseTitle.setText(item.title);

        if (DateUtils.isToday(bean.createTime)) {
            holder.time.setText("今天");
        } else if (DateUtils.isToday(bean.createTime + 24 * 60 * 60 * 1000)) {
            holder.time.setText("昨天");
        } else {
            holder.time.setText(DateUtils.formatDate(bean.createTime, "yyyy年MM月dd日"));
        }

        // An item with audio shows the play control instead of the look text.
        if (EmptyUtils.isNotEmpty(bean.item.audio)) {
            holder.audioPlay.setVisibility(View.VISIBLE);
            holder.lookText.setVisibility(View.GONE);
        } else {
            holder.audioPlay.setVisibility(View.GONE);
            holder.lookText.setVisibility(View.VISIBLE);
        }

        // The listener is set again on each bind so that it captures this row's bean rather than
        // the one a recycled view was last bound to.
        holder.lookRoot.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Audio takes priority over type: the single track is wrapped in a
                        // one-element list and played from index 0.
                        if (bean.item != null && EmptyUtils.isNotEmpty(bean.item.audio)) {
                            ArrayList<MusicInfo> musicInfos = new ArrayList<>(1);
                            musicInfos.add(bean.item.audio);
                            AudioPlayerManager.playList(musicInfos, 0);
                        } else if ("REC".equalsIgnoreCase(bean.type)) {
                            RecommendActivity.actionToRecommendActivity(parent.getContext(), bean.item.recId);
                        } else {
                            BrowseActivity.startBrowseActivityByType(parent.getContext(), bean.item.courseId, bean.item.albumId, bean.item.title, bean.item.subtitle, "课程", "fromCollect", "普通课", "AUDIO");
                        }
                        // The click is reported after the navigation or playback call.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }
        );

        return convertView;
    }

    public static class CollectHolder {
        public LinearLayout audioPlay;
        public FrameLayout lookRoot;
        public TextView lookText;
        public TextView time;
        public TextView albumTitle;
        public TextView courseTitle;

        public CollectHolder(View root) {
            audioPlay = (LinearLayout) root.findViewById(R.id.cli_audio_play);
            lookRoot = (FrameLayout) root.findViewById(R.id.cli_look_root);
            lookText = (TextView) root.findViewById(R.id.cli_text_look);
            time = (TextView) root.findViewById(R.id.cli_time);
            albumTitle = (TextView) root.findViewById(R.id.cli_album_title);
            courseTitle = (TextView) root.findViewById(R.id.cli_course_title);
        }

    }
}
