/*
 * Shows one book row with a cover, title, short description, progress line and play icon. bindBook
 * stores the BookBean and the needVip flag, styles the cover and calls refreshPlayState.
 * refreshPlayState uses AudioPlayerManager's current track and cached positions to choose the
 * icon, the click action and the progress text. While the row is attached to a BaseActivity, a
 * MusicStateListener registered there runs refreshPlayState again on each playback change, and
 * reattaching also refreshes the row. Clicks go through togglePlay or playBook, which check login
 * and needVip before SingleBookPlayManager starts playback.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.AlbumCacheBean;
import com.welrovex.jdxksuper.bean.AudioDataPositionBean;
import com.welrovex.jdxksuper.bean.AudioSerBean;
import com.welrovex.jdxksuper.bean.BookBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.common.MusicStateListener;
import com.welrovex.jdxksuper.global.BookVipExpiredDialog;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.SingleBookPlayManager;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 类描述：听书单本条目View
 */
public class LaoyuBookThemeItemView extends FrameLayout{

    private TextView newBadge;
    private ImageView coverImage;
    private TextView titleText, cacheTitleText, positionText, authorText;
    private LinearLayout rootLayout;
    private ImageView playIcon;

    /**
     * Read without a null check by refreshPlayState, so bindBook must run before any playback
     * callback or reattach reaches this row.
     */
    private BookBean book;
    /**
     * When true, starting playback shows BookVipExpiredDialog instead of playing.
     */
    private boolean needVip;

    private MusicStateListener musicStateListener;
    /**
     * Lets the first attach skip a refresh, because bindBook has already drawn the state.
     */
    private boolean firstAttach = true;
    /**
     * Each constructor runs initView, so the fields and the listener exist however the view is
     * created.
     */
    public LaoyuBookThemeItemView(@NonNull final Context context) {
        super(context);
        initView();
    }

    public LaoyuBookThemeItemView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LaoyuBookThemeItemView(@NonNull final Context context,
                           @Nullable final AttributeSet attrs,
                           final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() instanceof BaseActivity){
            ((BaseActivity) getContext()).setMusicStateListenerListener(musicStateListener);
        }
        // Later attaches, such as a row scrolled back into view, redraw the row because the
        // listener was removed while it was detached.
        if(!firstAttach){
            refreshPlayState(false);
        }
        firstAttach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() instanceof BaseActivity){
            ((BaseActivity) getContext()).removeMusicStateListenerListener(musicStateListener);
        }
    }

    private void initView(){
        View view = View.inflate(getContext(), R.layout.laoyu_theme_book_item, this);
        newBadge = (TextView) view.findViewById(R.id.ltbi_book_new);
        coverImage = (ImageView) view.findViewById(R.id.ltbi_book_cover);
        titleText = (TextView) view.findViewById(R.id.ltbi_title);
        playIcon = (ImageView) view.findViewById(R.id.ltbi_play_icon);
        rootLayout = (LinearLayout) view.findViewById(R.id.ltbi_root);

        // The row width is the screen width minus dp2px(60f); for example, a 1080px screen where
        // dp2px(60f) is 180 gives 900px.
        int[] size = CommonUtils.getScreenSize();
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.width = size[0] - CommonUtils.dp2px(60f);

        // Puts a rounded background of the given color behind the play icon.
        RoundCornerDrawable drawable = new RoundCornerDrawable(Color.parseColor("#80000000"));
        playIcon.setBackground(drawable);
        authorText = (TextView) view.findViewById(R.id.ltbi_book_author);
        cacheTitleText = (TextView) view.findViewById(R.id.ltbi_tv_cache_title);
        positionText = (TextView) view.findViewById(R.id.ltbi_tv_position);


        // Each playback change refreshes this row, switching the icon and click target when this
        // book becomes or stops being the current album.
        musicStateListener = new MusicStateListener() {
            @Override
            public void onStateChanged() {
                refreshPlayState(false);
            }
        };
    }

    /**
     * Replaces the width set in initView by changing the existing layout params in place; the new
     * width applies at the next layout pass.
     */
    public void setupWidth(int width){
        ViewGroup.LayoutParams params = rootLayout.getLayoutParams();
        params.width = width;
    }

    public void bindBook(BookBean bookBean, boolean needVip){
        book = bookBean;
        this.needVip = needVip;
        // The new badge is always hidden, whatever the bean contains.
        newBadge.setVisibility(View.GONE);
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#F1F1F3", 0f);
        // The radii come in x,y pairs for the top-left, top-right, bottom-right and bottom-left
        // corners, so only the right-hand corners are rounded by 4dp.
        drawable.setCornerRadii(new float[]{0,0, CommonUtils.dp2px(4f), CommonUtils.dp2px(4f), CommonUtils.dp2px(4f), CommonUtils.dp2px(4f), 0, 0});
        ViewCompat.setBackground(coverImage, drawable);
        Glide.with(getContext()).load(book.coverUrl).centerCrop().into(coverImage);
        titleText.setText(book.title);
        authorText.setText(bookBean.shortDesc);
        refreshPlayState(true);
    }

    /**
     * If the player's current track has this book's albumId, the icon follows isPlaying and clicks
     * toggle playback; otherwise the icon shows play and clicks start the book. Both the icon and
     * the cover get the same listener.
     */
    private void refreshPlayState(boolean first){
        AudioSerBean ser = AudioPlayerManager.getAudioSerBean();
        MusicInfo info = AudioPlayerManager.getCurrentMusic();
        if (info != null && book.id == info.albumId) {
            if (AudioPlayerManager.isPlaying()) {
                playIcon.setImageResource(R.drawable.book_pause_icon);
            } else {
                playIcon.setImageResource(R.drawable.book_play_icon);
            }
            OnClickListener listener = new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    togglePlay();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };
            playIcon.setOnClickListener(listener);
            coverImage.setOnClickListener(listener);
        } else {
            playIcon.setImageResource(R.drawable.book_play_icon);
            OnClickListener listener = new OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    playBook();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };
            playIcon.setOnClickListener(listener);
            coverImage.setOnClickListener(listener);
        }
        // Locked rows, text-only rows and rows whose type is "REC" (in any letter case) show only
        // the subtitle, with no progress.
        if (!book.isLocked
                && !book.onlyText
                && !"REC".equalsIgnoreCase(book.type)) {
            if (EmptyUtils.isNotEmpty(book.markedUrl)) {
                if (EmptyUtils.isNotEmpty(ser)
                        && EmptyUtils.isNotEmpty(ser.getCachePos(book.markedUrl, book.markedId))) {
                    AudioDataPositionBean p = ser.getCachePos(book.markedUrl, book.markedId);
                    int percent = p.getPercent();
                    if (p.isComplet) {
                        positionText.setText(book.subtitle + " | 已听完");
                    } else if (percent > 0) {
                        // A course title from the album cache is preferred over the subtitle; with
                        // no cached title, subtitle "Ch 3" at 42% gives "Ch 3 | 已听42%".
                        AlbumCacheBean cache = ser.getAlbumCache(book.id);
                        if (EmptyUtils.isNotEmpty(cache) && EmptyUtils.isNotEmpty(cache.courseTitle)) {
                            positionText.setText(cache.courseTitle + " | 已听" + percent + "%");
                        } else {
                            positionText.setText(book.subtitle + " | 已听" + percent + "%");
                        }
                    } else if (book.hasFinished) {
                        positionText.setText(book.subtitle + " | " + "已听完");
                    } else {
                        positionText.setText(book.subtitle);
                    }
                } else if (book.hasFinished) {
                    positionText.setText(book.subtitle + " | " + "已听完");
                } else {
                    positionText.setText(book.subtitle);
                }
            } else if (book.hasFinished && !book.onlyText) {
                positionText.setText(book.subtitle + " | " + "已听完");
            } else {
                positionText.setText(book.subtitle);
            }
        } else {
            positionText.setText(book.subtitle);
        }
        // The cached-title label always shows the subtitle, whatever progress is shown.
        cacheTitleText.setText(book.subtitle);
    }

    //播放专辑
    private void playBook() {
        UserSession.getInstance();
        if(UserSession.isLoggedIn()){
            if(!needVip){
                SingleBookPlayManager.getInstance().play(book, 0);
            }else{
                BookVipExpiredDialog dialog = new BookVipExpiredDialog(BaseActivity.getCurActivity(), null);
                dialog.show();
            }
        }else{
            LoginFirstActivity.startLoginFirstActivity(getContext(), false, 1);
        }
    }
    //切换音频状态
    private void togglePlay() {
        // A state of 0 or an unplayable player starts the book afresh. If a VIP is needed,
        // playBook shows the expiry dialog. Otherwise the current track pauses or resumes.
        int state = AudioPlayerManager.getPlayState();
        if (state == 0 || !AudioPlayerManager.isPlayable()) {
            playBook();
        } else {
            if(needVip){
                playBook();
            }else{
                // Toggles the shared player. This path is only reachable from the listener set
                // when the current track belongs to this book.
                AudioPlayerManager.togglePlay();
            }
        }
    }
}
