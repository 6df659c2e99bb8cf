/*
 * Drives the lesson list of an audio study page. Each row is a text lesson with audio (type 0), a
 * text-only lesson (type 1) or an audio lesson (type 2), taken from the item's itemType. getView
 * inflates one layout per type and keeps one holder per type under its own tag key. It then fills
 * the row from the lesson, the global AudioPlayerManager state, the saved play positions and the
 * files already downloaded. Play clicks build a queue of every unlocked audio in the list with
 * getMusicList and start it at the row's lesson. Share clicks and analytics go through the hosting
 * StudyAudioActivity, which the parent's context must be.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.bean.AudioDataPositionBean;
import com.welrovex.jdxksuper.bean.AudioSerBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.TextAudioBean;
import com.welrovex.jdxksuper.net.data.GetAudioAlbumContentData;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * "图文音频" adapter，条目类型：
 * 0. 带音频的图文
 * 1. 图文
 * 2. 音频
 */
public class TextAudioAdapter extends BaseListAdapter<TextAudioBean> {

    /**
     * Shows the icon view on every row. The setter does not refresh the list, so rows change only
     * on their next getView.
     */
    private boolean editMode;
    /**
     * When set, getMusicList stamps each queued audio's albumType as "FREE" before playback.
     */
    private boolean freeOnly;

    /**
     * Compared with the text lesson id for types 0 and 1, and with the audio lesson id for type 2,
     * to place the last-study label. Its setter refreshes the list so the label moves at once.
     */
    private long playingCourseId = -1;

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public void setFreeOnly(boolean freeOnly) {
        this.freeOnly = freeOnly;
    }

    /**
     * Whether the page shows the try-for-free tip (album not bought, some lessons free).
     */
    private boolean showFreeTip;

    public void setShowFreeTip(boolean showFreeTip) {
        this.showFreeTip = showFreeTip;
    }

    public void setPlayingCourseId(long playingCourseId) {
        this.playingCourseId = playingCourseId;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TextAudioViewHolder holder = null;
        int type = getItemViewType(position);
        if (convertView != null) {
            // A recycled view built for another type has nothing stored under this type's key,
            // which leads to a fresh inflate below.
            holder = (TextAudioViewHolder) convertView.getTag(R.id.tag_text_audio_group + type);
        }
        if (holder == null) {
            if (type == 0) {
                convertView = View.inflate(parent.getContext(), R.layout.text_audio_item_one, null);
                holder = new TextAudioViewHolder(convertView);
                // Only type 0 has the play-state pill, which gets a light gray rounded background
                // with radius 30.
                GradientDrawable gradientDrawable = CommonUtils.createCornerDrawable("#FFF5F5F5", 30);
                holder.playStateLayout.setBackgroundDrawable(gradientDrawable);
            } else if (type == 1) {
                convertView = View.inflate(parent.getContext(), R.layout.text_audio_item_two, null);
                holder = new TextAudioViewHolder(convertView);
            } else if (type == 2) {
                convertView = View.inflate(parent.getContext(), R.layout.text_audio_item_three, null);
                holder = new TextAudioViewHolder(convertView);
            }
            // Every type gets the same white background with a 1dp orange border for the icon
            // view.
            GradientDrawable gradientDrawable = CommonUtils.createCornerDrawable("#FFFFFF", 2);
            gradientDrawable.setStroke(CommonUtils.dp2px(1), Color.parseColor("#FF6600"));
            ViewCompat.setBackground(holder.iconView, gradientDrawable);
            // The key is a base id plus the type, so holders of different layouts never mix even
            // if ListView passes in a view of another type.
            convertView.setTag(R.id.tag_text_audio_group + type, holder);
        }

        // The list must be hosted in StudyAudioActivity, because the cast fails for any other
        // context. Its share methods and album fields are used by the click listeners below.
        final StudyAudioActivity activity = (StudyAudioActivity) parent.getContext();
        final TextAudioBean item = getItem(position);
        // In edit mode the icon view shows on every row, whatever its type or lock state.
        if (editMode) {
            holder.iconView.setVisibility(View.VISIBLE);
        } else {
            holder.iconView.setVisibility(View.GONE);
        }
        // Type 0 is a text lesson with audio. Its lock state comes from the text lesson, while
        // timing, progress and files come from its audio.
        if (type == 0) {
            holder.titleText.setText(item.textCoursesBean.title);

            //上锁状态
            if (item.textCoursesBean.isLocked) {
                // A locked lesson hides every playback, download, last-study and share element,
                // and shows its start date as an update date in place of the duration.
                holder.titleText.setTextColor(Color.parseColor("#333333"));
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.playStateLayout.setVisibility(View.GONE);
                holder.downloadedBadge.setVisibility(View.GONE);
                holder.lastStudyText.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.GONE);
                holder.durationText.setText(DateUtils.formatDate(item.textCoursesBean.startDate, "yyyy-MM-dd 更新"));
            } else {
                holder.lockIcon.setVisibility(View.GONE);
                holder.playStateLayout.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.VISIBLE);

                // Listeners are set again on every bind because holders are recycled and must not
                // keep a previous row's lesson.
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        //分享
                        activity.itemShareLogic(item.textCoursesBean);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // One builder holds the date and duration line and the other holds the play-state
                // label.
                StringBuilder date4ShowSb = new StringBuilder();
                StringBuilder stateSb = new StringBuilder();
                //testView赋值，时间,时长，播放状态

                //查看当前是否存在存贮记录
                date4ShowSb.append(DateUtils.formatDate(item.textCoursesBean.startDate, "MM月dd日")).append(" | 时长 " + DateUtils.formatDuration(item.audioCoursesBean.audio.duration * 1000));

                // The audio duration is multiplied by 1000 before formatting, so 125 becomes
                // 125000. The saved position for this url and course id, if any, picks the label:
                // finished (已听完), a non-zero percent such as 已播45%, or play (播放) when the percent
                // is 0 or nothing is saved.
                AudioSerBean audioSerBean = AudioPlayerManager.getAudioSerBean();
                if (EmptyUtils.isNotEmpty(audioSerBean) && EmptyUtils.isNotEmpty(audioSerBean.getCachePos(item.audioCoursesBean.audio.url, item.audioCoursesBean.audio.courseId))) {
                    AudioDataPositionBean pos = audioSerBean.getCachePos(item.audioCoursesBean.audio.url, item.audioCoursesBean.audio.courseId);
                    if (pos.isComplet) {
                        stateSb.append("已听完");
                    } else {
                        int percent = pos.getPercent();
                        if (percent != 0) {
                            stateSb.append("已播" + percent + "%");
                        } else {
                            stateSb.append("播放");
                        }
                    }
                } else {
                    stateSb.append("播放");
                }
                holder.durationText.setText(date4ShowSb.toString());
                // The row whose audio is the player's current track is drawn in blue at full
                // opacity. While it plays, the label reads 暂停 (pause); otherwise it shows the
                // saved state.
                if (CommonUtils.isCurrentAudioPlaying(item.audioCoursesBean.audio.url, item.audioCoursesBean.audio.courseId)) {
                    holder.playStateIcon.setAlpha(1f);
                    holder.titleText.setTextColor(Color.parseColor("#0099ff"));
                    holder.playStateText.setTextColor(Color.parseColor("#0099ff"));
                    if (AudioPlayerManager.isPlaying()) {
                        holder.playStateIcon.setImageResource(R.drawable.text_audio_blue_pause);
                        holder.playStateText.setText("暂停");
                    } else {
                        holder.playStateIcon.setImageResource(R.drawable.text_audio_blue_play);
                        holder.playStateText.setText(stateSb.toString());
                    }
                    holder.playStateRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // Tapping the current track only toggles play and pause, and does
                            // nothing while the player's state is 0.
                            if (AudioPlayerManager.getPlayState() != 0) {
                                AudioPlayerManager.togglePlay();
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                } else {
                    // Other rows are dimmed to 0.6 alpha with gray state text, and the title turns
                    // a lighter gray when the lesson is marked.
                    holder.playStateIcon.setAlpha(0.6f);
                    holder.playStateIcon.setImageResource(R.drawable.text_audio_black);
                    holder.playStateText.setText(stateSb.toString());
                    holder.playStateText.setTextColor(Color.parseColor("#FF666666"));
                    if (item.textCoursesBean.hasMarked) {
                        holder.titleText.setTextColor(Color.parseColor("#666666"));
                    } else {
                        holder.titleText.setTextColor(Color.parseColor("#333333"));
                    }
                    holder.playStateRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            //埋点
                            EventTracker.trackAudioPlay(activity.albumId, activity.seriesId, activity.packageId, item.textCoursesBean.id, activity.data.title);
                            //获取播放到哪一首
                            ArrayList<MusicInfo> mMusicInfoList = getMusicList();
                            //起始播放位置
                            int startPlaying = 0;
                            // Finds this lesson in the queue by comparing the text lesson id with
                            // each audio's courseId. If none matches, playback starts from the
                            // first queued audio.
                            for (int i = 0; i < mMusicInfoList.size(); i++) {
                                MusicInfo musicInfo = mMusicInfoList.get(i);
                                if (item.textCoursesBean.id == musicInfo.courseId) {
                                    startPlaying = i;
                                    break;
                                }
                            }
                            AudioPlayerManager.playList(mMusicInfoList, startPlaying);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }

                //下载标示
                if (AudioFileUtils.getAudioFile(item.audioCoursesBean.audio.url, item.audioCoursesBean.audio.courseId).exists()) {
                    // The badge shows when the audio file for this url and course id already
                    // exists on disk.
                    holder.downloadedBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadedBadge.setVisibility(View.GONE);
                }

                // The last-study label marks the row whose text lesson id equals playingCourseId.
                if (playingCourseId == item.textCoursesBean.id) {
                    holder.lastStudyText.setVisibility(View.VISIBLE);
                } else {
                    holder.lastStudyText.setVisibility(View.GONE);
                }
            }
        } else if (type == 1) {
            // Type 1 is a text-only lesson, so it has no playback or download state. An unlocked
            // row shows its date and a title color taken from hasMarked.
            holder.titleText.setText(item.textCoursesBean.title);
            //上锁状态
            if (item.textCoursesBean.isLocked) {
                holder.titleText.setTextColor(Color.parseColor("#333333"));
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.shareButton.setVisibility(View.GONE);
                holder.lastStudyText.setVisibility(View.GONE);
                holder.durationText.setText(DateUtils.formatDate(item.textCoursesBean.startDate, "yyyy-MM-dd 更新"));
            } else {

                holder.lockIcon.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.VISIBLE);
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        //分享
                        activity.itemShareLogic(item.textCoursesBean);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                holder.durationText.setText(DateUtils.formatDate(item.textCoursesBean.startDate, "MM月dd日"));
                if (item.textCoursesBean.hasMarked) {
                    holder.titleText.setTextColor(Color.parseColor("#666666"));
                } else {
                    holder.titleText.setTextColor(Color.parseColor("#333333"));
                }

                if (playingCourseId == item.textCoursesBean.id) {
                    holder.lastStudyText.setVisibility(View.VISIBLE);
                } else {
                    holder.lastStudyText.setVisibility(View.GONE);
                }
            }
        } else if (type == 2) {
            // Type 2 is an audio lesson. Its title comes from the audio name and its lock state
            // from the audio lesson.
            holder.titleText.setText(item.audioCoursesBean.audio.name);

            //上锁状态
            if (item.audioCoursesBean.isLocked) {
                // A locked audio row also hides the toggle and default play icons, leaving only
                // the lock and the update date.
                holder.titleText.setTextColor(Color.parseColor("#333333"));
                holder.lockIcon.setVisibility(View.VISIBLE);
                holder.toggleButton.setVisibility(View.GONE);
                holder.shareButton.setVisibility(View.GONE);
                holder.defaultIcon.setVisibility(View.GONE);
                holder.downloadedBadge.setVisibility(View.GONE);
                holder.lastStudyText.setVisibility(View.GONE);
                holder.durationText.setText(DateUtils.formatDate(item.audioCoursesBean.startDate, "yyyy-MM-dd 更新"));
            } else {
                holder.shareButton.setVisibility(View.VISIBLE);
                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        //分享
                        activity.itemShareMusicLogic(item.audioCoursesBean);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

                // Unlike type 0, progress is appended to the duration line after " | ", and a zero
                // percent or a missing record adds nothing, giving for example "… | 时长 … | 已播45%".
                StringBuilder sb = new StringBuilder();
                //testView赋值，时间,时长，播放状态

                //查看当前是否存在存贮记录
                sb.append(DateUtils.formatDate(item.audioCoursesBean.startDate, "MM月dd日"));
                sb.append(" | 时长 " + DateUtils.formatDuration(item.audioCoursesBean.audio.duration * 1000));

                AudioSerBean asb = AudioPlayerManager.getAudioSerBean();
                if (EmptyUtils.isNotEmpty(asb) && EmptyUtils.isNotEmpty(asb.getCachePos(item.audioCoursesBean.audio.url, item.audioCoursesBean.audio.courseId))) {
                    AudioDataPositionBean pos = asb.getCachePos(item.audioCoursesBean.audio.url, item.audioCoursesBean.audio.courseId);
                    if (pos.isComplet) {
                        sb.append(" | 已听完");
                    } else {
                        int percent = pos.getPercent();
                        if (percent != 0)
                            sb.append(" | 已播" + percent + "%");
                    }
                }

                holder.durationText.setText(sb.toString());
                // For the current track, the toggle button replaces the default icon and shows
                // pause while playing and start otherwise. Tapping it toggles only when the play
                // state is not 0.
                if (CommonUtils.isCurrentAudioPlaying(item.audioCoursesBean.audio.url, item.audioCoursesBean.audio.courseId)) {
                    holder.titleText.setTextColor(Color.parseColor("#0099ff"));
                    holder.toggleButton.setVisibility(View.VISIBLE);
                    holder.defaultIcon.setVisibility(View.GONE);
                    holder.lockIcon.setVisibility(View.GONE);
                    if (AudioPlayerManager.isPlaying()) {
                        holder.toggleButton.setImageResource(R.drawable.audio_pause_icon);
                    } else {
                        holder.toggleButton.setImageResource(R.drawable.audio_start_icon);
                    }
                    holder.toggleButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if (AudioPlayerManager.getPlayState() != 0) {
                                AudioPlayerManager.togglePlay();
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                } else {
                    // Other rows show the default icon, which starts a new queue at this audio.
                    holder.lockIcon.setVisibility(View.GONE);
                    holder.toggleButton.setVisibility(View.GONE);
                    holder.defaultIcon.setVisibility(View.VISIBLE);
                    if (item.audioCoursesBean.hasMarked) {
                        holder.titleText.setTextColor(Color.parseColor("#666666"));
                    } else {
                        holder.titleText.setTextColor(Color.parseColor("#333333"));
                    }
                    holder.defaultIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            //埋点
                            EventTracker.trackAudioPlay(activity.albumId, activity.seriesId, activity.packageId, item.audioCoursesBean.id, activity.data.title);
                            //获取播放到哪一首
                            // The queue holds only unlocked lessons, so the row's lesson is looked up in it.
                            ArrayList<MusicInfo> queue = getMusicList();
                            // indexOf finds the very MusicInfo object that getMusicList added for
                            // this row, since the queue holds the items' own audio objects.
                            AudioPlayerManager.playList(queue, queue.indexOf(item.audioCoursesBean.audio));
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
                //下载标示
                if (AudioFileUtils.getAudioFile(item.audioCoursesBean.audio.url, item.audioCoursesBean.audio.courseId).exists()) {
                    holder.downloadedBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.downloadedBadge.setVisibility(View.GONE);
                }

                // The last-study check for audio rows uses the audio lesson id, not a text lesson
                // id.
                if (playingCourseId == item.audioCoursesBean.id) {
                    holder.lastStudyText.setVisibility(View.VISIBLE);
                } else {
                    holder.lastStudyText.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Builds the play queue from the adapter's items in list order. It keeps only rows that have
     * an audio lesson which is not locked, so text-only rows and locked lessons are skipped. It
     * returns null when the adapter has no items, and a possibly empty list otherwise. In freeOnly
     * mode the albumType is written onto each item's own MusicInfo, so the change stays on the
     * list data.
     */
    public ArrayList<MusicInfo> getMusicList() {
        ArrayList<MusicInfo> mMusicInfoList = null;
        List<TextAudioBean> list = getItems();
        if (EmptyUtils.isEmpty(list)) return null;
        mMusicInfoList = new ArrayList<MusicInfo>();
        for (int i = 0; i < list.size(); i++) {
            GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean item = list.get(i).audioCoursesBean;
            if (EmptyUtils.isNotEmpty(item) && !item.isLocked) {
                if (freeOnly)
                    item.audio.albumType = "FREE";
                mMusicInfoList.add(item.audio);
            }
        }
        return mMusicInfoList;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the item's itemType unchanged. ListView requires it to be 0, 1 or 2 to fit
        // getViewTypeCount.
        TextAudioBean item = getItem(position);
        return item.itemType;
    }

    @Override
    public int getViewTypeCount() {
        // Three layouts, matching the types handled in getView.
        return 3;
    }

    /**
     * One holder class serves all three layouts. findViewById returns null for any id a layout
     * lacks, so which fields are set depends on the type.
     */
    private static class TextAudioViewHolder {
        public TextView titleText;
        public TextView iconView;
        public FrameLayout downloadedBadge;
        public TextView durationText;
        public LinearLayout playStateLayout;
        public ImageView playStateIcon;
        public TextView playStateText;
        public TextView lastStudyText;
        public ImageView shareButton;
        public ImageView toggleButton;
        public ImageView defaultIcon;
        public ImageView lockIcon;
        public FrameLayout playStateRoot;

        public TextAudioViewHolder(View convertView) {
            titleText = (TextView) convertView.findViewById(R.id.tai_tv_name);
            iconView = (TextView) convertView.findViewById(R.id.try_tv_icon);
            downloadedBadge = (FrameLayout) convertView.findViewById(R.id.tai_have_downloaded);
            durationText = (TextView) convertView.findViewById(R.id.tai_tv_duration);
            playStateLayout = (LinearLayout) convertView.findViewById(R.id.tai_play_state);
            playStateIcon = (ImageView) convertView.findViewById(R.id.tai_iv_play_state);
            playStateText = (TextView) convertView.findViewById(R.id.tai_tv_play_state);
            lastStudyText = (TextView) convertView.findViewById(R.id.tai_tv_last_study);

            shareButton = (ImageView) convertView.findViewById(R.id.tai_share);
            toggleButton = (ImageView) convertView.findViewById(R.id.tai_iv_toggle);
            defaultIcon = (ImageView) convertView.findViewById(R.id.tai_iv_default);
            lockIcon = (ImageView) convertView.findViewById(R.id.tai_iv_lock);
            playStateRoot = (FrameLayout) convertView.findViewById(R.id.tai_play_state_root);
        }
    }
}
