/*
 * Extends AliVideoPlayer with the controls of an on-demand lesson. initView binds the views and a
 * GestureDetector. setStateAndUi then derives every button, overlay and bar from currentState: 2
 * and 3 count as playing, 1 and 3 show the loading bar, 5 resumes on the start button, 6 shows the
 * end overlay and 7 the error view. showControls adds the auto-hide and the lock on top of that.
 * Player callbacks (onVideoReady, onTimeUpdate, onCompletion, onInfo) update the progress, send
 * the first-play, buffering and ready reports through videoAllCallBack, and drive the sleep timer.
 * Quality, speed and audio mode are pushed to getAliVideoManager before every startPlayback, and
 * cloneParams copies this class's state to another player.
 */
package com.welrovex.jdxksuper.widget.alivideo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.bean.UpdateCompleteBean;
import com.welrovex.jdxksuper.bean.VideoPlayerSettingBean;
import com.welrovex.jdxksuper.global.QualityBottomDialog;
import com.welrovex.jdxksuper.global.QualityDialog;
import com.welrovex.jdxksuper.global.SpeedBottomDialog;
import com.welrovex.jdxksuper.global.SpeedDialog;
import com.welrovex.jdxksuper.global.TimerCloseDialog;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.widget.alivideo.base.AliBaseVideoPlayer;

/**
 * Video player for on-demand lessons: start and pause, progress bar with drag seeking, speed,
 * quality, sleep timer, an episode button, an audio-only mode, full screen with a lock, and an
 * overlay at the end of a lesson (replay, next lesson, buy, share).
 */
public class AliDemandVideoPlayer extends AliVideoPlayer implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /** Controls hide after this long while playing. */
    private static final long CONTROLS_HIDE_DELAY = 4000;

    /**
     * False once the host deactivated the player (for example when its lesson ended); resuming
     * the page then leaves it alone.
     */
    public boolean isActive = true;

    protected ImageView thumbImage;
    protected ImageView startButton;
    protected ImageView smallStartButton;
    protected ProgressBar loadingBar;
    protected View topBar;
    protected View bottomBar;
    protected ImageView backButton;
    protected TextView titleText;
    protected TextView audioModeButton;
    protected TextView timerButton;
    protected TextView recommendButton;
    protected TextView currentTimeText;
    protected TextView totalTimeText;
    protected SeekBar progressBar;
    protected TextView speedButton;
    protected TextView qualityButton;
    protected TextView selectWorkButton;
    protected TextView fullscreenButton;
    protected TextView lockButton;
    protected TextView seekProgressText;
    protected ImageView audioOnlyCover;
    protected View completeRoot;
    protected TextView completeReplay;
    protected TextView completeNext;
    protected TextView completeBuy;
    protected TextView completeShare;
    protected View errorRoot;

    protected VideoPlayerSettingBean settingBean = new VideoPlayerSettingBean();
    protected SelectWorkListener selectWorkListener;
    protected AliVideoUpdateListener updateCompleteListener;
    protected LockClickListener lockClickListener;

    /** Definition code of play-auth sources: FD, LD or SD. */
    protected String quality = "FD";
    /** Plays the lesson's audio url (settingBean.haveAudioFile) instead of its video. */
    protected boolean audioOnly;
    /**
     * Set by the lock button. It hides the bars so only the lock stays visible, blocks drag
     * seeking, and stops a turn to portrait from leaving full screen. It is cleared when full
     * screen is left.
     */
    protected boolean locked;
    /**
     * Whether the bars should be visible. A single tap toggles it, and setStateAndUi reads it
     * again during playback.
     */
    protected boolean controlsShown = true;
    /** The lesson in listBean has not been played yet; onFirstPlay is still due. */
    protected boolean firstPlayPending;

    /** -1 off, 1 after this lesson, 2, 3, 4 after 15, 30, 60 minutes. */
    protected int sleepMode = -1;
    /** Elapsed-realtime deadline of the minute modes, 0 when none runs. */
    protected long sleepDeadline;
    /**
     * Kept so setSleepTimer and each time update can refresh the remaining time in the open timer
     * dialog.
     */
    protected TimerCloseDialog timerDialog;

    /** Progress bar is being dragged: position from the drag start. */
    protected boolean dragging;
    /**
     * Shared by the progress bar drag and the picture drag; finishSeek reports it as the position
     * the seek started from.
     */
    protected int dragStartPosition;

    /**
     * initView runs inside the base constructor and assigns this field and the views. They have no
     * field initializer, so those values survive. Fields that do have one, such as settingBean and
     * hideControlsTask, are only set after that constructor returns.
     */
    private GestureDetector gestureDetector;
    /**
     * True from the moment a horizontal drag passes the threshold in onDragSeek until the finger
     * lifts or the gesture is cancelled.
     */
    private boolean gestureSeeking;
    private int gestureSeekPosition;

    /**
     * Checks the state when it fires, so the controls stay visible if playback was paused or ended
     * in the meantime.
     */
    private final Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            if (currentState == 2) {
                showControls(false);
            }
        }
    };

    public AliDemandVideoPlayer(@NonNull Context context) {
        super(context);
        initPlayerUi();
    }

    public AliDemandVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPlayerUi();
    }

    public AliDemandVideoPlayer(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayerUi();
    }

    /**
     * Runs after the fields of this class are set, which initView (called from the base
     * constructor) comes too early for.
     */
    private void initPlayerUi() {
        if (isInEditMode()) {
            return;
        }
        // The manager's current definition replaces the field's default, so the quality label
        // matches what will be requested.
        quality = getAliVideoManager().getDefinition();
        updateQualityText();
        // Draws the initial UI; a negative state is drawn as 0.
        setStateAndUi(currentState < 0 ? 0 : currentState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ali_video_player;
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        thumbImage = (ImageView) findViewById(R.id.ali_thumb);
        startButton = (ImageView) findViewById(R.id.ali_start);
        smallStartButton = (ImageView) findViewById(R.id.ali_small_start);
        loadingBar = (ProgressBar) findViewById(R.id.ali_loading);
        topBar = findViewById(R.id.ali_top_bar);
        bottomBar = findViewById(R.id.ali_bottom_bar);
        backButton = (ImageView) findViewById(R.id.ali_back);
        titleText = (TextView) findViewById(R.id.ali_title);
        audioModeButton = (TextView) findViewById(R.id.ali_audio_mode);
        timerButton = (TextView) findViewById(R.id.ali_timer);
        recommendButton = (TextView) findViewById(R.id.ali_recommend);
        currentTimeText = (TextView) findViewById(R.id.ali_current);
        totalTimeText = (TextView) findViewById(R.id.ali_total);
        progressBar = (SeekBar) findViewById(R.id.ali_progress);
        speedButton = (TextView) findViewById(R.id.ali_speed);
        qualityButton = (TextView) findViewById(R.id.ali_quality);
        selectWorkButton = (TextView) findViewById(R.id.ali_select_work);
        fullscreenButton = (TextView) findViewById(R.id.ali_fullscreen);
        lockButton = (TextView) findViewById(R.id.ali_lock);
        seekProgressText = (TextView) findViewById(R.id.ali_seek_progress);
        audioOnlyCover = (ImageView) findViewById(R.id.ali_audio_only_cover);
        completeRoot = findViewById(R.id.ali_complete_root);
        completeReplay = (TextView) findViewById(R.id.ali_complete_replay);
        completeNext = (TextView) findViewById(R.id.ali_complete_next);
        completeBuy = (TextView) findViewById(R.id.ali_complete_buy);
        completeShare = (TextView) findViewById(R.id.ali_complete_share);
        errorRoot = findViewById(R.id.ali_error_root);

        // Entries that findViewById did not find are null and are skipped. The error retry button
        // is looked up only here and is handled in onClick by its id.
        View[] clickable = {startButton, smallStartButton, backButton, audioModeButton, timerButton, recommendButton,
                speedButton, qualityButton, selectWorkButton, fullscreenButton, lockButton, completeReplay,
                completeNext, completeBuy, completeShare, findViewById(R.id.ali_error_retry)};
        for (View view : clickable) {
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        if (progressBar != null) {
            progressBar.setOnSeekBarChangeListener(this);
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // A confirmed single tap toggles the bars; the detector waits until it can tell
                // the tap from a double tap.
                showControls(!controlsShown);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Returns false until the drag counts as a horizontal seek.
                return onDragSeek(e1, e2);
            }
        });
    }

    // ==================== settings and data ====================

    /**
     * Applies a page's options: the start image, the audio cover, whether audio mode is offered,
     * drag gestures and sharing.
     */
    public void setVideoPlayerSetting(VideoPlayerSettingBean bean) {
        // A null bean keeps the current settings.
        if (bean == null) {
            return;
        }
        settingBean = bean;
        // An empty url leaves the image already shown.
        if (thumbImage != null && EmptyUtils.isNotEmpty(bean.url)) {
            Glide.with(getContext()).load(bean.url).into(thumbImage);
        }
        if (audioOnlyCover != null && EmptyUtils.isNotEmpty(bean.cover)) {
            Glide.with(getContext()).load(bean.cover).into(audioOnlyCover);
        }
        // The audio button depends on settingBean.haveAudioFile, so it is refreshed with the new
        // bean.
        updateModeButton();
    }

    public VideoPlayerSettingBean getVideoPlayerSetting() {
        return settingBean;
    }

    /**
     * Gives the player a lesson (null leaves it without one). With autoPlay, a player that is on
     * screen starts it at once; otherwise it waits for the start button or startFullScreen.
     */
    public void setPlayData(GetVideoDetailData.VideoDetail.ListBean listBean, boolean autoPlay) {
        // Nothing else changes when the base playVideo declines the lesson.
        if (!playVideo(listBean, autoPlay)) {
            return;
        }
        // Only a real lesson waits for the first-play report; null clears the flag.
        firstPlayPending = listBean != null;
        isActive = true;
        if (titleText != null) {
            // An empty title falls back to lastOpTitle.
            titleText.setText(listBean == null ? "" : (EmptyUtils.isNotEmpty(listBean.title) ? listBean.title : listBean.lastOpTitle));
        }
        // A detached player has no window token and does not start. It then waits for the start
        // button or startFullScreen.
        if (autoPlay && listBean != null && getWindowToken() != null) {
            startPlaybackWithNetworkCheck(false);
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setAliSelectWorkListener(SelectWorkListener listener) {
        this.selectWorkListener = listener;
        updateSelectWorkButton();
    }

    public void setAliUpdateCompleteUiListener(AliVideoUpdateListener listener) {
        this.updateCompleteListener = listener;
    }

    public void setLockClickListener(LockClickListener listener) {
        this.lockClickListener = listener;
    }

    /**
     * Opens this player's lesson full screen.
     *
     * @param startPlay start the lesson there when it has not started yet
     */
    public void startFullScreen(Context context, boolean actionBar, boolean statusBar, boolean startPlay) {
        // Works on the returned full-screen player, not on this one.
        AliBaseVideoPlayer full = startWindowFullscreen(context, actionBar, statusBar);
        if (startPlay && full instanceof AliDemandVideoPlayer) {
            int state = full.getCurrentState();
            // Starts only when that player is at 0 or below, at the end overlay (6) or in error
            // (7); a playing or paused lesson continues as it is. In state 6, togglePlay resets to
            // 0 and starts over.
            if (state <= 0 || state == 6 || state == 7) {
                ((AliDemandVideoPlayer) full).togglePlay(false);
            }
        }
    }

    // ==================== playback ====================

    /**
     * The start button: starts a lesson not started yet (or again after its end or an error),
     * pauses a playing one and resumes a paused one. Without a lesson it only reports
     * onClickStartIcon, so the host can pick one.
     *
     * @param networkChecked the mobile network warning was already answered
     */
    public void togglePlay(boolean networkChecked) {
        // Without a lesson nothing plays; the host is only told through onClickStartIcon.
        if (listBean == null) {
            if (videoAllCallBack != null) {
                videoAllCallBack.onClickStartIcon(null, this);
            }
            return;
        }
        switch (currentState) {
            case 2:
            case 3:
                pausePlayback(true);
                break;
            case 5:
                resumeFromPause(false);
                break;
            // State 1, with the loading bar shown, ignores the tap.
            case 1:
                break;
            case 6:
                // Resets the end state to 0, the state the default branch starts from.
                currentState = 0;
                startPlaybackWithNetworkCheck(networkChecked);
                break;
            // Covers 0 and below, 4, 7 and any other state: a fresh start with the mobile network
            // check.
            default:
                startPlaybackWithNetworkCheck(networkChecked);
                break;
        }
    }

    @Override
    protected void startPlayback() {
        // Pushes this player's quality, audio mode and speed into the manager before each start.
        // This is how changeQuality and onAudioModeButtonClick take effect when they call
        // startPlayback.
        getAliVideoManager().setDefinition(quality);
        getAliVideoManager().setAudioOnly(audioOnly);
        getAliVideoManager().setSpeed(speed, true);
        super.startPlayback();
    }

    @Override
    public void onVideoReady() {
        super.onVideoReady();
        // The flag is cleared on the first ready in state 2, so later ready events for the same
        // lesson, such as after a quality or audio switch, do not repeat onFirstPlay. A ready in
        // any other state keeps it pending.
        if (firstPlayPending && currentState == 2) {
            firstPlayPending = false;
            if (videoAllCallBack != null) {
                videoAllCallBack.onFirstPlay(listBean, this);
            }
            onFirstPlay();
        }
        // onPlayerReady goes out on every ready, but only from the current player.
        if (videoAllCallBack != null && isCurrentPlayer()) {
            videoAllCallBack.onPlayerReady(listBean, this);
        }
    }

    /**
     * Hook for subclasses: a newly set lesson started for the first time.
     */
    protected void onFirstPlay() {
    }

    @Override
    public void onCompletion() {
        super.onCompletion();
        // Mode 1 ends with the lesson, so the timer is switched off here; the minute modes keep
        // running.
        if (sleepMode == 1) {
            setSleepTimer(-1);
        }
    }

    @Override
    public void onInfo(int what, int extra) {
        super.onInfo(what, extra);
        // Info code 101 reports onBuffering only after playback has started and only from the
        // current player.
        if (what == 101 && playbackStarted && videoAllCallBack != null && isCurrentPlayer()) {
            videoAllCallBack.onBuffering(listBean, this);
        }
    }

    @Override
    public void onInfoMessage(String msg) {
        // Only an active player shows the mobile network toast.
        if ("mobile".equals(msg) && isActive()) {
            T.showShort(getContext(), "当前为移动网络，播放将消耗流量");
        }
    }

    @Override
    public void onTimeUpdate(long times) {
        int duration = getDuration();
        // During a progress drag or a picture drag, the labels and bar stay on the dragged value
        // instead of jumping back.
        if (!dragging && !gestureSeeking && currentTimeText != null) {
            currentTimeText.setText(Util.stringForTime((int) times));
            totalTimeText.setText(Util.stringForTime(duration));
            if (duration > 0) {
                // times is a long, so times * 100 does not overflow; 30000 of 120000 gives 25.
                progressBar.setProgress((int) (times * 100 / duration));
                progressBar.setSecondaryProgress(getSecondProgress());
            }
        }
        // The hook gets the percent even during a drag, and 0 while the duration is unknown.
        onProgressUpdate(duration > 0 ? (int) (times * 100 / duration) : 0, getSecondProgress(), (int) times, duration);
        // This is the only sleep timer check in this class, so the minute modes take effect on the
        // first time update after their deadline.
        checkSleepTimer();
    }

    /**
     * Hook for subclasses, with each time update.
     */
    protected void onProgressUpdate(int percent, int secProgress, int position, int duration) {
    }

    @Override
    protected void showMobileDataDialog() {
        Context context = getActivityContext();
        // Without an Activity no dialog can be shown, so playback begins without asking.
        if (!(context instanceof Activity)) {
            beginPlayback();
            return;
        }
        new AlertDialog.Builder(context)
                .setMessage("当前为移动网络，继续播放将消耗流量")
                .setPositiveButton("继续播放", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        beginPlayback();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Stops the video and returns the player to its state before playback, keeping its lesson.
     */
    public void stopVideo() {
        // Only the current player releases the manager's media player, so stopping a player that
        // is not current does not stop another one's video.
        if (isCurrentPlayer()) {
            getAliVideoManager().releaseMediaPlayer();
            getAliVideoManager().setListener(null);
        }
        if (textureViewContainer != null && textureViewContainer.getChildCount() > 0) {
            textureViewContainer.removeAllViews();
        }
        lastActionTime = 0;
        // State 0 resets the progress bar and time label and shows the thumbnail again; listBean
        // is kept.
        setStateAndUi(0);
    }

    // ==================== speed, quality, timer ====================

    public void changeSpeed(Float speed) {
        if (speed == null) {
            return;
        }
        setSpeed(speed);
        if (speedButton != null) {
            // A speed of 1 shows the plain label; 1.5f shows "1.5X" and 2f shows "2.0X", which is
            // the Float's string form.
            speedButton.setText(speed == 1f ? "倍速" : speed + "X");
        }
    }

    /**
     * Switches the definition; a play-auth lesson already loaded is reopened at the same position.
     */
    public void changeQuality(String quality) {
        // Compared ignoring case, so "sd" matches "SD"; empty or unchanged input does nothing.
        if (EmptyUtils.isEmpty(quality) || quality.equalsIgnoreCase(this.quality)) {
            return;
        }
        this.quality = quality;
        getAliVideoManager().setDefinition(quality);
        updateQualityText();
        // Only a lesson of the current player in state 2, 3 or 5 is reopened; otherwise the new
        // definition applies from the next startPlayback.
        if (listBean != null && isCurrentPlayer() && (currentState == 2 || currentState == 3 || currentState == 5)) {
            boolean paused = currentState == 5;
            seekOnStart = getCurrentPositionWhenPlaying();
            // Keeps a paused lesson paused: paused at position 42000, it reopens at that position
            // and waits.
            setStartAfterPrepared(!paused);
            startPlayback();
        }
    }

    /**
     * -1 turns the timer off, 1 stops after this lesson, 2, 3 and 4 pause playback after 15, 30
     * and 60 minutes.
     */
    public void setSleepTimer(Integer mode) {
        // A null mode turns the timer off, and every call resets the deadline.
        sleepMode = mode == null ? -1 : mode;
        sleepDeadline = 0;
        // Only modes 2, 3 and 4 get a deadline. Mode 1 is handled in onCompletion, and any other
        // value gets no deadline but still shows the running label.
        int minutes = sleepMode == 2 ? 15 : sleepMode == 3 ? 30 : sleepMode == 4 ? 60 : 0;
        if (minutes > 0) {
            // elapsedRealtime does not follow wall-clock changes. Mode 3 gives now + 30 * 60000 =
            // now + 1800000 ms.
            sleepDeadline = SystemClock.elapsedRealtime() + minutes * 60000L;
        }
        if (timerButton != null) {
            timerButton.setText(sleepMode == -1 ? "定时" : "定时中");
        }
        if (timerDialog != null) {
            timerDialog.updateDuration(getSleepRemaining());
        }
    }

    private long getSleepRemaining() {
        // 0 both when no deadline is running and once it has passed.
        return sleepDeadline > 0 ? Math.max(0, sleepDeadline - SystemClock.elapsedRealtime()) : 0;
    }

    private void checkSleepTimer() {
        if (sleepDeadline <= 0) {
            return;
        }
        long remaining = getSleepRemaining();
        if (timerDialog != null) {
            timerDialog.updateDuration(remaining);
        }
        // setSleepTimer(-1) clears the deadline first, so this fires once. Playback pauses only in
        // states 2 and 3, but the toast shows in any state.
        if (remaining == 0) {
            setSleepTimer(-1);
            if (currentState == 2 || currentState == 3) {
                pausePlayback(true);
            }
            T.showShort(getContext(), "定时关闭已生效");
        }
    }

    private void updateQualityText() {
        if (qualityButton == null) {
            return;
        }
        // Codes other than LD and SD, including FD, get the third label.
        if ("LD".equalsIgnoreCase(quality)) {
            qualityButton.setText("高清");
        } else if ("SD".equalsIgnoreCase(quality)) {
            qualityButton.setText("超清");
        } else {
            qualityButton.setText("标清");
        }
    }

    // ==================== episodes, end overlay ====================

    /**
     * An episode was picked in the host's panel: the panel closes.
     */
    public void onPlayListItemSelected() {
        if (selectWorkListener != null && selectWorkListener.isSelectWorkShowing()) {
            selectWorkListener.dismissSelectWork();
        }
    }

    /**
     * Reads the end-of-lesson data again, for example after a purchase, and redraws the overlay
     * when it shows.
     */
    public void refreshCompleteUi() {
        if (currentState == 6) {
            updateCompleteViews(false);
        }
    }

    private void updateCompleteViews(boolean justShown) {
        if (completeRoot == null) {
            return;
        }
        UpdateCompleteBean bean = updateCompleteListener == null ? null : updateCompleteListener.getCompleteBean();
        // No bean counts as bought, which hides both the next and the buy buttons.
        boolean bought = bean == null || bean.isHasBought;
        // Next needs a bean, a purchase and a lesson after this one.
        completeNext.setVisibility(bean != null && bought && !bean.isLastIndex ? VISIBLE : GONE);
        if (!bought) {
            completeBuy.setText(EmptyUtils.isNotEmpty(bean.textContent) ? bean.textContent : "购买课程");
            completeBuy.setVisibility(VISIBLE);
        } else {
            completeBuy.setVisibility(GONE);
        }
        // Share needs both a listener and settingBean.showShare.
        completeShare.setVisibility(updateCompleteListener != null && settingBean.showShare ? VISIBLE : GONE);
        // Not bought implies a bean, and a bean only comes from a listener, so
        // updateCompleteListener is set here. refreshCompleteUi passes false, so a redraw does not
        // report onCompleteShown again.
        if (justShown && !bought) {
            updateCompleteListener.onCompleteShown();
        }
    }

    // ==================== UI ====================

    @Override
    protected void setStateAndUi(int state) {
        // The state is stored even before the views are bound; the early return only skips
        // drawing.
        currentState = state;
        if (startButton == null) {
            return;
        }
        // Any pending auto-hide is dropped; showControls below schedules a new one if the lesson
        // is playing.
        removeCallbacks(hideControlsTask);
        boolean playing = state == 2 || state == 3;
        // && binds first: the thumbnail always shows in state 0, and in state 1 or below only
        // before playback has started.
        boolean showThumb = state <= 1 && !playbackStarted || state == 0;
        thumbImage.setVisibility(showThumb ? VISIBLE : GONE);
        loadingBar.setVisibility(state == 1 || state == 3 ? VISIBLE : GONE);
        int icon = playing ? R.drawable.ali_video_pause : R.drawable.ali_video_play;
        startButton.setImageResource(icon);
        smallStartButton.setImageResource(icon);
        // Hidden while loading (1 or 3), at the end (6), in error (7) and whenever locked.
        startButton.setVisibility(state == 1 || state == 3 || state == 6 || state == 7 || locked ? GONE : VISIBLE);
        errorRoot.setVisibility(state == 7 ? VISIBLE : GONE);
        boolean complete = state == 6;
        completeRoot.setVisibility(complete ? VISIBLE : GONE);
        // In audio mode the cover shows while loading, playing or paused.
        audioOnlyCover.setVisibility(audioOnly && (playing || state == 5 || state == 1) ? VISIBLE : GONE);
        // A non-null currentTimeText is taken to mean the bottom bar is bound; the bar and time
        // label go back to zero.
        if (state == 0 && currentTimeText != null) {
            progressBar.setProgress(0);
            progressBar.setSecondaryProgress(0);
            currentTimeText.setText(Util.stringForTime(0));
        }
        fullscreenButton.setText(fullscreen ? "退出全屏" : "全屏");
        // The lock appears only in full screen, and not over the end or error views.
        lockButton.setVisibility(fullscreen && state != 6 && state != 7 ? VISIBLE : GONE);
        timerButton.setVisibility(listBean != null ? VISIBLE : GONE);
        updateSelectWorkButton();
        updateModeButton();
        // States other than 2 and 3 always show the controls; during playback the last tap
        // decides.
        showControls(!playing || controlsShown);
        // The overlay's content depends on the listener's bean, so it is refreshed each time the
        // end state is drawn.
        if (complete) {
            updateCompleteViews(true);
        }
    }

    /**
     * Shows or hides the top and bottom bars; while playing they hide again after a while. A
     * locked player only shows its lock.
     */
    protected void showControls(boolean show) {
        controlsShown = show;
        removeCallbacks(hideControlsTask);
        // When locked, the bars stay hidden even if show is true, and only the lock follows show.
        boolean bars = show && !locked;
        if (topBar != null) {
            topBar.setVisibility(bars ? VISIBLE : GONE);
            bottomBar.setVisibility(bars ? VISIBLE : GONE);
            // The start button is only changed here in states 2 and 5; in other states
            // setStateAndUi's choice stands, for example hidden while loading.
            if (currentState == 2 || currentState == 5) {
                startButton.setVisibility(bars ? VISIBLE : GONE);
            }
            if (fullscreen && currentState != 6 && currentState != 7) {
                lockButton.setVisibility(show ? VISIBLE : GONE);
            }
        }
        // Auto-hide is scheduled only in state 2, CONTROLS_HIDE_DELAY ms later.
        if (show && currentState == 2) {
            postDelayed(hideControlsTask, CONTROLS_HIDE_DELAY);
        }
    }

    protected void updateSelectWorkButton() {
        if (selectWorkButton != null) {
            selectWorkButton.setVisibility(selectWorkListener != null ? VISIBLE : GONE);
        }
    }

    protected void updateModeButton() {
        if (audioModeButton != null) {
            // Needs both an audio file in the settings and a lesson.
            audioModeButton.setVisibility(settingBean.haveAudioFile && listBean != null ? VISIBLE : GONE);
            audioModeButton.setText(audioOnly ? "视频" : "音频");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        // Lifting or cancelling ends a picture drag with a seek to the last computed position.
        if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && gestureSeeking) {
            gestureSeeking = false;
            finishSeek(gestureSeekPosition);
        }
        // Always consumes the event, so the player keeps receiving the rest of each gesture.
        return true;
    }

    /**
     * A horizontal drag across the picture seeks: the full width is the whole lesson or three
     * minutes, whichever is shorter.
     */
    private boolean onDragSeek(MotionEvent start, MotionEvent now) {
        // Drag seeking can be turned off separately for full screen and for the embedded player.
        boolean enabled = fullscreen ? settingBean.isTouchWigetFull : settingBean.isTouchWiget;
        if (!enabled || locked || start == null || (currentState != 2 && currentState != 5)) {
            return false;
        }
        float dx = now.getX() - start.getX();
        if (!gestureSeeking) {
            // Starts only after 30 px of horizontal travel that also exceeds the vertical travel;
            // the start position is captured once per drag.
            if (Math.abs(dx) < 30 || Math.abs(dx) < Math.abs(now.getY() - start.getY())) {
                return false;
            }
            gestureSeeking = true;
            dragStartPosition = getCurrentPositionWhenPlaying();
        }
        int duration = getDuration();
        // The full width maps to at most 180000. With a width of 1080 px and a duration of 600000,
        // dragging 540 px moves 540 * 180000 / 1080 = 90000. A 100000 lesson maps its whole length
        // to the width.
        int range = Math.min(duration, 180000);
        // A width of 0 before layout counts as 1, so the division below never divides by zero.
        int width = getWidth() > 0 ? getWidth() : 1;
        int target = (int) (dragStartPosition + dx * range / width);
        // Clamped to 0..duration, so dragging past either end stops there.
        gestureSeekPosition = Math.max(0, Math.min(duration, target));
        showSeekText(gestureSeekPosition, duration);
        return true;
    }

    private void showSeekText(int position, int duration) {
        if (seekProgressText != null) {
            seekProgressText.setText(Util.stringForTime(position) + "/" + Util.stringForTime(duration));
            seekProgressText.setVisibility(VISIBLE);
        }
    }

    /**
     * Seeks to position and reports the seek with the position before it.
     */
    protected void finishSeek(int position) {
        if (seekProgressText != null) {
            seekProgressText.setVisibility(GONE);
        }
        // Read before seeking, so the report carries the position where the drag began.
        int from = dragStartPosition;
        seekTo2(position);
        if (videoAllCallBack != null) {
            // Full-screen seeks are reported through their own callback.
            if (fullscreen) {
                videoAllCallBack.onSeekFullscreen(listBean, this, from, position);
            } else {
                videoAllCallBack.onSeek(listBean, this, from, position);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && dragging) {
            int duration = getDuration();
            // The bar's progress is treated as a percent of the duration: 50 on 240000 shows
            // 120000.
            showSeekText(progress * duration / 100, duration);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
        // Also cancels the auto-hide, so the bars stay visible while dragging.
        dragStartPosition = getCurrentPositionWhenPlaying();
        removeCallbacks(hideControlsTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        // Seeks only in states 2, 3 or 5; otherwise it just hides the seek text.
        if (currentState == 2 || currentState == 3 || currentState == 5) {
            finishSeek(seekBar.getProgress() * getDuration() / 100);
        } else if (seekProgressText != null) {
            seekProgressText.setVisibility(GONE);
        }
        // Restarts the auto-hide after the drag.
        showControls(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ali_start || id == R.id.ali_small_start) {
            togglePlay(false);
        } else if (id == R.id.ali_back) {
            if (fullscreen) {
                // In full screen, back leaves full screen instead of the page.
                exitFullscreen();
            } else if (getActivityContext() instanceof Activity) {
                ((Activity) getActivityContext()).onBackPressed();
            }
        } else if (id == R.id.ali_fullscreen) {
            if (fullscreen) {
                exitFullscreen();
            } else {
                startWindowFullscreen(getContext(), true, true);
            }
        } else if (id == R.id.ali_audio_mode) {
            onAudioModeButtonClick();
        } else if (id == R.id.ali_timer) {
            // Kept in timerDialog, so the running countdown can update it.
            timerDialog = new TimerCloseDialog((Activity) getActivityContext(), this, sleepMode, getSleepRemaining());
            timerDialog.show();
        } else if (id == R.id.ali_recommend) {
            onRecommendButtonClick();
        } else if (id == R.id.ali_speed) {
            if (fullscreen) {
                new SpeedDialog((Activity) getActivityContext(), this, speed).show();
            } else {
                new SpeedBottomDialog((Activity) getActivityContext(), this, speed).show();
            }
        } else if (id == R.id.ali_quality) {
            if (fullscreen) {
                new QualityDialog((Activity) getActivityContext(), this, quality).show();
            } else {
                new QualityBottomDialog((Activity) getActivityContext(), this, quality).show();
            }
        } else if (id == R.id.ali_select_work) {
            if (selectWorkListener != null) {
                selectWorkListener.onSelectWork();
            }
        } else if (id == R.id.ali_lock) {
            locked = !locked;
            lockButton.setText(locked ? "解锁" : "锁定");
            // Redraws the bars for the new lock state and restarts the auto-hide.
            showControls(true);
            if (lockClickListener != null) {
                lockClickListener.onLockClick(v, locked);
            }
        } else if (id == R.id.ali_complete_replay) {
            // Replay resets the state and seekOnStart before starting again.
            currentState = 0;
            seekOnStart = -1;
            startPlaybackWithNetworkCheck(false);
        } else if (id == R.id.ali_complete_next) {
            if (updateCompleteListener != null) {
                updateCompleteListener.onPlayNext();
            }
        } else if (id == R.id.ali_complete_buy) {
            if (updateCompleteListener != null) {
                // The buy button reports through onCompleteShown, the same call the overlay makes
                // when it first shows for a lesson not bought.
                updateCompleteListener.onCompleteShown();
            }
        } else if (id == R.id.ali_complete_share) {
            if (updateCompleteListener != null) {
                updateCompleteListener.onShare();
            }
        } else if (id == R.id.ali_error_retry) {
            // Retry after an error goes through the mobile network check again.
            startPlaybackWithNetworkCheck(false);
        }
    }

    /**
     * Audio mode of this player: the same lesson plays from its audio url, from the current
     * position, with the audio cover over the picture; a second tap returns to the video.
     */
    protected void onAudioModeButtonClick() {
        audioOnly = !audioOnly;
        updateModeButton();
        // As in changeQuality, a lesson of the current player in state 2, 3 or 5 is reopened at
        // its current position, staying paused if it was; startPlayback passes the new audio mode
        // to the manager.
        if (listBean != null && isCurrentPlayer() && (currentState == 2 || currentState == 3 || currentState == 5)) {
            seekOnStart = getCurrentPositionWhenPlaying();
            setStartAfterPrepared(currentState != 5);
            startPlayback();
        } else {
            // Otherwise the flag takes effect only at the next start; the redraw updates the cover
            // and the button label.
            setStateAndUi(currentState);
        }
    }

    /**
     * Hook for the recommendation button, which only subclasses show.
     */
    protected void onRecommendButtonClick() {
    }

    /**
     * Rotation follows the device unless the player is locked.
     */
    public boolean isRotateEnabled() {
        return !locked;
    }

    /**
     * Turning the device to landscape opens full screen, back to portrait closes it.
     */
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Only one full-screen player is opened; a repeated landscape change keeps the
            // existing one.
            if (getFullWindowPlayer() == null) {
                startWindowFullscreen(activity, true, true);
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            AliBaseVideoPlayer full = getFullWindowPlayer();
            // A locked player stays in full screen when the device turns back to portrait.
            if (full != null && !locked) {
                full.exitFullscreen();
            }
        }
    }

    @Override
    protected void onFullscreenChanged(boolean entered) {
        if (!entered) {
            // Leaving full screen always unlocks the player and closes the episode panel.
            locked = false;
            if (selectWorkListener != null && selectWorkListener.isSelectWorkShowing()) {
                selectWorkListener.dismissSelectWork();
            }
        }
    }

    @Override
    protected void cloneParams(AliBaseVideoPlayer from, AliBaseVideoPlayer to) {
        super.cloneParams(from, to);
        if (from instanceof AliDemandVideoPlayer && to instanceof AliDemandVideoPlayer) {
            AliDemandVideoPlayer source = (AliDemandVideoPlayer) from;
            AliDemandVideoPlayer target = (AliDemandVideoPlayer) to;
            // Copies the state this class adds, so the other player continues with the same
            // listeners, quality, audio mode, first-play flag and sleep deadline. Lock and bar
            // visibility are not copied.
            target.isActive = source.isActive;
            target.selectWorkListener = source.selectWorkListener;
            target.updateCompleteListener = source.updateCompleteListener;
            target.lockClickListener = source.lockClickListener;
            target.quality = source.quality;
            target.audioOnly = source.audioOnly;
            target.firstPlayPending = source.firstPlayPending;
            target.sleepMode = source.sleepMode;
            target.sleepDeadline = source.sleepDeadline;
            // Goes through setVideoPlayerSetting, so the target loads the same images and sets its
            // audio button.
            target.setVideoPlayerSetting(source.settingBean);
            target.updateQualityText();
            if (target.speedButton != null && source.speedButton != null) {
                // Speed and title are copied from the labels' text.
                target.speedButton.setText(source.speedButton.getText());
            }
            if (target.titleText != null && source.titleText != null) {
                target.titleText.setText(source.titleText.getText());
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a pending auto-hide so it does not run after the view has left the window.
        removeCallbacks(hideControlsTask);
    }
}
