/*
 * Feeds a ListView with book cards that show a square cover, the title, a new badge, listening
 * progress and a play button wired to AudioPlayerManager. setBooks replaces the list and sets
 * loaded, which makes findCourse pick each book's shown course by markCourseId; after resetLoaded
 * it picks the course in the player's album cache instead. getView uses the chosen course for the
 * description, the progress label and the play button. A play click either toggles the current
 * audio or starts a playlist from getAllMusic or getFreeMusic, depending on playAll. Opening a
 * book's detail reads bookIds by list position, so setBookIds must supply ids in the same order as
 * the books.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BookDetailV2Activity;
import com.welrovex.jdxksuper.activity.ShareReadBookActivity;
import com.welrovex.jdxksuper.bean.AlbumCacheBean;
import com.welrovex.jdxksuper.bean.AudioDataPositionBean;
import com.welrovex.jdxksuper.bean.AudioSerBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.helper.CardPressListener;
import com.welrovex.jdxksuper.helper.CoverTransformation;
import com.welrovex.jdxksuper.helper.PressEffectListener;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class BookListAdapter extends BaseAdapter {

    /**
     * setBooks replaces the contents of this list rather than keeping the caller's list.
     */
    private final ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem> books=new ArrayList<>();
    /**
     * The flag is true after setBooks and false after resetLoaded, and it selects how findCourse
     * picks the shown course.
     */
    private boolean loaded;
    /**
     * detailListener indexes this array by list position, so it must be at least as long as books
     * and in the same order.
     */
    private long[] bookIds;
    /**
     * The play listeners read this at click time, so a change takes effect on the next click
     * without a redraw.
     */
    private boolean playAll=false;//是否全部播放

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list does.
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        BookViewHolder viewHolder;
        View bookIndexItem;
        // Views are built once per recycled row, and listeners that depend only on the holder are
        // attached here. Per-book data is bound below on every call.
        if (convertView == null) {
            viewHolder = new BookViewHolder();
            bookIndexItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_book_index_list, null);
            // Row height is the square card's side plus 30dp below it. With a 1080px screen at 3px
            // per dp, that is 960 + 90 = 1050.
            bookIndexItem.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(20) * 2 + CommonUtils.dp2px(30))));
            FrameLayout contentLayout= (FrameLayout) bookIndexItem.findViewById(R.id.ibil_rl_content);//背景图
            contentLayout.getLayoutParams().height=CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(20) * 2;
            // The card background is white with 12dp corners and a 0.5dp stroke.
            RoundCornerDrawable drawable=new RoundCornerDrawable(Color.WHITE);
            drawable.setType(0);
            drawable.setCorner(CommonUtils.dp2px(12));
            drawable.setStrokeWidth(CommonUtils.dp2px(0.5f));
            drawable.setStrokeColor(Color.parseColor("#0715213C"));
            contentLayout.setBackground(drawable);
            contentLayout.setOnTouchListener(new CardPressListener());
            viewHolder.cover = (RoundedImageView) bookIndexItem.findViewById(R.id.ibil_iv_cover);//封面
            viewHolder.cover.getLayoutParams().height=(CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(20) * 2);
            // The cover gets 13dp on all four corner indexes. The mask below gets 12dp only on
            // indexes 2 and 3.
            viewHolder.cover.setCornerRadius(0,CommonUtils.dp2px(13));
            viewHolder.cover.setCornerRadius(1,CommonUtils.dp2px(13));
            viewHolder.cover.setCornerRadius(2,CommonUtils.dp2px(13));
            viewHolder.cover.setCornerRadius(3,CommonUtils.dp2px(13));
            viewHolder.shareButton = (ImageView) bookIndexItem.findViewById(R.id.ibil_iv_share);//分享按钮
            viewHolder.playButton = (ImageView) bookIndexItem.findViewById(R.id.ibil_iv_play_state);//播放状态按钮
            viewHolder.titleView = (TextView) bookIndexItem.findViewById(R.id.ibil_tv_title);//标题
            viewHolder.descView = (TextView) bookIndexItem.findViewById(R.id.ibil_tv_desc);//描述
            // shareListener and detailListener belong to the holder and read its book and position
            // fields, so they are attached once and follow each rebind.
            viewHolder.shareButton.setOnClickListener(viewHolder.shareListener);
            viewHolder.shareButton.setOnTouchListener(new PressEffectListener());
            viewHolder.playPositionView = (TextView) bookIndexItem.findViewById(R.id.ibil_tv_play_position);//进度已播放多少
            viewHolder.newBadge = (ImageView) bookIndexItem.findViewById(R.id.ibil_iv_new);//更新
            contentLayout.setOnClickListener(viewHolder.detailListener);
            RoundedImageView maskFrame= (RoundedImageView) bookIndexItem.findViewById(R.id.ibil_iv_mask);//蒙层
            maskFrame.setCornerRadius(3,CommonUtils.dp2px(12));
            maskFrame.setCornerRadius(2,CommonUtils.dp2px(12));
            maskFrame.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.mask_book_index_cover));
            // The holder travels with the view, so a recycled convertView reuses it.
            bookIndexItem.setTag(viewHolder);
        } else {
            bookIndexItem = convertView;
            viewHolder = (BookViewHolder) bookIndexItem.getTag();
        }
        final GetHomePageData.HomePageData.BookBean.BookBeanItem item = books.get(position);
        viewHolder.book = item;
        // These fields are updated on every bind so the holder's listeners act on the current row.
        viewHolder.position=position;
        viewHolder.titleView.setText(item.title);
        // The default background shows behind the cover until Glide fills it in.
        viewHolder.cover.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.bg_book_index_item_default));
        Glide.with(parent.getContext()).load(item.backgroundUrl).transform(new CoverTransformation()).into(viewHolder.cover);
        // This is a separate preload request for the same URL.
        Glide.with(parent.getContext()).load(item.backgroundUrl).preload();
        if (item.isNew) {//更新标志
            viewHolder.newBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newBadge.setVisibility(View.GONE);
        }
        final AudioSerBean playerSer= AudioPlayerManager.getAudioSerBean();
        // findCourse needs item.courses to hold at least one course, because it reads the first
        // one unconditionally. The returned course also carries indexList, its index in courses.
        final GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean course=findCourse(item,playerSer,loaded);
        //判断是否是当前音频
        if(CommonUtils.isCurrentAudioPlaying(course.audio.url,course.audio.courseId)){
            if(AudioPlayerManager.isPlaying()) {
                viewHolder.playButton.setImageResource(R.drawable.icon_book_item_playing);
            }else{
                viewHolder.playButton.setImageResource(R.drawable.icon_book_item_play);
            }
            // Unlike the share and detail listeners, play listeners are recreated on every bind
            // and capture this row's item and course.
            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Nothing happens while the play state is 0. In playAll mode, or for a free
                    // course, the click toggles the current audio. Otherwise playback restarts
                    // from the first free course, or the membership-expired toast is shown when no
                    // course is free.
                    if(AudioPlayerManager.getPlayState()!=0){
                        if(playAll || course.isFree){
                            AudioPlayerManager.togglePlay();
                        }else{
                            ArrayList<MusicInfo> infos=getFreeMusic(item);
                            if(EmptyUtils.isNotEmpty(infos)) {
                                AudioPlayerManager.playList(infos, 0);
                            }else{
                                T.showShort(parent.getContext(), "会员资格已到期，请进入会员中心续期");
                            }
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }else{
            viewHolder.playButton.setImageResource(R.drawable.icon_book_item_play);
            viewHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // In playAll mode every course is queued and playback starts at the shown
                    // course's indexList. Otherwise only free courses are queued, starting from
                    // the first.
                    if(playAll){
                        ArrayList<MusicInfo> infos=getAllMusic(item);
                        AudioPlayerManager.playList(infos,course.indexList);
                    }else {
                        ArrayList<MusicInfo> infos=getFreeMusic(item);
                        if(EmptyUtils.isNotEmpty(infos)) {
                            AudioPlayerManager.playList(infos, 0);
                        }else{
                            T.showShort(parent.getContext(), "会员资格已到期，请进入会员中心续期");
                        }
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        // Progress comes from the player's cached position for this course. If there is no player
        // or no cached position, the label is hidden.
        if(EmptyUtils.isNotEmpty(playerSer)&&EmptyUtils.isNotEmpty(playerSer.getCachePos(course.audio.url, course.audio.courseId))){
            AudioDataPositionBean positionBean = playerSer.getCachePos(course.audio.url, course.audio.courseId);
            // A completed course shows 已听完. Otherwise a nonzero percent such as 42 shows 已听42%,
            // and 0 hides the label.
            if (positionBean.isComplet) {
                viewHolder.playPositionView.setVisibility(View.VISIBLE);
                viewHolder.playPositionView.setTextColor(Color.parseColor("#808795"));
                viewHolder.playPositionView.setText("已听完");
            } else {
                int percent = positionBean.getPercent();
                if (percent != 0) {
                    viewHolder.playPositionView.setVisibility(View.VISIBLE);
                    viewHolder.playPositionView.setTextColor(Color.parseColor("#0099FF"));
                    viewHolder.playPositionView.setText("已听" + percent + "%");
                } else {
                    viewHolder.playPositionView.setVisibility(View.GONE);
                }
            }
        }else{
            viewHolder.playPositionView.setVisibility(View.GONE);
        }
        // The description is the chosen course's title, not the book's.
        viewHolder.descView.setText(course.title);
        return bookIndexItem;
    }

    private GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean findCourse(GetHomePageData.HomePageData.BookBean.BookBeanItem item, AudioSerBean playerSer, boolean loaded) {
        final GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean course;
        ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean> courses=item.courses;
        // The default is the first course with indexList 0. This write and the ones below change
        // the course beans themselves, and later play clicks read indexList from them.
        course=courses.get(0);//默认显示第一个
        course.indexList=0;
        // The loaded parameter shadows the field. When it is true, the course whose id equals
        // markCourseId wins; otherwise the course matching the player's album-cache courseId for
        // this book wins. For example, ids [11, 12, 13] with markCourseId 12 return the second
        // course with indexList 1. With no match, no player or no cache entry, the first course is
        // returned.
        for(int i=0;i<courses.size();i++){
            final GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean tmpCourse=courses.get(i);
            if(loaded){
                if(tmpCourse.id==item.markCourseId){
                    tmpCourse.indexList=i;
                    return tmpCourse;
                }
            }else{
                if(EmptyUtils.isNotEmpty(playerSer)&&EmptyUtils.isNotEmpty(playerSer.getAlbumCache(item.id))){
                    AlbumCacheBean albumBean= playerSer.getAlbumCache(item.id);
                    if(tmpCourse.id==albumBean.courseId){
                        tmpCourse.indexList=i;
                        return tmpCourse;
                    }
                }
            }
        }
        return course;
    }

    public ArrayList<MusicInfo> getAllMusic(GetHomePageData.HomePageData.BookBean.BookBeanItem item){
        ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean> courses = item.courses;
        // Returns null for missing or empty courses.
        if (EmptyUtils.isEmpty(courses)) return null;
        ArrayList<MusicInfo> musicInfos = new ArrayList<>();

        // Every course is added, null audio included, so list index i is course i. Starting
        // playback at indexList depends on that alignment.
        for (int i = 0; i < courses.size(); i++) {
            GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean courseBean = courses.get(i);
            musicInfos.add(courseBean.audio);
        }
        return musicInfos;
    }

    public ArrayList<MusicInfo> getFreeMusic(GetHomePageData.HomePageData.BookBean.BookBeanItem item){
        ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean> courses = item.courses;
        // Returns null for missing or empty courses. Callers check the result with
        // EmptyUtils.isNotEmpty before playing.
        if (EmptyUtils.isEmpty(courses)) return null;
        ArrayList<MusicInfo> musicInfos = new ArrayList<>();
        int count = 0;
        // Only free courses with audio are kept, and freeIndexList records each one's index in the
        // returned list. For example, courses [paid, free, free] give two entries, and the free
        // courses get 0 and 1.
        for (int index = 0; index < courses.size(); index++) {
            GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean courseBean = courses.get(index);
            if (courseBean.isFree && courseBean.audio != null) {
                musicInfos.add(courseBean.audio);
                courseBean.freeIndexList = count;
                count++;
            }
        }
        return musicInfos;
    }

    public void setBooks(ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem> books){
        // A null list is ignored, leaving both the current books and loaded unchanged.
        if(books != null){
            this.books.clear();
            this.books.addAll(books);
            // Switches findCourse to markCourseId for the next redraw.
            this.loaded=true;
            notifyDataSetChanged();
        }
    }

    public void resetLoaded(){
        // Makes findCourse use the player's album cache again and redraws the list.
        this.loaded=false;
        notifyDataSetChanged();
    }

    public void setBookIds(long[] bookIds) {
        // Stores the reference without redrawing, since only detail clicks read it.
        this.bookIds = bookIds;
    }

    public void setPlayAll(boolean playall){
        this.playAll = playall;
    }

    /**
     * There is one holder per recycled row view, attached with setTag. Its book and position are
     * rewritten on each getView.
     */
    private class BookViewHolder {
        private RoundedImageView cover;
        private ImageView shareButton;
        private ImageView playButton;
        private TextView titleView;
        private TextView descView;
        private TextView playPositionView;
        private ImageView newBadge;
        private GetHomePageData.HomePageData.BookBean.BookBeanItem book;
        private int position;

        private final View.OnClickListener shareListener=new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Share uses the bound book's title and id.
                EventTracker.trackShare(book.title,"书籍分享");
                ShareReadBookActivity.startShareReadBookActivity(v.getContext(), book.id);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        private final View.OnClickListener detailListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Detail opens with bookIds[position] rather than book.id, so bookIds must line up
                // with the list.
                BookDetailV2Activity.actionToBookDetailActivity(v.getContext(), bookIds[position]);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }
}
