/*
 * Shows the home-page listening section from one BookBean in three optional blocks: a pair of
 * recommendation cards, a themed album list in a vertical RecyclerView, and one featured book card
 * with a play button. bindBook stores the bean and runs bindPair, bindTheme and bindSingleBook,
 * and each of these hides its block when its part of the bean is null. While the view is attached
 * to a BaseActivity, a MusicStateListener registered there redraws the list and refreshes the
 * featured card's progress text and play button on every playback change. setVipExpired puts the
 * adapter into select mode, and it makes the featured play button open the expiry dialog instead
 * of starting playback.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.BookThemeAdapter;
import com.welrovex.jdxksuper.activity.BookDetailV2Activity;
import com.welrovex.jdxksuper.activity.BookIndexActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.RecommendActivity;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.AudioDataPositionBean;
import com.welrovex.jdxksuper.bean.AudioSerBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.common.MusicStateListener;
import com.welrovex.jdxksuper.global.BookVipExpiredDialog;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ThemeManager;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 类描述：首页听书组件
 */
public class IndexBookThemeView extends FrameLayout {

    /**
     * Views of the themed album block: the title row, the vertical list of the theme's items and
     * the "more" link.
     */
    private BetterRecyclerView itemRecyclerView;
    private LinearLayout      titleLayout;
    private TextView          titleText;
    private TextView          subtitleText;
    private TextView          moreText;

    /**
     * Views of the two recommendation cards shown side by side under pairLayout.
     */
    private LinearLayout pairLayout;
    private LinearLayout pairLeftLayout, pairRightLayout;
    private FrameLayout  pairLeftContainer, pairRightContainer;
    private ImageView pairLeftCover,     pairRightCover;
    private TextView  pairLeftTitle,     pairRightTitle;
    private TextView  pairLeftSubtitle,  pairRightSubtitle;

    /**
     * Views of the featured single-book card, including its progress text and its play/pause
     * button.
     */
    private LinearLayout bookLayout;
    private LinearLayout bookPlayLayout;
    private TextView     bookSubtitle;
    private ImageView    bookCover;
    private ImageView    bookPlayIcon;
    private TextView     bookTitle;
    private TextView     bookAuthor;
    private TextView     bookStateText;
    private TextView     bookPlayText;

    private BookThemeAdapter adapter;
    /**
     * Bean last passed to bindBook. The click handlers read it when the click happens, so they
     * always act on the most recently bound data.
     */
    private GetHomePageData.HomePageData.BookBean data;

    /**
     * Set through setVipExpired. When true, the featured play button shows BookVipExpiredDialog
     * instead of playing, and the adapter is in select mode.
     */
    private boolean isVipExpired = false;

    /**
     * Created once in initView and registered or removed with the host activity on attach and
     * detach, so the same instance is used for both calls.
     */
    private MusicStateListener musicStateListener;

    /**
     * Builds and wires every child view here, so all fields are set before bindBook or
     * setVipExpired can be called.
     */
    public IndexBookThemeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Delegates with a default style attribute of 0.
     */
    public IndexBookThemeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView() {
        // Inflates with attachToRoot set to true, so rootView is this view and the lookups below
        // search the inflated layout.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_index_book_theme, this, true);

        //专辑列表
        itemRecyclerView = (BetterRecyclerView) rootView.findViewById(R.id.vba_recycler_view);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.vibt_ll_title);
        titleText = (TextView) rootView.findViewById(R.id.vibt_tv_title);
        subtitleText = (TextView) rootView.findViewById(R.id.vibt_tv_subtitle);
        moreText = (TextView) rootView.findViewById(R.id.vibt_tv_more);
        //查看更多
        moreText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(final View v) {
                BookIndexActivity.startBookIndexActivity(getContext());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //纵向列表
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        // Insets every row by 15dp on the left, whatever its position.
        itemRecyclerView.addItemDecoration(new LeftOffsetDecoration());
        itemRecyclerView.setLayoutManager(manager);

        // On a row tap, singleTheme.id is overwritten with singleTheme.redId before
        // ThemeManager.playTheme runs, so the theme is played under that id, starting at the
        // tapped position pos.
        adapter = new BookThemeAdapter(new BookThemeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(final int pos) {
                data.singleTheme.id = data.singleTheme.redId;
                ThemeManager.getInstance().playTheme(data.singleTheme, pos);
                EventTracker.trackThemeClick(false, true);
            }
        });
        adapter.setTrackEnabled(true);
        // isVipExpired is still false at this point; setVipExpired updates the adapter later.
        adapter.setSelectMode(isVipExpired);
        itemRecyclerView.setAdapter(adapter);

        itemRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Called for each playback state change that the activity reports. It redraws all list
        // rows and then recomputes the featured card's progress text and button.
        musicStateListener = new MusicStateListener() {
            @Override
            public void onStateChanged() {
                super.onStateChanged();
                if(adapter != null){
                    adapter.notifyDataSetChanged();
                }
                refreshPlayState();
            }
        };

        //推荐专辑
        RoundCornerDrawable pairBg = new RoundCornerDrawable(Color.WHITE);
        pairBg.setType(0);
        pairBg.setCorner(CommonUtils.dp2px(8f));
        pairBg.setStrokeWidth(CommonUtils.dp2px(0.5f));
        pairBg.setStrokeColor(Color.parseColor("#eeeeee"));

        pairLayout = (LinearLayout) rootView.findViewById(R.id.vibt_ll_pair);
        pairLeftLayout = (LinearLayout) rootView.findViewById(R.id.vibt_ll_pair_left);
        pairLeftContainer = (FrameLayout) rootView.findViewById(R.id.vibt_fl_left);
        pairLeftLayout.setBackground(pairBg);
        pairLeftCover = (ImageView) rootView.findViewById(R.id.vibt_iv_pair_left);
        pairLeftTitle = (TextView) rootView.findViewById(R.id.vibt_tv_pair_title_left);
        pairLeftSubtitle = (TextView) rootView.findViewById(R.id.vibt_tv_pair_subtitle_left);

        pairRightLayout = (LinearLayout) rootView.findViewById(R.id.vibt_ll_pair_right);
        pairRightLayout.setBackground(pairBg);
        pairRightContainer = (FrameLayout) rootView.findViewById(R.id.vibt_fl_right);
        pairRightCover = (ImageView) rootView.findViewById(R.id.vibt_iv_pair_right);
        pairRightTitle = (TextView) rootView.findViewById(R.id.vibt_tv_pair_title_right);
        pairRightSubtitle = (TextView) rootView.findViewById(R.id.vibt_tv_pair_subtitle_right);

        //介绍专辑
        bookLayout = (LinearLayout) rootView.findViewById(R.id.vibt_ll_book);
        // The featured card uses the same style as the recommendation cards but with 12dp corners.
        RoundCornerDrawable bookBg = new RoundCornerDrawable(Color.WHITE);
        bookBg.setType(0);
        bookBg.setCorner(CommonUtils.dp2px(12f));
        bookBg.setStrokeWidth(CommonUtils.dp2px(0.5f));
        bookBg.setStrokeColor(Color.parseColor("#eeeeee"));
        bookLayout.setBackground(bookBg);
        // Opens the detail screen for the featured book's id, read from data at click time.
        bookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(final View v) {
                BookDetailV2Activity.actionToBookDetailActivity(getContext(), data.singleBook.id);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        bookSubtitle = (TextView) rootView.findViewById(R.id.vibt_tv_book_subtitle);
        // Loads the typeface from the app assets on every construction of this view and applies it
        // only to the featured subtitle.
        Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "font/HYJinKaiJ.ttf");
        bookSubtitle.setTypeface(tf);
        bookCover = (ImageView) rootView.findViewById(R.id.vibt_iv_book_cover);
        bookTitle = (TextView) rootView.findViewById(R.id.vibt_tv_book_title);
        bookAuthor = (TextView) rootView.findViewById(R.id.vibt_tv_book_author);
        bookStateText = (TextView) rootView.findViewById(R.id.vibt_tv_book_state);
        bookPlayLayout = (LinearLayout) rootView.findViewById(R.id.vibt_ll_book_play);
        bookPlayIcon = (ImageView) rootView.findViewById(R.id.vibt_iv_book_play);
        bookPlayText = (TextView) rootView.findViewById(R.id.vibt_tv_book_play);
        // Decides the action in order: not logged in opens the login screen; this album's track
        // already playing is paused; an expired VIP opens the expiry dialog; otherwise
        // ThemeManager starts the book. The button's look is updated later through
        // musicStateListener, not here.
        bookPlayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(final View v) {
                UserSession.getInstance();
                if(!UserSession.isLoggedIn()){
                    LoginFirstActivity.startLoginFirstActivity(BaseActivity.getCurActivity(), false, 1);
                }else{
                    MusicInfo info = AudioPlayerManager.getCurrentMusic();
                    // The featured book counts as the current one when the player's track has
                    // albumId equal to singleBook.id; tapping while it plays pauses it.
                    if (info != null && data.singleBook.id == info.albumId && AudioPlayerManager.isPlaying()) {
                        AudioPlayerManager.pause();
                    } else {
                        if(isVipExpired){
                            BookVipExpiredDialog dialog = new BookVipExpiredDialog(BaseActivity.getCurActivity(), null);
                            dialog.show();
                        }else{
                            ThemeManager.getInstance().playBook(data.singleBook);
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() instanceof BaseActivity){
            ((BaseActivity) getContext()).setMusicStateListenerListener(musicStateListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() instanceof BaseActivity){
            ((BaseActivity) getContext()).removeMusicStateListenerListener(musicStateListener);
        }
    }

    //刷新播放状态
    private void refreshPlayState(){
        if(data == null || data.singleBook == null){
            return;
        }
        if(EmptyUtils.isNotEmpty(data.singleBook.markedUrl)){
            AudioSerBean ser = AudioPlayerManager.getAudioSerBean();
            if(EmptyUtils.isNotEmpty(ser) && EmptyUtils.isNotEmpty(ser.getCachePos(data.singleBook.markedUrl, data.singleBook.markedId))){
                AudioDataPositionBean p = ser.getCachePos(data.singleBook.markedUrl, data.singleBook.markedId);
                int percent = p.getPercent();
                if(p.isComplet){
                    bookStateText.setText(" 已听完");
                }else if(percent > 0){
                    bookStateText.setText("已听"+percent+"%");
                }else if(data.singleBook.hasFinished){
                    bookStateText.setText("已听完");
                }else{
                    bookStateText.setText("");
                }
            }else if(data.singleBook.hasFinished){
                bookStateText.setText("已听完");
            }else{
                bookStateText.setText("");
            }
        }else if(data.singleBook.hasFinished){
            bookStateText.setText("已听完");
        }else{
            bookStateText.setText("");
        }
        // The button shows pause only while the player is playing a track whose albumId matches
        // the featured book; in every other case it shows play.
        MusicInfo info = AudioPlayerManager.getCurrentMusic();
        if (info != null && data.singleBook.id == info.albumId && AudioPlayerManager.isPlaying()) {
            bookPlayIcon.setImageResource(R.drawable.ali_video_pause);
            bookPlayText.setText("暂停播放");
        } else {
            bookPlayIcon.setImageResource(R.drawable.ali_video_play);
            bookPlayText.setText("播放音频");
        }
    }

    /**
     * When given the same object that is already bound, it only notifies the adapter and skips the
     * three bind steps, so changes to that object's other fields are not redrawn until a different
     * bean is bound. data is assigned first because each bind step reads this.data.
     */
    public void bindBook(GetHomePageData.HomePageData.BookBean data, final boolean refresh) {
        if(this.data == data && adapter != null){
            adapter.notifyDataSetChanged();
            return;
        }
        this.data = data;
        bindPair();
        bindTheme();
        bindSingleBook();
    }

    //绑定单本展示
    private void bindSingleBook() {
        // Ends with refreshPlayState so the progress text and button match the player as soon as
        // the card appears.
        if (data.singleBook == null) {
            bookLayout.setVisibility(View.GONE);
        } else {
            bookLayout.setVisibility(View.VISIBLE);
            bookSubtitle.setText(data.singleBook.desc);
            bookTitle.setText(data.singleBook.title);
            bookAuthor.setText(data.singleBook.author);
            Glide.with(getContext()).load(data.singleBook.coverUrl).into(bookCover);
            refreshPlayState();
        }
    }

    //绑定专辑展示
    private void bindTheme() {
        // The title row, the list and the "more" link are hidden or shown together, depending on
        // whether singleTheme is present.
        if (data == null || data.singleTheme == null) {
            titleLayout.setVisibility(View.GONE);
            itemRecyclerView.setVisibility(View.GONE);
            moreText.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            itemRecyclerView.setVisibility(View.VISIBLE);
            moreText.setVisibility(View.VISIBLE);
            titleText.setText(data.singleTheme.title);
            subtitleText.setText(data.singleTheme.subtitle);
            adapter.setBooks(data.singleTheme.items);
        }
    }

    //绑定推荐信息
    private void bindPair() {
        // The click listeners are recreated on each bind and read data.pairTheme at click time, so
        // each card opens RecommendActivity with its own recommendation id from the current bean.
        if(data == null || data.pairTheme == null){
            pairLayout.setVisibility(View.GONE);
        }else{
            pairLayout.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(data.pairTheme.leftCoverUrl).into(pairLeftCover);
            pairLeftTitle.setText(data.pairTheme.leftTitle);
            pairLeftSubtitle.setText(data.pairTheme.leftSubtitle);
            pairLeftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(final View v) {
                    RecommendActivity.actionToRecommendActivity(getContext(), data.pairTheme.leftRecId);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            Glide.with(getContext()).load(data.pairTheme.rightCoverUrl).into(pairRightCover);
            pairRightTitle.setText(data.pairTheme.rightTitle);
            pairRightSubtitle.setText(data.pairTheme.rightSubtitle);
            pairRightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(final View v) {
                    RecommendActivity.actionToRecommendActivity(getContext(), data.pairTheme.rightRecId);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    //条目左侧间距
    private class LeftOffsetDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(final Rect outRect,
                                   final View view,
                                   final RecyclerView parent,
                                   final RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildLayoutPosition(view);
            outRect.left = CommonUtils.dp2px(15f);
        }
    }

    /**
     * Can be called before or after bindBook. The featured button reads the flag when it is
     * clicked, so no rebind is needed; only the adapter is told directly.
     */
    public void setVipExpired(boolean expired){
        isVipExpired = expired;
        if(adapter != null){
            adapter.setSelectMode(expired);
        }
    }
}
