/*
 * Runs the full-screen player page for the track AudioPlayerManager is currently playing. It
 * mirrors play, buffer, progress, speed and sleep-timer state into the views, and it sends
 * playback commands to a background HandlerThread. Track changes arrive through updatMetaChange
 * and loading. Both end in createPlayerWindow, which rebuilds the page only when the album or
 * course id changes, then starts the album-list, share-info and leave-message requests. Network
 * callbacks store results in fields and signal mainHandler with message codes, so handleMessage
 * and those callbacks share that state. Comment likes and collecting change local state first, and
 * the server response settles them.
 */
package com.welrovex.jdxksuper.activity;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.HandlerIMPL;
import com.welrovex.jdxkcompoents.SAHandler;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.PlaybackListener;
import com.welrovex.jdxksuper.PlaybackTimeCallback;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.db.AlbumMusicStore;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.PhotoInfo;
import com.welrovex.jdxksuper.callback.PlayerStateCallback;
import com.welrovex.jdxksuper.transformation.BlurTransformation;
import com.welrovex.jdxksuper.effect.PressEffectListener;
import com.welrovex.jdxksuper.global.DeleteConfirmDialog;
import com.welrovex.jdxksuper.global.DownloadPanel2;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.global.PlaylistPopup;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.SpeedPopup;
import com.welrovex.jdxksuper.global.TimingPopup;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.manager.AppStateManager;
import com.welrovex.jdxksuper.net.BaseJsonRequest;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.BaseJsonRequestData;
import com.welrovex.jdxksuper.net.data.GetAlbumCommentData;
import com.welrovex.jdxksuper.net.data.GetAlbumCommentData.AlbumCommentData.DataBean;
import com.welrovex.jdxksuper.net.data.GetAudioAlbumListData;
import com.welrovex.jdxksuper.net.data.GetCoursesCommentData;
import com.welrovex.jdxksuper.net.data.GetCoursesCommentStarData;
import com.welrovex.jdxksuper.net.data.GetFreeClassAudioListData;
import com.welrovex.jdxksuper.net.data.GetLeaveMessageData;
import com.welrovex.jdxksuper.net.data.GetRecAudioAlbumListData;
import com.welrovex.jdxksuper.net.data.GetRecCommentStarData;
import com.welrovex.jdxksuper.net.data.GetShareListData;
import com.welrovex.jdxksuper.net.data.GetVideoAudioAlbumListData;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.net.data.PostCommentLikeData;
import com.welrovex.jdxksuper.net.data.PostCommentRemoveData;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.welrovex.jdxksuper.widget.CustomScrollView;
import com.welrovex.jdxksuper.widget.CustomSeekBar;
import com.welrovex.jdxksuper.widget.MultiImageView;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.welrovex.jdxksuper.widget.selectRound.CircleImageView;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener, its own message target for both handlers, its own
 * seek-bar listener and an AppStateManager music-state listener, so most events end up in onClick
 * or handleMessage.
 */
public class PlayerDetailActivity extends BaseActivity implements View.OnClickListener, HandlerIMPL, PlayerStateCallback, AppStateManager.MusicStateListener, CustomSeekBar.SeekListener {
    private CustomScrollView scrollView;
    //标题栏
    private FrameLayout titleBarLayout;
    private TextView titleText;
    private TextView authorText;
    private ImageView shareButton;
    private ImageView hideButton;
    //收藏按钮
    private LinearLayout collectLayout;
    private ImageView collectIcon;
    private LinearLayout commentsAllLayout;
    private TextView commentsAllText;
    private TextView commentsTitleText;
    //评论
    private LinearLayout commentsContainer;
    private TextView commentsCountText;
    private LinearLayout backToTopLayout;
    //网络错误布局
    private LinearLayout netErrorLayout;
    //网络错误标题
    private TextView netErrorText;
    //网络错误提示图片
    private ImageView netErrorImage;
    private TextView reloadText;

    private LinearLayout commentsLayout;

    /**
     * Background thread that owns playbackHandler's looper. It starts in onCreate and quits in
     * onDestroy, so player commands sent after onDestroy are not processed.
     */
    private HandlerThread workerThread;
    protected ObjectAnimator panAnimator;
    private DownloadPanel2 downloadPopup;
    private ImageView blurBackground;
    private FrameLayout timingSettingLayout;
    /**
     * Track list fetched for currentAlbumId by loadAlbumMusicList. It stays null until the first
     * successful response, and each later success replaces it.
     */
    private ArrayList<MusicInfo> musicList;
    /**
     * List that AlbumMusicStore returns for the loaded album. HANDLE_LOAD_OK reads it only to seed
     * downloadedSizes.
     */
    private ArrayList<MusicInfo> albumMusicList;
    /**
     * Handler on workerThread, so codes 1 to 7 sent here make their AudioPlayerManager calls off
     * the main thread. Results that touch views are relayed back through mainHandler.
     */
    private SAHandler.SafeHandler playbackHandler;
    private MyBoradcastReceiver broadcastReceiver;
    private FrameLayout musicInfoLayout;
    private PlaylistPopup playlistPopup;
    private TimingPopup timingPopup;
    private LinearLayout albumLayout;

    /**
     * Starred comments shown on the page. Their list order must match the child order of
     * commentsContainer, because likes look up both by the same position.
     */
    private GetCoursesCommentData.CourseStarCommentData courseStarComments;
    private GetCoursesCommentStarData courseStarData;
    //留言的请求数据
    private GetLeaveMessageData leaveMessageRequestData;
    //留言的响应数据
    private GetLeaveMessageData.LeaveMessageData leaveMessage;

    /**
     * Pending like request. A new like on the same comment id destroys it first, as tracked by
     * likeCommentId.
     */
    private BaseJsonRequest<BaseResponseData> likeRequest;
    private long likeCommentId;
    private BaseJsonRequest<BaseResponseData> unlikeRequest;
    private BaseJsonRequest deleteRequest;

    private RoundedImageView coverImage;
    private RoundedImageView defaultNeedleImage;
    private ImageView panCoverImage;

    private CustomSeekBar seekBar;
    private ImageView backButton;
    private ImageView lastButton;
    private ImageView startButton;
    private ImageView altLastButton;
    private ImageView altStartButton;
    private ImageView altNextButton;
    private ImageView nextButton;
    private LinearLayout playerControlLayout;
    private ImageView forwardButton;

    private TextView speedText;
    private FrameLayout speedSettingLayout;

    private LinearLayout courseTextLayout;
    private LinearLayout altCourseTextLayout;

    private TextView timingText;


    private TextView albumNameText;

    private TextView downloadCountText;
    private TextView timePopupText;
    private LinearLayout timePopupLayout;

    private ProgressBar playerProgress;
    private ProgressBar altPlayerProgress;

    /**
     * Album id whose track list is in musicList. -1 means no list has loaded yet; only a
     * successful album-list response sets it.
     */
    private long currentAlbumId = -1L;
    /**
     * Course id that the playlist popup highlights. It comes from list items flagged
     * isLatestMarked or from the startstudy broadcast.
     */
    private long latestCourseId = -1L;
    private FrameLayout downloadLayout;

    /**
     * Track the page is built for. createPlayerWindow swaps it only when the album or course id
     * differs from AudioPlayerManager's current track.
     */
    private MusicInfo currentMusic;

    private ImageView albumCoverView;
    private LinearLayout playerBarLayout;
    private View playerDivider;


    /**
     * Opens the page only when a current album id is non-zero and a current track exists. If the
     * caller is an AppCompatActivity, the slide-in transition is applied; other contexts get the
     * default animation.
     */
    public static void startPlayerDetailActivity(Context context) {
        if (AudioPlayerManager.getCurrentAlbumId() == 0 || EmptyUtils.isEmpty(AudioPlayerManager.getCurrentMusic())) {
            return;
        }
        Intent intent = new Intent(context, PlayerDetailActivity.class);
        context.startActivity(intent);
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).overridePendingTransition(R.anim.tran_in, R.anim.anim_no_anim);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_detail);
        bindViews();
        bindClickListeners();
        // The background thread must be started before its looper is handed to the handler;
        // getLooper on an unstarted HandlerThread would not return a usable looper.
        workerThread = new HandlerThread("playdetail", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        playbackHandler = new SAHandler.SafeHandler(workerThread.getLooper(), this);
        // Called here so the page shows the current track immediately. It relies on bindViews
        // having filled every view field first.
        createPlayerWindow();
        // Registration is paired with removeListener in onDestroy.
        AppStateManager.getInstance().addListener(this);
        // Four actions are registered, but onReceive handles only startstudy,
        // downloadmanagerremove and commentlabelrefresh. The receiver is unregistered in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovex.jdxk.startstudy");
        intentFilter.addAction("com.welrovex.jdxk.sharesuccess");
        intentFilter.addAction("com.welrovex.jdxk.downloadmanagerremove");
        intentFilter.addAction("com.welrovex.jdxk.commentlabelrefresh");

        broadcastReceiver = new MyBoradcastReceiver();
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When returning to a page whose download panel is still open, the panel is refreshed and
        // given the current size map so its rows reflect downloads that changed meanwhile.
        if (downloadPopup != null && DownloadPanel2.isShowing()) {
            downloadPopup.refresh();
            downloadPopup.setDownloadSizes(downloadedSizes);
            downloadPopup.refreshList(false);
        }
    }

    /**
     * Inner receiver that keeps latestCourseId, the download badge and the leave-message state in
     * step with events sent from other screens.
     */
    public class MyBoradcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welrovex.jdxk.startstudy".equals(intent.getAction())) {
                // -1 is the default when no extra is present, and the courseId >= 0 check below
                // rejects it.
                long albumId = intent.getLongExtra("albumId", -1);
                long courseId = intent.getLongExtra("courseId", -1);
                // Only progress in the album shown here moves the highlight. Other albums' study
                // events are dropped.
                if (albumId == currentAlbumId && courseId >= 0) {
                    latestCourseId = courseId;
                    if (playlistPopup != null) {
                        playlistPopup.setCurrentCourseId(latestCourseId);
                    }
                }
            } else if ("com.welrovex.jdxk.downloadmanagerremove".equalsIgnoreCase(intent.getAction())) {
                long albumId = intent.getLongExtra("albumId", 0);
                if (currentAlbumId == albumId) {
                    String downloadKey = intent.getStringExtra("downloadKey");
                    // The key must be the string form of the FileDownloader id, as used by
                    // HANDLE_LOAD_OK and update; any other form removes nothing.
                    downloadedSizes.remove(downloadKey);

                    updateDownloadCount();
                }
            } else if ("com.welrovex.jdxk.commentlabelrefresh".equals(intent.getAction())) {
                // Updated comment-label data from another screen. It is applied only to this
                // track's album, and for RECOMMEND albums it is applied whatever the course id is.
                GetLeaveMessageData.LeaveMessageData messageData = (GetLeaveMessageData.LeaveMessageData) intent.getSerializableExtra("leaveMessageData");
                long albumId = intent.getLongExtra("albumId", -1l);
                long courseId = intent.getLongExtra("courseId", 0l);
                if (albumId == currentMusic.albumId) {
                    if (courseId == currentMusic.courseId || "RECOMMEND".equalsIgnoreCase(currentMusic.albumType)) {
                        if (EmptyUtils.isNotEmpty(messageData)) {
                            leaveMessage = messageData;
                            // Reuses the normal leave-message path, so layout, starred comments
                            // and the collect icon all refresh from the new data.
                            mainHandler.sendEmptyMessage(HANDLE_LEAVE_MESSAGE_OK);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void initStatusBar() {
        StatusBarUtils.setTranslucentStatus(this);
    }

    /**
     * Metadata changes refresh the open playlist popup and then rebuild the page. The rebuild
     * stops early when the track is unchanged.
     */
    @Override
    public void updatMetaChange() {
        super.updatMetaChange();
        if (EmptyUtils.isNotEmpty(playlistPopup)) {
            playlistPopup.refresh();
        }
        createPlayerWindow();
    }

    /**
     * Rebuilds the page for AudioPlayerManager's current track. The play button state is refreshed
     * on every call; everything after the same-track check runs only on a real track change. If
     * there is no current track, nothing changes.
     */
    private void createPlayerWindow() {
        MusicInfo oldMusic = currentMusic;
        MusicInfo newMusic = AudioPlayerManager.getCurrentMusic();
        if (EmptyUtils.isEmpty(newMusic)) {
            return;
        }
        // While buffering, the play icons are cleared and spinners shown in both the main and the
        // pinned player bar. Otherwise the icon shows pause when playing and play when paused.
        if (AudioPlayerManager.isBuffering()) {
            startButton.setImageDrawable(null);
            altStartButton.setImageDrawable(null);
            playerProgress.setVisibility(View.VISIBLE);
            altPlayerProgress.setVisibility(View.VISIBLE);
        } else if (AudioPlayerManager.isPlaying()) {
            startButton.setImageResource(R.drawable.icon_player_pause_white);
            altStartButton.setImageResource(R.drawable.text_audio_blue_pause);
            playerProgress.setVisibility(View.GONE);
            altPlayerProgress.setVisibility(View.GONE);
        } else {
            startButton.setImageResource(R.drawable.icon_player_start_white);
            altStartButton.setImageResource(R.drawable.text_audio_blue_play);
            playerProgress.setVisibility(View.GONE);
            altPlayerProgress.setVisibility(View.GONE);
        }

        // Same album and course: for example, a metadata change that only toggled pause exits
        // here, leaving comments, covers and requests alone.
        if (oldMusic != null && newMusic.albumId == oldMusic.albumId && newMusic.courseId == oldMusic.courseId) {
            return;
        }

        currentMusic = newMusic;

        // Comments from the previous track are dropped before the new requests arrive, and the
        // back-to-top button is hidden until scrolling brings it back.
        commentsContainer.removeAllViews();
        backToTopLayout.setVisibility(View.GONE);
        //标题栏
        albumNameText.setText(currentMusic.albumTitle);

        if (EmptyUtils.isNotEmpty(currentMusic.albumCoverUrl)) {
            Glide.with(this).load(currentMusic.albumCoverUrl).into(albumCoverView);
        } else {
            albumCoverView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_player_cover_default));
        }

        // Duration is in seconds and the bar works in milliseconds, so a 300 s track gives a
        // maximum of 300000.
        seekBar.setMaxProgress(currentMusic.duration * 1000);
        // Without a cover image, the default artwork is shown with a turntable and needle overlay.
        // The turntable spins only while playing: a running animator is kept, a stopped player
        // cancels and clears it.
        if (TextUtils.isEmpty(currentMusic.cover)) {
            Glide.with(this).load(R.drawable.bg_player_cover_default).into(coverImage);
            Glide.with(this).load(R.drawable.bg_player_cover_default).transform(new BlurTransformation(MyApplication.getInstance(), 25)).into(blurBackground);
            panCoverImage.setVisibility(View.VISIBLE);
            defaultNeedleImage.setVisibility(View.VISIBLE);
            if (AudioPlayerManager.isPlaying()) {
                if (EmptyUtils.isEmpty(panAnimator)) {
                    panAnimator = getPanObjectAnimator();
                    panAnimator.start();
                }
            } else {
                if (EmptyUtils.isNotEmpty(panAnimator) && panAnimator.isRunning()) {
                    panAnimator.cancel();
                    panAnimator = null;
                }
            }
        } else {
            defaultNeedleImage.setVisibility(View.INVISIBLE);
            panCoverImage.setVisibility(View.INVISIBLE);
            Glide.with(this).load(currentMusic.cover).into(coverImage);
            Glide.with(this).load(currentMusic.cover).transform(new BlurTransformation(MyApplication.getInstance(), 25)).into(blurBackground);
        }

        titleText.setText(currentMusic.name);
        // Selection is cleared now and set again 2000 ms later, so any selection-driven scrolling
        // of the title starts over for each new track after a pause.
        titleText.setSelected(false);
        titleText.postDelayed(new Runnable() {
            @Override
            public void run() {
                titleText.setSelected(true);
            }
        }, 2000);
        // VIDEO tracks show no author line.
        if ("VIDEO".equalsIgnoreCase(currentMusic.albumType)) {
            authorText.setText("");
        } else {
            authorText.setText(currentMusic.author);
        }

        String albumType = currentMusic.albumType;
        // Alpha 0.7 with a press effect marks the transcript button as active; 0.35 with no touch
        // listener marks it as unavailable. Audio-only AUDIO, FREE or LAOYU tracks and all types
        // not listed here get the dimmed style. Only courseTextLayout gets the press effect; the
        // alternate layout only follows its alpha.
        if ("AUDIO".equalsIgnoreCase(albumType)
                || "FREE".equalsIgnoreCase(albumType)
                || "LAOYU".equalsIgnoreCase(albumType)) {
            if (currentMusic.isOnlyAudio) {
                courseTextLayout.setAlpha(0.35f);
                altCourseTextLayout.setAlpha(0.35f);
                courseTextLayout.setOnTouchListener(null);
            } else {
                courseTextLayout.setAlpha(0.7f);
                altCourseTextLayout.setAlpha(0.7f);
                courseTextLayout.setOnTouchListener(new PressEffectListener(0.35f, 0.7f));
            }

        } else if ("BOOK".equalsIgnoreCase(albumType)
                || "THEME_BOOK".equalsIgnoreCase(currentMusic.albumType)) {
            courseTextLayout.setAlpha(0.7f);
            altCourseTextLayout.setAlpha(0.7f);
            courseTextLayout.setOnTouchListener(new PressEffectListener(0.35f, 0.7f));
        } else {
            courseTextLayout.setAlpha(0.35f);
            altCourseTextLayout.setAlpha(0.35f);
            courseTextLayout.setOnTouchListener(null);
        }

        // Speed and timer text are read from the player, and the timer and progress listeners are
        // registered on each track change; onDestroy removes them.
        requestSettingPermission();
        updateTimingText();
        AudioPlayerManager.addTimeModeListener(timeModeListener);

        updateProgressBar(AudioPlayerManager.getPosition());
        AudioPlayerManager.addProgressListener(progressListener);

        // The track list is fetched again unless it is already loaded for this album. If it is
        // loaded, the matching entry's cover, comment flag and page ids are copied onto
        // currentMusic without a request.
        if (!(musicList != null && currentAlbumId >= 0 && currentMusic.albumId == currentAlbumId)) {
            loadAlbumMusicList(currentMusic.albumId, false);
        } else {
            for (MusicInfo musicInfo : musicList) {
                if (musicInfo.courseId == currentMusic.courseId) {
                    applyMusicInfo(musicInfo);
                    break;
                }
            }
            animatePointCountIn();
        }

        // RECOMMEND albums fetch leave messages by recommendation id (type 2), THEME_RECOMMEND
        // fetches nothing and clears leaveMessage, and every other type fetches by course id (type
        // 1). All three paths end in HANDLE_LEAVE_MESSAGE_OK.
        if ("RECOMMEND".equalsIgnoreCase(currentMusic.albumType)) {
            leaveMessageRequestData = new GetLeaveMessageData();
            leaveMessageRequestData.type = 2;
            leaveMessageRequestData.recId = currentMusic.albumId;
            loadRecLeaveMessage();
        } else if (!"THEME_RECOMMEND".equalsIgnoreCase(currentMusic.albumType)) {

            leaveMessageRequestData = new GetLeaveMessageData();
            leaveMessageRequestData.type = 1;
            leaveMessageRequestData.courseId = currentMusic.courseId;
            loadLeaveMessage();
        } else {
            leaveMessage = null;
            mainHandler.sendEmptyMessage(HANDLE_LEAVE_MESSAGE_OK);
        }
    }

    /**
     * Resets share info and decides whether a share lookup is needed. RECOMMEND and VIDEO tracks
     * always hide the share button; other types request the share list through
     * schedulePointCountHide.
     */
    private void animatePointCountIn() {
        if (EmptyUtils.isEmpty(currentMusic)) {
            return;
        }
        shareInfo = null;
        if ("RECOMMEND".equalsIgnoreCase(currentMusic.albumType)
                || "VIDEO".equalsIgnoreCase(currentMusic.albumType)) {
            shareButton.setVisibility(View.GONE);
            return;
        }
        schedulePointCountHide();
    }

    /**
     * Copies fields known only from the album list onto the track the player handed over, then
     * reloads the album cover from the copied URL.
     */
    private void applyMusicInfo(MusicInfo musicInfo) {
        this.currentMusic.albumCoverUrl = musicInfo.albumCoverUrl;
        this.currentMusic.hasCommented = musicInfo.hasCommented;
        this.currentMusic.pageIds = musicInfo.pageIds;

        if (EmptyUtils.isNotEmpty(musicInfo.albumCoverUrl)) {
            Glide.with(this).load(currentMusic.albumCoverUrl).into(albumCoverView);
        } else {
            albumCoverView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.bg_player_cover_default));
        }
    }


    /**
     * Fetches share data for the current track and sets shareButton visibility from it. An earlier
     * share request still pending is cancelled first, so a late reply for the previous track
     * cannot replace shareInfo.
     */
    private void schedulePointCountHide() {
        if (currentRequest != null) {
            currentRequest.cancelRequest();
        }

        GetShareListData params = new GetShareListData();
        // Share type sent to the server: LAOYU maps to MIXED, BOOK and THEME_BOOK map to BOOK,
        // everything else maps to COURSE.
        if ("LAOYU".equalsIgnoreCase(currentMusic.albumType)) {
            params.shareType = "MIXED";
        } else if ("BOOK".equalsIgnoreCase(currentMusic.albumType) || "THEME_BOOK".equalsIgnoreCase(currentMusic.albumType)) {
            params.shareType = "BOOK";
        } else {
            params.shareType = "COURSE";
        }
        params.albumId = currentMusic.albumId;
        params.courseId = currentMusic.courseId;
        currentRequest = ApiClient.getInstance().getShareList(params, new BaseRequest.BaseResponseListener<GetShareListData.ShareListResponse>() {
            @Override
            public void onResponse(BaseRequestData o, int code, String msg, BaseResponse<GetShareListData.ShareListResponse> response) {
                // Only the first share entry is used. A non-zero code, a null body or an empty
                // list hides the button.
                if (code == 0 && response.data != null && response.data.shares != null && response.data.shares.size() > 0) {
                    shareInfo = response.data.shares.get(0);
                    shareIsFree = shareInfo.isFree;
                    if (shareInfo != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Visible if the track is an audio-only AUDIO or FREE track, if a
                                // share hash exists, if the album is LAOYU, or if the track has
                                // page ids; otherwise hidden. The same conditions pick the dialog
                                // variant in the share click handler.
                                if (shareInfo == null) {
                                    shareButton.setVisibility(View.GONE);
                                } else if (("AUDIO".equalsIgnoreCase(currentMusic.albumType) || "FREE".equalsIgnoreCase(currentMusic.albumType))
                                        && currentMusic.isOnlyAudio) {
                                    shareButton.setVisibility(View.VISIBLE);
                                } else if (EmptyUtils.isNotEmpty(shareInfo.shareHash) || "LAOYU".equalsIgnoreCase(currentMusic.albumType)) {
                                    shareButton.setVisibility(View.VISIBLE);
                                } else if (EmptyUtils.isNotEmpty(currentMusic.pageIds)) {
                                    shareButton.setVisibility(View.VISIBLE);
                                } else {
                                    shareButton.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                shareButton.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            shareButton.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        addRequest(currentRequest);
    }

    /**
     * Codes posted to mainHandler for comment and leave-message results. They differ from the
     * player codes 1 to 7 and 100 to 103, because both handlers deliver to the same handleMessage.
     */
    private static final int HANDLE_GET_ALBUM_COMMENT_OK = 205;
    private static final int HANDLE_GET_ALBUM_COMMENT_FAILURE = 206;
    private static final int HANDLE_LEAVE_MESSAGE_OK = 8;

    /**
     * Loads starred comments for a course using courseStarData, which HANDLE_LEAVE_MESSAGE_OK
     * fills in. The reload link calls this again with whatever courseStarData was last set.
     */
    private void cancelPointCountHide() {
        addRequest(ApiClient.getInstance().getCourseCommentStars(courseStarData, new BaseRequest.BaseResponseListener<GetCoursesCommentData.CourseStarCommentData>() {
            @Override
            public void onResponse(BaseRequestData o, int code, String msg, BaseResponse<GetCoursesCommentData.CourseStarCommentData> response) {
                if (code == 0) {
                    courseStarComments = response.data;
                    mainHandler.sendEmptyMessage(HANDLE_GET_ALBUM_COMMENT_OK);
                } else {
                    mainHandler.sendEmptyMessage(HANDLE_GET_ALBUM_COMMENT_FAILURE);
                }
            }
        }));
    }

    /**
     * Same as the course version, but looks comments up by recommendation id, which for RECOMMEND
     * tracks is stored in albumId.
     */
    private void animatePointCountOut() {
        GetRecCommentStarData data = new GetRecCommentStarData();
        data.recId = currentMusic.albumId;

        addRequest(ApiClient.getInstance().getRecCommentStars(data, new BaseRequest.BaseResponseListener<GetCoursesCommentData.CourseStarCommentData>() {
            @Override
            public void onResponse(BaseRequestData o, int code, String msg, BaseResponse<GetCoursesCommentData.CourseStarCommentData> response) {
                if (code == 0) {
                    courseStarComments = response.data;
                    mainHandler.sendEmptyMessage(HANDLE_GET_ALBUM_COMMENT_OK);
                } else {
                    mainHandler.sendEmptyMessage(HANDLE_GET_ALBUM_COMMENT_FAILURE);
                }
            }
        }));
    }

    /**
     * Rebinds only the like icon, its click target and the count text of an existing comment row.
     * The next click then sends the opposite action. The position is passed along so later
     * responses find the same row.
     */
    private void bindCommentLikeView(GetAlbumCommentData.AlbumCommentData.DataBean sourceComment, View itemView, final int position) {
        ImageView likeIcon = (ImageView) itemView.findViewById(R.id.pi_iv_like_icon);
        TextView likeCountText = (TextView) itemView.findViewById(R.id.pi_tv_like_text);
        final long recId = sourceComment.id;
        if (sourceComment.hasLiked) {
            likeIcon.setImageResource(R.drawable.punch_like);
            likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onPunchLikeSelect(false, position, recId);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            likeIcon.setImageResource(R.drawable.punch_unlike);
            likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onPunchLikeSelect(true, position, recId);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        likeCountText.setText(sourceComment.likeCount + "赞");
    }

    /**
     * 把评论拉到留言那里
     */
    private void animatePointCountToEdge() {
        // Renders courseStarComments.list into commentsContainer, one inflated row per comment, in
        // list order, with a footer view appended after the last row. Each row's position in the
        // container equals the comment's index in the list.
        commentsContainer.removeAllViews();
        for (int i = 0; i < courseStarComments.list.size(); i++) {
            final GetAlbumCommentData.AlbumCommentData.DataBean sourceComment = courseStarComments.list.get(i);
            View itemView = LayoutInflater.from(this).inflate(R.layout.punch_item, null);
            final LinearLayout ll_title = (LinearLayout) itemView.findViewById(R.id.pi_ll_title);
            ImageView iv_start = (ImageView) itemView.findViewById(R.id.iv_start);
            CircleImageView iv_avatar = (CircleImageView) itemView.findViewById(R.id.pi_avatar);
            TextView tv_nick = (TextView) itemView.findViewById(R.id.pi_tv_name);
            TextView tv_content = (TextView) itemView.findViewById(R.id.pi_tv_content);
            TextView tv_date = (TextView) itemView.findViewById(R.id.pi_tv_date);
            ImageView iv_like = (ImageView) itemView.findViewById(R.id.pi_iv_like_icon);
            TextView tv_like_count = (TextView) itemView.findViewById(R.id.pi_tv_like_text);
            TextView tv_teacher_replay = (TextView) itemView.findViewById(R.id.pi_tv_teacher_replay);
            TextView tv_remove = (TextView) itemView.findViewById(R.id.pi_tv_remove);
            ImageView iv_lock = (ImageView) itemView.findViewById(R.id.pi_iv_lock);
            final MultiImageView iv_container = (MultiImageView) itemView.findViewById(R.id.multiImagView);
            // The index is captured per row so like clicks address this row in both the list and
            // the container.
            final int position = i;
            final long recId = sourceComment.id;

            //评论里不显示标题栏
            ll_title.setVisibility(View.GONE);

            Glide.with(this).load(sourceComment.avatar).centerCrop().into(iv_avatar);
            if (EmptyUtils.isEmpty(sourceComment.getContent())) {
                tv_content.setVisibility(View.GONE);
            } else {
                tv_content.setVisibility(View.VISIBLE);
                tv_content.setText(sourceComment.getContent());
            }

            tv_date.setText(DateUtils.formatTime(sourceComment.createTime));
            // Like clicks from a fresh row require login; logged-out users are sent to the login
            // screen and nothing is toggled.
            if (sourceComment.hasLiked) {
                iv_like.setImageResource(R.drawable.punch_like);
                iv_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (UserSession.isLoggedIn()) {
                            onPunchLikeSelect(false, position, recId);
                        } else {
                            LoginFirstActivity.startLoginFirstActivity(PlayerDetailActivity.this);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });

            } else {
                iv_like.setImageResource(R.drawable.punch_unlike);

                iv_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (UserSession.isLoggedIn()) {
                            onPunchLikeSelect(true, position, recId);
                        } else {
                            LoginFirstActivity.startLoginFirstActivity(PlayerDetailActivity.this);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }

            // Only comments marked editable get a remove link.
            if (sourceComment.isEditable) {
                tv_remove.setVisibility(View.VISIBLE);
                tv_remove.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The dialog is built only once leaveMessage has loaded, since its label
                        // comes from leaveMessage.commentLabel. Removal is wired to the dialog's
                        // onCancel callback, and onConfirm does nothing.
                        if (leaveMessage != null) {
                            DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog(PlayerDetailActivity.this,
                                    leaveMessage.commentLabel);
                            deleteConfirmDialog.setListener(new DeleteConfirmDialog.ConfirmListener() {
                                @Override
                                public void onCancel() {
                                    removeComment(sourceComment);
                                }

                                @Override
                                public void onConfirm() {
                                }

                            });
                            deleteConfirmDialog.show();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                tv_remove.setVisibility(View.GONE);
            }

            if (sourceComment.isStar) {
                iv_start.setVisibility(View.GONE);
            } else {
                iv_start.setVisibility(View.GONE);
            }
            // Rows without pictures hide the image grid. Otherwise tapping a picture opens the
            // pager at that index, using the URL list taken when the row was built.
            List<PhotoInfo> picinfo = sourceComment.getPicturesInfo();
            if (EmptyUtils.isEmpty(picinfo)) {
                iv_container.setVisibility(View.GONE);
            } else {
                final List<String> picUrls = sourceComment.getPicUrl();
                iv_container.setVisibility(View.VISIBLE);
                iv_container.setList(picinfo);
                iv_container.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        ImagePagerActivity.startImagePagerActivity(view.getContext(), picUrls, position, iv_container);
                    }
                });
            }
            tv_like_count.setText(sourceComment.likeCount + "赞");

            tv_nick.setText(sourceComment.nick);
            if (EmptyUtils.isEmpty(sourceComment.reply)) {
                tv_teacher_replay.setVisibility(View.GONE);
            } else {
                tv_teacher_replay.setVisibility(View.VISIBLE);
                tv_teacher_replay.setText(sourceComment.reply);
            }
            if (sourceComment.isPrivate) {
                iv_lock.setVisibility(View.VISIBLE);
            } else {
                iv_lock.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(params);
            commentsContainer.addView(itemView, params);
        }

        // The footer follows all comment rows, so child indexes 0 to n-1 stay aligned with the
        // list.
        View itemView = LayoutInflater.from(this).inflate(R.layout.bottom_dixian_footer, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
        commentsContainer.addView(itemView, params);
    }

    /**
     * Sends a delete for one comment. A pending delete is destroyed before a new one is created.
     */
    private void removeComment(final GetAlbumCommentData.AlbumCommentData.DataBean sourceData) {
        PostCommentRemoveData data = new PostCommentRemoveData();
        data.commentId = sourceData.id;
        data.toParams();
        if (EmptyUtils.isNotEmpty(deleteRequest)) {
            deleteRequest.destory();
        }
        deleteRequest = ApiClient.getInstance().deleteCourseComment(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData o, int code, String msg, BaseResponse<BaseResponseData> response) {
                Message message = mainHandler.obtainMessage();
                if (code == 0) {
                    // The comment is removed from the list before HANDLE_GET_ALBUM_COMMENT_OK
                    // re-renders, so the remaining rows are rebuilt and positions stay aligned.
                    courseStarComments.list.remove(sourceData);
                    mainHandler.sendEmptyMessage(HANDLE_GET_ALBUM_COMMENT_OK);
                } else {
                    message.what = HANDLE_GET_ALBUM_COMMENT_FAILURE;
                    message.obj = msg != null && msg.length() > 0 ? msg : "删除失败";
                }
                mainHandler.sendMessage(message);
            }
        });
    }

    /**
     * Spins the turntable 360 degrees every 10000 ms at constant speed, repeating forever (-1 is
     * ObjectAnimator.INFINITE). It starts from the current rotation, so a restarted animator
     * continues without a jump.
     */
    public ObjectAnimator getPanObjectAnimator() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(panCoverImage, "Rotation", new float[]{panCoverImage.getRotation(), panCoverImage.getRotation() + 360.0F});
        animator.setDuration(10000L);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(-1);
        return animator;
    }

    /**
     * Reads the player's speed into playbackSpeed and shows it with trailing zero decimals
     * removed, so a speed of 1.0 shows as 1 and 1.25 stays 1.25.
     */
    private void requestSettingPermission() {
        playbackSpeed = AudioPlayerManager.getPlaybackSpeed();
        speedText.setText(CommonUtils.removeZeroDecimal(String.valueOf(playbackSpeed)) + "x 倍速");
    }

    /**
     * Sleep-timer mode mirrored from AudioPlayerManager. updateTimeMode writes it before the
     * worker applies it.
     */
    private int timeMode;

    /**
     * Called from the speed popup. The speed is stored first, then code 6 applies it on the worker
     * thread, and code 102 refreshes the label afterwards.
     */
    public void updateAudioSpeed(float speed) {
        this.playbackSpeed = speed;
        playbackHandler.sendEmptyMessage(6);
    }

    /**
     * Maps the timer mode to the label: -1 and 1 show fixed text; 2, 3 and 4 show the remaining
     * value from getTimeModeValue as a duration. Any other mode leaves the label unchanged.
     */
    private void updateTimingText() {
        timeMode = AudioPlayerManager.getTimeMode();
        if (-1 == timeMode) {
            timingText.setText("定时关闭");
        } else if (1 == timeMode) {
            timingText.setText("播完本集");
        } else if (2 == timeMode) {
            updatePointCountTime(AudioPlayerManager.getTimeModeValue());
        } else if (3 == timeMode) {
            updatePointCountTime(AudioPlayerManager.getTimeModeValue());
        } else if (4 == timeMode) {
            updatePointCountTime(AudioPlayerManager.getTimeModeValue());
        }
    }

    /**
     * Called from the timing popup. The mode is stored, then code 7 sets it on the worker thread
     * and code 103 refreshes the label.
     */
    public void updateTimeMode(int timeMode) {
        this.timeMode = timeMode;
        playbackHandler.sendEmptyMessage(7);
    }

    /**
     * Runs through mainHandler because it is also called from the timer listener's onTick. It
     * updates the label and, if the timing popup exists, its countdown.
     */
    private void updatePointCountTime(final long remaining) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                timingText.setText(DateUtils.formatDuration(remaining));
                if (EmptyUtils.isNotEmpty(timingPopup)) {
                    timingPopup.updateCountdown(remaining);
                }
            }
        });
    }

    /**
     * Clears the timing popup's state and re-reads the mode. updateProgressBar calls this when the
     * player is stopped.
     */
    private void resetTimeMode() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                TimingPopup.reset();
                updateTimingText();
            }
        });
    }

    /**
     * The buffer percentage is passed straight to the bar's cache track.
     */
    @Override
    public void updateBuffer(int bufferPercentage) {
        super.updateBuffer(bufferPercentage);
        seekBar.setCacheProgress(bufferPercentage);
    }

    /**
     * A freshly prepared track starts with both the played and the buffered track at zero.
     */
    @Override
    public void preparedIng(boolean isPrepared) {
        super.preparedIng(isPrepared);
        if (isPrepared) {
            seekBar.setProgress(0);
            seekBar.setCacheProgress(0);
        }
    }

    /**
     * Listeners are removed before super.onDestroy. The shared popups are released and the
     * receiver registered in onCreate is unregistered.
     */
    @Override
    protected void onDestroy() {
        AudioPlayerManager.removeTimeModeListener(timeModeListener);
        AudioPlayerManager.removeProgressListener(progressListener);
        super.onDestroy();
        AppStateManager.getInstance().removeListener(this);
        // quitSafely, available from API 18, lets already queued player commands run before the
        // looper stops; older devices drop them with quit.
        if (Build.VERSION.SDK_INT >= 18) {
            workerThread.quitSafely();
        } else {
            workerThread.quit();
        }
        PlaylistPopup.release();
        SpeedPopup.release();
        TimingPopup.reset();
        DownloadPanel2.release();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * On completion the bar is pinned to its maximum rather than to the last reported position.
     */
    @Override
    public void audioCompletion() {
        super.audioCompletion();
        seekBar.setProgress(seekBar.getMaxProgress());
    }

    /**
     * Wires every control on the page. Most clicks go to onClick, which uses the view id to
     * decide. Share, hide, back-to-top and the scroll listener have their own handlers.
     */
    private void bindClickListeners() {
        hideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                exitPage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // 分享的监听
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Share data comes from schedulePointCountHide. Until it arrives, or if it found
                // nothing, a tap only records the click.
                if (shareInfo == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                } else {
                    // A share hash takes priority over album type. LAOYU albums share as MIXED and
                    // all others as COURSE, both as AUDIO.
                    if (EmptyUtils.isNotEmpty(shareInfo.shareHash)) {
                        ShareHelper shareHelper = new ShareHelper(PlayerDetailActivity.this,
                                12,
                                currentMusic.cover,
                                shareInfo.shareTitle,
                                currentMusic.courseId,
                                shareInfo.shareSubTitle,
                                currentMusic.albumTitle,
                                currentMusic.courseTitle);
                        shareHelper.setSourceId(1);
                        shareHelper.setSourceName("视频内容");
                        if ("LAOYU".equalsIgnoreCase(currentMusic.albumType)) {
                            shareHelper.setShareInfo(shareInfo.shareDesc,
                                    shareInfo.shareHash,
                                    "MIXED",
                                    "AUDIO",
                                    currentMusic.albumId);
                        } else {
                            shareHelper.setShareInfo(shareInfo.shareDesc,
                                    shareInfo.shareHash,
                                    "COURSE",
                                    "AUDIO",
                                    currentMusic.albumId);
                        }
                        shareHelper.show();
                    } else if (("AUDIO".equalsIgnoreCase(currentMusic.albumType)
                            || "FREE".equalsIgnoreCase(currentMusic.albumType)
                            || "BOOK".equalsIgnoreCase(currentMusic.albumType))
                            || "THEME_BOOK".equalsIgnoreCase(currentMusic.albumType)) {
                        // Audio-only tracks share the album with the course as item id. The audio
                        // URL is attached only when the share entry is marked free.
                        if (currentMusic.isOnlyAudio) {
                            ShareHelper shareHelper = new ShareHelper(PlayerDetailActivity.this, 14,
                                    currentMusic.cover,
                                    shareInfo.shareTitle,
                                    currentMusic.albumId,
                                    shareInfo.shareSubTitle,
                                    currentMusic.albumTitle,
                                    currentMusic.courseTitle);
                            if (shareIsFree) {
                                shareHelper.setAudioUrl(currentMusic.url);
                            }
                            shareHelper.setItemId(currentMusic.courseId);
                            shareHelper.show();
                        } else {
                            // Tracks with text share their first page id, and only when it is
                            // positive; otherwise nothing is shown.
                            if (EmptyUtils.isNotEmpty(currentMusic.pageIds) && currentMusic.pageIds != null && currentMusic.pageIds[0] > 0) {
                                ShareHelper shareHelper = new ShareHelper(PlayerDetailActivity.this,
                                        13,
                                        currentMusic.cover,
                                        shareInfo.shareTitle,
                                        currentMusic.pageIds[0],
                                        shareInfo.shareSubTitle,
                                        currentMusic.albumTitle,
                                        currentMusic.courseTitle);
                                shareHelper.setSourceName("");
                                shareHelper.setInviteText(shareInfo.shareDesc);
                                shareHelper.setShareMode("AUDIO");
                                shareHelper.setSourceId(2);
                                if (shareIsFree) {
                                    shareHelper.setAudioUrl(currentMusic.url);
                                }
                                shareHelper.show();
                            }
                        }

                    } else if ("LAOYU".equalsIgnoreCase(currentMusic.albumType)) {

                        // LAOYU albums without a share hash share the album, adding the audio URL
                        // when free.
                        ShareHelper shareHelper = new ShareHelper(PlayerDetailActivity.this,
                                10,
                                currentMusic.cover,
                                shareInfo.shareTitle,
                                currentMusic.albumId,
                                shareInfo.shareSubTitle,
                                currentMusic.albumTitle,
                                currentMusic.courseTitle);
                        shareHelper.setSourceName("视频内容");
                        shareHelper.setInviteText(shareInfo.shareDesc);
                        shareHelper.setShareMode("AUDIO");
                        shareHelper.setSourceId(2);
                        if (shareIsFree) {
                            shareHelper.setAudioUrl(currentMusic.url);
                        }
                        shareHelper.show();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Both player bars send the same ids that onClick groups, so the main and pinned controls
        // behave the same.
        findViewById(R.id.rl_menu).setOnClickListener(this);
        findViewById(R.id.apd_rl_menu).setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);
        startButton.setOnClickListener(this);
        altStartButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        altNextButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        altLastButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        speedSettingLayout.setOnClickListener(this);
        timingSettingLayout.setOnClickListener(this);
        courseTextLayout.setOnClickListener(this);
        altCourseTextLayout.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        seekBar.setProgressListener(this);
        coverImage.setOnClickListener(this);
        commentsAllLayout.setOnClickListener(this);

        // Single-value press effects go on the main transport buttons; the menu gets the two-alpha
        // variant.
        startButton.setOnTouchListener(new PressEffectListener(0.7f));
        lastButton.setOnTouchListener(new PressEffectListener(0.7f));
        nextButton.setOnTouchListener(new PressEffectListener(0.7f));
        findViewById(R.id.rl_menu).setOnTouchListener(new PressEffectListener(0.35f, 0.7f));
        // Scrolling fades the title bar from transparent to white over the first 50 dp. Past that,
        // it pins a compact player bar once the main controls have scrolled under the title bar.
        scrollView.setOnScrollChangedListener(new CustomScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Direction is found by comparing with the last offset, and equal offsets are
                // ignored, so repeated events at the same position fire neither callback.
                if (lastScrollY > t) {
                    onScrollDown();
                    lastScrollY = t;
                } else if (lastScrollY < t) {
                    onScrollUp();
                    lastScrollY = t;
                }
                // Assuming dp2px(50) is 150, t = 6 gives alpha 10, hex "a", padded to "0a". t = 75
                // gives 127, which is "7f" and above 120, so the dark style applies. t = 151 gives
                // 256, which falls into the fully white branch.
                int alpha = Math.abs(t) * 255 / CommonUtils.dp2px(50);
                if (alpha <= 255) {
                    String a = Integer.toHexString(alpha);
                    a = a.length() == 1 ? "0" + a : a;
                    titleBarLayout.setBackgroundColor(Color.parseColor("#" + a + "ffffff"));
                    playerBarLayout.setVisibility(View.GONE);
                    playerDivider.setVisibility(View.GONE);
                    if (alpha > 120) {
                        applyDarkTitleStyle();
                    } else {
                        applyLightTitleStyle();
                    }

                } else {
                    // Fully scrolled title bar: the pinned bar, divider and back-to-top button
                    // show only when the main controls' top is at or above the 44 dp bar plus
                    // status bar.
                    titleBarLayout.setBackgroundColor(Color.WHITE);
                    applyDarkTitleStyle();
                    int[] location = new int[2];
                    playerControlLayout.getLocationInWindow(location);
                    if (location[1] <= CommonUtils.dp2px(44) + CommonUtils.getStatusBarHeight(PlayerDetailActivity.this)) {
                        playerBarLayout.setVisibility(View.VISIBLE);
                        backToTopLayout.setVisibility(View.VISIBLE);
                        playerDivider.setVisibility(View.VISIBLE);
                    } else {
                        playerBarLayout.setVisibility(View.GONE);
                        backToTopLayout.setVisibility(View.GONE);
                        playerDivider.setVisibility(View.GONE);
                    }

                }
            }
        });
        // Scrolls smoothly to the top and hides the button at once instead of waiting for scroll
        // events.
        backToTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                scrollView.smoothScrollTo(0, 0);
                backToTopLayout.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.apd_tv_reload).setOnClickListener(this);
        albumLayout.setOnClickListener(this);
    }

    /**
     * 标题栏切换为白底深色样式
     */
    private void applyDarkTitleStyle() {
        // Used once the title bar is mostly opaque. The bar shrinks to 44 dp plus status bar and
        // the author line is hidden.
        titleText.setTextColor(Color.parseColor("#333333"));
        hideButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_player_hide_detail_black));
        shareButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_share_black));
        authorText.setVisibility(View.GONE);
        titleBarLayout.getLayoutParams().height = CommonUtils.dp2px(44) + CommonUtils.getStatusBarHeight(this);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, so older devices keep their default
        // status bar icons.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 标题栏切换为透明浅色样式
     */
    private void applyLightTitleStyle() {
        // Transparent-header look: white title and icons, author visible, and the bar back at its
        // full 53 dp plus status bar height.
        titleText.setTextColor(Color.WHITE);
        hideButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_palyer_hide_detail));
        shareButton.setImageDrawable(getResources().getDrawable(R.drawable.share_white));
        authorText.setVisibility(View.VISIBLE);
        titleBarLayout.getLayoutParams().height = CommonUtils.dp2px(53) + CommonUtils.getStatusBarHeight(this);
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Last share-list request. It is kept only so the next share lookup can cancel it.
     */
    private BaseRequest currentRequest = null;
    /**
     * First share entry for the current track, or null while loading and when none exists. Both
     * share visibility and the share click read it.
     */
    private GetShareListData.ShareListBean shareInfo;
    /**
     * Copied from the share entry. When true, share dialogs also carry the track's audio URL.
     */
    private boolean shareIsFree;

    /**
     * Fetches leave messages for a course. Unlike the recommendation version, a failure sends no
     * message, so the comment area keeps its previous state.
     */
    private void loadLeaveMessage() {

        addRequest(ApiClient.getInstance().getAlbumLeaveMessages(leaveMessageRequestData, new BaseRequest.BaseResponseListener<GetLeaveMessageData.LeaveMessageData>() {
            @Override
            public void onResponse(BaseRequestData o, int code, String msg, BaseResponse<GetLeaveMessageData.LeaveMessageData> response) {
                if (code == 0) {
                    leaveMessage = response.data;
                    mainHandler.sendEmptyMessage(HANDLE_LEAVE_MESSAGE_OK);
                }
            }
        }));
    }

    /**
     * 加载推荐内容的留言数据
     */
    private void loadRecLeaveMessage() {
        // A failure here shows the network error state with the reload link.
        addRequest(ApiClient.getInstance().getCourseLeaveMessages(leaveMessageRequestData, new BaseRequest.BaseResponseListener<GetLeaveMessageData.LeaveMessageData>() {
            @Override
            public void onResponse(BaseRequestData o, int code, String msg, BaseResponse<GetLeaveMessageData.LeaveMessageData> response) {
                if (code == 0) {
                    leaveMessage = response.data;
                    mainHandler.sendEmptyMessage(HANDLE_LEAVE_MESSAGE_OK);
                } else {
                    mainHandler.sendEmptyMessage(HANDLE_GET_ALBUM_COMMENT_FAILURE);
                }
            }
        }));
    }

    /**
     * Fetches the track list for an album, with the endpoint and field mapping chosen by the
     * current track's album type. On success it sets musicList, albumMusicList and currentAlbumId,
     * then sends HANDLE_LOAD_OK; on failure it sends -HANDLE_LOAD_OK. Either message carries
     * needShowPopup in obj, so handleMessage knows whether to open the playlist.
     */
    private void loadAlbumMusicList(final long albumId, final boolean needShowPopup) {
        BaseRequest<BaseResponseData> request = null;

        // Both recommendation types use the recommendation list, and every item is renamed to type
        // RECOMMEND so later comparisons by course id work.
        if ("RECOMMEND".equalsIgnoreCase(currentMusic.albumType) || "THEME_RECOMMEND".equalsIgnoreCase(currentMusic.albumType)) {
            GetRecAudioAlbumListData data = new GetRecAudioAlbumListData();
            data.albumId = albumId;
            request = ApiClient.getInstance().getRecAudioList(data, new BaseRequest.BaseResponseListener<GetRecAudioAlbumListData.AudioAlbumListData>() {
                @Override
                public void onResponse(BaseRequestData o, int code, String msg, BaseResponse<GetRecAudioAlbumListData.AudioAlbumListData> response) {
                    if (code == 0) {
                        musicList = response.data.list;
                        for (int i = 0; i < musicList.size(); i++) {
                            MusicInfo music = musicList.get(i);
                            // The response has no course ids, so one is made from the URL hash: a
                            // hash of -812 gives 812, and an empty URL gives 0.
                            music.courseId = EmptyUtils.isEmpty(music.url) ? 0 : Math.abs(music.url.hashCode());
                            music.courseTitle = music.name;
                            music.albumId = music.recId;
                            music.albumTitle = music.recTitle;
                            music.albumType = "RECOMMEND";
                        }
                        // currentAlbumId is set only here, on success, so a failed load leaves the
                        // list marked as not loaded and the next menu tap fetches again.
                        albumMusicList = AlbumMusicStore.getInstance().getCachedMusics(albumId);
                        currentAlbumId = albumId;
                        Message message = Message.obtain();
                        message.what = HANDLE_LOAD_OK;
                        message.obj = needShowPopup;
                        mainHandler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        // Failure uses the negated success code, which handleMessage treats as a
                        // separate case.
                        message.what = -HANDLE_LOAD_OK;
                        message.obj = needShowPopup;
                        mainHandler.sendMessage(message);
                    }
                }
            });
        } else if ("VIDEO".equalsIgnoreCase(currentMusic.albumType)) {
            // VIDEO lists are keyed by videoId. Every item is forced audio-only, with course id
            // from getVideoCourseId and album fields from the item's own id and title.
            GetVideoAudioAlbumListData data = new GetVideoAudioAlbumListData();
            data.videoId = albumId;
            request = ApiClient.getInstance().getVideoAudioAlbumList(data, new BaseRequest.BaseResponseListener<GetVideoAudioAlbumListData.VideoAudioAlbumListData>() {
                @Override
                public void onResponse(BaseRequestData o, int code, String msg, BaseResponse<GetVideoAudioAlbumListData.VideoAudioAlbumListData> response) {
                    if (code == 0) {
                        musicList = response.data.list;
                        for (int i = 0; i < musicList.size(); i++) {
                            MusicInfo music = musicList.get(i);
                            music.courseId = GetVideoDetailData.VideoDetail.ListBean.getVideoCourseId(music.videoId, music.name);
                            music.courseTitle = music.name;
                            music.isOnlyAudio = true;
                            music.albumId = music.id;
                            music.albumTitle = music.title;
                            music.albumType = "VIDEO";
                            // If more than one item is flagged, the last flagged item in list
                            // order becomes the highlighted course.
                            if (music.isLatestMarked) {
                                latestCourseId = music.courseId;
                            }
                        }
                        albumMusicList = AlbumMusicStore.getInstance().getCachedMusics(albumId);
                        currentAlbumId = albumId;
                        Message message = Message.obtain();
                        message.what = HANDLE_LOAD_OK;
                        message.obj = needShowPopup;
                        mainHandler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = -HANDLE_LOAD_OK;
                        message.obj = needShowPopup;
                        mainHandler.sendMessage(message);
                    }
                }
            });
        } else if ("FREE".equalsIgnoreCase(currentMusic.albumType)) {
            // FREE and regular album lists follow the same steps: copy the current track's
            // audio-only flag onto each item, then queue a check that updates currentMusic from
            // the matching item.
            GetFreeClassAudioListData data = new GetFreeClassAudioListData();
            data.albumId = albumId;
            request = ApiClient.getInstance().getFreeAudioList(data, new BaseRequest.BaseResponseListener<GetRecAudioAlbumListData.AudioAlbumListData>() {
                @Override
                public void onResponse(BaseRequestData o, int code, String msg, BaseResponse<GetRecAudioAlbumListData.AudioAlbumListData> response) {
                    if (code == 0) {
                        musicList = response.data.list;
                        for (int i = 0; i < musicList.size(); i++) {
                            final MusicInfo music = musicList.get(i);
                            // Items inherit isOnlyAudio from the track being played, not from the
                            // response.
                            if (EmptyUtils.isNotEmpty(currentMusic)) {
                                music.isOnlyAudio = currentMusic.isOnlyAudio;
                            }
                            // These posts and the share refresh after the loop are queued before
                            // the HANDLE_LOAD_OK message, so they run first on the handler.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentMusic.courseId == music.courseId) {
                                        applyMusicInfo(music);
                                    }
                                }
                            });
                            if (music.isLatestMarked) {
                                latestCourseId = music.courseId;
                            }
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                animatePointCountIn();
                            }
                        });
                        albumMusicList = AlbumMusicStore.getInstance().getCachedMusics(albumId);
                        currentAlbumId = albumId;
                        Message message = Message.obtain();
                        message.what = HANDLE_LOAD_OK;
                        message.obj = needShowPopup;
                        mainHandler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = -HANDLE_LOAD_OK;
                        message.obj = needShowPopup;
                        mainHandler.sendMessage(message);
                    }
                }
            });
        } else {
            // Every other album type uses the regular audio album list, handled the same way as
            // FREE.
            GetAudioAlbumListData data = new GetAudioAlbumListData();
            data.albumId = albumId;
            request = ApiClient.getInstance().getAudioAlbumList(data, new BaseRequest.BaseResponseListener<GetAudioAlbumListData.AudioAlbumListData>() {
                @Override
                public void onResponse(BaseRequestData o, int code, String msg, BaseResponse<GetAudioAlbumListData.AudioAlbumListData> response) {
                    if (code == 0) {
                        musicList = response.data.list;
                        for (int i = 0; i < musicList.size(); i++) {
                            final MusicInfo music = musicList.get(i);
                            if (EmptyUtils.isNotEmpty(currentMusic)) {
                                music.isOnlyAudio = currentMusic.isOnlyAudio;
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (currentMusic.courseId == music.courseId) {
                                        applyMusicInfo(music);
                                    }
                                }
                            });
                            if (music.isLatestMarked) {
                                latestCourseId = music.courseId;
                            }
                        }
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                animatePointCountIn();
                            }
                        });
                        albumMusicList = AlbumMusicStore.getInstance().getCachedMusics(albumId);
                        currentAlbumId = albumId;
                        Message message = Message.obtain();
                        message.what = HANDLE_LOAD_OK;
                        message.obj = needShowPopup;
                        mainHandler.sendMessage(message);
                    } else {
                        Message message = Message.obtain();
                        message.what = -HANDLE_LOAD_OK;
                        message.obj = needShowPopup;
                        mainHandler.sendMessage(message);
                    }
                }
            });

        }
        // The request is registered with the base activity.
        addRequest(request);
    }

    /**
     * 绑定viewid
     */
    private void bindViews() {

        // Looks up every view and sets layout sizes that depend on status bar height. It must run
        // before any method that touches these fields, as onCreate ensures.
        commentsContainer = (LinearLayout) findViewById(R.id.apd_ll_comments);
        scrollView = (CustomScrollView) findViewById(R.id.apd_scrollview);
        musicInfoLayout = (FrameLayout) findViewById(R.id.apd_fl_music_info);
        // The music block starts below the 53 dp title bar plus status bar, since the title bar
        // overlays the scroll content.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) musicInfoLayout.getLayoutParams();
        //标题栏高度
        params.topMargin = CommonUtils.dp2px(53) + CommonUtils.getStatusBarHeight(this);

        coverImage = (RoundedImageView) findViewById(R.id.iv_cover);
        blurBackground = (ImageView) findViewById(R.id.iv_bg);
        GradientDrawable backdrawable = CommonUtils.createCornerDrawable("#F5F5F5", 5.0f);
        coverImage.setBackgroundDrawable(backdrawable);
        panCoverImage = (ImageView) findViewById(R.id.iv_default_cover_pan);
        defaultNeedleImage = (RoundedImageView) findViewById(R.id.iv_default_cover_zhi);

        seekBar = (CustomSeekBar) findViewById(R.id.seekbar);
        // A placeholder maximum until createPlayerWindow sets the track duration in milliseconds.
        seekBar.setMaxProgress(100);
        seekBar.setProgressBarHeight(5);
        seekBar.setCacheProgressBarHeight(5);
        seekBar.setProgressBarColor(android.R.color.holo_green_light);
        seekBar.setCacheProgressBarColor(android.R.color.darker_gray);
        seekBar.setTextBgColor(android.R.color.white);
        seekBar.setTextColor(android.R.color.black);
        seekBar.setTextSize(10);

        backButton = (ImageView) findViewById(R.id.iv_player_back);
        lastButton = (ImageView) findViewById(R.id.iv_player_last); //上一个
        altLastButton = (ImageView) findViewById(R.id.apd_iv_player_last);
        startButton = (ImageView) findViewById(R.id.iv_player_start);// 开始
        altStartButton = (ImageView) findViewById(R.id.apd_iv_player_start);
        nextButton = (ImageView) findViewById(R.id.iv_player_next);  //下一个
        altNextButton = (ImageView) findViewById(R.id.apd_iv_player_next);
        playerControlLayout = (LinearLayout) findViewById(R.id.ll_player);
        forwardButton = (ImageView) findViewById(R.id.iv_player_forward);
        speedText = (TextView) findViewById(R.id.tv_current_speed);
        speedSettingLayout = (FrameLayout) findViewById(R.id.ll_speed_setting); //播放速度
        courseTextLayout = (LinearLayout) findViewById(R.id.ll_course_txt);
        altCourseTextLayout = (LinearLayout) findViewById(R.id.apd_ll_course_txt);
        timingSettingLayout = (FrameLayout) findViewById(R.id.ll_timing_setting);
        timingText = (TextView) findViewById(R.id.tv_current_timing);

        albumNameText = (TextView) findViewById(R.id.tv_album_name);
        commentsLayout = (LinearLayout) findViewById(R.id.ll_comments);
        commentsCountText = (TextView) findViewById(R.id.tv_comments_count);
        commentsAllLayout = (LinearLayout) findViewById(R.id.ll_comments_all);
        commentsAllText = (TextView) findViewById(R.id.tv_comments_all);
        commentsTitleText = (TextView) findViewById(R.id.tv_comments_title);
        downloadLayout = (FrameLayout) findViewById(R.id.ll_download);
        downloadCountText = (TextView) findViewById(R.id.tv_download_count);
        timePopupLayout = (LinearLayout) findViewById(R.id.ll_time_popup);
        timePopupText = (TextView) findViewById(R.id.tv_time_popup);
        RoundCornerDrawable timePopupDrawable = new RoundCornerDrawable(Color.parseColor("#211f1d"));
        timePopupText.setBackgroundDrawable(timePopupDrawable);
        playerProgress = (ProgressBar) findViewById(R.id.iv_player_progress);
        altPlayerProgress = (ProgressBar) findViewById(R.id.apd_iv_player_progress);

        //标题栏
        titleBarLayout = (FrameLayout) findViewById(R.id.title_bar);
        // The title bar covers the status bar area, and its content is pushed down by top padding
        // of the same height.
        titleBarLayout.getLayoutParams().height = CommonUtils.dp2px(53) + CommonUtils.getStatusBarHeight(this);
        titleBarLayout.setPadding(0, CommonUtils.getStatusBarHeight(this), 0, 0);
        // 标题
        titleText = (TextView) findViewById(R.id.apd_tv_title);
        //作者
        authorText = (TextView) findViewById(R.id.apd_tv_author);
        shareButton = (ImageView) findViewById(R.id.iv_share);
        hideButton = (ImageView) findViewById(R.id.iv_hide);

        playerBarLayout = (LinearLayout) findViewById(R.id.apd_ll_player);

        backToTopLayout = (LinearLayout) findViewById(R.id.apd_ll_back_top);
        albumLayout = (LinearLayout) findViewById(R.id.apd_ll_album);

        albumCoverView = (ImageView) findViewById(R.id.iv_album_cover);
        playerDivider = findViewById(R.id.apd_top_player_divider);

        RoundCornerDrawable backDrawable = new RoundCornerDrawable(Color.WHITE);
        backDrawable.setStrokeWidth(CommonUtils.dp2px(0.5f));
        backDrawable.setStrokeColor(Color.parseColor("#eeeeee"));
        backToTopLayout.setBackgroundDrawable(backDrawable);
        // The pinned player bar sits just under the compact 44 dp title bar. The divider is 58 dp
        // lower, under that bar.
        FrameLayout.LayoutParams playerBarParams = (FrameLayout.LayoutParams) playerBarLayout.getLayoutParams();
        playerBarParams.topMargin = CommonUtils.dp2px(44) + CommonUtils.getStatusBarHeight(PlayerDetailActivity.this);

        FrameLayout.LayoutParams divideParams = (FrameLayout.LayoutParams) playerDivider.getLayoutParams();
        divideParams.topMargin = CommonUtils.dp2px(44) + CommonUtils.getStatusBarHeight(PlayerDetailActivity.this) + CommonUtils.dp2px(58);


        final FrameLayout contentRoot = (FrameLayout) findViewById(R.id.apd_content_root);
        // Each time the content root settles at a new positive height, the cover and comment sizes
        // are recomputed. The listener stays registered, so later height changes also rerun the
        // layout.
        final ViewTreeObserver observer = findViewById(android.R.id.content).getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = contentRoot.getHeight();
                if (contentRoot.getHeight() > 0 && height != contentHeight) {
                    contentHeight = height;
                    layoutCoverAndComments();
                }
            }
        });


        //无网络 设置整个的 布局
        netErrorLayout = (LinearLayout) findViewById(R.id.apd_net_error);
        netErrorText = (TextView) findViewById(R.id.apd_tv_net_text);
        netErrorImage = (ImageView) findViewById(R.id.apd_iv_net_image);
        reloadText = (TextView) findViewById(R.id.apd_tv_reload);
        collectLayout = (LinearLayout) findViewById(R.id.ll_collect);
        collectIcon = (ImageView) findViewById(R.id.iv_collect);

    }

    /**
     * Builds the point-count badge at the bottom right of the card cover with a 10 dp bottom
     * margin. It starts hidden.
     */
    @Override
    public void initPointCountView() {
        pointCountView = LayoutInflater.from(this).inflate(R.layout.view_player_point_count, null);
        pointCountView.setId(R.id.pointCountView);
        pointMiniWidth = CommonUtils.dp2px(28);
        ImageView pointCountIV = (ImageView) pointCountView.findViewById(R.id.vppc_iv_image);
        ((LinearLayout.LayoutParams) pointCountIV.getLayoutParams()).width = CommonUtils.dp2px(16);
        ((LinearLayout.LayoutParams) pointCountIV.getLayoutParams()).height = CommonUtils.dp2px(16);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.bottomMargin = Util.dip2px(10);
        pointCountView.setOnClickListener(this);
        pointCountTv = (TextView) pointCountView.findViewById(R.id.vppc_text);
        FrameLayout cardFrame = (FrameLayout) findViewById(R.id.card_cover);
        cardFrame.addView(pointCountView, layoutParams);
        pointCountView.setVisibility(View.GONE);
    }

    /**
     * A loading notice from the player also rebuilds the page, picking up buffering state and any
     * new track.
     */
    @Override
    public void loading() {
        super.loading();
        createPlayerWindow();
    }

    /**
     * Last measured height of the content root, in pixels. Zero until the first layout pass.
     */
    int contentHeight = 0;

    /**
     * 根据内容高度计算封面与留言区的布局
     */
    private void layoutCoverAndComments() {
        // Splits the screen between cover and comment area. The height left after fixed rows
        // decides whether the cover shrinks to fit or is centred with extra padding. It also
        // reloads the cover images for currentMusic.
        int coverHeight;
        //布局的宽度
        int coverWidth;
        int commentHeight;
        // A comment label of 0, or no leave-message data, hides the comment section and reserves
        // 100 dp for it instead of 164 dp.
        if (leaveMessage != null && leaveMessage.commentLabel != 0) {
            commentsLayout.setVisibility(View.VISIBLE);
            // The fixed rows add up to 427 dp. With density 1, a 640 px root and a 24 px status
            // bar, 189 px are left for the cover.
            commentHeight = contentHeight - CommonUtils.dp2px(53) - CommonUtils.getStatusBarHeight(this) -
                    CommonUtils.dp2px(40) - CommonUtils.dp2px(102) - CommonUtils.dp2px(164)
                    - CommonUtils.dp2px(60) - CommonUtils.dp2px(8);
            if (leaveMessage.commentCount > 0) {
                // Counts above 99 are capped: 150 shows "99+" and 42 shows "42". The two ternary
                // branches have different types, hence the Object toString.
                commentsCountText.setText((leaveMessage.commentCount > 99 ? "99+" : leaveMessage.commentCount).toString());
                commentsCountText.setVisibility(View.VISIBLE);
            } else {
                commentsCountText.setVisibility(View.GONE);
            }
            // Label 2 and label 1 pick different titles. Users who have already commented get a
            // view-all link; others get a prompt to post. Other label values leave the texts
            // unchanged.
            if (leaveMessage != null && leaveMessage.hasCommented) {
                if (leaveMessage.commentLabel == 2) {
                    commentsTitleText.setText("精选打卡");

                    commentsAllText.setText("查看全部打卡");

                } else if (leaveMessage.commentLabel == 1) {
                    commentsTitleText.setText("精选留言");
                    commentsAllText.setText("查看全部留言");
                }
            } else {
                if (leaveMessage.commentLabel == 2) {

                    commentsAllText.setText("我要打卡");
                    commentsTitleText.setText("精选打卡");
                } else if (leaveMessage.commentLabel == 1) {
                    commentsAllText.setText("我要留言");

                    commentsTitleText.setText("精选留言");

                }
            }
        } else {
            commentsLayout.setVisibility(View.GONE);
            commentHeight = contentHeight - CommonUtils.dp2px(53) - CommonUtils.getStatusBarHeight(this) -
                    CommonUtils.dp2px(40) - CommonUtils.dp2px(102) - CommonUtils.dp2px(100)
                    - CommonUtils.dp2px(60) - CommonUtils.dp2px(8);
        }
        coverHeight = CommonUtils.dp2px(240);
        // When 240 dp does not fit, the cover takes a 3:4 shape from the space left. With 189 px:
        // width 141, turntable 141*166/180 = 130, needle 130*116/166 = 90 wide and 90*77/116 = 59
        // high.
        if (coverHeight > commentHeight) {
            coverWidth = commentHeight * 3 / 4;
            //封面布局宽度
            coverImage.getLayoutParams().height = commentHeight;
            coverImage.getLayoutParams().width = coverWidth;
            //唱盘布局宽度
            int panWidth = coverWidth * 166 / 180;
            panCoverImage.getLayoutParams().width = panWidth;
            panCoverImage.getLayoutParams().height = panWidth;

            //指针宽高 = 唱盘的宽度 * 116 / 166
            int needleWidth = panWidth * 116 / 166;
            int needleHeight = needleWidth * 77 / 116;
            defaultNeedleImage.getLayoutParams().width = needleWidth;
            defaultNeedleImage.getLayoutParams().height = needleHeight;
        } else if (coverHeight < commentHeight) {
            // When space exceeds 240 dp, half the surplus plus 20 dp pads above and below. For 300
            // px left: (300-240)/2 = 30, so each side gets 30 plus 20 dp. Equal sizes change
            // nothing.
            int margin = (commentHeight - coverHeight) / 2;
            musicInfoLayout.setPadding(musicInfoLayout.getPaddingLeft(),
                    margin + CommonUtils.dp2px(20),
                    musicInfoLayout.getPaddingRight(),
                    margin + CommonUtils.dp2px(20));
        }
        // The layout pass can run before any track is set. Cover images need one.
        if (currentMusic == null) {
            return;
        }
        // Repeats the cover setup of createPlayerWindow, so a relayout restores the artwork and
        // turntable state.
        if (TextUtils.isEmpty(currentMusic.cover)) {
            Glide.with(this).load(R.drawable.bg_player_cover_default).into(coverImage);
            Glide.with(this).load(R.drawable.bg_player_cover_default).transform(new BlurTransformation(MyApplication.getInstance(), 25)).into(blurBackground);
            panCoverImage.setVisibility(View.VISIBLE);
            defaultNeedleImage.setVisibility(View.VISIBLE);
            if (AudioPlayerManager.isPlaying()) {
                if (EmptyUtils.isEmpty(panAnimator)) {
                    panAnimator = getPanObjectAnimator();
                    panAnimator.start();
                }
            } else {
                if (EmptyUtils.isNotEmpty(panAnimator) && panAnimator.isRunning()) {
                    panAnimator.cancel();
                    panAnimator = null;
                }
            }
        } else {
            defaultNeedleImage.setVisibility(View.INVISIBLE);
            panCoverImage.setVisibility(View.INVISIBLE);
            Glide.with(this).load(currentMusic.cover).into(coverImage);
            Glide.with(this).load(currentMusic.cover).transform(new BlurTransformation(MyApplication.getInstance(), 25)).into(blurBackground);
        }
    }

    /**
     * Built with this activity as message target. The network callbacks go through it before
     * changing views.
     */
    private final SAHandler.SafeHandler mainHandler = new SAHandler.SafeHandler(this);
    /**
     * Download id, as a decimal string, mapped to file size. Its size is the count shown on the
     * download badge.
     */
    private final HashMap<String, Long> downloadedSizes = new HashMap<>();

    /**
     * An empty map hides the badge but keeps its space (INVISIBLE). Otherwise the badge shows the
     * entry count.
     */
    private void updateDownloadCount() {
        if (downloadedSizes.size() <= 0) {
            downloadCountText.setVisibility(View.INVISIBLE);
        } else {
            String text = String.valueOf(downloadedSizes.size());
            downloadCountText.setText(text);
            downloadCountText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flips the like state and redraws the row before the request returns. The server's count then
     * arrives through HANDLE_LIKE_OK or HANDLE_CANCEL_LIKE_OK for the same position.
     */
    @Override
    public void onPunchLikeSelect(boolean like, final int position, final long commentId) {
        if (like) {
            final DataBean sourceComment = courseStarComments.list.get(position);
            sourceComment.hasLiked = true;
            // Relies on row children matching list indexes, so the footer is never reached.
            View itemView = commentsContainer.getChildAt(position);
            bindCommentLikeView(sourceComment, itemView, position);
            likeComment(position, commentId);
        } else {
            final DataBean sourceComment = courseStarComments.list.get(position);
            sourceComment.hasLiked = false;
            View itemView = commentsContainer.getChildAt(position);
            bindCommentLikeView(sourceComment, itemView, position);
            cancelCommentLike(position, commentId);
        }
    }

    /**
     * 单条评论取消点赞
     *
     * @param position
     * @param commentId
     */
    private void cancelCommentLike(final int position, long commentId) {
        // Any pending unlike is destroyed before sending, whatever comment it was for. The success
        // message carries the position and the server's like count in a Bundle.
        PostCommentLikeData data = new PostCommentLikeData();
        data.commentId = commentId;
        data.toParams();
        if (EmptyUtils.isNotEmpty(unlikeRequest)) {
            unlikeRequest.destory();
        }
        unlikeRequest = ApiClient.getInstance().unlikeCourseComment(data, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>() {
            @Override
            public void onResponse(BaseRequestData o, int code, String msg, BaseResponse<PostCommentLikeData.CommentLikeData> response) {
                Message message = mainHandler.obtainMessage();
                if (code == 0) {
                    PostCommentLikeData.CommentLikeData likeData = response.data;
                    message.what = HANDLE_CANCEL_LIKE_OK;
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("likecount", likeData.likeCount);
                    message.setData(bundle);
                } else {
                    message.what = HANDLE_CANCEL_LIKE_FAILURE;
                    message.obj = msg != null && msg.length() > 0 ? msg : "取消点赞失败";
                }
                mainHandler.sendMessage(message);
            }
        });
    }

    /**
     * Sends a like. The success message carries the row position and the server's new count;
     * failure carries the server text or a default message.
     */
    private void likeComment(final int position, long commentId) {
        PostCommentLikeData data = new PostCommentLikeData();
        data.commentId = commentId;
        data.toParams();
        // A newer tap on the same comment destroys the pending like.
        if (EmptyUtils.isNotEmpty(likeRequest) && likeCommentId == commentId) {
            likeRequest.destory();
        }
        // Recorded after the check so the next tap compares against this comment.
        likeCommentId = commentId;
        likeRequest = ApiClient.getInstance().likeCourseComment(data, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>() {
            @Override
            public void onResponse(BaseRequestData o, int code, String msg, BaseResponse<PostCommentLikeData.CommentLikeData> response) {
                Message message = mainHandler.obtainMessage();
                if (code == 0) {
                    PostCommentLikeData.CommentLikeData likeData = response.data;
                    message.what = HANDLE_LIKE_OK;
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("likecount", likeData.likeCount);
                    message.setData(bundle);
                } else {
                    message.what = HANDLE_LIKE_FAILURE;
                    message.obj = msg != null && msg.length() > 0 ? msg : "点赞失败";
                }
                mainHandler.sendMessage(message);
            }
        });
    }

    /**
     * Player command codes, handled on workerThread. The literal codes 6, 7 and 100 to 103 in
     * handleMessage are further commands and UI refreshes.
     */
    private static final int MSG_NEXT = 1;
    private static final int MSG_LAST = 2;
    private static final int MSG_SEEK_FORWARD_15_S = 3;
    private static final int MSG_SEEK_BACK_15_S = 4;
    private static final int MSG_START = 5;
    private static final int HANDLE_LIKE_OK = 201;
    private static final int HANDLE_LIKE_FAILURE = 202;
    private static final int HANDLE_CANCEL_LIKE_OK = 203;
    private static final int HANDLE_CANCEL_LIKE_FAILURE = 204;
    private static final int HANDLE_LOAD_OK = 101;

    /**
     * Speed last read from or chosen for the player. SpeedPopup opens with it and code 6 applies
     * it.
     */
    private float playbackSpeed;

    /**
     * Closes the page with the slide-out transition, matching the slide-in used by
     * startPlayerDetailActivity.
     */
    private void exitPage() {
        finish();
        overridePendingTransition(R.anim.anim_no_anim, R.anim.tran_out);

    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * Single target for both handlers. Codes 1 to 7 arrive from playbackHandler and run on
     * workerThread. Code 100 and the 8, 101, ±101, 102, 103 and 201 to 206 codes come from
     * mainHandler and touch views.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NEXT:
                AudioPlayerManager.playNext();
                break;
            case MSG_LAST:
                AudioPlayerManager.playPrevious();
                break;
            case MSG_START: {
                // A stopped player restarts the whole playlist from its last entry: with 5 tracks,
                // index 4. Otherwise play and pause toggle.
                if (AudioPlayerManager.isStopped()) {
                    ArrayList<MusicInfo> list = AudioPlayerManager.getPlaylist();
                    if (EmptyUtils.isNotEmpty(list)) {
                        AudioPlayerManager.playList(list, list.size() - 1);
                    }
                } else {
                    AudioPlayerManager.togglePlay();
                }
                break;
            }
            // Seeks 15000 ms forward or back, then ends the seek through mainHandler with code
            // 100.
            case MSG_SEEK_FORWARD_15_S: {
                AudioPlayerManager.seekBy(15000L);
                mainHandler.sendEmptyMessage(100);
                break;
            }
            case MSG_SEEK_BACK_15_S: {
                AudioPlayerManager.seekBy(-15000L);
                mainHandler.sendEmptyMessage(100);
                break;
            }
            case 6:
                AudioPlayerManager.setPlaybackSpeed(playbackSpeed);
                mainHandler.sendEmptyMessage(102);
                break;
            case 7:
                AudioPlayerManager.setTimeMode(timeMode);
                mainHandler.sendEmptyMessage(103);
                break;
            case 100:
                AudioPlayerManager.endSeek();
                break;
            // Failed album list: if the player has a playlist and a popup was requested, that
            // playlist is shown instead; otherwise a short failure toast appears.
            case -HANDLE_LOAD_OK:
                commonPopUp.dismiss();
                final Boolean showPopup = (Boolean) msg.obj;
                if (EmptyUtils.isNotEmpty(AudioPlayerManager.getPlaylist()) && showPopup) {
                    playlistPopup = new PlaylistPopup(this, AudioPlayerManager.getPlaylist(), latestCourseId);
                    playlistPopup.show();
                } else {
                    T.showShort(this, "加载失败");
                }
                break;
            // Successful album list. It seeds download sizes, picks the list for the popup and
            // opens the popup if requested. Then it syncs currentMusic with its list entry and
            // refreshes share state and layout.
            case HANDLE_LOAD_OK: {
                // 将当前页面显示的已经下载的文件放在一个列表中
                if (EmptyUtils.isNotEmpty(albumMusicList)) {
                    for (int i = 0; i < albumMusicList.size(); i++) {
                        MusicInfo music = albumMusicList.get(i);
                        // The id comes from the URL and the local file path, in the same way as in
                        // update, so entries added here match later status events.
                        int downloadId = FileDownloadUtils.generateId(music.url,
                                AudioFileUtils.getAudioFile(music.url, music.courseId).getAbsolutePath());
                        downloadedSizes.put(String.valueOf(downloadId), new Long(music.size));
                    }
                }
                List<MusicInfo> list;
                // The player's playlist is used only when no album list is loaded. Otherwise a
                // copy of musicList is used, reversed for AUDIO and FREE when StudyAudioActivity's
                // stored sort says so, so musicList keeps its order.
                if (EmptyUtils.isEmpty(musicList) && EmptyUtils.isNotEmpty(AudioPlayerManager.getPlaylist())) {
                    list = AudioPlayerManager.getPlaylist();
                } else {
                    list = (List<MusicInfo>) musicList.clone();
                    if ("AUDIO".equalsIgnoreCase(currentMusic.albumType) || "FREE".equalsIgnoreCase(currentMusic.albumType)) {
                        boolean revert = StudyAudioActivity.getAudioSort("FREE".equalsIgnoreCase(currentMusic.albumType));
                        if (revert) {
                            Collections.reverse(list);
                        }
                    }
                }
                commonPopUp.dismiss();
                if ((Boolean) msg.obj) {
                    playlistPopup = new PlaylistPopup(this, list, latestCourseId);
                    playlistPopup.show();
                }
                // If no entry has the current course id, currentMusic is left as it is.
                for (MusicInfo music : musicList) {
                    if (music.courseId == currentMusic.courseId) {
                        applyMusicInfo(music);
                        break;
                    }
                }
                animatePointCountIn();
                layoutCoverAndComments();
                break;
            }
            case 102:
                requestSettingPermission();
                break;
            case 103:
                updateTimingText();
                break;
            // The server's count replaces the local one, and the row is rebound with the confirmed
            // like state.
            case HANDLE_LIKE_OK: {
                Bundle bundle = msg.getData();
                int position = bundle.getInt("position");
                int newLikeCount = bundle.getInt("likecount");
                DataBean commentModel = courseStarComments.list.get(position);
                commentModel.hasLiked = true;
                commentModel.likeCount = newLikeCount;
                View itemView = commentsContainer.getChildAt(position);
                bindCommentLikeView(commentModel, itemView, position);
                break;
            }
            case HANDLE_LIKE_FAILURE:
            case HANDLE_CANCEL_LIKE_FAILURE:
                T.showShort(PlayerDetailActivity.this, (String) msg.obj);
                break;
            case HANDLE_CANCEL_LIKE_OK: {
                Bundle bundle = msg.getData();
                int position = bundle.getInt("position");
                int newLikeCount = bundle.getInt("likecount");
                DataBean commentModel = courseStarComments.list.get(position);
                commentModel.hasLiked = false;
                commentModel.likeCount = newLikeCount;
                View itemView = commentsContainer.getChildAt(position);
                bindCommentLikeView(commentModel, itemView, position);
                break;
            }
            // A non-empty list replaces the error layout with rendered rows. An empty list reuses
            // the error layout as an empty state without a reload link.
            case HANDLE_GET_ALBUM_COMMENT_OK:
                if (courseStarComments.list.size() > 0) {
                    commentsContainer.setVisibility(View.VISIBLE);
                    netErrorLayout.setVisibility(View.GONE);
                    animatePointCountToEdge();
                } else {
                    commentsContainer.setVisibility(View.GONE);
                    netErrorLayout.setVisibility(View.VISIBLE);
                    netErrorText.setText("暂无留言，留言将由作者筛选后显示");
                    netErrorImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.order_empty_icon));
                    reloadText.setVisibility(View.GONE);
                }
                break;
            case HANDLE_GET_ALBUM_COMMENT_FAILURE:
                commentsContainer.setVisibility(View.GONE);
                netErrorLayout.setVisibility(View.VISIBLE);
                netErrorText.setText("啊哦，网络不太顺畅");
                netErrorImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.player_net_error));
                reloadText.setVisibility(View.VISIBLE);
                break;
            // Relayout first, since the comment label decides the cover height. Then starred
            // comments are fetched for labels 1 and 2, by recommendation id or by course id.
            case HANDLE_LEAVE_MESSAGE_OK:
                layoutCoverAndComments();
                if (leaveMessage != null) {
                    if (leaveMessage.commentLabel == 1 ||
                            leaveMessage.commentLabel == 2) {
                        if ("RECOMMEND".equalsIgnoreCase(currentMusic.albumType)) {
                            animatePointCountOut();
                        } else {
                            //课程下的
                            courseStarData = new GetCoursesCommentStarData();
                            courseStarData.courseId = currentMusic.courseId;
                            cancelPointCountHide();
                        }

                    }
                    // The collect icon follows the server's flag on every leave-message update,
                    // including the commentlabelrefresh broadcast.
                    if (leaveMessage.hasCollected) {
                        collectIcon.setImageResource(R.drawable.icon_collected_white);
                    } else {
                        collectIcon.setImageResource(R.drawable.icon_collect_white);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The progress value is ignored; the player's position is read inside the posted runnable. A
     * stopped player resets the bar and the timer display. Positions under 1000 ms leave the bar
     * as it is, for example 800 ms leaves it, 1500 ms sets it.
     */
    private void updateProgressBar(final long pos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AudioPlayerManager.isStopped()) {
                    seekBar.setProgress(0);
                    resetTimeMode();
                } else if (AudioPlayerManager.getPosition() >= 1000L) {
                    seekBar.setProgress((int) AudioPlayerManager.getPosition());
                }
                seekBar.setCacheProgress(AudioPlayerManager.getBufferedPosition());
            }
        });
    }

    /**
     * Player commands go through playbackHandler and list results through mainHandler. The click
     * is recorded for analytics at the end, except on the logged-out collect path, which records
     * it and returns early.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apd_iv_player_last:
            case R.id.iv_player_last:
                playbackHandler.sendEmptyMessage(MSG_LAST);
                break;
            case R.id.iv_player_start:
            case R.id.apd_iv_player_start:
                playbackHandler.sendEmptyMessage(MSG_START);
                break;
            case R.id.apd_iv_player_next:
            case R.id.iv_player_next:
                playbackHandler.sendEmptyMessage(MSG_NEXT);
                break;
            case R.id.rl_menu:
            // A list already loaded for this album is shown at once through HANDLE_LOAD_OK with
            // obj true. Otherwise a cancellable loading dialog appears while the list is fetched
            // with the popup flag set.
            case R.id.apd_rl_menu: {
                if (EmptyUtils.isNotEmpty(currentMusic)) {
                    if (musicList != null && currentAlbumId > 0 && currentMusic.albumId == currentAlbumId) {
                        Message message = Message.obtain();
                        message.what = HANDLE_LOAD_OK;
                        message.obj = true;
                        mainHandler.sendMessage(message);
                    } else {
                        commonPopUp.showLoadingCancelable(true);
                        loadAlbumMusicList(currentMusic.albumId, true);
                    }
                }
                break;
            }
            // The analytics event records the position before the 15 s seek is queued.
            case R.id.iv_player_back:
                sendFastForwardEvent(AudioPlayerManager.getPosition(), false);
                playbackHandler.sendEmptyMessage(MSG_SEEK_BACK_15_S);
                break;
            case R.id.iv_player_forward:
                sendFastForwardEvent(AudioPlayerManager.getPosition(), true);
                playbackHandler.sendEmptyMessage(MSG_SEEK_FORWARD_15_S);
                break;
            // The reload link retries the starred-comment request that matches the track type.
            case R.id.apd_tv_reload: {
                if ("RECOMMEND".equalsIgnoreCase(currentMusic.albumType)) {
                    animatePointCountOut();
                } else {
                    cancelPointCountHide();
                }
                break;
            }
            // Opens the detail page for the album type. VIDEO and other types do nothing.
            case R.id.apd_ll_album:
                if ("LAOYU".equalsIgnoreCase(currentMusic.albumType)) {
                    StudyAudioVideoActivity.startStudyAudioVideoActivity(this, currentMusic.albumId);
                } else if ("AUDIO".equalsIgnoreCase(currentMusic.albumType)) {
                    StudyAudioActivity.startStudyAudioActivity(this, currentMusic.albumId);
                } else if ("BOOK".equalsIgnoreCase(currentMusic.albumType) || "THEME_BOOK".equalsIgnoreCase(currentMusic.albumType)) {
                    BookDetailV2Activity.actionToBookDetailActivity(this, currentMusic.albumId);
                } else if ("FREE".equalsIgnoreCase(currentMusic.albumType)) {
                    StudyAudioActivity.startFreeStudyAudioActivity(this, currentMusic.albumId);
                } else if ("RECOMMEND".equalsIgnoreCase(currentMusic.albumType) || "THEME_RECOMMEND".equalsIgnoreCase(currentMusic.albumType)) {
                    RecommendActivity.actionToRecommendActivity(this, currentMusic.albumId);
                }
                break;
            // Maps the album type to a target kind for openTargetPage. Types not listed fall back
            // to ALBUM.
            case R.id.iv_cover:
                String targetType;
                if (EmptyUtils.isNotEmpty(currentMusic)) {
                    if ("BOOK".equalsIgnoreCase(currentMusic.albumType) || "THEME_BOOK".equalsIgnoreCase(currentMusic.albumType)) {
                        targetType = "BOOK";
                    } else if ("RECOMMEND".equalsIgnoreCase(currentMusic.albumType) || "THEME_RECOMMEND".equalsIgnoreCase(currentMusic.albumType)) {
                        targetType = "REC";
                    } else if ("VIDEO".equalsIgnoreCase(currentMusic.albumType)) {
                        targetType = "VIDEO";
                    } else {
                        targetType = "ALBUM";
                    }
                    CommonUtils.openTargetPage(this, currentMusic.albumId, targetType, null);
                }
                break;
            case R.id.ll_speed_setting:
                // A new popup each time, opened with the current speed. Its choice comes back
                // through updateAudioSpeed.
                SpeedPopup speedPopup = new SpeedPopup(this, playbackSpeed);
                speedPopup.show();
                break;
            case R.id.ll_timing_setting:
                // The timing popup is kept in a field so ticks can update its countdown.
                timingPopup = new TimingPopup(PlayerDetailActivity.this, timeMode, AudioPlayerManager.getTimeModeValue());
                timingPopup.show();
                break;
            case R.id.ll_download:
                // This local list shadows the musicList field. It holds the loaded album list, or
                // the player's playlist when no album list is loaded.
                ArrayList<MusicInfo> musicList = new ArrayList<>();
                if (PlayerDetailActivity.this.musicList != null && PlayerDetailActivity.this.musicList.size() > 0) {
                    musicList.addAll(PlayerDetailActivity.this.musicList);
                } else {
                    musicList.addAll(AudioPlayerManager.getPlaylist());
                }
                if (musicList.size() > 0) {
                    // The panel is created once and later reopened, with its list replaced by the
                    // current one each time.
                    if (null == downloadPopup) {
                        downloadPopup = new DownloadPanel2(PlayerDetailActivity.this);
                        downloadPopup.setMusics(musicList);
                        downloadPopup.show();
                    } else {
                        downloadPopup.setMusics(musicList);
                        downloadPopup.reshow();
                    }
                    downloadPopup.setDownloadSizes(downloadedSizes);
                    downloadPopup.refreshList(false);
                }
                break;
            case R.id.apd_ll_course_txt:
            case R.id.ll_course_txt:
                // Only AUDIO or LAOYU tracks with text, plus BOOK, FREE and THEME_BOOK tracks,
                // open the transcript. Others get a toast and stop here.
                if (("AUDIO".equalsIgnoreCase(currentMusic.albumType) || "LAOYU".equalsIgnoreCase(currentMusic.albumType)) && !currentMusic.isOnlyAudio) {
                    // 音频或laoyu课程且带文稿
                } else if ("BOOK".equalsIgnoreCase(currentMusic.albumType) ||
                        "FREE".equalsIgnoreCase(currentMusic.albumType)
                        || "THEME_BOOK".equalsIgnoreCase(currentMusic.albumType)) {
                    // 书籍与免费专栏带文稿
                } else {
                    //无文稿
                    T.showShort(this, "无文稿内容");
                    break;
                }
                // The reader gets the player's playlist, and this page closes only when that list
                // is non-empty.
                ArrayList<MusicInfo> list = AudioPlayerManager.getPlaylist();
                if (EmptyUtils.isNotEmpty(list)) {
                    BrowseActivity.audioStartBrowseActivity(this, currentMusic.courseId,
                            currentMusic.albumId, currentMusic.albumTitle, currentMusic.courseTitle,
                            BrowseActivity.genSensorsContentByAlbumType(currentMusic.albumType),
                            BrowseActivity.genSensorsTypeByAlbumType(currentMusic.albumType), currentMusic.albumType,
                            list);
                    finish();
                }
                break;
            case R.id.ll_collect:
                // Logged-out users go to login.
                if (!UserSession.isLoggedIn()) {
                    //激活登陆的状态
                    LoginFirstActivity.startLoginFirstActivity(PlayerDetailActivity.this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (leaveMessage != null) {
                    // The collect state is flipped and broadcast before the request. A failed
                    // request flips it back.
                    leaveMessage.hasCollected = !leaveMessage.hasCollected;
                    PunchActivity.refreshCommentLabel(currentMusic.albumId, currentMusic.courseId, leaveMessage);
                    if (leaveMessage.hasCollected) {
                        collectAlbum();
                    } else {
                        uncollectAlbum();
                    }
                }
                break;
            // Opens the comment page by recommendation id for RECOMMEND tracks and by course id
            // otherwise, or the login page when logged out.
            case R.id.ll_comments_all:

                if (UserSession.isLoggedIn()) {
                    if ("RECOMMEND".equalsIgnoreCase(currentMusic.albumType)) {
                        PunchActivity.startPunchActivityRecommend(this, currentMusic.albumId, currentMusic.albumTitle, currentMusic.courseTitle);
                    } else {
                        PunchActivity.startPunchActivityDefault(this, currentMusic.albumId, currentMusic.albumTitle, currentMusic.courseTitle, currentMusic.courseId);
                    }
                } else {
                    //激活登陆的状态
                    LoginFirstActivity.startLoginFirstActivity(PlayerDetailActivity.this);
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 收藏
     */
    private void collectAlbum() {
        // Sends the collect request for the current track. The body is type REC with recId for
        // recommendation types, or type COURSE with courseId.
        BaseJsonRequestData data = new BaseJsonRequestData() {
            @Override
            public Class<?> getResponseDataClass() {
                return BaseResponseData.class;
            }
        };
        // The message object and ids are captured now, so a failure reverts the state of this
        // track even if the page has moved on.
        final GetLeaveMessageData.LeaveMessageData collectMessage = leaveMessage;
        final long collectAlbumId = currentMusic.albumId;
        final long collectCourseId = currentMusic.courseId;
        try {
            JSONObject jsonObject = new JSONObject();
            if ("RECOMMEND".equalsIgnoreCase(currentMusic.albumType)
                    || "THEME_RECOMMEND".equalsIgnoreCase(currentMusic.albumType)) {
                jsonObject.put("type", "REC");
                jsonObject.put("recId", currentMusic.albumId);
            } else {
                jsonObject.put("type", "COURSE");
                jsonObject.put("courseId", currentMusic.courseId);
            }
            data.jsonObject = jsonObject;
            ApiClient.getInstance().addCollect(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
                @Override
                public void onResponse(BaseRequestData requestData, final int code, String msg, BaseResponse<BaseResponseData> baseResponse) {
                    // The change is announced and the toast shown only on success. A failure
                    // restores the previous collect state.
                    if (code == 0) {
                        CollectListActivity.onCollectChanged();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                PunchActivity.showSubmitToast(PlayerDetailActivity.this, "已添加到我的收藏", true);
                            }
                        });
                    } else {
                        revertCollectState(collectMessage, collectAlbumId, collectCourseId, true, msg);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 取消收藏
     */
    private void uncollectAlbum() {
        // Mirror of collectAlbum using cancelCollect, with the same REC or COURSE body. A failure
        // reverts with collected set to false.
        BaseJsonRequestData data = new BaseJsonRequestData() {
            @Override
            public Class<?> getResponseDataClass() {
                return BaseResponseData.class;
            }
        };
        final GetLeaveMessageData.LeaveMessageData collectMessage = leaveMessage;
        final long collectAlbumId = currentMusic.albumId;
        final long collectCourseId = currentMusic.courseId;
        try {
            JSONObject jsonObject = new JSONObject();
            if ("RECOMMEND".equalsIgnoreCase(currentMusic.albumType)
                    || "THEME_RECOMMEND".equalsIgnoreCase(currentMusic.albumType)) {
                jsonObject.put("type", "REC");
                jsonObject.put("recId", currentMusic.albumId);
            } else {
                jsonObject.put("type", "COURSE");
                jsonObject.put("courseId", currentMusic.courseId);
            }
            data.jsonObject = jsonObject;
            ApiClient.getInstance().cancelCollect(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
                @Override
                public void onResponse(BaseRequestData requestData, final int code, String msg, BaseResponse<BaseResponseData> baseResponse) {
                    if (code == 0) {
                        CollectListActivity.onCollectChanged();
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                PunchActivity.showSubmitToast(PlayerDetailActivity.this, "已取消收藏", false);
                            }
                        });
                    } else {
                        revertCollectState(collectMessage, collectAlbumId, collectCourseId, false, msg);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Undoes an optimistic collect toggle and shows the server message or a default one.
     */
    private void revertCollectState(final GetLeaveMessageData.LeaveMessageData message, final long albumId,
                                    final long courseId, final boolean collected, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The flip is undone only if the flag still has the requested value, so a toggle
                // made by the user afterwards is not overwritten. The other screens are told
                // again.
                if (message != null && message.hasCollected == collected) {
                    message.hasCollected = !collected;
                    PunchActivity.refreshCommentLabel(albumId, courseId, message);
                }
                T.showShort(PlayerDetailActivity.this, msg != null && msg.length() > 0 ? msg : "操作失败");
            }
        });
    }

    /**
     * This page is itself the full player.
     */
    @Override
    public boolean playerNeedShow() {
        return false;
    }

    private final TimeModeListener timeModeListener = new TimeModeListener(this);

    /**
     * Forwards sleep-timer ticks to the label and popup. It holds the activity weakly, so it does
     * not keep a destroyed page alive while registered, and ticks after collection are dropped.
     */
    private static class TimeModeListener extends PlaybackTimeCallback.StateListenerStub {
        private final WeakReference<PlayerDetailActivity> activityRef;

        public TimeModeListener(PlayerDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTick(long remain) {
            PlayerDetailActivity activity = activityRef.get();
            if (activity != null) {
                activity.updatePointCountTime(remain);
            }
        }

        @Override
        public void onFinish() {

        }
    }

    private final ProgressListener progressListener = new ProgressListener(this);

    /**
     * Forwards progress ticks to updateProgressBar through a weak reference, like
     * TimeModeListener.
     */
    private static class ProgressListener extends PlaybackListener.AbstractProgressListener {
        private final WeakReference<PlayerDetailActivity> activityRef;

        public ProgressListener(PlayerDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onProgress(long position) {
            PlayerDetailActivity activity = activityRef.get();
            if (activity != null) {
                activity.updateProgressBar(position);
            }
        }
    }

    @Override
    public boolean pointCountNeedShow() {
        return true;
    }

    /**
     * Last dragged seek-bar value, in milliseconds, capped at the duration.
     */
    private long pendingProgress;

    /**
     * A drag value of 95000 with a 90000 ms track is stored as 90000.
     */
    @Override
    public void progress(int progress) {
        long duration = AudioPlayerManager.getDuration();
        pendingProgress = progress;
        if (pendingProgress > duration) {
            pendingProgress = duration;
        }
    }

    /**
     * Positions before and after a drag, used only to choose the analytics direction.
     */
    private long seekStartPosition;
    private long seekEndPosition;

    /**
     * The player enters seek mode before the drag starts, and the time bubble appears above the
     * thumb.
     */
    @Override
    public void onStartTrackingTouch(float seekBarWidth) {
        seekStartPosition = AudioPlayerManager.getPosition();
        AudioPlayerManager.beginSeek();

        timePopupLayout.setVisibility(View.VISIBLE);
        timePopupText.setText(seekBar.getProgressText());
        // Before its first layout the bubble has width 0, so 106 dp stands in to centre it.
        int width = timePopupLayout.getWidth();
        if (width <= 0) {
            width = CommonUtils.dp2px(106);
        }
        // The bubble is centred on the thumb: with the bar at x 40, the thumb offset 200 and a
        // width of 318, the left margin is 40 + 200 - 159 = 81. Its top is the bar's y plus the
        // scroll offset, minus 32 dp.
        int[] position = new int[2];
        seekBar.getLocationInWindow(position);
        ((FrameLayout.LayoutParams) timePopupLayout.getLayoutParams()).leftMargin = (int) (position[0] + seekBarWidth - width / 2);
        ((FrameLayout.LayoutParams) timePopupLayout.getLayoutParams()).topMargin = position[1] + scrollView.getScrollY() - CommonUtils.dp2px(32);
    }

    /**
     * Seeks to the bar's value and ends seek mode, then hides the bubble and records the seek.
     */
    @Override
    public void onStopTrackingTouch() {
        long position = seekBar.getProgress();
        AudioPlayerManager.seekTo(position);
        AudioPlayerManager.endSeek();
        seekEndPosition = position;
        timePopupLayout.setVisibility(View.GONE);
        // An equal start and end counts as forward.
        boolean forward = seekEndPosition >= seekStartPosition;
        sendFastForwardEvent(seekStartPosition, forward);

    }

    /**
     * Moves and retexts the bubble as the thumb moves, using the same centring as at drag start
     * but with screen coordinates.
     */
    @Override
    public void onTrackingTouch(float seekBarWidth) {
        timePopupText.setText(seekBar.getProgressText());
        int width = timePopupLayout.getWidth();
        if (width <= 0) {
            width = CommonUtils.dp2px(106);
        }
        int[] position = new int[2];
        seekBar.getLocationOnScreen(position);
        ((FrameLayout.LayoutParams) timePopupLayout.getLayoutParams()).leftMargin = (int) (position[0] + seekBarWidth - width / 2);
        ((FrameLayout.LayoutParams) timePopupLayout.getLayoutParams()).topMargin = position[1] + scrollView.getScrollY() - CommonUtils.dp2px(32);
    }

    /**
     * Scroll offset from the previous scroll event. Zero before the first scroll.
     */
    private int lastScrollY = 0;

    /**
     * When the sleep timer ends, the page closes with the normal exit transition.
     */
    @Override
    public void timeModeFinish() {
        super.timeModeFinish();
        onBackPressed();
    }

    /**
     * Records a seek as the audioFF analytics event. The content property is set only for AUDIO,
     * BOOK and RECOMMEND tracks, and the type property separates FREE from all others.
     */
    private void sendFastForwardEvent(long startPosition, boolean forward) {
        try {
            JSONObject properties = new JSONObject();
            if ("AUDIO".equalsIgnoreCase(currentMusic.albumType)) {
                properties.put("content", "课程");
            } else if ("BOOK".equalsIgnoreCase(currentMusic.albumType)) {
                properties.put("content", "听好书");
            } else if ("RECOMMEND".equalsIgnoreCase(currentMusic.albumType)) {
                properties.put("content", "推荐页");
            }
            if ("FREE".equalsIgnoreCase(currentMusic.albumType)) {
                properties.put("type", "免费专栏");
            } else {
                properties.put("type", "普通课");
            }
            properties.put("album_name", currentMusic.albumTitle);
            properties.put("lesson_name", currentMusic.courseTitle);
            // The position is sent in whole seconds: 65432 ms becomes "65".
            properties.put("position", String.valueOf(startPosition / 1000));
            if (forward) {
                properties.put("direction", "快进");
            } else {
                properties.put("direction", "回退");
            }
            SensorsDataAPI.sharedInstance().track("audioFF", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Download status callback. The playlist popup gets every event. This page adds active
     * downloads to downloadedSizes and removes finished or failed ones, then updates the badge and
     * panel.
     */
    @Override
    public void update(com.liulishuo.filedownloader.a_2 baseDownloadTask) {
        if (null != playlistPopup) {
            playlistPopup.onDownloadUpdate(baseDownloadTask);
        }

        MusicInfo musicInfo = (MusicInfo) baseDownloadTask.d(0);
        byte status = baseDownloadTask.s();
        if (EmptyUtils.isNotEmpty(musicInfo)) {
            // The id is built the same way as in HANDLE_LOAD_OK, so an event finds the entry for
            // its track.
            int downloadId = FileDownloadUtils.generateId(musicInfo.url,
                    AudioFileUtils.getAudioFile(musicInfo.url, musicInfo.courseId).getAbsolutePath());
            // Pending, started and connected statuses add or overwrite the entry with the track's
            // size.
            if (status == FileDownloadStatus.pending || status == FileDownloadStatus.started || status == FileDownloadStatus.connected) {
                downloadedSizes.put(String.valueOf(downloadId), new Long(musicInfo.size));
                if (null != downloadPopup) {
                    downloadPopup.setDownloadSizes(downloadedSizes);
                }
                updateDownloadCount();
            } else if (FileDownloadStatus.error == status || FileDownloadStatus.warn == status || FileDownloadStatus.completed == status || FileDownloadStatus.paused == status) {
                // A paused download keeps its entry and badge count. Error, warn and completed
                // remove it.
                if (FileDownloadStatus.paused != status) {
                    downloadedSizes.remove(String.valueOf(downloadId));
                    if (null != downloadPopup) {
                        downloadPopup.setDownloadSizes(downloadedSizes);
                    }
                    updateDownloadCount();
                }
                // A completed download reloads the panel list. Error, warn and pause call
                // setState(2) on the panel.
                if (FileDownloadStatus.completed == status) {
                    if (null != downloadPopup) {
                        downloadPopup.refreshList(true);
                    }
                } else {
                    if (null != downloadPopup) {
                        downloadPopup.setState(2);
                    }
                }
            }
        }
        if (null != downloadPopup) {
            downloadPopup.updateTask(baseDownloadTask);
        }
    }

    @Override
    public void blockCompleteUpdate(com.liulishuo.filedownloader.a_2 baseDownloadTask) {

    }

    /**
     * Before a playback start, downloads in the playlist popup are paused and the download panel
     * refreshed.
     */
    @Override
    public void preStart() {
        if (null != playlistPopup) {
            playlistPopup.pauseDownloads();
        }

        if (null != downloadPopup) {
            downloadPopup.refresh();
        }
    }

    /**
     * Comment removal is handled through removeComment and its dialog.
     */
    @Override
    public void onPunchRemove(int position, DataBean sourceData) {
        //ignore
    }
}
