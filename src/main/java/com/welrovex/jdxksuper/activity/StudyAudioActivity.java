/*
 * Shows an audio album as a scrollable lesson list under a cover image or video, and drives
 * playback, downloads, sharing and study progress from that list. onCreate wires the views and
 * starts the progress and album-content requests; their callbacks send message codes to mHandler,
 * and handleMessage maps each code to a binding step. bindAlbumData builds listItems and the play
 * queue, then starts loadSalesFeature (which chains loadPdfList, whose message leads to
 * bindBottomBar) and loadShareList. Scroll callbacks from the ScrollableLayout and the list show
 * or hide the popup, the bottom bar and the back-to-last-study button. Broadcasts, player meta
 * changes and download task updates change the shared maps and counts and refresh the adapter.
 */
package com.welrovex.jdxksuper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableLayout;
import com.welrovex.jdxkcompoents.widget.video.JdxkVideoView;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.TextAudioAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.bean.AlbumCacheBean;
import com.welrovex.jdxksuper.bean.AudioSerBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.TextAudioBean;
import com.welrovex.jdxksuper.db.AlbumMusicStore;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.Logger;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.global.CourseShareDialog;
import com.welrovex.jdxksuper.global.DownloadPanel2;
import com.welrovex.jdxksuper.global.PdfListDialog;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.WechatBindHelper;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.AppStateManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetAlbumPDFListData;
import com.welrovex.jdxksuper.net.data.GetAudioAlbumContentData;
import com.welrovex.jdxksuper.net.data.GetAudioAlbumModeRequest;
import com.welrovex.jdxksuper.net.data.GetBoughtBadgeData;
import com.welrovex.jdxksuper.net.data.GetOrderSalesFeatureData;
import com.welrovex.jdxksuper.net.data.GetShareListData;
import com.welrovex.jdxksuper.net.data.GetStudyProgressData;
import com.welrovex.jdxksuper.net.data.ViewBoughtAlbumData;
import com.welrovex.jdxksuper.widget.CourseCountDialog;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.bumptech.glide.Glide;
import com.github.florent37.expectanim.ExpectAnim;
import com.github.florent37.expectanim.a.c_2;
import com.liulishuo.filedownloader.h.f;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the ScrollableLayout's scrollable container by handing it the ListView, and as an
 * AppStateManager music-state listener, which onCreate registers and onDestroy removes.
 */
public class StudyAudioActivity extends BaseLoadListActivity implements View.OnClickListener, ScrollableHelper.ScrollableContainer, AppStateManager.MusicStateListener {

    /**
     * Built once in onCreate with albumId and reused for every call of loadAlbumContent, including
     * retries from the loading view.
     */
    private GetAudioAlbumContentData albumRequest;
    /**
     * Album content from the latest successful response. It stays null until then, and most
     * methods return early while it is null; StudyReceiver writes its markedCourseId.
     */
    public GetAudioAlbumContentData.AudioAlbumContentData data;
    private boolean firstLoad;
    private TextAudioAdapter adapter;
    /**
     * Index in the adapter's current items (after sorting and range filtering) of the last-studied
     * course. updateCurrentPosition recomputes it and resets it to 0 when that course is not in
     * the current items.
     */
    private int markedPosition;
    public ScrollableLayout asa_scrollable;
    private TextView titleText;
    private ImageView backButton;
    private FrameLayout titleRoot;
    /**
     * Previous ScrollableLayout offset. onScroll compares the new offset with it to pick the
     * scroll direction, and updates it only when the offset changed.
     */
    private int lastScrollY = 0;
    private View spaceFooter; //底部空白listview
    private TextView courseCountText;
    private TextView sortText;
    private ImageView sortIcon;
    private ImageView courseCountIcon;
    private CourseCountDialog courseCountDialog;
    private ImageView topImage;
    private EmptyView loadingView;
    private EmptyView emptyListView;
    private GetOrderSalesFeatureData.OrderSalesFeatureBean salesFeature;

    private RoundCornerDrawable titleBackDrawable;
    private FrameLayout popupRoot;
    private ImageView popupImage;
    private TextView popupText;
    private ImageView popupPointImage;
    private LinearLayout resumePlayState;
    private LinearLayout resumeSmallPlayState;
    private LinearLayout bottomBarRoot;
    private LinearLayout tabRoot;
    private FrameLayout maizengLayout;
    private LinearLayout groupLayout;
    private LinearLayout pdfLayout;
    private LinearLayout introduceLayout;
    private FrameLayout downloadLayout;
    private FrameLayout resumeRoot;
    private FrameLayout resumeSmallRoot;
    private LinearLayout inviteLayout;
    private LinearLayout lastStudyBackRoot;

    private TextView downloadCount;
    private JdxkVideoView videoView;
    private View shadowTop;
    private GetAlbumPDFListData.GetAlbumPDFListMode pdfList;
    private ImageView resumePlayIcon;
    private ImageView resumeSmallPlayIcon;
    private TextView resumePlayText;
    private TextView resumeSmallText;
    public long packageId;
    public long seriesId;
    public boolean isfreeclass;


    private ExpectAnim hidePopupAnim;
    private ExpectAnim showPopupAnim;
    private ExpectAnim moveBottomUpAnim;
    private ExpectAnim moveBottomDownAnim;

    private TextView resumeTitle;
    private LinearLayout resumeTitleRoot;


    private TextView trySignButton;
    private LinearLayout freeTipRoot;
    public boolean mIsFree;
    private boolean showFreeTip;


    private boolean hasPresent;
    private boolean hasServiceGroup;
    private boolean hasPdf;
    private boolean hasDownloadable;
    private boolean hasInvite;
    private ImageView maizengIcon;

    /**
     * Gap in pixels left above the marked row when the list is positioned on it.
     */
    private static final int LIST_TOP_OFFSET = CommonUtils.dp2px(25);
    /**
     * Message codes that the network callbacks send to mHandler. handleMessage binds album data on
     * success, sets loading state 4 on failure, builds the bottom bar on STATUS_GET_META and
     * refreshes the progress bar on STATUS_GET_PROGRESS.
     */
    private static final int STATUS_DOWNLOAD_SUCCESS = 100;
    private static final int STATUS_DOWNLOAD_FAILED = -100;

    public long albumId;
    private FrameLayout progressRoot;
    private ImageView certIcon;
    private LinearLayout progressTextRoot;
    private TextView progressText;
    private ProgressBar progressBar;
    private DownloadPanel2 downloadPanel;
    /**
     * Keys are String.valueOf of the int that f.b returns for a track's url and local file path;
     * values are track sizes. The number of entries is the number shown on the download badge.
     * bindAlbumData seeds it from cached tracks, update() adds and removes entries by task status,
     * and StudyReceiver removes entries by key.
     */
    private HashMap<String, Long> downloadSizes = new HashMap<>();
    private StudyReceiver receiver;
    private static final int STATUS_GET_META = 107;
    private static final int STATUS_GET_PROGRESS = 108;

    private GetStudyProgressData.StudyProgressResponse studyProgress;


    /**
     * Maps course id to its share entry. It stays null until the share list loads, and both share
     * methods return early while it is null.
     */
    private HashMap<Long, GetShareListData.ShareListBean> shareMap;
    /**
     * Unlocked text courses that were paired with a share entry, in album order. They are passed
     * to CourseShareDialog, and the list is filled only for albums that are not audio-only.
     */
    private ArrayList<GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean> shareTextCourses = null;

    /**
     * Id lookups used by updateMarkItem to set hasMarked. audioCourseMap is also used to pair a
     * text course with the audio course that has the same id.
     */
    private LongSparseArray<GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean> textCourseMap = new LongSparseArray<>();
    private LongSparseArray<GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean> audioCourseMap = new LongSparseArray<>();
    /**
     * Unlocked audio courses that have audio, in album order. musicList holds their MusicInfo and
     * is the list handed to the download panel.
     */
    private ArrayList<GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean> audioCoursesList = new ArrayList<>();
    /**
     * Set by updateTop. When true, the small resume button appears while the layout is sticked,
     * and updatMetaChange refreshes the resume buttons.
     */
    private boolean resumeVisible;
    /**
     * Whether the adapter's items are currently reversed. setSortReversed reverses the list only
     * when this value changes, so the flag must match the real order or a toggle would flip the
     * list the wrong way.
     */
    private boolean sortReversed;
    /**
     * Rows built by bindAlbumData in the order of the album's course lists. showCourseRange slices
     * a clone of this list, and updateMarkItem counts learned lessons over all of it, not only the
     * rows shown.
     */
    private ArrayList<TextAudioBean> listItems = new ArrayList<>();
    private ArrayList<MusicInfo> musicList = new ArrayList<>();
    /**
     * Tracks that AlbumMusicStore holds for this album. They are read in the response callback
     * just before the success message, so bindAlbumData can seed downloadSizes from them.
     */
    private ArrayList<MusicInfo> cachedMusics;


    /**
     * Index 1 becomes 49dp in bindBottomBar when the bottom bar is shown, just before
     * layoutPlayWindow runs.
     */
    private int[] minMargins = new int[]{0, 0}; //播放窗口边界


    /**
     * Asks the server for the album's mode before opening a screen. NORMAL opens this activity
     * with only albumId, and MIXED hands off to StudyAudioVideoActivity. Any other mode or a
     * non-zero error opens nothing, so a failed call leaves the caller where it is.
     */
    public static void startStudyAudioActivity(final Context context, final long albumId) {
        GetAudioAlbumModeRequest request = new GetAudioAlbumModeRequest();
        request.albumId = albumId;
        ApiClient.getInstance().getAudioAlbumMode(request, new BaseRequest.BaseResponseListener<GetAudioAlbumModeRequest.GetAudioAlbumModeResponse>() {
            @Override
            public void onResponse(BaseRequestData requestInfo, int error, String msg, BaseResponse<GetAudioAlbumModeRequest.GetAudioAlbumModeResponse> response) {
                if (error == 0) {
                    String mode = response.data.mode;
                    if ("NORMAL".equalsIgnoreCase(mode)) {
                        Intent intent = new Intent(context, StudyAudioActivity.class);
                        intent.putExtra("albumId", albumId);
                        context.startActivity(intent);
                    } else if ("MIXED".equalsIgnoreCase(mode)) {
                        StudyAudioVideoActivity.startStudyAudioVideoActivity(context, albumId);
                    }
                }
            }
        });
    }


    /**
     * Same mode check as startStudyAudioActivity, but it also passes packageId and seriesId, which
     * this activity sends with EventTracker.trackAudioPlay; without them both default to 0.
     */
    public static void startStudyAudioActivityUseSensors(final Context context, final long albumId, final long packageId, final long seriesId) {
        GetAudioAlbumModeRequest request = new GetAudioAlbumModeRequest();
        request.albumId = albumId;
        ApiClient.getInstance().getAudioAlbumMode(request, new BaseRequest.BaseResponseListener<GetAudioAlbumModeRequest.GetAudioAlbumModeResponse>() {
            @Override
            public void onResponse(BaseRequestData requestInfo, int error, String msg, BaseResponse<GetAudioAlbumModeRequest.GetAudioAlbumModeResponse> response) {
                if (error == 0) {
                    String mode = response.data.mode;
                    if ("NORMAL".equalsIgnoreCase(mode)) {
                        Intent intent = new Intent(context, StudyAudioActivity.class);
                        intent.putExtra("albumId", albumId);
                        intent.putExtra("packageId", packageId);
                        intent.putExtra("seriesId", seriesId);
                        context.startActivity(intent);
                    } else if ("MIXED".equalsIgnoreCase(mode)) {
                        StudyAudioVideoActivity.startStudyAudioVideoActivityUseSensors(context, albumId, packageId, seriesId);
                    }
                }
            }
        });
    }

    /**
     * Skips the mode request and opens this activity directly. isfreeclass=true makes the activity
     * use the free-content endpoint, the free sort key and the FREE album type, and skip study
     * progress.
     */
    public static void startFreeStudyAudioActivity(Context context, long albumId) {
        Intent intent = new Intent(context, StudyAudioActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("isfreeclass", true);
        context.startActivity(intent);
    }

    /**
     * The key is per user: uid comes from the "last_login" preferences, or -1 when none is stored,
     * and free and paid albums get separate keys. For example, uid 42 on a free album writes
     * "42_study_audio_sort_audio_free".
     */
    public static void addAudioSort(boolean sort, boolean isfreeclass) {
        long uid = PreferenceHelper.getInstance().getLong("last_login", "uid", -1l);
        if (isfreeclass) {
            PreferenceHelper.getInstance().putBoolean("last_login", uid + "_study_audio_sort_audio_free", sort);
        } else {
            PreferenceHelper.getInstance().putBoolean("last_login", uid + "_study_audio_sort_audio", sort);
        }
    }

    /**
     * The defaults differ: with nothing stored, free albums open reversed (true) and paid albums
     * in the album's order (false).
     */
    public static boolean getAudioSort(boolean isfreeclass) {
        long uid = PreferenceHelper.getInstance().getLong("last_login", "uid", -1l);
        if (isfreeclass) {
            return PreferenceHelper.getInstance().getBoolean("last_login", uid + "_study_audio_sort_audio_free", true);
        } else {
            return PreferenceHelper.getInstance().getBoolean("last_login", uid + "_study_audio_sort_audio", false);
        }
    }

    /**
     * The receiver is kept in a field so onDestroy can unregister it.
     */
    private void registerStudyReceiver() {
        receiver = new StudyReceiver();
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovex.jdxk.startstudy");
        filter.addAction("com.welrovex.jdxk.sharesuccess");
        filter.addAction("com.welrovex.jdxk.downloadmanagerremove");
        registerReceiver(receiver, filter);
    }

    /**
     * Tracks a lesson-list visit only once data exists. On the first launch data is still null
     * here, and the album response callback tracks the visit instead, so one visit is counted
     * once. When the download panel is showing, it and the list are refreshed in case downloads
     * changed while the screen was paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (null != data) {
            try {
                JSONObject item = new JSONObject();
                item.put("album_name", data.title);
                SensorsDataAPI.sharedInstance().track("visitLessonList", item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (downloadPanel != null && DownloadPanel2.isShowing()) {
            downloadPanel.refresh();
            downloadPanel.setDownloadSizes(downloadSizes);
            downloadPanel.refreshList(false);
            if (EmptyUtils.isNotEmpty(adapter)) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Picks the free or the normal content endpoint from isfreeclass. Both callbacks do the same
     * work: they store data, read the cached tracks for albumId and send the success message, or
     * send the failure message when error is non-zero. The loading view's refresh tap calls this
     * again.
     */
    private void loadAlbumContent() {
        if (!firstLoad) {
            loadingView.setState(3);
        }
        addRequest(
                isfreeclass ?
                        ApiClient.getInstance().getFreeAllAudio(albumRequest, new BaseRequest.BaseResponseListener<GetAudioAlbumContentData.AudioAlbumContentData>() {
                            @Override
                            public void onResponse(BaseRequestData requestData, int error, String message, BaseResponse<GetAudioAlbumContentData.AudioAlbumContentData> response) {
                                if (error == 0) {
                                    // data is null only before the first successful load, so this
                                    // tracking and the one in onResume never count the same visit
                                    // twice.
                                    if (data == null) {
                                        try {
                                            JSONObject item = new JSONObject();
                                            item.put("album_name", response.data.title);
                                            SensorsDataAPI.sharedInstance().track("visitLessonList", item);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    data = response.data;
                                    cachedMusics = AlbumMusicStore.getInstance().getCachedMusics(albumId);
                                    mHandler.sendEmptyMessage(STATUS_DOWNLOAD_SUCCESS);
                                } else {
                                    mHandler.sendEmptyMessage(STATUS_DOWNLOAD_FAILED);
                                }
                            }
                        }) :
                        ApiClient.getInstance().getAudioAlbumContent(albumRequest, new BaseRequest.BaseResponseListener<GetAudioAlbumContentData.AudioAlbumContentData>() {
                            @Override
                            public void onResponse(BaseRequestData requestInfo, int error, String msg, BaseResponse<GetAudioAlbumContentData.AudioAlbumContentData> response) {
                                if (error == 0) {
                                    if (data == null) {
                                        try {
                                            JSONObject item = new JSONObject();
                                            item.put("album_name", response.data.title);
                                            SensorsDataAPI.sharedInstance().track("visitLessonList", item);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    data = response.data;
                                    cachedMusics = AlbumMusicStore.getInstance().getCachedMusics(albumId);
                                    mHandler.sendEmptyMessage(STATUS_DOWNLOAD_SUCCESS);
                                } else {
                                    mHandler.sendEmptyMessage(STATUS_DOWNLOAD_FAILED);
                                }
                            }
                        })
        );
    }

    /**
     * spaceFooter is the view checkFooterVisible measures, so until bindBottomBar calls this, that
     * check does nothing.
     */
    public void addSpaceFooter() {
        spaceFooter = View.inflate(this, R.layout.study_audio_fragment_space_footer, null);
        listView.addFooterView(spaceFooter);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.asa_try_sign) {
            onBackPressed();
        } else if (id == R.id.last_study_back_root) {
            listView.smoothScrollToPositionFromTop(markedPosition, LIST_TOP_OFFSET, 300);
            // 平滑滚动未到位时直接定位
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listView.getFirstVisiblePosition() != markedPosition) {
                        listView.setSelectionFromTop(markedPosition, LIST_TOP_OFFSET);
                    }
                }
            }, 350);
        } else if (id == R.id.study_progress_zhengshu) {
            ShareStudyProgressActivity.startShareStudyProgressActivity(this, albumId);
        } else if (id == R.id.title_left) {
            onBackPressed();
        } else {
            switch (id) {
                case R.id.safh_iv_chooose_sort:
                case R.id.safh_tv_chooose_sort:
                    setSortReversed(!sortReversed);
                    break;
                case R.id.safh_iv_course_count:
                case R.id.safh_tv_course_count:
                    showCourseCountDialog();
                    break;
                default:
                    break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Does nothing when the value is unchanged, so bindListHeader can apply the stored preference
     * safely. On a change it reverses the adapter's item list in place, updates the label and
     * icon, and recomputes markedPosition because indices flip: with 12 rows, a marked row at
     * index 2 moves to index 9. It then stores the new choice.
     */
    private void setSortReversed(boolean reversed) {
        if (sortReversed != reversed) {
            sortReversed = reversed;
            Collections.reverse(adapter.getItems());
            if (sortReversed) {
                sortText.setText("倒序");
                sortIcon.setImageResource(R.drawable.audio_desc_icon);
            } else {
                sortText.setText("正序");
                sortIcon.setImageResource(R.drawable.audio_asc_icon);
            }
            updateCurrentPosition();
            adapter.notifyDataSetChanged();
            addAudioSort(sortReversed, isfreeclass);
        }
    }

    /**
     * Only opens when there are more than 10 rows, matching the icon that bindListHeader hides at
     * 10 or fewer. A new dialog is built each time, given the previous dialog's selection (or -1
     * for the first time) so it reopens on the last choice.
     */
    private void showCourseCountDialog() {
        if (listItems.size() <= 10) {
            return;
        }
        int selection = EmptyUtils.isNotEmpty(courseCountDialog) ? courseCountDialog.selection : -1;
        courseCountDialog = new CourseCountDialog(this, listItems.size(), selection);
        courseCountDialog.setOnRangeSelectListener(new CourseCountDialog.OnRangeSelectListener() {
            @Override
            public void onRangeSelected(CourseCountDialog.Range range) {
                if (range == null) {
                    return;
                }
                // A range of -1..-1 means all lessons. The label says 共 when totalCount is at most
                // the loaded row count and 更新 otherwise; for example totalCount 30 with 20 rows
                // gives "全部 (更新20节)". range.start is 1-based, so start 11 becomes index 10, and -1
                // becomes -2, which showCourseRange treats as all.
                if (range.start == -1 && range.end == -1) {
                    if (data.totalCount <= listItems.size()) {
                        courseCountText.setText("全部 (共" + listItems.size() + "节)");
                    } else {
                        courseCountText.setText("全部 (更新" + listItems.size() + "节)");
                    }
                } else if (range.start != range.end) {
                    courseCountText.setText("仅显示" + range.start + "-" + range.end + "课");
                } else {
                    courseCountText.setText("仅显示" + range.end + "课");
                }
                showCourseRange(range.start - 1);
            }
        });
        courseCountDialog.show();
    }

    // 显示从 start 开始的 10 节课, start 小于 0 时显示全部
    private void showCourseRange(int start) {
        // ArrayList.clone is a shallow copy, so slicing and reversing below reorder only the copy
        // and never listItems. For example, with 23 rows and start 20, end is capped to 23 and
        // three rows are shown.
        ArrayList<TextAudioBean> items = (ArrayList<TextAudioBean>) listItems.clone();
        int end = start + 10;
        if (end > items.size()) {
            end = items.size();
        }
        if (start < 0) {
            start = 0;
            end = items.size();
        }
        Logger.log("studyAudio=" + start + "===" + end);
        List<TextAudioBean> range = items.subList(start, end);
        // A start equal to the size gives an empty slice. The adapter is then left unchanged
        // instead of being emptied.
        if (!EmptyUtils.isEmpty(range) && start != items.size()) {
            // The slice is reversed to follow the current sort, while sortReversed itself stays as
            // it is, so a later toggle still reverses correctly.
            if (sortReversed) {
                Collections.reverse(range);
            }
            adapter.replaceItems(range);
            updateCurrentPosition();
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindowInsets();
        setContentView(R.layout.activity_study_audio);
        Intent intent = getIntent();
        albumId = intent.getLongExtra("albumId", 0);
        packageId = intent.getLongExtra("packageId", 0);
        seriesId = intent.getLongExtra("seriesId", 0);
        isfreeclass = intent.getBooleanExtra("isfreeclass", false);

        titleBackDrawable = new RoundCornerDrawable(Color.parseColor("#4D000000"));
        titleRoot = (FrameLayout) findViewById(R.id.acd_fl_title);
        ((FrameLayout.LayoutParams) titleRoot.getLayoutParams()).height = CommonUtils.dp2px(45) + getStatusBarHeight(this);
        titleRoot.setPadding(titleRoot.getPaddingLeft(), titleRoot.getPaddingTop() + getStatusBarHeight(this), titleRoot.getPaddingRight(), titleRoot.getPaddingBottom());
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("课程介绍");
        backButton = (ImageView) findViewById(R.id.title_left);
        backButton.setOnClickListener(this);
        shadowTop = findViewById(R.id.shadow_top);
        ShaderDrawable drawable = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        shadowTop.setBackgroundDrawable(drawable);

        videoView = (JdxkVideoView) findViewById(R.id.asa_video_view);
        topImage = (ImageView) findViewById(R.id.asa_image_view);
        initListView();

        adapter = new TextAudioAdapter();
        adapter.setFreeOnly(isfreeclass);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts the header count to get the adapter index. Taps on headers or footers
                // fall outside 0..count-1 and are only tracked.
                int realpoistion = position - listView.getHeaderViewsCount();
                if (realpoistion < 0 || realpoistion > adapter.getCount() - 1) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                TextAudioBean bean = (TextAudioBean) adapter.getItem(realpoistion);
                // Types 0 and 1 are text rows (with and without a matching audio course, as built
                // in bindAlbumData). An unlocked one opens the reading page with the adapter's
                // music list when the user is logged in, and the login screen otherwise.
                if (bean.itemType == 0 || bean.itemType == 1) {
                    if(bean.textCoursesBean.isLocked){
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;
                    }
                    UserSession.getInstance();
                    if (UserSession.isLoggedIn()) {
                        EventTracker.trackAudioPlay(albumId, seriesId, packageId, bean.textCoursesBean.id, data.title);
                        BrowseActivity.audioStartBrowseActivity(StudyAudioActivity.this, bean.textCoursesBean.id, albumId, data.title,
                                bean.textCoursesBean.title, BrowseActivity.genSensorsContentByAlbumType(isfreeclass ? "FREE" : "AUDIO"), BrowseActivity.genSensorsTypeByAlbumType(isfreeclass ? "FREE" : "AUDIO"), isfreeclass?"FREE":"AUDIO",adapter.getMusicList());
                    } else {
                        Intent intent = new Intent(StudyAudioActivity.this, LoginFirstActivity.class);
                        startActivity(intent);
                    }
                } else if (bean.itemType == 2) {
                    if(bean.audioCoursesBean.isLocked){
                        SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                        return;
                    }
                    // Tapping the lesson already loaded in the player toggles play and pause. Any
                    // other lesson starts the adapter's music list at this row's lesson.
                    if (CommonUtils.isCurrentAudioPlaying(bean.audioCoursesBean.audio.url, bean.audioCoursesBean.audio.courseId)) {
                        if (AudioPlayerManager.getPlayState() != 0) {
                            AudioPlayerManager.togglePlay();
                        }
                    } else {
                        EventTracker.trackAudioPlay(bean.audioCoursesBean.audio.albumId, seriesId, packageId, bean.audioCoursesBean.audio.courseId, bean.audioCoursesBean.audio.albumTitle);
                        // The queue holds only unlocked lessons, so the row's lesson is looked up in it.
                        ArrayList<MusicInfo> queue = adapter.getMusicList();
                        AudioPlayerManager.playList(queue, queue.indexOf(bean.audioCoursesBean.audio));
                    }
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        GradientDrawable btnDrawable = CommonUtils.createCornerDrawable("#FFFF6600", 30);
        trySignButton = (TextView) findViewById(R.id.asa_try_sign);
        trySignButton.setBackgroundDrawable(btnDrawable);
        trySignButton.setOnClickListener(this);

        courseCountText = (TextView) findViewById(R.id.safh_tv_course_count);
        courseCountIcon = (ImageView) findViewById(R.id.safh_iv_course_count);
        sortText = (TextView) findViewById(R.id.safh_tv_chooose_sort);
        sortIcon = (ImageView) findViewById(R.id.safh_iv_chooose_sort);
        tabRoot = (LinearLayout) findViewById(R.id.asa_tab_root);
        freeTipRoot = (LinearLayout) findViewById(R.id.asa_try_root);

        drawable = new ShaderDrawable(Color.parseColor("#00000000"), Color.parseColor("#70000000"), 0);
        resumeRoot = (FrameLayout) findViewById(R.id.asa_resume_playroot);
        resumeRoot.setBackgroundDrawable(drawable);
        resumeTitle = (TextView) findViewById(R.id.asa_resumeplay_title);
        resumePlayState = (LinearLayout) findViewById(R.id.asa_resumeplay_play_state);
        GradientDrawable cornerDrawable = CommonUtils.createCornerDrawable("#00000000", 30);
        cornerDrawable.setStroke(CommonUtils.dp2px(1), Color.WHITE);
        resumePlayState.setBackgroundDrawable(cornerDrawable);
        resumePlayIcon = (ImageView) findViewById(R.id.asa_resumeplay_iv_play_state);
        resumePlayText = (TextView) findViewById(R.id.asa_resumeplay_tv_play_state);


        resumeSmallPlayState = (LinearLayout) findViewById(R.id.asa_resumesmall_play_state);
        cornerDrawable = CommonUtils.createCornerDrawable("#1A0099FF", 30);
        resumeSmallPlayState.setBackgroundDrawable(cornerDrawable);
        resumeSmallRoot = (FrameLayout) findViewById(R.id.asa_resumesmall_play_state_root);
        resumeSmallPlayIcon = (ImageView) findViewById(R.id.asa_resumesmall_iv_play_state);
        resumeSmallText = (TextView) findViewById(R.id.asa_resumesmall_tv_play_state);

        resumeTitleRoot = (LinearLayout) findViewById(R.id.asa_resumetitle_root);

        asa_scrollable = (ScrollableLayout) findViewById(R.id.asa_scrollable);
        // Passes the same height as the title bar (45dp plus the status bar).
        asa_scrollable.addSpace(CommonUtils.dp2px(45) + getStatusBarHeight(this));
        asa_scrollable.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                if (lastScrollY > currentY) {
                    onScrollDown();
                    lastScrollY = currentY;
                } else if (lastScrollY < currentY) {
                    onScrollUp();
                    lastScrollY = currentY;
                }
                if (asa_scrollable.isSticked()) {
                    if (resumeVisible) {
                        resumeSmallRoot.setVisibility(View.VISIBLE);

                    }
                    checkFooterVisible(listView);
                } else {
                    resumeSmallRoot.setVisibility(View.GONE);
                }


                // Fades the title bar from transparent to white over the first 50dp of scroll. If
                // 50dp is 150px, currentY 75 gives 75*255/150=127, hex "7f", color "#7fffffff";
                // that is above 120, so the light title is used. A one-digit hex such as 9 is
                // padded to "09", and values above 255 fall to plain white.
                int alpha = (Math.abs(currentY) * 255) / CommonUtils.dp2px(50);
                if (alpha <= 255) {
                    String alphaHex = Integer.toHexString(alpha);
                    if (alphaHex.length() == 1) {
                        alphaHex = "0" + alphaHex;
                    }
                    titleRoot.setBackgroundColor(Color.parseColor("#" + alphaHex + "ffffff"));
                    if (alpha > 120) {
                        setLightTitle();
                    } else {
                        setDarkTitle();
                    }
                } else {
                    titleRoot.setBackgroundColor(Color.WHITE);
                    setLightTitle();
                }
            }
        });
        asa_scrollable.getHelper().setCurrentScrollableContainer(this);

        popupRoot = (FrameLayout) findViewById(R.id.ald_fl_activity_popup);
        popupImage = (ImageView) findViewById(R.id.ald_iv_activity_popup);
        popupPointImage = (ImageView) findViewById(R.id.ald_iv_activity_popup_point);
        popupText = (TextView) findViewById(R.id.ald_tv_activity_popup);

        bottomBarRoot = (LinearLayout) findViewById(R.id.study_bottom_root);
        maizengLayout = (FrameLayout) findViewById(R.id.study_bottom_maizeng_layout);
        groupLayout = (LinearLayout) findViewById(R.id.study_bottom_group_layout);
        pdfLayout = (LinearLayout) findViewById(R.id.study_bottom_pdffile_layout);
        introduceLayout = (LinearLayout) findViewById(R.id.study_bottom_inroduce_layout);
        downloadLayout = (FrameLayout) findViewById(R.id.study_bottom_download_layout);
        downloadCount = (TextView) findViewById(R.id.study_bottom_download_count);
        maizengIcon = (ImageView) findViewById(R.id.study_bottom_maizeng_iv);

        inviteLayout = (LinearLayout) findViewById(R.id.study_bottom_invite_layout);

        lastStudyBackRoot = (LinearLayout) findViewById(R.id.last_study_back_root);

        cornerDrawable = CommonUtils.createCornerDrawable("#FFFFFF", 0);
        cornerDrawable.setCornerRadii(new float[]{CommonUtils.dp2px(30), CommonUtils.dp2px(30), 0, 0, 0, 0, CommonUtils.dp2px(30), CommonUtils.dp2px(30)});
        cornerDrawable.setStroke(CommonUtils.dp2px(0.5f), Color.parseColor("#FFDDDDDD"));
        lastStudyBackRoot.setBackgroundDrawable(cornerDrawable);
        lastStudyBackRoot.setOnClickListener(this);


        progressRoot = (FrameLayout) findViewById(R.id.study_progress_root);
        certIcon = (ImageView) findViewById(R.id.study_progress_zhengshu);
        progressTextRoot = (LinearLayout) findViewById(R.id.study_progress_tv_root);
        progressText = (TextView) findViewById(R.id.study_progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.study_progress_progress);
        certIcon.setOnClickListener(this);

        albumRequest = new GetAudioAlbumContentData();
        albumRequest.albumId = albumId;
        // Covers the whole content area, and its refresh tap reloads the album content.
        loadingView = new EmptyView(this);
        loadingView.attachTo(findViewById(android.R.id.content));
        loadingView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                switch (view.getId()) {
                    case R.id.empty_ll_refresh_layout:
                        loadAlbumContent();
                        break;
                    default:
                        break;
                }
            }
        });

        // Sits in the list's empty area; bindAlbumData sets it to state 5 when the album has no
        // courses.
        emptyListView = new EmptyView(this);
        emptyListView.emptyType = 3;
        emptyListView.attachTo(findViewById(R.id.saf_fl_empty));
        AppStateManager.getInstance().addListener(this);
        // Progress and content are requested at the same time. Progress needs no album data, and
        // updateProgress returns early until studyProgress is set.
        loadStudyProgress();
        loadAlbumContent();
        registerStudyReceiver();
        setDarkTitle();
        loadBoughtBadge();
    }

    /**
     * Sends the viewBoughtAlbum request for this album. The response is not used.
     */
    private void loadBoughtBadge() {
        ViewBoughtAlbumData viewBoughtAlbumData = new ViewBoughtAlbumData();
        viewBoughtAlbumData.albumId = albumId;
        ApiClient.getInstance().viewBoughtAlbum(viewBoughtAlbumData, new BaseRequest.BaseResponseListener<GetBoughtBadgeData.BoughtBadgeResponse>() {
            @Override
            public void onResponse(BaseRequestData requestInfo, int error, String msg, BaseResponse<GetBoughtBadgeData.BoughtBadgeResponse> response) {
            }
        });
    }


    /**
     * Returns early for free albums or before progress has loaded. With updateCert true (server
     * data) the percentage uses the server's markedCount; with false (a local mark) it uses the
     * larger of server and local counts, so a local mark never lowers it. For example, server 4
     * and local 6 of 10 gives 60%; 1 of 3 truncates to 33; 11 of 10 is capped at 100; totalCount 0
     * gives 0.
     */
    private void updateProgress(int markedCount, boolean updateCert) {
        if (isfreeclass) {
            return;
        }
        if (EmptyUtils.isEmpty(studyProgress)) {
            return;
        }
        int currentProgress;
        if (studyProgress.totalCount != 0) {
            if (updateCert) {
                currentProgress = studyProgress.markedCount * 100 / studyProgress.totalCount;
                currentProgress = Math.min(currentProgress, 100);
            } else {
                currentProgress = Math.max(studyProgress.markedCount, markedCount) * 100 / studyProgress.totalCount;
                currentProgress = Math.min(currentProgress, 100);
            }

        } else {
            currentProgress = 0;
        }
        // A local count that reaches 100% reloads progress from the server instead of showing it,
        // so the certificate icon appears only when the server reports certFlag at 100%.
        if (currentProgress == 100) {
            if (updateCert) {
                if (studyProgress.certFlag) {
                    certIcon.setVisibility(View.VISIBLE);
                    progressTextRoot.setVisibility(View.GONE);
                } else {
                    certIcon.setVisibility(View.GONE);
                    progressTextRoot.setVisibility(View.VISIBLE);
                    progressText.setText("已学 " + currentProgress + "%");
                    progressBar.setProgress(currentProgress);
                }
            } else {
                loadStudyProgress();
            }
        } else {
            certIcon.setVisibility(View.GONE);
            progressTextRoot.setVisibility(View.VISIBLE);
            progressText.setText("已学 " + currentProgress + "%");
            progressBar.setProgress(currentProgress);
        }

        progressRoot.setVisibility(View.VISIBLE);
    }

    /**
     * The local request named data hides the album field inside this method. The message is sent
     * even on error; studyProgress then keeps its old value, possibly null, which updateProgress
     * checks.
     */
    private void loadStudyProgress() {
        if (isfreeclass) {
            return;
        }
        GetStudyProgressData data = new GetStudyProgressData();
        data.albumId = albumId;
        addRequest(ApiClient.getInstance().getStudyProgress(data, new BaseRequest.BaseResponseListener<GetStudyProgressData.StudyProgressResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, int error, String message, BaseResponse<GetStudyProgressData.StudyProgressResponse> response) {
                if (error == 0) {
                    studyProgress = response.data;
                }
                mHandler.sendEmptyMessage(STATUS_GET_PROGRESS);
            }
        }));
    }

    /**
     * The PDF list is loaded whatever this returns, so the bottom bar still gets built when the
     * sales feature request fails; salesFeature then stays null.
     */
    private void loadSalesFeature() {
        GetOrderSalesFeatureData data = new GetOrderSalesFeatureData();
        data.itemType = "ALBUM";
        data.itemId = albumId;
        addRequest(ApiClient.getInstance().getSalesFeature(data, new BaseRequest.BaseResponseListener<GetOrderSalesFeatureData.OrderSalesFeatureBean>() {
            @Override
            public void onResponse(BaseRequestData requestData, int error, String message, BaseResponse<GetOrderSalesFeatureData.OrderSalesFeatureBean> response) {
                if (error == 0 && response != null && response.data != null) {
                    salesFeature = response.data;
                }
                loadPdfList();
            }
        }));
    }

    private void loadPdfList() {
        GetAlbumPDFListData data = new GetAlbumPDFListData();
        data.albumId = albumId;
        // STATUS_GET_META is sent on success and failure alike, so bindBottomBar and loading state
        // 2 always follow; pdfList stays null on failure.
        addRequest(ApiClient.getInstance().getAlbumPdfList(data, new BaseRequest.BaseResponseListener<GetAlbumPDFListData.GetAlbumPDFListMode>() {
            @Override
            public void onResponse(BaseRequestData requestData, int error, String message, BaseResponse<GetAlbumPDFListData.GetAlbumPDFListMode> response) {
                if (error == 0 && response != null && response.data != null) {
                    pdfList = response.data;
                }
                mHandler.sendEmptyMessage(STATUS_GET_META);
            }
        }));
    }

    /**
     * Courses and share entries are paired by position: each course takes the share at its index
     * while the index is below the share count. Locked courses use up an index without being
     * mapped. For example, courses [A, B locked, C] with shares [s0, s1, s2] give A→s0 and C→s2.
     * mIsFree comes from the first share. The callback uses StudyAudioActivity.this.data because
     * the local request variable hides the field.
     */
    private void loadShareList() {
        GetShareListData data = new GetShareListData();
        data.albumId = albumId;
        data.shareType = "COURSE";
        addRequest(ApiClient.getInstance().getShareList(data, new BaseRequest.BaseResponseListener<GetShareListData.ShareListResponse>() {
            @Override
            public void onResponse(BaseRequestData requestInfo, int error, String msg, BaseResponse<GetShareListData.ShareListResponse> response) {
                if (error == 0 && response != null && response.data != null && response.data.shares != null) {
                    shareMap = new HashMap<>();
                    shareTextCourses = new ArrayList<>();
                    if(EmptyUtils.isNotEmpty(response.data.shares)){
                        mIsFree = response.data.shares.get(0).isFree;
                    }

                    if (StudyAudioActivity.this.data.onlyAudio) {
                        int i = 0;
                        for (GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean bean : StudyAudioActivity.this.data.audioCourses) {
                            if (i < response.data.shares.size()) {
                                if (!bean.isLocked) {
                                    shareMap.put(bean.id, response.data.shares.get(i));
                                }
                                i++;
                            }
                        }
                        //刷新音频列表
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(EmptyUtils.isNotEmpty(adapter)){
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } else {
                        int i = 0;
                        for (GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean bean : StudyAudioActivity.this.data.textCourses) {
                            if (i < response.data.shares.size()) {
                                if (!bean.isLocked) {
                                    shareTextCourses.add(bean);
                                    shareMap.put(bean.id, response.data.shares.get(i));
                                }
                                i++;
                            }
                        }
                    }
                }
            }
        }));
    }

    /**
     * Returns the field itself, so the change to minMargins[1] in bindBottomBar is seen by later
     * calls.
     */
    @Override
    public int[] getMinMargins() {
        return minMargins;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case STATUS_DOWNLOAD_SUCCESS:
                bindAlbumData();
                break;
            case STATUS_DOWNLOAD_FAILED:
                loadingView.setState(4);
                break;
            case STATUS_GET_META:
                bindBottomBar();
                loadingView.setState(2);
                break;
            case STATUS_GET_PROGRESS:
                updateProgress(0, true);
                break;
            default:
                break;
        }
    }

    /**
     * Builds everything from one album response. It seeds download sizes from cached tracks. For
     * audio-only albums each audio course becomes a row of type 2. Every audio course goes into
     * audioCourseMap and gets isOnlyAudio and, for free albums, albumType FREE, and unlocked
     * courses with audio join the play queue. Text courses then become rows of type 0 when an
     * audio course has the same id and 1 otherwise.
     */
    private void bindAlbumData() {
        if (EmptyUtils.isEmpty(data)) {
            return;
        }
        showFreeTip = data.showFreeTip;
        if (showFreeTip) {
            freeTipRoot.setVisibility(View.VISIBLE);
        } else {
            freeTipRoot.setVisibility(View.GONE);
        }
        titleText.setText(data.title);
        if (EmptyUtils.isNotEmpty(cachedMusics)) {
            for (int i = 0; i < cachedMusics.size(); i++) {
                MusicInfo info = cachedMusics.get(i);
                // The key is built the same way as in update(), so entries seeded here are
                // replaced or removed by later task updates for the same track.
                int downloadKey = f.b(info.url, AudioFileUtils.getAudioFile(info.url, info.courseId).getAbsolutePath());
                downloadSizes.put(String.valueOf(downloadKey), new Long(info.size));
            }
        }
        if (EmptyUtils.isNotEmpty(data.audioCourses)) {
            for (int i = 0; i < data.audioCourses.size(); i++) {
                GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean bean = data.audioCourses.get(i);
                if (data.onlyAudio) {
                    TextAudioBean item = new TextAudioBean();
                    item.itemType = 2;
                    item.audioCoursesBean = bean;
                    listItems.add(item);
                }
                audioCourseMap.put(bean.id, bean);
                bean.audio.isOnlyAudio = data.onlyAudio;
                if (isfreeclass) {
                    bean.audio.albumType = "FREE";
                }
                if (!bean.isLocked && EmptyUtils.isNotEmpty(bean.audio)) {
                    audioCoursesList.add(bean);
                    musicList.add(bean.audio);
                }
            }
        }
        // Text rows are added only for albums that are not audio-only, so an audio-only album
        // lists only audio rows even when it has text courses.
        if (EmptyUtils.isEmpty(data.textCourses) && EmptyUtils.isEmpty(data.audioCourses)) {
            emptyListView.setState(5);
            tabRoot.setVisibility(View.GONE);
        } else if (EmptyUtils.isNotEmpty(data.textCourses) && !data.onlyAudio) {
            for (int i = 0; i < data.textCourses.size(); i++) {
                GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean bean = data.textCourses.get(i);
                textCourseMap.put(bean.id, bean);
                TextAudioBean item = new TextAudioBean();
                item.textCoursesBean = bean;
                GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean audioBean = audioCourseMap.get(bean.id);
                if (EmptyUtils.isEmpty(audioBean)) {
                    item.itemType = 1;
                } else {
                    item.itemType = 0;
                    item.audioCoursesBean = audioBean;
                }
                listItems.add(item);
            }
        }
        // Items must be in the adapter before bindListHeader, which counts rows, applies the
        // stored sort and finds the marked row. The sales and share requests start only now
        // because their callbacks read data.
        adapter.setShowFreeTip(showFreeTip);
        adapter.setPlayingCourseId(data.markedCourseId);
        adapter.replaceItems(listItems);
        updateDownloadBadge();
        updateTop(data.coverType, data.coverUrl, data.thumbUrl);
        bindListHeader();
        loadSalesFeature();
        loadShareList();
    }

    /**
     * The stored sort is applied here, while the adapter still holds the rows in album order and
     * sortReversed is false, so a stored true reverses them now. The post runs after layout: a
     * marked row past index 3 first collapses the header fully, then the list is positioned on
     * that row.
     */
    private void bindListHeader() {
        if (data.totalCount <= listItems.size()) {
            courseCountText.setText("全部 (共" + listItems.size() + "节)");
        } else {
            courseCountText.setText("全部 (更新" + listItems.size() + "节)");
        }
        if (listItems.size() <= 10) {
            courseCountIcon.setVisibility(View.GONE);
        } else {
            courseCountIcon.setVisibility(View.VISIBLE);
        }
        courseCountText.setOnClickListener(this);
        courseCountIcon.setOnClickListener(this);
        sortText.setOnClickListener(this);
        sortIcon.setOnClickListener(this);
        View footer = View.inflate(this, R.layout.bottom_dixian_footer, null);
        TextView footerText = (TextView) footer.findViewById(R.id.saff_tv_footer);
        listView.addFooterView(footer);
        // The footer text is limited to the screen width minus 120dp. It shows data.showTip, or
        // "我是有底线的" when showTip is empty.
        footerText.setMaxWidth(CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(120));
        if (EmptyUtils.isEmpty(data.showTip)) {
            footerText.setText("我是有底线的");
        } else {
            footerText.setText(data.showTip);
        }
        setSortReversed(getAudioSort(isfreeclass));
        updateCurrentPosition();
        listView.post(new Runnable() {
            @Override
            public void run() {
                if (markedPosition < 0) {
                    markedPosition = 0;
                }
                if (markedPosition > 3) {
                    asa_scrollable.scrollTo(0, asa_scrollable.getMaxY());
                }
                listView.setSelectionFromTop(markedPosition, LIST_TOP_OFFSET);
            }
        });
    }

    /**
     * Runs on each STATUS_GET_META and hides every bar element first, so the state depends only on
     * the current flags. A present counts only with a title, icon and url. Because && binds
     * tighter than ||, the course-introduction popup replaces the bar when a paid album is not
     * bought, or when none of the five features exist; onScrollDown, onScrollUp and
     * checkFooterVisible use the same rule.
     */
    private void bindBottomBar() {
        popupRoot.setVisibility(View.GONE);
        bottomBarRoot.setVisibility(View.GONE);
        maizengLayout.setVisibility(View.GONE);
        groupLayout.setVisibility(View.GONE);
        pdfLayout.setVisibility(View.GONE);
        inviteLayout.setVisibility(View.GONE);
        if (salesFeature != null && salesFeature.present != null && !TextUtils.isEmpty(salesFeature.present.title)
                && !TextUtils.isEmpty(salesFeature.present.icon) && !TextUtils.isEmpty(salesFeature.present.url)) {
            hasPresent = true;
            if (salesFeature.present.badge) {
                maizengIcon.setVisibility(View.VISIBLE);
            } else {
                maizengIcon.setVisibility(View.GONE);
            }
        }
        if (EmptyUtils.isNotEmpty(data.serviceGroupURL)) {
            hasServiceGroup = true;
        }
        if (EmptyUtils.isNotEmpty(pdfList) && EmptyUtils.isNotEmpty(pdfList.list)) {
            hasPdf = true;
        }
        hasDownloadable = EmptyUtils.isNotEmpty(data.audioCourses);
        hasInvite = salesFeature != null && salesFeature.inviteFriendToLearn && !isfreeclass;
        if (!data.hasBought && !isfreeclass || !hasServiceGroup && !hasPresent && !hasPdf && !hasDownloadable && !hasInvite) {
            popupText.setText("课程介绍");
            popupImage.setImageResource(R.drawable.icon_course_introduce_blue);
            popupRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (EmptyUtils.isNotEmpty(data)) {
                        CourseDetailActivity.startCourseDetailActivity(StudyAudioActivity.this, data.id);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            popupRoot.setVisibility(View.VISIBLE);
        } else {
            popupRoot.setVisibility(View.GONE);
            // With the bar shown, the play window's bottom bound becomes 49dp before
            // layoutPlayWindow runs.
            minMargins[1] = CommonUtils.dp2px(49);
            layoutPlayWindow();
            bottomBarRoot.setVisibility(View.VISIBLE);
            if (hasPresent) {
                maizengLayout.setVisibility(View.VISIBLE);
                maizengLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        openGiftPage();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
            if (hasServiceGroup) {
                groupLayout.setVisibility(View.VISIBLE);
                groupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        openServiceGroup();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
            if (hasPdf) {
                pdfLayout.setVisibility(View.VISIBLE);
                pdfLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        openPdfList();
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
            if (hasDownloadable) {
                downloadLayout.setVisibility(View.VISIBLE);
                downloadLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // The panel is created on the first tap with musicList and shown again
                        // later. Download sizes are passed on every tap so it shows the current
                        // set.
                        if (downloadPanel == null) {
                            downloadPanel = new DownloadPanel2(StudyAudioActivity.this);
                            downloadPanel.setMusics(musicList);
                            downloadPanel.show();
                        } else {
                            downloadPanel.reshow();
                        }
                        downloadPanel.setDownloadSizes(downloadSizes);
                        downloadPanel.refreshList(false);
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            } else {
                downloadLayout.setVisibility(View.GONE);
            }
            if (hasInvite) {
                inviteLayout.setVisibility(View.VISIBLE);
                inviteLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        // Until the share list has loaded, a tap does nothing except the tracking
                        // call.
                        if (shareTextCourses != null && shareMap != null) {
                            new CourseShareDialog<>(StudyAudioActivity.this, shareTextCourses, shareMap,
                                    data.markedCourseId, data.shareUrl, data.id, data.title,
                                    data.shareTitle, data.shareDesc).show();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
            }
            introduceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    if (EmptyUtils.isNotEmpty(data)) {
                        CourseDetailActivity.startCourseDetailActivity(StudyAudioActivity.this, data.id);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
            addSpaceFooter();
            if (markedPosition >= adapter.getCount() - 3) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(listView.getBottom());
                    }
                });
            }
        }
    }

    /**
     * "IMG" shows the image, or a placeholder when url is empty. "VIDEO" loads url with thumbUrl
     * into the video view. Any other type hides both, with INVISIBLE keeping their space. The
     * resume button is shown only for non-video covers when the album has audio courses, and it
     * starts from the server's marked course (pass=true).
     */
    public void updateTop(String type, String url, String thumbUrl) {
        if ("IMG".equalsIgnoreCase(type)) {
            topImage.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
            if (EmptyUtils.isEmpty(url)) {
                topImage.setImageResource(R.drawable.study_empty_top);
            } else {
                Glide.with(this).load(url).centerCrop().into(topImage);
            }
        } else if ("VIDEO".equalsIgnoreCase(type)) {
            topImage.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            videoView.assembleVideo(url, 0, thumbUrl);

        } else {
            topImage.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.INVISIBLE);
        }
        if ("VIDEO".equalsIgnoreCase(type) || !EmptyUtils.isNotEmpty(data.audioCourses)) {
            resumeVisible = false;
            resumeRoot.setVisibility(View.GONE);
        } else {
            resumeRoot.setVisibility(View.VISIBLE);
            resumeVisible = true;
            updateView(true, resumePlayText, resumePlayIcon, resumeSmallText, resumeSmallPlayIcon, adapter.getMusicList());
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the cover video when the screen leaves the foreground.
        JdxkVideoView.autoPause();
    }

    /**
     * Called on player meta changes. pass=false makes the resume buttons follow the course in the
     * player's cache for this album, not the server's marked course.
     */
    @Override
    public void updatMetaChange() {
        super.updatMetaChange();
        if (resumeVisible) {
            updateView(false, resumePlayText, resumePlayIcon, resumeSmallText, resumeSmallPlayIcon, adapter.getMusicList());
        }
        if (EmptyUtils.isNotEmpty(adapter)) {
            adapter.notifyDataSetChanged();
        }
    }

    private static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * onScroll calls this when the offset decreases. Screens that show the popup instead of the
     * bar, by the same rule as bindBottomBar, show the popup; others move the bar down. Nothing
     * happens before data loads.
     */
    @Override
    public void onScrollDown() {
        super.onScrollDown();
        if (data != null && !data.hasBought && !isfreeclass) {
            showPopup();
        } else if (data != null && !hasPdf && !hasPresent && !hasServiceGroup && !hasDownloadable && !hasInvite) {
            showPopup();
        } else if (data != null) {
            moveBottomBarDown();
        }
    }

    /**
     * Mirror of onScrollDown for an increasing offset: it hides the popup or moves the bar up.
     */
    @Override
    public void onScrollUp() {
        super.onScrollUp();
        if (data != null && !data.hasBought && !isfreeclass) {
            hidePopup();
        } else if (data != null && !hasPresent && !hasPdf && !hasServiceGroup && !hasDownloadable && !hasInvite) {
            hidePopup();
        } else if (data != null) {
            moveBottomBarUp();
        }
    }

    /**
     * Skips the call while a hide animation is running or when the popup is already gone. Setting
     * GONE at the end is what showPopup's visibility check relies on.
     */
    private void hidePopup() {
        if (EmptyUtils.isNotEmpty(hidePopupAnim) && hidePopupAnim.isPlaying()) {
            return;
        }
        if (popupRoot.getVisibility() == View.GONE) {
            return;
        }
        popupRoot.clearAnimation();
        hidePopupAnim = new ExpectAnim().expect(popupRoot).toBe(c_2.a(new int[]{3})).toAnimation().setDuration(300).addEndListener(new com.github.florent37.expectanim.b.a_2() {
            @Override
            public void onAnimationEnd(ExpectAnim expectAnim) {
                popupRoot.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * Skips the call while a show animation is running or when the popup is already visible. The
     * popup is made visible at animation start so it is drawn while it animates in.
     */
    private void showPopup() {
        if (EmptyUtils.isNotEmpty(showPopupAnim) && showPopupAnim.isPlaying()) {
            return;
        }
        if (popupRoot.getVisibility() == View.VISIBLE) {
            return;
        }
        showPopupAnim = new ExpectAnim().expect(popupRoot).toBe(c_2.a()).toAnimation().setDuration(300).addStartListener(new com.github.florent37.expectanim.b.b_2() {
            @Override
            public void a(ExpectAnim expectAnim) {
                if (popupRoot.getVisibility() != View.VISIBLE) {
                    popupRoot.setVisibility(View.VISIBLE);
                }
            }
        }).start();
    }

    /**
     * A new animation is skipped while the previous up-move is still running, so repeated scroll
     * events don't pile up animations.
     */
    private void moveBottomBarUp() {
        if (EmptyUtils.isNotEmpty(moveBottomUpAnim) && moveBottomUpAnim.isPlaying()) {
            return;
        }

        moveBottomUpAnim = new ExpectAnim().expect(bottomBarRoot).toBe(c_2.a(findViewById(android.R.id.content))).toAnimation().setDuration(300).start();
    }

    /**
     * Same guard as moveBottomBarUp, for the down-move.
     */
    private void moveBottomBarDown() {
        if (EmptyUtils.isNotEmpty(moveBottomDownAnim) && moveBottomDownAnim.isPlaying()) {
            return;
        }

        moveBottomDownAnim = new ExpectAnim().expect(bottomBarRoot).toBe(c_2.a()).toAnimation().setDuration(300).start();
    }

    /**
     * Every list scroll rechecks the end-of-list footer and the back-to-last-study button.
     */
    @Override
    public synchronized void dispatchListViewOnScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.dispatchListViewOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        checkFooterVisible(view);
        updateResumeButton();
    }

    /**
     * Does nothing without a marked course. After layout it hides the back-to-last-study button
     * when the marked course's row is on screen with a visible ratio above 0. When markedPosition
     * is outside the visible range, or no visible row matches, the button is shown.
     */
    private void updateResumeButton() {
        if (EmptyUtils.isEmpty(data) || data.markedCourseId <= 0 || EmptyUtils.isEmpty(adapter)) {
            return;
        }
        listView.post(new Runnable() {
            @Override
            public void run() {
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                if (markedPosition >= firstVisiblePosition && markedPosition <= lastVisiblePosition) {
                    for (int i = 0; i < lastVisiblePosition - firstVisiblePosition + 1; i++) {
                        View view = listView.getChildAt(i);
                        if (EmptyUtils.isNotEmpty(view)) {
                            int position = listView.getPositionForView(view);
                            TextAudioBean bean = (TextAudioBean) adapter.getItem(position);
                            if (EmptyUtils.isNotEmpty(bean)) {
                                if (EmptyUtils.isNotEmpty(bean.audioCoursesBean) && bean.audioCoursesBean.id == data.markedCourseId && CommonUtils.getVisibleRatio(view) > 0) {
                                    lastStudyBackRoot.setVisibility(View.GONE);
                                    return;

                                }
                                if (EmptyUtils.isNotEmpty(bean.textCoursesBean) && bean.textCoursesBean.id == data.markedCourseId && CommonUtils.getVisibleRatio(view) > 0) {
                                    lastStudyBackRoot.setVisibility(View.GONE);
                                    return;
                                }
                            }
                        }
                    }
                    lastStudyBackRoot.setVisibility(View.VISIBLE);
                } else {
                    lastStudyBackRoot.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Finds the first row whose text or audio course id equals markedCourseId. With no match it
     * falls back to 0; with no marked course it keeps the old value.
     */
    private void updateCurrentPosition() {
        if (EmptyUtils.isEmpty(adapter)) {
            return;
        }
        if (EmptyUtils.isEmpty(data) || data.markedCourseId <= 0) {
            return;
        }
        List<TextAudioBean> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            TextAudioBean bean = items.get(i);
            if (EmptyUtils.isNotEmpty(bean.textCoursesBean) && bean.textCoursesBean.id == data.markedCourseId) {
                markedPosition = i;
                return;
            }
            if (EmptyUtils.isNotEmpty(bean.audioCoursesBean) && bean.audioCoursesBean.id == data.markedCourseId) {
                markedPosition = i;
                return;
            }
        }
        markedPosition = 0;
    }

    /**
     * Acts only when the last item is visible and spaceFooter's bottom is within the list's
     * height, which means the list is scrolled to its end.
     */
    private void checkFooterVisible(final AbsListView view) {
        if (EmptyUtils.isEmpty(view)) {
            return;
        }
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
            View lastChildView = null;
            if (spaceFooter != null) {
                lastChildView = spaceFooter;
            }
            if (lastChildView != null && lastChildView.getBottom() <= view.getHeight()) {
                if (data == null) {
                    return;
                }
                // This applies to free or bought albums that have a bar feature, as in
                // bindBottomBar. moveBottomBarDown then runs 350ms later.
                if (data.hasBought || isfreeclass) {
                    if (hasPdf || hasPresent || hasServiceGroup || hasDownloadable || hasInvite) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                moveBottomBarDown();
                            }
                        }, 350);
                    }
                }
            }
        }
    }


    /**
     * Reached only from the PDF button, which bindBottomBar shows only when pdfList has entries.
     */
    private void openPdfList() {
        new PdfListDialog(this, pdfList.list).show();
    }

    /**
     * Prompts for WeChat binding when no wxUnionId is stored; otherwise opens the album's
     * service-group page.
     */
    private void openServiceGroup() {
        if (EmptyUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login", "wxUnionId", ""))) {
            new WechatBindHelper(this).show();
        } else {
            CommonBrowseActivity.startCommonBrowseActivity(this, data.serviceGroupURL, "课程班级群");
        }
    }

    /**
     * Requires login. A logged-in tap is tracked with the album title before the present page
     * opens.
     */
    private void openGiftPage() {
        UserSession.getInstance();
        if (UserSession.isLoggedIn()) {
            EventTracker.trackGiftClick("课程列表页", data.title);
            CommonBrowseActivity.startCommonBrowseActivity(this, salesFeature.present.url, "赠送好友");
        } else {
            LoginFirstActivity.startLoginFirstActivity(this);
        }
    }



    @Override
    public void onBackPressed() {
        // The video view gets the back press first, and the activity closes only when it returns
        // false. The try-sign button goes through this path too.
        if (JdxkVideoView.backPress()) {
            return;
        }
        super.onBackPressed();
    }


    /**
     * Marks the course in both id maps, then counts learned lessons over all of listItems, not
     * only the rows shown. A text row with audio counts once even when both beans are marked. The
     * count goes to updateProgress with updateCert false.
     */
    public void updateMarkItem(long courseId) {
        if (EmptyUtils.isNotEmpty(adapter)) {
            GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean tBean = textCourseMap.get(courseId);
            if (EmptyUtils.isNotEmpty(tBean)) {
                tBean.hasMarked = true;
            }
            GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean aBean = audioCourseMap.get(courseId);
            if (EmptyUtils.isNotEmpty(aBean)) {
                aBean.hasMarked = true;
            }
            int learned = 0;
            for (int i = 0; i < listItems.size(); i++) {
                TextAudioBean bean = listItems.get(i);
                if ((EmptyUtils.isNotEmpty(bean.textCoursesBean) && bean.textCoursesBean.hasMarked) || (EmptyUtils.isNotEmpty(bean.audioCoursesBean) && bean.audioCoursesBean.hasMarked)) {
                    learned++;
                }
            }
            updateProgress(learned, false);
        }
    }

    /**
     * Precondition: data.audioCourses is not empty, which updateTop and the resumeVisible check
     * ensure. If the chosen course is the audio loaded in the player, the buttons show its title
     * and pause or continue, and a tap toggles playback. Otherwise they show continue (when there
     * is a marked course or a player cache for this album) or start, and a tap plays temp from the
     * course's indexList.
     */
    public void updateView(boolean pass, TextView mainText, ImageView mainIcon, TextView smallText, ImageView smallIcon, final ArrayList<MusicInfo> temp) {
        if (EmptyUtils.isEmpty(data)) {
            return;
        }
        AudioSerBean service = AudioPlayerManager.getAudioSerBean();
        final GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean current = findCurrentCourse(service, pass);
        if (CommonUtils.isCurrentAudioPlaying(current.audio.url, current.audio.courseId)) {
            resumeTitleRoot.setVisibility(View.VISIBLE);
            resumeTitle.setText(current.title);
            if (AudioPlayerManager.isPlaying()) {
                mainText.setText("暂停播放");
                smallText.setText("暂停播放");
                mainIcon.setImageResource(R.drawable.audio_resume_pause);
                smallIcon.setImageResource(R.drawable.text_audio_blue_pause);
            } else {
                mainText.setText("继续播放");
                smallText.setText("继续播放");
                mainIcon.setImageResource(R.drawable.audio_resume);
                smallIcon.setImageResource(R.drawable.text_audio_blue_play);
            }
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (AudioPlayerManager.getPlayState() != 0) {
                        AudioPlayerManager.togglePlay();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };
            resumeSmallRoot.setOnClickListener(listener);
            resumePlayState.setOnClickListener(listener);
        } else {
            if (data.markedCourseId > 0 || EmptyUtils.isNotEmpty(service) && EmptyUtils.isNotEmpty(service.getAlbumCache(data.id))) {
                resumeTitleRoot.setVisibility(View.VISIBLE);
                resumeTitle.setText(current.title);
                mainText.setText("继续播放");
                smallText.setText("继续播放");
            } else {
                resumeTitleRoot.setVisibility(View.INVISIBLE);
                mainText.setText("开始播放");
                smallText.setText("开始播放");
            }

            mainIcon.setImageResource(R.drawable.audio_resume);
            smallIcon.setImageResource(R.drawable.text_audio_blue_play);

            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    AudioPlayerManager.playList(temp, current.indexList);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };
            resumeSmallRoot.setOnClickListener(listener);
            resumePlayState.setOnClickListener(listener);
        }
    }

    /**
     * The default is the first course at index 0. pass=true looks for the server's markedCourseId;
     * pass=false looks for the course in the player's cache for this album. indexList is set to
     * the course's index in data.audioCourses. With no match, or no cache, the first course is
     * returned.
     */
    private GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean findCurrentCourse(AudioSerBean service, boolean pass) {
        ArrayList<GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean> courses = data.audioCourses;
        int markedCourseIndex = 0;
        GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean resumeCourse = courses.get(markedCourseIndex);
        resumeCourse.indexList = 0;
        for (int i = 0; i < courses.size(); i++) {
            GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean temp = courses.get(i);
            if (pass) {
                if (temp.id == data.markedCourseId) {
                    temp.indexList = i;
                    return temp;
                }
            } else if (EmptyUtils.isNotEmpty(service) && EmptyUtils.isNotEmpty(service.getAlbumCache(data.id))) {
                AlbumCacheBean bean = service.getAlbumCache(data.id);
                if (temp.id == bean.courseId) {
                    temp.indexList = i;
                    return temp;
                }
            }
        }
        return resumeCourse;
    }

    /**
     * Undoes onCreate's registrations and releases the download panel, videos and dialogs so none
     * of them outlive the screen.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppStateManager.getInstance().removeListener(this);
        DownloadPanel2.release();
        JdxkVideoView.releaseAllVideos();
        CourseCountDialog.release();
        PdfListDialog.release();
        CourseShareDialog.dismissDialog();
        if (EmptyUtils.isNotEmpty(receiver)) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * The badge shows the number of entries in downloadSizes and is INVISIBLE, keeping its space,
     * when the map is empty.
     */
    private void updateDownloadBadge() {
        if (downloadSizes.size() <= 0) {
            downloadCount.setVisibility(View.INVISIBLE);
        } else {
            String count = String.valueOf(downloadSizes.size());
            downloadCount.setText(count);
            downloadCount.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs before setContentView. From API 21 the status bar becomes transparent and the layout
     * extends under it. On API 19–20 the translucent-status flag is set and a transparent view of
     * status-bar height is added to the content frame.
     */
    private void setupWindowInsets() {
        final Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            final ViewGroup contentFrameLayout = (ViewGroup) findViewById(android.R.id.content);
            View parentView = contentFrameLayout.getChildAt(0);
            if (parentView != null) {
                parentView.setFitsSystemWindows(true);
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            final ViewGroup contentFrameLayout = (ViewGroup) findViewById(android.R.id.content);
            View parentView = contentFrameLayout.getChildAt(0);
            if (parentView != null) {
                parentView.setFitsSystemWindows(true);
            }
            View fakeStatusBarView = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
            fakeStatusBarView.setLayoutParams(params);
            fakeStatusBarView.setBackgroundColor(Color.TRANSPARENT);
            contentFrameLayout.addView(fakeStatusBarView);
        }
    }

    /**
     * Used when the title background is mostly white (alpha above 120): it shows the shadow, the
     * dark back icon and the title, and on API 23+ requests dark status-bar icons.
     */
    private void setLightTitle() {
        shadowTop.setVisibility(View.VISIBLE);
        backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.title_back));
        backButton.setBackgroundDrawable(null);
        titleText.setVisibility(View.VISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Used over the cover: it hides the title and shadow, puts the white back icon on its
     * translucent round background, and clears the light status-bar flag.
     */
    private void setDarkTitle() {
        shadowTop.setVisibility(View.GONE);
        backButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.title_back_white));
        backButton.setBackgroundDrawable(titleBackDrawable);
        titleText.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    @Override
    public void update(com.liulishuo.filedownloader.a_2 task) {
        // Works with the MusicInfo returned by task.d(0) and the status byte from task.s().
        MusicInfo info = (MusicInfo) task.d(0);
        byte status = task.s();
        if (EmptyUtils.isNotEmpty(info)) {
            int downloadKey = f.b(info.url, AudioFileUtils.getAudioFile(info.url, info.courseId).getAbsolutePath());
            // Statuses 1, 6 and 2 add or refresh the size entry. Statuses -1, -4 and -3 remove it,
            // and -2 leaves it. Status -3 refreshes the panel list and the lesson list, while -1,
            // -4 and -2 set panel state 2. The panel receives the task in every case, even when it
            // has no MusicInfo.
            if (status == 1 || status == 6 || status == 2) {
                downloadSizes.put(String.valueOf(downloadKey), new Long(info.size));
                if (downloadPanel != null) {
                    downloadPanel.setDownloadSizes(downloadSizes);
                }
                updateDownloadBadge();
            } else if (-1 == status || -4 == status || -3 == status || -2 == status) {
                if (-2 != status) {
                    downloadSizes.remove(String.valueOf(downloadKey));
                    if (downloadPanel != null) {
                        downloadPanel.setDownloadSizes(downloadSizes);
                    }
                    updateDownloadBadge();
                }
                if (-3 == status) {
                    if (downloadPanel != null) {
                        downloadPanel.refreshList(true);
                    }
                    if (EmptyUtils.isNotEmpty(adapter)) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if (downloadPanel != null) {
                        downloadPanel.setState(2);
                    }
                }
            }
        }
        if (downloadPanel != null) {
            downloadPanel.updateTask(task);
        }
    }


    @Override
    public void preStart() {
        if (downloadPanel != null) {
            downloadPanel.refresh();
        }
    }

    @Override
    public void blockCompleteUpdate(com.liulishuo.filedownloader.a_2 task) {

    }

    @Override
    public View getScrollableView() {
        return listView;
    }

    /**
     * Needs a share entry for the course. Without a shareHash it builds a type-13 share from the
     * first page id, which requires pageIds to be non-empty, and attaches the audio url only for
     * free shares of courses that also have audio. With a shareHash it builds a type-12 share that
     * carries the hash and albumId.
     */
    public void itemShareLogic(GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean bean) {
        if (shareMap == null) {
            return;
        }

        GetShareListData.ShareListBean share = shareMap.get(bean.id);

        if (shareMap != null && share != null) {
            if (EmptyUtils.isEmpty(share.shareHash)) {
                if (EmptyUtils.isNotEmpty(bean.pageIds)) {
                    ShareHelper helper = new ShareHelper(this, 13, data.shareUrl, share.shareTitle, bean.pageIds[0],
                            share.shareSubTitle, data.title, bean.title);

                    helper.setSourceName("视频内容");
                    helper.setShareMode("AUDIO");
                    if (share.shareDesc != null) {
                        helper.setInviteText(share.shareDesc);
                    }
                    helper.setSourceId(2);
                    GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean audioBean = audioCourseMap.get(bean.id);
                    if (EmptyUtils.isNotEmpty(audioBean) && mIsFree) {
                        helper.setAudioUrl(audioBean.audio.url);
                    }
                    helper.show();
                }
            } else {
                ShareHelper helper = new ShareHelper(this, 12, data.shareUrl, share.shareTitle, bean.id, share.shareSubTitle, data.title, bean.title);
                helper.setShareInfo(share.shareDesc, share.shareHash, "COURSE", "AUDIO", albumId);
                helper.setSourceId(1);
                helper.setSourceName("视频内容");
                helper.show();
            }
        }
    }

    /**
     * Needs a share entry for the course. It builds a type-14 share with albumId as its id and the
     * course id as item id, and attaches the audio url only when the share list was free.
     */
    public void itemShareMusicLogic(GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean courseBean) {
        if (shareMap == null) {
            return;
        }
        GetShareListData.ShareListBean share = shareMap.get(courseBean.id);
        if (share != null) {
            ShareHelper helper = new ShareHelper(this, 14, data.shareUrl, share.shareTitle, albumId, share.shareSubTitle,
                    data.title, courseBean.title);
            if (mIsFree) {
                helper.setAudioUrl(courseBean.audio.url);
            }
            helper.setItemId(courseBean.id);
            helper.show();
        }
    }

    /**
     * "startstudy" for AUDIO or FREE content of this album, once data is loaded, records the new
     * marked course and updates the position, marks, progress and highlighted row. Missing extras
     * default to -1 and fail these checks. "downloadmanagerremove" for this album removes the
     * given download key and updates the badge.
     */
    private class StudyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welrovex.jdxk.startstudy".equals(intent.getAction())) {
                String type = intent.getStringExtra("type");
                long audioAlbum = intent.getLongExtra("albumId", -1);
                long courseId = intent.getLongExtra("courseId", -1);
                if ("AUDIO".equals(type) || "FREE".equals(type)) {
                    if (audioAlbum == albumId && courseId >= 0 && data != null) {
                        data.markedCourseId = courseId;
                        updateCurrentPosition();
                        updateMarkItem(courseId);
                        if (EmptyUtils.isNotEmpty(adapter)) {
                            adapter.setPlayingCourseId(courseId);
                        }
                    }
                }
            } else if ("com.welrovex.jdxk.downloadmanagerremove".equalsIgnoreCase(intent.getAction())) {
                long audioAlbum = intent.getLongExtra("albumId", 0);
                if (albumId == audioAlbum) {
                    String key = intent.getStringExtra("downloadKey");
                    downloadSizes.remove(key);
                    updateDownloadBadge();
                }
            }
        }
    }
}
