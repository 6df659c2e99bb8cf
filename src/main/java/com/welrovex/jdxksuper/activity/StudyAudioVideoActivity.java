/*
 * Shows one album's course list with a single top player that plays the selected course either as
 * video or through the background audio player, together with study progress, a recommendation
 * strip, download counts and entry buttons that depend on purchase. onCreate starts the
 * album-detail and progress requests, and their callbacks post message codes to mHandler;
 * handleMessage then runs the UI steps in order. Code 100 builds the course indexes and sets up
 * the player, and the sales, share and PDF requests that follow end in code 107, which lays out
 * the bottom buttons. playMode (0 video, 1 audio) is shared by almost every method and decides
 * which player receives controls, progress and callbacks. Download callbacks and broadcasts keep
 * two in-progress maps that drive the badge count.
 */
package com.welrovex.jdxksuper.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.NotchUtil;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.PlaybackListener;
import com.welrovex.jdxksuper.PlaybackTimeCallback;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.CourseGroupAdapter;
import com.welrovex.jdxksuper.adapter.TuijianAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.UpdateCompleteBean;
import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.bean.VideoPlayerSettingBean;
import com.welrovex.jdxksuper.db.AlbumMusicStore;
import com.welrovex.jdxksuper.global.AudioVideoShareHelper;
import com.welrovex.jdxksuper.global.CourseShareDialog;
import com.welrovex.jdxksuper.global.DownloadPanel;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.PdfListDialog;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.TuiJianShareHelper;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.global.WechatBindHelper;
import com.welrovex.jdxksuper.manager.AccountManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.manager.AppStateManager;
import com.welrovex.jdxksuper.manager.PlayerObserver;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.GetAlbumPDFListData;
import com.welrovex.jdxksuper.net.data.GetBoughtBadgeData;
import com.welrovex.jdxksuper.net.data.GetLaoYuTuiJianData;
import com.welrovex.jdxksuper.net.data.GetOrderSalesFeatureData;
import com.welrovex.jdxksuper.net.data.GetShareListData;
import com.welrovex.jdxksuper.net.data.GetStudyProgressData;
import com.welrovex.jdxksuper.net.data.GetStudyRecordUploadData;
import com.welrovex.jdxksuper.net.data.GetVideoAudioDetailData;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.net.data.GetVideoPlayAuthRequest;
import com.welrovex.jdxksuper.net.data.ViewBoughtAlbumData;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.welrovex.jdxksuper.widget.AliLaoYuVideoPlayer;
import com.welrovex.jdxksuper.widget.AudioVideoListview;
import com.welrovex.jdxksuper.widget.BetterRecyclerView;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoManagers;
import com.welrovex.jdxksuper.widget.alivideo.VideoAllCallBack;
import com.welrovex.jdxksuper.widget.alivideo.gesture.VideoGestureHelper;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoUpdateListener;
import com.welrovex.jdxksuper.widget.alivideo.listener.AudioVideoModeUiListener;
import com.welrovex.jdxksuper.widget.alivideo.listener.LaoYuTuijianListener;
import com.welrovex.jdxksuper.widget.alivideo.LockClickListener;
import com.welrovex.jdxksuper.widget.alivideo.SelectWorkListener;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.welrovex.jdxksuper.widget.expandablelayout.ExpandableLayout;
import com.bumptech.glide.Glide;
import com.github.florent37.expectanim.ExpectAnim;
import com.github.florent37.expectanim.a.c_2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the music-state and download listener interfaces so the audio and download layers
 * report into this activity. onCreate registers it with AccountManager and AppStateManager, and
 * onDestroy removes it from both.
 */
public class StudyAudioVideoActivity extends BaseLoadListActivity
        implements View.OnClickListener, AppStateManager.MusicStateListener, PlayerObserver.DownloadListener {

    private LinearLayout bottomRoot;

    private FrameLayout giftLayout;
    private FrameLayout downloadLayout;
    private TextView downloadCountText;
    private ImageView giftIcon;


    private LinearLayout inviteLayout;
    private FrameLayout popupLayout;
    private ImageView popupIcon;
    private ImageView popupPoint;
    private TextView popupText;
    private LinearLayout groupLayout;
    private LinearLayout pdfLayout;
    private LinearLayout introduceLayout;

    /**
     * Filled by loadSalesFeature and left null when that request fails. In that case
     * showBottomButtons offers neither a gift entry nor an invite entry.
     */
    private GetOrderSalesFeatureData.OrderSalesFeatureBean salesFeature;
    /**
     * Filled by loadPdfList. While it is null or its list is empty, hasPdf stays false and no
     * course-material entry appears.
     */
    private GetAlbumPDFListData.GetAlbumPDFListMode pdfList;
    /**
     * Four lazily created animators drive the recommendation strip height through
     * setTuiJianHeight. The plain pair uses the 57dp height and the Short pair the 48dp height.
     * Both hide animators share tuiJianAnimListener, so each collapse ends by loading the
     * recommendations for the current course.
     */
    private ObjectAnimator tuiJianShowAnim;
    private ObjectAnimator tuiJianHideAnim;
    private ObjectAnimator tuiJianShowAnimShort;
    private ObjectAnimator tuiJianHideAnimShort;
    private Animator.AnimatorListener tuiJianAnimListener;

    private LinearLayout tuiJianRoot;
    private BetterRecyclerView tuiJianList;
    private View scrollbarThumb;
    private FrameLayout scrollbarLayout;

    private LinearLayout progressTextRoot;

    private ImageView certificateIcon;
    private TextView progressText;

    private ProgressBar progressBar;

    private LinearLayout lastStudyBackRoot;

    /**
     * Set to true by showBottomButtons when the matching data exists. They also gate the
     * scroll-driven popup animations in onScrollUp and onScrollDown.
     */
    private boolean hasGift;
    private boolean hasInvite;
    private boolean hasPdf;
    private boolean hasGroup;
    /**
     * Built by loadShareList and mapping a course id to the share entry paired with it by
     * position. It stays null until that response arrives, so the invite button and itemShareLogic
     * check it before use.
     */
    private HashMap<Long, GetShareListData.ShareListBean> shareInfoMap;
    private ArrayList<GetVideoAudioDetailData.AudioVideoCourse> shareCourses;
    private CourseGroupAdapter audioVideoAdapter;
    /**
     * Cached audio for this album, read in the detail callback. processCourseGroups seeds
     * audioDownloadingInfos from it.
     */
    private ArrayList<MusicInfo> downloadedMusic;
    /**
     * Copied from albumDetail.showFreeTip. It switches the title and the trial row, and it is
     * reported with the first-play tracking event.
     */
    public boolean isTry;
    /**
     * In mode 0 the course plays as video in top_laoyu_video_mode. In mode 1 the player is put
     * into audio mode and AudioPlayerManager plays the course. processCourseGroups forces 1 when
     * this album's audio is already playing on entry.
     */
    public int playMode;

    /**
     * Taken from the first share entry. When true, the fallback share in itemShareLogic attaches
     * the course audio url.
     */
    private boolean firstShareFree;
    /**
     * Position of the selected or marked course: the group row in the list and the course index
     * inside that group, counting locked courses. Scrolling treats each course row as 80dp, so the
     * target offset is selectCourseIndex times 80dp.
     */
    private int selectGroupIndex;
    private int selectCourseIndex;

    /**
     * Mirrors the player's lock button. While it is true, the gesture helper stays disabled.
     * Leaving full screen clears it.
     */
    private boolean screenLocked;
    private VideoGestureHelper videoGestureHelper;
    private GetStudyProgressData.StudyProgressResponse studyProgress;
    private FrameLayout progressRoot;
    /**
     * Audio entries of the unlocked courses, in list order. This is the playlist handed to
     * AudioPlayerManager, so getPlayPos indexes into it.
     */
    public ArrayList<MusicInfo> musicInfoArrayList = new ArrayList<>();
    private ExpectAnim hidePopupAnim;
    private ExpectAnim showPopupAnim;
    private ExpectAnim showBottomAnim;
    private ExpectAnim hideBottomAnim;
    public LinearLayout asav_ll_change_play_mode;
    private long albumId;
    private GetVideoAudioDetailData albumRequest;
    private GetVideoPlayAuthRequest playAuthRequest;
    private GetVideoAudioDetailData.GetVideoAudioDetailResponse albumDetail;
    /**
     * Recommendation responses keyed by course id, so a course that is selected again binds
     * without a new request. Failed requests are not stored.
     */
    public HashMap<Long, GetLaoYuTuiJianData.GetLaoYuTuiJianResponse> laoYuTuiJianDataCache = new HashMap<>();
    /**
     * The course last passed to videoModePlayLogic. The auth response writes its playAuth, and
     * message 102 builds the player data from it.
     */
    private GetVideoAudioDetailData.AudioVideoCourse currentCourse;
    private EmptyView emptyView;

    /**
     * Maps a video id to its file size for this album's video downloads in progress. Together with
     * audioDownloadingInfos it feeds the badge count and the download panel.
     */
    private HashMap<String, Long> downloadingSizes = new HashMap<>();
    /**
     * Maps a group index to the ids of every course in that group, locked ones included, so an
     * id's index equals the course's position in the group. Groups without courses get no entry,
     * and get returns null for them.
     */
    public SparseArray<ArrayList<Long>> arrayListSparseArray = new SparseArray<>();
    /**
     * Every course of the album, locked ones included. updateMarkItem counts its marked entries
     * for the local progress estimate.
     */
    public ArrayList<GetVideoAudioDetailData.AudioVideoCourse> LaoYuSelectFullList = new ArrayList<>();

    /**
     * Unlocked courses only, in the same order as courseIdList and musicInfoArrayList. It is
     * handed to the download panel.
     */
    private ArrayList<GetVideoAudioDetailData.AudioVideoCourse> courseList = new ArrayList<>();
    /**
     * The video start and resume callbacks set it to true, and playAudioCourse reads it from the
     * audio player. A false value makes the next mode switch open the other player paused.
     */
    private boolean playStarted = true; //标记是否处于播放状态

    /**
     * Static listener classes that hold the activity only through a WeakReference.
     * refreshPlayerInfo adds them to AudioPlayerManager and onDestroy removes them.
     */
    private ProgressHandler progressHandler = new ProgressHandler(this);
    private PlayerCallback playerCallback = new PlayerCallback(this);

    private StudyReceiver studyReceiver = new StudyReceiver();

    /**
     * Holds selectCourseIndex while the group containing the marked course is collapsed;
     * updateSelectOffset restores it.
     */
    private int savedCourseIndex;

    /**
     * Unlocked courses by id. Lookups for locked or unknown ids return null, and callers check the
     * result before use.
     */
    private LongSparseArray<GetVideoAudioDetailData.AudioVideoCourse> courseById = new LongSparseArray<>();
    /**
     * Strip height used when the recommendations overflow horizontally and the scrollbar shows.
     */
    private final int tuiJianHeight = CommonUtils.dp2px(57);
    /**
     * Ids of the unlocked courses in list order. isCurrentMusicPlaying uses it to test album
     * membership, and the completion screen uses it to find the next course.
     */
    private ArrayList<Long> courseIdList = new ArrayList<>();

    /**
     * Background looper for uiHandler. onPlayPauseClick sends message 5 through uiHandler instead
     * of mHandler. onDestroy quits the thread.
     */
    private HandlerThread handlerThread;
    private GlobalHandlers.ActivityHandler uiHandler;
    /**
     * The pending play-auth request. videoModePlayLogic destroys it before issuing a request for
     * another course.
     */
    private BaseRequest<BaseResponseData> playAuthCall;
    /**
     * Maps a download key to its size for this album's audio downloads. processCourseGroups and
     * update derive the key the same way from url and file path, so both address the same entry.
     */
    public HashMap<String, Long> audioDownloadingInfos = new HashMap<>();

    private LinearLayout tryRoot;
    private TextView trySignButton;
    private TextView titleText;
    public AliLaoYuVideoPlayer top_laoyu_video_mode;
    private View shadowTop;
    private ImageView playModeIcon;
    private TextView playModeText;

    /**
     * Strip height used when every recommendation fits and the scrollbar is hidden.
     */
    private final int smallTuiJianHeight = CommonUtils.dp2px(48);

    /**
     * Opens the activity for one album. onCreate then falls back to 0 for packageId and seriesId.
     */
    public static void startStudyAudioVideoActivity(Context context, long albumId) {
        Intent intent = new Intent(context, StudyAudioVideoActivity.class);
        intent.putExtra("albumId", albumId);
        context.startActivity(intent);
    }

    /**
     * Read from the launch intent with a default of 0. They are used only in the first-play
     * tracking event.
     */
    public long seriesId;
    public long packageId;

    // 增加神策数据
    public static void startStudyAudioVideoActivityUseSensors(Context context, long albumId, long packageId, long seriesId) {
        // Same as startStudyAudioVideoActivity, plus the package and series ids that onCreate
        // reads for tracking.
        Intent intent = new Intent(context, StudyAudioVideoActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("packageId", packageId);
        intent.putExtra("seriesId", seriesId);
        context.startActivity(intent);
    }


    /**
     * Id of the selected course, -1 until processCourseGroups picks one. It keys the
     * recommendation cache, the playlist start position and the share target.
     */
    public long selectCourseId = -1;

    /**
     * Subscribes to three actions, of which onReceive handles the study-start and download-remove
     * ones. unregisterStudyReceiver removes it in onDestroy.
     */
    private void registerStudyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovex.jdxk.sharesuccess");
        filter.addAction("com.welrovex.jdxk.startstudy");
        filter.addAction("com.welrovex.jdxk.downloadmanagerremove");
        registerReceiver(studyReceiver, filter);
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread and may touch views and
     * adapters directly.
     */
    private class StudyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // onPlayStart in this activity sends this same broadcast, so starting a course here
            // also comes back as a mark for it. The mark is applied only for LAOYU starts of this
            // album with a valid course id, after the detail has loaded. It then stores the marked
            // id, recomputes the scroll target, updates local progress and redraws the list.
            if ("com.welrovex.jdxk.startstudy".equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                long albumId = intent.getLongExtra("albumId", -1);
                long courseId = intent.getLongExtra("courseId", -1);
                if ("LAOYU".equals(type) && albumId == StudyAudioVideoActivity.this.albumId && courseId >= 0 && albumDetail != null) {
                    albumDetail.markedCourseId = courseId;
                    locateMarkedCourse();
                    updateMarkItem(courseId);
                    if (audioVideoAdapter != null) {
                        audioVideoAdapter.notifyDataSetChanged();
                    }
                }
            } else if ("com.welrovex.jdxk.downloadmanagerremove".equalsIgnoreCase(intent.getAction())) {
                // The reported key is removed from both in-progress maps, and removing an absent
                // key changes nothing. The badge is then recounted.
                long id = intent.getLongExtra("albumId", 0);
                if (albumId == id) {
                    String key = intent.getStringExtra("downloadKey");
                    audioDownloadingInfos.remove(key);
                    downloadingSizes.remove(key);
                    onDownloadingInfosUpdate();
                }
            }
        }
    }

    private void unregisterStudyReceiver() {
        if (studyReceiver != null) {
            unregisterReceiver(studyReceiver);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent pixel format is requested before super.onCreate and before any content
        // view exists.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_audio_video);
        Intent intent = getIntent();
        // -1 when the intent has no albumId. Every request object below copies this value, so it
        // must be read first.
        albumId = intent.getLongExtra("albumId", -1);
        packageId = intent.getLongExtra("packageId", 0);
        seriesId = intent.getLongExtra("seriesId", 0);

        shadowTop = findViewById(R.id.shadow_top);
        // A two-colour top shadow; dispatchListViewOnScroll toggles its visibility.
        ShaderDrawable shadowDrawable = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        shadowTop.setBackgroundDrawable(shadowDrawable);
        initListView();
        ((AudioVideoListview) listView).setAudioVideoUpDownListener(new AudioVideoListview.OnUpDownListener() {
            @Override
            public void onUp() {
                onScrollUp();
            }

            @Override
            public void onDown() {
                onScrollDown();
            }
        });
        audioVideoAdapter = new CourseGroupAdapter();
        listView.setAdapter(audioVideoAdapter);

        asav_ll_change_play_mode = (LinearLayout) findViewById(R.id.asav_ll_change_play_mode);
        playModeText = (TextView) findViewById(R.id.asav_tv_change_play_mode);
        playModeIcon = (ImageView) findViewById(R.id.asav_iv_change_play_mode);

        asav_ll_change_play_mode.setOnClickListener(this);
        top_laoyu_video_mode = (AliLaoYuVideoPlayer) findViewById(R.id.top_laoyu_video_mode);
        titleText = (TextView) findViewById(R.id.tv_tab_root_name);
        trySignButton = (TextView) findViewById(R.id.asa_try_sign);
        GradientDrawable tryButtonBackground = CommonUtils.createCornerDrawable("#FFFF6600", 30);
        trySignButton.setBackgroundDrawable(tryButtonBackground);
        trySignButton.setOnClickListener(this);
        tryRoot = (LinearLayout) findViewById(R.id.asa_try_root);
        popupLayout = (FrameLayout) findViewById(R.id.ald_fl_activity_popup);
        popupIcon = (ImageView) findViewById(R.id.ald_iv_activity_popup);
        popupPoint = (ImageView) findViewById(R.id.ald_iv_activity_popup_point);
        popupText = (TextView) findViewById(R.id.ald_tv_activity_popup);
        bottomRoot = (LinearLayout) findViewById(R.id.study_bottom_root);
        giftLayout = (FrameLayout) findViewById(R.id.study_bottom_maizeng_layout);
        groupLayout = (LinearLayout) findViewById(R.id.study_bottom_group_layout);
        pdfLayout = (LinearLayout) findViewById(R.id.study_bottom_pdffile_layout);
        introduceLayout = (LinearLayout) findViewById(R.id.study_bottom_inroduce_layout);
        downloadLayout = (FrameLayout) findViewById(R.id.study_bottom_download_layout);
        downloadCountText = (TextView) findViewById(R.id.study_bottom_download_count);
        giftIcon = (ImageView) findViewById(R.id.study_bottom_maizeng_iv);
        inviteLayout = (LinearLayout) findViewById(R.id.study_bottom_invite_layout);
        lastStudyBackRoot = (LinearLayout) findViewById(R.id.last_study_back_root);
        GradientDrawable lastStudyBackground = CommonUtils.createCornerDrawable("#FFFFFF", 0);
        // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two left corners are rounded, by 30dp.
        lastStudyBackground.setCornerRadii(new float[]{CommonUtils.dp2px(30), CommonUtils.dp2px(30), 0, 0, 0, 0, CommonUtils.dp2px(30), CommonUtils.dp2px(30)});
        lastStudyBackground.setStroke(CommonUtils.dp2px(0.5f), Color.parseColor("#FFDDDDDD"));
        lastStudyBackRoot.setBackgroundDrawable(lastStudyBackground);
        lastStudyBackRoot.setOnClickListener(this);


        tuiJianRoot = (LinearLayout) findViewById(R.id.laoyu_tuijian_root);
        // Posted so it runs after the first layout, when the strip's layout params exist; the
        // strip is then widened to the full screen width.
        tuiJianRoot.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tuiJianRoot.getLayoutParams();
                layoutParams.width = CommonUtils.getScreenSize()[0];
                tuiJianRoot.setLayoutParams(layoutParams);
            }
        });
        tuiJianList = (BetterRecyclerView) findViewById(R.id.laoyu_tuijian_data);
        scrollbarThumb = findViewById(R.id.vba_scrollbar);
        scrollbarLayout = (FrameLayout) findViewById(R.id.vba_fl_scrollbar);
        // Rounded track and thumb for the recommendation scrollbar; updateTuiJianScrollbar sizes
        // the thumb.
        RoundCornerDrawable trackDrawable = new RoundCornerDrawable(Color.parseColor("#4DFFFFFF"));
        RoundCornerDrawable thumbDrawable = new RoundCornerDrawable(Color.parseColor("#B3FFFFFF"));
        scrollbarLayout.setBackground(trackDrawable);
        scrollbarThumb.setBackground(thumbDrawable);

        progressRoot = (FrameLayout) findViewById(R.id.study_progress_root);
        certificateIcon = (ImageView) findViewById(R.id.study_progress_zhengshu);
        progressTextRoot = (LinearLayout) findViewById(R.id.study_progress_tv_root);
        progressText = (TextView) findViewById(R.id.study_progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.study_progress_progress);

        certificateIcon.setOnClickListener(this);
        // The album and play-auth request objects are created once and reused. videoModePlayLogic
        // only changes videoId on playAuthRequest before each call.
        albumRequest = new GetVideoAudioDetailData();
        albumRequest.albumId = albumId;
        playAuthRequest = new GetVideoPlayAuthRequest();
        playAuthRequest.albumId = albumId;

        // The thread must be started before getLooper, otherwise no looper exists yet for
        // uiHandler.
        handlerThread = new HandlerThread("laoyulession", Thread.MAX_PRIORITY);
        handlerThread.start();
        uiHandler = new GlobalHandlers.ActivityHandler(handlerThread.getLooper(), this);

        emptyView = new EmptyView(this);
        emptyView.attachTo(findViewById(android.R.id.content));
        // Only the refresh button inside the empty view retries. loadAlbumDetail puts the view
        // back into the loading state.
        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View v) {
                if (v.getId() == R.id.empty_ll_refresh_layout) {
                    loadAlbumDetail();
                }
            }
        });
        // Progress and detail load in parallel and each posts its own message (108, or 100/-100),
        // so either may arrive first.
        loadStudyProgress();
        loadAlbumDetail();

        // Both registrations are undone in onDestroy.
        AccountManager.getInstance().addListener(StudyAudioVideoActivity.this);
        AppStateManager.getInstance().addListener(this);
        registerStudyReceiver();
        loadBoughtBadge();
    }

    private void loadBoughtBadge() {
        ViewBoughtAlbumData data = new ViewBoughtAlbumData();
        data.albumId = albumId;
        ApiClient.getInstance().viewBoughtAlbum(data, new BaseRequest.BaseResponseListener<GetBoughtBadgeData.BoughtBadgeResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String message, BaseResponse<GetBoughtBadgeData.BoughtBadgeResponse> response) {
            }
        });
    }

    /**
     * Message 108 is sent whatever the status. On failure studyProgress keeps its previous value,
     * and if it was never set refreshStudyProgress returns before the progress row is shown.
     */
    private void loadStudyProgress() {
        GetStudyProgressData data = new GetStudyProgressData();
        data.albumId = albumId;
        addRequest(ApiClient.getInstance().getStudyProgress(data, new BaseRequest.BaseResponseListener<GetStudyProgressData.StudyProgressResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String message, BaseResponse<GetStudyProgressData.StudyProgressResponse> response) {
                if (status == 0) {
                    studyProgress = response.data;
                }
                mHandler.sendEmptyMessage(108);
            }
        }));
    }

    /**
     * With byServer true only the server's markedCount counts; with false the larger of
     * markedCount and the local count value counts. Example: totalCount 10, markedCount 3, value 5
     * gives 100*5/10 = 50%. Integer division rounds down, so 2 of 3 shows 66%, and a totalCount of
     * 0 leaves 0%.
     */
    private void refreshStudyProgress(int value, boolean byServer) {
        if (EmptyUtils.isEmpty(studyProgress)) {
            return;
        }
        int percent = 0;
        if (studyProgress.totalCount != 0) {
            if (byServer) {
                percent = Math.min(100 * studyProgress.markedCount / studyProgress.totalCount, 100);
            } else {
                percent = Math.min(100 * Math.max(studyProgress.markedCount, value) / studyProgress.totalCount, 100);
            }
        }
        // A local count reaching 100% never shows the certificate directly. It refetches progress,
        // and the resulting 108 message re-enters with byServer true so that certFlag chooses
        // between the certificate icon and the percentage text.
        if (percent == 100) {
            if (byServer) {
                if (studyProgress.certFlag) {
                    certificateIcon.setVisibility(View.VISIBLE);
                    progressTextRoot.setVisibility(View.GONE);
                } else {
                    certificateIcon.setVisibility(View.GONE);
                    progressTextRoot.setVisibility(View.VISIBLE);
                    progressText.setText("已学 " + percent + "%");
                    progressBar.setProgress(percent);
                }
            } else {
                loadStudyProgress();
            }
        } else {
            certificateIcon.setVisibility(View.GONE);
            progressTextRoot.setVisibility(View.VISIBLE);
            progressText.setText("已学 " + percent + "%");
            progressBar.setProgress(percent);
        }
        progressRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void openCurrentMusic() {
        super.openCurrentMusic();
        startTuiJianAnimations();
    }

    /**
     * Creates the four height animators on first use. On later calls, any animator still running
     * is ended, which jumps it to its final height, so a new cycle never overlaps an old one. The
     * show animators wait 2 seconds before expanding. The cycle itself runs after layout: a strip
     * already at height 0 loads at once, otherwise it first collapses and the shared end listener
     * then loads and rebinds.
     */
    private void startTuiJianAnimations() {
        if (EmptyUtils.isEmpty(tuiJianShowAnim)) {
            // ObjectAnimator turns the property name TuiJianHeight into a call to the public
            // setTuiJianHeight, so that method must keep its name and int parameter.
            tuiJianShowAnim = ObjectAnimator.ofInt(this, "TuiJianHeight", 0, tuiJianHeight);
            tuiJianShowAnim.setDuration(300);
            tuiJianShowAnim.setStartDelay(2000);
        } else if (tuiJianShowAnim.isRunning()) {
            tuiJianShowAnim.end();
        }
        if (EmptyUtils.isEmpty(tuiJianHideAnim)) {
            tuiJianAnimListener = new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    loadTuiJian();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            };
            tuiJianHideAnim = ObjectAnimator.ofInt(this, "TuiJianHeight", tuiJianHeight, 0);
            tuiJianHideAnim.setDuration(300);
            tuiJianHideAnim.addListener(tuiJianAnimListener);
        } else if (tuiJianHideAnim.isRunning()) {
            tuiJianHideAnim.end();
        }
        if (EmptyUtils.isEmpty(tuiJianShowAnimShort)) {
            tuiJianShowAnimShort = ObjectAnimator.ofInt(this, "TuiJianHeight", 0, smallTuiJianHeight);
            tuiJianShowAnimShort.setDuration(300);
            tuiJianShowAnimShort.setStartDelay(2000);
        } else if (tuiJianShowAnimShort.isRunning()) {
            tuiJianShowAnimShort.end();
        }
        if (EmptyUtils.isEmpty(tuiJianHideAnimShort)) {
            tuiJianHideAnimShort = ObjectAnimator.ofInt(this, "TuiJianHeight", smallTuiJianHeight, 0);
            tuiJianHideAnimShort.setDuration(300);
            tuiJianHideAnimShort.addListener(tuiJianAnimListener);
        } else if (tuiJianHideAnimShort.isRunning()) {
            tuiJianHideAnimShort.end();
        }

        tuiJianRoot.post(new Runnable() {
            @Override
            public void run() {
                ((AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer()).setLaoYuTuijianListener(null);
                if (tuiJianRoot.getHeight() == 0) {
                    loadTuiJian();
                } else {
                    if (scrollbarLayout.isShown()) {
                        tuiJianHideAnim.start();
                    } else {
                        tuiJianHideAnimShort.start();
                    }
                }
            }
        });
    }

    /**
     * Uses laoYuTuiJianDataCache when it holds the course. Otherwise a reply is kept only if the
     * course it was asked for is still selectCourseId, so a late answer for a previously selected
     * course is neither cached nor shown. Failures are not cached, and the next cycle asks again.
     */
    private void loadTuiJian() {
        if (laoYuTuiJianDataCache.containsKey(selectCourseId)) {
            bindTuiJianList(laoYuTuiJianDataCache.get(selectCourseId));
        } else {
            GetLaoYuTuiJianData data = new GetLaoYuTuiJianData();
            data.courseId = selectCourseId;
            addRequest(ApiClient.getInstance().getLaoYuTuiJian(data, new BaseRequest.BaseResponseListener<GetLaoYuTuiJianData.GetLaoYuTuiJianResponse>() {
                @Override
                public void onResponse(BaseRequestData request, int status, String message, BaseResponse<GetLaoYuTuiJianData.GetLaoYuTuiJianResponse> response) {
                    if (status == 0 && ((GetLaoYuTuiJianData) request).courseId == selectCourseId) {
                        final GetLaoYuTuiJianData.GetLaoYuTuiJianResponse tuiJian = response.data;
                        laoYuTuiJianDataCache.put(selectCourseId, tuiJian);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                bindTuiJianList(tuiJian);
                            }
                        });
                    }
                }
            }));
        }
    }

    /**
     * A missing or empty list returns early, which leaves the strip at the height the hide
     * animation ended on and the player's recommendation listener cleared. Otherwise a new adapter
     * is installed on every call, the scrollbar is measured after layout, and the expand animation
     * is chosen by whether the scrollbar became visible.
     */
    private void bindTuiJianList(GetLaoYuTuiJianData.GetLaoYuTuiJianResponse tuiJian) {
        if (EmptyUtils.isEmpty(tuiJian) || EmptyUtils.isEmpty(tuiJian.list)) {
            return;
        }
        // A span of 1 with horizontal orientation gives a single row that scrolls sideways.
        GridLayoutManager manager = new GridLayoutManager(this, 1, GridLayoutManager.HORIZONTAL, false);
        tuiJianList.setLayoutManager(manager);
        final TuijianAdapter adapter = new TuijianAdapter(0);
        tuiJianList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(int position, long itemId) {
                // In video mode with the player reporting state 2, the mode button is clicked
                // first, which moves the course to the audio player before the target page opens.
                if (playMode == 0 && EmptyUtils.isNotEmpty(top_laoyu_video_mode.getCurrentPlayer())
                        && 2 == top_laoyu_video_mode.getCurrentPlayer().getCurrentState()) {
                    asav_ll_change_play_mode.performClick();
                }
                GetLaoYuTuiJianData.GetLaoYuTuiJianResponse.LaoYuTuiJianBean bean = (GetLaoYuTuiJianData.GetLaoYuTuiJianResponse.LaoYuTuiJianBean) adapter.getItem(position);
                HashMap<String, Object> map = new HashMap<>();
                map.put("targetName", bean.targetName);
                map.put("title", bean.title);
                CommonUtils.openTargetPage(StudyAudioVideoActivity.this, bean.targetId, bean.targetType, map);
            }
        });
        adapter.setItems(tuiJian.list);
        tuiJianList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateTuiJianScrollbar();
            }
        });
        tuiJianList.post(new Runnable() {
            @Override
            public void run() {
                updateTuiJianScrollbar();
                if (scrollbarLayout.isShown()) {
                    tuiJianShowAnim.start();
                } else {
                    tuiJianShowAnimShort.start();
                }
            }
        });
        ((AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer()).setLaoYuTuijianListener(new LaoYuTuijianListener() {
            @Override
            public void onShow() {
                new TuiJianShareHelper(StudyAudioVideoActivity.this, (AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer()).show();
            }

            @Override
            public void onDismiss() {
                TuiJianShareHelper.dismissDialog();
            }

            @Override
            public boolean isShowing() {
                return TuiJianShareHelper.isDialogShowing();
            }
        });
    }

    /**
     * Animation target called on every frame by the TuiJianHeight animators; it only rewrites the
     * strip's layout height.
     */
    public void setTuiJianHeight(int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tuiJianRoot.getLayoutParams();
        layoutParams.height = height;
        tuiJianRoot.setLayoutParams(layoutParams);
    }

    /**
     * Maps the list's horizontal scroll metrics onto a 48dp track: thumb width = extent*bar/range
     * and left margin = offset*bar/range. Example with bar 144px, range 1000, extent 400 and
     * offset 300: width 57px and margin 43px after integer division. A range of 0 means nothing is
     * laid out yet. A range equal to extent means everything fits, so the track is hidden.
     */
    private void updateTuiJianScrollbar() {
        int bar = CommonUtils.dp2px(48);
        int range = tuiJianList.computeHorizontalScrollRange();
        if (range == 0) {
            return;
        }
        int extent = tuiJianList.computeHorizontalScrollExtent();
        if (range == extent) {
            scrollbarLayout.setVisibility(View.GONE);
        } else {
            scrollbarLayout.setVisibility(View.VISIBLE);
        }
        int offset = tuiJianList.computeHorizontalScrollOffset();
        int scrollbarWidth = extent * bar / range;
        int scrollbarOffset = offset * bar / range;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) scrollbarThumb.getLayoutParams();
        layoutParams.width = scrollbarWidth;
        layoutParams.leftMargin = scrollbarOffset;
        scrollbarThumb.setLayoutParams(layoutParams);
    }

    @Override
    public void onDownloadStateUpdate(VideoDownloadInfo info) {
        if (info.getAlbumType() == 10 && info.getAlbumId() == albumId) {
            VideoDownloadInfo.DownloadState state = info.getDownloadState();
            if (info.isInDownloadingList()) {
                downloadingSizes.put(info.getVideoId(), info.getFileSize());
                onDownloadingInfosUpdate();
                if (downloadPanel != null) {
                    downloadPanel.updateDownloadingInfos(downloadingSizes, audioDownloadingInfos);
                }
            } else {
                // After removal, COMPLETED refreshes the downloaded list and the course rows, and
                // any other state sets the panel to state 2. The panel list is refreshed for every
                // matching event.
                if (downloadingSizes.get(info.getVideoId()) != null && downloadingSizes.get(info.getVideoId()) > 0) {
                    downloadingSizes.remove(info.getVideoId());
                    onDownloadingInfosUpdate();
                    if (downloadPanel != null) {
                        downloadPanel.updateDownloadingInfos(downloadingSizes, audioDownloadingInfos);
                    }
                    if (VideoDownloadInfo.DownloadState.COMPLETED == state) {
                        if (downloadPanel != null) {
                            downloadPanel.refreshDownloaded(true);
                        }
                        if (audioVideoAdapter != null) {
                            audioVideoAdapter.notifyDataSetChanged();
                        }
                    } else {
                        if (downloadPanel != null) {
                            downloadPanel.showState(2);
                        }
                    }
                }
            }
            if (downloadPanel != null) {
                downloadPanel.refreshList();
            }
        }
    }

    /**
     * Shows empty-view state 3 while loading. Success posts 100, and failure posts -100, which
     * shows state 4 with the refresh button. The cached audio is read inside the callback, so
     * processCourseGroups sees it together with the detail.
     */
    private void loadAlbumDetail() {
        emptyView.setState(3);
        addRequest(ApiClient.getInstance().getVideoAudioDetail(albumRequest, new BaseRequest.BaseResponseListener<GetVideoAudioDetailData.GetVideoAudioDetailResponse>() {
            @Override
            public void onResponse(BaseRequestData dataRequest, int status, String message, BaseResponse<GetVideoAudioDetailData.GetVideoAudioDetailResponse> response) {
                if (status == 0) {
                    albumDetail = response.data;
                    downloadedMusic = AlbumMusicStore.getInstance().getCachedMusics(albumId);
                    mHandler.sendEmptyMessage(100);
                } else {
                    mHandler.sendEmptyMessage(-100);
                }
            }
        }));
    }

    /**
     * Reads albumDetail.groups, which is set before loadSalesFeature triggers this call. Shares
     * are paired with courses by position across all groups, and a locked course uses up a share
     * without keeping it. Example with shares s0, s1, s2 and courses A, B (locked), C, D: A gets
     * s0, s1 is skipped with B, C gets s2 and D gets nothing. Once the shares run out, each
     * remaining group breaks at its first course.
     */
    private void loadShareList() {
        GetShareListData data = new GetShareListData();
        data.albumId = albumId;
        data.shareType = "MIXED";
        addRequest(ApiClient.getInstance().getShareList(data, new BaseRequest.BaseResponseListener<GetShareListData.ShareListResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String message, BaseResponse<GetShareListData.ShareListResponse> response) {
                if (status == 0) {
                    if (response == null || response.data == null || response.data.shares == null) {
                        return;
                    }
                    shareCourses = new ArrayList<GetVideoAudioDetailData.AudioVideoCourse>();
                    shareInfoMap = new HashMap<Long, GetShareListData.ShareListBean>();
                    if (EmptyUtils.isNotEmpty(response.data.shares)) {
                        // Only the first share's free flag is kept; it decides whether the
                        // fallback share carries the audio url.
                        firstShareFree = response.data.shares.get(0).isFree;
                    }
                    int shareIndex = 0;
                    for (GetVideoAudioDetailData.CourseGroup group : albumDetail.groups) {
                        ArrayList<GetVideoAudioDetailData.AudioVideoCourse> courses = group.courses;
                        for (GetVideoAudioDetailData.AudioVideoCourse course : courses) {
                            // shareIndex advances for locked courses too, which keeps the pairing
                            // aligned with the full course order.
                            if (shareIndex < response.data.shares.size()) {
                                if (!course.isLocked) {
                                    shareCourses.add(course);
                                    shareInfoMap.put(course.id, response.data.shares.get(shareIndex));
                                }
                                shareIndex++;
                            } else {
                                break;
                            }
                        }
                    }
                }
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.study_progress_zhengshu: //证书
                ShareStudyProgressActivity.startShareStudyProgressActivity(StudyAudioVideoActivity.this, albumId);
                break;
            case R.id.asav_ll_change_play_mode: //切换播放模式
                if (playMode == 0) {
                    switchPlayMode(1, true);
                } else {
                    switchPlayMode(0, true);
                }
                break;
            case R.id.last_study_back_root: //上次播放
                // Scrolls to the group row with a negative top offset of selectCourseIndex rows of
                // 80dp, so the course inside the expanded group lands near the top; index 3 gives
                // -240dp. After the 300 ms scroll, a check at 350 ms jumps there directly if the
                // smooth scroll did not reach the group.
                listView.smoothScrollToPositionFromTop(selectGroupIndex, -selectCourseIndex * CommonUtils.dp2px(80), 300);
                listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (listView.getFirstVisiblePosition() != selectGroupIndex) {
                            listView.setSelectionFromTop(selectGroupIndex, -selectCourseIndex * CommonUtils.dp2px(80));
                        }
                    }
                }, 350);
                break;
            case R.id.asa_try_sign: //返回
                onBackPressed();
                break;
        }
    }

    /**
     * Returns early only when asked to start playback in the mode that is already active. With
     * startPlay false, as onAlbumDetailLoaded calls it, the button (through message 101) and the
     * player's audio flag are always reapplied. With startPlay, entering mode 1 moves the selected
     * course to the audio player and entering mode 0 moves it back to video.
     */
    private void switchPlayMode(int mode, boolean startPlay) {
        if (playMode == mode && startPlay) {
            return;
        }
        playMode = mode;
        mHandler.sendEmptyMessage(101);
        AliLaoYuVideoPlayer player = (AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer();
        if (playMode == 1) {
            if (EmptyUtils.isNotEmpty(player)) {
                player.setAudioMode(true, false);
            }
        } else if (playMode == 0) {
            if (EmptyUtils.isNotEmpty(player)) {
                player.setAudioMode(false, false);
            }
        }
        if (startPlay) {
            if (playMode == 1) {
                playVideoCourse();
            } else if (playMode == 0) {
                playAudioCourse();
            }
        }
        audioVideoAdapter.notifyDataSetChanged();
    }

    /**
     * Leaving audio mode: it acts only when the audio player's current music is the selected
     * course. If that audio is still the one playing, the course is started as video, and when the
     * audio was not playing, changeMode true makes the video prepare without starting. Otherwise
     * the audio service is stopped and playStarted is reset to true.
     */
    private void playAudioCourse() {
        GetVideoAudioDetailData.AudioVideoCourse musicCourse = courseById.get(selectCourseId);
        if (EmptyUtils.isNotEmpty(musicCourse)) {
            MusicInfo music = AudioPlayerManager.getCurrentMusic();
            if (EmptyUtils.isNotEmpty(music) && music.courseId == musicCourse.id) {
                playStarted = AudioPlayerManager.isPlaying();
                if (CommonUtils.isCurrentAudioPlaying(musicCourse.audio.url, musicCourse.audio.courseId)) {
                    videoModePlayLogic(musicCourse, !playStarted);
                } else {
                    stopAudioService();
                    playStarted = true;
                }
            }
        }
    }

    /**
     * Entering audio mode: it acts only when the player holds this course's video. The video is
     * paused, released and stopped, then the unlocked-course playlist starts at the selected
     * course. When the player was in state 5 or playback was not marked started, the audio is set
     * to open paused.
     */
    private void playVideoCourse() {
        AliLaoYuVideoPlayer laoyuPlayer = (AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer();
        GetVideoAudioDetailData.AudioVideoCourse musicCourse = courseById.get(selectCourseId);
        if (EmptyUtils.isNotEmpty(musicCourse) && CommonUtils.isSameVideo(laoyuPlayer, musicCourse.videoId, musicCourse.id)) {
            int state = laoyuPlayer.getCurrentState();
            AliVideoManagers.onPause();
            AliVideoManagers.releaseAllVideos();
            laoyuPlayer.stopVideo();
            if (5 == state || !playStarted) {
                AudioPlayerManager.setStartPaused(true);
            }
            AudioPlayerManager.playList(musicInfoArrayList, getPlayPos(musicInfoArrayList, selectCourseId));
        }
    }

    /**
     * The button always offers the other mode. In audio mode (1) it shows the video icon and a
     * return-to-video label.
     */
    private void updatePlayModeButton() {
        if (playMode == 1) {
            playModeIcon.setImageResource(R.drawable.icon_av_tab_video_select);
            playModeText.setText("返回视频模式");
        } else if (playMode == 0) {
            playModeIcon.setImageResource(R.drawable.icon_av_tab_audio_select);
            playModeText.setText("切换音频模式");
        }
    }

    /**
     * The badge shows the sum of both maps, so 2 video and 1 audio downloads show 3. At 0 the
     * badge becomes INVISIBLE and keeps its space. The panel receives the two counts separately.
     */
    public void onDownloadingInfosUpdate() {
        if (downloadingSizes.size() > 0 || audioDownloadingInfos.size() > 0) {
            String st = String.valueOf(downloadingSizes.size() + audioDownloadingInfos.size());
            downloadCountText.setText(st);
            downloadCountText.setVisibility(View.VISIBLE);
        } else {
            downloadCountText.setVisibility(View.INVISIBLE);
        }
        if (downloadPanel != null) {
            downloadPanel.updateDownloadCount(audioDownloadingInfos.size(), downloadingSizes.size());
        }
    }

    /**
     * Called from the player's start icon. In audio mode it restarts the playlist at the selected
     * course; in video mode it requests auth and plays the course as video.
     */
    private void resumePlayback() {
        GetVideoAudioDetailData.AudioVideoCourse currentMusicCourse = courseById.get(selectCourseId);
        if (EmptyUtils.isNotEmpty(currentMusicCourse)) {
            if (playMode == 1) {
                AudioPlayerManager.playList(musicInfoArrayList, getPlayPos(musicInfoArrayList, selectCourseId));
            } else if (playMode == 0) {
                videoModePlayLogic(currentMusicCourse, false);
            }
        }
    }

    /**
     * Runs on message 100, and the order of its steps matters. processCourseGroups must fill the
     * indexes and the selection before the player setup, which reads courseById and
     * selectCourseId, and before the adapter, switchPlayMode and refreshPlayerInfo.
     * loadSalesFeature comes last, and its request chain ends in message 107.
     */
    private void onAlbumDetailLoaded() {
        if (EmptyUtils.isEmpty(albumDetail)) {
            return;
        }
        isTry = albumDetail.showFreeTip;
        if (isTry) { //显示试学
            titleText.setText("试学课程");
            tryRoot.setVisibility(View.VISIBLE);
        } else { //显示返回
            titleText.setText("课程列表");
            tryRoot.setVisibility(View.GONE);
        }

        // 显示底线
        View footer = View.inflate(this, R.layout.bottom_dixian_footer, null);
        TextView textView = (TextView) footer.findViewById(R.id.saff_tv_footer);
        // The footer text is limited to the screen width minus 120dp. A non-empty showTip replaces
        // the default text.
        listView.addFooterView(footer);
        textView.setMaxWidth(CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(120));
        if (EmptyUtils.isEmpty(albumDetail.showTip)) {
            textView.setText("我是有底线的");
        } else {
            textView.setText(albumDetail.showTip);
        }

        processCourseGroups();
        AliLaoYuVideoPlayer player = (AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer();
        if (EmptyUtils.isNotEmpty(player)) {
            GetVideoAudioDetailData.AudioVideoCourse currentCourse = courseById.get(selectCourseId);
            VideoPlayerSettingBean videoPlayerSettingBean = new VideoPlayerSettingBean();
            videoPlayerSettingBean.url = albumDetail.coverUrl;
            // With no selected course, the album shareUrl is used as the cover; otherwise the
            // course's audio cover is used.
            videoPlayerSettingBean.cover = EmptyUtils.isEmpty(currentCourse) ? albumDetail.shareUrl : currentCourse.audio.cover;
            videoPlayerSettingBean.haveAudioFile = true;
            videoPlayerSettingBean.isTouchWiget = true;
            videoPlayerSettingBean.isTouchWigetFull = true;
            CommonUtils.setupVideoPlayer(player, videoPlayerSettingBean);
            GetVideoAudioDetailData.AudioVideoCourse markedCourse = courseById.get(albumDetail.markedCourseId);
            if (EmptyUtils.isNotEmpty(markedCourse)) {
                player.setLastResumeText(markedCourse.title);
            }
            // Null play data leaves the player without a video until a course is chosen, so its
            // start icon falls through to resumePlayback below.
            player.setPlayData(null, false);

            bindModeListener(player);
            player.setAliUpdateCompleteUiListener(new AliVideoUpdateListener() {
                @Override
                public void onCompleteShown() {

                }

                @Override
                public UpdateCompleteBean getCompleteBean() {
                    return null;
                }

                @Override
                public void onPlayNext() {

                }

                @Override
                public void onShare() {
                    shareCurrentCourse();
                }
            });

            player.setVideoAllCallBack(new VideoAllCallBack() {
                @Override
                public void onClickStartIcon(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                    super.onClickStartIcon(listBean, nness);
                    resumePlayback();
                }
            });
        }

        audioVideoAdapter.setResponse(albumDetail);
        // Groups can collapse and expand only when there are two or more of them.
        if (albumDetail.groups.size() > 1) {
            audioVideoAdapter.setExpandable(true);
        } else {
            audioVideoAdapter.setExpandable(false);
        }
        audioVideoAdapter.replaceItems(albumDetail.groups);

        // Delayed 300 ms so that the adapter's rows exist before jumping to the selected course,
        // using the same 80dp row offset as the back button.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelectionFromTop(selectGroupIndex, -selectCourseIndex * CommonUtils.dp2px(80));
            }
        }, 300);
        // Applies the mode that processCourseGroups may have forced without starting playback, so
        // the button label and the player's audio flag match it.
        switchPlayMode(playMode, false);
        refreshPlayerInfo();
        // In audio mode the recommendation strip starts at once; in video mode it waits for
        // onShowRecommend.
        if (playMode == 1) {
            startTuiJianAnimations();
        }
        loadSalesFeature();
    }

    /**
     * Dispatches the codes posted by the network callbacks: 100 and -100 for the detail result,
     * 101 for the mode button, 102 when play auth is ready, 108 for progress and 107 once the
     * sales and PDF requests are done. Code 5 is the one onPlayPauseClick sends through uiHandler.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                onAlbumDetailLoaded();
                break;
            case -100:
                emptyView.setState(4);
                break;
            case 101:
                updatePlayModeButton();
                break;
            case 102:
                // Builds the player data from currentCourse, whose playAuth the auth response has
                // just written, and reinstalls every player listener for that course.
                if (EmptyUtils.isNotEmpty(currentCourse)) {
                    boolean changeMode = (boolean) msg.obj;
                    GetVideoDetailData.VideoDetail.ListBean bean = new GetVideoDetailData.VideoDetail.ListBean();
                    bean.videoId = currentCourse.videoId;
                    bean.playAuth = currentCourse.playAuth;
                    bean.audioCourseId = currentCourse.id;
                    bean.audioLaoYualbumTitle = currentCourse.audio.albumTitle;
                    bean.audioLaoYucourseTitle = currentCourse.audio.courseTitle;
                    bean.lastOpSubTitle = currentCourse.audio.albumTitle;
                    bean.lastOpTitle = currentCourse.audio.courseTitle;

                    bean.audioLaoYuUrl = currentCourse.audio.url;

                    bean.lastOpType = "VIDEOAUDIO";
                    bean.lastOpCover = albumDetail.shareUrl;
                    bean.lastOpId = albumId;
                    AliLaoYuVideoPlayer player = (AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer();
                    if (EmptyUtils.isNotEmpty(player)) {
                        VideoPlayerSettingBean videoPlayerSettingBean = new VideoPlayerSettingBean();
                        videoPlayerSettingBean.url = albumDetail.coverUrl;
                        videoPlayerSettingBean.cover = currentCourse.audio.cover;
                        videoPlayerSettingBean.haveAudioFile = true;
                        videoPlayerSettingBean.isTouchWiget = true;
                        videoPlayerSettingBean.isTouchWigetFull = true;
                        CommonUtils.setupVideoPlayer(player, videoPlayerSettingBean);
                        // changeMode true, used when leaving paused audio, makes the player
                        // prepare the video without starting it.
                        player.setStartAfterPrepared(!changeMode);
                        player.setPlayData(bean, true);
                        bindModeListener(player);
                        player.setAliUpdateCompleteUiListener(new AliVideoUpdateListener() {
                            @Override
                            public void onCompleteShown() {

                            }

                            @Override
                            public UpdateCompleteBean getCompleteBean() {
                                UpdateCompleteBean bean = new UpdateCompleteBean();
                                // isLastIndex is true when no unlocked course follows. With 5 ids
                                // and the selection at index 4, 4+1 >= 5.
                                int index = courseIdList.indexOf(selectCourseId);
                                boolean isLast = (index + 1) >= courseIdList.size();
                                bean.isLastIndex = isLast;
                                bean.isHasBought = true;
                                return bean;
                            }

                            @Override
                            public void onPlayNext() {
                                // Plays the next unlocked course in list order through
                                // videoModePlayLogic without a mode change.
                                int index = courseIdList.indexOf(selectCourseId);
                                GetVideoAudioDetailData.AudioVideoCourse audioVideoCourse =
                                        courseById.get(courseIdList.get((index + 1)));
                                if (!EmptyUtils.isNotEmpty(audioVideoCourse)) {
                                    return;
                                }
                                videoModePlayLogic(audioVideoCourse, false);
                            }

                            @Override
                            public void onShare() {
                                shareCurrentCourse();
                            }
                        });

                        player.setVideoAllCallBack(new VideoAllCallBack() {

                            @Override
                            public void onPlayStart(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                // Marks the course as started with the session, then broadcasts
                                // the study-start action, which StudyReceiver turns into a mark
                                // and a progress update.
                                playStarted = true;
                                refreshCourseList();
                                UserSession.getInstance().markLaoYuMixed(currentCourse.id, "START");
                                Intent intent = new Intent();
                                intent.setAction("com.welrovex.jdxk.startstudy");
                                intent.putExtra("type", "LAOYU");
                                intent.putExtra("courseId", currentCourse.id);
                                intent.putExtra("albumId", albumId);
                                sendBroadcast(intent);
                            }

                            @Override
                            public void onClickResume(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                playStarted = true;
                                refreshCourseList();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(true, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                                // A study record is uploaded on every resume, in addition to the
                                // one sent when a course is requested.
                                uploadStudyRecord();
                            }

                            @Override
                            public void onClickResumeFullscreen(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                playStarted = true;
                                refreshCourseList();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(true, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                                uploadStudyRecord();
                            }

                            @Override
                            public void onClickPause(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                refreshCourseList();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(false, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                            }

                            @Override
                            public void onClickPauseFullscreen(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                refreshCourseList();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(false, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                            }

                            @Override
                            public void onAutoComplete(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                // Completion, error and stop all release the gesture helper;
                                // onPlayerReady creates a new one for the next video.
                                releaseVideoHelper();
                                refreshCourseList();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(false, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                    EventTracker.trackPlayComplete("视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                            }

                            @Override
                            public void onPlayError(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                releaseVideoHelper();
                                refreshCourseList();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(false, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                            }

                            @Override
                            public void onPlayStop(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                super.onPlayStop(listBean, nness);
                                releaseVideoHelper();
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackPlayState(false, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                            }

                            @Override
                            public void onSeek(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                super.onSeek(listBean, nness);
                                // Indexes 1 and 2 of nness hold progress and max. The direction
                                // label is chosen by comparing max with progress.
                                int progress = (int) nness[1];
                                int max = (int) nness[2];
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackSeek("视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle,
                                            progress, max > progress ? "快进" : "回退");
                                }
                            }

                            @Override
                            public void onSeekFullscreen(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                super.onSeekFullscreen(listBean, nness);
                                int progress = (int) nness[1];
                                int max = (int) nness[2];
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackSeek("视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle,
                                            progress, max > progress ? "快进" : "回退");
                                }
                            }

                            @Override
                            public void onClickStartIcon(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                super.onClickStartIcon(listBean, nness);
                                // Only when the player has no data loaded is the selected course
                                // started from here.
                                if (EmptyUtils.isEmpty(listBean)) {
                                    resumePlayback();
                                }
                            }

                            @Override
                            public void onShowRecommend(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                refreshCourseList();
                                // The recommendation strip is cycled when the player asks for
                                // recommendations.
                                startTuiJianAnimations();
                            }

                            @Override
                            public void onPlayerReady(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                super.onPlayerReady(listBean, nness);
                                // nness[0] is cast to the player the gestures bind to. The helper
                                // is created disabled and then enabled unless the screen is
                                // locked.
                                bindVideoHelper((AliLaoYuVideoPlayer) nness[0]);
                                showVideoHelper();
                            }

                            @Override
                            public void onQuitFullscreen(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                super.onQuitFullscreen(listBean, nness);
                                // Leaving full screen also releases the lock and enables the
                                // gestures again.
                                if (screenLocked) {
                                    screenLocked = false;
                                    if (videoGestureHelper != null) {
                                        videoGestureHelper.setEnable(true);
                                    }
                                }
                            }

                            @Override
                            public void onFirstPlay(GetVideoDetailData.VideoDetail.ListBean listBean, Object... nness) {
                                super.onFirstPlay(listBean, nness);
                                if (EmptyUtils.isNotEmpty(listBean)) {
                                    EventTracker.trackAudioPlay(albumId, seriesId, packageId, listBean.audioCourseId, listBean.audioLaoYualbumTitle, isTry);
                                    EventTracker.trackPlayState(true, "视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                    EventTracker.trackPlayStart("视频", listBean.audioLaoYualbumTitle, listBean.audioLaoYucourseTitle);
                                }
                            }
                        });
                        // Lets the player open, close and query the share dialog for the current
                        // course.
                        player.setAliSelectWorkListener(new SelectWorkListener() {
                            @Override
                            public void dismissSelectWork() {
                                AudioVideoShareHelper.dismissDialog();
                            }

                            @Override
                            public void onSelectWork() {
                                new AudioVideoShareHelper(StudyAudioVideoActivity.this, (AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer()).show();
                            }

                            @Override
                            public boolean isSelectWorkShowing() {
                                return AudioVideoShareHelper.isDialogShowing();
                            }
                        });
                        // Locking disables the swipe gestures and unlocking enables them again.
                        player.setLockClickListener(new LockClickListener() {
                            @Override
                            public void onLockClick(View lock, boolean isLock) {
                                screenLocked = isLock;
                                if (videoGestureHelper != null) {
                                    videoGestureHelper.setEnable(!isLock);
                                }
                            }
                        });
                        // Everything is set up before this call, so the callbacks above are in
                        // place for the first state change.
                        player.togglePlay(false);
                    }
                }
                break;
            case 5:
                // Play/pause from the audio-mode controls. If the selected course's audio is the
                // current one, a nonzero play state is toggled; otherwise the playlist restarts at
                // the selected course, provided it is not empty.
                GetVideoAudioDetailData.AudioVideoCourse course = courseById.get(selectCourseId);
                if (EmptyUtils.isNotEmpty(course)) {
                    if (CommonUtils.isCurrentAudioPlaying(course.audio.url, course.audio.courseId)) {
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
            case 108:

                // Always a server-based refresh, so certFlag is read from the latest progress.
                refreshStudyProgress(0, true);
                break;
            case 107:
                // Reached after the PDF request finishes, which itself follows the sales request,
                // so both results are known here; state 2 is then set on the empty view.
                showBottomButtons();
                emptyView.setState(2);
                break;
        }
    }

    /**
     * With no course played yet, only the album id and type are sent.
     */
    private void uploadStudyRecord() {
        GetStudyRecordUploadData data = new GetStudyRecordUploadData();
        data.targetType = "MIXED";
        data.albumId = albumId;
        if (EmptyUtils.isNotEmpty(currentCourse)) {
            data.courseId = currentCourse.id;
        }
        UserSession.getInstance().uploadStudyRecord(data);
    }

    /**
     * Builds every index from albumDetail.groups. Unlocked courses go into musicInfoArrayList,
     * courseById, courseIdList and courseList in the same order, while arrayListSparseArray and
     * LaoYuSelectFullList take all courses. The selection is picked in priority order: the course
     * whose audio is playing right now, which forces audio mode; then the server-marked course;
     * then the first course of the first group if it is unlocked. The chosen group is expanded and
     * its indexes are stored for scrolling.
     */
    private void processCourseGroups() {
        ArrayList<GetVideoAudioDetailData.CourseGroup> groups = albumDetail.groups;
        if (EmptyUtils.isEmpty(groups)) {
            return;
        }
        if (EmptyUtils.isNotEmpty(downloadedMusic)) {
            for (int i = 0; i < downloadedMusic.size(); i++) {
                MusicInfo info = downloadedMusic.get(i);
                File file = AudioFileUtils.getAudioFile(info.url, info.courseId);
                // 用地址和保存路径算出下载任务的 id 作为 key
                int downloadId = com.liulishuo.filedownloader.h.f.b(info.url, file.getAbsolutePath());
                String key = String.valueOf(downloadId);
                // Each cached audio file is counted in audioDownloadingInfos under that key.
                audioDownloadingInfos.put(key, new Long(info.size));
            }
        }

        boolean selected = false;
        for (int i = 0; i < groups.size(); i++) {
            GetVideoAudioDetailData.CourseGroup group = groups.get(i);
            //选出当前播放的课程
            ArrayList<GetVideoAudioDetailData.AudioVideoCourse> list = group.courses;
            if (EmptyUtils.isEmpty(list)) {
                continue;
            }
            ArrayList<Long> courseIds = new ArrayList<>();
            for (int ii = 0; ii < list.size(); ii++) {
                GetVideoAudioDetailData.AudioVideoCourse course = list.get(ii);
                if (!course.isLocked) {
                    course.groupIndex = i;
                    course.groupTitle = group.title;
                    course.courseIndex = ii;
                    musicInfoArrayList.add(course.audio);
                    courseById.put(course.id, course);
                    courseIdList.add(course.id);
                    courseList.add(course);
                    // Videos of unlocked courses that are still downloading are counted with their
                    // file size.
                    if (AccountManager.getInstance().isDownloading(course.videoId)) {
                        downloadingSizes.put(course.videoId, AccountManager.getInstance().downloadInfoMap.get(course.videoId).getFileSize());
                    }
                }
                // The audio flags are set on every course, locked ones included.
                course.audio.isOnlyAudio = albumDetail.onlyVideo;
                course.audio.albumType = "LAOYU";
                courseIds.add(course.id);
                LaoYuSelectFullList.add(course);
                // Only the first match counts: audio must be active (nonzero state) for an
                // unlocked course whose url matches case-insensitively and whose course id
                // matches.
                if (!selected && AudioPlayerManager.getPlayState() != 0
                        && EmptyUtils.isNotEmpty(AudioPlayerManager.getCurrentMusic())
                        && !course.isLocked
                        && EmptyUtils.isNotEmpty(course.audio)
                        && AudioPlayerManager.getCurrentMusic().
                        url.equalsIgnoreCase(course.audio.url) &&
                        AudioPlayerManager.getCurrentMusic().courseId == course.audio.courseId) {
                    selected = true;
                    playMode = 1;
                    selectCourseId = course.id;
                    group.isExpand = true;
                    selectGroupIndex = i;
                    selectCourseIndex = ii;
                } else if (!selected && course.id == albumDetail.markedCourseId && !course.isLocked) {
                    //找到云端标记
                    selected = true;
                    selectCourseId = course.id;
                    group.isExpand = true;
                    selectGroupIndex = i;
                    selectCourseIndex = ii;
                }
            }
            arrayListSparseArray.put(i, courseIds);
        }
        if (!selected) {//未选中时，第一组的第一节课未锁则默认选中
            // When the first group has no courses or its first course is locked, selectCourseId
            // stays -1 and both indexes stay 0.
            GetVideoAudioDetailData.CourseGroup group = groups.get(0);
            ArrayList<GetVideoAudioDetailData.AudioVideoCourse> list = group.courses;
            if (EmptyUtils.isNotEmpty(list)) {
                GetVideoAudioDetailData.AudioVideoCourse course = list.get(0);
                if (!course.isLocked) {
                    selectCourseId = course.id;
                    group.isExpand = true;
                    selectGroupIndex = 0;
                    selectCourseIndex = 0;
                }
            }
        }
        // Updates the badge with the sizes seeded above.
        onDownloadingInfosUpdate();
    }

    // 未购显示单个浮动入口，已购显示底部栏
    private void showBottomButtons() {
        // Every entry starts hidden, and only those with data are shown below.
        popupLayout.setVisibility(View.GONE);
        bottomRoot.setVisibility(View.GONE);
        giftLayout.setVisibility(View.GONE);
        groupLayout.setVisibility(View.GONE);
        pdfLayout.setVisibility(View.GONE);
        inviteLayout.setVisibility(View.GONE);
        // A gift entry needs a title, an icon and a url, all non-empty.
        if (salesFeature != null && salesFeature.present
                != null && !TextUtils.isEmpty(salesFeature.present.title)
                && !TextUtils.isEmpty(salesFeature.present.icon)
                && !TextUtils.isEmpty(salesFeature.present.url)) {
            hasGift = true;
            if (salesFeature.present.badge) {
                giftIcon.setVisibility(View.VISIBLE);
            } else {
                giftIcon.setVisibility(View.GONE);
            }
        }
        if (EmptyUtils.isNotEmpty(albumDetail.serviceGroupURL)) { //班级服务群
            hasGroup = true;
        }
        if (EmptyUtils.isNotEmpty(pdfList) && EmptyUtils.isNotEmpty(pdfList.list)) {
            hasPdf = true;
        }
        // Invite depends only on the sales feature flag, while the other flags depend on their own
        // data.
        hasInvite = salesFeature != null && salesFeature.inviteFriendToLearn;
        // An unbought album gets a single floating entry, chosen in the order gift, class group,
        // course material. Invite is not offered to it.
        if (!albumDetail.hasBought) { //未购,显示单个入口
            if (hasGift) { //显示赠送好友
                popupText.setText(salesFeature.present.title);
                Glide.with(this).load(salesFeature.present.icon).into(popupIcon);
                if (salesFeature.present.badge) {
                    popupPoint.setVisibility(View.VISIBLE);
                } else {
                    popupPoint.setVisibility(View.GONE);
                }
                popupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGiftFriend();
                    }
                });
                popupLayout.setVisibility(View.VISIBLE);
            } else if (hasGroup) { //显示班级群
                popupText.setText("班级群");
                popupIcon.setImageResource(R.drawable.study_bottom_group);
                popupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openClassGroup();
                    }
                });
                popupLayout.setVisibility(View.VISIBLE);
            } else if (hasPdf) { //显示资料
                popupText.setText("课程资料");
                popupIcon.setImageResource(R.drawable.study_bottom_pdffile);
                popupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPdfList();
                    }
                });
                popupLayout.setVisibility(View.VISIBLE);
            }
        } else { //已购,显示底部栏
            // Index 1 of minMargins is raised to the 49dp bar height, and the play window is laid
            // out again.
            minMargins[1] = CommonUtils.dp2px(49);
            layoutPlayWindow();
            if (hasGift) { //显示赠送好友
                giftLayout.setVisibility(android.view.View.VISIBLE);
                giftLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openGiftFriend();
                    }
                });
            }
            if (hasGroup) { //显示班级群
                groupLayout.setVisibility(android.view.View.VISIBLE);
                groupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openClassGroup();
                    }
                });
            }
            if (hasPdf) { //显示资料
                pdfLayout.setVisibility(android.view.View.VISIBLE);
                pdfLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPdfList();
                    }
                });
            }
            if (hasInvite) {
                inviteLayout.setVisibility(android.view.View.VISIBLE);
                inviteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The invite dialog opens only after loadShareList has built both share
                        // collections; before that, tapping does nothing.
                        if (shareInfoMap != null && shareCourses != null) {
                            CourseShareDialog shareDialog = new CourseShareDialog(StudyAudioVideoActivity.this,
                                    shareCourses, shareInfoMap, albumDetail.markedCourseId,
                                    albumDetail.shareUrl, albumId, albumDetail.title, playMode == 0 ? "VIDEO" : "AUDIO");
                            shareDialog.show();
                        }
                    }
                });
            }

            introduceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CourseDetailActivity.startCourseDetailActivity(StudyAudioVideoActivity.this, albumId);
                }
            });
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel is created on the first tap and shown again on later taps. The
                    // mode and both download maps are pushed on every tap.
                    if (downloadPanel == null) {
                        downloadPanel = new DownloadPanel(StudyAudioVideoActivity.this,
                                new DownloadPanel.DownloadPanelParams(albumDetail));
                        downloadPanel.setData(courseList, musicInfoArrayList);
                        downloadPanel.show();
                    } else {
                        downloadPanel.showAgain();
                    }
                    downloadPanel.setPlayMode(playMode);
                    downloadPanel.updateDownloadingInfos(downloadingSizes, audioDownloadingInfos);
                    onDownloadingInfosUpdate();
                }
            });
            bottomRoot.setVisibility(View.VISIBLE);
            // The space footer exists only for bought albums, and checkFooterVisibility returns
            // early without it.
            addSpaceFooter();
        }
    }

    /**
     * Scrolling up animates the unbought popup away, since showPopupEntry ends with it GONE, or
     * slides the bought bottom bar away. Nothing happens before the detail has loaded.
     */
    @Override
    public void onScrollUp() {
        super.onScrollUp();
        if (albumDetail != null && !albumDetail.hasBought) {
            if (hasGift || hasGroup || hasPdf) {
                showPopupEntry();
            }
        } else if (albumDetail != null) {
            hideBottomBar();
        }
    }

    @Override
    public void onScrollDown() {
        super.onScrollDown();
        // The popup is brought back on scroll down whenever an unbought album has a floating entry.
        if (albumDetail != null && !albumDetail.hasBought) {
            if (hasGift || hasGroup || hasPdf) {
                hidePopupEntry();
            }
        } else if (albumDetail != null && albumDetail.hasBought) {
            showBottomBar();
        }
    }

    /**
     * Runs only when the opposite animation is not playing and the popup is not already GONE. It
     * animates popupLayout and sets it GONE when the animation ends, which lets the guard in
     * hidePopupEntry pass on the next scroll down.
     */
    private void showPopupEntry() {
        if ((EmptyUtils.isNotEmpty(hidePopupAnim) && hidePopupAnim.isPlaying())
                || popupLayout.getVisibility() == View.GONE) {
            return;
        }
        popupLayout.clearAnimation();
        hidePopupAnim =
                new ExpectAnim().expect(popupLayout).toBe(c_2.a(new int[]{3})).
                        toAnimation().setDuration(300).addEndListener(new com.github.florent37.expectanim.b.a_2() {
                    @Override
                    public void onAnimationEnd(ExpectAnim expectAnim) {
                        popupLayout.setVisibility(View.GONE);
                    }
                }).start();
    }

    /**
     * Skips while its own animation plays or while the popup is VISIBLE. It makes the popup
     * VISIBLE as the animation starts and then animates it into place.
     */
    private void hidePopupEntry() {
        if ((EmptyUtils.isNotEmpty(showPopupAnim) && showPopupAnim.isPlaying())
                || popupLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        showPopupAnim = new ExpectAnim().expect(popupLayout).toBe(c_2.a()).
                toAnimation().setDuration(300).
                addStartListener(new com.github.florent37.expectanim.b.b_2() {
                    @Override
                    public void a(ExpectAnim expectAnim) {
                        if (popupLayout.getVisibility() != View.VISIBLE) {
                            popupLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }).start();
    }

    /**
     * Triggered by scrolling up. The running animation is kept in showBottomAnim, which is the
     * field this guard checks, so repeated scroll events do not restart it.
     */
    private void hideBottomBar() {
        if (EmptyUtils.isNotEmpty(showBottomAnim) && showBottomAnim.isPlaying()) {
            return;
        }
        showBottomAnim = new ExpectAnim().expect(bottomRoot).
                toBe(c_2.a(findViewById(android.R.id.content))).
                toAnimation().setDuration(300).start();
    }

    /**
     * Triggered by scrolling down and by reaching the list end. Its animation is kept in
     * hideBottomAnim, which this guard checks.
     */
    private void showBottomBar() {
        if (EmptyUtils.isNotEmpty(hideBottomAnim) && hideBottomAnim.isPlaying()) {
            return;
        }
        hideBottomAnim = new ExpectAnim().expect(bottomRoot).toBe(c_2.a()).
                toAnimation().setDuration(300).start();
    }

    /**
     * Returned through getMinMargins. Index 1 becomes 49dp once the bottom bar is shown.
     */
    private int[] minMargins = new int[]{
            0, 0
    };

    @Override
    public int[] getMinMargins() {
        return minMargins;
    }

    private void openPdfList() {
        // Reached only from entries shown when hasPdf is true, so pdfList.list is non-empty here.
        PdfListDialog dialog = new PdfListDialog(StudyAudioVideoActivity.this, pdfList.list);
        dialog.show();
    }

    private void openClassGroup() {
        // An empty stored union id means no account binding, so the binding prompt opens instead
        // of the class-group page.
        String wxUnionId = PreferenceHelper.getInstance().getString("last_login", "wxUnionId", "");
        if (EmptyUtils.isEmpty(wxUnionId)) {
            WechatBindHelper wechatBindHelper = new WechatBindHelper(StudyAudioVideoActivity.this);
            wechatBindHelper.show();
        } else {
            CommonBrowseActivity.startCommonBrowseActivity(StudyAudioVideoActivity.this, albumDetail.serviceGroupURL, "课程班级群");
        }
    }

    private void openGiftFriend() {
        // Users who are not logged in are sent to login, and the gift click is tracked only for
        // logged-in users.
        if (UserSession.getInstance().isLoggedIn()) {
            EventTracker.trackGiftClick("课程列表页", albumDetail.title);
            CommonBrowseActivity.startCommonBrowseActivity(StudyAudioVideoActivity.this, salesFeature.present.url, "赠送好友");
        } else {
            LoginFirstActivity.startLoginFirstActivity(StudyAudioVideoActivity.this);
        }
    }

    /**
     * Connects the player's audio-mode controls to AudioPlayerManager. Each seek handler acts only
     * when this album's audio is current in audio mode, and otherwise does nothing or resets the
     * bar. The seek bar works in percent, from 0 to 100.
     */
    private void bindModeListener(final AliLaoYuVideoPlayer player) {
        player.setAliAudioVideoModeUiListener(new AudioVideoModeUiListener() {
            @Override
            public void onAudioModeClick() {
                switchPlayMode(1, true);
            }

            @Override
            public void onVideoModeClick() {
                switchPlayMode(0, true);
            }

            @Override
            public void onPlayPauseClick() {
                uiHandler.sendEmptyMessage(5);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (isCurrentMusicPlaying(AudioPlayerManager.getCurrentMusic())) {
                        // Example: progress 25 with a duration of 200000 ms gives 50000 ms for the
                        // label. The clamp keeps the label from going past the duration.
                        int duration = (int) AudioPlayerManager.getDuration();
                        int position = progress * duration / 100;
                        if (position > duration) {
                            position = duration;
                        }
                        String time = Util.stringForTime(position);
                        String durationString = Util.stringForTime(duration);
                        player.getVideoCurrentTextView().setText(time);
                        player.showSeekProgress(0f, time,
                                position, durationString, duration, progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (isCurrentMusicPlaying(AudioPlayerManager.getCurrentMusic())) {
                    AudioPlayerManager.beginSeek();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isCurrentMusicPlaying(AudioPlayerManager.getCurrentMusic())) {
                    long totalTimeDuration = AudioPlayerManager.getDuration();
                    // The seek is computed in long arithmetic: 30% of 600000 ms is 180000 ms.
                    AudioPlayerManager.seekTo((totalTimeDuration * seekBar.getProgress()) / 100);
                    AudioPlayerManager.endSeek();
                } else {
                    // The bar is reset to 0 when the current audio does not belong to this album
                    // in audio mode.
                    seekBar.setProgress(0);
                }
                player.dismissSeekProgress();
            }
        });
    }

    /**
     * Does nothing for a missing player. The screen type follows the player's full-screen state at
     * binding time.
     */
    private void bindVideoHelper(final AliLaoYuVideoPlayer player) {
        if (!EmptyUtils.isNotEmpty(player)) {
            return;
        }
        videoGestureHelper = new VideoGestureHelper(this, player);
        videoGestureHelper.setCallback(new VideoGestureHelper.Callback() {
            @Override
            public boolean isRotateEnabled() {
                return player.isRotateEnabled();
            }
        });
        // Created disabled; showVideoHelper enables it once the player is ready.
        videoGestureHelper.setEnable(false);
        videoGestureHelper.setScreenType(player.isFullscreen() ? 1 : 0);
    }

    /**
     * Disables, releases and drops the helper, so later calls and showVideoHelper see null and do
     * nothing.
     */
    private void releaseVideoHelper() {
        if (videoGestureHelper != null) {
            videoGestureHelper.setEnable(false);
            videoGestureHelper.release();
            videoGestureHelper = null;
        }
    }

    private void showVideoHelper() {
        if (videoGestureHelper != null && !screenLocked) {
            videoGestureHelper.setEnable(true);
        }
    }

    private void dismissVideoHelper() {
        if (videoGestureHelper != null) {
            videoGestureHelper.dismiss();
        }
    }

    /**
     * Video playback pauses whenever the activity is paused; onResume calls resume on the same
     * player.
     */
    @Override
    protected void onPause() {
        super.onPause();
        ((AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer()).pausePlayback(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are forwarded to the player only while the activity is resumed.
        if (!isResume) {
            return;
        }
        AliLaoYuVideoPlayer player = (AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer();
        if (EmptyUtils.isNotEmpty(player)) {
            player.onConfigurationChanged(this, newConfig);
        }
    }

    /**
     * The gesture helper is dismissed first. If handleBackPressed returns true, the press only
     * leaves full screen.
     */
    @Override
    public void onBackPressed() {
        dismissVideoHelper();
        if (AliVideoManagers.handleBackPressed((Context) this)) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * When the download panel is open on return, its lists and counts are refreshed, since
     * downloads may have changed meanwhile.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ((AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer()).resume();
        if (downloadPanel != null && DownloadPanel.isShowing()) {
            downloadPanel.refreshList();
            downloadPanel.updateDownloadingInfos(downloadingSizes, audioDownloadingInfos);
            downloadPanel.refreshDownloaded(false);
            if (EmptyUtils.isNotEmpty(audioVideoAdapter)) {
                audioVideoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * On a track change in the audio service, the player and list follow the new track.
     */
    @Override
    public synchronized void updatMetaChange() {
        super.updatMetaChange();
        refreshPlayerInfo();
    }

    /**
     * Buffer progress is forwarded to the player only when this album's audio is current in audio
     * mode. The same gate applies to preparedIng and audioCompletion below.
     */
    @Override
    public void updateBuffer(int percent) {
        super.updateBuffer(percent);
        if (isCurrentMusicPlaying(AudioPlayerManager.getCurrentMusic())) {
            AliLaoYuVideoPlayer player = (AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(player)) {
                player.setBufferProgress(percent);
            }
        }
    }

    @Override
    public void preparedIng(boolean isPrepared) {
        super.preparedIng(isPrepared);
        if (isCurrentMusicPlaying(AudioPlayerManager.getCurrentMusic())) {
            AliLaoYuVideoPlayer player = (AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(player)) {
                player.setPreparing(isPrepared);
            }
        }
    }

    @Override
    public void audioCompletion() {
        super.audioCompletion();
        if (isCurrentMusicPlaying(AudioPlayerManager.getCurrentMusic())) {
            AliLaoYuVideoPlayer player = (AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(player)) {
                player.onAudioCompletion();
            }
        }
    }

    /**
     * Runs only when this album's audio is current in audio mode. It expands the group of that
     * audio, shows the music on the player, registers the tick and progress listeners and redraws
     * the list.
     */
    private void refreshPlayerInfo() {
        MusicInfo music = AudioPlayerManager.getCurrentMusic();
        if (isCurrentMusicPlaying(music)) {
            syncSelectedGroup();
            AliLaoYuVideoPlayer player = (AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(player)) {
                player.setMusicInfo(music);
            }
            AudioPlayerManager.addTimeModeListener(playerCallback);
            AudioPlayerManager.addProgressListener(progressHandler);
            if (EmptyUtils.isNotEmpty(audioVideoAdapter)) {
                audioVideoAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns false before processCourseGroups has filled courseIdList, for audio of locked
     * courses or of other albums, and in video mode.
     */
    private boolean isCurrentMusicPlaying(MusicInfo music) {
        if (AudioPlayerManager.getPlayState() == 0
                || !EmptyUtils.isNotEmpty(music)) {
            return false;
        }
        if (!EmptyUtils.isNotEmpty(courseIdList)) {
            return false;
        }
        //当前音频属于本专辑且处于音频模式
        return courseIdList.contains(music.courseId)
                && playMode == 1;
    }

    /**
     * The player is released and the audio listeners are removed before super.onDestroy. The
     * receiver, the handler thread, the gesture helper, the manager listeners and the static
     * dialogs are cleaned up afterwards.
     */
    @Override
    protected void onDestroy() {
        AliLaoYuVideoPlayer vp = (AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer();
        if (vp.isActive()) {
            vp.release();
        }
        AudioPlayerManager.removeTimeModeListener(playerCallback);
        AudioPlayerManager.removeProgressListener(progressHandler);
        super.onDestroy();
        unregisterStudyReceiver();

        // quitSafely exists from API 18. It lets already queued messages run; older versions fall
        // back to quit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            handlerThread.quitSafely();
        } else {
            handlerThread.quit();
        }
        releaseVideoHelper();
        AccountManager.getInstance().removeListener(this);
        AppStateManager.getInstance().removeListener(this);
        PdfListDialog.release();
        DownloadPanel.destroy();
    }

    /**
     * Moves selectCourseId to whatever is actually playing: the current music's course in audio
     * mode, or the player's ListBean course in video mode. It then expands each group holding that
     * id. Groups are never collapsed here. Adapter items and arrayListSparseArray share indexes
     * because the adapter was filled from albumDetail.groups.
     */
    private void syncSelectedGroup() {
        if (EmptyUtils.isEmpty(audioVideoAdapter)) {
            return;
        }
        List<GetVideoAudioDetailData.CourseGroup> groups = audioVideoAdapter.getItems();
        if (playMode == 1) {
            MusicInfo currentMusic = AudioPlayerManager.getCurrentMusic();
            if (EmptyUtils.isNotEmpty(AudioPlayerManager.getPlaylist()) && EmptyUtils.isNotEmpty(currentMusic)) {
                selectCourseId = currentMusic.courseId;
                for (int i = 0; i < groups.size(); i++) {
                    GetVideoAudioDetailData.CourseGroup group = groups.get(i);
                    ArrayList<Long> courseList = arrayListSparseArray.get(i);
                    if (EmptyUtils.isNotEmpty(courseList) && courseList.contains(currentMusic.courseId)) {
                        group.isExpand = true;
                    }
                }
            }
        } else if (playMode == 0) {
            AliLaoYuVideoPlayer player = (AliLaoYuVideoPlayer) top_laoyu_video_mode.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(player) && EmptyUtils.isNotEmpty(player.getListBean())) {
                GetVideoDetailData.VideoDetail.ListBean listBean = player.getListBean();
                selectCourseId = listBean.audioCourseId;
                for (int i = 0; i < groups.size(); i++) {
                    GetVideoAudioDetailData.CourseGroup group = groups.get(i);
                    ArrayList<Long> courseList = arrayListSparseArray.get(i);
                    if (EmptyUtils.isNotEmpty(courseList) && courseList.contains(listBean.audioCourseId)) {
                        group.isExpand = true;
                    }
                }
            }
        }
    }

    /**
     * Marks the course and counts marked courses across all courses. Example: 4 of 12 marked gives
     * value 4, which refreshStudyProgress compares against the server's markedCount.
     */
    public void updateMarkItem(long courseId) {
        GetVideoAudioDetailData.AudioVideoCourse course = courseById.get(courseId);
        if (EmptyUtils.isNotEmpty(course)) {
            course.hasMarked = true;
        }
        int value = 0;
        for (int i = 0; i < LaoYuSelectFullList.size(); i++) {
            if (LaoYuSelectFullList.get(i).hasMarked) {
                value++;
            }
        }
        refreshStudyProgress(value, false);
    }

    /**
     * Makes the course current and cancels any pending auth request before asking for a new one. A
     * successful reply stores playAuth on currentCourse and posts 102 with changeMode. Failures
     * post nothing.
     */
    public void videoModePlayLogic(final GetVideoAudioDetailData.AudioVideoCourse course, final boolean changeMode) {
        currentCourse = course;
        playAuthRequest.videoId = currentCourse.videoId;
        if (EmptyUtils.isNotEmpty(playAuthCall)) {
            playAuthCall.destory();
        }
        // Audio is stopped before the video request, so the two players do not play at once.
        stopAudioService();
        playAuthCall = ApiClient.getInstance().getVideoPlayAuth(playAuthRequest, new BaseRequest.BaseResponseListener<GetVideoPlayAuthRequest.GetVideoPlayAuthResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String message, BaseResponse<GetVideoPlayAuthRequest.GetVideoPlayAuthResponse> response) {
                if (status == 0) {
                    currentCourse.playAuth = response.data.playAuth;
                    Message message1 = Message.obtain();
                    message1.what = 102;
                    message1.obj = changeMode;
                    mHandler.sendMessage(message1);
                }
            }
        });
        addRequest(playAuthCall);
        // The study record is sent right away, before the auth reply arrives.
        uploadStudyRecord();
    }

    /**
     * loadPdfList is chained whatever the outcome, so message 107 always follows; loadShareList
     * runs only on success.
     */
    private void loadSalesFeature() {
        GetOrderSalesFeatureData data = new GetOrderSalesFeatureData();
        data.itemType = "ALBUM";
        data.itemId = albumId;
        addRequest(ApiClient.getInstance().getSalesFeature(data, new BaseRequest.BaseResponseListener<GetOrderSalesFeatureData.OrderSalesFeatureBean>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String message, BaseResponse<GetOrderSalesFeatureData.OrderSalesFeatureBean> response) {
                if (status == 0 && response != null && response.data != null) {
                    salesFeature = response.data;
                    loadShareList();
                }
                loadPdfList();
            }
        }));
    }

    /**
     * Message 107 is posted even on failure, so the bottom buttons and the empty view always
     * update.
     */
    private void loadPdfList() {
        GetAlbumPDFListData data = new GetAlbumPDFListData();
        data.albumId = albumId;
        addRequest(ApiClient.getInstance().getAlbumPdfList(data, new BaseRequest.BaseResponseListener<GetAlbumPDFListData.GetAlbumPDFListMode>() {
            @Override
            public void onResponse(BaseRequestData requestData, int status, String message, BaseResponse<GetAlbumPDFListData.GetAlbumPDFListMode> response) {
                if (status == 0 && response != null && response.data != null) {
                    pdfList = response.data;
                }
                mHandler.sendEmptyMessage(107);
            }
        }));
    }

    /**
     * Acts only when audio is active: it stops and releases the audio player, then closes the
     * audio panel through the base class.
     */
    private void stopAudioService() {
        if (AudioPlayerManager.getPlayState() != 0) {
            AudioPlayerManager.stop();
            AudioPlayerManager.release();
            onCloseClick();//收起音频
        }
    }

    /**
     * Only video mode redraws here, because audio mode follows the music callbacks through
     * refreshPlayerInfo.
     */
    private void refreshCourseList() {
        if (EmptyUtils.isNotEmpty(audioVideoAdapter) && playMode == 0) {
            syncSelectedGroup();
            audioVideoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the first index whose courseId matches, or 0 when there is none. Ids [11, 12, 15]
     * with 15 give 2, and 99 gives 0, so playback starts at the first item.
     */
    public int getPlayPos(ArrayList<MusicInfo> data, long courseId) {
        for (int i = 0; i < data.size(); i++) {
            MusicInfo audio = data.get(i);
            if (audio.courseId == courseId) {
                return i;
            }
        }
        return 0;
    }


    /**
     * Static with a WeakReference, so registering it with AudioPlayerManager alone does not keep
     * the activity reachable. Every callback returns once the activity is gone.
     */
    private static class PlayerCallback extends PlaybackTimeCallback.StateListenerStub {
        private final WeakReference<StudyAudioVideoActivity> activityRef;

        public PlayerCallback(StudyAudioVideoActivity s) {
            activityRef = new WeakReference<StudyAudioVideoActivity>(s);
        }

        @Override
        public void onTick(long currentDuration) {
            StudyAudioVideoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            AliLaoYuVideoPlayer player = (AliLaoYuVideoPlayer) activity.top_laoyu_video_mode.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(player)) {
                player.setCurrentPosition(currentDuration);
            }
        }

        @Override
        public void onFinish() {
            StudyAudioVideoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            AliLaoYuVideoPlayer player = (AliLaoYuVideoPlayer) activity.top_laoyu_video_mode.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(player)) {
                player.refreshPlayState();
            }
        }
    }

    /**
     * Same weak-reference pattern as PlayerCallback. Progress ticks update the player's position
     * text.
     */
    private static class ProgressHandler extends PlaybackListener.AbstractProgressListener {
        private final WeakReference<StudyAudioVideoActivity> activityRef;

        public ProgressHandler(StudyAudioVideoActivity s) {
            activityRef = new WeakReference<StudyAudioVideoActivity>(s);
        }

        @Override
        public void onProgress(long currentDuration) {
            StudyAudioVideoActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            AliLaoYuVideoPlayer player = (AliLaoYuVideoPlayer) activity.top_laoyu_video_mode.getCurrentPlayer();
            if (EmptyUtils.isNotEmpty(player)) {
                player.setProgressText(currentDuration);
            }
        }
    }

    /**
     * Created on the first tap of the download button and null until then, so every caller checks
     * it.
     */
    private DownloadPanel downloadPanel;


    /**
     * A course missing from courseById reaches itemShareLogic as null, which then returns.
     */
    private void shareCurrentCourse() {
        GetVideoAudioDetailData.AudioVideoCourse course = courseById.get(selectCourseId);
        itemShareLogic(course);
    }

    // 处理分享逻辑
    public void itemShareLogic(GetVideoAudioDetailData.AudioVideoCourse coursePramas) {
        // Nothing happens until both the album detail and the course exist.
        GetVideoAudioDetailData.AudioVideoCourse course = coursePramas;
        if (!EmptyUtils.isNotEmpty(albumDetail) || !EmptyUtils.isNotEmpty(course)) {
            return;
        }

        // Share-list path: used only when loadShareList paired this course with a share whose hash
        // is non-empty. It uses type 12, the share's own texts and source id 1.
        if (shareInfoMap != null && shareInfoMap.get(course.id) != null && !EmptyUtils.isEmpty(shareInfoMap.get(course.id).shareHash)) {
            GetShareListData.ShareListBean shareBean = shareInfoMap.get(course.id);
            ShareHelper helper = new ShareHelper(this, 12, albumDetail.shareUrl,
                    shareBean.shareTitle, course.id, shareBean.shareSubTitle, albumDetail.title, course.title);
            helper.setShareInfo(shareBean.shareDesc, shareBean.shareHash, "MIXED", playMode == 0 ? "VIDEO" : "AUDIO", albumId);
            helper.setSourceId(1);
            helper.setSourceName("视频内容");
            helper.show();
        } else {
            // Fallback: type 10 with the course's share texts, the album id and source id 2. A
            // paired share's description still becomes the invite text.
            ShareHelper helper = new ShareHelper(this, 10, albumDetail.shareUrl,
                    course.shareTitle, albumDetail.id, course.shareDesc, albumDetail.title, course.title);
            helper.setSourceName("视频内容");
            helper.setShareMode(playMode == 0 ? "VIDEO" : "AUDIO");
            if (shareInfoMap != null && shareInfoMap.get(course.id) != null && shareInfoMap.get(course.id).shareDesc != null) {
                helper.setInviteText(shareInfoMap.get(course.id).shareDesc);
            }
            helper.setSourceId(2);
            // The audio url is attached only when the first share entry was free.
            if (firstShareFree) {
                helper.setAudioUrl(course.audio.url);
            }
            helper.show();
        }
    }

    /**
     * Set only for bought albums, by addSpaceFooter.
     */
    View spaceFooter;

    private void addSpaceFooter() {
        spaceFooter = View.inflate(this, R.layout.study_audio_fragment_space_footer, null);
        listView.addFooterView(spaceFooter);
    }

    /**
     * Notched screens get a solid black status bar; others get a translucent one.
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
     * The top shadow hides only while the first row sits exactly at the top. Every scroll event
     * also checks the footer and the back button.
     */
    @Override
    public synchronized void dispatchListViewOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.dispatchListViewOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        View topChildView = view.getChildAt(0);//获取在当前屏幕第一个卡片位置
        if ((firstVisibleItem == 0) && EmptyUtils.isNotEmpty(topChildView) && topChildView.getTop() == 0) {
            shadowTop.setVisibility(View.INVISIBLE);
        } else {
            shadowTop.setVisibility(View.VISIBLE);
        }
        checkFooterVisibility(view);
        updateBackButtonVisibility();
    }

    /**
     * Decides whether the back-to-last-study tab shows, and only when a course is marked. If the
     * selected group is off screen, the tab shows. Otherwise the visible rows are searched for the
     * group holding the marked course. A collapsed group hides the tab, and an expanded one hides
     * it only if the marked course's row is at least partly on screen. When no visible group holds
     * the mark, the tab hides.
     */
    private void updateBackButtonVisibility() {
        if (!(EmptyUtils.isEmpty(albumDetail) || albumDetail.markedCourseId <= 0)) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    int first = listView.getFirstVisiblePosition();//第一个展示的数据的位置
                    int lastVisible = listView.getLastVisiblePosition();
                    if (selectGroupIndex >= first && selectGroupIndex <= lastVisible) {
                        for (int i = 0; i < lastVisible - first + 1; i++) {
                            View child = listView.getChildAt(i);
                            if (!EmptyUtils.isNotEmpty(child)) {
                                continue;
                            }
                            int index = listView.getPositionForView(child);
                            ArrayList<Long> courseIds = arrayListSparseArray.get(index);
                            if (!EmptyUtils.isNotEmpty(courseIds)) {
                                continue;
                            }
                            if (courseIds.contains(albumDetail.markedCourseId)) {
                                ExpandableLayout layout = (ExpandableLayout) child.findViewById(R.id.expansionLayout);
                                if (EmptyUtils.isNotEmpty(layout)) {
                                    if (!layout.isExpanded()) {
                                        lastStudyBackRoot.setVisibility(View.GONE);
                                    } else {
                                        RecyclerView recyclerView = (RecyclerView) child.findViewById(R.id.lii_container);
                                        if (EmptyUtils.isNotEmpty(recyclerView)) {
                                            GridLayoutManager llm = (GridLayoutManager) recyclerView.getLayoutManager();
                                            int firstR = llm.findFirstVisibleItemPosition();
                                            int lastR = llm.findLastVisibleItemPosition();
                                            for (int innerC = firstR; innerC <= lastR; innerC++) {
                                                View iChild = llm.findViewByPosition(innerC);
                                                if (!EmptyUtils.isNotEmpty(iChild)) {
                                                    continue;
                                                }
                                                // courseIds includes locked courses, so the inner
                                                // adapter position maps straight to an index in it.
                                                long courseId = courseIds.get(innerC);
                                                if (courseId == albumDetail.markedCourseId) {
                                                    //判断是否在屏幕
                                                    float ratio = CommonUtils.getVisibleRatio(iChild);
                                                    // Any visible fraction greater than 0 counts as on
                                                    // screen.
                                                    if (ratio > 0) {
                                                        lastStudyBackRoot.setVisibility(View.GONE);
                                                        return;
                                                    }
                                                }
                                            }
                                            lastStudyBackRoot.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                                return;
                            }
                        }
                        // No visible group holds the marked course, so the tab hides.
                        lastStudyBackRoot.setVisibility(View.GONE);
                    } else {
                        lastStudyBackRoot.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


    /**
     * Points the scroll indexes at the marked course. selectCourseIndex counts locked courses too.
     * The indexes stay unchanged when no group holds the mark.
     */
    private void locateMarkedCourse() {
        if (EmptyUtils.isEmpty(audioVideoAdapter)) {
            return;
        }
        if (EmptyUtils.isEmpty(albumDetail) || albumDetail.markedCourseId <= 0) {
            return;
        }
        List<GetVideoAudioDetailData.CourseGroup> groups = audioVideoAdapter.getItems();
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<Long> courseList = arrayListSparseArray.get(i);
            if (EmptyUtils.isNotEmpty(courseList) && courseList.contains(albumDetail.markedCourseId)) {
                selectGroupIndex = i;
                selectCourseIndex = courseList.indexOf(albumDetail.markedCourseId);
                return;
            }
        }
    }

    /**
     * Acts only on the group holding the marked course. Example: marked at course 4, collapsing
     * saves 4 and uses 0 so the back button scrolls to the group header; reopening restores 4.
     */
    public void updateSelectOffset(int index, boolean isOpen) {
        ArrayList<Long> courseIds = arrayListSparseArray.get(index);
        if (EmptyUtils.isNotEmpty(courseIds) && courseIds.contains(albumDetail.markedCourseId)) {
            if (!isOpen) {
                savedCourseIndex = selectCourseIndex;
                selectCourseIndex = 0;
            } else {
                selectCourseIndex = savedCourseIndex;
            }
        }
    }

    /**
     * Returns when the list is missing or not scrolled to its last item.
     */
    private void checkFooterVisibility(AbsListView listView) {
        if (EmptyUtils.isEmpty(listView)) {
            return;
        }
        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
            if (spaceFooter == null) {
                return;
            }
            // Acts only when the space footer is fully on screen: a bought album brings its bar
            // back after 350 ms, and an unbought album with a gift entry is left as it is.
            if (spaceFooter.getBottom() <= listView.getHeight()) {
                if (albumDetail != null && hasGift && !albumDetail.hasBought) {
                    //拥有赠送好友按钮
                } else if (albumDetail != null && albumDetail.hasBought) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showBottomBar();
                        }
                    }, 350);
                }
            }
        }
    }

    /**
     * Audio download task callback. The key is derived as in processCourseGroups, so it matches
     * the seeded entries.
     */
    @Override
    public void update(com.liulishuo.filedownloader.a_2 task) {
        MusicInfo data = (MusicInfo) task.d(0);
        byte status = task.s();
        if (EmptyUtils.isNotEmpty(data)) {
            File file = AudioFileUtils.getAudioFile(data.url, data.courseId);
            int downloadId = com.liulishuo.filedownloader.h.f.b(data.url, file.getAbsolutePath());
            String key = String.valueOf(downloadId);
            // Statuses 1, 6 and 2 add or refresh the entry. Statuses -1, -4, -3 and -2 end it,
            // except that -2 keeps the key and the count. Status -3 refreshes the downloaded list
            // and the course rows, and the others set the panel to state 2.
            if (1 == status ||
                    6 == status ||
                    2 == status) {
                audioDownloadingInfos.put(key, new Long(data.size));
                if (downloadPanel != null) {
                    downloadPanel.updateDownloadingInfos(downloadingSizes, audioDownloadingInfos);
                }
                onDownloadingInfosUpdate();
            } else if (-1 == status ||
                    -4 == status ||
                    -3 == status ||
                    -2 == status) {
                // Status -2 leaves the entry and the badge unchanged.
                if (-2 != status) {
                    audioDownloadingInfos.remove(key);
                    if (downloadPanel != null) {
                        downloadPanel.updateDownloadingInfos(downloadingSizes, audioDownloadingInfos);
                    }
                    onDownloadingInfosUpdate();
                }
                if (-3 == status) {
                    if (downloadPanel != null) {
                        downloadPanel.refreshDownloaded(true);
                    }
                    if (audioVideoAdapter != null) {
                        audioVideoAdapter.notifyDataSetChanged();
                    }
                } else {
                    if (downloadPanel != null) {
                        downloadPanel.showState(2);
                    }
                }
            }
        }
        // The panel receives every task, including ones without a MusicInfo.
        if (downloadPanel != null) {
            downloadPanel.updateTask(task);
        }
    }

    @Override
    public void blockCompleteUpdate(com.liulishuo.filedownloader.a_2 task) {
    }

    /**
     * Refreshes the panel list before downloads start.
     */
    @Override
    public void preStart() {
        if (downloadPanel != null) {
            downloadPanel.refreshList();
        }
    }
}
