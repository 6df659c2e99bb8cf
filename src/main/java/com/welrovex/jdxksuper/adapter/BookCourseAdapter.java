/*
 * Binds a list of book entries into rows. A row whose first course has audio shows that course as
 * a card with title, subtitle, duration, points badge and play button; otherwise the first course
 * is a bold title line. Each later course becomes a divider plus a title line. Callers fill the
 * adapter with setItemsAndType, setAlbumId and setVip. The membership held in vip, together with
 * whether a row's first course is free, decides the badge text and whether each click opens
 * BrowseActivity and broadcasts a start-study intent, starts or toggles playback through
 * AudioPlayerManager, or shows an expiry dialog or toast. During binding, findCourse numbers the
 * audio courses so the play button can start the queue built by getMusicList or getFreeMusicList
 * at that course.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.bean.AudioDataPositionBean;
import com.welrovex.jdxksuper.bean.AudioNoSerBean;
import com.welrovex.jdxksuper.bean.AudioSerBean;
import com.welrovex.jdxksuper.bean.BookVerifyBean;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.global.BookVipExpiredDialog;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class BookCourseAdapter extends BaseAdapter {

    /**
     * The adapter's own list, refilled by setItemsAndType. getView, findCourse and the play
     * handlers all read it, so its order defines both row positions and the queue indexes stamped
     * by findCourse.
     */
    private ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem> items = new ArrayList<>();
    /**
     * Click handlers read this field when clicked rather than capturing it at bind time, so a
     * later setAlbumId reaches rows that are already shown.
     */
    private long albumId;
    /**
     * Passed unchanged to BrowseActivity. setItemsAndType updates it even when its item list is
     * null.
     */
    private String albumType;
    /**
     * A null vip and one with hasExpired set both count as no active membership. Bind code reads
     * it for the badge, and every click handler reads it again at click time.
     */
    private BookVip vip;
    /**
     * Card backgrounds cycled by row position modulo 5, so position 7 uses the third drawable and
     * position 10 uses the first.
     */
    private int  bgDrawableIds[] = {
            R.drawable.bg_book_course_item1,
            R.drawable.bg_book_course_item2,
            R.drawable.bg_book_course_item3,
            R.drawable.bg_book_course_item4,
            R.drawable.bg_book_course_item5
    };

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Same bounds as the backing ArrayList: positions must lie in 0..getCount()-1.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it names a row slot rather than a book entry, and it
        // means something else once the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view;
        final CourseViewHolder viewHolder;
        // Inflation and one-time setup run only for a fresh row. A recycled row reuses the holder
        // stored in its tag, so nothing set in this branch may depend on the item at position.
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.item_book_courses_list, null);
            viewHolder = new CourseViewHolder();
            viewHolder.itemsContainer = (LinearLayout) view.findViewById(R.id.ibcl_ll_items);
            viewHolder.videoContainer = (LinearLayout) view.findViewById(R.id.ibcl_ll_video);
            viewHolder.videoBg = (RoundedImageView) view.findViewById(R.id.ibcl_ll_video_bg);
            viewHolder.videoBg.setCornerRadius(CommonUtils.dp2px(8));
            //宽为容器宽-左右padding
            int[] didi = CommonUtils.getScreenSize();
            int width = didi[0] - CommonUtils.dp2px(20) * 2;
            //图片高为宽乘以（106/280）
            int height = width * 106 / 280;
            // The minimum height is the image height plus 5dp above and below. Example: with a
            // 1080 px screen and dp2px(20) = 60, width is 1080 - 120 = 960. Height is 960 * 106 /
            // 280 = 363 after integer division. With dp2px(5) = 15, the minimum height is 363 + 30
            // = 393.
            int padding = height + CommonUtils.dp2px(5) * 2;
            viewHolder.videoContainer.setMinimumHeight(padding);
            RelativeLayout courseContent = (RelativeLayout) view.findViewById(R.id.ibcl_ll_content);
            // Background of the content area: white, 8dp corners and a 5dp shaded edge. It is
            // built once per row view because it does not depend on the item.
            RoundCornerDrawable drawable = new RoundCornerDrawable(Color.WHITE);
            drawable.setType(0);
            drawable.setCorner(CommonUtils.dp2px(8));
            drawable.setShaderWidth(CommonUtils.dp2px(5));
            drawable.setShaderColors(Color.parseColor("#55EBEDEF"), parent.getContext().getResources().getColor(R.color.page_bg_color));
            courseContent.setBackgroundDrawable(drawable);
            viewHolder.titleView = (TextView) view.findViewById(R.id.ibcl_tv_title);
            viewHolder.timeView = (TextView) view.findViewById(R.id.ibcl_tv_time);
            viewHolder.pointsView = (TextView) view.findViewById(R.id.ibcl_tv_point);
            viewHolder.playIcon = (ImageView) view.findViewById(R.id.ibcl_iv_play_state);
            viewHolder.playStateFrame = (LinearLayout) view.findViewById(R.id.ibcl_frame_play_state);
            viewHolder.playStateText = (TextView) view.findViewById(R.id.ibcl_tv_play_state);
            viewHolder.vipView = (TextView) view.findViewById(R.id.ibcl_tv_vip);
            viewHolder.descView = (TextView) view.findViewById(R.id.ibcl_tv_desc);
            viewHolder.lineTop = (ImageView) view.findViewById(R.id.ibcl_line_top);
            viewHolder.lineBottom = (ImageView) view.findViewById(R.id.ibcl_line_bottom);
            viewHolder.pointIcon = (ImageView) view.findViewById(R.id.ibcl_point);
            // Timeline dot: a #FFC7CAD0 fill ringed by a 2dp white stroke.
            RoundCornerDrawable pdrawable = new RoundCornerDrawable(Color.parseColor("#FFC7CAD0"));
            pdrawable.setStrokeWidth(CommonUtils.dp2px(2));
            pdrawable.setStrokeColor(Color.WHITE);
            viewHolder.pointIcon.setImageDrawable(pdrawable);
            // Storing the holder in the tag is what lets the recycling branch find these views
            // again without new lookups.
            view.setTag(viewHolder);
        }else{
            view = convertView;
            viewHolder = (CourseViewHolder) view.getTag();
        }
        // Sub-course views are added anew on every bind, so the container is emptied first;
        // without this a recycled row would keep the previous item's lines. The card stays hidden
        // until the first course proves to have audio.
        viewHolder.itemsContainer.removeAllViews();
        viewHolder.videoContainer.setVisibility(View.GONE);
        // INVISIBLE rather than GONE hides the connector under the last row but keeps its space,
        // so the last row is laid out like the others.
        if(position == getCount() - 1){
            viewHolder.lineBottom.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.lineBottom.setVisibility(View.VISIBLE);
        }

        final ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean> courses = items.get(position).courses;

        // A row's free status comes from its first course only, and an empty course list counts as
        // not free. It lives on the holder because the click handlers read viewHolder.isFree when
        // clicked, and a recycled holder always carries the flag of the row it currently shows.
        if(courses.size() > 0 && courses.get(0).isFree){
            viewHolder.isFree = true;
        } else {
            viewHolder.isFree = false;
        }

        // The badge is hidden for an active member. Otherwise it shows "免费试听" on a free row and
        // "会员专享" on any other row.
        if (vip != null && !vip.hasExpired){
            viewHolder.vipView.setVisibility(View.GONE);
        } else {
            viewHolder.vipView.setVisibility(View.VISIBLE);
            if(viewHolder.isFree){
                viewHolder.vipView.setBackgroundDrawable(ContextCompat.getDrawable(parent.getContext(),R.drawable.bg_book_course_free));
                viewHolder.vipView.setText("免费试听");
            } else {
                viewHolder.vipView.setBackgroundDrawable(ContextCompat.getDrawable(parent.getContext(),R.drawable.bg_book_course_vip));
                viewHolder.vipView.setText("会员专享");
            }
        }

        // Course 0 becomes either a bold title line or, when it has audio, the card. Every later
        // course adds a divider and then a title line to itemsContainer.
        for (int i = 0; i < courses.size(); i++) {
            final GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean course = courses.get(i);
            if(i == 0){
                //音频
                if(course.audio == null){
                    viewHolder.videoContainer.setVisibility(View.GONE);
                    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                    final View itemView = inflater.inflate(R.layout.item_book_course_items, null);
                    LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    itemView.setLayoutParams(itemViewParams);
                    viewHolder.itemsContainer.addView(itemView, itemViewParams);
                    TextView itemTitle = (TextView) itemView.findViewById(R.id.ibci_tv_title);
                    itemTitle.getPaint().setFakeBoldText(true);
                    itemTitle.setText(course.title);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // Access rule used by every handler: the click is blocked when there
                            // is no active membership and the row is not free. A vip whose plan
                            // has expired gets the renewal dialog, while a null vip only gets a
                            // toast.
                            if((vip == null || vip.hasExpired) && !viewHolder.isFree){
                                if(vip != null) {
                                    BookVipExpiredDialog dialog = new BookVipExpiredDialog(parent.getContext(), vip);
                                    dialog.show();
                                } else {
                                    T.showShort(parent.getContext(), "会员资格已到期，请进入会员中心续期");
                                }
                            } else {
                                // After opening the page, a start-study broadcast carries the
                                // album id, course id and type "BOOK". The url extra is added only
                                // if course.audio is non-null when clicked.
                                BrowseActivity.startBrowseActivity(itemView.getContext(), course.id, albumId, albumType, course.title, "听好书", "普通课", "BOOK");
                                //发送广播
                                Intent studyData = new Intent();
                                studyData.setAction("com.welrovex.jdxk.startstudy");
                                studyData.putExtra("albumId",albumId);
                                studyData.putExtra("courseId",course.id);
                                studyData.putExtra("type","BOOK");
                                if(course.audio != null){
                                    studyData.putExtra("url",course.audio.url);
                                }
                                itemView.getContext().sendBroadcast(studyData);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                } else {
                    viewHolder.videoContainer.setVisibility(View.VISIBLE);
                    int itemIndex=position%5;
                    viewHolder.videoBg.setImageDrawable( ContextCompat.getDrawable(parent.getContext(),bgDrawableIds[itemIndex]));
                    viewHolder.videoContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // A blocked click returns early, so it neither opens the player page
                            // nor sends the study broadcast; only the analytics call runs.
                            if((vip == null || vip.hasExpired) && !viewHolder.isFree){
                                if(vip != null){
                                    BookVipExpiredDialog dialog = new BookVipExpiredDialog(parent.getContext(), vip);
                                    dialog.show();
                                } else {
                                    T.showShort(parent.getContext(), "会员资格已到期，请进入会员中心续期");
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            } else if(vip != null && !vip.hasExpired){
                                BrowseActivity.audioStartBrowseActivity(viewHolder.videoContainer.getContext(), course.id, albumId, albumType, course.title, BrowseActivity.genSensorsContentByAlbumType("BOOK"), BrowseActivity.genSensorsTypeByAlbumType("BOOK"), "BOOK", getMusicList(items));
                            } else {
                                BrowseActivity.audioStartBrowseActivity(viewHolder.videoContainer.getContext(), course.id, albumId, albumType, course.title, BrowseActivity.genSensorsContentByAlbumType("BOOK"), BrowseActivity.genSensorsTypeByAlbumType("BOOK"), "BOOK", getFreeMusicList(items));
                            }
                            //发送广播
                            Intent studyData = new Intent();
                            studyData.setAction("com.welrovex.jdxk.startstudy");
                            studyData.putExtra("albumId",albumId);
                            studyData.putExtra("courseId",course.id);
                            studyData.putExtra("type","BOOK");
                            if(course.audio != null){
                                studyData.putExtra("url",course.audio.url);
                            }
                            viewHolder.videoContainer.getContext().sendBroadcast(studyData);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    viewHolder.titleView.setText(course.title);
                    if(TextUtils.isEmpty(course.subtitle)){
                        viewHolder.descView.setVisibility(View.GONE);
                    } else {
                        viewHolder.descView.setVisibility(View.VISIBLE);
                        viewHolder.descView.setText(course.subtitle);
                    }
                    // The duration is multiplied by 1000 before formatting, so a duration of 95 is
                    // passed as 95000.
                    viewHolder.timeView.setText("时长: " + DateUtils.formatDuration(course.audio.duration * 1000));

                    // Player state is read only while binding, so the points badge and the play
                    // label change only when the row is bound again, for example through refresh
                    // or setVip.
                    final AudioSerBean playerMusicInfo = AudioPlayerManager.getAudioSerBean();
                    final BookVerifyBean bookVerifyBean;
                    // Since course 0 has audio here, findCourse returns this same course. Along
                    // the way it sets the course's indexList and freeIndexList, which the play
                    // button's handler reads later.
                    final GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean currentCourse = findCourse(position);
                    AudioNoSerBean playerNoSerBean = AudioPlayerManager.getAudioNoSerBean();
                    // Verification data is looked up only when AudioPlayerManager holds an
                    // AudioNoSerBean. Otherwise bookVerifyBean stays null and only the course's
                    // own points fields decide the badge.
                    if(EmptyUtils.isNotEmpty(playerNoSerBean)){
                        bookVerifyBean = playerNoSerBean.getBookVerify(currentCourse.audio.courseId);
                    } else {
                        bookVerifyBean = null;
                    }
                    // The badge shows if any of the three counts is positive. Priority is the
                    // player's verify record, then the course's pointsGot, then pointsLeft.
                    // Example: verify 0, pointsGot 5, pointsLeft 10 gives "已获得5积分" in #FF0099FF;
                    // verify 0, pointsGot 0, pointsLeft 10 gives "收听可得10积分" in #BBBBBB.
                    if(((bookVerifyBean != null && bookVerifyBean.pointsGot > 0) || currentCourse.audio.pointsLeft > 0 || currentCourse.audio.pointsGot > 0)){
                        viewHolder.pointsView.setVisibility(View.VISIBLE);
                        if(bookVerifyBean != null && bookVerifyBean.pointsGot > 0){
                            viewHolder.pointsView.setText("已获得" + bookVerifyBean.pointsGot + "积分");
                            viewHolder.pointsView.setTextColor(Color.parseColor("#FF0099FF"));
                            // Each branch builds a fresh bordered drawable, so no two rows share a
                            // badge background.
                            RoundCornerDrawable tbdrawable = new RoundCornerDrawable(Color.WHITE);
                            tbdrawable.setType(0);
                            tbdrawable.setCorner(CommonUtils.dp2px(2));
                            tbdrawable.setStrokeWidth(CommonUtils.dp2px(1));
                            tbdrawable.setStrokeColor(Color.parseColor("#FF0099FF"));
                            viewHolder.pointsView.setBackgroundDrawable(tbdrawable);
                        } else if(currentCourse.audio.pointsGot > 0){
                            viewHolder.pointsView.setText("已获得" + currentCourse.audio.pointsGot + "积分");
                            viewHolder.pointsView.setTextColor(Color.parseColor("#FF0099FF"));
                            RoundCornerDrawable tbdrawable = new RoundCornerDrawable(Color.WHITE);
                            tbdrawable.setType(0);
                            tbdrawable.setCorner(CommonUtils.dp2px(2));
                            tbdrawable.setStrokeWidth(CommonUtils.dp2px(1));
                            tbdrawable.setStrokeColor(Color.parseColor("#FF0099FF"));
                            viewHolder.pointsView.setBackgroundDrawable(tbdrawable);
                        } else {
                            viewHolder.pointsView.setText("收听可得" + currentCourse.audio.pointsLeft + "积分");
                            viewHolder.pointsView.setTextColor(Color.parseColor("#BBBBBB"));
                            RoundCornerDrawable tbdrawable = new RoundCornerDrawable(Color.WHITE);
                            tbdrawable.setType(0);
                            tbdrawable.setCorner(CommonUtils.dp2px(2));
                            tbdrawable.setStrokeWidth(CommonUtils.dp2px(1));
                            tbdrawable.setStrokeColor(Color.parseColor("#DDDDDD"));
                            viewHolder.pointsView.setBackgroundDrawable(tbdrawable);
                        }
                    } else {
                        viewHolder.pointsView.setVisibility(View.GONE);
                    }
                    // Progress label: "已听完" when the cached position is complete and "已听N%" for a
                    // nonzero percent. It is "播放" when there is no player bean, no cached position
                    // for this URL and course id, or the percent is 0.
                    SpannableStringBuilder ssNormal = new SpannableStringBuilder();
                    if(EmptyUtils.isNotEmpty(playerMusicInfo)){
                        final AudioDataPositionBean temp = playerMusicInfo.getCachePos(currentCourse.audio.url, currentCourse.audio.courseId);
                        if(EmptyUtils.isNotEmpty(temp)){
                            if(temp.isComplet){
                                ssNormal.append("已听完");
                            } else {
                                int percent = temp.getPercent();
                                if(percent != 0){
                                    ssNormal.append("已听" + percent + "%");
                                } else {
                                    ssNormal.append("播放");
                                }
                            }
                        } else {
                            ssNormal.append("播放");
                        }
                    } else {
                        ssNormal.append("播放");
                    }
                    // Only the row of the current track can show the pause state, and only while
                    // the player reports playing. A paused current track falls back to the
                    // progress label and the bordered normalBg.
                    if(CommonUtils.isCurrentAudioPlaying(currentCourse.audio.url, currentCourse.audio.courseId)){
                        if(AudioPlayerManager.isPlaying()){
                            viewHolder.playStateText.setText("暂停");
                            viewHolder.playIcon.setImageResource(R.drawable.icon_book_course_player_pause);
                            viewHolder.playStateText.setTextColor(0xFFFFFFFF);
                            viewHolder.playStateFrame.setBackground(viewHolder.playingBg);
                        } else {
                            viewHolder.playStateText.setText(ssNormal);
                            viewHolder.playIcon.setImageResource(R.drawable.icon_book_course_player_play);
                            viewHolder.playStateText.setTextColor(Color.parseColor("#0099ff"));
                            viewHolder.playStateFrame.setBackgroundDrawable(viewHolder.normalBg);
                        }
                        viewHolder.playStateFrame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                // && binds tighter than ||, so this reads as (active member) or
                                // (free row). The toggle happens only when getPlayState() is
                                // nonzero; otherwise the tap does nothing besides analytics.
                                if(vip != null && !vip.hasExpired || viewHolder.isFree){
                                    if(AudioPlayerManager.getPlayState() != 0){
                                        AudioPlayerManager.togglePlay();
                                    }
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    } else {
                        viewHolder.playStateText.setText(ssNormal);
                        viewHolder.playIcon.setImageResource(R.drawable.icon_book_course_player_play);
                        viewHolder.playStateText.setTextColor(Color.parseColor("#0099ff"));
                        viewHolder.playStateFrame.setBackgroundDrawable(viewHolder.normalBg);
                        // A row that is not the current track starts a new queue at this course.
                        // Members use indexList into getMusicList and free rows use freeIndexList
                        // into getFreeMusicList, both set by findCourse during this bind.
                        viewHolder.playStateFrame.setOnClickListener(new View.OnClickListener() {
                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v) {
                                if(vip != null && !vip.hasExpired){
                                    AudioPlayerManager.playList(getMusicList(items), currentCourse.indexList);
                                } else if(viewHolder.isFree){
                                    AudioPlayerManager.playList(getFreeMusicList(items), currentCourse.freeIndexList);
                                } else {
                                    if(vip != null) {
                                        BookVipExpiredDialog dialog = new BookVipExpiredDialog(v.getContext(), vip);
                                        dialog.show();
                                    } else {
                                        T.showShort(parent.getContext(), "会员资格已到期，请进入会员中心续期");
                                    }
                                }
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }
                }
            } else {
                View line = new View(parent.getContext());
                line.setBackgroundColor(Color.parseColor("#E3E4E7"));
                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                // The divider under course 0 has 5dp margins on both sides. Dividers between later
                // courses are inset 25dp on the left.
                if(i > 1){
                    lineParams.leftMargin = CommonUtils.dp2px(25);
                    lineParams.rightMargin = CommonUtils.dp2px(5);
                } else {
                    lineParams.leftMargin = CommonUtils.dp2px(5);
                    lineParams.rightMargin = CommonUtils.dp2px(5);
                }
                line.setLayoutParams(lineParams);
                viewHolder.itemsContainer.addView(line, lineParams);
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                final View itemView = inflater.inflate(R.layout.item_book_course_items, null);
                LinearLayout.LayoutParams itemViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemView.setLayoutParams(itemViewParams);
                viewHolder.itemsContainer.addView(itemView, itemViewParams);
                TextView itemTitle = (TextView) itemView.findViewById(R.id.ibci_tv_title);
                // Unlike the first-course line, later titles are not made bold.
                itemTitle.setText(course.title);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if((vip == null || vip.hasExpired) && !viewHolder.isFree){
                            if(vip != null) {
                                BookVipExpiredDialog dialog = new BookVipExpiredDialog(itemView.getContext(), vip);
                                dialog.show();
                            } else {
                                T.showShort(parent.getContext(), "会员资格已到期，请进入会员中心续期");
                            }
                        } else {
                            // Opening follows the same access rule and the same start-study
                            // broadcast as the first-course title line.
                            BrowseActivity.startBrowseActivity(itemView.getContext(), course.id, albumId, albumType, course.title, "听好书", "普通课", "BOOK");
                            //发送广播
                            Intent studyData = new Intent();
                            studyData.setAction("com.welrovex.jdxk.startstudy");
                            studyData.putExtra("albumId",albumId);
                            studyData.putExtra("courseId",course.id);
                            studyData.putExtra("type","BOOK");
                            if(course.audio != null){
                                studyData.putExtra("url",course.audio.url);
                            }
                            itemView.getContext().sendBroadcast(studyData);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
        return view;
    }

    /**
     * albumType is set even when items is null. Only a non-null list replaces the contents and
     * triggers a rebind; its elements are copied into the adapter's own list, so later changes to
     * the caller's list do not show until it is passed in again.
     */
    public void setItemsAndType(ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem> items, String albumType){
        this.albumType = albumType;
        if(items != null){
            this.items.clear();
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void setAlbumId(long albumId){
        // No rebind is needed, because handlers read albumId when clicked.
        this.albumId = albumId;
    }

    public void refresh(){
        // Rebinds every visible row, so play state, progress and points are read from
        // AudioPlayerManager again.
        notifyDataSetChanged();
    }

    /**
     * Views are looked up once per row view; isFree is the only per-row state and is overwritten
     * on every bind.
     */
    private class CourseViewHolder{
        private RoundedImageView videoBg;
        private LinearLayout videoContainer;
        private LinearLayout itemsContainer;
        private TextView titleView;
        private ImageView playIcon;
        private LinearLayout playStateFrame;
        private TextView playStateText;
        private TextView pointsView;
        /**
         * Play-button backgrounds: solid #0099ff while this row's audio plays, and white with a
         * 1dp #0099ff border otherwise. Each holder owns its own pair.
         */
        private RoundCornerDrawable playingBg = new RoundCornerDrawable(Color.parseColor("#0099ff"));
        private RoundCornerDrawable normalBg = new RoundCornerDrawable(Color.WHITE);
        private TextView vipView;
        private TextView descView;
        private TextView timeView;
        private ImageView lineTop;
        private ImageView lineBottom;
        private ImageView pointIcon;
        private boolean isFree = false;

        public CourseViewHolder(){
            // The border is set once per holder here instead of on every bind.
            normalBg.setStrokeWidth(CommonUtils.dp2px(1));
            normalBg.setStrokeColor(Color.parseColor("#0099ff"));
        }
    }

    /**
     * Returns the first course with audio in the item at position, or null if that item has none.
     * On the way it numbers courses across all items. indexList counts every course with audio in
     * item order, so it matches that course's entry in the list getMusicList builds. freeIndexList
     * counts only courses with audio in items whose first course is free, as getFreeMusicList does.
     */
    private GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean findCourse(int position){
        // Running counters: index counts every audio course seen so far, freeIndex only those in
        // rows whose first course is free.
        int index = 0;
        int freeIndex = 0;
        for(int i = 0;i<items.size();i++){
            for (GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean course : items.get(i).courses){
                if(course.audio != null){
                    // Free status is taken from the item's first course, as in getView and
                    // getFreeMusicList, so freeIndex numbers audio in the same order that list
                    // uses.
                    if(items.get(i).courses.get(0).isFree){
                        course.freeIndexList = freeIndex;
                        freeIndex++;
                    }
                    // freeIndexList is set before this check, so the returned course carries both
                    // numbers. Counting stops here, so courses in later items are left unnumbered
                    // by this call.
                    if(position == i){
                        course.indexList = index;
                        return course;
                    }
                    index++;
                }
            }
        }
        // Reached when the row at position has no course with audio, or position lies past the end
        // of the list.
        return null;
    }

    /**
     * Queue for non-members: the audio of every course in items whose first course is free, in
     * item order and then course order. Example: A (free, 2 audio), B (not free, 1 audio), C
     * (free, 1 audio) gives A1, A2, C1.
     */
    public ArrayList<MusicInfo> getFreeMusicList(ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem> items){
        ArrayList<MusicInfo> list = new ArrayList<>();
        ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean> courses ;
        GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean course;
        for(GetHomePageData.HomePageData.BookBean.BookBeanItem item : items){
            courses = item.courses;
            // Skipping items with no courses also keeps courses.get(0) below from running on an
            // empty list.
            if(EmptyUtils.isEmpty(courses)){
                continue;
            }
            for(int i = 0;i < courses.size();i++){
                course = courses.get(i);
                if(!EmptyUtils.isEmpty(course.audio) && courses.get(0).isFree){
                    list.add(course.audio);
                }
            }
        }
        return list;
    }

    /**
     * Queue for active members: the audio of every course in every item, in order, so a course's
     * indexList from findCourse is its position here.
     */
    public ArrayList<MusicInfo> getMusicList(ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem> items){
        ArrayList<MusicInfo> list = new ArrayList<>();
        ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean> courses ;
        GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean course;
        for(GetHomePageData.HomePageData.BookBean.BookBeanItem item : items){
            courses = item.courses;
            if(EmptyUtils.isEmpty(courses)){
                continue;
            }
            for(int i = 0;i < courses.size();i++){
                course = courses.get(i);
                if(!EmptyUtils.isEmpty(course.audio)){
                    list.add(course.audio);
                }
            }
        }
        return list;
    }

    public void setVip(BookVip vip) {
        // Rebinds so the badges show the new membership; click handlers already read vip when
        // clicked.
        this.vip = vip;
        notifyDataSetChanged();
    }
}
