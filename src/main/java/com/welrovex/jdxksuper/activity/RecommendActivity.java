package com.welrovex.jdxksuper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.bean.RecommendItem;
import com.welrovex.jdxkcompoents.compoentview.RecommendComposeCompoentView;
import com.welrovex.jdxkcompoents.compoentview.RecommendTextCompoentView;
import com.welrovex.jdxkcompoents.utils.CompoentViewUtils;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.JSONHelper;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.PhotoInfo;
import com.welrovex.jdxksuper.bean.recommend.AudioItem;
import com.welrovex.jdxksuper.bean.recommend.BaseItem;
import com.welrovex.jdxksuper.bean.recommend.ImageItem;
import com.welrovex.jdxksuper.bean.recommend.TextItem;
import com.welrovex.jdxksuper.bean.recommend.VideoItem;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.BookVipPayDialog;
import com.welrovex.jdxksuper.global.CommentDialog;
import com.welrovex.jdxksuper.global.DeleteConfirmDialog;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.LoadingDialog;
import com.welrovex.jdxksuper.global.PackageBuyDialog;
import com.welrovex.jdxksuper.global.PageStateHelper;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ActivityStackManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseJsonRequest;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.BaseJsonRequestData;
import com.welrovex.jdxksuper.net.data.ClockData;
import com.welrovex.jdxksuper.net.data.GetAlbumCommentData;
import com.welrovex.jdxksuper.net.data.GetAlbumDetailData;
import com.welrovex.jdxksuper.net.data.GetCoursesCommentData;
import com.welrovex.jdxksuper.net.data.GetLeaveMessageData;
import com.welrovex.jdxksuper.net.data.GetLiveDetailData;
import com.welrovex.jdxksuper.net.data.GetMyBookVipData;
import com.welrovex.jdxksuper.net.data.GetPackageDetailData;
import com.welrovex.jdxksuper.net.data.GetRecCommentStarData;
import com.welrovex.jdxksuper.net.data.GetRecommendDetailData;
import com.welrovex.jdxksuper.net.data.GetStudyRecordUploadData;
import com.welrovex.jdxksuper.net.data.GetUploadTokenData;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.net.data.GetVideoIntroduceData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.net.data.PostCommentLikeData;
import com.welrovex.jdxksuper.net.data.PostCommentRemoveData;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.Logger;
import com.welrovex.jdxksuper.widget.AliDetailVideoPlayer;
import com.welrovex.jdxksuper.widget.CouponPromotView;
import com.welrovex.jdxksuper.widget.CustomScrollView;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.MultiImageView;
import com.welrovex.jdxksuper.widget.alivideo.VideoPlayerHelper;
import com.welrovex.jdxksuper.widget.selectRound.CircleImageView;
import com.welrovex.jdxksuper.widget.tagview.AudioDetailView;
import com.bumptech.glide.Glide;
import com.common.async.task.BackgroundTask;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

public class RecommendActivity extends BaseActivity implements MessageCallback {
    private final int initialState = 0;
    /**
     * Read by the base class through getMinMargins; onLoadSuccess fills index 1 with a bottom
     * value matching the bar in use (54 dp when a linked item is sold, 44 dp when only comments
     * are enabled, 0 otherwise) and then calls layoutPlayWindow, so index 1 must be set before
     * that call.
     */
    private final int[] minMargins = new int[]{0, 0};
    /**
     * Only read in this class, never assigned here; onResume, onPause and onDestroy resume, pause
     * and release its getCurrentPlayer() only when EmptyUtils reports it non-empty, so a page
     * without a player skips those steps.
     */
    public AliDetailVideoPlayer recCurrentPlayer;
    private FrameLayout bottomBar, liuyanAllLayout, shareLayout, collectLayout;
    private LinearLayout liuyanBottom, writeLiuyanRoot, commentsContainer;
    private View commentsView, liuyanDivider, shadowTop, shadowBottom, shadowTopFull;
    private ImageView titleLeft, titleRight, collectIcon, specialStrangeIcon;
    private TextView titleText, liuyanCountText, actionButton, signCountText, priceText, specialCountDownText;
    /**
     * Leave-message summary for this recommendation, set by loadLeaveMessage or replaced by the
     * comment-label broadcast. Its commentCount, hasCollected and commentLabel drive the badge,
     * the collect icon and the comment bar in updateLeaveMessageViews, and the collect click flips
     * hasCollected before the server answers.
     */
    private GetLeaveMessageData.LeaveMessageData leaveMessage;
    /**
     * Recommendation id from the launching intent, -1 when the extra is missing; it keys the
     * detail, leave-message, comment, collect and study-record requests and is compared with the
     * albumId extra of the comment-label broadcast.
     */
    private long recId;
    private CustomScrollView scrollView;
    private LinearLayout contentLayout;
    /**
     * Y position of the last ACTION_DOWN or of the last move that passed the touch slop;
     * handleTouchMove measures new positions against it to decide the swipe direction.
     */
    private float touchY = 0;
    private LinearLayout titleBar;
    /**
     * Ordered content blocks: the cover first, then the server items, then a footer marker.
     * loadRecommendDetail replaces the contents in place and buildContentViews renders them.
     */
    private ArrayList<BaseItem> items;
    /**
     * Latest comment dialog; onActivityResult pushes picture additions and removals into it so the
     * open dialog shows the current submitPictures.
     */
    private CommentDialog writeCommentDialog;
    /**
     * Local paths or http URLs of the pictures for the pending comment. The same list object is
     * passed to CommentDialog and to UploadTask, which keeps the reference; it is cleared only
     * after a comment is accepted (message 1).
     */
    private final ArrayList<String> submitPictures = new ArrayList<>();
    /**
     * Draft comment text kept between dialog openings: setSubmitContent stores it, onClick passes
     * it into each new CommentDialog, and message 1 resets it to an empty string after a
     * successful post.
     */
    private String submitContent;

    /**
     * Running picture upload; startUpload cancels a previous task that is not yet cancelled before
     * replacing it.
     */
    UploadTask uploadTask;
    /**
     * Maps each entry of submitPictures to its uploaded URL with a ?WIDTHxHEIGHT suffix, while
     * http entries map to themselves. submitAction clears it, UploadTask fills it, and
     * submitLeaveMessage reads it in submitPictures order.
     */
    private final HashMap<String, String> uploadedUrls = new HashMap<>();

    /**
     * Carries numbered messages from network and upload callbacks to handleMessage and runs posted
     * Runnables for view work.
     */
    private final Handler handler = new GlobalHandlers.ActivityHandler(this);

    /**
     * Audio entries of the current page in item order, rebuilt on every detail load; each
     * AudioDetailView receives the whole list together with its own track.
     */
    private ArrayList<MusicInfo> musicList;
    /**
     * Comments shown under the content. Positions in list match the child indices of
     * commentsContainer, which the like handlers rely on when they update a row by position.
     */
    private GetCoursesCommentData.CourseStarCommentData courseStarComment;
    /**
     * Pending unlike request; cancelLike passes any earlier one to destory() before starting a new
     * one.
     */
    private BaseJsonRequest cancelLikeRequest;
    /**
     * Pending like request; together with likeCommentId it lets like() stop an earlier like of the
     * same comment.
     */
    private BaseJsonRequest likeRequest;
    private long likeCommentId;
    /**
     * Pending comment deletion; removeComment passes an earlier one to destory() first.
     */
    private BaseJsonRequest removeCommentRequest;
    /**
     * Main page data from the last successful detail load, null until the first success; many
     * click paths and message handlers read it.
     */
    private GetRecommendDetailData.RecommendDetailResponse recommendDetail;
    /**
     * Detail records of the linked item, one per itemType. The first assignment of each is what
     * schedules the coupon prompt, and the purchase broadcast sets hasBought on the cached record
     * before reloading it.
     */
    private GetAlbumDetailData.AlbumDetailResponse albumDetail;
    private GetVideoIntroduceData.VideoIntorduceResponse videoDetail;
    private GetLiveDetailData.LiveDetail liveDetail;
    private GetPackageDetailData.PackageDetailResponse packageDetail;

    /**
     * Special-price countdown; startCountdown replaces it and onDestroy cancels it.
     */
    private CountDownTimer countDownTimer;
    private BookVip bookVip;
    /**
     * Order created by purchase(); message 109 reads isFree, itemType, itemId, title and author
     * from it.
     */
    private OrdersUnionData.OrdersUnionResponse ordersUnion;
    /**
     * Current price last passed to updateActionButton; it is sent to PayActivity as itemPrice when
     * an order needs payment.
     */
    private int itemPrice = 0;
    /**
     * Translucent rounded background shared by the back and share buttons while the light title
     * bar is shown; showDarkTitleBar removes it from both.
     */
    private RoundCornerDrawable roundDrawable;
    /**
     * Coupon prompt near the bottom; shown ten seconds after the first detail load of a paid,
     * unbought item that has coupons, and hidden by updateActionButton once the item is bought.
     */
    private CouponPromotView couponView;
    /**
     * Switches the page between loading, content and error states; its empty-view refresh button
     * retries the detail load.
     */
    private PageStateHelper stateController;

    /**
     * Launch helper; the id travels as the long extra recId, which onCreate reads back with -1 as
     * the default.
     */
    public static void actionToRecommendActivity(Context context, long recId) {
        Intent intent = new Intent(context, RecommendActivity.class);
        intent.putExtra("recId", recId);
        context.startActivity(intent);
    }

    /**
     * Sets up the transparent status bar, binds and styles the title and bottom bars, then starts
     * the detail load with the page in its loading state. The scroll listener recolours the title
     * bar as the content moves beneath it, and the receivers registered here are unregistered in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_recommend);
        recId = getIntent().getLongExtra("recId", -1);
        shadowTop = findViewById(R.id.shadow_top);
        shadowBottom = findViewById(R.id.shadow_bottom);
        shadowTopFull = findViewById(R.id.shadow_top_full);
        // Three gradient backgrounds: shadowTop and shadowTopFull are swapped by showDarkTitleBar
        // and showLightTitleBar, and shadowBottom is hidden by onLoadSuccess unless a linked item
        // is sold.
        ShaderDrawable shadowDrawable = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        ShaderDrawable shadowDrawableDown = new ShaderDrawable(Color.parseColor("#0015213C"), Color.parseColor("#0615213C"), 0);
        ShaderDrawable shadowDrawableFull = new ShaderDrawable(Color.parseColor("#4d000000"), Color.parseColor("#0015213C"), 0);
        shadowTopFull.setBackgroundDrawable(shadowDrawableFull);
        shadowTop.setBackgroundDrawable(shadowDrawable);
        shadowBottom.setBackgroundDrawable(shadowDrawableDown);
        titleLeft = (ImageView) findViewById(R.id.title_left);
        titleRight = (ImageView) findViewById(R.id.title_right);
        titleText = (TextView) findViewById(R.id.title_text);
        titleBar = (LinearLayout) findViewById(R.id.ar_rl_title);
        roundDrawable = new RoundCornerDrawable(Color.parseColor("#4d000000"));
        titleRight.setBackgroundDrawable(roundDrawable);
        titleRight.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.share_white));
        titleLeft.setBackgroundDrawable(roundDrawable);
        // From API 19 the window is laid out under the status bar, so the title bar grows by the
        // status bar height plus 45 dp and shadowTop starts right below it.
        if (Build.VERSION.SDK_INT >= 19) {
            ((FrameLayout.LayoutParams) titleBar.getLayoutParams()).height = RecommendActivity.getStatusBarHeight(this) + CommonUtils.dp2px(45);
            ((FrameLayout.LayoutParams) shadowTop.getLayoutParams()).topMargin = RecommendActivity.getStatusBarHeight(this) + CommonUtils.dp2px(45);
        }
        // The share button is handled in onClick; the back button goes through onBackPressed so a
        // full-screen video gets the chance to exit first.
        titleRight.setOnClickListener(this);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        scrollView = (CustomScrollView) findViewById(R.id.scrollview);
        scrollView.setOnScrollChangedListener(new CustomScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                // Title bar alpha follows the scroll distance: rotio = scrollY * 255 / dp2px(50).
                // If dp2px(50) returns 100, a scroll of 40 px gives 102, hex 66, colour #66ffffff,
                // and because 102 is not above 120 the light title bar stays; at 60 px it is 153,
                // hex 99, and the dark title bar is used.
                int cha = Math.abs(scrollView.getScrollY());
                int rotio = cha * 255 / CommonUtils.dp2px(50);
                if (rotio <= 255) {
                    String toxiang16 = Integer.toHexString(rotio);
                    // Integer.toHexString gives a single digit below 16, for example a for 10; the
                    // leading 0 keeps the alpha at two digits so #0affffff parses as ARGB.
                    if (toxiang16.length() == 1) {
                        toxiang16 = "0" + toxiang16;
                    }
                    // The colour string is #AARRGGBB with white RGB, so scrolling only changes the
                    // alpha.
                    titleBar.setBackgroundColor(Color.parseColor("#" + toxiang16 + "ffffff"));
                    if (rotio > 120) {
                        showDarkTitleBar();
                    } else {
                        showLightTitleBar();
                    }
                } else {
                    // Past 50 dp of scroll the ratio exceeds 255, so the bar is fully opaque white
                    // with the dark look.
                    titleBar.setBackgroundColor(Color.parseColor("#ffffffff"));
                    showDarkTitleBar();
                }
            }
        });
        contentLayout = (LinearLayout) findViewById(R.id.ll_content);

        couponView = (CouponPromotView) findViewById(R.id.ar_coupon_promot);
        priceText = (TextView) findViewById(R.id.ar_tv_price);
        signCountText = (TextView) findViewById(R.id.ar_tv_sign_count);
        actionButton = (TextView) findViewById(R.id.ar_tv_btn);
        bottomBar = (FrameLayout) findViewById(R.id.ar_fl_bottom);
        liuyanBottom = (LinearLayout) findViewById(R.id.ar_liuyan_bottom);
        writeLiuyanRoot = (LinearLayout) findViewById(R.id.ar_write_liuyan_root);
        GradientDrawable shapeDrawable = CommonUtils.createCornerDrawable("#F5F5F5", 21);
        shapeDrawable.setStroke(CommonUtils.dp2px(0.5f), Color.parseColor("#EEEEEE"));
        writeLiuyanRoot.setBackgroundDrawable(shapeDrawable);
        liuyanAllLayout = (FrameLayout) findViewById(R.id.ar_liuyan_all);
        liuyanCountText = (TextView) findViewById(R.id.ar_liuyan_all_count);
        GradientDrawable shapeCountDrawable = CommonUtils.createCornerDrawable("#0099FF", 7);
        liuyanCountText.setBackground(shapeCountDrawable);
        liuyanDivider = findViewById(R.id.ar_liuyan_divider);
        shareLayout = (FrameLayout) findViewById(R.id.ar_liuyan_share);
        collectLayout = (FrameLayout) findViewById(R.id.ar_liuyan_shoucang);
        collectIcon = (ImageView) findViewById(R.id.ar_liuyan_shoucang_inner);
        collectLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        liuyanAllLayout.setOnClickListener(this);
        writeLiuyanRoot.setOnClickListener(this);
        specialCountDownText = (TextView) findViewById(R.id.ar_tv_special_count_down);
        specialStrangeIcon = (ImageView) findViewById(R.id.ar_iv_striange);
        // Only the refresh view reacts: it shows the loading state again and repeats the detail
        // request.
        stateController = new PageStateHelper(this, new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view1) {
                switch (view1.getId()) {
                    case R.id.empty_ll_refresh_layout:
                        if (stateController != null) {
                            stateController.showLoading();
                        }
                        loadRecommendDetail();
                        break;
                }
            }
        });
        stateController.showLoading();
        // The lists exist before the request: its answer arrives on a network thread.
        items = new ArrayList<>();
        musicList = new ArrayList<>();
        loadRecommendDetail();
        // Paired with unregisterReceivers in onDestroy.
        registerReceivers();
        UserSession.getInstance().markRecommend(recId);
        SensorsDataAPI.sharedInstance().trackTimerBegin("lessonStudyTime");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page-leave event uses an empty title when the detail never loaded.
        EventTracker.trackPageLeave("推荐页", recommendDetail == null ? "" : recommendDetail.title, "", "");
        unregisterReceivers();
        if (EmptyUtils.isNotEmpty(recCurrentPlayer)) {
            AliDetailVideoPlayer currentPlayer = (AliDetailVideoPlayer) recCurrentPlayer.getCurrentPlayer();
            // The video is released here whether it is still playing or was paused in onPause.
            currentPlayer.releaseVideo();
        }
        // Stops further onTick updates of specialCountDownText once the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (EmptyUtils.isNotEmpty(recCurrentPlayer)) {
            ((AliDetailVideoPlayer) recCurrentPlayer.getCurrentPlayer()).resumeVideo();
        }
        // Skipped while recommendDetail is still null; in that case the first successful load
        // sends the same visit event from loadRecommendDetail instead.
        if (recommendDetail != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("album_name", recommendDetail.title);
                SensorsDataAPI.sharedInstance().track("visitRecommend", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // backFromFull returns true when it consumed the press; then the activity stays open.
        if (VideoPlayerHelper.backFromFull(RecommendActivity.this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (EmptyUtils.isNotEmpty(recCurrentPlayer)) {
            ((AliDetailVideoPlayer) recCurrentPlayer.getCurrentPlayer()).pauseVideo(false);
        }
    }

    /**
     * Handles the three actions registered in registerReceivers.
     */
    private final RefreshReceiver refreshReceiver = new RefreshReceiver();

    /**
     * Three actions are listened for: refreshbought after a purchase, changeuser after an account
     * change, and commentlabelrefresh when the leave-message summary changes elsewhere.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovex.jdxk.refreshbought");
        intentFilter.addAction("com.welrovex.jdxk.changeuser");
        intentFilter.addAction("com.welrovex.jdxk.commentlabelrefresh");
        registerReceiver(refreshReceiver, intentFilter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Rebuilds the content from items: clears contentLayout, scrolls to the top, and adds one view
     * per item chosen by its type, matched case-insensitively. Unknown types add nothing. It runs
     * on message 107, after loadRecommendDetail has filled items.
     */
    private void buildContentViews() {
        // removeAllViews also drops the comments block; commentsView keeps pointing at it, and the
        // next comment render first calls removeView on it, which has no effect on a view that is
        // no longer a child.
        contentLayout.removeAllViews();
        scrollView.scrollTo(0, 0);
        for (int i = 0; i < items.size(); i++) {
            final BaseItem item = items.get(i);

            if ("advanced_video".equalsIgnoreCase(item.type)) {
                VideoItem videoItem = (VideoItem) item;
                AliDetailVideoPlayer aliDetailVideoPlayer = new AliDetailVideoPlayer(this);
                // The video block fills the screen width at 16:9; on a 1080 px wide screen the
                // height is 1080 * 9 / 16 = 607 px after integer division.
                LinearLayout.LayoutParams videoParams = new LinearLayout.LayoutParams(CommonUtils.getScreenSize()[0], CommonUtils.getScreenSize()[0] * 9 / 16);
                aliDetailVideoPlayer.setLayoutParams(videoParams);
                contentLayout.addView(aliDetailVideoPlayer, videoParams);
                aliDetailVideoPlayer.setUpVideo(this, videoItem.videoId, videoItem.preview_url, videoItem.title);
            } else if ("image".equalsIgnoreCase(item.type) || "img_link".equalsIgnoreCase(item.type) || "free_learning".equalsIgnoreCase(item.type)) {
                final ImageItem imageItem = (ImageItem) item;
                ImageView imageView = new ImageView(this);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonUtils.getScreenSize()[0], ViewGroup.LayoutParams.WRAP_CONTENT);
                // With a known width the height keeps the server's aspect ratio, multiplying
                // before dividing to limit integer loss: a 750x500 image on a 1080 px screen gets
                // 500 * 1080 / 750 = 720. A width of 0, as for a free-learning item without
                // cut_data, keeps WRAP_CONTENT.
                if (imageItem.width > 0) {
                    params.height = imageItem.height * params.width / imageItem.width;
                }
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setTag(null);
                if (imageItem.url.endsWith(".gif") || imageItem.url.split("/?")[0].endsWith(".gif")) {
                    Glide.with(imageView.getContext()).load(imageItem.url).into(imageView);
                } else {
                    Glide.with(imageView.getContext()).load(imageItem.url).into(imageView);
                }
                // Ad-style images open their target page with an empty title plus the targetName,
                // after tracking the click.
                if ("img_link".equalsIgnoreCase(item.type)) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            EventTracker.trackTargetClick("clickRecommendAds", imageItem.targetType, imageItem.targetName);
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            data.put("title", "");
                            data.put("targetName", imageItem.targetName);
                            CommonUtils.openTargetPage(RecommendActivity.this, imageItem.targetId, imageItem.targetType, data);
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                } else if ("free_learning".equalsIgnoreCase(item.type)) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // Free-learning images need login; logged-out taps go to the login
                            // screen and no target page is opened.
                            if (!UserSession.getInstance().isLoggedIn()) {
                                LoginFirstActivity.startLoginFirstActivity(RecommendActivity.this);
                            } else {
                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("album_name", imageItem.albumName);
                                    jsonObject.put("lesson_name", imageItem.lessonName);
                                    // The analytics type is one label for BOOK_CONTENT and another
                                    // for every other target type.
                                    jsonObject.put("type", imageItem.targetType.equalsIgnoreCase("BOOK_CONTENT") ? "课程" : "听好书");
                                    SensorsDataAPI.sharedInstance().track("clickRecommendFree", jsonObject);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                HashMap<String, Object> data = new HashMap<String, Object>();
                                // Extra data depends on targetType: BOOK_CONTENT and
                                // COURSE_CONTENT differ only in pageType, URL passes targetName
                                // and the lesson name as title, and any other type opens with an
                                // empty map.
                                if ("BOOK_CONTENT".equalsIgnoreCase(imageItem.targetType)) {
                                    data.put("courseId", imageItem.courseId);
                                    data.put("albumName", imageItem.albumName);
                                    data.put("lessonName", imageItem.lessonName);
                                    data.put("sensorsContent", "免费学习");
                                    data.put("pageType", "freeBook");
                                    data.put("type", "普通课");
                                } else if ("COURSE_CONTENT".equalsIgnoreCase(imageItem.targetType)) {
                                    data.put("courseId", imageItem.courseId);
                                    data.put("albumName", imageItem.albumName);
                                    data.put("lessonName", imageItem.lessonName);
                                    data.put("sensorsContent", "免费学习");
                                    data.put("pageType", "openClass");
                                    data.put("type", "普通课");
                                } else if ("URL".equalsIgnoreCase(imageItem.targetType)) {
                                    data.put("targetName", imageItem.targetName);
                                    data.put("title", imageItem.lessonName);
                                }
                                CommonUtils.openTargetPage(RecommendActivity.this, imageItem.targetId, imageItem.targetType, data);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
                contentLayout.addView(imageView, params);
            } else if ("advanced_audio".equalsIgnoreCase(item.type)) {
                // Every audio block gets the page's full musicList along with its own MusicInfo,
                // and 20 dp margins on all sides.
                final AudioItem audioItem = (AudioItem) item;
                AudioDetailView audioDetailView = new AudioDetailView(this);
                audioDetailView.setMusic(audioItem.getMusicInfo(), musicList);
                final LinearLayout.LayoutParams audioParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int leftPadding = CommonUtils.dp2px(20);
                audioParams.setMargins(leftPadding, leftPadding, leftPadding, leftPadding);
                audioDetailView.setLayoutParams(audioParams);
                contentLayout.addView(audioDetailView, audioParams);
            } else if ("composing".equalsIgnoreCase(item.type)) {
                final TextItem textItem = (TextItem) item;
                RecommendComposeCompoentView compoentView = new RecommendComposeCompoentView(this);
                compoentView.setWidgetJson(textItem.jsonObject, 0, -1L, null, null);
                final LinearLayout.LayoutParams composingParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int leftPadding = CommonUtils.dp2px(20);
                composingParams.setMargins(leftPadding, 0, leftPadding, 0);
                compoentView.setLayoutParams(composingParams);
                contentLayout.addView(compoentView, composingParams);
            } else if ("android_footer".equalsIgnoreCase(item.type)) {
                View footerView = LayoutInflater.from(this).inflate(R.layout.footer_recommen_list, null);
                footerView.findViewById(R.id.frl_tv_share_friends).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        onShareClick(0);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                footerView.findViewById(R.id.frl_tv_share_moment).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        onShareClick(1);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                footerView.findViewById(R.id.frl_tv_share_qq).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        onShareClick(10001);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                footerView.findViewById(R.id.frl_tv_share_weibo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        onShareClick(10002);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                contentLayout.addView(footerView);
            } else if ("text".equalsIgnoreCase(item.type)) {
                final TextItem textItem = (TextItem) item;
                RecommendTextCompoentView textView = new RecommendTextCompoentView(this);
                final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                int leftPadding = CommonUtils.dp2px(20);
                textParams.setMargins(leftPadding, 0, leftPadding, 0);
                textView.setLayoutParams(textParams);
                CompoentViewUtils.setUpTextView(textView, textItem.jsonObject);
                contentLayout.addView(textView, textParams);
                // A spacer is added only when the next item is also text.
                if (i < items.size() - 1 && "text".equalsIgnoreCase(items.get(i + 1).type)) {
                    float nextFontSize = CompoentViewUtils.getTextFragmentFontsize(((TextItem) items.get(i + 1)).jsonObject);
                    float margin;
                    if (nextFontSize > 0) {
                        // Spacer height is 0.8 times the mean of the next fragment's font size and
                        // this view's multiplier: with 16 and 20 the margin is 18 and the spacer
                        // (int)(0.8 * 18) = 14 px. If the next fragment reports no positive font
                        // size, the multiplier alone is used, giving 16 px for a multiplier of 20.
                        margin = (nextFontSize + textView.getMultiplier()) / 2;
                    } else {
                        margin = textView.getMultiplier();
                    }
                    View view = new View(RecommendActivity.this);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.8f * margin));
                    view.setLayoutParams(layoutParams);
                    contentLayout.addView(view, layoutParams);
                }
            }

        }
    }

    /**
     * Shares straight to one channel with the page's share URL, title, id and description. It is
     * reached from the footer, which only exists after a load has set recommendDetail.
     */
    public void onShareClick(int platform) {
        ShareHelper shareHelper = new ShareHelper(this, 11,
                recommendDetail.shareUrl, recommendDetail.shareTitle,
                recommendDetail.id, recommendDetail.shareDesc,
                recommendDetail.title, "");
        shareHelper.setSourceName("推荐页");
        shareHelper.shareByChannel(platform);
    }

    /**
     * super.onClick runs first for the base class. The title share case returns early when the
     * detail is missing; the other cases read recommendDetail.title for tracking.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_right:
                if (recommendDetail == null) {
                    break;
                }
                ShareHelper shareHelper = new ShareHelper(this,
                        11, recommendDetail.shareUrl, recommendDetail.shareTitle,
                        recommendDetail.id, recommendDetail.shareDesc, recommendDetail.title, "");
                shareHelper.setSourceName("推荐页");
                shareHelper.show();
                EventTracker.trackRecommendClick("分享", recommendDetail.title, null);
                break;

            case R.id.ar_liuyan_all:
                PunchActivity.startPunchActivityRecommend(this, recId, recommendDetail.title, recommendDetail.title);
                EventTracker.trackRecommendClick("全部留言", recommendDetail.title, null);
                break;
            case R.id.ar_write_liuyan_root:
                // A new dialog is created each time, seeded with the shared picture list and the
                // draft text, so an unsent comment survives closing the dialog.
                writeCommentDialog = new CommentDialog(this, submitPictures, submitContent, 1);
                writeCommentDialog.show();
                EventTracker.trackRecommendClick("写留言", recommendDetail.title, null);
                break;
            case R.id.ar_liuyan_shoucang:
                // Collecting needs login; the early return skips the shared trackViewOnClick at
                // the end, so it is called here before returning.
                if (!UserSession.isLoggedIn()) {
                    LoginFirstActivity.startLoginFirstActivity(this);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Optimistic toggle: the flag flips and the label is refreshed before the request,
                // and addCollect or removeCollect call restoreCollect with the previous value when
                // the server refuses. With no summary loaded nothing is toggled, but the click is
                // still tracked.
                if (leaveMessage != null) {
                    leaveMessage.hasCollected = !leaveMessage.hasCollected;
                    PunchActivity.refreshCommentLabel(recId, recId, leaveMessage);
                    if (leaveMessage.hasCollected) {
                        addCollect();
                    } else {
                        removeCollect();
                    }
                }
                EventTracker.trackRecommendClick("收藏", recommendDetail.title, null);
                break;
            case R.id.ar_liuyan_share:
                ShareHelper shareHelper1 = new ShareHelper(this, 11, recommendDetail.shareUrl, recommendDetail.shareTitle,
                        recommendDetail.id, recommendDetail.shareDesc, recommendDetail.title, "");
                shareHelper1.setSourceName("推荐页");
                shareHelper1.show();
                EventTracker.trackRecommendClick("分享", recommendDetail.title, null);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sends {type: REC, recId} to add this page to the collection. On code 0 the collect list is
     * told to refresh and a toast is posted to the main thread; any other code rolls the flag back
     * to false through restoreCollect. A JSON error is only printed.
     */
    private void addCollect() {
        BaseJsonRequestData collectRequestData = new BaseJsonRequestData() {
            @Override
            public Class<?> getResponseDataClass() {
                return BaseResponseData.class;
            }
        };
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "REC");
            jsonObject.put("recId", recId);
            collectRequestData.jsonObject = jsonObject;
            ApiClient.getInstance().addCollect(collectRequestData, new BaseRequest.BaseResponseListener<BaseResponseData>() {
                @Override
                public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<BaseResponseData> response) {
                    // Code 0 is treated as success by every response listener in this class.
                    if (code == 0) {
                        CollectListActivity.onCollectChanged();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PunchActivity.showSubmitToast(RecommendActivity.this, "已添加到我的收藏", true);
                            }
                        });
                    } else {
                        restoreCollect(false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirror of addCollect for removal; a refused removal restores the flag to true.
     */
    private void removeCollect() {
        BaseJsonRequestData collectRequestData = new BaseJsonRequestData() {
            @Override
            public Class<?> getResponseDataClass() {
                return BaseResponseData.class;
            }
        };
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "REC");
            jsonObject.put("recId", recId);
            collectRequestData.jsonObject = jsonObject;
            ApiClient.getInstance().cancelCollect(collectRequestData, new BaseRequest.BaseResponseListener<BaseResponseData>() {
                @Override
                public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<BaseResponseData> response) {
                    if (code == 0) {
                        CollectListActivity.onCollectChanged();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                PunchActivity.showSubmitToast(RecommendActivity.this, "已取消收藏", false);
                            }
                        });
                    } else {
                        restoreCollect(true);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to handler because the response callback runs off the main thread; it writes the
     * rolled-back flag into leaveMessage and refreshes the label if the summary exists.
     */
    private void restoreCollect(final boolean collected) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (leaveMessage != null) {
                    leaveMessage.hasCollected = collected;
                    PunchActivity.refreshCommentLabel(recId, recId, leaveMessage);
                }
            }
        });
    }

    /**
     * 加载成功
     */
    public void onLoadSuccess(Message msg) {
        // Handles message 107. Content is rebuilt first, then the leave-message summary is
        // requested; the bottom layout then depends on whether a linked item is sold (itemType
        // set, 54 dp, the bar shown later by updateActionButton), comments alone are enabled (44
        // dp, starred comments loaded), or neither (bar hidden, 0).
        if (stateController != null) {
            stateController.showContent();
        }
        buildContentViews();
        if (!TextUtils.isEmpty(recommendDetail.title)) {
            titleText.setText(recommendDetail.title);
        }

        loadLeaveMessage();
        if (!TextUtils.isEmpty(recommendDetail.itemType)) {
            minMargins[1] = CommonUtils.dp2px(54);
            layoutPlayWindow();
        } else if (recommendDetail.enableComment) {
            loadCommentStars();
            minMargins[1] = CommonUtils.dp2px(44);
            layoutPlayWindow();
            // With comments enabled the bottom shadow is hidden and the list area ends 44 dp above
            // the bottom, matching minMargins[1].
            findViewById(R.id.shadow_bottom).setVisibility(View.GONE);
            ((FrameLayout.LayoutParams) findViewById(R.id.ar_fl_recycler).getLayoutParams()).bottomMargin = CommonUtils.dp2px(44);
        } else {
            bottomBar.setVisibility(View.GONE);
            minMargins[1] = 0;
            layoutPlayWindow();
            findViewById(R.id.shadow_bottom).setVisibility(View.GONE);
            ((FrameLayout.LayoutParams) findViewById(R.id.ar_fl_recycler).getLayoutParams()).bottomMargin = 0;
        }

    }
    /**
     * 加载失败
     */
    public void onLoadFailed(Message msg) {
        // Handles message 108, which comes from a failed detail or leave-message load or is
        // forwarded from an item-detail failure (106); the error view's refresh button repeats
        // loadRecommendDetail.
        if (stateController != null) {
            stateController.showError();
        }
    }

    /**
     * Main-thread dispatcher for the numbered messages sent by this class: -3 to 1 belong to
     * comment submission, 101 to 105 carry item prices, 106 to 108 the page load, 109 and 110
     * ordering, 111 and 112 the comment list, 113 to 117 likes and deletion, and 119 the
     * leave-message summary.
     */
    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        switch (what) {
            // Upload failure; -1 comes from a failed token request, a missing file, a compression
            // exception, a bad upload response or a failed cloud upload.
            case -1:
                commonPopUp.dismiss();
                T.showShort(this, "上传图片失败");
                break;
            // UploadTask reached the end of its list, so the comment can be posted with the
            // collected URLs.
            case 0:
                submitLeaveMessage();
                break;
            case 1:
                // Comment accepted: the draft is cleared, the summary is reloaded for the new
                // count, and the full message list is opened.
                submitPictures.clear();
                submitContent = "";
                commonPopUp.dismiss();
                loadLeaveMessage();
                PunchActivity.showSubmitToast(this, "留言提交成功", true);
                PunchActivity.startPunchActivityRecommend(this, recId, recommendDetail.title, recommendDetail.title);
                break;
            case 107:
                onLoadSuccess(msg);
                break;
            case 108:
                onLoadFailed(msg);
                break;
            // Like confirmed: the server's count replaces the local one for the comment at the
            // captured position, and that row is rebound.
            case 113: {
                Bundle bundle = msg.getData();
                int likePosition = bundle.getInt("position");
                int likecount = bundle.getInt("likecount");
                GetAlbumCommentData.AlbumCommentData.DataBean atLikeComment = courseStarComment.list.get(likePosition);
                atLikeComment.hasLiked = true;
                atLikeComment.likeCount = likecount;
                bindLikeButton(atLikeComment, commentsContainer.getChildAt(likePosition), likePosition);
                break;
            }
            case 114:
            case 116:
            case 117:
                T.showShort(this, (String) msg.obj);
                break;
            // Unlike confirmed: same flow as 113 with hasLiked cleared.
            case 115: {
                Bundle bundlee = msg.getData();
                int mlikePosition = bundlee.getInt("position");
                int mlikecount = bundlee.getInt("likecount");
                GetAlbumCommentData.AlbumCommentData.DataBean atLikeComment2 = courseStarComment.list.get(mlikePosition);
                atLikeComment2.hasLiked = false;
                atLikeComment2.likeCount = mlikecount;
                bindLikeButton(atLikeComment2, commentsContainer.getChildAt(mlikePosition), mlikePosition);
                break;
            }
            // An item-detail failure becomes the page-level failure 108; the text placed in obj is
            // not read here.
            case 106:
                handler.sendEmptyMessage(108);
                break;
            // Order ready. A free item is unlocked locally under the key itemType_itemId, for
            // example ALBUM_42, saved and reported; otherwise PayActivity receives the order with
            // price and item data.
            case 109:
                commonPopUp.dismiss();
                if (ordersUnion.isFree) {
                    AccessManager.getInstance().addAccess(recommendDetail.itemType + "_" + recommendDetail.itemId);
                    AccessManager.getInstance().save();
                    CommonUtils.trackBuyCourse(ordersUnion.itemType, ordersUnion.title);
                    T.showShort(this, "报名成功");
                } else {
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("order", ordersUnion);
                    intent.putExtra("itemType", ordersUnion.itemType);
                    intent.putExtra("itemPrice", itemPrice);
                    intent.putExtra("itemId", ordersUnion.itemId);
                    intent.putExtra("title", ordersUnion.title);
                    intent.putExtra("teacherName", ordersUnion.author);
                    // Only album orders pass albumType, taken from the albumDetail loaded for this
                    // page.
                    if ("ALBUM".equals(ordersUnion.itemType)) {
                        intent.putExtra("albumType", albumDetail.type);
                    }
                    startActivity(intent);
                }
                break;
            case 110:
                commonPopUp.dismiss();
                T.showShort(RecommendActivity.this, (String) msg.obj);
                break;
            // Comment post failures: -2 carries the server text for code 3, -3 covers any other
            // code with a fallback text.
            case -2:
            case -3:
                commonPopUp.dismiss();
                T.showShort(RecommendActivity.this, (String) msg.obj);
                break;
            case 112:
                showNetError();
                break;
            // Comments loaded or one removed: a non-empty list renders rows, an empty one shows
            // the empty notice.
            case 111:
                if (courseStarComment.list.size() > 0) {
                    renderComments();
                } else {
                    showEmptyComments();
                }
                break;
            // Price updates for album, video, package, live and book membership, each read from
            // its latest detail record.
            case 101:
                updateAlbumPrice();
                break;
            case 102:
                updateVideoPrice();
                break;
            case 103:
                updatePackagePrice();
                break;
            case 104:
                updateLivePrice();
                break;
            case 105:
                updateBookVipPrice();
                break;
            case 119:
                updateLeaveMessageViews();
                break;
        }
    }

    /**
     * Reports a study record of type REC for this page; loadRecommendDetail calls it each time it
     * starts a request, without waiting for the answer.
     */
    private void uploadStudyRecord() {
        GetStudyRecordUploadData recordData = new GetStudyRecordUploadData();
        recordData.targetType = "REC";
        recordData.recId = recId;
        UserSession.getInstance().uploadStudyRecord(recordData);
    }

    /**
     * Runs on message 119 and after the comment-label broadcast, so leaveMessage must be set. The
     * badge hides at zero, the collect icon's selected state mirrors hasCollected, and
     * commentLabel 1 is the only value that shows the comment bar and its divider.
     */
    private void updateLeaveMessageViews() {
        if (leaveMessage.commentCount > 0) {
            liuyanCountText.setText(String.valueOf(leaveMessage.commentCount));
            liuyanCountText.setVisibility(View.VISIBLE);
        } else {
            liuyanCountText.setVisibility(View.GONE);
        }
        collectIcon.setSelected(leaveMessage.hasCollected);
        if (leaveMessage.commentLabel == 1) {
            liuyanBottom.setVisibility(View.VISIBLE);
            liuyanDivider.setVisibility(View.VISIBLE);
        } else {
            liuyanBottom.setVisibility(View.GONE);
            liuyanDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Observes every touch on the page before normal dispatch and then passes the event on
     * unchanged, so nothing is consumed here.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            touchY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            handleTouchMove(ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Reports a swipe direction once the finger has moved more than the system touch slop from the
     * reference point. With a slop of 24 px, a down at y 500 and a move to 470 gives 30 > 24 with
     * touchY > curY, so onScrollUp runs and the reference becomes 470; nothing more is reported
     * until the finger passes 446 or 494.
     */
    private void handleTouchMove(float curY) {
        int touchSlop = ViewConfiguration.get(this).getScaledTouchSlop();
        if (Math.abs(touchY - curY) > touchSlop) {
            if (touchY < curY) {
                onScrollDown();
            } else if (touchY > curY) {
                onScrollUp();
            }
            touchY = curY;
        }
    }

    /**
     * 2001 returns pictures picked for the comment, appended as they are to submitPictures; 1001
     * returns the position of a picture removed in preview, ignored when out of range. Either way
     * the open dialog gets the updated list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001 && resultCode == RESULT_OK) {
            if (data != null && data.getStringArrayListExtra("selects") != null) {
                ArrayList<String> list = data.getStringArrayListExtra("selects");
                submitPictures.addAll(list);
                if (EmptyUtils.isNotEmpty(writeCommentDialog)) {
                    writeCommentDialog.setPictures(submitPictures);
                }
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            int position = data.getIntExtra("position", -1);
            if (position >= 0 && position < submitPictures.size()) {
                submitPictures.remove(position);
                if (EmptyUtils.isNotEmpty(writeCommentDialog)) {
                    writeCommentDialog.setPictures(submitPictures);
                }
            }
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A purchase broadcast carries the bought id under an extra named after the item type,
            // for example the key ALBUM for an album.
            if ("com.welrovex.jdxk.refreshbought".equals(intent.getAction()) && recommendDetail != null) {
                long itemId = intent.getLongExtra(recommendDetail.itemType, -1);
                // When the id matches this page's item, the cached record is marked bought at once
                // and then reloaded, which updates the button through messages 101 to 104.
                if (recommendDetail.itemId == itemId) {
                    if ("ALBUM".equalsIgnoreCase(recommendDetail.itemType)) {
                        if (albumDetail != null) {
                            albumDetail.hasBought = true;
                        }
                        loadAlbumDetail(itemId);
                    } else if ("PACKAGE".equalsIgnoreCase(recommendDetail.itemType)) {
                        if (packageDetail != null) {
                            packageDetail.hasBought = true;
                        }
                        loadPackageDetail(itemId);
                    } else if ("VIDEO".equalsIgnoreCase(recommendDetail.itemType)) {
                        if (videoDetail != null) {
                            videoDetail.hasBought = true;
                        }
                        loadVideoDetail(itemId);
                    } else if ("LIVE".equalsIgnoreCase(recommendDetail.itemType)) {
                        if (liveDetail != null) {
                            liveDetail.hasBought = true;
                        }
                        loadLiveDetail(itemId);
                    }
                } else if (itemId > 0 && "BOOKVIP".equalsIgnoreCase(recommendDetail.itemType)) {
                    loadBookVip();
                }
            } else if ("com.welrovex.jdxk.changeuser".equals(intent.getAction())) {
                loadRecommendDetail();
            } else if ("com.welrovex.jdxk.commentlabelrefresh".equals(intent.getAction())) {
                GetLeaveMessageData.LeaveMessageData message = (GetLeaveMessageData.LeaveMessageData) intent.getSerializableExtra("leaveMessageData");
                long itemId = intent.getLongExtra("albumId", -1);
                if (itemId == recId && EmptyUtils.isNotEmpty(message)) {
                    leaveMessage = message;
                    updateLeaveMessageViews();
                    loadCommentStars();
                }
            }
        }
    }

    /**
     * Message 112: replaces any comments block with the network-error notice and its reload
     * button, hides the comment list, and adds the block at the end of contentLayout.
     */
    private void showNetError() {
        if (commentsView != null) {
            contentLayout.removeView(commentsView);
        }
        commentsView = LayoutInflater.from(this).inflate(R.layout.layout_rec_comments, null);
        commentsContainer = (LinearLayout) commentsView.findViewById(R.id.lrc_ll_comments);
        LinearLayout netErrorLayout = (LinearLayout) commentsView.findViewById(R.id.lrc_net_error);
        ImageView netErrorIcon = (ImageView) commentsView.findViewById(R.id.lrc_iv_net_image);
        TextView netErrorText = (TextView) commentsView.findViewById(R.id.lrc_tv_net_text);
        TextView btnReload = (TextView) commentsView.findViewById(R.id.lrc_tv_reload);
        commentsContainer.setVisibility(View.GONE);

        netErrorLayout.setVisibility(View.VISIBLE);
        netErrorText.setText("啊哦，网络不太顺畅");
        netErrorIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.player_net_error));
        btnReload.setVisibility(View.VISIBLE);
        contentLayout.addView(commentsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Requests the leave-message summary for this recommendation; success stores it and sends 119,
     * failure sends 108, which switches the whole page to its error state.
     */
    private void loadLeaveMessage() {
        GetLeaveMessageData data = new GetLeaveMessageData();
        data.type = 2;
        data.recId = recId;
        addRequest(ApiClient.getInstance().getCourseLeaveMessages(data, new BaseRequest.BaseResponseListener<GetLeaveMessageData.LeaveMessageData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<GetLeaveMessageData.LeaveMessageData> response) {
                if (code == 0) {
                    leaveMessage = response.data;
                    handler.sendEmptyMessage(119);
                } else {

                    handler.sendEmptyMessage(108);
                }
            }
        }));
    }

    /**
     * Stores the draft text; the next dialog is seeded with it and submitLeaveMessage posts it.
     */
    public void setSubmitContent(String submitContent) {
        this.submitContent = submitContent;
    }

    /**
     * Starts posting the comment: shows the progress popup, forgets earlier upload results, and
     * either uploads the pictures first, ending in message 0, or posts at once.
     */
    public void submitAction() {
        commonPopUp.showMessage("正在留言...");
        // Clearing first means a retry after -1 uploads every picture again.
        uploadedUrls.clear();
        if (submitPictures.size() > 0) {
            startUpload();
        } else {
            submitLeaveMessage();
        }
    }

    /**
     * Cancels an earlier task that is still running, then starts a new one over submitPictures.
     */
    private void startUpload() {
        if (!EmptyUtils.isEmpty(uploadTask) && !uploadTask.isCancelled()) {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        uploadTask = new UploadTask(submitPictures);
        uploadTask.execute();
    }

    /**
     * Builds {text, pictures[]} from the draft and the uploaded URLs, converts it to ClockDataBean
     * and posts it; empty text is left out rather than sent empty.
     */
    private void submitLeaveMessage() {
        ClockData clockData = new ClockData();
        clockData.recId = recId;
        JSONObject jsonObject = new JSONObject();
        try {
            if (EmptyUtils.isNotEmpty(submitContent)) {
                jsonObject.put("text", submitContent);
            }
            if (uploadedUrls.size() > 0) {
                JSONArray array = new JSONArray();
                // Iterates submitPictures rather than the map, so pictures are sent in list order.
                for (int j = 0; j < submitPictures.size(); j++) {
                    if (uploadedUrls.get(submitPictures.get(j)) != null && uploadedUrls.get(submitPictures.get(j)).length() > 0) {
                        String key = uploadedUrls.get(submitPictures.get(j));
                        // The size follows the last '?': for .../abc?640x480 the url becomes
                        // .../abc and the value 640x480. Entries with no '?' or nothing after it
                        // are left out.
                        int divider = key.lastIndexOf("?");
                        if (divider < 0 || divider >= key.length() - 1) {
                            continue;
                        }
                        String value = key.substring(divider + 1);
                        Logger.log(key);
                        String url = key.substring(0, divider);
                        // Splitting on x gives 640 and 480; a value with one part or a non-numeric
                        // size is skipped.
                        String[] sizes = value.split("x");
                        Logger.log(url + " " + value);
                        if (sizes.length >= 2) {
                            try {
                                int width = Integer.parseInt(sizes[0]);
                                int height = Integer.parseInt(sizes[1]);
                                JSONObject object = new JSONObject();
                                object.put("width", width);
                                object.put("height", height);
                                object.put("url", url);
                                array.put(object);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                jsonObject.put("pictures", array);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        Logger.log(jsonObject.toString());
        clockData.content = JSONHelper.parseObject(jsonObject.toString(), ClockData.ClockDataBean.class);

        clockData.toParams();
        addJsonRequest(ApiClient.getInstance().postRecComment(clockData, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<BaseResponseData> response) {
                // Code 0 sends 1, code 3 sends -2 with the server text as it is, and any other
                // code sends -3 with a fallback when the text is empty.
                if (code == 0) {
                    handler.sendEmptyMessage(1);
                } else if (code == 3) {
                    Message msg1 = handler.obtainMessage();
                    msg1.what = -2;
                    msg1.obj = msg;
                    handler.sendMessage(msg1);
                } else {
                    Message msg1 = handler.obtainMessage();
                    msg1.what = -3;
                    msg1.obj = msg != null && msg.length() > 0 ? msg : "留言失败";
                    handler.sendMessage(msg1);
                }
            }
        }));
    }

    /**
     * Uploads submitPictures one after another. uploadNext is the loop: it fetches the batch of
     * tokens once, hands each path to uploadImage, and each finished upload advances index and
     * calls uploadNext again from its own callback, so index, uploadTokens and uploadedUrls are
     * shared along the chain. The end of the list sends message 0; a failure sends -1 and the
     * chain stops.
     */
    private class UploadTask extends BackgroundTask {

        private final ArrayList<String> imagePaths;
        /**
         * Position in imagePaths and in uploadTokens; it advances only when a path is skipped or
         * its upload finishes.
         */
        private int index = 0;
        private UploadManager uploadManager;
        /**
         * Tokens fetched once for the batch; token i is used for path i.
         */
        private ArrayList<GetUploadTokenData.UploadTokenData.ListBean> uploadTokens;
        private GetUploadTokenData uploadTokenData;

        /**
         * Keeps the caller's list reference and asks for one IMAGE token per path, empty paths
         * included.
         */
        public UploadTask(ArrayList<String> paths) {
            imagePaths = paths;
            if (uploadManager == null) {
                uploadManager = new UploadManager();
            }
            if (uploadTokenData == null) {
                uploadTokenData = new GetUploadTokenData();
                uploadTokenData.type = "IMAGE";
                uploadTokenData.total = imagePaths.size();
            }
        }

        @Override
        protected Object doInBackground() {
            return runUpload();
        }

        /**
         * Returns quietly when cancelled. Empty paths are skipped by recursion; the first
         * non-empty path triggers the token request, and later paths reuse the stored tokens.
         */
        private void uploadNext() {
            if (isCancelled()) {
                return;
            }
            // Every path is done: message 0 posts the comment.
            if (index >= imagePaths.size()) {
                handler.sendEmptyMessage(0);
                return;
            }
            final String path = imagePaths.get(index);
            // An empty path consumes its index and token slot without uploading.
            if (EmptyUtils.isEmpty(path)) {
                index++;
                uploadNext();
            } else {
                if (EmptyUtils.isNotEmpty(uploadTokens)) {
                    uploadImage(uploadTokens.get(index), path);
                } else {
                    ApiClient.getInstance().getUploadToken(uploadTokenData, new BaseRequest.BaseResponseListener<GetUploadTokenData.UploadTokenData>() {
                        @Override
                        public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<GetUploadTokenData.UploadTokenData> response) {
                            if (code == 0) {
                                uploadTokens = response.data.list;
                                uploadImage(uploadTokens.get(index), path);
                            } else {
                                handler.sendEmptyMessage(-1);
                            }
                        }
                    });
                }
            }

        }

        /**
         * Runs compression and upload inside a fresh BackgroundTask. A path starting with http is
         * already remote, so it maps to itself and the loop moves on without uploading.
         */
        private void uploadImage(final GetUploadTokenData.UploadTokenData.ListBean token, final String path) {
            new BackgroundTask() {

                @Override
                protected Object doInBackground() {
                    return compressAndUpload();
                }

                protected Void compressAndUpload() {
                    if (path.startsWith("http")) {
                        uploadedUrls.put(path, path);
                        index++;
                        uploadNext();
                    } else {
                        try {
                            File origFile = new File(path);
                            if (EmptyUtils.isNotEmpty(origFile) && origFile.exists()) {
                                // Compresses the local file with Luban before upload; the result
                                // of either outcome goes to uploadToQiniu, with the compressed
                                // file on success or the original path on error.
                                Luban.with(RecommendActivity.this).a(path).a(100).b(AudioFileUtils.getCompressDir())
                                        .setFocusAlpha(false)
                                        .filter(new CompressionPredicate() {
                                            @Override
                                            public boolean apply(String s) {
                                                // GIF files, checked by lower-cased extension, and
                                                // empty paths are not compressed.
                                                return !EmptyUtils.isEmpty(s) && !s.toLowerCase().endsWith(".gif");
                                            }
                                        })
                                        .setRenameListener(new OnRenameListener() {
                                            @Override
                                            public String rename(String s) {
                                                // The output name is the md5 of the input name, or
                                                // an empty string when md5 gives nothing.
                                                String fileName = CommonUtils.md5(s);
                                                return EmptyUtils.isEmpty(fileName) ? "" : fileName;
                                            }
                                        }).setCompressListener(new OnCompressListener() {
                                    @Override
                                    public void onStart() {

                                    }

                                    @Override
                                    public void onSuccess(File file) {
                                        uploadToQiniu(file.getAbsolutePath(), token, path);
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        // If compression fails, the original file is uploaded
                                        // instead, so a compression error does not by itself end
                                        // the chain.
                                        uploadToQiniu(path, token, path);
                                    }
                                }).a();
                            } else {
                                // A missing local file ends the chain with -1.
                                handler.sendEmptyMessage(-1);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            handler.sendEmptyMessage(-1);
                        }
                    }
                    return null;
                }
            }.execute();
        }

        /**
         * Uploads one file with its token and records the resulting URL keyed by tmpPath, the
         * entry from submitPictures, so submitLeaveMessage can find it by that entry.
         */
        private void uploadToQiniu(String path, final GetUploadTokenData.UploadTokenData.ListBean listBean, final String tmpPath) {
            final File file = new File(path);
            UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String s, double v) {

                }
            }, null);
            // Decodes the uploaded file, compressed or original, to read its width and height for
            // the URL suffix, so a compressed file reports its own dimensions.
            final Bitmap bitmap = BitmapFactory.decodeFile(path);
            uploadManager.put(file, null, listBean.token, new UpCompletionHandler() {
                @Override
                public void complete(String s, ResponseInfo responseInfo, JSONObject jsonObject) {
                    if (responseInfo.b()) {
                        try {
                            // The URL is the CDN base plus the returned key plus ?WIDTHxHEIGHT, so
                            // key abc at 640x480 gives base + abc?640x480.
                            String url = "https://img3.cdn.example/" + jsonObject.getString("key");
                            url += "?" + bitmap.getWidth() + "x" + bitmap.getHeight();
                            uploadedUrls.put(tmpPath, url);
                            index++;
                            uploadNext();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(-1);
                        }
                    } else {
                        handler.sendEmptyMessage(-1);
                    }
                }
            }, uploadOptions);
        }

        protected Void runUpload() {
            uploadNext();
            return null;
        }
    }

    /**
     * Fetches the starred comments for this page; 111 renders them and 112 shows the network-error
     * block.
     */
    private void loadCommentStars() {
        GetRecCommentStarData data = new GetRecCommentStarData();
        data.recId = recId;
        ApiClient.getInstance().getRecCommentStars(data, new BaseRequest.BaseResponseListener<GetCoursesCommentData.CourseStarCommentData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<GetCoursesCommentData.CourseStarCommentData> response) {
                if (code == 0) {
                    courseStarComment = response.data;
                    handler.sendEmptyMessage(111);
                } else {
                    handler.sendEmptyMessage(112);
                }
            }
        });
    }

    /**
     * Requests the page and converts it into items: a cover block, then one or more blocks per
     * server item, then the footer marker, rebuilding musicList along the way. After items are
     * replaced it starts the linked item's detail request and sends 107; failure sends 108.
     */
    private void loadRecommendDetail() {
        GetRecommendDetailData requestData = new GetRecommendDetailData();
        requestData.recId = recId;
        addRequest(ApiClient.getInstance().getRecommendDetail(requestData, new BaseRequest.BaseResponseListener<GetRecommendDetailData.RecommendDetailResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<GetRecommendDetailData.RecommendDetailResponse> response) {
                if (code == 0) {
                    // The visit event is tracked only for the first successful load; reloads after
                    // an account change keep the old non-null detail and skip it.
                    if (recommendDetail == null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("album_name", response.data.title);
                            SensorsDataAPI.sharedInstance().track("visitRecommend", jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    recommendDetail = response.data;
                    ArrayList<BaseItem> itemsDta = new ArrayList<BaseItem>();
                    // A VIDEO cover becomes a video block whose video id is coverUrl and whose
                    // preview is thumbUrl; any other cover type becomes an image block.
                    if (!"VIDEO".equals(response.data.coverType)) {
                        ImageItem imageItem = new ImageItem();
                        imageItem.url = response.data.coverUrl;
                        imageItem.type = "image";
                        //url带的宽高
                        Uri uri = Uri.parse(response.data.coverUrl);
                        // Cover size comes from the w and h query parameters: ?w=750&h=500 gives
                        // 750x500. A missing, non-numeric or zero value falls back to 375x250.
                        String getWidth = uri.getQueryParameter("w");
                        String getHeight = uri.getQueryParameter("h");
                        int width = 0;
                        int height;
                        try {
                            width = Integer.parseInt(getWidth);
                            height = Integer.parseInt(getHeight);
                        } catch (Exception e) {
                            height = 0;
                            e.printStackTrace();
                        }
                        if (width == 0 || height == 0) {
                            width = 375;
                            height = 250;
                        }
                        imageItem.width = width;
                        imageItem.height = height;
                        itemsDta.add(imageItem);
                    } else {
                        // A video cover uses the page title as its video title.
                        VideoItem videoItem = new VideoItem();
                        videoItem.type = "advanced_video";
                        videoItem.preview_url = response.data.thumbUrl;
                        videoItem.videoId = response.data.coverUrl;
                        videoItem.title = response.data.title;
                        itemsDta.add(videoItem);
                    }
                    // Cleared before parsing so a reload does not keep tracks from the previous
                    // load.
                    musicList.clear();
                    JSONObject jsonItem;

                    // Each server item is parsed on its own; any exception, such as bad JSON or a
                    // missing cut_data on image and img_link items where optJSONObject gives null,
                    // drops just that item.
                    for (RecommendItem item : response.data.items) {
                        try {
                            jsonItem = new JSONObject(item.content);
                            if ("image".equalsIgnoreCase(item.type)) {
                                ImageItem imageItem = new ImageItem();
                                imageItem.url = jsonItem.optString("img_url");
                                JSONObject jsonObject = jsonItem.optJSONObject("cut_data");
                                imageItem.width = jsonObject.optInt("width");
                                imageItem.height = jsonObject.optInt("height");
                                imageItem.type = item.type;
                                itemsDta.add(imageItem);
                            } else if ("img_link".equalsIgnoreCase(item.type)) {
                                ImageItem imageItem = new ImageItem();
                                imageItem.url = jsonItem.optString("url");
                                imageItem.targetType = jsonItem.optString("targetType");
                                imageItem.targetId = jsonItem.optLong("targetId");
                                // Optional fields are set only when present, so absent keys leave
                                // the ImageItem defaults.
                                if (jsonItem.has("targetName")) {
                                    imageItem.targetName = jsonItem.optString("targetName");
                                }
                                if (jsonItem.has("courseId")) {
                                    imageItem.courseId = jsonItem.optLong("courseId");
                                }

                                JSONObject jsonObject = jsonItem.optJSONObject("cut_data");
                                imageItem.width = jsonObject.optInt("width");
                                imageItem.height = jsonObject.optInt("height");
                                imageItem.type = item.type;
                                itemsDta.add(imageItem);
                            } else if ("free_learning".equalsIgnoreCase(item.type)) {
                                ImageItem imageItem = new ImageItem();
                                imageItem.targetType = jsonItem.optString("targetType");
                                imageItem.targetId = jsonItem.optLong("targetId");
                                if (jsonItem.has("courseId")) {
                                    imageItem.courseId = jsonItem.optLong("courseId");
                                }
                                imageItem.url = jsonItem.optString("bg_url");
                                if (jsonItem.has("albumName")) {
                                    imageItem.albumName = jsonItem.optString("albumName");
                                }
                                if (jsonItem.has("lessonName")) {
                                    imageItem.lessonName = jsonItem.optString("lessonName");
                                }
                                if (jsonItem.has("targetName")) {
                                    imageItem.targetName = jsonItem.optString("targetName");
                                }
                                // cut_data is optional for free learning; without it the width
                                // stays 0 and buildContentViews keeps a WRAP_CONTENT height.
                                if (jsonItem.has("cut_data")) {
                                    JSONObject jsonObject = jsonItem.optJSONObject("cut_data");
                                    imageItem.width = jsonObject.optInt("width");
                                    imageItem.height = jsonObject.optInt("height");
                                }
                                imageItem.type = item.type;
                                itemsDta.add(imageItem);
                            } else if ("advanced_audio".equalsIgnoreCase(item.type)) {
                                AudioItem audioItem = new AudioItem();
                                audioItem.url = jsonItem.optString("url");
                                audioItem.cover_url = jsonItem.optString("cover_url");
                                audioItem.title = jsonItem.optString("title");
                                audioItem.duration = jsonItem.optInt("duration");
                                audioItem.size = jsonItem.optInt("size");
                                audioItem.type = item.type;
                                itemsDta.add(audioItem);
                                // Each audio block also adds its track, tagged with this page's id
                                // and title, to musicList in item order.
                                musicList.add(audioItem.createMusicInfo(response.data.id, response.data.title));
                            } else if ("advanced_video".equalsIgnoreCase(item.type)) {
                                VideoItem videoItem = new VideoItem();
                                videoItem.bid = jsonItem.optString("bid");
                                videoItem.preview_url = jsonItem.optString("preview_url");
                                videoItem.videoId = jsonItem.optString("videoId");
                                videoItem.title = response.data.title;
                                videoItem.type = item.type;
                                itemsDta.add(videoItem);
                            } else if ("composing".equalsIgnoreCase(item.type) || "text".equalsIgnoreCase(item.type)) {
                                // 文本组件段落
                                if ("text".equalsIgnoreCase(item.type)) {
                                    // A text item is split into one TextItem per element of its
                                    // data array so buildContentViews can space the fragments; a
                                    // missing array skips the item.
                                    JSONArray jsonArray = jsonItem.optJSONArray("data");
                                    if (jsonArray == null) {
                                        continue;
                                    }
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        TextItem textItem = new TextItem();
                                        textItem.jsonObject = jsonArray.optJSONObject(i);
                                        textItem.type = item.type;
                                        itemsDta.add(textItem);
                                    }
                                } else {
                                    TextItem textItem = new TextItem();
                                    textItem.jsonObject = jsonItem;
                                    textItem.type = item.type;
                                    itemsDta.add(textItem);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The footer marker goes last, so buildContentViews adds the share buttons
                    // after all content.
                    BaseItem baseItem = new BaseItem();
                    baseItem.type = "android_footer";
                    itemsDta.add(baseItem);
                    // Items are swapped in one step here, but views only change when message 107
                    // is handled.
                    items.clear();
                    items.addAll(itemsDta);
                    // The linked item's detail is requested before 107 is sent; its price message
                    // needs only recommendDetail, which is already set.
                    if ("ALBUM".equalsIgnoreCase(recommendDetail.itemType)) {
                        loadAlbumDetail(response.data.itemId);
                    } else if ("PACKAGE".equalsIgnoreCase(recommendDetail.itemType)) {
                        loadPackageDetail(response.data.itemId);
                    } else if ("VIDEO".equalsIgnoreCase(recommendDetail.itemType)) {
                        loadVideoDetail(response.data.itemId);
                    } else if ("LIVE".equalsIgnoreCase(recommendDetail.itemType)) {
                        loadLiveDetail(response.data.itemId);
                    } else if ("BOOKVIP".equalsIgnoreCase(recommendDetail.itemType)) {
                        // A logged-out book-membership page skips the request and posts an
                        // unbought membership button straight away.
                        if (!UserSession.getInstance().isLoggedIn()) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    updateActionButton(false, 0, 0, 0, false, "", 0);
                                }
                            });
                        } else {
                            loadBookVip();
                        }
                    }
                    handler.sendEmptyMessage(107);
                } else {
                    handler.sendEmptyMessage(108);
                }
            }
        }));
        uploadStudyRecord();
    }

    /**
     * Rebinds one existing comment row after a like change: the icon, a click action for the
     * opposite choice, and the count text. view must be the row at position in commentsContainer.
     */
    private void bindLikeButton(GetAlbumCommentData.AlbumCommentData.DataBean dataBean, View view, final int position) {
        ImageView imageView = (ImageView) view.findViewById(R.id.pi_iv_like_icon);
        TextView textLikeView = (TextView) view.findViewById(R.id.pi_tv_like_text);
        final long commentId = dataBean.id;
        if (dataBean.hasLiked) {
            imageView.setImageResource(R.drawable.punch_like);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onPunchLikeSelect(false, position, commentId);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            imageView.setImageResource(R.drawable.punch_unlike);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onPunchLikeSelect(true, position, commentId);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        textLikeView.setText(dataBean.likeCount + "赞");
    }

    /**
     * Likes a comment; 113 returns the position and the server's new count, 114 a message with a
     * fallback text.
     */
    private void like(final int position, final long commentId) {
        PostCommentLikeData data = new PostCommentLikeData();
        data.commentId = commentId;
        data.toParams();
        // A pending like of the same comment is passed to destory() before the field is replaced.
        if (EmptyUtils.isNotEmpty(likeRequest) && likeCommentId == commentId) {
            likeRequest.destory();
        }
        likeCommentId = commentId;
        likeRequest = ApiClient.getInstance().likeRecComment(data, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<PostCommentLikeData.CommentLikeData> response) {
                Message message = handler.obtainMessage();
                if (code == 0) {
                    PostCommentLikeData.CommentLikeData commentLikeData = response.data;
                    message.what = 113;
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("likecount", commentLikeData.likeCount);
                    message.setData(bundle);
                } else {
                    message.what = 114;
                    message.obj = msg != null && msg.length() > 0 ? msg : "点赞失败";
                }
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Updates the row first so the tap shows at once, then sends the request; the server count
     * arrives later through 113 or 115.
     */
    public void onPunchLikeSelect(boolean isLike, int position, long commentId) {
        if (isLike) {
            GetAlbumCommentData.AlbumCommentData.DataBean atLikeComment = courseStarComment.list.get(position);
            atLikeComment.hasLiked = true;
            bindLikeButton(atLikeComment, commentsContainer.getChildAt(position), position);
            like(position, commentId);
        } else {
            GetAlbumCommentData.AlbumCommentData.DataBean atLikeComment = courseStarComment.list.get(position);
            atLikeComment.hasLiked = false;
            bindLikeButton(atLikeComment, commentsContainer.getChildAt(position), position);
            cancelLike(position, commentId);
        }
    }

    /**
     * Unlikes a comment; any pending unlike, for any comment, is passed to destory() first. 115
     * returns the server count, 116 a message with a fallback text.
     */
    private void cancelLike(final int position, final long commentId) {
        PostCommentLikeData data = new PostCommentLikeData();
        data.commentId = commentId;
        data.toParams();
        if (EmptyUtils.isNotEmpty(cancelLikeRequest)) {
            cancelLikeRequest.destory();
        }
        cancelLikeRequest = ApiClient.getInstance().unlikeRecComment(data, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<PostCommentLikeData.CommentLikeData> response) {
                Message message = handler.obtainMessage();
                if (code == 0) {
                    PostCommentLikeData.CommentLikeData commentLikeData = response.data;
                    message.what = 115;
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("likecount", commentLikeData.likeCount);
                    message.setData(bundle);
                } else {
                    message.what = 116;
                    message.obj = msg != null && msg.length() > 0 ? msg : "取消点赞失败";
                }
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Message 111 with an empty list: replaces the comments block with the empty notice and no
     * reload button.
     */
    private void showEmptyComments() {
        if (commentsView != null) {
            contentLayout.removeView(commentsView);
        }
        commentsView = LayoutInflater.from(this).inflate(R.layout.layout_rec_comments, null);
        commentsContainer = (LinearLayout) commentsView.findViewById(R.id.lrc_ll_comments);
        LinearLayout netErrorLayout = (LinearLayout) commentsView.findViewById(R.id.lrc_net_error);
        ImageView netErrorIcon = (ImageView) commentsView.findViewById(R.id.lrc_iv_net_image);
        TextView netErrorText = (TextView) commentsView.findViewById(R.id.lrc_tv_net_text);
        TextView btnReload = (TextView) commentsView.findViewById(R.id.lrc_tv_reload);
        commentsContainer.setVisibility(View.GONE);

        netErrorLayout.setVisibility(View.VISIBLE);
        netErrorText.setText("暂无留言，留言将由作者筛选后显示");
        netErrorIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.order_empty_icon));
        btnReload.setVisibility(View.GONE);
        contentLayout.addView(commentsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Replaces the comments block with one punch_item row per comment in list order, followed by a
     * closing footer row; the block goes at the end of contentLayout, after the content footer.
     */
    private void renderComments() {
        if (commentsView != null) {
            contentLayout.removeView(commentsView);
        }
        commentsView = LayoutInflater.from(this).inflate(R.layout.layout_rec_comments, null);
        commentsContainer = (LinearLayout) commentsView.findViewById(R.id.lrc_ll_comments);
        // itemIndex is captured per row so the like buttons address the matching list entry and
        // child view.
        for (int i = 0; i < courseStarComment.list.size(); i++) {
            final int itemIndex = i;
            final GetAlbumCommentData.AlbumCommentData.DataBean dataBean = courseStarComment.list.get(itemIndex);

            View itemView = LayoutInflater.from(this).inflate(R.layout.punch_item, null);
            LinearLayout llTitle = (LinearLayout) itemView.findViewById(R.id.pi_ll_title);
            ImageView imageStart = (ImageView) itemView.findViewById(R.id.iv_start);
            CircleImageView avatarView = (CircleImageView) itemView.findViewById(R.id.pi_avatar);
            TextView textNameView = (TextView) itemView.findViewById(R.id.pi_tv_name);
            TextView textContentView = (TextView) itemView.findViewById(R.id.pi_tv_content);
            TextView dateTextView = (TextView) itemView.findViewById(R.id.pi_tv_date);
            ImageView likeView = (ImageView) itemView.findViewById(R.id.pi_iv_like_icon);
            TextView textLikeView = (TextView) itemView.findViewById(R.id.pi_tv_like_text);
            TextView teacherReplyTextView = (TextView) itemView.findViewById(R.id.pi_tv_teacher_replay);
            TextView removeView = (TextView) itemView.findViewById(R.id.pi_tv_remove);
            ImageView lockView = (ImageView) itemView.findViewById(R.id.pi_iv_lock);
            final MultiImageView imagesView = (MultiImageView) itemView.findViewById(R.id.multiImagView);

            // The title row of the punch_item layout is not used on this page.
            llTitle.setVisibility(View.GONE);
            Glide.with(this).load(dataBean.avatar).centerCrop().into(avatarView);

            if (EmptyUtils.isEmpty(dataBean.getContent())) {
                textContentView.setVisibility(View.GONE);
            } else {
                textContentView.setVisibility(View.VISIBLE);
                textContentView.setText(dataBean.getContent());
            }
            // Editable comments get a delete button, which opens a confirmation dialog only when
            // the summary is loaded.
            if (dataBean.isEditable) {
                removeView.setVisibility(View.VISIBLE);
                removeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (leaveMessage != null) {
                            DeleteConfirmDialog deleteConfirmDialog = new DeleteConfirmDialog(RecommendActivity.this, leaveMessage.commentLabel);
                            deleteConfirmDialog.setListener(new DeleteConfirmDialog.ConfirmListener() {
                                // The dialog's delete button reports onCancel.
                                @Override
                                public void onCancel() {
                                    removeComment(dataBean);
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
                removeView.setVisibility(View.GONE);
            }
            final long commentId = dataBean.id;
            dateTextView.setText(DateUtils.formatTime(dataBean.createTime));
            if (dataBean.hasLiked) {
                likeView.setImageResource(R.drawable.punch_like);
                likeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Likes from rows need login; logged-out taps open the login screen
                        // without changing the row.
                        if (UserSession.isLoggedIn()) {
                            onPunchLikeSelect(false, itemIndex, commentId);
                        } else {
                            LoginFirstActivity.startLoginFirstActivity(RecommendActivity.this);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                likeView.setImageResource(R.drawable.punch_unlike);
                likeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if (UserSession.isLoggedIn()) {
                            onPunchLikeSelect(true, itemIndex, commentId);
                        } else {
                            LoginFirstActivity.startLoginFirstActivity(RecommendActivity.this);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            if (dataBean.isStar) {
                imageStart.setVisibility(View.GONE);
            } else {
                imageStart.setVisibility(View.GONE);
            }
            // The picture grid appears only when the comment has pictures; taps open the pager at
            // the tapped position with the comment's URL list.
            final List<PhotoInfo> photoInfoList = dataBean.getPicturesInfo();
            if (EmptyUtils.isEmpty(photoInfoList)) {
                imagesView.setVisibility(View.GONE);
            } else {
                final List picUrl = dataBean.getPicUrl();
                imagesView.setVisibility(View.VISIBLE);
                imagesView.setList(photoInfoList);
                imagesView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        ImagePagerActivity.startImagePagerActivity(view.getContext(), picUrl, position, imagesView);
                    }
                });
            }
            textLikeView.setText(dataBean.likeCount + "赞");
            textNameView.setText(dataBean.nick);
            if (EmptyUtils.isEmpty(dataBean.reply)) {
                teacherReplyTextView.setVisibility(View.GONE);
            } else {
                teacherReplyTextView.setVisibility(View.VISIBLE);
                teacherReplyTextView.setText(dataBean.reply);
            }
            // Private comments show a lock icon.
            if (dataBean.isPrivate) {
                lockView.setVisibility(View.VISIBLE);
            } else {
                lockView.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(itemLayoutParams);
            commentsContainer.addView(itemView, itemLayoutParams);
        }
        // A closing footer row follows the last comment.
        View dixianView = LayoutInflater.from(this).inflate(R.layout.bottom_dixian_footer, null);
        LinearLayout.LayoutParams footParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dixianView.setLayoutParams(footParams);
        commentsContainer.addView(dixianView, footParams);
        contentLayout.addView(commentsView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Deletes a comment after confirmation; a pending deletion is passed to destory() first. On
     * success the same object is removed from the list and 111 re-renders, showing the empty
     * notice if it was the last one.
     */
    private void removeComment(final GetAlbumCommentData.AlbumCommentData.DataBean dataBean) {
        PostCommentRemoveData data = new PostCommentRemoveData();
        data.commentId = dataBean.id;
        data.toParams();
        if (EmptyUtils.isNotEmpty(removeCommentRequest)) {
            removeCommentRequest.destory();
        }
        removeCommentRequest = ApiClient.getInstance().deleteRecComment(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<BaseResponseData> response) {
                if (code == 0) {
                    courseStarComment.list.remove(dataBean);
                    handler.sendEmptyMessage(111);
                } else {
                    Message message = Message.obtain();
                    message.what = 117;
                    message.obj = msg != null && msg.length() > 0 ? msg : "删除失败";
                    handler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public int[] getMinMargins() {
        return minMargins;
    }

    // 专辑
    private void loadAlbumDetail(long itemId) {
        // Fetches the album detail. Only the first success, while albumDetail is still null,
        // schedules the coupon prompt; later reloads after a purchase or a countdown only refresh
        // the price through 101. Failures send 106.
        final GetAlbumDetailData requestData = new GetAlbumDetailData();
        requestData.albumId = itemId;
        addRequest(ApiClient.getInstance().getAlbumDetail(requestData, new BaseRequest.BaseResponseListener<GetAlbumDetailData.AlbumDetailResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, final int code, String msg, final BaseResponse<GetAlbumDetailData.AlbumDetailResponse> response) {
                if (code == 0 && response.data != null) {
                    if (albumDetail == null) {
                        // The prompt is scheduled through the main thread and checks, ten seconds
                        // later, the response captured now: a positive price, coupons available,
                        // not yet bought.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                couponView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (response.data.price > 0 && response.data.couponCount > 0 && !response.data.hasBought) {
                                            couponView.setCouponCount(response.data.couponCount);
                                            couponView.show();
                                        }
                                    }
                                }, 10 * 1000);
                            }
                        });
                    }
                    // Stored before 101 is sent so updateAlbumPrice reads the new data.
                    albumDetail = response.data;
                    handler.sendEmptyMessage(101);
                } else {
                    Message message = handler.obtainMessage();
                    message.obj = msg;
                    if (msg == null || msg.length() <= 0) {
                        message.obj = "加载失败";
                    }
                    message.what = 106;
                    handler.sendMessage(message);
                }
            }
        }));
    }

    private void updateAlbumPrice() {
        updateActionButton(albumDetail.hasBought, albumDetail.price, albumDetail.originalPrice, albumDetail.boughtCount, albumDetail.specialPriceCountdown, albumDetail.specialPriceDesc, albumDetail.specialPriceEndTime);
    }

    // 视频
    private void loadVideoDetail(final long itemId) {
        // Same flow as loadAlbumDetail for a video item, ending in message 102.
        GetVideoIntroduceData requestData = new GetVideoIntroduceData();
        requestData.videoId = itemId;
        addRequest(ApiClient.getInstance().getVideoIntroduce(requestData, new BaseRequest.BaseResponseListener<GetVideoIntroduceData.VideoIntorduceResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, final BaseResponse<GetVideoIntroduceData.VideoIntorduceResponse> response) {
                if (code == 0 && response.data != null) {
                    if (videoDetail == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                couponView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (response.data.price > 0 && response.data.couponCount > 0 && !response.data.hasBought) {
                                            couponView.setCouponCount(response.data.couponCount);
                                            couponView.show();
                                        }
                                    }
                                }, 10 * 1000);
                            }
                        });
                    }
                    videoDetail = response.data;
                    handler.sendEmptyMessage(102);
                } else {
                    Message message = handler.obtainMessage();
                    message.obj = msg;
                    if (msg == null || msg.length() <= 0) {
                        message.obj = "加载失败";
                    }
                    message.what = 106;
                    handler.sendMessage(message);
                }
            }
        }));
    }

    private void updateVideoPrice() {
        updateActionButton(videoDetail.hasBought, videoDetail.price, videoDetail.originalPrice, videoDetail.boughtCount, videoDetail.specialPriceCountdown, videoDetail.specialPriceDesc, videoDetail.specialPriceEndTime);
    }

    /**
     * Same flow for a package, but success needs only code 0, failures send 106 without text, and
     * prices go out through 103.
     */
    private void loadPackageDetail(final long itemId) {
        GetPackageDetailData requestData = new GetPackageDetailData();
        requestData.packageId = itemId;
        addRequest(ApiClient.getInstance().getPackageDetail(requestData, new BaseRequest.BaseResponseListener<GetPackageDetailData.PackageDetailResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, final BaseResponse<GetPackageDetailData.PackageDetailResponse> response) {
                if (code == 0) {
                    if (packageDetail == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                couponView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (response.data.price > 0 && response.data.couponCount > 0 && !response.data.hasBought) {
                                            couponView.setCouponCount(response.data.couponCount);
                                            couponView.show();
                                        }
                                    }
                                }, 10 * 1000);
                            }
                        });
                    }
                    packageDetail = response.data;
                    handler.sendEmptyMessage(103);
                } else {
                    handler.sendEmptyMessage(106);
                }
            }
        }));
    }

    private void updatePackagePrice() {
        // Packages have no special-price countdown, so those arguments are fixed off.
        updateActionButton(packageDetail.hasBought, packageDetail.price, packageDetail.originalPrice, packageDetail.boughtCount, false, "", 0);
    }

    /**
     * Same flow for a live item, ending in 104; success needs only code 0.
     */
    private void loadLiveDetail(final long itemId) {
        GetLiveDetailData requestData = new GetLiveDetailData();
        requestData.liveId = itemId;
        addRequest(ApiClient.getInstance().getLiveDetail(requestData, new BaseRequest.BaseResponseListener<GetLiveDetailData.LiveDetail>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, final BaseResponse<GetLiveDetailData.LiveDetail> response) {
                if (code == 0) {
                    if (liveDetail == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                couponView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (response.data.price > 0 && response.data.couponCount > 0 && !response.data.hasBought) {
                                            couponView.setCouponCount(response.data.couponCount);
                                            couponView.show();
                                        }
                                    }
                                }, 10 * 1000);
                            }
                        });
                    }
                    liveDetail = response.data;
                    handler.sendEmptyMessage(104);
                } else {
                    handler.sendEmptyMessage(106);
                }
            }
        }));
    }

    private void updateLivePrice() {
        updateActionButton(liveDetail.hasBought, liveDetail.price, liveDetail.originalPrice, liveDetail.boughtCount, liveDetail.specialPriceCountdown, liveDetail.specialPriceDesc, liveDetail.specialPriceEndTime);
    }

    /**
     * Loads the user's book membership; 105 updates the button and failure sends 106.
     */
    private void loadBookVip() {
        GetMyBookVipData requestData = new GetMyBookVipData();
        addRequest(ApiClient.getInstance().getMyBookVip(requestData, new BaseRequest.BaseResponseListener<BookVip>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, final BaseResponse<BookVip> response) {
                if (code == 0 && response.data != null) {
                    bookVip = response.data;
                    handler.sendEmptyMessage(105);
                } else {
                    handler.sendEmptyMessage(106);
                }
            }
        }));
    }

    private void updateBookVipPrice() {
        // An unexpired membership counts as bought; prices play no part in this button.
        updateActionButton(!bookVip.hasExpired, 0, 0, 0, false, "", 0);
    }

    /**
     * Shapes the bottom bar for the linked item: resets the countdown views, records itemPrice,
     * shows the bar and hides the coupon prompt once bought. BOOKVIP and PACKAGE use a full-width
     * button; other types show a price area and a narrow sign-up button until bought, then a
     * full-width learn button. Nothing happens before recommendDetail is loaded.
     */
    private void updateActionButton(boolean hasBought, final int currentPrice, final int originalPrice, int boughtCount, boolean seckill, final String seckillText, final long seckillEndTime) {
        if (recommendDetail != null) {
            specialCountDownText.setVisibility(View.GONE);
            specialStrangeIcon.setVisibility(View.GONE);
            itemPrice = currentPrice;
            bottomBar.setVisibility(View.VISIBLE);
            if (hasBought) {
                couponView.setVisibility(View.GONE);
            }
            // A bought membership opens the book index; otherwise the button asks for login or,
            // with membership data loaded, opens the pay dialog.
            if ("BOOKVIP".equalsIgnoreCase(recommendDetail.itemType)) {
                priceText.setVisibility(View.GONE);
                signCountText.setVisibility(View.GONE);
                // Full-width button for membership; the price area is hidden.
                actionButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (hasBought) {
                    actionButton.setBackgroundColor(Color.parseColor("#0099ff"));
                    actionButton.setText("进入「听好书」");
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            BookIndexActivity.startBookIndexActivity(RecommendActivity.this);
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                } else {
                    actionButton.setBackgroundColor(Color.parseColor("#ff6600"));
                    actionButton.setText("开通「听好书」会员");
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            if (!UserSession.getInstance().isLoggedIn()) {
                                LoginFirstActivity.startLoginFirstActivity(RecommendActivity.this, false, 1);
                            } else if (EmptyUtils.isNotEmpty(bookVip)) {
                                BookVipPayDialog dialog = new BookVipPayDialog(RecommendActivity.this, bookVip);
                                dialog.show();
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                }
            } else if ("PACKAGE".equalsIgnoreCase(recommendDetail.itemType)) {
                priceText.setVisibility(View.GONE);
                signCountText.setVisibility(View.GONE);
                actionButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                if (hasBought) {
                    actionButton.setBackgroundColor(Color.parseColor("#0099ff"));
                    actionButton.setText("立即学习");
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            MainActivity.translateToPage(1);
                            ActivityStackManager.getInstance().finishToMain();
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                } else {
                    actionButton.setBackgroundColor(Color.parseColor("#ff6600"));
                    // A zero or negative price shows the free label instead of a price.
                    if (currentPrice > 0) {
                        // Discount is the whole percent saved: 6900 against 9900 gives 100 - 69.69
                        // = 30.3, cut to 30. With originalPrice 0 the float division is infinite,
                        // the cast yields Integer.MIN_VALUE and no discount text appears; a
                        // current price above the original also yields a negative value and no
                        // text.
                        long offPercent = (int) (100 - currentPrice * 100f / originalPrice);
                        String discount = "";
                        if (offPercent > 0) {
                            discount = " 节省" + offPercent + "%";
                        }
                        actionButton.setText("¥" + CommonUtils.centsToYuan(currentPrice) + "一键购买" + discount);
                    } else {
                        actionButton.setText("免费");
                    }
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            if (!UserSession.getInstance().isLoggedIn()) {
                                LoginFirstActivity.startLoginFirstActivity(RecommendActivity.this);
                            } else {
                                // Collects the package's albums, videos and lives into one array
                                // in that order for PackageBuyDialog; the dialog opens only when
                                // the array has a first entry.
                                int albumCount = 0;
                                int videoCount = 0;
                                int liveCount = 0;

                                if (packageDetail.albums != null) {
                                    albumCount = packageDetail.albums.size();
                                }

                                if (packageDetail.videos != null) {
                                    videoCount = packageDetail.videos.size();
                                }

                                if (packageDetail.lives != null) {
                                    liveCount = packageDetail.lives.size();
                                }

                                Object[] mItem = new Object[albumCount + videoCount + liveCount];
                                int j = 0;
                                if (packageDetail.albums != null) {
                                    for (GetAlbumDetailData.AlbumDetailResponse item : packageDetail.albums) {
                                        mItem[j] = item;
                                        j++;
                                    }
                                }
                                if (packageDetail.videos != null) {
                                    for (GetVideoDetailData.VideoDetail item : packageDetail.videos) {
                                        mItem[j] = item;
                                        j++;
                                    }
                                }
                                if (packageDetail.lives != null) {
                                    for (GetLiveDetailData.LiveDetail item : packageDetail.lives) {
                                        mItem[j] = item;
                                        j++;
                                    }
                                }
                                if (mItem.length > 0 && mItem[0] != null) {
                                    PackageBuyDialog buyDialog = new PackageBuyDialog(RecommendActivity.this, recommendDetail, mItem, currentPrice, originalPrice, "");
                                    buyDialog.show();
                                }
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                }
            } else {
                // Album, video and live items.
                actionButton.setBackgroundColor(Color.parseColor("#0099ff"));
                if (hasBought) {
                    priceText.setVisibility(View.GONE);
                    signCountText.setVisibility(View.GONE);
                    actionButton.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    actionButton.setText("立即学习");
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            if ("LIVE".equals(recommendDetail.itemType)) {
                                LiveDetailActivity.startLiveDetailActivity(RecommendActivity.this, recommendDetail.itemId);
                            } else if ("VIDEO".equals(recommendDetail.itemType)) {
                                VideoDetailV2Activity.startVideoDetailV2Activity(RecommendActivity.this, recommendDetail.itemId);
                            } else if ("ALBUM".equals(recommendDetail.itemType)) {
                                // A bought album that has not started yet opens its course page; a
                                // started one opens the text or audio study screen by album type,
                                // and other album types do nothing.
                                if (DateUtils.getCurrentTime() < albumDetail.startDate) {
                                    CourseDetailActivity.startCourseDetailActivity(RecommendActivity.this, albumDetail.id);
                                } else {
                                    if ("TEXT".equalsIgnoreCase(albumDetail.type)) {
                                        StudyActivity.startStudyActivity(RecommendActivity.this, albumDetail.index, albumDetail.id, false);
                                    } else if ("AUDIO".equalsIgnoreCase(albumDetail.type)) {
                                        StudyAudioActivity.startStudyAudioActivity(RecommendActivity.this, albumDetail.id);
                                    }
                                }
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                } else {
                    // Unbought: builds the price line. With special text s and prices p and o it
                    // reads s, a space, p in 20 sp, the currency unit, a space, then o in a small
                    // grey struck-through style; without special text only the price is shown and
                    // the countdown stays hidden. A price of 0 or less shows the free label in 18
                    // sp.
                    priceText.setVisibility(View.VISIBLE);
                    signCountText.setVisibility(View.VISIBLE);
                    final SpannableStringBuilder builder = new SpannableStringBuilder();
                    if (EmptyUtils.isNotEmpty(seckillText)) {
                        builder.append(seckillText);
                        builder.append(" ");
                    }
                    if (currentPrice <= 0) {
                        int pos = builder.length();
                        builder.append("免费");
                        builder.setSpan(new AbsoluteSizeSpan(18, true), pos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        int pos = builder.length();
                        builder.append(CommonUtils.centsToYuan(currentPrice));
                        builder.setSpan(new AbsoluteSizeSpan(20, true), pos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.append("元");
                    }
                    if (EmptyUtils.isNotEmpty(seckillText)) {
                        builder.append(" ");
                        int pos = builder.length();
                        builder.append(CommonUtils.centsToYuan(originalPrice) + "元");
                        builder.setSpan(new RelativeSizeSpan(0.55f), pos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new StrikethroughSpan(), pos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), pos, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The countdown appears only for an active special price that also has its
                        // text.
                        if (seckill) {
                            specialCountDownText.setVisibility(View.VISIBLE);
                            specialStrangeIcon.setVisibility(View.VISIBLE);
                            startCountdown(seckillEndTime, seckillText);
                        } else {
                            specialStrangeIcon.setVisibility(View.GONE);
                            specialCountDownText.setVisibility(View.GONE);
                        }
                    }
                    priceText.setText(builder);
                    signCountText.setText("已有" + boughtCount + "位学员报名");
                    // Narrow button beside the price area; a tap asks for login first or starts
                    // purchase().
                    actionButton.getLayoutParams().width = CommonUtils.dp2px(152);
                    actionButton.setText("立即报名");
                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View view) {
                            if (!UserSession.getInstance().isLoggedIn()) {
                                LoginFirstActivity.startLoginFirstActivity(RecommendActivity.this);
                            } else {
                                purchase();
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        }
                    });
                }
            }

        }
    }

    /**
     * Counts down to the end of the special price in one-second ticks, replacing any earlier
     * timer; when it ends, the album, video or live detail reloads so the button shows the new
     * price.
     */
    private void startCountdown(long endTime, final String seckillText) {
        // Remaining time is measured against the device clock now: an end 90 s ahead gives 90000
        // ms, and an end already past gives a non-positive duration, which makes the platform
        // timer finish at once.
        long countTime = endTime - System.currentTimeMillis();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                specialCountDownText.setText(seckillText + "距结束：" + formatCountdown(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // Only these three types carry special prices; their reloads end in 101, 102 or
                // 104.
                if ("ALBUM".equalsIgnoreCase(recommendDetail.itemType)) {
                    loadAlbumDetail(recommendDetail.itemId);
                } else if ("VIDEO".equalsIgnoreCase(recommendDetail.itemType)) {
                    loadVideoDetail(recommendDetail.itemId);
                } else if ("LIVE".equalsIgnoreCase(recommendDetail.itemType)) {
                    loadLiveDetail(recommendDetail.itemId);
                }
            }
        };
        countDownTimer.start();
    }

    /**
     * Formats milliseconds as days, hours, minutes and seconds, dropping leading zero units but
     * keeping zeros after the first shown one. 90061000 gives 1天1小时1分钟1秒, 3600000 gives 1小时0分钟0秒,
     * and 500 gives 1秒 because a remaining fraction of a second rounds up.
     */
    private String formatCountdown(long time) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        long day = time / (24 * 60 * 60 * 1000);
        if (day > 0) {
            builder.append(day + "天");
            time %= 24 * 60 * 60 * 1000;
        }
        long hour = time / (60 * 60 * 1000);
        if (hour > 0) {
            builder.append(hour + "小时");
            time %= 60 * 60 * 1000;
        } else if (builder.length() > 0) {
            builder.append("0小时");
        }
        long min = time / (60 * 1000);
        if (min > 0) {
            builder.append(min + "分钟");
            time %= 60 * 1000;
        } else if (builder.length() > 0) {
            builder.append("0分钟");
        }
        long second = time / 1000;
        if (second > 0) {
            builder.append(second + "秒");
            time %= 1000;
        } else if (time % 1000 > 0) {
            builder.append("1秒");
        } else {
            builder.append("0秒");
        }

        return builder.toString();
    }

    /**
     * Creates the order for the linked item while the base class's loading popup is shown; 109
     * continues to payment or free unlock, 110 shows the failure text.
     */
    private void purchase() {
        // commonPopUp comes from the base class and is created here if absent, so the 109 and 110
        // handlers can dismiss it.
        if (commonPopUp == null) {
            commonPopUp = new LoadingDialog(this);
        }
        commonPopUp.showLoading();
        OrdersUnionData requestData = new OrdersUnionData();

        try {
            JSONObject requestJson = new JSONObject();
            requestJson.put("itemId", recommendDetail.itemId);
            requestJson.put("itemType", recommendDetail.itemType);
            requestData.jsonObject = requestJson;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The response is forwarded as 109 with ordersUnion set first, or as 110 with the server
        // text or a fallback.
        ApiClient.getInstance().ordersUnion(requestData, new BaseRequest.BaseResponseListener<OrdersUnionData.OrdersUnionResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<OrdersUnionData.OrdersUnionResponse> response) {
                if (code == 0 && response.data != null) {
                    ordersUnion = response.data;
                    Message message = handler.obtainMessage();
                    message.what = 109;
                    handler.sendMessage(message);
                } else {
                    Message message = handler.obtainMessage();
                    if (msg != null && msg.length() > 0) {
                        message.obj = msg;
                    } else {
                        message.obj = "获取订单失败";
                    }
                    message.what = 110;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Look for an opaque title bar: dark back and share icons without the round backgrounds, the
     * title visible, and a light status bar so the status icons turn dark.
     */
    private void showDarkTitleBar() {
        shadowTopFull.setVisibility(View.GONE);
        shadowTop.setVisibility(View.VISIBLE);
        titleLeft.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.title_back));
        titleLeft.setBackgroundDrawable(null);
        titleText.setVisibility(View.VISIBLE);
        titleRight.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_share_black));
        titleRight.setAlpha(0.6f);
        titleRight.setBackgroundDrawable(null);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Look over the cover: white icons on the translucent round background, the title hidden while
     * still taking its space, and the light-status-bar flag cleared.
     */
    private void showLightTitleBar() {
        shadowTopFull.setVisibility(View.VISIBLE);
        shadowTop.setVisibility(View.GONE);
        titleLeft.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.title_back_white));
        titleLeft.setBackgroundDrawable(roundDrawable);
        titleText.setVisibility(View.INVISIBLE);
        titleRight.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.share_white));
        titleRight.setAlpha(1.0f);
        titleRight.setBackgroundDrawable(roundDrawable);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * On API 21 and above the status bar is made transparent and the layout extends beneath it; on
     * API 19 and 20 a translucent status bar plus a transparent status-bar-height view are used
     * instead. Below 19 nothing changes, matching the height adjustment in onCreate.
     */
    private void setupStatusBar() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                mChildView.setFitsSystemWindows(true);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // KitKat path: translucent status flag, content fitting system windows, and a
            // transparent view as tall as the status bar added to the content.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                mChildView.setFitsSystemWindows(true);
            }
            View mStatusBarView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
            mStatusBarView.setLayoutParams(lp);
            mStatusBarView.setBackgroundColor(Color.TRANSPARENT);
            mContentView.addView(mStatusBarView);
        }
    }

    /**
     * Reads the platform's status_bar_height dimension in pixels.
     */
    private static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resId);
    }
}
