/*
 * A floating audio player with two layouts: a large card and a small round avatar. A static
 * showType, shared by every instance, picks the layout: 0 or 2 shows the large card and 1 shows
 * the mini avatar. bindMusicInfo copies the track's cover, title, duration and album into fields,
 * fills whichever layout is active, and registers a progress listener with AudioPlayerManager;
 * onDetachedFromWindow removes that listener. Progress reaches the ring views through postProgress
 * on the handler. Taps on close and detail go to a ClickListener, taps on play go to
 * AudioPlayerManager, and four slide animations hide or show the whole view.
 */
package com.welrovex.jdxksuper.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.HandlerIMPL;
import com.welrovex.jdxkcompoents.SAHandler;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.PlaybackListener;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.welrovex.jdxksuper.widget.selectRound.CircleImageView;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;
import com.github.florent37.expectanim.ExpectAnim;
import com.github.florent37.expectanim.a.c_2;
import com.github.florent37.expectanim.listener.AnimationEndListener;
import com.github.florent37.expectanim.listener.AnimationStartListener;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PlayerFloatWindow extends FrameLayout implements HandlerIMPL {

    /**
     * Used here only to post progress Runnables, so ring updates run through this handler rather
     * than on the thread that reported progress.
     */
    private final SAHandler.SafeHandler handler = new SAHandler.SafeHandler(this);
    @Override
    public void handleMessage(Message msg) {
    }

    private final ProgressForwarder progressListener;
    /**
     * A static class holding a WeakReference, so AudioPlayerManager's listener list does not keep
     * a detached window alive; once the window is collected, updates are dropped.
     */
    private static class ProgressForwarder extends PlaybackListener.AbstractProgressListener {
        private final WeakReference<PlayerFloatWindow> windowRef;

        public ProgressForwarder(PlayerFloatWindow window) {
            this.windowRef = new WeakReference<PlayerFloatWindow>(window);
        }

        @Override
        public void onProgress(long position) {
            PlayerFloatWindow window = windowRef.get();
            if (window != null) {
                window.postProgress(position);
            }
        }
    }

    private FrameLayout miniPlayerFrame;
    private RingProgressView miniProgress;
    private CircleImageView miniAvatar;

    private LinearLayout bigPlayer;

    private ImageView closeButton;

    private RoundedImageView bigAvatar;
    private TextView titleView;
    private TextView timeLengthView;
    private TextView playDescView;

    private ImageView showDetailButton;

    private FrameLayout playStateFrame;
    private RingProgressView bigProgress;
    private ImageView playStateIcon;
    private ProgressBar audioProgress;

    private ExpectAnim exitAnim;
    private ExpectAnim enterAnim;
    private ExpectAnim sinkAnim;
    private ExpectAnim riseAnim;

    private ClickListener clickListener;

    private boolean closeAnimating = false;
    private ValueAnimator closeAnimator;

    //0、2: 显示大窗口 1: 显示迷你窗口
    private static int showType;

    private String cover,title,albumTitle;
    private long duration;


    private boolean compact;



    public PlayerFloatWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        progressListener = new ProgressForwarder(this);
        initViews();
    }

    public PlayerFloatWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerFloatWindow(Context context, boolean compact) {
        this(context, null);
        this.compact = compact;
    }

    public static int getShowType() {
        return showType;
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_player_float, this, true);

        miniPlayerFrame = (FrameLayout) view.findViewById(R.id.frame_mini_player);
        miniProgress = (RingProgressView) view.findViewById(R.id.pg_mini_play);
        miniAvatar = (CircleImageView) view.findViewById(R.id.iv_mini_avatar);

        //设置背景
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#F5F5F5", 30.0F);
        miniAvatar.setBackgroundDrawable(drawable);


        bigPlayer = (LinearLayout) view.findViewById(R.id.linear_big_player);

        RoundCornerDrawable drawable1 = new RoundCornerDrawable(Color.parseColor("#656b7a"));
        drawable1.setType(0);
        drawable1.setShaderWidth(0);
        drawable1.setCorner(CommonUtils.dp2px(10.0F));
        bigPlayer.setBackgroundDrawable(drawable1);

        closeButton = (ImageView) view.findViewById(R.id.iv_close);

        bigAvatar = (RoundedImageView) view.findViewById(R.id.iv_big_avatar);
        GradientDrawable drawable2 = CommonUtils.createCornerDrawable("#F5F5F5", 4.0F);
        bigAvatar.setBackgroundDrawable(drawable2);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        timeLengthView = (TextView) view.findViewById(R.id.tv_time_length);
        playDescView = (TextView) view.findViewById(R.id.tv_play_desc);

        showDetailButton = (ImageView) view.findViewById(R.id.iv_show_detail);

        playStateFrame = (FrameLayout) view.findViewById(R.id.frame_play_state);
        bigProgress = (RingProgressView) view.findViewById(R.id.pg_big_play);
        playStateIcon = (ImageView) view.findViewById(R.id.iv_play_state);
        audioProgress = (ProgressBar) view.findViewById(R.id.audio_progress);

        // Applies the current static showType straight away, so a new instance opens in whatever
        // layout an earlier instance left.
        refreshShowState();

        bigPlayer.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // A tap on the large card counts as a detail request only while the large layout
                // is the recorded state.
                if (showType == 0 || showType == 2) {
                    if (clickListener != null) {
                        clickListener.onShowDetailClick();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        playStateFrame.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                //已停止时重新播放列表中的最后一首 否则切换播放/暂停
                if (AudioPlayerManager.isStopped()) {
                    // When playback is stopped, play restarts at index size - 1, the last entry of
                    // the manager's playlist. An empty playlist does nothing.
                    ArrayList<MusicInfo> musicInfos = AudioPlayerManager.getPlaylist();
                    if (EmptyUtils.isNotEmpty(musicInfos)) {
                        AudioPlayerManager.playList(musicInfos, musicInfos.size() - 1);
                    }
                } else {
                    AudioPlayerManager.togglePlay();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onCloseClick();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        miniPlayerFrame.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Records state 2, a large layout, but does not change visibility itself;
                // refreshShowState must run to swap the views.
                setShowType(2);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });


    }


    /**
     * Switches visibility between the two layouts to match showType; it does not reload any
     * content.
     */
    public void refreshShowState() {

        switch (showType) {
            case 0:
            case 2:
                showBigView();
                break;
            case 1:
                showMiniView();
                break;
        }
    }

    private void showMiniView() {
        miniPlayerFrame.setVisibility(VISIBLE);
        bigPlayer.setVisibility(GONE);
    }

    private void showBigView() {
        miniPlayerFrame.setVisibility(GONE);
        bigPlayer.setVisibility(VISIBLE);
    }

    /**
     * The broadcast is sent only when the shared value actually changes, so repeated calls with
     * the same type stay silent. UserSession is updated on every call.
     */
    public void setShowType(int showType) {
        if (PlayerFloatWindow.showType != showType) {
            PlayerFloatWindow.showType = showType;
            Intent intent = new Intent();
            intent.setAction("com.welrovex.jdxk.playerwindowshowtype");
            MyApplication.getInstance().sendBroadcast(intent);
        }

        UserSession.playerShowType = showType;
    }

    /**
     * Shows a last-operated item that cannot be played: the play frame is made unclickable, the
     * spinner is hidden, the start icon is shown, and the close button is expanded. Unlike
     * bindMusicInfo, it stores nothing in the cover/title/duration fields.
     */
    public void bindVideoDetail(GetVideoDetailData.VideoDetail.ListBean videoDetail) {
        if (EmptyUtils.isEmpty(videoDetail)) return;

        if (TextUtils.isEmpty(videoDetail.lastOpCover)) {
            bigAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.icon_audio_player_default_icon));
        }
        else {
            Glide.with(getContext())
                    .load(videoDetail.lastOpCover)
                    .into(bigAvatar);
        }
        titleView.setText(videoDetail.lastOpTitle);
        timeLengthView.setText("时长 " + DateUtils.formatDuration(videoDetail.lastOptime));
        playDescView.setText(videoDetail.lastOpSubTitle);
        showDetailButton.setVisibility(View.GONE);
        playStateFrame.setClickable(false);
        audioProgress.setVisibility(View.INVISIBLE);
        playStateIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.icon_player_start));
        animateCloseButton(false);
    }

    public void bindMusicInfo(MusicInfo musicInfo) {

        if (EmptyUtils.isEmpty(musicInfo)) return;

        cover = musicInfo.cover;
        title = musicInfo.name;
        // Multiplied by 1000 before formatting, so a MusicInfo duration of 90 is stored as 90000.
        duration = musicInfo.duration * 1000;
        albumTitle = musicInfo.albumTitle;

        refreshPlayInfo();

        // While audio is playing the close button collapses; otherwise it stays or becomes
        // expanded.
        animateCloseButton(AudioPlayerManager.isPlaying());
        // Seeds the ring with the manager's current percent before the listener starts delivering
        // updates.
        postProgress(AudioPlayerManager.getProgressPercent());
        AudioPlayerManager.addProgressListener(progressListener);
    }

    /**
     * Fills only the active layout. The large card gets cover, title, formatted duration, album
     * and play state; the mini view gets only the cover. After a layout switch it has to be called
     * again to fill the other view.
     */
    private void refreshPlayInfo() {
        switch (showType) {
            case 0:
            case 2:
                if (TextUtils.isEmpty(cover)) {
                    bigAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.icon_audio_player_default_icon));
                }
                else {
                    Glide.with(getContext())
                            .load(cover)
                            .into(bigAvatar);
                }

                titleView.setText(title);
                timeLengthView.setText("时长 " + DateUtils.formatDuration(duration));
                playDescView.setText(albumTitle);
                refreshPlayState();
                break;
            case 1:
                if (TextUtils.isEmpty(cover)) {
                    miniAvatar.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_audio_player_default_icon));
                }
                else {
                    Glide.with(getContext())
                            .load(cover)
                            .into(miniAvatar);
                }
                break;
        }
    }

    /**
     * While buffering, the spinner replaces the icon. Otherwise the icon shows pause if playing
     * and start if not.
     */
    private void refreshPlayState() {
        if (AudioPlayerManager.isBuffering())
        {
            audioProgress.setVisibility(View.VISIBLE);
            playStateIcon.setVisibility(View.INVISIBLE);
        } else
        {
            audioProgress.setVisibility(View.INVISIBLE);
            playStateIcon.setVisibility(View.VISIBLE);
            if (AudioPlayerManager.isPlaying()) playStateIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.icon_player_pause));
            else playStateIcon.setImageDrawable(ContextCompat.getDrawable(getContext(),R.drawable.icon_player_start));
        }
    }

    //open为true时收起close按钮 为false时展开
    private void animateCloseButton(final boolean open) {
        // The close button exists only on the large card, so nothing happens in the mini layout.
        if (showType != 2 && showType != 0) return;

        final ViewGroup.LayoutParams params = closeButton.getLayoutParams();

        if (open) {
            // Collapse starts only from a fully expanded button and never twice at once; the width
            // check stands in for "expanded".
            if (params.width != CommonUtils.dp2px(35.0F) || closeAnimating) return;
            closeAnimating = true;
            ValueAnimator animator = ValueAnimator.ofInt(100,0);
            closeAnimator = animator;
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    // Scales both sides by value/100. For example, if dp2px(35) is 105 and
                    // dp2px(25) is 75, a value of 40 gives a width of 42 and a height of 30.
                    params.width = CommonUtils.dp2px(35.0F) * value / 100;
                    params.height = CommonUtils.dp2px(25.0F) * value / 100;
                    closeButton.setLayoutParams(params);

                    if (value <= 0) {
                        closeButton.setVisibility(GONE);
                        // Cleared only when the animation reaches 0, so a collapse cut short by
                        // cancel relies on the expand branch to clear the flag.
                        closeAnimating = false;
                    }
                }
            });
            animator.setDuration(300);
            animator.start();

        } else {
            // Expanding first cancels any running collapse, so the two animators never fight over
            // the same LayoutParams.
            if (closeAnimator != null) closeAnimator.cancel();
            closeAnimating = false;
            closeButton.setVisibility(VISIBLE);
            // An already full-width button needs no animation. A partly collapsed one grows from 0
            // rather than from its current size.
            if (params.width == CommonUtils.dp2px(35.0F)) return;
            ValueAnimator animator = ValueAnimator.ofInt(0,100);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    params.width = CommonUtils.dp2px(35.0F) * value / 100;
                    params.height = CommonUtils.dp2px(25.0F) * value / 100;
                    closeButton.setLayoutParams(params);
                }
            });
            animator.setDuration(300);
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with the addProgressListener call in bindMusicInfo.
        AudioPlayerManager.removeProgressListener(progressListener);

        if(EmptyUtils.isNotEmpty(clickListener)){
            // The listener is dropped on detach, so a view that is attached again needs
            // setOnPlayChilkClickListener called again.
            clickListener = null;
        }
    }


    public void onPlayingChanged(boolean playing) {
        // Each time playback starts, the ring resets to 0 for the new track.
        if (playing) setProgressPercent(0);
    }

    public void onBufferingChanged() {
        refreshPlayState();
    }

    public void scheduleProgressUpdate() {
        // Posts 100, which is applied only if the manager itself currently reports 100.
        postProgress(100);
    }

    private void postProgress(final long position) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (AudioPlayerManager.isStopped()) {
                    setProgressPercent(0);
                    return;
                }
                // The posted value is applied only when it is non-zero and still equals the
                // manager's current percent when the Runnable runs. Stale or zero values are
                // dropped; stopped playback always resets to 0.
                if (position != 0 && position == AudioPlayerManager.getProgressPercent()) {
                    setProgressPercent(position);
                }

            }
        });
    }

    /**
     * Writes to the ring of the active layout only; the hidden ring keeps its old value.
     */
    private void setProgressPercent(long position) {
        switch (showType) {
            case 0:
            case 2:
                bigProgress.setPercent(position);
                break;
            case 1:
                miniProgress.setPercent(position);
                break;
        }
    }

    public void setOnPlayChilkClickListener(ClickListener listener) {
        clickListener = listener;
    }

    /**
     * 动画移出后隐藏 并记录状态
     */
    public void hideToContent() {

        // Skips if this exit animation is still running or the view is already gone. The guard
        // checks only exitAnim, not sinkAnim.
        if ((EmptyUtils.isNotEmpty(exitAnim) && exitAnim.isPlaying()) || getVisibility() == GONE) return;

        exitAnim = new ExpectAnim().expect(this)
                .toBe(c_2.a(Util.getActivity(getContext()).findViewById(android.R.id.content)))
                .toAnimation()
                .setDuration(300)
                .addEndListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(ExpectAnim expectAnim) {
                        setVisibility(GONE);
                        // Marks the hidden state in UserSession; the quiet variant below leaves
                        // UserSession as it is.
                        UserSession.playerShowType = 4;
                    }
                })
                .start();
    }

    /**
     * 动画移出后隐藏 不记录状态
     */
    public void hideToContentQuiet() {

        if ((EmptyUtils.isNotEmpty(sinkAnim) && sinkAnim.isPlaying()) || getVisibility() == GONE) return;

        sinkAnim = new ExpectAnim().expect(this)
                .toBe(c_2.a(Util.getActivity(getContext()).findViewById(android.R.id.content)))
                .toAnimation()
                .setDuration(300)
                .addEndListener(new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(ExpectAnim expectAnim) {
                        setVisibility(GONE);
                    }
                })
                .start();
    }

    public void showWithAnimation() {

        // Skips if already visible or if this enter animation is running. The view becomes visible
        // when the animation starts, so it can be seen while moving in.
        if ((EmptyUtils.isNotEmpty(enterAnim) && enterAnim.isPlaying()) || getVisibility() == VISIBLE) return;

        enterAnim = new ExpectAnim().expect(this)
                .toBe(c_2.a())
                .toAnimation()
                .setDuration(300)
                .addStartListener(new AnimationStartListener() {
                    @Override
                    public void onAnimationStart(ExpectAnim expectAnim) {
                        setVisibility(VISIBLE);
                    }
                })
                .start();
    }

    public void showWithAnimationQuiet() {

        // Same as showWithAnimation but with a separate animation field, so the two guards do not
        // block each other.
        if ((EmptyUtils.isNotEmpty(riseAnim) && riseAnim.isPlaying()) || getVisibility() == VISIBLE) return;

        riseAnim = new ExpectAnim().expect(this)
                .toBe(c_2.a())
                .toAnimation()
                .setDuration(300)
                .addStartListener(new AnimationStartListener() {
                    @Override
                    public void onAnimationStart(ExpectAnim expectAnim) {
                        setVisibility(VISIBLE);
                    }
                })
                .start();
    }

    public interface ClickListener {
        void onCloseClick();
        void onShowDetailClick();
    }

}
