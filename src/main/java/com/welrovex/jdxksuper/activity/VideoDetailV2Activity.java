/*
 * Shows one video course, chosen by the videoId extra, with its lesson strip, a player that plays
 * each lesson as video or as audio, PPT pages, purchase and a bottom bar of extras. onCreate calls
 * loadVideoDetail; its response fills data and posts MSG_DETAIL_LOADED, whose handler runs
 * onVideoDetailLoaded, which builds the lesson collections in prepareCourseList and starts the
 * sales-feature, share-list and PDF requests. Video playback goes through videoModePlayLogic and
 * the MSG_PLAY_VIDEO case; audio playback hands musicInfoArrayList to AudioPlayerManager and
 * follows it through the audio-state overrides. selectCourseId, playMode and currentBean are the
 * shared state most methods read.
 */
package com.welrovex.jdxksuper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.NotchUtil;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableLayout;
import com.welrovex.jdxksuper.PlaybackListener;
import com.welrovex.jdxksuper.PlaybackTimeCallback;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.adapter.VideoListAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.UpdateCompleteBean;
import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.bean.VideoPlayerSettingBean;
import com.welrovex.jdxksuper.fragment.VideoPPTFragment;
import com.welrovex.jdxksuper.global.CourseShareDialog;
import com.welrovex.jdxksuper.global.DownloadPopup;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.GrouponJoinDialog;
import com.welrovex.jdxksuper.global.PdfListDialog;
import com.welrovex.jdxksuper.global.PlaylistDialog;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.global.WechatBindHelper;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.AccountManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.manager.AppStateManager;
import com.welrovex.jdxksuper.manager.PlayerObserver;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.GetAlbumPDFListData.GetAlbumPDFListMode;
import com.welrovex.jdxksuper.net.data.GetOrderSalesFeatureData;
import com.welrovex.jdxksuper.net.data.GetOrderSalesFeatureData.OrderSalesFeatureBean;
import com.welrovex.jdxksuper.net.data.GetShareListData;
import com.welrovex.jdxksuper.net.data.GetShareListData.ShareListBean;
import com.welrovex.jdxksuper.net.data.GetStudyRecordUploadData;
import com.welrovex.jdxksuper.net.data.GetVideoContentData;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData.VideoDetail;
import com.welrovex.jdxksuper.net.data.GetVideoPDFListData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData.OrdersUnionResponse;
import com.welrovex.jdxksuper.db.AlbumMusicStore;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.welrovex.jdxksuper.widget.AliLaoYuVideoPlayer;
import com.welrovex.jdxksuper.widget.BetterRecyclerView;
import com.welrovex.jdxksuper.widget.BusinessView;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoManagers;
import com.welrovex.jdxksuper.widget.alivideo.VideoAllCallBack;
import com.welrovex.jdxksuper.widget.alivideo.gesture.VideoGestureHelper;
import com.welrovex.jdxksuper.widget.alivideo.listener.AliVideoProgressListener;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoUpdateListener;
import com.welrovex.jdxksuper.widget.alivideo.listener.AudioVideoModeUiListener;
import com.welrovex.jdxksuper.widget.alivideo.LockClickListener;
import com.welrovex.jdxksuper.widget.alivideo.SelectWorkListener;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.bumptech.glide.Glide;
import com.github.florent37.expectanim.ExpectAnim;
import com.github.florent37.expectanim.a.c_2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Takes clicks for the two tabs and the trial sign through onClick, plus audio-state and download
 * callbacks through the overrides further down. The listener registrations made in onCreate are
 * undone in onDestroy.
 */
public class VideoDetailV2Activity extends BaseLoadListActivity implements View.OnClickListener, AppStateManager.MusicStateListener, PlayerObserver.DownloadListener {
    // ==================== 常量 ====================
    private static final int MSG_TOGGLE_AUDIO = 5;
    /**
     * Message codes handled in handleMessage. Every code is sent through mHandler except
     * MSG_TOGGLE_AUDIO, which only playHandler sends. The two negative codes report a failed first
     * load and a failed reload.
     */
    private static final int MSG_DETAIL_LOADED = 100;
    private static final int MSG_RELOAD_DATA = 200;
    private static final int MSG_UPDATE_TAB = 101;
    private static final int MSG_PLAY_VIDEO = 102;
    private static final int MSG_BIND_BUSINESS = 103;
    private static final int MSG_CREATE_ORDER_FAILED = 104;
    private static final int MSG_CREATE_ORDER_SUCCESS = 105;
    private static final int MSG_VIDEO_PDF_LIST = 107;
    private static final int MSG_ERROR_LOAD = -100;
    private static final int MSG_ERROR_RELOAD = -200;
    /**
     * Values stored in playMode. Video is the field's default; prepareCourseList switches it to
     * audio when AudioPlayerManager already holds the audio of one of this course's lessons, and
     * the tab clicks switch it through setPlayMode.
     */
    private static final int PLAY_MODE_VIDEO = 0;
    private static final int PLAY_MODE_AUDIO = 1;

    // ==================== Activity 跳转 ====================
    public static void startVideoDetailV2Activity(Context context, long videoId) {
        // The extra key must match the one onCreate reads; a missing extra leaves videoId at -1,
        // and that value then goes into every request this activity sends.
        Intent intent = new Intent(context, VideoDetailV2Activity.class);
        intent.putExtra("videoId", videoId);
        context.startActivity(intent);
    }

    // ==================== View 引用 ====================
    // 顶部区域
    private ImageView thumbDetail;           // 大封面图
    /**
     * Views of the unbought state: the trial row shows while isTry is true, the not-bought cover
     * shows while no lesson is selected, and buyButton carries the sign-up or price text set in
     * updateBuyButton.
     */
    private TextView trySignButton;          // 试听标识
    private LinearLayout tryRoot;            // 试听布局
    private RelativeLayout notBoughtCover;   // 未购买封面
    private TextView buyButton;              // 购买按钮文字
    private ImageView notBoughtBack;         // 未购买页返回
    private ImageView shareIcon;             // 分享图标
    /**
     * Public player host. Every use casts getCurrentPlayer() to AliLaoYuVideoPlayer, including the
     * two static callback classes, which reach it through their weak activity reference.
     */
    public AliLaoYuVideoPlayer ali_videoview; // 视频播放器

    // 滚动区域
    private ScrollableLayout scrollableLayout;
    /**
     * Shows the ads of the lesson passed to bindBusinessAds, refreshed when a video starts and
     * when an audio lesson's content response arrives.
     */
    private BusinessView businessView;

    // 列表
    private BetterRecyclerView videoRecyclerView;

    // Tab 布局
    private LinearLayout tabRoot;            // 视频/音频选择区域容器
    /**
     * Video and audio tabs inside tabRoot; their clicks call setPlayMode, and updateTabStyles
     * repaints them from playMode when MSG_UPDATE_TAB is handled.
     */
    private LinearLayout tabVideoLayout;
    private LinearLayout tabAudioLayout;
    private ImageView tabVideoIcon;
    private ImageView tabAudioIcon;
    private TextView tabVideoText;
    private TextView tabAudioText;

    // PPT
    private ViewPager pptViewPager;
    /**
     * PPT pager widgets, rebuilt by updatePptViews when the selected lesson changes; the pager's
     * tag holds the lesson id they were last built for.
     */
    private TextView pptCountText;
    private ImageView pptPrevIcon;
    private ImageView pptNextIcon;
    private LinearLayout pptIndicator;

    // 底部栏
    private LinearLayout studyBottomRoot;
    /**
     * Bottom bar entries, shown only for a bought course by updateBottomBarLayout; each optional
     * entry is revealed only when its feature data is present.
     */
    private FrameLayout maizengLayout;
    private LinearLayout groupLayout;
    private LinearLayout pdfLayout;
    private LinearLayout introduceLayout;
    private FrameLayout downloadLayout;
    private LinearLayout inviteLayout;
    private TextView downloadCountText;
    private ImageView maizengIcon;

    // 活动入口
    private FrameLayout activityPopupLayout;
    /**
     * Floating entry used instead of the bottom bar while the course is not bought; it carries one
     * of present, class group or PDF, in that priority.
     */
    private ImageView activityPopupIcon;
    private ImageView activityPopupPoint;
    private TextView activityPopupText;

    // 适配器
    private VideoListAdapter videoAdapter;

    // ==================== 动画 ====================
    private ExpectAnim popupHideAnim;
    /**
     * Last animation of each kind, kept so a new scroll event returns early while the previous
     * animation of the same kind is still playing.
     */
    private ExpectAnim popupShowAnim;
    private ExpectAnim bottomBarOutAnim;
    private ExpectAnim bottomBarInAnim;

    // ==================== 数据 ====================
    public GetVideoDetailData.VideoDetail data;
    /**
     * data holds the loaded course detail and stays null until the first successful response. The
     * request object below is built once in onCreate and reused by loadVideoDetail and
     * reloadVideoDetail.
     */
    private GetVideoDetailData videoDetailRequestData;
    /**
     * Reused for every lesson-content request; audioModeAds and videoModePlayLogic overwrite
     * videoId and index before each send, so it always carries the last requested lesson.
     */
    private GetVideoContentData videoContentData;
    /**
     * The only content request kept. Before a new one replaces it, destory() is called on the old
     * one; the response of the new one writes playAuth and ads into currentBean.
     */
    private BaseRequest<BaseResponseData> videoContentRequest;

    /**
     * Sales features for this course, null until requestOrderSalesFeature succeeds. They decide
     * the groupon dialog in onBuyClicked, the present entry and the invite entry of the bottom
     * bar.
     */
    private OrderSalesFeatureBean orderSalesFeature;
    /**
     * Result of the last successful createOrder, read when MSG_CREATE_ORDER_SUCCESS is handled to
     * choose between granting access and opening payment.
     */
    private OrdersUnionResponse ordersUnionResponse;
    /**
     * Built together by requestShareList: the first lessons of data.list are paired by position
     * with the returned shares, and shareInfoMap keys each share by lesson id.
     */
    private ArrayList<VideoDetail.ListBean> shareCourseList;
    private HashMap<Long, ShareListBean> shareInfoMap;
    private boolean inviteEnabled;
    /**
     * Copied from the first returned share's isFree; when true, itemShareLogic attaches the
     * lesson's audio URL to the plain share.
     */
    private boolean shareFree;
    private GetAlbumPDFListMode albumPdfList;
    /**
     * Created on the first download-bar click and reused afterwards; download callbacks only
     * update it when it already exists.
     */
    private DownloadPopup downloadPopup;

    private EmptyView emptyView;
    /**
     * Background-priority thread whose looper playHandler is built on; started in onCreate and
     * quit in onDestroy.
     */
    private HandlerThread handlerThread;
    private GlobalHandlers.ActivityHandler playHandler;

    // ==================== 标记 ====================
    private boolean hasPresent;
    /**
     * These flags are set to true in updateBottomBarLayout when the matching feature data exists
     * and are not reset afterwards; the scroll handlers only animate the floating entry when at
     * least one of them is true.
     */
    private boolean hasServiceGroup;
    private boolean hasPdf;
    /**
     * Becomes true in the first onResume. loadVideoDetail checks it together with data == null, so
     * the visit event is tracked there only when the first detail arrives after the screen has
     * already resumed.
     */
    private boolean resumed = false;
    /**
     * True when the course is not bought but at least one lesson is free; passed to each PPT
     * fragment and to audio-play tracking.
     */
    public boolean isTry;
    /**
     * Whether video should keep playing across a mode switch. switchToAudioMode reads it,
     * syncAudioPlayState sets it from the audio player, and the video start and resume callbacks
     * set it back to true.
     */
    private boolean videoPlaying = true;
    /**
     * Stays true until the first detail load has finished. Until then, refreshAudioState runs its
     * cover, progress and ad refresh whatever AudioPlayerManager.isPlayable() reports.
     */
    private boolean audioModeReady = true;

    // ==================== 状态 ====================
    public long packageId;
    /**
     * Lesson index chosen by prepareCourseList alongside selectCourseId; used only to scroll the
     * lesson strip after the detail loads.
     */
    public long seriesId;
    private long videoId;
    private int selectedIndex;  // 当前选中课程的索引
    public int playMode;        // 播放模式 0视频 1音频
    private int lastScrollY = 0;


    // ==================== 集合 ====================
    /**
     * 当前选择的课程id
     */
    public long selectCourseId = -1;

    /**
     * Cached audio files for this course, read on each first load before MSG_DETAIL_LOADED;
     * prepareCourseList turns each into an entry of audioDownloadingInfos.
     */
    private ArrayList<MusicInfo> downloadedMusicList;
    /**
     * Lesson id to bean, holding only lessons that pass isFakerUnLock, so a get for a locked or
     * unknown id returns null and the callers treat that as nothing selected.
     */
    private LongSparseArray<GetVideoDetailData.VideoDetail.ListBean> courseBeanMap = new LongSparseArray<>();
    /**
     * Lesson id to its position in data.list for every lesson, locked or not; used for request
     * indexes, study records, tracking days and PPT titles. prepareCourseList writes to it but
     * does not clear it.
     */
    private LongSparseArray<Integer> courseIndexMap = new LongSparseArray<>();
    /**
     * Ids of unlocked lessons in list order; the next-lesson and last-lesson checks and
     * isPlayingCourseAudio read it.
     */
    private ArrayList<Long> courseIdList = new ArrayList<>();
    /**
     * Every lesson in list order, so its positions match the adapter's; updateProgressBar indexes
     * it by adapter position and the download popup receives it as the full lesson list.
     */
    public ArrayList<VideoDetail.ListBean> LaoYuSelectFullList = new ArrayList<>();

    /**
     * Playlist handed to AudioPlayerManager: the audio of unlocked lessons with a non-empty URL.
     * Its positions can differ from adapter positions because locked or audio-less lessons are
     * skipped, so getPlayPos finds a lesson by courseId.
     */
    public ArrayList<MusicInfo> musicInfoArrayList = new ArrayList<>();
    /**
     * Audio downloads in progress, keyed by String.valueOf of the downloadId built from the audio
     * URL and file path, with the file size as value.
     */
    public HashMap<String, Long> audioDownloadingInfos = new HashMap<>();
    /**
     * Video downloads in progress with their file size; the badge shows the size of this map plus
     * the size of audioDownloadingInfos.
     */
    private HashMap<String, Long> downloadingSizes = new HashMap<>();
    /**
     * Unlocked lessons collected by prepareCourseList in list order.
     */
    private ArrayList<VideoDetail.ListBean> unlockedBeans = new ArrayList<>();
    /**
     * Lesson whose content was last requested; content responses copy playAuth and ads into it and
     * the MSG_PLAY_VIDEO case hands it to the player.
     */
    private VideoDetail.ListBean currentBean;

    // ==================== 音频回调 ====================
    private ProgressCallback progressCallback = new ProgressCallback(this);
    /**
     * Both callback objects hold the activity only through a WeakReference and return early once
     * it has been collected; refreshAudioState adds them to AudioPlayerManager and onDestroy
     * removes them.
     */
    private PlayerCallbacks playerCallbacks = new PlayerCallbacks(this);

    // ==================== 锁定覆盖层 ====================
    private VideoGestureHelper lockOverlay;
    /**
     * Mirrors the player's lock button. While it is true showLockOverlay leaves the overlay
     * disabled; leaving fullscreen clears it and re-enables the overlay.
     */
    private boolean lockedByUser;

    // ==================== 底部栏 margin ====================
    private int[] minMargins = new int[]{0, 0};

    // ==================== 广播 & 其他 ====================
    private ShareReceiver shareReceiver = new ShareReceiver();
    /**
     * Attached to buyButton only while the course is not bought, by updateBuyButton; the player's
     * completion screen calls onBuyClicked directly instead.
     */
    private View.OnClickListener buyClickListener;
    /**
     * Progress bar inside the selected lesson's visible item, or null when that item is off
     * screen; found by updateProgressBar and written by setCurrentProgressText.
     */
    private ProgressBar currentProgressBar;  // 当前课程进度条

    // ==================== 生命周期 ====================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires up views and listeners, builds the request objects, starts the handler thread and
        // then the first detail load. The window format is set before super.onCreate and
        // setContentView run.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_detail);

        // A missing extra yields -1, which is copied into both request objects below.
        videoId = getIntent().getLongExtra("videoId", -1);
        videoRecyclerView = (BetterRecyclerView) findViewById(R.id.brv_video);
        // A single-row horizontal grid, so the lesson strip scrolls sideways and adapter positions
        // line up with data.list.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        videoRecyclerView.setLayoutManager(layoutManager);
        videoAdapter = new VideoListAdapter(0);
        videoRecyclerView.setAdapter(videoAdapter);
        videoAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(int position, long itemId) {
                // Positions outside the adapter's data are ignored.
                if (position < 0 || position > videoAdapter.getDataCount() - 1) {
                    return;
                }
                VideoDetail.ListBean itemData = (VideoDetail.ListBean) videoAdapter.getItem(position);
                // Locked lessons only show a toast; nothing plays and the mode is untouched.
                if (!isFakerUnLock(itemData)) {
                    //不播放
                    T.showShort(VideoDetailV2Activity.this, "请先购买视频课");
                } else {//可以播放
                    // In audio mode the click toggles the current track when it is this lesson's
                    // audio, else starts the playlist at this lesson. Example: with
                    // musicInfoArrayList holding courses 11 and 13, a click on lesson 13 gives
                    // playPos 1.
                    if (playMode == PLAY_MODE_AUDIO) {//判断音频模式
                        boolean current = CommonUtils.isCurrentAudioPlaying(itemData.audio.url, itemData.audio.courseId);
                        if (current) {//判断是不是当前在音频播放
                            // Toggling is skipped while the play state is 0.
                            if (AudioPlayerManager.getPlayState() != 0) {//判断是否处于播放或者暂停中
                                AudioPlayerManager.togglePlay();//切换为播放或者暂停
                            }
                        } else {
                            // Tracking gets the album id, two zero arguments, the lesson id, the
                            // album title and the trial flag.
                            EventTracker.trackAudioPlay(itemData.audio.albumId, 0, 0, itemData.id, itemData.audio.albumTitle, isTry);
                            ArrayList<MusicInfo> musicInfoArrayList = VideoDetailV2Activity.this.musicInfoArrayList;
                            int playPos = getPlayPos(VideoDetailV2Activity.this.musicInfoArrayList, itemData.id);
                            AudioPlayerManager.playList(musicInfoArrayList, playPos);
                        }
                    } else if (playMode == PLAY_MODE_VIDEO) {
                        // In video mode the same video toggles play and pause in place; any other
                        // lesson goes through videoModePlayLogic, which first fetches its content.
                        AliLaoYuVideoPlayer lyCurrentPlayer = (AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer();
                        boolean currentVideo = CommonUtils.isSameVideo(lyCurrentPlayer, itemData.videoId, itemData.id);
                        if (currentVideo) {//判断是不是这个视频
                            lyCurrentPlayer.togglePlay(false);
                        } else {//不是当前视频调用视频播放逻辑
                            videoModePlayLogic(itemData, false);
                        }
                    }
                }
            }
        });
        videoRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The selected lesson's progress bar is looked up again only when scrolling stops,
                // since updateProgressBar searches just the visible positions.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateProgressBar();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        tabVideoLayout = (LinearLayout) findViewById(R.id.asav_ll_tab_video);
        tabAudioLayout = (LinearLayout) findViewById(R.id.asav_ll_tab_audio);
        tabVideoLayout.setOnClickListener(this);
        tabAudioLayout.setOnClickListener(this);

        tabVideoIcon = (ImageView) findViewById(R.id.asav_iv_tab_video);
        tabAudioIcon = (ImageView) findViewById(R.id.asav_iv_tab_audio);
        tabVideoText = (TextView) findViewById(R.id.asav_tv_tab_video);
        tabAudioText = (TextView) findViewById(R.id.asav_tv_tab_audio);

        tabRoot = (LinearLayout) findViewById(R.id.tab_root);
        // Light rounded background with a 1px border around both tabs.
        GradientDrawable tabRootBackground = CommonUtils.createCornerDrawable("#F5F5F5", 4f);
        tabRootBackground.setStroke(1, Color.parseColor("#E3E4E7"));
        tabRoot.setBackgroundDrawable(tabRootBackground);

        ali_videoview = (AliLaoYuVideoPlayer) findViewById(R.id.ali_videoview);

        trySignButton = (TextView) findViewById(R.id.asa_try_sign);
        GradientDrawable trial_Sign = CommonUtils.createCornerDrawable("#FFFF6600", 30f);
        trySignButton.setBackgroundDrawable(trial_Sign);
        trySignButton.setOnClickListener(this);

        tryRoot = (LinearLayout) findViewById(R.id.asa_try_root);

        pptViewPager = (ViewPager) findViewById(R.id.vp_ppt);
        pptCountText = (TextView) findViewById(R.id.tv_ppt_count);
        pptPrevIcon = (ImageView) findViewById(R.id.iv_ppt_pre);
        pptNextIcon = (ImageView) findViewById(R.id.iv_ppt_next);
        pptIndicator = (LinearLayout) findViewById(R.id.ppt_idtcator);

        scrollableLayout = (ScrollableLayout) findViewById(R.id.fvi_scrollable);
        businessView = (BusinessView) findViewById(R.id.avd_businessview);
        notBoughtCover = (RelativeLayout) findViewById(R.id.rl_not_bought_cover);
        notBoughtCover.setOnClickListener(this);
        buyButton = (TextView) findViewById(R.id.tv_not_bought_icon);

        GradientDrawable buy_icon = CommonUtils.createCornerDrawable("#ff5a32", 30f);
        buyButton.setBackgroundDrawable(buy_icon);
        // Kept as a field so updateBuyButton can attach it; each click is also passed to the
        // analytics auto-track helper, as with the other click listeners here.
        buyClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                onBuyClicked();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
        thumbDetail = (ImageView) findViewById(R.id.thumbdetail);

        notBoughtBack = (ImageView) findViewById(R.id.iv_not_bought_back);

        notBoughtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                shareCurrentCourse();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // Direction comes from comparing with lastScrollY, which is only updated when the position
        // changes. Example: 120 then 80 calls onScrollDown, then 150 calls onScrollUp; a repeated
        // 150 calls neither.
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                if (lastScrollY > currentY) {
                    onScrollDown();
                    lastScrollY = currentY;
                } else if (lastScrollY < currentY) {
                    onScrollUp();
                    lastScrollY = currentY;
                }
            }
        });
        activityPopupLayout = (FrameLayout) findViewById(R.id.ald_fl_activity_popup);
        activityPopupIcon = (ImageView) findViewById(R.id.ald_iv_activity_popup);
        activityPopupPoint = (ImageView) findViewById(R.id.ald_iv_activity_popup_point);
        activityPopupText = (TextView) findViewById(R.id.ald_tv_activity_popup);
        //底部栏
        studyBottomRoot = (LinearLayout) findViewById(R.id.study_bottom_root);
        maizengLayout = (FrameLayout) findViewById(R.id.study_bottom_maizeng_layout);
        groupLayout = (LinearLayout) findViewById(R.id.study_bottom_group_layout);
        pdfLayout = (LinearLayout) findViewById(R.id.study_bottom_pdffile_layout);
        introduceLayout = (LinearLayout) findViewById(R.id.study_bottom_inroduce_layout);
        downloadLayout = (FrameLayout) findViewById(R.id.study_bottom_download_layout);
        downloadCountText = (TextView) findViewById(R.id.study_bottom_download_count);
        maizengIcon = (ImageView) findViewById(R.id.study_bottom_maizeng_iv);
        inviteLayout = (LinearLayout) findViewById(R.id.study_bottom_invite_layout);

        // Built once; videoDetailRequestData is reused by both detail loads and videoContentData
        // by every content request.
        videoDetailRequestData = new GetVideoDetailData();
        videoDetailRequestData.videoId = videoId;
        videoContentData = new GetVideoContentData();
        videoContentData.videoId = videoId;

        // playHandler below is created with this thread's looper.
        handlerThread = new HandlerThread("videolession", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();

        playHandler = new GlobalHandlers.ActivityHandler(handlerThread.getLooper(), this);
        emptyView = new EmptyView(this);
        emptyView.attachTo((findViewById(android.R.id.content)));
        // The refresh control of the empty view retries the full detail load.
        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                if (view.getId() == R.id.empty_ll_refresh_layout) {
                    loadVideoDetail();
                }
            }
        });
        loadVideoDetail();
        // These registrations and registerReceivers are undone in onDestroy.
        AccountManager.getInstance().addListener(this);
        AppStateManager.getInstance().addListener(this);
        registerReceivers();
    }

    /**
     * Puts the empty view into state 3, requests the course detail and passes the outcome on
     * through mHandler: MSG_DETAIL_LOADED on success, MSG_ERROR_LOAD otherwise.
     */
    private void loadVideoDetail() {
        emptyView.setState(3);
        addRequest(ApiClient.getInstance().getVideoDetail(videoDetailRequestData, new BaseRequest.BaseResponseListener<VideoDetail>() {
            @Override
            public void onResponse(BaseRequestData requestData, int state, String msg, final BaseResponse<VideoDetail> response) {
                if (state == 0) {
                    // Only the first load after the first resume tracks the visit here; once data
                    // is set, onResume tracks it instead.
                    if (resumed && data == null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject params = new JSONObject();
                                    params.put("live_name", response.data.title);
                                    SensorsDataAPI.sharedInstance().track("visitVideoContent", params);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    data = response.data;
                    // The cached audio list is read before MSG_DETAIL_LOADED is sent, so
                    // prepareCourseList can count it.
                    downloadedMusicList = AlbumMusicStore.getInstance().getCachedMusics(videoId);
                    mHandler.sendEmptyMessage(MSG_DETAIL_LOADED);
                } else {
                    mHandler.sendEmptyMessage(MSG_ERROR_LOAD);
                }
            }
        }));
    }

    /**
     * Reloads the detail behind a cancelable loading popup after a purchase broadcast. Unlike
     * loadVideoDetail it does not reread cached audio, and its success leads to updateHasBought
     * through MSG_RELOAD_DATA rather than to the full onVideoDetailLoaded.
     */
    private void reloadVideoDetail() {
        commonPopUp.showLoadingCancelable(true);
        addRequest(ApiClient.getInstance().getVideoDetail(videoDetailRequestData, new BaseRequest.BaseResponseListener<VideoDetail>() {
            @Override
            public void onResponse(BaseRequestData requestData, int state, String msg, BaseResponse<VideoDetail> response) {
                if (state == 0) {
                    data = response.data;
                    mHandler.sendEmptyMessage(MSG_RELOAD_DATA);
                } else {
                    mHandler.sendEmptyMessage(MSG_ERROR_RELOAD);
                }
            }
        }));
    }

    /**
     * Handles video download events for this course only, meaning album type 5 with this album id.
     */
    @Override
    public void onDownloadStateUpdate(final VideoDownloadInfo downloadInfo) {
        if (downloadInfo.getAlbumType() == 5 && downloadInfo.getAlbumId() == videoId) {
            VideoDownloadInfo.DownloadState downloadState = downloadInfo.getDownloadState();
            // While the item is in the downloading list its size is recorded or refreshed and the
            // badge and popup counts are updated.
            if (downloadInfo.isInDownloadingList()) {
                downloadingSizes.put(downloadInfo.getVideoId(), downloadInfo.getFileSize());
                onDownloadingInfosUpdate();
                if (downloadPopup != null) {
                    downloadPopup.updateDownloadingInfos(downloadingSizes, audioDownloadingInfos);
                }
            } else if (downloadingSizes.get(downloadInfo.getVideoId()) != null && downloadingSizes.get(downloadInfo.getVideoId()) > 0) {
                downloadingSizes.remove(downloadInfo.getVideoId());
                onDownloadingInfosUpdate();
                if (downloadPopup != null) {
                    downloadPopup.updateDownloadingInfos(downloadingSizes, audioDownloadingInfos);
                }
                if (downloadState == VideoDownloadInfo.DownloadState.COMPLETED) {
                    if (downloadPopup != null) {
                        downloadPopup.refreshDownloaded(true);
                    }
                    if (videoAdapter != null) {
                        videoAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (downloadPopup != null) {
                        downloadPopup.showState(2);
                    }
                }
            }
            // Any event for this course refreshes the popup list, whichever branch ran.
            if (downloadPopup != null) {
                downloadPopup.refreshList();
            }
        }
    }

    /**
     * 更新底部购买按钮
     */
    private void updateBuyButton() {
        // Sets up the unbought state only; a bought course leaves the button text and listener as
        // they were. A price of 0 or less shows the sign-up text, otherwise the text uses the
        // amount from CommonUtils.centsToYuan. The large cover is loaded from topUrl in both price
        // cases.
        if (!data.hasBought) {//没购买
            if (data.price <= 0) {
                buyButton.setText("立即报名");
            } else {
                buyButton.setText("¥" + CommonUtils.centsToYuan((double) data.price) + " 购买课程");
            }
            buyButton.setOnClickListener(buyClickListener);
            Glide.with(this).load(data.topUrl).centerCrop().into(thumbDetail);
        }
    }

    /**
     * The trial sign acts as back; the tab clicks switch mode with play logic. Every click is also
     * reported to the auto-track helper.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.asa_try_sign:
                onBackPressed();
                break;
            case R.id.asav_ll_tab_video:
                setPlayMode(PLAY_MODE_VIDEO, true);
                break;
            case R.id.asav_ll_tab_audio:
                setPlayMode(PLAY_MODE_AUDIO, true);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * With needPlayLogic true a click on the already active tab does nothing. With false, as from
     * onVideoDetailLoaded, the mode is reapplied even when unchanged, so the tabs, the player mode
     * and the list follow playMode.
     */
    private void setPlayMode(int mode, boolean needPlayLogic) {
        if (playMode == mode && needPlayLogic) {
            return;
        }
        playMode = mode;
        // Tab styles repaint through MSG_UPDATE_TAB rather than directly.
        mHandler.sendEmptyMessage(MSG_UPDATE_TAB);
        AliLaoYuVideoPlayer curPlayer = (AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer();
        if (playMode == PLAY_MODE_AUDIO) {
            if (EmptyUtils.isNotEmpty(curPlayer)) {
                curPlayer.setAudioMode(true, false);
            }
        } else if (playMode == PLAY_MODE_VIDEO) {
            if (EmptyUtils.isNotEmpty(curPlayer)) {
                curPlayer.setAudioMode(false, false);
            }
        }
        // Only user switches move playback: switching to audio hands the current video over to the
        // audio player, switching to video hands the current audio back.
        if (needPlayLogic) {//切换模式后需要处理播放逻辑
            if (playMode == PLAY_MODE_AUDIO) {
                switchToAudioMode();
            } else if (playMode == PLAY_MODE_VIDEO) {
                syncAudioPlayState();
            }
        }
        // The list redraws so its items reflect the new mode.
        videoAdapter.notifyDataSetChanged();

    }

    /**
     * 切换到音频模式的逻辑
     */
    private void switchToAudioMode() {
        // Acts only when the player currently holds the selected lesson, as compared by
        // isSameVideo on its videoId and id; otherwise the mode changes without starting audio.
        boolean isSamePlayId = false;
        AliLaoYuVideoPlayer curPlayer = (AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer();
        VideoDetail.ListBean listBean = courseBeanMap.get(selectCourseId);
        isSamePlayId = CommonUtils.isSameVideo(curPlayer, listBean.videoId, listBean.id);
        if (isSamePlayId) {//如果是当前播放的视频，则需要暂停播放
            // The state is read before the managers are released below, so it reflects the video
            // as it was. When it equals 5 or videoPlaying is false, AudioPlayerManager.setStartPaused(true)
            // runs before the list is started.
            final int state = curPlayer.getCurrentState();
            AliVideoManagers.onPause();
            AliVideoManagers.releaseAllVideos();
            curPlayer.stopVideo();
            if (5 == state || !videoPlaying) {
                AudioPlayerManager.setStartPaused(true);
            }
            //播放
            AudioPlayerManager.playList(musicInfoArrayList, getPlayPos(musicInfoArrayList, selectCourseId));
        }
    }

    /**
     * Paints exactly one tab as selected according to playMode.
     */
    private void updateTabStyles() {
        if (playMode == PLAY_MODE_AUDIO) {
            updateAudioTabStyle(true);
            updateVideoTabStyle(false);
        } else if (playMode == PLAY_MODE_VIDEO) {
            updateAudioTabStyle(false);
            updateVideoTabStyle(true);
        }
    }

    /**
     * 切换到视频模式时，同步音频当前的播放/暂停状态到视频播放器
     */
    private void syncAudioPlayState() {
        // Acts only when the audio player's current track is the selected lesson's audio.
        final VideoDetail.ListBean lastListBean = courseBeanMap.get(selectCourseId);
        if (EmptyUtils.isNotEmpty(lastListBean)) {
            //在当前音频播放条目中
            final MusicInfo musicInfo = AudioPlayerManager.getCurrentMusic();
            if (EmptyUtils.isNotEmpty(musicInfo) && musicInfo.courseId == lastListBean.id) {
                // The result of AudioPlayerManager.isPlaying() becomes videoPlaying. When it is false, the
                // video started below begins paused.
                videoPlaying = AudioPlayerManager.isPlaying();
                boolean currentAudioPlaying = CommonUtils.isCurrentAudioPlaying(lastListBean.audio.url, lastListBean.audio.courseId);
                // If that audio is still current, the same lesson starts as video, paused when the
                // audio was paused. Otherwise the audio is stopped and videoPlaying is reset, so
                // the next switch to audio starts playing.
                if (currentAudioPlaying) {
                    videoModePlayLogic(lastListBean, !videoPlaying);
                } else {
                    stopAudioPlayback();
                    videoPlaying = true;
                }
            }
        }
    }

    /**
     * Selected: blue rounded background, full-alpha selected icon, white text. Unselected:
     * transparent background, unselected icon at 0.4 alpha, gray text.
     */
    private void updateAudioTabStyle(boolean isSelect) {
        if (isSelect) {
            GradientDrawable audio_Tab = CommonUtils.createCornerDrawable("#0099FF", 2f);
            tabAudioLayout.setBackgroundDrawable(audio_Tab);
            tabAudioIcon.setAlpha(1.0f);
            tabAudioIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_av_tab_audio_select));
            tabAudioText.setTextColor(Color.WHITE);
        } else {
            tabAudioLayout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            tabAudioIcon.setAlpha(0.4f);
            tabAudioIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_av_tab_audio_unselect));
            tabAudioText.setTextColor(Color.parseColor("#666666"));
        }
    }

    /**
     * Same styling rules as updateAudioTabStyle, applied to the video tab.
     */
    private void updateVideoTabStyle(boolean isSelect) {
        if (isSelect) {
            GradientDrawable video_Tab = CommonUtils.createCornerDrawable("#0099FF", 2f);
            tabVideoLayout.setBackgroundDrawable(video_Tab);
            tabVideoIcon.setAlpha(1.0f);
            tabVideoIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_av_tab_video_select));
            tabVideoText.setTextColor(Color.WHITE);
        } else {
            tabVideoLayout.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            tabVideoIcon.setAlpha(0.4f);
            tabVideoIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_av_tab_video_unselect));
            tabVideoText.setTextColor(Color.parseColor("#666666"));
        }
    }

    /**
     * 播放当前课程
     */
    private void playCurrentCourse() {
        // Starts the selected lesson in the current mode; does nothing when selectCourseId is not
        // an unlocked lesson. Reached from the player's start icon while the player holds no
        // lesson.
        VideoDetail.ListBean listBean = courseBeanMap.get(selectCourseId);
        if (EmptyUtils.isNotEmpty(listBean)) {
            if (playMode == PLAY_MODE_AUDIO) {
                AudioPlayerManager.playList(musicInfoArrayList, getPlayPos(musicInfoArrayList, selectCourseId));
            } else if (playMode == PLAY_MODE_VIDEO) {
                videoModePlayLogic(listBean, false);
            }
        }
    }

    /**
     * The badge counts both kinds of download. Example: two video and one audio download show 3.
     * With none it becomes INVISIBLE, keeping its space. The popup, when it exists, gets the two
     * counts separately.
     */
    public void onDownloadingInfosUpdate() {
        if (downloadingSizes.size() > 0 || audioDownloadingInfos.size() > 0) {
            String downloadCount = String.valueOf(downloadingSizes.size() + audioDownloadingInfos.size());
            downloadCountText.setText(downloadCount);
            downloadCountText.setVisibility(View.VISIBLE);
        } else {
            downloadCountText.setVisibility(View.INVISIBLE);
        }

        if (downloadPopup != null) {
            downloadPopup.updateDownloadCount(audioDownloadingInfos.size(), downloadingSizes.size());
        }
    }

    /**
     * Runs on MSG_DETAIL_LOADED. prepareCourseList must run before the player setup, since it
     * fills courseBeanMap and chooses selectCourseId, and possibly playMode, which everything
     * below reads.
     */
    private void onVideoDetailLoaded() {
        if (EmptyUtils.isEmpty(data)) return;

        // Example: an unbought course with one lesson marked free is a trial; a bought course
        // never is.
        isTry = hasFreeIndex() && !data.hasBought;

        if (isTry) {
            tryRoot.setVisibility(View.VISIBLE);
        } else {
            tryRoot.setVisibility(View.GONE);
        }
        updateBuyButton();
        prepareCourseList();
        // 初始化播放器
        AliLaoYuVideoPlayer curPlayer = (AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer();
        if (EmptyUtils.isNotEmpty(curPlayer)) {
            VideoDetail.ListBean listBean = courseBeanMap.get(selectCourseId);

            // Player settings: the top image as url, the audio cover as cover, and touch gestures
            // on both inline and fullscreen.
            VideoPlayerSettingBean settingBean = new VideoPlayerSettingBean();
            settingBean.url = data.topUrl;
            settingBean.cover = data.audioCoverUrl;
            // The tabs show only when the selected lesson has an audio URL.
            settingBean.haveAudioFile = EmptyUtils.isNotEmpty(listBean) && EmptyUtils.isNotEmpty(listBean.audio.url);
            setTabRootVisible(settingBean.haveAudioFile);
            settingBean.isTouchWiget = true;
            settingBean.isTouchWigetFull = true;
            CommonUtils.setupVideoPlayer(curPlayer, settingBean);

            //显示上次学习的课程
            VideoDetail.ListBean markedBean = courseBeanMap.get(data.markedCourseId);
            // The resume hint shows the title of the lesson at the server's markedIndex, which
            // prepareCourseList copied into markedCourseId, and only when that lesson is unlocked,
            // since courseBeanMap holds unlocked lessons only.
            if (EmptyUtils.isNotEmpty(markedBean)) {
                curPlayer.setLastResumeText(markedBean.title);
            }

            // The player starts without a lesson; its start icon then triggers onClickStartIcon
            // below, which calls playCurrentCourse.
            curPlayer.setPlayData(null, false);
            bindAudioModeListener(curPlayer);
            curPlayer.setAliUpdateCompleteUiListener(new AliVideoUpdateListener() {
                @Override
                public UpdateCompleteBean getCompleteBean() {
                    final UpdateCompleteBean bean = new UpdateCompleteBean();
                    // Last-lesson check over unlocked ids. Example: ids [11, 13, 17] with 17
                    // selected gives 2 + 1 >= 3, so true; with 13 selected it is false.
                    bean.isLastIndex = courseIdList.indexOf(selectCourseId) + 1 >= courseIdList.size();
                    bean.isHasBought = data.hasBought;
                    // nextIsFree is always true here and in the MSG_PLAY_VIDEO listener; the text
                    // is whatever updateBuyButton last set.
                    bean.nextIsFree = true;
                    bean.textContent = buyButton.getText().toString();
                    return bean;
                }

                @Override
                public void onCompleteShown() {
                    // When the completion screen shows, the purchase flow starts.
                    onBuyClicked();
                }

                // This listener has no next-lesson action; the one installed in the MSG_PLAY_VIDEO
                // case does move on.
                @Override
                public void onPlayNext() {
                }

                @Override
                public void onShare() {
                    shareCurrentCourse();
                }
            });
            curPlayer.setVideoAllCallBack(new VideoAllCallBack() {
                @Override
                public void onClickStartIcon(VideoDetail.ListBean listBean, Object... objects) {
                    super.onClickStartIcon(listBean, objects);
                    playCurrentCourse();
                }
            });
        }
        // The strip gets every lesson, locked ones included; clicks on locked ones are refused in
        // the item listener.
        videoAdapter.setItems(data.list);
        // Posted so the scroll runs after the new items are laid out.
        videoRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                videoRecyclerView.smoothScrollToPosition(selectedIndex);
            }
        });
        // Reapplied without play logic so the tabs follow a playMode that prepareCourseList may
        // have switched to audio.
        setPlayMode(playMode, false);
        refreshIfVideoMode();
        refreshAudioState();
        // Starts the sales-feature request, which leads on to the share-list and PDF requests and
        // finally to updateBottomBarLayout.
        requestOrderSalesFeature();
        // Cleared only after the refreshAudioState call above, so that call still takes the
        // audioModeReady branch once. Later calls depend on AudioPlayerManager.isPlayable() alone.
        audioModeReady = false;
    }

    /**
     * A user who already joined a groupon confirms in GrouponJoinDialog first; both paths call
     * createOrder(false).
     */
    private void onBuyClicked() {
        if (orderSalesFeature != null && orderSalesFeature.groupon != null && orderSalesFeature.groupon.hasJoined) {
            new GrouponJoinDialog(this, new GrouponJoinDialog.GrouponJoinCallback() {
                @Override
                public void onConfirm() {
                    createOrder(false);
                }
            }, orderSalesFeature.groupon.grouponId).show();
        } else {
            createOrder(false);
        }
    }


    /**
     * Posts MSG_CREATE_ORDER_SUCCESS with isGroupon as obj when the server returns data, otherwise
     * MSG_CREATE_ORDER_FAILED with the server message. The local data variable hides the data
     * field inside this method.
     */
    private void createOrder(final boolean isGroupon) {
        commonPopUp.showLoadingCancelable(true);
        OrdersUnionData data = new OrdersUnionData();
        try {
            JSONObject object = new JSONObject();
            // The body names this course as itemId with itemType VIDEO.
            object.put("itemId", videoId);
            object.put("itemType", "VIDEO");
            // grouponId is sent as 0 and only for groupon orders.
            if (isGroupon) {
                object.put("grouponId", 0);
            }
            data.jsonObject = object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        addJsonRequest(ApiClient.getInstance().ordersUnion(data, new BaseRequest.BaseResponseListener<OrdersUnionResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, int state, String msg, BaseResponse<OrdersUnionResponse> response) {
                // A success state without data is handled as a failure.
                if (state == 0 && response.data != null) {
                    ordersUnionResponse = response.data;
                    Message message = mHandler.obtainMessage();
                    message.what = MSG_CREATE_ORDER_SUCCESS;
                    message.obj = isGroupon;
                    mHandler.sendMessage(message);
                } else {
                    Message message = mHandler.obtainMessage();
                    message.obj = msg;
                    message.what = MSG_CREATE_ORDER_FAILED;
                    mHandler.sendMessage(message);
                }
            }
        }));
    }

    /**
     * True as soon as one lesson has isFreeIndex set; false for missing data or an empty list.
     */
    private boolean hasFreeIndex() {
        if (EmptyUtils.isNotEmpty(data) && EmptyUtils.isNotEmpty(data.list)) {
            for (int index = 0; index < data.list.size(); index++) {
                if (data.list.get(index).isFreeIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 上传学习记录
     */
    private void uploadStudyRecord() {
        // Reports study of this course; indexId is currentBean's position in data.list and is left
        // unset when no lesson has been requested yet.
        GetStudyRecordUploadData studyRecoreData = new GetStudyRecordUploadData();
        studyRecoreData.targetType = "VIDEO";
        studyRecoreData.liveId = videoId;
        if (EmptyUtils.isNotEmpty(currentBean)) {
            studyRecoreData.indexId = courseIndexMap.get(currentBean.id);
        }
        UserSession.getInstance().uploadStudyRecord(studyRecoreData);
    }

    /**
     * Runs after a reload: rebuilds the lesson collections with the new purchase state, the PPT
     * pages and the list, and refreshes the player's completion screen.
     */
    public void updateHasBought() {
        if (EmptyUtils.isEmpty(data)) return;

        prepareCourseList();
        updatePptViews();
        videoAdapter.setItems(data.list);
        updateVideoPlayerHasBought();
    }

    /**
     * The completion screen reads hasBought through the complete-bean listener, so refreshing it
     * after a purchase changes what it shows.
     */
    public void updateVideoPlayerHasBought() {
        AliLaoYuVideoPlayer lyCurrentPlayer = (AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer();
        lyCurrentPlayer.refreshCompleteUi();
    }

    /**
     * Receives the message codes declared above, from mHandler and, for MSG_TOGGLE_AUDIO, from
     * playHandler.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Failed first load: the loading popup closes and the empty view goes to state 4,
            // whose refresh control retries.
            case MSG_ERROR_LOAD:
                commonPopUp.dismiss();
                emptyView.setState(4);
                break;
            case MSG_DETAIL_LOADED:
                onVideoDetailLoaded();
                break;
            case MSG_UPDATE_TAB:
                updateTabStyles();
                break;
            case MSG_PLAY_VIDEO:
                // 视频模式播放
                if (EmptyUtils.isNotEmpty(currentBean)) {
                    //为 true 时准备完成后不自动开始播放
                    boolean startPaused = (boolean) msg.obj;
                    // The player reads lesson data from these copied fields: audioCourseId is what
                    // syncSelectedCourse maps back to selectCourseId in video mode, and the lastOp
                    // fields describe this lesson.
                    currentBean.audioCourseId = currentBean.id;
                    currentBean.audioLaoYualbumTitle = currentBean.audio.albumTitle;
                    currentBean.audioLaoYucourseTitle = currentBean.audio.courseTitle;

                    currentBean.lastOpSubTitle = currentBean.audio.albumTitle;
                    currentBean.lastOpTitle = currentBean.audio.courseTitle;
                    currentBean.audioLaoYuUrl = currentBean.audio.url;
                    currentBean.lastOpType = "VIDEO";
                    // lastOpCover and lastOpId name the course, not the lesson.
                    currentBean.lastOpCover = data.coverUrl;
                    currentBean.lastOpId = videoId;
                    final AliLaoYuVideoPlayer curPlayer = (AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer();
                    if (EmptyUtils.isNotEmpty(curPlayer)) {
                        VideoPlayerSettingBean settingBean = new VideoPlayerSettingBean();
                        settingBean.url = data.topUrl;
                        settingBean.cover = data.audioCoverUrl;
                        // The tabs follow whether this lesson has an audio URL, the same check as
                        // in onVideoDetailLoaded.
                        settingBean.haveAudioFile = EmptyUtils.isNotEmpty(currentBean.audioLaoYuUrl);
                        setTabRootVisible(settingBean.haveAudioFile);
                        settingBean.isTouchWiget = true;
                        settingBean.isTouchWigetFull = true;
                        CommonUtils.setupVideoPlayer(curPlayer, settingBean);
                        // Whether the video starts once prepared follows the startPaused flag
                        // passed to videoModePlayLogic.
                        curPlayer.setStartAfterPrepared(!startPaused);
                        curPlayer.setPlayData(currentBean, true);
                        bindAudioModeListener(curPlayer);
                        //更新播放的进度
                        curPlayer.setAliVideoProgressListener(new AliVideoProgressListener() {
                            // The player's percent goes straight to the selected lesson's progress
                            // bar; setCurrentProgressText ignores 0.
                            @Override
                            public void onProgress(int percent, int secProgress, int currentPosition, int duration) {
                                setCurrentProgressText(percent);
                            }
                        });
                        //播放器Ui 刷新
                        curPlayer.setAliUpdateCompleteUiListener(new AliVideoUpdateListener() {
                            @Override
                            public UpdateCompleteBean getCompleteBean() {
                                final UpdateCompleteBean bean = new UpdateCompleteBean();
                                bean.isLastIndex = courseIdList.indexOf(selectCourseId) + 1 >= courseIdList.size();
                                bean.isHasBought = data.hasBought;
                                bean.nextIsFree = true;
                                bean.textContent = buyButton.getText().toString();
                                return bean;
                            }

                            @Override
                            public void onCompleteShown() {
                                onBuyClicked();
                            }

                            @Override
                            public void onPlayNext() {
                                // Moves to the unlocked lesson after the selected one. Example:
                                // ids [11, 13, 17] with 13 selected play 17.
                                int nextIndex = courseIdList.indexOf(selectCourseId) + 1;
                                VideoDetail.ListBean nextBean = courseBeanMap.get(courseIdList.get(nextIndex));
                                if (EmptyUtils.isNotEmpty(nextBean)) {
                                    videoModePlayLogic(nextBean, false);
                                }
                            }

                            @Override
                            public void onShare() {
                                shareCurrentCourse();
                            }
                        });
                        //播放生命周期
                        curPlayer.setVideoAllCallBack(new VideoAllCallBack() {
                            // Resume and start set videoPlaying so a later switch to audio keeps
                            // playing; resume also reports a study record.
                            @Override
                            public void onClickResume(VideoDetail.ListBean listBean, Object... objects) {
                                videoPlaying = true;
                                refreshIfVideoMode();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(true, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                                uploadStudyRecord();
                            }

                            @Override
                            public void onShowRecommend(VideoDetail.ListBean listBean, Object... objects) {
                                refreshIfVideoMode();
                            }

                            // objects[0] is the player that became ready; a new lock overlay is
                            // built for it and enabled unless the user locked the screen.
                            @Override
                            public void onPlayerReady(VideoDetail.ListBean listBean, Object... objects) {
                                super.onPlayerReady(listBean, objects);
                                setupLockOverlay((AliLaoYuVideoPlayer) objects[0]);
                                showLockOverlay();
                            }

                            // On start the not-bought cover is updated, the progress bar is found
                            // again, the lesson's ads are shown and START is reported.
                            @Override
                            public void onPlayStart(VideoDetail.ListBean listBean, Object... objects) {
                                videoPlaying = true;
                                refreshIfVideoMode();
                                updateTopCover();
                                updateProgressBar();
                                bindBusinessAds(listBean);
                                // Reports START with the lesson's position in data.list.
                                AliVideoManagers.reportProgress(videoId, courseIndexMap.get(listBean.id), "START");
                                // This broadcast also reaches this activity's ShareReceiver, which
                                // marks the lesson as last studied.
                                Intent intent = new Intent();
                                intent.setAction("com.welrovex.jdxk.startstudy");
                                intent.putExtra("type", "VIDEO");
                                intent.putExtra("courseId", currentBean.id);
                                intent.putExtra("albumId", videoId);
                                sendBroadcast(intent);
                            }

                            @Override
                            public void onClickPause(VideoDetail.ListBean listBean, Object... objects) {
                                refreshIfVideoMode();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(false, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                            }

                            // Fullscreen pause and resume behave like the inline ones.
                            @Override
                            public void onClickPauseFullscreen(VideoDetail.ListBean listBean, Object... objects) {
                                refreshIfVideoMode();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(false, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                            }

                            @Override
                            public void onClickResumeFullscreen(VideoDetail.ListBean listBean, Object... objects) {
                                videoPlaying = true;
                                refreshIfVideoMode();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(true, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                                uploadStudyRecord();
                            }

                            // Completion, error and stop remove the lock overlay; it comes back
                            // with the next onPlayerReady.
                            @Override
                            public void onAutoComplete(VideoDetail.ListBean listBean, Object... objects) {
                                dismissLockOverlay();
                                refreshIfVideoMode();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(false, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                    EventTracker.trackPlayComplete("视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                            }

                            @Override
                            public void onPlayError(VideoDetail.ListBean listBean, Object... objects) {
                                dismissLockOverlay();
                                refreshIfVideoMode();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(false, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                            }

                            @Override
                            public void onPlayStop(VideoDetail.ListBean listBean, Object... objects) {
                                super.onPlayStop(listBean, objects);
                                dismissLockOverlay();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(false, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                            }

                            @Override
                            public void onSeek(VideoDetail.ListBean listBean, Object... objects) {
                                super.onSeek(listBean, objects);
                                // objects[1] and objects[2] are compared: a larger objects[2] is
                                // tracked as forward, otherwise as backward.
                                int progress = (Integer) objects[1];
                                int progress2 = (Integer) objects[2];
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackSeek("视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle, progress, progress2 > progress ? "快进" : "回退");
                                }
                            }

                            @Override
                            public void onSeekFullscreen(VideoDetail.ListBean listBean, Object... objects) {
                                super.onSeekFullscreen(listBean, objects);
                                int progress = (Integer) objects[1];
                                int progress2 = (Integer) objects[2];
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackSeek("视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle, progress, progress2 > progress ? "快进" : "回退");
                                }
                            }

                            @Override
                            public void onFirstPlay(VideoDetail.ListBean listBean, Object... objects) {
                                super.onFirstPlay(listBean, objects);
                                try {
                                    // Tracks learnCourse for a bought course, tryToLearnCourse for
                                    // a free lesson of an unbought one, and nothing for other
                                    // lessons; day is the lesson's position plus one.
                                    if (EmptyUtils.isNotEmpty(data) && EmptyUtils.isNotEmpty(listBean)) {
                                        JSONObject params = new JSONObject();
                                        params.put("liveId", videoId);
                                        params.put("day", courseIndexMap.get(listBean.id) + 1);
                                        params.put("liveName", data.title);
                                        if (data.hasBought) {
                                            SensorsDataAPI.sharedInstance().track("learnCourse", params);
                                        } else {
                                            if (listBean.isFreeIndex) {
                                                SensorsDataAPI.sharedInstance().track("tryToLearnCourse", params);
                                            }
                                        }

                                        //播放
                                        EventTracker.trackPlayState(true, "视频", data.title, listBean.title);
                                        //埋点
                                        EventTracker.trackPlayStart("视频", data.title, listBean.title);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onClickStartIcon(VideoDetail.ListBean listBean, Object... objects) {
                                super.onClickStartIcon(listBean, objects);
                                // Only an empty player falls back to playCurrentCourse.
                                if (EmptyUtils.isEmpty(listBean)) {
                                    playCurrentCourse();
                                }
                            }

                            @Override
                            public void onQuitFullscreen(VideoDetail.ListBean listBean, Object... objects) {
                                super.onQuitFullscreen(listBean, objects);
                                // Leaving fullscreen undoes a user lock and turns the overlay back
                                // on.
                                if (lockedByUser) {
                                    lockedByUser = false;
                                    if (lockOverlay != null) {
                                        lockOverlay.setEnable(true);
                                    }
                                }
                            }
                        });
                        curPlayer.setAliSelectWorkListener(new SelectWorkListener() {
                            @Override
                            public void onSelectWork() {
                                // The playlist dialog gets the current player and the purchase
                                // state.
                                new PlaylistDialog(VideoDetailV2Activity.this, (AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer(), data.hasBought).show();
                            }

                            @Override
                            public void dismissSelectWork() {
                                PlaylistDialog.dismiss();
                            }

                            @Override
                            public boolean isSelectWorkShowing() {
                                return PlaylistDialog.isShowing();
                            }
                        });
                        curPlayer.setLockClickListener(new LockClickListener() {
                            @Override
                            public void onLockClick(View view, boolean isLocked) {
                                // Locking disables the overlay and unlocking enables it.
                                lockedByUser = isLocked;
                                if (lockOverlay != null) {
                                    lockOverlay.setEnable(!isLocked);
                                }
                            }
                        });
                        // Starts play with every listener in place.
                        curPlayer.togglePlay(false);
                    }
                }
                break;
            case MSG_BIND_BUSINESS:
                // Sent by audioModeAds once content for the audio lesson arrives.
                if (EmptyUtils.isNotEmpty(currentBean)) {
                    bindBusinessAds(currentBean);
                }
                break;
            case MSG_CREATE_ORDER_FAILED:
                commonPopUp.dismiss();
                // Only a non-empty server message is shown.
                if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
                    T.showShort(this, (String) msg.obj);
                }
                break;
            case MSG_CREATE_ORDER_SUCCESS:
                commonPopUp.dismiss();
                boolean isGroupon = (boolean) msg.obj;
                // A free order grants access locally under VIDEO_<videoId>, or
                // VIDEO_<videoId>_GROUPON for a groupon, and saves it; only the plain case shows a
                // toast and tracks the purchase. A paid order opens PayActivity.
                if (ordersUnionResponse.isFree) {
                    if (!isGroupon) {
                        AccessManager.getInstance().addAccess("VIDEO" + "_" + videoId);
                        AccessManager.getInstance().save();
                        T.showShort(this, "报名成功");
                        CommonUtils.trackBuyCourse("VIDEO", ordersUnionResponse.title);
                    } else {
                        AccessManager.getInstance().addAccess("VIDEO" + "_" + videoId + "_GROUPON");
                        AccessManager.getInstance().save();
                    }
                } else {
                    // PayActivity gets the order, the groupon or normal price, the course id and
                    // title; teacherName is sent empty.
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("order", ordersUnionResponse);
                    intent.putExtra("itemType", "VIDEO");
                    intent.putExtra("itemPrice", isGroupon ? orderSalesFeature.groupon.price : data.price);
                    intent.putExtra("itemId", data.id);
                    intent.putExtra("title", data.title);
                    intent.putExtra("teacherName", "");
                    intent.putExtra("groupon", isGroupon);
                    startActivity(intent);
                }
                break;
            case MSG_RELOAD_DATA:
                // Reload results rebuild the lists before the loading popup closes.
                updateHasBought();
                commonPopUp.dismiss();
                break;
            case MSG_ERROR_RELOAD:
                commonPopUp.dismiss();
                emptyView.setState(4);
                break;
            case MSG_VIDEO_PDF_LIST:
                // End of the request chain: the bottom bar is laid out and the empty view moves to
                // state 2, whether or not the PDF request succeeded.
                updateBottomBarLayout();
                emptyView.setState(2);
                break;
            case MSG_TOGGLE_AUDIO:
                // Same rule as an audio-mode list click on the selected lesson: toggle when its
                // audio is current, else start the playlist at it when the playlist is not empty.
                VideoDetail.ListBean videoBean = courseBeanMap.get(selectCourseId);
                if (EmptyUtils.isNotEmpty(videoBean)) {
                    if (CommonUtils.isCurrentAudioPlaying(videoBean.audio.url, videoBean.audio.courseId)) {
                        if (AudioPlayerManager.getPlayState() != 0) {
                            AudioPlayerManager.togglePlay();
                        }
                    } else {
                        if (EmptyUtils.isNotEmpty(musicInfoArrayList)) {
                            AudioPlayerManager.playList(musicInfoArrayList, getPlayPos(musicInfoArrayList, selectCourseId));
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The tabs are shown only for lessons with audio.
     */
    private void setTabRootVisible(boolean isHaveAudio) {
        if (isHaveAudio) {
            tabRoot.setVisibility(View.VISIBLE);

        } else {
            tabRoot.setVisibility(View.GONE);

        }
    }

    /**
     * Rebuilds the lesson collections from data.list and chooses the selected lesson. An empty
     * list returns before anything is cleared. courseIndexMap and the two download maps are
     * written here but not cleared.
     */
    private void prepareCourseList() {
        ArrayList<VideoDetail.ListBean> mListBeansArrayList = data.list;
        if (EmptyUtils.isEmpty(mListBeansArrayList)) return;

        // Cleared so a reload does not add entries twice.
        courseBeanMap.clear();
        courseIdList.clear();
        unlockedBeans.clear();
        musicInfoArrayList.clear();
        LaoYuSelectFullList.clear();
        // Cached audio files count as audio downloads, keyed the same way update() keys live
        // tasks, so a cached file and its live task share one entry.
        if (EmptyUtils.isNotEmpty(downloadedMusicList)) {
            for (int i = 0; i < downloadedMusicList.size(); i++) {
                MusicInfo musicInfo = downloadedMusicList.get(i);
                String namePre22 = AudioFileUtils.getAudioFile(musicInfo.url, musicInfo.courseId).getAbsolutePath();
                int downloadId = com.liulishuo.filedownloader.h.f.b(musicInfo.url, namePre22);
                audioDownloadingInfos.put(String.valueOf(downloadId), new Long(musicInfo.size));
            }
        }
        boolean hasSelect = false;//控制只选择一课
        for (int i = 0; i < mListBeansArrayList.size(); i++) {
            VideoDetail.ListBean listBean = mListBeansArrayList.get(i);
            // Every lesson gets its MusicInfo built from data and its position stored, locked or
            // not.
            listBean.generateMusicInfo(data);
            listBean.audio.videoIndex = i;
            boolean isFaker = isFakerUnLock(listBean);
            if (isFaker) {
                listBean.groupTitle = data.title;
                listBean.courseIndex = i;
                courseBeanMap.put(listBean.id, listBean);
                courseIdList.add(listBean.id);
                unlockedBeans.add(listBean);
                if ((EmptyUtils.isNotEmpty(listBean.audio)) && EmptyUtils.isNotEmpty(listBean.audio.url)) {
                    musicInfoArrayList.add(listBean.audio);
                }

                // Video downloads already running for unlocked lessons are counted at once.
                if (AccountManager.getInstance().isDownloading(listBean.videoId)) {
                    VideoDownloadInfo videoDownloadInfo = AccountManager.getInstance().downloadInfoMap.get(listBean.videoId);
                    downloadingSizes.put(listBean.videoId, videoDownloadInfo.getFileSize());
                }
            }
            // Every lesson, locked or not, gets its index and a place in the full list.
            courseIndexMap.put(listBean.id, i);
            LaoYuSelectFullList.add(listBean);
            // Selection, first match wins walking in order: a lesson whose audio
            // AudioPlayerManager currently holds, which also switches playMode to audio, or the
            // lesson at data.markedIndex. Example: markedIndex 2 with current audio from lesson 4
            // selects lesson 2, reached first. markedIndex can select a locked lesson.
            if (!hasSelect && AudioPlayerManager.getPlayState() != 0 && EmptyUtils.isNotEmpty(AudioPlayerManager.getCurrentMusic()) && (EmptyUtils.isNotEmpty(listBean.audio)) && AudioPlayerManager.getCurrentMusic().url.equalsIgnoreCase(listBean.audio.url) && AudioPlayerManager.getCurrentMusic().courseId == listBean.audio.courseId) {
                playMode = PLAY_MODE_AUDIO;
                selectCourseId = listBean.id;
                selectedIndex = i;
                hasSelect = true;
            } else if (!hasSelect && i == data.markedIndex) {
                selectCourseId = listBean.id;
                selectedIndex = i;
                hasSelect = true;
            }
            // markedCourseId is taken from markedIndex even when another lesson was selected.
            if (i == data.markedIndex) {
                data.markedCourseId = listBean.id;
            }
        }

        // Falls back to the first lesson only when it is unlocked; otherwise selectCourseId keeps
        // its earlier value, initially -1, and updateTopCover shows the not-bought cover.
        if (!hasSelect) {
            VideoDetail.ListBean listBean = mListBeansArrayList.get(0);
            if (isFakerUnLock(listBean)) {
                selectCourseId = listBean.id;
                selectedIndex = 0;
            }
        }
        updateTopCover();
        onDownloadingInfosUpdate();
    }

    /**
     * A lesson counts as unlocked when the course is bought or the lesson is free; reads data, so
     * it needs a loaded detail.
     */
    public boolean isFakerUnLock(VideoDetail.ListBean listBean) {
        return data.hasBought || listBean.isFreeIndex;
    }

    /**
     * selectCourseId of 0 or less means nothing is selected, so the not-bought cover shows;
     * visibility is only set when it changes.
     */
    public void updateTopCover() {
        if (selectCourseId <= 0) {
            if (notBoughtCover.getVisibility() != View.VISIBLE)
                notBoughtCover.setVisibility(View.VISIBLE);
        } else {
            if (notBoughtCover.getVisibility() != View.GONE)
                notBoughtCover.setVisibility(View.GONE);
        }
    }

    /**
     * Scrolling up slides the bottom bar out for a bought course, or hides the floating entry for
     * an unbought one that has any entry; nothing happens before data loads.
     */
    @Override
    public void onScrollUp() {
        super.onScrollUp();

        if (data == null || data.hasBought) {
            if (data != null) {
                slideBottomBarOut();
            }

        } else {
            if (hasPresent || hasServiceGroup || hasPdf) {
                hidePopup();
            }
        }

    }

    /**
     * Mirror of onScrollUp: the floating entry or the bottom bar comes back.
     */
    @Override
    public void onScrollDown() {
        super.onScrollDown();

        if (data != null && !data.hasBought) {
            if (hasPresent || hasServiceGroup || hasPdf) {
                showPopup();
            }

        } else if (data != null && data.hasBought) {
            slideBottomBarIn();
        }
    }

    /**
     * Skipped while a hide is running or the entry is already gone; after the 300 ms animation the
     * entry becomes GONE.
     */
    private void hidePopup() {
        if (EmptyUtils.isNotEmpty(popupHideAnim) && popupHideAnim.isPlaying()) return;
        if (activityPopupLayout.getVisibility() == View.GONE) return;

        activityPopupLayout.clearAnimation();
        popupHideAnim = new ExpectAnim().expect(activityPopupLayout)
                .toBe(
                        c_2.a(new int[]{3})
                )
                .toAnimation()
                .setDuration(300)
                .addEndListener(new com.github.florent37.expectanim.b.a_2() {
                    @Override
                    public void onAnimationEnd(ExpectAnim expectAnim) {
                        activityPopupLayout.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * Skipped while a show is running or the entry is already visible; the entry is made VISIBLE
     * as the animation starts so it can be seen moving in.
     */
    private void showPopup() {
        if (EmptyUtils.isNotEmpty(popupShowAnim) && popupShowAnim.isPlaying()) return;
        if (activityPopupLayout.getVisibility() == View.VISIBLE) return;

        popupShowAnim = new ExpectAnim().expect(activityPopupLayout)
                .toBe(
                        c_2.a()
                )
                .toAnimation()
                .setDuration(300)
                .addStartListener(new com.github.florent37.expectanim.b.b_2() {
                    @Override
                    public void a(ExpectAnim expectAnim) {
                        if (activityPopupLayout.getVisibility() != View.VISIBLE) {
                            activityPopupLayout.setVisibility(View.VISIBLE);
                        }
                    }
                })
                .start();
    }

    /**
     * Hides every entry, then reveals what the feature data allows. Unbought courses get one
     * floating entry chosen in the order present, class group, PDF. Bought courses get the bottom
     * bar with each available entry plus introduction and download. Example: unbought, no present,
     * a group URL and PDFs show the class group entry.
     */
    private void updateBottomBarLayout() {
        activityPopupLayout.setVisibility(View.GONE);
        studyBottomRoot.setVisibility(View.GONE);
        maizengLayout.setVisibility(View.GONE);
        groupLayout.setVisibility(View.GONE);
        pdfLayout.setVisibility(View.GONE);
        inviteLayout.setVisibility(View.GONE);

        // A present counts only when its title, icon and URL are all non-empty.
        if (orderSalesFeature != null && orderSalesFeature.present != null
                && !TextUtils.isEmpty(orderSalesFeature.present.title)
                && !TextUtils.isEmpty(orderSalesFeature.present.icon)
                && !TextUtils.isEmpty(orderSalesFeature.present.url)) {
            hasPresent = true;
            if (orderSalesFeature.present.badge) {
                maizengIcon.setVisibility(View.VISIBLE);
            } else {
                maizengIcon.setVisibility(View.GONE);
            }
        }

        if (EmptyUtils.isNotEmpty(data.serviceGroupURL)) {
            hasServiceGroup = true;
        }

        if (EmptyUtils.isNotEmpty(albumPdfList) && EmptyUtils.isNotEmpty(albumPdfList.list)) {
            hasPdf = true;
        }

        // False while orderSalesFeature is null.
        inviteEnabled = orderSalesFeature != null && orderSalesFeature.inviteFriendToLearn;

        if (!data.hasBought) {
            if (hasPresent) {
                activityPopupText.setText(orderSalesFeature.present.title);
                Glide.with(this).load(orderSalesFeature.present.icon).into(activityPopupIcon);
                if (orderSalesFeature.present.badge) {
                    activityPopupPoint.setVisibility(View.VISIBLE);
                } else {
                    activityPopupPoint.setVisibility(View.GONE);
                }
                activityPopupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        openInviteFriend();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                activityPopupLayout.setVisibility(View.VISIBLE);
            } else if (hasServiceGroup) {
                activityPopupText.setText("班级群");
                activityPopupIcon.setImageResource(R.drawable.study_bottom_group);
                activityPopupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        openGroupChat();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                activityPopupLayout.setVisibility(View.VISIBLE);
            } else if (hasPdf) {
                activityPopupText.setText("课程资料");
                activityPopupIcon.setImageResource(R.drawable.study_bottom_pdffile);
                activityPopupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        openPdfList();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                activityPopupLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // The second margin becomes 49dp before layoutPlayWindow runs.
            minMargins[1] = CommonUtils.dp2px(49);
            layoutPlayWindow();
            if (hasPresent) {
                maizengLayout.setVisibility(View.VISIBLE);
                maizengLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        openInviteFriend();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            if (hasServiceGroup) {
                groupLayout.setVisibility(View.VISIBLE);
                groupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        openGroupChat();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            if (hasPdf) {
                pdfLayout.setVisibility(View.VISIBLE);
                pdfLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        openPdfList();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            if (inviteEnabled) {
                inviteLayout.setVisibility(View.VISIBLE);
                inviteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // The share dialog opens only after requestShareList has filled both
                        // collections.
                        if (shareInfoMap != null && shareCourseList != null) {
                            new CourseShareDialog<>(VideoDetailV2Activity.this, shareCourseList, shareInfoMap, data.markedIndex, data.coverUrl, videoId, data.title, "VIDEO").show();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            // The introduction and download entries are wired for every bought course.
            introduceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    VideoIntroduceActivity.startVideoIntroduceActivity(VideoDetailV2Activity.this, videoId);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // The popup is built once with the full lesson list and the playlist; later
                    // clicks reopen it. Either way it then gets the current mode and both download
                    // maps.
                    if (downloadPopup == null) {
                        downloadPopup = new DownloadPopup(VideoDetailV2Activity.this, new DownloadPopup.Config(data));
                        downloadPopup.setData(LaoYuSelectFullList, musicInfoArrayList);
                        downloadPopup.show();
                    } else {
                        downloadPopup.showAgain();
                    }
                    downloadPopup.setPlayMode(playMode);
                    downloadPopup.updateDownloadingInfos(downloadingSizes, audioDownloadingInfos);
                    onDownloadingInfosUpdate();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            studyBottomRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped while the previous slide-out is still running; takes 300 ms.
     */
    private void slideBottomBarOut() {
        if (EmptyUtils.isNotEmpty(bottomBarOutAnim) && bottomBarOutAnim.isPlaying()) return;

        bottomBarOutAnim = new ExpectAnim().expect(studyBottomRoot)
                .toBe(
                        c_2.a(findViewById(android.R.id.content))
                )
                .toAnimation()
                .setDuration(300)
                .start();
    }

    /**
     * Returns minMargins, whose entries start at 0 and whose second entry becomes 49dp once the
     * bought bottom bar is laid out.
     */
    @Override
    public int[] getMinMargins() {
        return minMargins;
    }

    /**
     * Lists albumPdfList, which is non-empty whenever the PDF entry is shown.
     */
    private void openPdfList() {
        PdfListDialog pdfListDialog = new PdfListDialog(this, albumPdfList.list);
        pdfListDialog.show();
    }

    /**
     * Needs a stored wxUnionId under last_login; without one the bind helper is shown instead of
     * the class group page.
     */
    private void openGroupChat() {
        if (EmptyUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login", "wxUnionId", ""))) {
            WechatBindHelper helper = new WechatBindHelper(this);
            helper.show();
        } else {
            CommonBrowseActivity.startCommonBrowseActivity(this, data.serviceGroupURL, "课程班级群");
        }
    }

    /**
     * Logged-in users open the present URL in the browser activity and the gift click is tracked;
     * others go to login.
     */
    private void openInviteFriend() {
        UserSession.getInstance();
        if (UserSession.isLoggedIn()) {
            EventTracker.trackGiftClick("课程列表页", data.title);
            CommonBrowseActivity.startCommonBrowseActivity(this, orderSalesFeature.present.url, "赠送好友");
        } else {
            LoginFirstActivity.startLoginFirstActivity(this);
        }
    }

    /**
     * Wires the player's audio controls to AudioPlayerManager. Seek handling only touches the
     * audio player when isPlayingCourseAudio holds for the current track.
     */
    private void bindAudioModeListener(final AliLaoYuVideoPlayer player) {
        player.setAliAudioVideoModeUiListener(new AudioVideoModeUiListener() {
            @Override
            public void onAudioModeClick() {
                //切换到音频
                setPlayMode(PLAY_MODE_AUDIO, true);
            }

            @Override
            public void onVideoModeClick() {
                // 切换到视频
                setPlayMode(PLAY_MODE_VIDEO, true);
            }

            @Override
            public void onPlayPauseClick() {
                // Play and pause go through playHandler as MSG_TOGGLE_AUDIO.
                playHandler.sendEmptyMessage(MSG_TOGGLE_AUDIO);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the seek preview.
                if (fromUser) {
                    MusicInfo musicInfo = AudioPlayerManager.getCurrentMusic();
                    boolean isPlayCurrentMusic = isPlayingCourseAudio(musicInfo);
                    if (isPlayCurrentMusic) {
                        // Preview time is the seek percent of the duration, capped at the
                        // duration. Example: duration 200000 and progress 30 give 60000.
                        int position = (int) AudioPlayerManager.getDuration();
                        int time = progress * position / 100;
                        if (time > position) {
                            time = position;
                        }
                        String progressText = Util.stringForTime(time);
                        String totalTime1 = Util.stringForTime(position);
                        player.getVideoCurrentTextView().setText(progressText);
                        player.showSeekProgress(0, progressText, time, totalTime1, position, progress);
                    }
                }
            }

            // Touch start begins a seek only for this course's current track.
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                MusicInfo musicInfo = AudioPlayerManager.getCurrentMusic();
                boolean isPlayCurrentMusic = isPlayingCourseAudio(musicInfo);
                if (isPlayCurrentMusic) {
                    AudioPlayerManager.beginSeek();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                MusicInfo musicInfo = AudioPlayerManager.getCurrentMusic();
                boolean isPlayCurrentMusic = isPlayingCourseAudio(musicInfo);
                if (isPlayCurrentMusic) {
                    // The seek target uses long arithmetic, progress * total / 100; for audio
                    // outside this course the bar resets to 0.
                    long progress = seekBar.getProgress();
                    long total = AudioPlayerManager.getDuration();
                    AudioPlayerManager.seekTo(progress * total / 100);
                    AudioPlayerManager.endSeek();
                } else {
                    seekBar.setProgress(0);
                }
                // The preview is dismissed in every case.
                player.dismissSeekProgress();
            }
        });
    }

    /**
     * The overlay starts disabled, with screen type 1 in fullscreen and 0 otherwise;
     * showLockOverlay enables it.
     */
    private void setupLockOverlay(final AliLaoYuVideoPlayer player) {
        if (EmptyUtils.isNotEmpty(player)) {
            // A new overlay is built for the player passed with each onPlayerReady callback.
            // dismissLockOverlay releases the previous one.
            lockOverlay = new VideoGestureHelper(this, player);
            lockOverlay.setCallback(new VideoGestureHelper.Callback() {
                @Override
                public boolean isRotateEnabled() {
                    return player.isRotateEnabled();
                }
            });
            lockOverlay.setEnable(false);
            lockOverlay.setScreenType(player.isFullscreen() ? 1 : 0);
        }
    }

    private void dismissLockOverlay() {
        if (lockOverlay != null) {
            lockOverlay.setEnable(false);
            lockOverlay.release();
            // Nulled after release, so refreshLockOverlay and the lock listener do nothing until
            // the next onPlayerReady callback builds a fresh overlay.
            lockOverlay = null;
        }
    }

    /**
     * Enables the overlay unless the user locked the player.
     */
    private void showLockOverlay() {
        if (lockOverlay != null && !lockedByUser) {
            lockOverlay.setEnable(true);
        }
    }

    /**
     * Called on back press to dismiss the overlay before the back press is handled.
     */
    private void refreshLockOverlay() {
        if (lockOverlay != null) {
            lockOverlay.dismiss();
        }
    }

    /**
     * Leaving the screen pauses the player; onResume resumes it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer()).pausePlayback(false);
    }

    /**
     * Skipped while the previous slide-in is still running; takes 300 ms.
     */
    private void slideBottomBarIn() {
        if (EmptyUtils.isNotEmpty(bottomBarInAnim) && bottomBarInAnim.isPlaying()) return;
        bottomBarInAnim = new ExpectAnim().expect(studyBottomRoot)
                .toBe(
                        c_2.a()
                )
                .toAnimation()
                .setDuration(300)
                .start();
    }

    /**
     * Forwarded to the player only while isResume is set.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (!isResume) return;
        AliLaoYuVideoPlayer curPlayer = (AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer();
        if (EmptyUtils.isNotEmpty(curPlayer)) {
            curPlayer.onConfigurationChanged(this, newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        refreshLockOverlay();
        // When AliVideoManagers.handleBackPressed returns true, the press is consumed and the page stays open.
        if (AliVideoManagers.handleBackPressed((Context) this)) return;
        super.onBackPressed();
    }

    /**
     * Resumes the player, tracks a visit on each resume once data exists, and refreshes an open
     * download popup with the latest maps, along with the lesson strip.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer()).resume();
        resumed = true;
        if (data != null) {
            try {
                JSONObject params = new JSONObject();
                params.put("live_name", data.title);
                SensorsDataAPI.sharedInstance().track("visitVideoContent", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only an open popup is refreshed.
        if (downloadPopup != null && DownloadPopup.isShowing()) {
            downloadPopup.refreshList();
            downloadPopup.updateDownloadingInfos(downloadingSizes, audioDownloadingInfos);
            downloadPopup.refreshDownloaded(false);
            if (EmptyUtils.isNotEmpty(videoAdapter)) {
                videoAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * A track change refreshes the audio-mode state.
     */
    @Override
    public synchronized void updatMetaChange() {
        super.updatMetaChange();
        refreshAudioState();
    }

    /**
     * Buffer, prepare and completion events reach the player only when isPlayingCourseAudio holds,
     * so audio from another course leaves this player alone.
     */
    @Override
    public void updateBuffer(int percent) {
        super.updateBuffer(percent);
        MusicInfo musicInfo = AudioPlayerManager.getCurrentMusic();
        boolean isPlayCurrentMusic = isPlayingCourseAudio(musicInfo);
        if (isPlayCurrentMusic) {
            AliLaoYuVideoPlayer curPlayer = (AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(curPlayer)) {
                curPlayer.setBufferProgress(percent);
            }
        }
    }

    @Override
    public void preparedIng(boolean isPlay) {
        super.preparedIng(isPlay);
        MusicInfo musicInfo = AudioPlayerManager.getCurrentMusic();
        boolean isPlayCurrentMusic = isPlayingCourseAudio(musicInfo);
        if (isPlayCurrentMusic) {
            AliLaoYuVideoPlayer curPlayer = (AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(curPlayer)) {
                curPlayer.setPreparing(isPlay);
            }
        }
    }

    @Override
    public void audioCompletion() {
        super.audioCompletion();
        MusicInfo musicInfo = AudioPlayerManager.getCurrentMusic();
        boolean isPlayCurrentMusic = isPlayingCourseAudio(musicInfo);
        if (isPlayCurrentMusic) {
            AliLaoYuVideoPlayer curPlayer = (AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(curPlayer)) {
                curPlayer.onAudioCompletion();

            }
        }
    }

    /**
     * Applies the current audio track to this screen when it belongs to this course in audio mode:
     * selection and PPT first, then cover, progress and ads, then player info, callbacks and list.
     */
    private void refreshAudioState() {
        MusicInfo musicInfo = AudioPlayerManager.getCurrentMusic();
        boolean isPlayCurrentMusic = isPlayingCourseAudio(musicInfo);
        if (isPlayCurrentMusic) {
            syncSelectedCourse();
            updatePptViews();
            // The cover, progress bar and ad refresh run only when AudioPlayerManager.isPlayable() holds or
            // audioModeReady is still true. The player update, callback registration and list
            // refresh below run on every call for this course's audio.
            if (AudioPlayerManager.isPlayable() || audioModeReady) {
                updateTopCover();
                updateProgressBar();
                // The bean is looked up by the track's course id, so audioModeAds returns at once
                // for ids outside courseBeanMap.
                VideoDetail.ListBean bean = courseBeanMap.get(musicInfo.courseId);
                audioModeAds(bean);
            }

            AliLaoYuVideoPlayer curPlayer = (AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(curPlayer)) {
                curPlayer.setMusicInfo(musicInfo);
            }
            AudioPlayerManager.addTimeModeListener(playerCallbacks);
            AudioPlayerManager.addProgressListener(progressCallback);
            if (EmptyUtils.isNotEmpty(videoAdapter)) {
                videoAdapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * 当前音频模式下，正在播放的音频是否属于本课程
     */
    private boolean isPlayingCourseAudio(MusicInfo musicInfo) {
        // True only with a nonzero play state, a current track, a non-empty course list containing
        // the track's course id, and audio mode.
        return AudioPlayerManager.getPlayState() != 0 && EmptyUtils.isNotEmpty(musicInfo) && EmptyUtils.isNotEmpty(courseIdList)
                && courseIdList.contains(musicInfo.courseId) && playMode == PLAY_MODE_AUDIO;
    }

    /**
     * Tears down in order: player if active, audio listeners, base teardown, receivers, handler
     * thread, overlay, manager listeners and static dialogs. quitSafely, on API 18 and up, lets
     * messages already due run before the thread stops.
     */
    @Override
    protected void onDestroy() {
        AliLaoYuVideoPlayer curPlayer = (AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer();
        if (curPlayer.isActive()) {
            curPlayer.release();
        }
        AudioPlayerManager.removeTimeModeListener(playerCallbacks);
        AudioPlayerManager.removeProgressListener(progressCallback);
        super.onDestroy();
        unregisterReceivers();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            handlerThread.quitSafely();
        } else {
            handlerThread.quit();
        }
        dismissLockOverlay();
        AccountManager.getInstance().removeListener(this);
        AppStateManager.getInstance().removeListener(this);
        PdfListDialog.release();
        DownloadPopup.destroy();
    }

    /**
     * Fetches content for an audio-mode lesson to get its playAuth and ads; unlike
     * videoModePlayLogic it leaves the audio playing, and its response posts MSG_BIND_BUSINESS. An
     * empty bean returns before currentBean changes.
     */
    public void audioModeAds(VideoDetail.ListBean listBean) {
        if (EmptyUtils.isEmpty(listBean)) {
            return;
        }
        currentBean = listBean;
        videoContentData.videoId = videoId;
        videoContentData.index = courseIndexMap.get(listBean.id);
        //同一个请求多次调用时先销毁之前的
        if (EmptyUtils.isNotEmpty(videoContentRequest)) {
            // The previous content request is destroyed before a new one is made.
            videoContentRequest.destory();
        }
        videoContentRequest = ApiClient.getInstance().getVideoContent(videoContentData, new BaseRequest.BaseResponseListener<VideoDetail.ListBean>() {
            @Override
            public void onResponse(BaseRequestData data, int state, String msg, final BaseResponse<VideoDetail.ListBean> response) {
                if (state == 0) {
                    VideoDetail.ListBean responseBean = response.data;
                    currentBean.playAuth = responseBean.playAuth;
                    currentBean.ads = responseBean.ads;
                    Message message = Message.obtain();
                    message.what = MSG_BIND_BUSINESS;
                    mHandler.sendMessage(message);
                }
            }
        });
        addRequest(videoContentRequest);
    }

    /**
     * Starts a lesson as video: sets currentBean, stops any audio, fetches content and posts
     * MSG_PLAY_VIDEO with startPaused when it arrives. The study record is uploaded at once,
     * before the response.
     */
    public void videoModePlayLogic(VideoDetail.ListBean listBean, final boolean startPaused) {
        if (EmptyUtils.isEmpty(listBean)) {
            return;
        }
        currentBean = listBean;
        videoContentData.videoId = videoId;
        videoContentData.index = courseIndexMap.get(listBean.id);
        //同一个请求多次调用时先销毁之前的
        if (EmptyUtils.isNotEmpty(videoContentRequest)) {
            videoContentRequest.destory();
        }
        //释放音频模式
        stopAudioPlayback();
        //请求视频内容
        videoContentRequest = ApiClient.getInstance().getVideoContent(videoContentData, new BaseRequest.BaseResponseListener<VideoDetail.ListBean>() {
            @Override
            public void onResponse(BaseRequestData data, int state, String msg, final BaseResponse<VideoDetail.ListBean> response) {
                if (state == 0) {
                    VideoDetail.ListBean responseBean = response.data;
                    currentBean.playAuth = responseBean.playAuth;
                    currentBean.ads = responseBean.ads;
                    Message message = Message.obtain();
                    message.what = MSG_PLAY_VIDEO;
                    message.obj = startPaused;
                    mHandler.sendMessage(message);
                }
            }
        });
        // A failed content response posts nothing, so no MSG_PLAY_VIDEO follows.
        addRequest(videoContentRequest);
        //上传学习记录
        uploadStudyRecord();
    }

    /**
     * 按当前播放的课程同步 selectCourseId
     */
    private void syncSelectedCourse() {
        // Sets selectCourseId from what is actually playing: the audio player's current track in
        // audio mode, the player lesson's audioCourseId in video mode. Nothing changes when that
        // source is empty.
        if (EmptyUtils.isEmpty(videoAdapter)) {//适配器未创建则不需要同步
            return;
        }
        if (playMode == PLAY_MODE_AUDIO) {//当前是音频模式
            if (EmptyUtils.isNotEmpty(AudioPlayerManager.getPlaylist()) && EmptyUtils.isNotEmpty(AudioPlayerManager.getCurrentMusic())) {
                //根据音频播放的课程id切换选择id
                selectCourseId = AudioPlayerManager.getCurrentMusic().courseId;
            }
        } else if (playMode == PLAY_MODE_VIDEO) {//当前是视频模式
            AliLaoYuVideoPlayer curPlayer = ((AliLaoYuVideoPlayer) ali_videoview.getCurrentPlayer());
            if (EmptyUtils.isNotEmpty(curPlayer) && EmptyUtils.isNotEmpty(curPlayer.getListBean())) {
                //根据播放器当前课程id切换选择id
                selectCourseId = curPlayer.getListBean().audioCourseId;
            }
        }
    }

    /**
     * Marks an unlocked lesson as studied; locked ids are not in courseBeanMap and are ignored.
     */
    public void updateMarkItem(long courseId) {
        VideoDetail.ListBean bean = courseBeanMap.get(courseId);
        if (EmptyUtils.isNotEmpty(bean)) {
            bean.hasMarked = true;
        }
    }


    /**
     * Always posts MSG_VIDEO_PDF_LIST; on failure albumPdfList keeps its earlier value.
     */
    private void requestPdfList() {
        GetVideoPDFListData data = new GetVideoPDFListData();
        data.videoId = videoId;
        addRequest(ApiClient.getInstance().getVideoPdfList(data, new BaseRequest.BaseResponseListener<GetAlbumPDFListMode>() {
            @Override
            public void onResponse(BaseRequestData request, int state, String msg, BaseResponse<GetAlbumPDFListMode> response) {
                if (state == 0 && response != null && response.data != null) {
                    albumPdfList = response.data;
                }
                mHandler.sendEmptyMessage(MSG_VIDEO_PDF_LIST);
            }
        }));
    }

    /**
     * Audio time listener: onTick moves the player's position and onFinish refreshes its play
     * state.
     */
    private static class PlayerCallbacks extends PlaybackTimeCallback.StateListenerStub {
        private final WeakReference<VideoDetailV2Activity> activityRef;

        public PlayerCallbacks(VideoDetailV2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onTick(long position) {
            VideoDetailV2Activity activity = activityRef.get();
            if (activity == null) return;
            AliLaoYuVideoPlayer curPlayer = (AliLaoYuVideoPlayer) activity.ali_videoview.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(curPlayer)) {
                curPlayer.setCurrentPosition(position);
            }
        }

        @Override
        public void onFinish() {
            VideoDetailV2Activity activity = activityRef.get();
            if (activity == null) return;
            AliLaoYuVideoPlayer curPlayer = (AliLaoYuVideoPlayer) activity.ali_videoview.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(curPlayer)) {
                curPlayer.refreshPlayState();
            }
        }
    }

    /**
     * Stops and releases the audio player only when its play state is nonzero, then calls
     * onCloseClick.
     */
    private void stopAudioPlayback() {
        if (AudioPlayerManager.getPlayState() != 0) {
            AudioPlayerManager.stop();
            AudioPlayerManager.release();
            onCloseClick();
        }
    }

    /**
     * Video-mode counterpart of refreshAudioState: resync selection, PPT and list; ignored in
     * audio mode.
     */
    private void refreshIfVideoMode() {
        if (EmptyUtils.isNotEmpty(videoAdapter) && playMode == PLAY_MODE_VIDEO) {
            syncSelectedCourse();
            updatePptViews();
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Hiding also scrolls the layout back to the top and disables it; showPptView re-enables it.
     */
    private void hidePptView() {
        scrollableLayout.scrollTo(0, 0);
        scrollableLayout.setEnabled(false);
        pptIndicator.setVisibility(View.GONE);
        pptViewPager.setVisibility(View.GONE);
    }

    private void showPptView() {
        scrollableLayout.setEnabled(true);
        pptIndicator.setVisibility(View.VISIBLE);
        pptViewPager.setVisibility(View.VISIBLE);
    }

    /**
     * Example: courseIndex 2, pptIndex 0 and 5 pages give 第3节PPT（1/5）.
     */
    private void updatePptCount(final int courseIndex, final int pptIndex, final int pptSize) {
        pptCountText.setText("第" + (courseIndex + 1) + "节PPT（" + (pptIndex + 1) + "/" + pptSize + "）");
    }

    /**
     * Rebuilds the PPT pager only when selectCourseId differs from the id stored as the pager's
     * tag. Locked or unknown lessons and lessons without PPT hide the pager. Each page is a
     * fragment, and the page in view becomes the scroll container of scrollableLayout.
     */
    private void updatePptViews() {
        final Object tag = pptViewPager.getTag();
        if (EmptyUtils.isNotEmpty(tag) && selectCourseId == (Long) tag) {
            return;
        }
        final VideoDetail.ListBean currentCourse = courseBeanMap.get(selectCourseId);
        if (EmptyUtils.isEmpty(currentCourse)) {
            hidePptView();
            return;
        }

        final int courseIndex = courseIndexMap.get(selectCourseId);
        if (EmptyUtils.isNotEmpty(currentCourse.ppt) && currentCourse.ppt.size() > 0) {
            final int pptSize = currentCourse.ppt.size();
            ArrayList<Fragment> fragments = new ArrayList<>();
            final ArrayList<ScrollableHelper.ScrollableContainer> scrollableContainerList = new ArrayList<>();

            showPptView();

            for (int i = 0; i < pptSize; i++) {
                // Each page fragment gets its PPT entry and the trial flag.
                VideoPPTFragment fragment = VideoPPTFragment.newInstance(currentCourse.ppt.get(i), isTry);
                fragments.add(fragment);
                scrollableContainerList.add(fragment);
            }
            if (scrollableContainerList.size() > 0) {
                scrollableLayout.getHelper().setCurrentScrollableContainer(scrollableContainerList.get(0));
            }
            TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter<>(getSupportFragmentManager(), fragments);
            pptViewPager.setAdapter(adapter);
            pptViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    updatePptCount(courseIndex, position, currentCourse.ppt.size());
                    scrollableLayout.getHelper().setCurrentScrollableContainer(scrollableContainerList.get(position));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            pptPrevIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Prev stops at page 0 and next stops at the last page.
                    int prePos = pptViewPager.getCurrentItem() - 1;
                    if (prePos <= 0) {
                        prePos = 0;
                    }
                    pptViewPager.setCurrentItem(prePos);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            pptNextIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    int nextPos = pptViewPager.getCurrentItem() + 1;
                    if (nextPos >= pptSize) {
                        nextPos = pptSize - 1;
                    }
                    pptViewPager.setCurrentItem(nextPos);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            pptViewPager.setCurrentItem(0);
            updatePptCount(courseIndex, pptViewPager.getCurrentItem(), currentCourse.ppt.size());
        } else {
            hidePptView();
        }
        // The tag is set even when the pager was hidden, so repeated calls for the same lesson
        // return early.
        pptViewPager.setTag(selectCourseId);
    }

    /**
     * Index of the first entry with this courseId; 0 when none matches, so playback then starts at
     * the first track.
     */
    public int getPlayPos(ArrayList<MusicInfo> list, long courseId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).courseId == courseId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * On success stores the features and requests the share list; the PDF request is sent either
     * way, so the bottom bar is laid out even when this request fails.
     */
    private void requestOrderSalesFeature() {
        GetOrderSalesFeatureData data = new GetOrderSalesFeatureData();
        data.itemType = "VIDEO";
        data.itemId = videoId;
        addRequest(ApiClient.getInstance().getSalesFeature(data, new BaseRequest.BaseResponseListener<OrderSalesFeatureBean>() {
            @Override
            public void onResponse(BaseRequestData requestData, int state, String msg, BaseResponse<OrderSalesFeatureBean> response) {
                if (state == 0 && response != null && response.data != null) {
                    orderSalesFeature = response.data;
                    requestShareList();
                }
                requestPdfList();
            }
        }));
    }

    /**
     * Pairs the first lessons with the returned shares by position. Example: five lessons and
     * three shares map the first three lesson ids.
     */
    private void requestShareList() {
        GetShareListData data = new GetShareListData();
        data.liveId = videoId;
        data.shareType = "VIDEO";
        addRequest(ApiClient.getInstance().getShareList(data, new BaseRequest.BaseResponseListener<GetShareListData.ShareListResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, int state, String msg, BaseResponse<GetShareListData.ShareListResponse> response) {
                if (state == 0 && response != null && response.data != null && response.data.shares != null) {
                    shareCourseList = new ArrayList<>();
                    shareInfoMap = new HashMap<>();

                    if (EmptyUtils.isNotEmpty(response.data.shares)) {
                        shareFree = response.data.shares.get(0).isFree;
                    }

                    int index = 0;

                    for (VideoDetail.ListBean bean : VideoDetailV2Activity.this.data.list) {
                        if (index < response.data.shares.size()) {
                            shareCourseList.add(bean);
                            shareInfoMap.put(new Long(bean.id), response.data.shares.get(index));
                            index++;
                        } else {
                            break;
                        }
                    }
                }
            }
        }));
    }

    /**
     * Shows the bean's ads in businessView.
     */
    private void bindBusinessAds(VideoDetail.ListBean bean) {
        businessView.setDataBean(bean.ads);
    }


    //找到当前选中条目的进度条
    private void updateProgressBar() {
        // Posted so it runs after layout. Walks the visible adapter positions for the selected
        // unlocked lesson and keeps that item's progress bar, or null when it is not visible.
        videoRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                final GridLayoutManager layoutManager = (GridLayoutManager) videoRecyclerView.getLayoutManager();
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();//第一个局部可见的Item的下标
                int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();//最后一个局部可见的Item的下标
                View view = null;
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    // Positions index LaoYuSelectFullList, which holds the lessons in the
                    // adapter's order.
                    VideoDetail.ListBean item = LaoYuSelectFullList.get(i);
                    boolean unLock = isFakerUnLock(item);
                    if (unLock && selectCourseId == item.id) {
                        view = layoutManager.findViewByPosition(i);
                        currentProgressBar = (ProgressBar) view.findViewById(R.id.video_progressbar);
                        return;
                    }
                }
                //未找到播放的置空
                currentProgressBar = null;
            }
        });
    }

    /**
     * 设置当前播放进度
     *
     * @param progress 进度
     */
    public void setCurrentProgressText(final long progress) {
        // Posted to mHandler, so progress from the audio callback and the video listener is
        // applied there; a progress of 0 is ignored.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (EmptyUtils.isNotEmpty(currentProgressBar) && progress != 0) {
                    currentProgressBar.setProgress((int) progress);
                }
            }
        });
    }

    /**
     * Shares the selected lesson; nothing happens when it is not in courseBeanMap.
     */
    private void shareCurrentCourse() {
        itemShareLogic(courseBeanMap.get(selectCourseId));
    }


    /**
     * With a shareHash for the lesson, a ShareHelper of type 12 uses the share list's title,
     * subtitle, description and hash. Otherwise type 5 uses the lesson's own share fields, with
     * subtitle and invite text from the share list when present, and the audio URL added when
     * shareFree holds.
     */
    public void itemShareLogic(VideoDetail.ListBean itemData) {
        if (EmptyUtils.isNotEmpty(data) && EmptyUtils.isNotEmpty(itemData)) {
            if (shareInfoMap != null && shareInfoMap.get(itemData.id) != null && !EmptyUtils.isEmpty(shareInfoMap.get(itemData.id).shareHash)) {
                ShareListBean shareListBean = shareInfoMap.get(itemData.id);
                ShareHelper shareHelper = new ShareHelper(this, 12, data.coverUrl, shareListBean.shareTitle, -1L, shareListBean.shareSubTitle, data.title, itemData.title);
                shareHelper.setShareInfo(shareListBean.shareDesc, shareListBean.shareHash, "VIDEO", "VIDEO", data.id);
                shareHelper.setItemId(courseIndexMap.get(itemData.id));
                shareHelper.setSourceId(1);
                shareHelper.setSourceName("视频内容");
                shareHelper.show();
            } else {
                String subTitle = itemData.shareDesc;
                if (shareInfoMap != null && shareInfoMap.get(Long.valueOf(itemData.id)) != null
                        && EmptyUtils.isNotEmpty(shareInfoMap.get(Long.valueOf(itemData.id)).shareSubTitle)) {
                    subTitle = shareInfoMap.get(Long.valueOf(itemData.id)).shareSubTitle;
                }
                ShareHelper shareHelper = new ShareHelper(this, 5, data.coverUrl, itemData.shareTitle, data.id, subTitle, data.title, itemData.title);
                if (shareInfoMap != null && shareInfoMap.get(itemData.id) != null && EmptyUtils.isNotEmpty(shareInfoMap.get(itemData.id).shareDesc)) {
                    shareHelper.setInviteText(shareInfoMap.get(Long.valueOf(itemData.id)).shareDesc);
                }
                shareHelper.setSourceName("视频内容");
                shareHelper.setSourceId(2);
                if (shareFree && EmptyUtils.isNotEmpty(itemData) && EmptyUtils.isNotEmpty(itemData.audio.url)) {
                    shareHelper.setAudioUrl(itemData.audio.url);
                }
                shareHelper.show();
            }
        }
    }


    /**
     * Non-notch screens get a translucent status bar; notch screens a black one.
     */
    @Override
    public void initStatusBar() {
        if (!NotchUtil.isNotch(this)) {
            StatusBarUtils.setTranslucentStatus(this);
        } else {
            StatusBarUtils.setStatusBarColor(this, "#000000");
        }
    }

    /**
     * Audio download events: task.d(0) is cast to MusicInfo and its key is built as in
     * prepareCourseList. Events without one reach only the popup through updateTask, which runs
     * for every event.
     */
    @Override
    public void update(com.liulishuo.filedownloader.a_2 task) {
        MusicInfo musicInfo = (MusicInfo) task.d(0);
        byte status = task.s();
        if (EmptyUtils.isNotEmpty(musicInfo)) {
            String namePre = AudioFileUtils.getAudioFile(musicInfo.url, musicInfo.courseId).getAbsolutePath();
            int downloadId = com.liulishuo.filedownloader.h.f.b(musicInfo.url, namePre);
            // Statuses 1, 6 and 2 add or refresh the entry. -1, -4, -3 and -2 end its handling. -2
            // keeps the entry counted, -3 takes the refresh branch, and the other three call
            // downloadPopup.showState(2).
            if (status == 1 || status == 6 || status == 2) {
                audioDownloadingInfos.put(String.valueOf(downloadId), new Long(musicInfo.size));
                if (downloadPopup != null) {
                    downloadPopup.updateDownloadingInfos(downloadingSizes, audioDownloadingInfos);
                }
                onDownloadingInfosUpdate();
            } else if (-1 == status || -4 == status || -3 == status || -2 == status) {
                if (-2 != status) {
                    audioDownloadingInfos.remove(String.valueOf(downloadId));
                    if (downloadPopup != null) {
                        downloadPopup.updateDownloadingInfos(downloadingSizes, audioDownloadingInfos);
                    }
                    onDownloadingInfosUpdate();

                }
                if (-3 == status) {
                    if (downloadPopup != null) {
                        downloadPopup.refreshDownloaded(true);
                    }
                    if (videoAdapter != null) {
                        videoAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (downloadPopup != null) {
                        downloadPopup.showState(2);
                    }
                }
            }
        }
        if (downloadPopup != null) {
            downloadPopup.updateTask(task);
        }
    }


    @Override
    public void blockCompleteUpdate(com.liulishuo.filedownloader.a_2 task) {
    }

    /**
     * Refreshes the popup list when a download is about to start.
     */
    @Override
    public void preStart() {
        if (downloadPopup != null) {
            downloadPopup.refreshList();
        }
    }

    /**
     * Audio progress listener: sets the player's progress text and forwards the value to
     * setCurrentProgressText.
     */
    private static class ProgressCallback extends PlaybackListener.AbstractProgressListener {
        private final WeakReference<VideoDetailV2Activity> activityRef;

        public ProgressCallback(VideoDetailV2Activity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void onProgress(long progress) {
            VideoDetailV2Activity activity = activityRef.get();
            if (activity == null) return;
            AliLaoYuVideoPlayer curPlayer = (AliLaoYuVideoPlayer) activity.ali_videoview.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(curPlayer)) {
                curPlayer.setProgressText(progress);
            }
            activity.setCurrentProgressText(progress);
        }
    }

    /**
     * startstudy moves the marked lesson of this course; refreshbought reloads sales features
     * after a groupon purchase or the detail otherwise; downloadmanagerremove drops the key from
     * both download maps.
     */
    private class ShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welrovex.jdxk.startstudy".equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                long videoId = intent.getLongExtra("albumId", -1);
                long courseId = intent.getLongExtra("courseId", -1);
                // Applied only for VIDEO events of this course with a non-negative course id,
                // after data has loaded.
                if ("VIDEO".equals(type) && videoId == VideoDetailV2Activity.this.videoId && courseId >= 0 && data != null) {
                    data.markedCourseId = courseId;
                    if (data.list != null) {
                        for (int i = 0; i < data.list.size(); i++) {
                            if (data.list.get(i).id == courseId) {
                                data.markedIndex = i;
                                break;
                            }
                        }
                    }
                    updateMarkItem(courseId);
                    if (videoAdapter != null) {
                        videoAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.welrovex.jdxk.refreshbought".equals(intent.getAction())) {
                // For this action the course id arrives in an extra named VIDEO.
                long videoId = intent.getLongExtra("VIDEO", -1);
                if (VideoDetailV2Activity.this.videoId == videoId) {
                    if (intent.getBooleanExtra("groupon", false)) {
                        requestOrderSalesFeature();
                    } else {
                        reloadVideoDetail();
                    }
                }
            } else if ("com.welrovex.jdxk.downloadmanagerremove".equalsIgnoreCase(intent.getAction())) {
                long albumId = intent.getLongExtra("albumId", 0);
                if (VideoDetailV2Activity.this.videoId == albumId) {
                    String downloadKey = intent.getStringExtra("downloadKey");
                    // The key is removed from both maps and the badge is recounted.
                    audioDownloadingInfos.remove(downloadKey);
                    downloadingSizes.remove(downloadKey);
                    onDownloadingInfosUpdate();
                }
            }
        }
    }

    /**
     * Registered in onCreate for four actions and unregistered in onDestroy.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovex.jdxk.sharesuccess");
        intentFilter.addAction("com.welrovex.jdxk.startstudy");
        intentFilter.addAction("com.welrovex.jdxk.refreshbought");
        intentFilter.addAction("com.welrovex.jdxk.downloadmanagerremove");
        registerReceiver(shareReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        if (shareReceiver != null) {
            unregisterReceiver(shareReceiver);
        }
    }
}
