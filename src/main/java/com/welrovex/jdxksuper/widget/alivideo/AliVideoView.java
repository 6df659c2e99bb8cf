/*
 * Base player view that runs one playback session through a shared AliVideoManager, where the
 * registered listener decides which view is current. setDataSource stores the item and returns to
 * state 0, and startPlayback registers this view, takes audio focus and calls prepare. Manager
 * callbacks (onPrepared, onInfo, onCompletion, onError, reset) then move the integer currentState:
 * 1 preparing, 2 playing, 3 buffering, 5 paused, 6 completed, 7 error. Each of these callbacks
 * also reports to VideoAllCallBack. The pause position lives in savedPosition, and a pause asked
 * for during preparation waits in pauseWhenPrepared. Subclasses supply the layout, setStateAndUi,
 * the manager and the mobile data dialog.
 */
package com.welrovex.jdxksuper.widget.alivideo;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.InflateException;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.manager.AppDataManager;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.util.Logger;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoManager;
import com.welrovex.jdxksuper.widget.alivideo.PlaybackListener;
import com.welrovex.jdxksuper.widget.alivideo.VideoAllCallBack;

public abstract class AliVideoView extends AliTextureRenderView implements MessageCallback, PlaybackListener {

    /**
     * Cover image shown over the render view while paused; showCoverBitmap finds it by id in
     * textureViewContainer or creates it on first use, and releaseCoverBitmap hides it.
     */
    protected ImageView pauseCover;

    /** 当前状态 */
    protected int currentState = -1;

    /** 当前播放的位置 */
    protected int playPosition = -22;
    /** 缓冲前状态 */
    protected int stateBeforeBuffering = -1;

    /** 视频开始播放要seek的位点 */
    protected long seekOnStart = -1;

    /**
     * Reference time for the 2000 ms guard in setDataSource; onCompletion, reset and
     * onActivityResume set it back to 0, which lets the next call through.
     */
    protected long lastActionTime = 0;

    /**
     * Item being played; passed to every VideoAllCallBack call and to the manager's prepare.
     */
    protected GetVideoDetailData.VideoDetail.ListBean listBean;
    /**
     * Clone of the replaced listBean, taken in setDataSource before the new item is stored, so the
     * switch notification holds the old values.
     */
    protected GetVideoDetailData.VideoDetail.ListBean previousListBean;

    /**
     * Hosting Activity when Util.getActivity resolves one, otherwise the constructor context; used
     * to inflate the layout and to build the pause cover.
     */
    protected Context activityContext;

    /** 缓冲的进度 */
    protected int bufferPoint;
    /** 暂停时的播放位置 */
    protected long savedPosition;

    /** 播放倍速 */
    protected float speed = 1;

    /**
     * Display size in pixels, read once in initView and not set in edit mode.
     */
    protected int screenWidth;
    protected int screenHeight;

    /** 声音的管理器 */
    protected AudioManager audioManager;

    /** 接口的监听 */
    protected VideoAllCallBack videoAllCallBack;

    /** 是否要播放 */
    protected boolean autoPlay = false;
    /** 全屏显示 */
    protected boolean fullscreen = false;
    /** 循环播放 */
    protected boolean looping = false;
    /** 是否已准备完成 */
    protected boolean prepared = false;
    /**
     * Pitch flag sent to the manager together with speed; applySpeed copies its change argument
     * here.
     */
    protected boolean keepPitch = false;
    /** 是否显示暂停封面 */
    protected boolean showPauseCover = true;
    /** 准备中被暂停，准备完成后再暂停 */
    protected boolean pauseWhenPrepared = false;
    /** 是否立刻播放 */
    protected boolean startAfterPrepared = true;
    /** 是否已经开始播放 */
    protected boolean playbackStarted = false;
    /** 失去音频焦点时是否释放资源 */
    protected boolean releaseWhenLossAudio = true;
    /** 显示网络警告 */
    protected boolean showNetworkWarning = false;

    /** 播放标记 */
    protected String playTag = "";

    protected boolean reservedFlag = false;

    /**
     * Handler bound to this view as its MessageCallback; handleMessage below does nothing with
     * what it delivers.
     */
    protected GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);

    /**
     * Each constructor runs initView right after the superclass setup, so the layout and
     * textureViewContainer exist before any other method runs.
     */
    public AliVideoView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public AliVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public AliVideoView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public int getVideoSarNum() {
        return 0;
    }

    @Override
    public int getVideoSarDen() {
        return 0;
    }

    @Override
    protected void showCoverBitmap() {
        //暂停状态才有显示封面
        if (currentState != 5) {
            return;
        }

        // A recycled bitmap can't be drawn and an invalid surface has nothing to cover, so any of
        // these conditions leaves the cover hidden.
        if (pauseBitmap == null || pauseBitmap.isRecycled() || !showPauseCover || currentSurface == null || !currentSurface.isValid()) {
            return;
        }

        try {
            //查找已有的封面
            pauseCover = (ImageView) textureViewContainer.findViewById(com.welrovex.jdxksuper.R.id.ali_pause_cover_id);
            if (EmptyUtils.isEmpty(pauseCover)) {
                pauseCover = new ImageView(activityContext);
                pauseCover.setId(com.welrovex.jdxksuper.R.id.ali_pause_cover_id);
                pauseCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // Only RelativeLayout and FrameLayout containers get the view added; for any other
                // container the ImageView receives the bitmap but is never attached, so nothing
                // appears.
                if (textureViewContainer instanceof RelativeLayout) {
                    int width = renderView.getWidth();
                    int height = renderView.getHeight();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);
                    textureViewContainer.addView(pauseCover, params);
                } else if (textureViewContainer instanceof FrameLayout) {
                    int width = renderView.getWidth();
                    int height = renderView.getHeight();
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
                    params.gravity = Gravity.CENTER;
                    textureViewContainer.addView(pauseCover, params);
                }
            }

            pauseCover.setImageBitmap(pauseBitmap);
            pauseCover.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void releaseCoverBitmap() {
        try {
            // Skipped while paused so the cover stays visible; otherwise it hides the cover and
            // recycles the bitmap, and the null reference lets loadCoverIfNeeded build a fresh
            // one.
            if (currentState != 5 && pauseBitmap != null && !pauseBitmap.isRecycled() && showPauseCover) {
                if (EmptyUtils.isNotEmpty(pauseCover)) {
                    pauseCover.setImageBitmap(null);
                    pauseCover.setVisibility(GONE);
                }
                pauseBitmap.recycle();
                pauseBitmap = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCurrentVideoWidth() {
        // Gives 0 whenever the manager has no player, for example before startPlayback.
        return getAliVideoManager().getPlayer() != null ? getAliVideoManager().getPlayer().getVideoWidth() : 0;
    }

    @Override
    public int getCurrentVideoHeight() {
        return getAliVideoManager().getPlayer() != null ? getAliVideoManager().getPlayer().getVideoHeight() : 0;
    }

    protected Context getActivityContext() {
        return Util.getActivity(getContext());
    }

    /**
     * 初始化
     */
    protected void initView(Context context) {
        // Prefers the Activity so later view creation uses it; the plain context is only a
        // fallback.
        if (getActivityContext() != null) {
            this.activityContext = getActivityContext();
        } else {
            this.activityContext = context;
        }

        //布局
        inflateLayout(activityContext);

        //播放
        textureViewContainer = (ViewGroup) findViewById(com.welrovex.jdxksuper.R.id.surface_container);

        // In layout preview only the layout is inflated; display metrics and AudioManager are
        // skipped, so screenWidth, screenHeight and audioManager stay unset.
        if (isInEditMode()) {
            return;
        }

        screenWidth = getActivityContext().getResources().getDisplayMetrics().widthPixels;
        screenHeight = getActivityContext().getResources().getDisplayMetrics().heightPixels;
        audioManager = (AudioManager) getActivityContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    protected void inflateLayout(Context context) {
        // An InflateException is printed and swallowed, leaving the view without its layout
        // children.
        try {
            View.inflate(context, getLayoutId(), this);
        } catch (InflateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 布局id
     */
    public abstract int getLayoutId();

    @Override
    public void onInfoMessage(String msg) {
    }

    /**
     * 4g提醒
     */
    protected abstract void showMobileDataDialog();

    protected void onPauseUiChanged(boolean hasWifi) {

    }

    @Override
    public void onTimeUpdate(long times) {
    }

    protected abstract boolean checkPlatformSupport(Context context);

    /**
     * Always refreshes the UI to state 0; returns false when the time guard in setDataSource drops
     * the call.
     */
    public boolean playVideo(GetVideoDetailData.VideoDetail.ListBean listBean, boolean autoPlay) {
        return setDataSource(listBean, autoPlay, true);
    }

    /**
     * 设置播放数据源
     *
     * @param listBean 播放数据
     */
    protected boolean setDataSource(GetVideoDetailData.VideoDetail.ListBean listBean, boolean autoPlay, boolean showUI) {
        // autoPlay is stored before the guard, so a rejected call still changes the flag later
        // passed to prepare.
        this.autoPlay = autoPlay;

        // 间隔时间过短，不处理
        if (isCurrentPlayer() && (System.currentTimeMillis() - lastActionTime < 2000)) {
            return false;
        }

        // When an item is already set, a clone is kept and switchFromPrevious may report the
        // switch before the new item replaces it.
        if (EmptyUtils.isNotEmpty(this.listBean)) {
            previousListBean = (GetVideoDetailData.VideoDetail.ListBean) this.listBean.clone();
            switchFromPrevious(previousListBean);
        }
        this.listBean = listBean;
        // Clears the old pause position so resumeFromPause(true) and getCurrentPositionWhenPlaying
        // don't carry it into the new item.
        savedPosition = 0;

        // State 0 is set even when showUI is false; only the UI refresh is skipped.
        currentState = 0;
        if (showUI) {
            setStateAndUi(0);
        }
        return true;
    }


    private void switchFromPrevious(GetVideoDetailData.VideoDetail.ListBean listBean) {
        if (EmptyUtils.isEmpty(listBean)) {
            return;
        }

        // Reports the switch only when the old item was playing (2), paused (5) or buffering (3);
        // idle, preparing, completed and error states stay silent.
        if (currentState == 2
                || currentState == 5
                || currentState == 3) {
            onVideoSwitched(listBean);
        }
    }

    protected abstract void setStateAndUi(int state);


    /**
     * 启动播放
     * checkNetwork为false时在移动网络下先提醒
     */
    protected void startPlaybackWithNetworkCheck(boolean checkNetwork) {

        // Which click is reported depends on the state at click time: 0 reports a start click and
        // 7 a start after an error; other states report nothing.
        if (videoAllCallBack != null) {
            if (currentState == 0) {
                videoAllCallBack.onClickStartIcon(listBean, this);
            } else if (currentState == 7) {
                videoAllCallBack.onClickStartError(listBean, this);
            }
        }

        // The dialog appears only when checkNetwork is false, a network is connected, its type is
        // not 1 and showNetworkWarning is on; otherwise playback begins at once, so checkNetwork
        // true always skips the dialog.
        if (!checkNetwork && Util.isNetworkConnected(getContext()) && Util.getCurrentNetType(getContext()) != 1 && showNetworkWarning) {
            showMobileDataDialog();
        } else {
            beginPlayback();
        }
    }

    /**
     * Hook between the network check and startPlayback; onVideoReady also calls it when prepared
     * is false.
     */
    protected void beginPlayback() {
        startPlayback();
    }

    /**
     * 启动播放
     */
    protected void startPlayback() {
        // Calls reset on whichever listener the manager holds; for an AliVideoView this stops and
        // releases its playback before this view takes over.
        if (getAliVideoManager().getListener() != null) {
            getAliVideoManager().getListener().reset();
        }

        if (videoAllCallBack != null) {
            videoAllCallBack.onStartPrepared(listBean, this);
        }

        // Registering this view makes isCurrentPlayer true, and it happens before prepare so
        // callbacks from this prepare reach this view.
        getAliVideoManager().setListener(this);

        getAliVideoManager().setPlayTag(playTag);
        getAliVideoManager().setPlayPosition(playPosition);
        // The cast below needs the view to sit in an Activity; onCompletion and reset give focus
        // and the screen-on flag back.
        audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        //保持屏幕常亮
        ((Activity) getActivityContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Drops any buffering state left from an earlier session so onInfo's end-of-buffering
        // branch can't restore a stale state.
        stateBeforeBuffering = -1;

        getAliVideoManager().prepare(listBean, looping, autoPlay);

        // State 1 marks preparing; onPrepared ignores calls in any other state.
        setStateAndUi(1);
    }

    @Override
    public void pausePlayback(boolean showUi) {
        // A pause during preparation can't act on a player yet, so it is recorded here and applied
        // at the end of onVideoReady.
        if (currentState == 1) {
            pauseWhenPrepared = true;
        }

        try {
            // Only a playing player is paused; otherwise state and savedPosition stay as they are.
            if (getAliVideoManager().getPlayer() != null && getAliVideoManager().getPlayer().isPlaying()) {
                setStateAndUi(5);
                // Saved before pausing so resumeFromPause(true) can seek back to it and
                // getCurrentPositionWhenPlaying can report it.
                savedPosition = getAliVideoManager().getPlayer().getCurrentPosition();

                if (getAliVideoManager().getPlayer() != null) {
                    getAliVideoManager().getPlayer().pause();
                }

                // Callbacks go out only while this view is the registered listener; the fullscreen
                // flag picks the fullscreen variant.
                if (videoAllCallBack != null && isCurrentPlayer()) {
                    if (fullscreen) {
                        videoAllCallBack.onClickPauseFullscreen(listBean, this);
                    } else {
                        videoAllCallBack.onClickPause(listBean, this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 暂停之后再次启动,忽略存在的播放位点
     */
    public void resume() {
        // Restarts from wherever the player stopped, without seeking to savedPosition.
        resumeFromPause(false);
    }


    /**
     * 暂停后继续播放，seek可以控制是否更新到暂停时播放位点
     *
     * @param seek 是否跳转,默认false
     */
    public void resumeFromPause(boolean seek) {
        // Cleared first, even when not paused, so a resume cancels a pause requested during
        // preparation.
        pauseWhenPrepared = false;

        if (currentState != 5) {
            return;
        }

        try {
            if (getAliVideoManager().getPlayer() != null) {
                // Seeks only when seek is true and the saved position is above 0, then zeroes it
                // so it is used once; savedPosition 42000 seeks to 42000 and becomes 0.
                if (seek && savedPosition > 0) {
                    getAliVideoManager().getPlayer().seekTo((int) savedPosition);
                    savedPosition = 0;
                }
                getAliVideoManager().getPlayer().start();
                setStateAndUi(2);

                // Focus is requested again only when releaseWhenLossAudio is false, the case where
                // a focus loss paused playback instead of releasing it.
                if (audioManager != null && !releaseWhenLossAudio)
                    audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                if (videoAllCallBack != null && isCurrentPlayer()) {
                    if (fullscreen) {
                        videoAllCallBack.onClickResumeFullscreen(listBean, this);
                    } else {
                        videoAllCallBack.onClickResume(listBean, this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrepared() {
        // Ignored unless the view is preparing (state 1), for example after reset has set it back
        // to 0.
        if (currentState != 1)
            return;
        prepared = true;


        if (videoAllCallBack != null && isCurrentPlayer()) {
            videoAllCallBack.onPrepared(listBean, this);
        }

        // A start position from setSeekOnStart is applied once and reset to -1; if playback will
        // stay paused it is also kept in savedPosition so a later resumeFromPause(true) seeks
        // there.
        if (getAliVideoManager().getPlayer() != null && seekOnStart != -1) {
            getAliVideoManager().getPlayer().seekTo((int) seekOnStart);
            if (!isStartAfterPrepared()) {
                savedPosition = seekOnStart;
            }
            seekOnStart = -1;
        } else if (getAliVideoManager().getPlayer() != null) {
            // Without seekOnStart a subclass may supply a position through getPendingSeekPosition;
            // here it is only stored in savedPosition when playback stays paused, and no seek is
            // made.
            long seekStart = getPendingSeekPosition();
            if (seekStart != -1 && !isStartAfterPrepared()) {
                savedPosition = seekStart;
            }

        }

        /** 记录最后播放的视频 */
        recordLastPlayed();

        onVideoReady();
    }

    /**
     * 记录最后播放的视频
     */
    protected void recordLastPlayed() {
        // Requires listBean to be set; only items with a non-empty lastOpType are recorded.
        GetVideoDetailData.VideoDetail.ListBean listBean = getListBean();
        if (EmptyUtils.isNotEmpty(listBean.lastOpType)) {
            // Stores the duration in lastOptime, makes the item the app-wide last video, and
            // writes VIDEO under a key built from the saved uid: uid 42 gives 42_audio_or_video,
            // and a missing uid gives -1_audio_or_video.
            listBean.lastOptime = getDuration();
            AppDataManager.getInstance().data.lastVideoListBean = listBean;
            long uid = PreferenceHelper.getInstance().getLong("last_login", "uid", -1L);
            PreferenceHelper.getInstance().putString("last_login", uid + "_audio_or_video", "VIDEO");
        }
    }

    /**
     * -1 means no pending position, which onPrepared skips.
     */
    protected long getPendingSeekPosition() {
        return -1;
    }

    @Override
    public void onRenderStart() {
    }

    @Override
    public void onBackFullscreen() {
    }

    @Override
    public void onCompletion() {
        // State 6 marks completion. The teardown mirrors reset, but only the last listener is
        // cleared here, so isCurrentPlayer can still be true when onAutoComplete is sent.
        setStateAndUi(6);
        lastActionTime = 0;

        // Empties the texture container, dropping the render view and any pause cover.
        if (textureViewContainer.getChildCount() > 0) {
            textureViewContainer.removeAllViews();
        }

        if (!fullscreen) {
            getAliVideoManager().setLastListener((PlaybackListener) null);
        }

        // Audio focus and the screen-on flag taken in startPlayback are given back before the
        // media player is released.
        audioManager.abandonAudioFocus(audioFocusListener);
        ((Activity) getActivityContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getAliVideoManager().releaseMediaPlayer();

        if (videoAllCallBack != null && isCurrentPlayer()) {
            videoAllCallBack.onAutoComplete(listBean, this);
        }
    }

    @Override
    public void reset() {
        // Reports the switch first, while currentState still holds the playing, paused or
        // buffering state that switchFromPrevious checks.
        switchFromPrevious(listBean);
        setStateAndUi(0);
        lastActionTime = 0;

        if (textureViewContainer.getChildCount() > 0) {
            textureViewContainer.removeAllViews();
        }

        // Outside fullscreen the listener is cleared. The onPlayStop callback below then fires
        // only in fullscreen.
        if (!fullscreen) {
            getAliVideoManager().setListener((PlaybackListener) null);
            getAliVideoManager().setLastListener((PlaybackListener) null);
        }

        // Zeroes the manager's stored video size, so onVideoSizeChanged requests no relayout until
        // a new size is stored.
        getAliVideoManager().setCurrentVideoHeight(0);
        getAliVideoManager().setCurrentVideoWidth(0);

        audioManager.abandonAudioFocus(audioFocusListener);
        ((Activity) getActivityContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getAliVideoManager().releaseMediaPlayer();

        if (videoAllCallBack != null && isCurrentPlayer()) {
            videoAllCallBack.onPlayStop(listBean, this);
        }
    }

    @Override
    public void onSeekComplete() {
        if (videoAllCallBack != null && isCurrentPlayer()) {
            videoAllCallBack.onSeekComplete(listBean, this);
        }
    }

    @Override
    public void onError(int what, int extra) {
        Logger.log("Ali", "错误码=" + what + "==" + extra);
        // Errors with what equal to 4008 are only logged; every other code moves to state 7 and
        // reaches onPlayError.
        if (what != 4008) {
            setStateAndUi(7);

            VideoAllCallBack callBack2 = videoAllCallBack;
            if (null != callBack2) {
                videoAllCallBack.onPlayError(listBean, this, what, extra);
            }
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        if (what == 101) {      //开始缓冲
            // Saves the current state; the buffering UI (3) appears only after playback has
            // started and when the saved state is above 1, such as playing 2 or paused 5.
            stateBeforeBuffering = currentState;
            //更新视图、记录缓冲前的状态
            if (playbackStarted && (stateBeforeBuffering != 1) && stateBeforeBuffering > 0) {
                setStateAndUi(3);
            }
        } else if (what == 102) {        //结束缓冲
            // An end with no recorded start is ignored. A saved 3 becomes 2 so the view returns to
            // playing; it is restored only after playback started and while the view is neither
            // idle nor preparing, then cleared to -1.
            if (stateBeforeBuffering != -1) {
                if (stateBeforeBuffering == 3) {
                    stateBeforeBuffering = 2;
                }
                if (playbackStarted && (currentState != 1) && currentState > 0) {
                    setStateAndUi(stateBeforeBuffering);
                }
                stateBeforeBuffering = -1;
            }
        }
    }

    @Override
    public void onVideoSizeChanged() {
        int mVideoWidth = getAliVideoManager().getCurrentVideoWidth();
        int mVideoHeight = getAliVideoManager().getCurrentVideoHeight();
        // A zero width or height means the size isn't known yet, so no relayout is requested.
        if (mVideoWidth != 0 && mVideoHeight != 0) {
            if (renderView != null) {
                renderView.requestLayout();
            }
        }
    }

    @Override
    protected void setDisplay(Surface surface) {
        // Surface changes from the texture renderer go straight to the manager, which owns the
        // player.
        getAliVideoManager().setDisplay(surface);
    }

    @Override
    protected void setDisplayChange(Surface surface) {
        getAliVideoManager().setDisplayChange(surface);
    }

    @Override
    protected void setSurface(Surface surface) {
        getAliVideoManager().setSurface(surface);
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Acts only for the current player; each reaction is posted to the view's message queue so it
     * runs on the UI thread, and other focus changes, including a gain, are ignored.
     */
    protected AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            if (!isCurrentPlayer()) {
                return;
            }
            switch (focusChange) {
                //暂时失去焦点
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    try {
                        post(new Runnable() {
                            public void run() {

                                pausePlayback(false);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // A permanent loss releases all videos through releaseResources, or only pauses
                // when releaseWhenLossAudio is false.
                case AudioManager.AUDIOFOCUS_LOSS:
                    post(new Runnable() {
                        public void run() {
                            if (releaseWhenLossAudio) {
                                releaseResources();
                            } else {
                                pausePlayback(false);
                            }
                        }
                    });

                    break;
                default:
                    break;
            }
        }
    };

    protected abstract void releaseResources();

    public int getCurrentPositionWhenPlaying() {
        int position = 0;
        // The player is read only while playing, paused or buffering; in other states position
        // stays 0, and a failed read returns 0.
        if (currentState == 2 || currentState == 5 || currentState == 3) {
            try {
                position = (int) getAliVideoManager().getPlayer().getCurrentPosition();
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
        // Falls back to the saved pause position when the player reports 0, except after
        // completion: paused with player position 0 and savedPosition 42000 returns 42000, while
        // state 6 returns the raw 0.
        if (position == 0 && savedPosition > 0 && currentState != 6) {
            return (int) savedPosition;
        } else {
            return position;
        }
    }

    /**
     * 获取视频时长
     */
    public int getDuration() {
        int duration = 0;
        // Any exception, such as there being no player, gives 0, which getProgress and
        // getSecondProgress treat as no progress.
        try {
            duration = (int) getAliVideoManager().getPlayer().getDuration();
        } catch (Exception e) {
            e.printStackTrace();
            return duration;
        }
        return duration;
    }

    public int getProgress() {
        int progress;
        int position = getCurrentPositionWhenPlaying();
        int duration = getDuration();
        // Whole percent of the duration: position 30000 of duration 120000 gives 25, and duration
        // 0 gives 0 to avoid dividing by zero.
        if (duration == 0) {
            progress = 0;
        } else {
            progress = position * 100 / duration;
        }
        return progress;
    }

    public int getSecondProgress() {
        int bufferPosition = getBufferingPosition();
        int duration = getDuration();
        int progress;
        if (duration == 0) {
            progress = 0;
        } else {
            // Same percentage for the buffered position: 60000 of 120000 gives 50.
            progress = bufferPosition * 100 / duration;
        }
        return progress;
    }

    public int getBufferingPosition() {
        try {
            // 0 when there is no player or the read throws.
            return getAliVideoManager().getPlayer().getBufferingPosition();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    protected void loadCoverIfNeeded() {
        //准备封面
        if ((pauseBitmap == null || pauseBitmap.isRecycled()) && showPauseCover) {
            try {
                createPauseBitmap();
            } catch (Exception e) {
                e.printStackTrace();
                pauseBitmap = null;
            }
        }
    }

    /**
     * 获取活动状态
     */
    public int getCurrentState() {
        return currentState;
    }

    public boolean isActive() {
        // True for non-negative states other than idle (0), completed (6) and error (7), such as
        // 1, 2, 3 and 5; the initial -1 gives false.
        return currentState >= 0 && currentState != 0 && currentState != 6 && currentState != 7;
    }

    public boolean isStarted() {
        // Unlike isActive, this counts completed and error states as started.
        return currentState >= 0 && currentState != 0;
    }

    @Override
    public GetVideoDetailData.VideoDetail.ListBean getListBean() {
        return listBean;
    }

    public void onActivityResume() {
        // lastActionTime is zeroed first, so the elapsed time is measured from 0 and the current
        // player releases all videos.
        lastActionTime = 0;
        if (isCurrentPlayer() && (System.currentTimeMillis() - lastActionTime) > 2000) {
            releaseResources();
        }
    }

    public void onVideoReady() {

        // If prepare hasn't completed, playback is started again through beginPlayback.
        if (!prepared) {
            beginPlayback();
        }

        try {
            // Holds playback for one prepare only: the player is paused, the paused UI and
            // callbacks are shown, and startAfterPrepared goes back to true so the next prepare
            // starts normally.
            if (!startAfterPrepared) {
                if (getAliVideoManager().getPlayer() != null) {
                    getAliVideoManager().getPlayer().pause();
                }
                setStateAndUi(5);
                onPauseUiChanged(true);

                if (videoAllCallBack != null && isCurrentPlayer()) {
                    if (fullscreen) {
                        videoAllCallBack.onClickPauseFullscreen(listBean, this);
                    } else {
                        videoAllCallBack.onClickPause(listBean, this);
                    }
                }

                setStartAfterPrepared(true);

            } else {

                if (getAliVideoManager().getPlayer() != null) {
                    getAliVideoManager().getPlayer().start();
                }
                setStateAndUi(2);

                if (videoAllCallBack != null && isCurrentPlayer()) {
                    videoAllCallBack.onPlayStart(listBean, this);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after both branches, even if one threw: attaches the render view, starts network
        // monitoring and sets playbackStarted, which onInfo needs before it shows buffering
        // states.
        addTextureView();
        getAliVideoManager().createNetworkState();
        getAliVideoManager().listenNetworkState();
        playbackStarted = true;

        if (renderView != null) {
            renderView.onResume();
        }
        // Applies a pause requested while preparing; pausePlayback only acts if the player is
        // playing, and the flag is cleared either way.
        if (pauseWhenPrepared) {
            pausePlayback(false);
            pauseWhenPrepared = false;
        }

    }

    /**
     * Hook that switchFromPrevious calls with the clone of the old item; does nothing here.
     */
    protected void onVideoSwitched(GetVideoDetailData.VideoDetail.ListBean previousListBean) {
    }

    protected boolean isCurrentPlayer() {
        // Current means being the listener the manager holds; startPlayback sets it and reset
        // clears it outside fullscreen.
        return getAliVideoManager().getListener() != null && getAliVideoManager().getListener() == this;
    }

    /**
     * 获取播放标记
     */
    public String getPlayTag() {
        return playTag;
    }

    /**
     * 设置播放标记
     */
    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    /**
     * 获取当前播放位置
     */
    public int getPlayPosition() {
        return playPosition;
    }

    /**
     * 设置当前播放位置
     */
    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    /**
     * 获取开始位置
     */
    public long getSeekOnStart() {
        return seekOnStart;
    }

    /**
     * 设置开始位置
     *
     * @param seekOnStart time not position
     */
    public void setSeekOnStart(long seekOnStart) {
        this.seekOnStart = seekOnStart;
    }


    public int getBuffterPoint() {
        return bufferPoint;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setIfCurrentIsFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isLooping() {
        return looping;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    public abstract AliVideoManager getAliVideoManager();

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        // Always keeps pitch by passing true as the change flag.
        applySpeed(speed, true);
    }

    public void applySpeed(float speed, boolean change) {
        this.speed = speed;
        this.keepPitch = change;
        // Speed and pitch flag are always stored but sent to the manager only when a player
        // exists.
        if (getAliVideoManager().getPlayer() != null) {
            getAliVideoManager().setSpeed(this.speed, keepPitch);
        }
    }

    public void setShowPauseCover(boolean showPauseCover) {
        this.showPauseCover = showPauseCover;
    }

    public void seekTo2(long pos) {
        try {
            if (getAliVideoManager().getPlayer() != null) {
                // Negative positions are ignored; the long is cast to int for the player.
                if (pos < 0) return;
                getAliVideoManager().getPlayer().seekTo((int) pos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean isStartAfterPrepared() {
        return startAfterPrepared;
    }

    public void setStartAfterPrepared(boolean startAfterPrepared) {
        // A false value lasts for one prepare: onVideoReady keeps playback paused and then sets it
        // back to true.
        this.startAfterPrepared = startAfterPrepared;
    }


    /**
     * Chooses release (true) or pause (false) on a permanent audio focus loss, and whether
     * resumeFromPause requests focus again.
     */
    public void setReleaseWhenLossAudio(boolean releaseWhenLossAudio) {
        this.releaseWhenLossAudio = releaseWhenLossAudio;
    }
}
