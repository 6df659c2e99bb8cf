/*
 * Shows the detail page for one course album. It loads the album, the user's super-free status and
 * the album's sales features over the network, then builds the header, the catalog list and a
 * bottom price bar whose layout depends on purchase, trial, offline and promotion state. Network
 * callbacks store their result in a field and post a numeric code to uiHandler, and handleMessage
 * then redraws, shows an error, or opens ordering and study screens. onCreate binds views before
 * wiring listeners and registering the broadcast receiver, which onDestroy unregisters. Broadcasts
 * about purchases, user changes, super-free use and sharing trigger the matching reloads.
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
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.CompoentMediaManager;
import com.welrovex.jdxkcompoents.JdxkVideoCacheManager;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.CustomScorollView;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxkcompoents.widget.video.JdxkVideoView;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.CourseCatalogAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.global.AlbumPayDialog;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.GrouponBuyDialog;
import com.welrovex.jdxksuper.global.GrouponJoinDialog;
import com.welrovex.jdxksuper.global.PageStateHelper;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.SuperFreeSelectDialog;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.global.WechatBindHelper;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.BaseJsonRequestData;
import com.welrovex.jdxksuper.net.data.GetAlbumDetailData;
import com.welrovex.jdxksuper.net.data.GetBoughtBadgeData;
import com.welrovex.jdxksuper.net.data.GetOrderSalesFeatureData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.net.data.SuperFreeData;
import com.welrovex.jdxksuper.net.data.SuperFreeOrderData;
import com.welrovex.jdxksuper.net.data.ViewBoughtAlbumData;
import com.welrovex.jdxksuper.widget.CouponPromotView;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.GroupOnView;
import com.welrovex.jdxksuper.widget.ShareActivitiesView;
import com.welrovex.jdxksuper.widget.SimpleCompoentLayoutWithoutScrollFullImageWidth;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements MessageCallback so that handleMessage can act on the codes posted to uiHandler.
 * Implements GroupOnClickListener so that the groupon view and GrouponBuyDialog can send their two
 * buttons to requestOrder: true for the groupon order and false for a normal purchase.
 */
public class CourseDetailActivity extends BaseActivity implements MessageCallback, GroupOnView.GroupOnClickListener {
    /**
     * Holds the live activity between onCreate and onDestroy. The static setBindWechat methods use
     * it to reach the page without a reference, and do nothing while it is null.
     */
    private static CourseDetailActivity instance;
    /**
     * Every network callback hands its result to the UI through this handler, either as a numeric
     * message code read by handleMessage or as a posted Runnable. Views are therefore only touched
     * from the handler's side.
     */
    private GlobalHandlers.ActivityHandler uiHandler = new GlobalHandlers.ActivityHandler(this);
    /**
     * Listens for refresh-bought, change-user, use-new-superfree and share-success broadcasts. It
     * is registered in onCreate through animatePointCountIn and unregistered in onDestroy through
     * schedulePointCountHide, so the two calls must stay paired.
     */
    private ActionReceiver receiver = new ActionReceiver();

    /**
     * All three ids come from intent extras and default to -1 when an extra is absent. packageId
     * and seriesId are only passed on to analytics and study screens, while albumId keys every
     * request and the broadcast matching.
     */
    private long albumId;
    private long packageId;
    private long seriesId;
    /**
     * This array is returned by getMinMargins. Only index 1 is written here: updatePriceArea sets
     * it to a pixel value between 50 and 90 dp, depending on which price bar layout it shows.
     * Index 0 stays 0.
     */
    private int[] minMargins = {0, 0};
    private PageStateHelper pageStateManager;
    /**
     * Each of these four results stays null until its request succeeds, so every reader must
     * expect null. albumDetail is the exception in practice: most handlers run only after message
     * 101, so they use it without a check.
     */
    private GetAlbumDetailData.AlbumDetailResponse albumDetail;
    private OrdersUnionData.OrdersUnionResponse ordersUnion;
    private GetOrderSalesFeatureData.OrderSalesFeatureBean salesFeature;
    private SuperFreeData.SuperFreeResponse superFree;
    /**
     * A single rounded translucent background shared by the back and share buttons while the light
     * title style is shown.
     */
    private RoundCornerDrawable roundCornerDrawable;
    /**
     * Stored in fields because the same listener is attached to several views, and updatePriceArea
     * or refreshPresent re-attach it to learnButton whenever the bottom bar changes mode.
     */
    private View.OnClickListener buyClickListener;
    private View.OnClickListener studyClickListener;
    /**
     * The Y position of the last accepted touch point. It is only moved once a move exceeds the
     * touch slop, so small drags add up until they cross the threshold.
     */
    private float lastTouchY = 0;
    /**
     * Only one special-price countdown runs at a time. startCountDown cancels the previous timer
     * before creating a new one, and onDestroy cancels the last one.
     */
    private CountDownTimer countDownTimer;
    /**
     * Formats super-free expiry dates in the status line under the price bar.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Becomes true at the first onResume. The album-detail callback uses it so that the coupon
     * prompt and visit tracking only run when the first detail arrives after the page has been
     * resumed.
     */
    private boolean resumed2 = false;

    /**
     * Opens the page with only the album id. packageId and seriesId then default to -1 in
     * onCreate.
     */
    public static void startCourseDetailActivity(Context context,
                                                 long albumId
                            ) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("albumId", albumId);
        context.startActivity(intent);
    }

    /**
     * Same as the plain starter, but also passes the package and series ids. The page forwards
     * them to study screens and free-trial tracking.
     */
    public static void startCourseDetailActivityUseSensors(Context context,
                                 long albumId,
                                 long packageId,
                                 long seriesId) {
        Intent intent = new Intent(context, CourseDetailActivity.class);
        intent.putExtra("albumId",albumId);
        intent.putExtra("packageId",packageId);
        intent.putExtra("seriesId",seriesId);
        context.startActivity(intent);
    }

    /**
     * Runs after a successful WeChat bind started from the class-group link. It closes the bind
     * dialog and opens the album's class-group web page. The instance check keeps it harmless once
     * the page is destroyed.
     */
    public static void setBindWechatSuccess() {
        if (instance != null) {
            WechatBindHelper.dismissDialog();
            CourseDetailActivity activity = instance;
            CommonBrowseActivity.startCommonBrowseActivity(activity, activity.albumDetail.serviceGroupURL, "课程班级群");
        }
    }

    /**
     * The failure and cancel outcomes only close the bind dialog, and they do so only while a page
     * instance exists.
     */
    public static void setBindWechatFailed() {
        if (instance != null) {
            WechatBindHelper.dismissDialog();
        }
    }

    public static void setBindWechatCancel() {
        if (instance != null) {
            WechatBindHelper.dismissDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTransparent();
        setContentView(R.layout.activity_course_detail);
        instance = this;
        // The long extras fall back to -1 when missing. With -1 as albumId, the detail request
        // still runs using that id.
        albumId = getIntent().getLongExtra("albumId",-1l);
        packageId = getIntent().getLongExtra("packageId", -1l);
        seriesId = getIntent().getLongExtra("seriesId", -1l);

        // The empty view's refresh button puts the page back into loading and re-requests the
        // album detail. The pageStateManager null check covers a click arriving after onDestroy
        // has released it.
        pageStateManager = new PageStateHelper(this, new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                if (view.getId() == R.id.empty_ll_refresh_layout) {
                    if (pageStateManager != null) {
                        pageStateManager.showLoading();
                    }
                    requestSettingPermission();
                }
            }
        });
        // The loading state stays visible until handleMessage receives 101 (content) or 102
        // (error).
        pageStateManager.showLoading();

        // This order matters: cancelPointCountHide finds and sizes the views, animatePointCountOut
        // attaches listeners to those views, animatePointCountIn registers the receiver, and only
        // then does createPlayerWindow start the requests whose callbacks draw into the views.
        cancelPointCountHide();
        animatePointCountOut();
        animatePointCountIn();
        createPlayerWindow();
    }

    /**
     * Starts the album-detail and super-free requests in parallel. Whichever finishes second
     * triggers the full redraw, because requestSuperFree only calls updateViews when albumDetail
     * already exists.
     */
    private void createPlayerWindow() {
        requestSettingPermission();
        requestSuperFree();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the album id is read again from the new intent. packageId and seriesId keep the
        // values from the first launch.
        long albumId = intent.getLongExtra("albumId",-1l);

        // Reloads only when a different album is requested. The old albumDetail stays in place
        // until the new response overwrites it, so the first-load coupon branch does not fire
        // again.
        if(this.albumId != albumId) {
            this.albumId = albumId;
            createPlayerWindow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the tracking check so that a detail response arriving from now on knows the
        // page has been shown.
        resumed2 = true;
        // Tracks a course visit on every resume once the detail is known. The first load is
        // instead tracked in the detail callback when it arrives after resume.
        if (albumDetail != null) {
            try {
                JSONObject properties = new JSONObject();
                properties.put("album_name", albumDetail.name);
                SensorsDataAPI.sharedInstance().track("visitCourse", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that was registered in onCreate.
        schedulePointCountHide();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The helper is dismissed, released and nulled, so the retry click and handleMessage skip
        // it afterwards through their null checks.
        if (EmptyUtils.isNotEmpty(pageStateManager)) {
            pageStateManager.dismiss();
            pageStateManager.release();
            pageStateManager = null;
        }
        // These dialogs are closed through static methods, so they are closed here even if another
        // page opened them.
        AlbumPayDialog.dismissDialog();
        SuperFreeSelectDialog.dismissDialog();
        WechatBindHelper.dismissDialog();
        // Releases all videos only when the currently playing view belongs to this album's video
        // list and reports a releasable state. Playback started elsewhere is left alone.
        if(JdxkVideoCacheManager.currentVideoView != null && JdxkVideoCacheManager.currentVideoView.isInAlbum(courseLayout.videoUrls) && JdxkVideoCacheManager.currentVideoView.isCanReleaseState()){
            JdxkVideoView.releaseAllVideos();
        }
        CompoentMediaManager.getInstance().stop();
        // Cleared last so that WeChat bind callbacks arriving after destruction become no-ops.
        instance = null;
    }

    /**
     * Super-free status row, share-reduction banner, coupon prompt, gift entry, the two title
     * variants (plain or image header) and the groupon view. All are bound in
     * cancelPointCountHide.
     */
    private TextView superFreeStatus;
    private LinearLayout superFreeLayout;
    private TextView superFreeContinue;
    private ShareActivitiesView shareActivitiesView;
    private CouponPromotView couponPromotView;
    private FrameLayout activityLayout;
    private ImageView activityImage;
    private TextView activityText;
    private ImageView activityPointImage;
    private RelativeLayout oldTitleLayout;
    private LinearLayout newTitleLayout;
    private ImageView headerImage;
    private TextView headerText;
    private GroupOnView grouponView;
    /**
     * Registers the receiver for the four custom actions that ActionReceiver.onReceive dispatches
     * on. It must not run twice without an unregister in between.
     */
    private void animatePointCountIn() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovex.jdxk.refreshbought");
        intentFilter.addAction("com.welrovex.jdxk.changeuser");
        intentFilter.addAction("com.welrovex.jdxk.usenewsuperfree");
        intentFilter.addAction("com.welrovex.jdxk.sharesuccess");

        this.registerReceiver(receiver, intentFilter);
    }

    /**
     * Unregisters the receiver. It is only called from onDestroy, matching the single registration
     * in onCreate.
     */
    private void schedulePointCountHide() {
        this.unregisterReceiver(receiver);
    }

    /**
     * Binds and sizes every view of the page and creates the decorative drawables. It must run
     * before any listener setup or drawing, because the other methods use these fields without
     * null checks.
     */
    private void cancelPointCountHide() {
        roundCornerDrawable = new RoundCornerDrawable(Color.parseColor("#4D000000"));
        titleLayout = (FrameLayout) findViewById(R.id.acd_fl_title);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
        // The title bar sits under a transparent status bar. Its height is 45 dp plus the status
        // bar height, and its top padding grows by the same status bar height so that the icons
        // stay below the system bar.
        titleParams.height = CommonUtils.dp2px(45) + getStatusBarHeight(this);
        titleLayout.setPadding(titleLayout.getPaddingLeft(), titleLayout.getPaddingTop() + getStatusBarHeight(this), titleLayout.getPaddingRight(), titleLayout.getPaddingBottom());
        titleText = (TextView)findViewById(R.id.title_text);
        titleText.setText("课程介绍");
        titleLeft = (ImageView)findViewById(R.id.title_left);
        titleRight = (ImageView)findViewById(R.id.title_right);
        courseList = (ListView) findViewById(R.id.list_course_detail);
        shadowTop = findViewById(R.id.shadow_top);
        ShaderDrawable hShaderDrawable = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        shadowTop.setBackgroundDrawable(hShaderDrawable);
        GradientDrawable gradientDrawable = CommonUtils.createCornerDrawable("#FCFCFC", 5f);
        gradientDrawable.setStroke(CommonUtils.dp2px(1), Color.parseColor("#E2E4E7"));
        courseList.setBackgroundDrawable(gradientDrawable);
        courseLayout = (SimpleCompoentLayoutWithoutScrollFullImageWidth) findViewById(R.id.layout_course_detail);
        learnButton = (TextView) findViewById(R.id.tv_learn);
        fillTriangleImage = (ImageView) findViewById(R.id.acd_iv_fill_striange);
        specialCountDown = (TextView) findViewById(R.id.acd_tv_special_count_down);
        commonPriceLayout = (RelativeLayout) findViewById(R.id.relative_common_price);
        commonPriceText = (TextView) findViewById(R.id.tv_common_price);
        commonSignCount = (TextView) findViewById(R.id.tv_common_sign_count);
        commonSign = (TextView) findViewById(R.id.tv_common_sign);
        commonTriangleImage = (ImageView) findViewById(R.id.acd_iv_common_striange);
        tryPriceLayout = (LinearLayout) findViewById(R.id.linear_try_price);
        trySignLayout = (LinearLayout) findViewById(R.id.linear_try_sign);
        tryText = (TextView) findViewById(R.id.tv_try);
        tryPriceText = (TextView) findViewById(R.id.tv_try_price);
        trySignCount = (TextView) findViewById(R.id.tv_try_sign_count);
        tryStartTime = (TextView) findViewById(R.id.tv_try_start_time);
        tryTriangleImage = (ImageView) findViewById(R.id.acd_iv_try_striange);
        titleName = (TextView) findViewById(R.id.tv_title_name);
        titleTag = (TextView) findViewById(R.id.tv_title_tag);
        titleTag.setBackgroundDrawable(new RoundCornerDrawable(Color.parseColor("#797F8D")));
        courseStartInfo = (TextView) findViewById(R.id.tv_course_start_info);
        titlePosition = (TextView) findViewById(R.id.tv_title_position);
        catalogAdapter = new CourseCatalogAdapter(this);
        courseList.setAdapter(catalogAdapter);
        // Sizes the catalog ListView to its children while the adapter is still empty. updateViews
        // repeats this once real catalogs are set.
        CommonUtils.setListViewHeightByChildren(courseList);

        ShaderDrawable shaderDrawable = new ShaderDrawable(Color.argb(0, 21, 33, 60), Color.argb(10, 21, 33, 60), 0);
        findViewById(R.id.shadow_view).setBackgroundDrawable(shaderDrawable);

        classGroupLayout = (LinearLayout) findViewById(R.id.class_group_root);
        classGroupText = (TextView) findViewById(R.id.class_group_tv);
        classGroupStart = (TextView) findViewById(R.id.class_group_tv_start);
        // Each class-group start button takes 80% of the screen width minus 10 dp. On a 1080 px
        // screen where dp2px(10) gives 30 px, that is (1080 - 30) * 0.8 = 840 px.
        int[] size = CommonUtils.getScreenSize();
        float widthEveryLine = (size[0] - CommonUtils.dp2px(10))*0.8f;
        classGroupStart.getLayoutParams().width = (int) widthEveryLine;
        superFreeImage = (ImageView) findViewById(R.id.acd_iv_superfree);
        superFreeStatus = (TextView) findViewById(R.id.acd_tv_superfree_status);
        superFreeLayout = (LinearLayout) findViewById(R.id.acd_ll_superfree);
        superFreeContinue = (TextView) findViewById(R.id.acd_tv_superfree_continue);
        shareActivitiesView = (ShareActivitiesView) findViewById(R.id.acd_share_reduce);
        RelativeLayout.LayoutParams shareActivitiesLayoutParams = (RelativeLayout.LayoutParams) shareActivitiesView.getLayoutParams();
        // The share banner is placed just below the title bar: 45 dp of bar, plus the status bar
        // height, plus a 4 dp gap.
        shareActivitiesLayoutParams.topMargin = CommonUtils.dp2px(45) + getStatusBarHeight(this) + CommonUtils.dp2px(4);
        couponPromotView = (CouponPromotView) findViewById(R.id.acd_coupon_promot);
        activityLayout = (FrameLayout) findViewById(R.id.acd_fl_activity);
        activityImage = (ImageView) findViewById(R.id.acd_iv_activity);
        activityText = (TextView) findViewById(R.id.acd_tv_activity);
        activityPointImage = (ImageView) findViewById(R.id.acd_iv_activity_point);
        oldTitleLayout = (RelativeLayout) findViewById(R.id.acd_rl_course_title_old);
        newTitleLayout = (LinearLayout) findViewById(R.id.acd_ll_course_title_new);
        headerImage = (ImageView) findViewById(R.id.acd_iv_header_image);
        // The header image keeps a 375:211 ratio to the screen width. A 1080 px wide screen gives
        // 1080 * 211 / 375 = 607 px, after integer division.
        headerImage.getLayoutParams().height = CommonUtils.getScreenSize()[0] * 211 / 375;
        headerText = (TextView) findViewById(R.id.acd_tv_header_text);
        RoundCornerDrawable headerTextDrawable = new RoundCornerDrawable(Color.parseColor("#4d000000"));
        headerTextDrawable.setType(0);
        headerTextDrawable.setCorner(CommonUtils.dp2px(15f));
        headerText.setBackgroundDrawable(headerTextDrawable);
        grouponView = (GroupOnView) findViewById(R.id.acd_groupon_view);
    }

    /**
     * Attaches the click behaviour for back, share, buy, study, class group and catalog rows, plus
     * the scroll listener that fades the title bar. The buy and study listeners are kept in fields
     * so updatePriceArea can attach them again later.
     */
    private void animatePointCountOut() {
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(albumDetail!=null){
                    // The share reward is the sales feature's share discount, but only for a paid
                    // album. For example, price 990 with a feature discount of 200 gives a reward
                    // of 200. A free album without its own share discount always ends with a
                    // reward of 0.
                    int reward = 0;
                    if (albumDetail.price > 0 && salesFeature != null && salesFeature.shareDiscount != null && salesFeature.shareDiscount.discount > 0) {
                        reward = salesFeature.shareDiscount.discount;
                    }
                    if (albumDetail.price == 0 && albumDetail.shareDiscount <= 0) {
                        reward = 0;
                    }
                    // A positive reward needs a logged-in user, judged by a stored token. Without
                    // a token the user goes to the login screen instead of the share sheet.
                    if (reward > 0 && TextUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login", "token", ""))) {
                        LoginFirstActivity.startLoginFirstActivity(CourseDetailActivity.this);
                    } else {
                        ShareHelper shareHelper = new ShareHelper(CourseDetailActivity.this, 3, albumDetail.coverUrl, albumDetail.shareTitle, albumDetail.id, albumDetail.shareDesc,
                                albumDetail.title, "");
                        shareHelper.setReward(reward,albumDetail.shareDiscount);
                        shareHelper.show();
                    }
                }
            }
        });

        // Buying also needs a stored token. A best package opens the package pay dialog. Otherwise
        // a groupon the user has already joined asks for confirmation before ordering normally. A
        // groupon still within its time limit offers the groupon choice dialog. If none of these
        // applies, a normal order is created directly.
        buyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String token = PreferenceHelper.getInstance().getString("last_login", "token", "");
                if (token != null && token.length() > 0) {
                    if (albumDetail.bestPackage != null) {
                        new AlbumPayDialog(CourseDetailActivity.this, albumDetail).show();
                    } else if (salesFeature != null && salesFeature.groupon != null && salesFeature.groupon.hasJoined) {
                        new GrouponJoinDialog(CourseDetailActivity.this, new GrouponJoinDialog.GrouponJoinCallback() {
                            @Override
                            public void onConfirm() {
                                requestOrder(false);
                            }
                        }, salesFeature.groupon.grouponId).show();
                    } else {
                        if (salesFeature != null && salesFeature.groupon != null && salesFeature.groupon.limitedTime > DateUtils.getCurrentTime()) {
                            // Passing this page as the listener routes the dialog's choice to
                            // onGroupOnClick or onBuyClick.
                            new GrouponBuyDialog(CourseDetailActivity.this, salesFeature.groupon, CourseDetailActivity.this, true, albumDetail.price).show();
                        } else {
                            requestOrder(false);
                        }
                    }
                } else {
                    Intent intent = new Intent(CourseDetailActivity.this, LoginFirstActivity.class);
                    startActivity(intent);
                }
            }
        };

        commonSign.setOnClickListener(buyClickListener);
        trySignLayout.setOnClickListener(buyClickListener);

        // Study opens only for a bought, online album whose start date has passed. TEXT albums
        // open StudyActivity at the album's saved index with the resume flag, AUDIO albums open
        // the audio player, and any other type does nothing.
        studyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (albumDetail.hasBought && !albumDetail.isOffline && albumDetail.startDate <= System.currentTimeMillis()) {
                    if ("TEXT".equals(albumDetail.type)) {
                        StudyActivity.startStudyActivityUseSensors(CourseDetailActivity.this, albumDetail.index, albumId, true, packageId, seriesId);
                    } else if ("AUDIO".equals(albumDetail.type)) {
                        StudyAudioActivity.startStudyAudioActivityUseSensors(CourseDetailActivity.this, albumId, packageId, seriesId);
                    }
                }
            }
        };
        learnButton.setOnClickListener(studyClickListener);
        classGroupStart.setOnClickListener(studyClickListener);

        // The class-group link needs a stored WeChat union id. Without one, the bind dialog opens
        // and setBindWechatSuccess continues to the group page after binding. With one, the page
        // opens directly.
        classGroupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(EmptyUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login", "wxUnionId", ""))){
                    new WechatBindHelper(CourseDetailActivity.this).show();
                } else {
                    CommonBrowseActivity.startCommonBrowseActivity(CourseDetailActivity.this, albumDetail.serviceGroupURL, "课程班级群");
                }
            }
        });

        // A catalog row opens study only for a logged-in user who has bought the album and whose
        // row has already started. Otherwise it shows a short notice or opens login. TEXT albums
        // open at the tapped position without the resume flag.
        courseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (position >= 0 && position < catalogAdapter.getCount()) {
                    final GetAlbumDetailData.Catalogs item = (GetAlbumDetailData.Catalogs) catalogAdapter.getItem(position);
                    String token = PreferenceHelper.getInstance().getString("last_login", "token", "");
                    if (token != null && token.length() > 0) {
                        if (!albumDetail.hasBought) {
                            T.showShort(CourseDetailActivity.this, "请报名后查看课程");
                            return;
                        }
                        if (item.startDate > System.currentTimeMillis()) {
                            T.showShort(CourseDetailActivity.this, "课程尚未开课，暂时无法查看");
                            return;
                        }
                        if("TEXT".equals(albumDetail.type)){
                            StudyActivity.startStudyActivityUseSensors(CourseDetailActivity.this,position,albumId,false,packageId,seriesId);
                        } else if ("AUDIO".equals(albumDetail.type)){
                            StudyAudioActivity.startStudyAudioActivityUseSensors(CourseDetailActivity.this,albumId,packageId,seriesId);
                        }
                    } else {
                        Intent intent = new Intent(CourseDetailActivity.this, LoginFirstActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        ((CustomScorollView) findViewById(R.id.acd_scrollview)).setOnScrollListener(new CustomScorollView.OnScrollListener() {
            @Override
            public void onTop() {

            }

            @Override
            public void onScroll() {

            }

            @Override
            public void onAutoScroll(int l, int t, int oldl, int oldt) {
                // Fade the title bar in as the header scrolls away
                if (newTitleLayout.getVisibility() == View.VISIBLE) {
                    // Alpha grows from 0 to 255 over the first 50 dp of scroll. With dp2px(50) =
                    // 150, a scroll of 75 px gives 127, written as hex "7f", so the colour is
                    // #7fffffff. That is above 120, so the dark title style applies. A scroll of 2
                    // px gives alpha 3, padded to "03".
                    int alpha = Math.abs(findViewById(R.id.acd_scrollview).getScrollY()) * 255 / CommonUtils.dp2px(50);
                    if (alpha <= 255) {
                        String hex = Integer.toHexString(alpha);
                        if (hex.length() == 1) {
                            hex = "0" + hex;
                        }
                        titleLayout.setBackgroundColor(Color.parseColor("#" + hex + "ffffff"));
                        if (alpha > 120) {
                            setTitleStyleDark();
                        } else {
                            setTitleStyleLight();
                        }
                    } else {
                        // Past 50 dp the alpha would exceed 255, which is not a valid colour byte,
                        // so the bar is set to plain white instead.
                        titleLayout.setBackgroundColor(Color.WHITE);
                        setTitleStyleDark();
                    }
                }
            }

            @Override
            public void onBottom() {

            }
        });
    }

    /**
     * Watches the vertical movement of every touch before normal dispatch, so scroll-direction
     * callbacks fire no matter which child handles the event. Returning super's result leaves
     * event handling unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            handleTouchMove(event.getY());
        }
        return super.dispatchTouchEvent(event);
    }

    private void handleTouchMove(float currentY) {
        // Moves within the touch slop are ignored without updating lastTouchY. With a slop of 24
        // px and a down at 100, a move to 110 is ignored. A later move to 130 counts as downward
        // (30 > 24) and becomes the new reference point.
        if (Math.abs(lastTouchY - currentY) <= ViewConfiguration.get(this).getScaledTouchSlop()) {
            return;
        }
        if (lastTouchY < currentY) {
            onScrollDown();
        } else if (lastTouchY > currentY) {
            onScrollUp();
        }
        lastTouchY = currentY;
    }

    /**
     * Orders the album through the user's super-free entitlement. Success posts 105, which opens
     * the study screen. A failure posts 106 with the server message, or a fixed fallback text when
     * the message is empty. If building the JSON fails, the request is still sent without a body.
     */
    private void animatePointCountToEdge() {
        SuperFreeOrderData data = new SuperFreeOrderData();
        try {
            JSONObject json = new JSONObject();
            json.put("itemId", albumId);
            json.put("itemType", "ALBUM");
            data.jsonObject = json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        addJsonRequest(ApiClient.getInstance().orderSuperFree(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String msg, BaseResponse<BaseResponseData> response) {
                if (status == 0) {
                    uiHandler.sendEmptyMessage(105);
                } else {
                    Message message = uiHandler.obtainMessage();
                    message.what = 106;
                    message.obj = msg;
                    if (TextUtils.isEmpty(msg)) {
                        message.obj = "使用畅学失败";
                    }
                    uiHandler.sendMessage(message);
                }
            }
        }));
    }

    /**
     * Creates an order for this album. isView marks a groupon order. On success the order is
     * stored in ordersUnion and 103 carries isView to handleMessage. On failure 104 carries the
     * server message.
     */
    private void requestOrder(final boolean isView) {
        OrdersUnionData data = new OrdersUnionData();
        try {
            JSONObject json = new JSONObject();
            json.put("itemId", albumId);
            json.put("itemType", "ALBUM");
            // A grouponId of 0 marks the order as a groupon order. Normal orders send no grouponId
            // field.
            if (isView) {
                json.put("grouponId", 0);
            }
            data.jsonObject = json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        addJsonRequest(ApiClient.getInstance().ordersUnion(data, new BaseRequest.BaseResponseListener<OrdersUnionData.OrdersUnionResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String msg, BaseResponse<OrdersUnionData.OrdersUnionResponse> response) {
                if (status == 0 && response.data != null) {
                    ordersUnion = response.data;
                    Message message = uiHandler.obtainMessage();
                    message.what = 103;
                    message.obj = isView;
                    uiHandler.sendMessage(message);
                } else {
                    Message message = uiHandler.obtainMessage();
                    message.obj = msg;
                    message.what = 104;
                    uiHandler.sendMessage(message);
                }
            }
        }));
    }

    /**
     * Loads the album detail. It is used for the first load, retries, user changes, purchases, the
     * end of a countdown and share rewards. Success stores the detail and posts 101 for a full
     * redraw. Failure posts 102 with the description or a fixed fallback text.
     */
    private void requestSettingPermission() {
        GetAlbumDetailData data = new GetAlbumDetailData();
        data.albumId = albumId;
        addRequest(ApiClient.getInstance().getAlbumDetail(data, new BaseRequest.BaseResponseListener<GetAlbumDetailData.AlbumDetailResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String desc, final BaseResponse<GetAlbumDetailData.AlbumDetailResponse> response) {
                if (status == 0 && response.data != null) {
                    // Only the first successful load after resume schedules the coupon prompt and
                    // visit tracking. albumDetail is assigned just after this check, so later
                    // reloads skip it.
                    if (albumDetail == null && resumed2) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                couponPromotView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checked again after the 10 second delay against this
                                        // response's data. The prompt appears only for a paid,
                                        // unbought album for which the user holds at least one
                                        // coupon.
                                        if (response.data.price > 0 && response.data.couponCount > 0 && !response.data.hasBought) {
                                            couponPromotView.setCouponCount(response.data.couponCount);
                                            couponPromotView.show();
                                        }
                                    }
                                }, 10000);

                                try {
                                    JSONObject properties = new JSONObject();
                                    properties.put("album_name", response.data.name);
                                    SensorsDataAPI.sharedInstance().track("visitCourse", properties);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // The field is replaced before 101 is posted, so updateViews always draws the
                    // newest response.
                    albumDetail = response.data;
                    uiHandler.sendEmptyMessage(101);
                } else {
                    Message message = uiHandler.obtainMessage();
                    message.obj = desc;
                    if (desc == null || desc.length() <= 0) {
                        message.obj = "加载失败";
                    }
                    message.what = 102;
                    uiHandler.sendMessage(message);
                }
            }
        }));
    }

    /**
     * Dispatches the codes posted by network callbacks: 101 or 102 after the detail load, 103 or
     * 104 after ordering, 105 or 106 after the super-free order, and 107 or 108 after the
     * sales-feature load (first load or refresh).
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 101:
                updateViews();
                if(pageStateManager != null) {
                    pageStateManager.showContent();
                }
                break;
            case 102:
                if(pageStateManager != null) {
                    pageStateManager.showError();
                }
                break;
            case 103:
                boolean isView = (Boolean)msg.obj;
                // A free order completes here. A normal order grants the access key ALBUM_<id>,
                // while a groupon order grants ALBUM_<id>_GROUPON; for album 42 that key is
                // ALBUM_42_GROUPON. Both keys are saved at once. A paid order goes to the payment
                // screen.
                if(ordersUnion.isFree){
                    if(!isView){
                        AccessManager.getInstance().addAccess("ALBUM_" + albumId);
                        AccessManager.getInstance().save();
                        CommonUtils.trackBuyCourse("ALBUM", ordersUnion.title);
                        T.showShort(this, "报名成功");
                    } else {
                        AccessManager.getInstance().addAccess("ALBUM_" + albumId+"_GROUPON");
                        AccessManager.getInstance().save();
                    }
                } else{
                    Intent intent = new Intent(this,PayActivity.class);
                    intent.putExtra("order", ordersUnion);
                    intent.putExtra("itemType", "ALBUM");
                    // A groupon order is charged the groupon price from the sales feature, a
                    // normal order the album price.
                    intent.putExtra("itemPrice", isView ? salesFeature.groupon.price : albumDetail.price);
                    intent.putExtra("itemId", albumDetail.id);
                    intent.putExtra("title", albumDetail.title);
                    intent.putExtra("teacherName", albumDetail.author);
                    intent.putExtra("albumType", albumDetail.type);
                    intent.putExtra("groupon", isView);
                    startActivity(intent);
                }
                break;
            case 104:
                T.showShort(this, msg.obj != null && ((String) msg.obj).length() > 0 ? (String) msg.obj : "下单失败");
                break;
            // Opens study in the same way as the study button after the super-free order succeeds.
            // Exceptions are caught so a missing albumDetail field cannot crash the handler.
            case 105: {
                try {
                    if("TEXT".equals(albumDetail.type)){
                        StudyActivity.startStudyActivityUseSensors(this,albumDetail.index,albumId,true,packageId,seriesId);
                    } else if ("AUDIO".equals(albumDetail.type)) {
                        StudyAudioActivity.startStudyAudioActivityUseSensors(CourseDetailActivity.this,albumId,packageId,seriesId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case 106:
                T.showShort(this, (String) msg.obj);
                break;
            // First sales-feature load. One second later, the share-reduction banner appears for a
            // paid album without its own share discount when the feature offers a positive
            // discount. The gift entry and groupon view are refreshed at once.
            case 107: {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (albumDetail.price > 0 && albumDetail.shareDiscount <= 0 &&
                                salesFeature != null && salesFeature.shareDiscount != null && salesFeature.shareDiscount.discount > 0) {
                            shareActivitiesView.setReduceAmount(CommonUtils.centsToYuan(salesFeature.shareDiscount.discount));
                            shareActivitiesView.setState(1);
                            shareActivitiesView.show();
                        }
                    }
                }, 1000);
                refreshPresent();
                updateGrouponView();
                break;
            }
            // A sales-feature refresh, after a purchase or a groupon timeout, updates the gift
            // entry and the groupon view without showing the share banner again.
            case 108: {
                refreshPresent();
                updateGrouponView();
                break;
            }
        }
    }

    /**
     * Shows the gift entry only when the sales feature's present has a title, an icon and a url.
     * The entry opens the gift page for logged-in users, otherwise login. It relies on
     * salesFeature being set, which holds because it is only called from 107 and 108.
     */
    private void refreshPresent() {
        if (salesFeature.present != null && !TextUtils.isEmpty(salesFeature.present.title)
                && !TextUtils.isEmpty(salesFeature.present.icon) &&
                !TextUtils.isEmpty(salesFeature.present.url)) {
            activityLayout.setVisibility(View.VISIBLE);
            activityText.setText(salesFeature.present.title);
            Glide.with(this).load(salesFeature.present.icon).into(activityImage);
            activityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserSession.getInstance();
                    if (UserSession.isLoggedIn()) {
                        EventTracker.trackGiftClick("详情页", albumDetail.title);
                        CommonBrowseActivity.startCommonBrowseActivity(CourseDetailActivity.this, salesFeature.present.url, "赠送好友");
                    } else {
                        LoginFirstActivity.startLoginFirstActivity(CourseDetailActivity.this);
                    }
                }
            });
            if (salesFeature.present.badge) {
                activityPointImage.setVisibility(View.VISIBLE);
            } else {
                activityPointImage.setVisibility(View.GONE);
            }
            // When the common price bar is showing, it is replaced by the orange learn button so
            // the gift entry fits. The text reads: special description, the price (or 免费 for price
            // 0 or less), the struck-through original price at 0.55 size, then " 立即报名".
            if (commonPriceLayout.getVisibility() == View.VISIBLE) {
                commonPriceLayout.setVisibility(View.GONE);
                learnButton.setVisibility(View.VISIBLE);
                learnButton.setBackgroundColor(Color.parseColor("#ff6600"));
                tryPriceLayout.setVisibility(View.GONE);
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                if (EmptyUtils.isNotEmpty(albumDetail.specialPriceDesc)) {
                    stringBuilder.append(albumDetail.specialPriceDesc);
                }
                if (albumDetail.price <= 0) {
                    stringBuilder.append("免费");
                } else {
                    stringBuilder.append(CommonUtils.centsToYuan(albumDetail.price) + "元");
                }
                if (EmptyUtils.isNotEmpty(albumDetail.specialPriceDesc)) {
                    stringBuilder.append(" ");
                    int start = stringBuilder.length();
                    stringBuilder.append(CommonUtils.centsToYuan(albumDetail.originalPrice) + "元");
                    stringBuilder.setSpan(new RelativeSizeSpan(0.55f), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new StrikethroughSpan(), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#B3FFFFFF")), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                stringBuilder.append(" 立即报名");
                learnButton.setText(stringBuilder);
                learnButton.setOnClickListener(buyClickListener);
            }
        } else {
            activityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the user's super-free entitlement and ignores failures. If the detail is already
     * loaded the page is redrawn. Otherwise the coming 101 redraw reads the stored value.
     */
    private void requestSuperFree() {
        addRequest(ApiClient.getInstance().getSuperFree(new SuperFreeData(), new BaseRequest.BaseResponseListener<SuperFreeData.SuperFreeResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String msg, BaseResponse<SuperFreeData.SuperFreeResponse> response) {
                if (status == 0 && response.data != null) {
                    superFree = response.data;
                    if (albumDetail != null) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                updateViews();
                            }
                        });
                    }
                }
            }
        }));
    }

    /**
     * Loads the album's sales features, such as groupon, present and share discount.
     * requestGroupon only chooses between code 108 (refresh) and 107 (first load with the banner
     * check).
     */
    private void requestSalesFeature(final boolean requestGroupon) {
        GetOrderSalesFeatureData data = new GetOrderSalesFeatureData();
        data.itemType = "ALBUM";
        data.itemId = albumId;
        addRequest(ApiClient.getInstance().getSalesFeature(data, new BaseRequest.BaseResponseListener<GetOrderSalesFeatureData.OrderSalesFeatureBean>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String msg, BaseResponse<GetOrderSalesFeatureData.OrderSalesFeatureBean> response) {
                // Only the presence of data is checked, not the status. An error response that
                // still carries data is stored as usual.
                if (response != null && response.data != null) {
                    salesFeature = response.data;
                    if(requestGroupon){
                        uiHandler.sendEmptyMessage(108);
                    } else {
                        uiHandler.sendEmptyMessage(107);
                    }
                }
            }
        }));
    }

    /**
     * Reports a share to the share-discount endpoint for this album. When that succeeds, the
     * detail is reloaded so the discounted price shows. If building the JSON throws, the request
     * is never sent.
     */
    private void reloadAfterPurchase() {
        BaseJsonRequestData data = new BaseJsonRequestData() {
            @Override
            public Class<?> getResponseDataClass() {
                return BaseResponseData.class;
            }
        };

        try {
            JSONObject json = new JSONObject();
            json.put("itemId", albumId);
            json.put("itemType", "ALBUM");
            data.jsonObject = json;
            addJsonRequest(ApiClient.getInstance().shareDiscount(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
                @Override
                public void onResponse(BaseRequestData request, int status, String msg, BaseResponse<BaseResponseData> response) {
                    if (status == 0) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                requestSettingPermission();
                            }
                        });
                    }
                }
            }));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the groupon view only for albums with a header image and a groupon. Unbought albums
     * also need the groupon still within its time limit. Bought albums need the user to have
     * joined it. A bought album whose groupon the user did not join keeps the view hidden.
     */
    private void updateGrouponView() {
        if (!TextUtils.isEmpty(albumDetail.topUrl)
                && salesFeature != null && salesFeature.groupon != null
                && (albumDetail.hasBought || salesFeature.groupon.limitedTime > DateUtils.getCurrentTime())
                && (!albumDetail.hasBought || salesFeature.groupon != null && salesFeature.groupon.hasJoined)) {
            grouponView.setGroupon(salesFeature.groupon);
            grouponView.setVisibility(View.VISIBLE);
            grouponView.setOnGroupOnClickListener(this);
            // When the groupon timer ends, the sales feature is refreshed through 108, which runs
            // this check again and can hide the view.
            grouponView.setOnGroupOnTimeEndListener(new GroupOnView.GroupOnTimeEndListener() {
                @Override
                public void onTimeEnd() {
                    requestSalesFeature(true);
                }
            });
        } else {
            grouponView.setVisibility(View.GONE);
        }
    }

    /**
     * The groupon button orders with the groupon flag, which sends grouponId 0 and charges the
     * groupon price.
     */
    @Override
    public void onGroupOnClick() {
        requestOrder(true);
    }

    /**
     * The buy button orders at the normal album price.
     */
    @Override
    public void onBuyClick() {
        requestOrder(false);
    }

    /**
     * Sends a view notice for a bought album and does nothing with the response.
     */
    private void requestBoughtBadge() {
        ViewBoughtAlbumData data = new ViewBoughtAlbumData();
        data.albumId = albumId;
        ApiClient.getInstance().viewBoughtAlbum(data, new BaseRequest.BaseResponseListener<GetBoughtBadgeData.BoughtBadgeResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String msg, BaseResponse<GetBoughtBadgeData.BoughtBadgeResponse> response) {

            }
        });
    }

    /**
     * Counts down to the special price's end time, updating the label each second. The remaining
     * time is taken from the current clock, so each reload restarts from the correct value.
     */
    private void startCountDown() {
        long countTime = albumDetail.specialPriceEndTime - System.currentTimeMillis();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A span of zero or less finishes at once, so onFinish reloads the detail straight away.
        countDownTimer = new CountDownTimer(countTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                specialCountDown.setText(albumDetail.specialPriceDesc + "距结束：" + updatePointCountTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                requestSettingPermission();
            }
        };
        countDownTimer.start();
    }

    /**
     * Formats milliseconds as days, hours, minutes and seconds. 90061500 gives 1天1小时1分钟1秒. Once a
     * larger unit appears, empty smaller ones print as 0: 86430000 gives 1天0小时0分钟30秒. Leading zero
     * units are left out, and a leftover under a second rounds up, so 500 gives 1秒.
     */
    private String updatePointCountTime(long time) {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        long day = time / 86400000L;
        if (day > 0) {
            sb.append(day + "天");
            time = time % 86400000L;
        }
        long hour = time / 3600000L;
        if (hour > 0) {
            sb.append(hour + "小时");
            time = time % 3600000L;
        } else if (sb.length() > 0) {
            sb.append("0小时");
        }
        long minute = time / 60000L;
        if (minute > 0) {
            sb.append(minute + "分钟");
            time = time % 60000L;
        } else if (sb.length() > 0) {
            sb.append("0分钟");
        }
        long second = time / 1000L;
        if (second > 0) {
            sb.append(second + "秒");
            time = time % 1000L;
        } else {
            // The seconds part is always printed, so the text is never empty. Exactly 0 ms prints
            // 0秒.
            if (time % 1000L > 0) {
                sb.append(1 + "秒");
            } else {
                sb.append(0 + "秒");
            }
        }
        return sb.toString();
    }

    /**
     * Picks and fills the bottom bar layout from albumDetail, superFree and salesFeature, and sets
     * minMargins[1] to match the chosen height. Each branch sets the visibility of the learn
     * button, the try layout and the common layout itself, so branches cannot leave a stale layout
     * showing.
     */
    private void updatePriceArea() {
        updateGrouponView();
        if (albumDetail.hasBought) {
            requestBoughtBadge();
        }
        // Coupon prompts make no sense for a bought or free album, so the prompt is hidden even if
        // its delayed show already ran.
        if (albumDetail.hasBought || albumDetail.price <= 0) {
            couponPromotView.setVisibility(View.GONE);
        }
        specialCountDown.setVisibility(View.GONE);
        // The adapter switches to learn mode once the album is bought.
        catalogAdapter.setLearnMode(albumDetail.hasBought);
        if (!albumDetail.hasBought) {
            // The super-free entry icon appears only for a paid album when the entitlement is
            // enabled. Tapping it without a stored token opens login, otherwise the selection
            // dialog.
            if (superFree != null && superFree.enable && albumDetail.price > 0) {
                superFreeImage.setVisibility(View.VISIBLE);
                superFreeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(TextUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login", "token", ""))){
                            Intent intent = new Intent(CourseDetailActivity.this, LoginFirstActivity.class);
                            startActivity(intent);
                        } else {
                            new SuperFreeSelectDialog(CourseDetailActivity.this, superFree).showDialog();
                        }
                    }
                });
            } else {
                superFreeImage.setVisibility(View.GONE);
            }

            // An offline album gets a grey, unclickable button and no super-free rows, whatever
            // its price or trial state.
            if (albumDetail.isOffline) {
                tryPriceLayout.setVisibility(View.GONE);
                commonPriceLayout.setVisibility(View.GONE);
                learnButton.setVisibility(View.VISIBLE);
                learnButton.setBackgroundColor(Color.parseColor("#0099ff"));
                minMargins[1] = CommonUtils.dp2px(65);
                learnButton.setBackgroundColor(Color.parseColor("#7C8291"));
                learnButton.setText("课程暂时无法报名");
                learnButton.setClickable(false);
                superFreeLayout.setVisibility(View.GONE);
                superFreeStatus.setVisibility(View.GONE);
            } else if (superFree != null && superFree.hasExpired != null && !superFree.hasExpired && albumDetail.price > 0) {
                tryPriceLayout.setVisibility(View.VISIBLE);
                learnButton.setVisibility(View.GONE);
                commonPriceLayout.setVisibility(View.GONE);
                minMargins[1] = CommonUtils.dp2px(80);
                Date date = new Date(superFree.expireDate);
                // The expiry note shows only when the album's own entitlement is known to be
                // unexpired.
                if (albumDetail.hasExpired != null && !albumDetail.hasExpired) {
                    superFreeLayout.setVisibility(View.VISIBLE);
                    superFreeContinue.setVisibility(View.GONE);
                    superFreeStatus.setText("免费畅学资格" + dateFormat.format(date) + "到期");
                } else {
                    superFreeLayout.setVisibility(View.GONE);
                }
                // Before the album starts, the free-study text is replaced by a two-line start
                // notice. Its weight of 2 widens that cell, and the date line is drawn at 0.75
                // size.
                if (!albumDetail.hasStarted) {
                    tryText.setVisibility(View.GONE);
                    tryStartTime.setVisibility(View.VISIBLE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tryStartTime.getLayoutParams();
                    params.weight = 2;
                    SpannableStringBuilder builder = new SpannableStringBuilder();
                    builder.append("等待开课");
                    builder.append("\n");
                    int s = builder.length();
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    builder.append(format.format(albumDetail.startDate));
                    builder.setSpan(new RelativeSizeSpan(0.75f), s, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    tryStartTime.setText(builder);
                } else {
                    tryText.setVisibility(View.VISIBLE);
                    tryStartTime.setVisibility(View.GONE);
                    tryText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            animatePointCountToEdge();
                        }
                    });
                    tryText.setText("免费学习");
                }
                if (albumDetail.price <= 0) {
                    tryPriceText.setText("免费");
                } else {
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    stringBuilder.append(CommonUtils.centsToYuan(albumDetail.price) + "元");
                    if (EmptyUtils.isNotEmpty(albumDetail.specialPriceDesc)) {
                        stringBuilder.append(" ");
                        int start = stringBuilder.length();
                        stringBuilder.append(CommonUtils.centsToYuan(albumDetail.originalPrice) + "元");
                        stringBuilder.setSpan(new RelativeSizeSpan(0.75f), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        stringBuilder.setSpan(new StrikethroughSpan(), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#B3FFFFFF")), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    stringBuilder.append(" 立即报名");
                    tryPriceText.setText(stringBuilder);
                }
                trySignCount.setText("已有" + albumDetail.boughtCount + "位学员报名");
            } else if ((albumDetail.freeCourseIds != null && albumDetail.freeCourseIds.length > 0 || "AUDIO".equals(albumDetail.type) && albumDetail.freeCourseCount>0) && albumDetail.price > 0) {
                tryPriceLayout.setVisibility(View.VISIBLE);
                learnButton.setVisibility(View.GONE);
                commonPriceLayout.setVisibility(View.GONE);
                minMargins[1] = CommonUtils.dp2px(54);
                tryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String token = PreferenceHelper.getInstance().getString("last_login", "token", "");
                        if (token != null && token.length() > 0) {
                            // TEXT trials open the first free course id in the browser page. The
                            // parse sits inside the try block, so an id that is not a number is
                            // caught rather than crashing the click.
                            if (albumDetail.freeCourseIds != null && albumDetail.freeCourseIds.length > 0 && albumDetail.catalogs != null
                                    || "AUDIO".equals(albumDetail.type) && albumDetail.freeCourseCount>0) {
                                try {
                                    if("TEXT".equals(albumDetail.type)){
                                        EventTracker.trackFreeTrial(albumId,seriesId, packageId, albumDetail.title);
                                        long tryCourseId = Long.parseLong(albumDetail.freeCourseIds[0]);
                                        BrowseActivity.startBrowseActivity(CourseDetailActivity.this, tryCourseId, albumId, albumDetail.title, "",
                                                "课程", "普通课", "TEXT");
                                    } else if ("AUDIO".equals(albumDetail.type)) {
                                        EventTracker.trackFreeTrial(albumId,seriesId, packageId, albumDetail.title);
                                        StudyAudioActivity.startStudyAudioActivity(CourseDetailActivity.this,albumId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Intent intent = new Intent(CourseDetailActivity.this, LoginFirstActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                // With a special price, the text shows the description, the price and the
                // struck-through original price, the count of sign-ups stays visible, and the
                // countdown runs if enabled. Without one, it shows just the price and " 立即报名".
                SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                if (EmptyUtils.isNotEmpty(albumDetail.specialPriceDesc)) {
                    stringBuilder.append(albumDetail.specialPriceDesc);
                    if (albumDetail.price <= 0) {
                        stringBuilder.append("免费");
                    } else {
                        stringBuilder.append(CommonUtils.centsToYuan(albumDetail.price));
                        stringBuilder.append("元");
                    }
                    trySignCount.setVisibility(View.VISIBLE);
                    if (albumDetail.specialPriceCountdown) {
                        specialCountDown.setVisibility(View.VISIBLE);
                        tryTriangleImage.setVisibility(View.VISIBLE);
                        startCountDown();
                    } else {
                        specialCountDown.setVisibility(View.GONE);
                        tryTriangleImage.setVisibility(View.GONE);
                        if (countDownTimer != null) {
                            countDownTimer.cancel();
                        }
                    }
                    stringBuilder.append(" ");
                    int start = stringBuilder.length();
                    stringBuilder.append(CommonUtils.centsToYuan(albumDetail.originalPrice) + "元");
                    stringBuilder.setSpan(new RelativeSizeSpan(0.75f), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new StrikethroughSpan(), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#B3FFFFFF")), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    if (albumDetail.price <= 0) {
                        stringBuilder.append("免费");
                    } else {
                        stringBuilder.append(CommonUtils.centsToYuan(albumDetail.price));
                        stringBuilder.append("元");
                    }
                    trySignCount.setVisibility(View.GONE);
                    tryTriangleImage.setVisibility(View.GONE);
                    stringBuilder.append(" 立即报名");
                }
                tryPriceText.setText(stringBuilder);
                // For a paid album whose super-free entitlement and album access have both
                // expired, the status row shows the expiry date. A continue link appears when the
                // entitlement still lists items, and the bar grows to 90 dp.
                if (superFree != null && albumDetail.price > 0) {
                    if (superFree.expireDate > 0 && superFree.hasExpired != null && superFree.hasExpired && albumDetail.hasExpired != null && albumDetail.hasExpired) {
                        superFreeLayout.setVisibility(View.VISIBLE);
                        if (superFree.items != null && superFree.items.length > 0) {
                            superFreeContinue.setVisibility(View.VISIBLE);
                            superFreeContinue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new SuperFreeSelectDialog(CourseDetailActivity.this, superFree).showDialog();
                                }
                            });
                        } else {
                            superFreeContinue.setVisibility(View.GONE);
                        }
                        superFreeStatus.setText("免费畅学资格已于" + dateFormat.format(new Date(superFree.expireDate)) + "到期");
                        minMargins[1] = CommonUtils.dp2px(90);
                    } else {
                        superFreeLayout.setVisibility(View.GONE);
                    }
                } else {
                    superFreeLayout.setVisibility(View.GONE);
                }
            } else {
                // When a complete present exists, the orange learn button replaces the common
                // layout. This matches what refreshPresent does when the present arrives after
                // this redraw.
                if(salesFeature != null  && salesFeature.present != null && !TextUtils.isEmpty(salesFeature.present.icon)
                        && !TextUtils.isEmpty(salesFeature.present.title) && !TextUtils.isEmpty(salesFeature.present.url)){
                    commonPriceLayout.setVisibility(View.GONE);
                    learnButton.setVisibility(View.VISIBLE);
                    learnButton.setBackgroundColor(Color.parseColor("#FF6600"));
                    tryPriceLayout.setVisibility(View.GONE);
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    if (EmptyUtils.isNotEmpty(albumDetail.specialPriceDesc)) {
                        stringBuilder.append(albumDetail.specialPriceDesc);
                        stringBuilder.append(" ");
                    }
                    if (albumDetail.price <= 0) {
                        stringBuilder.append("免费");
                    } else {
                        stringBuilder.append(CommonUtils.centsToYuan(albumDetail.price));
                        stringBuilder.append("元");
                    }
                    if (EmptyUtils.isNotEmpty(albumDetail.specialPriceDesc)) {
                        stringBuilder.append(" ");
                        int start = stringBuilder.length();
                        stringBuilder.append(CommonUtils.centsToYuan(albumDetail.originalPrice) + "元");
                        stringBuilder.setSpan(new RelativeSizeSpan(0.55f), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        stringBuilder.setSpan(new StrikethroughSpan(), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#B3FFFFFF")), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (albumDetail.specialPriceCountdown) {
                            specialCountDown.setVisibility(View.VISIBLE);
                            fillTriangleImage.setVisibility(View.VISIBLE);
                            startCountDown();
                        } else {
                            fillTriangleImage.setVisibility(View.GONE);
                            specialCountDown.setVisibility(View.GONE);
                        }
                    }
                    stringBuilder.append(" 立即报名");
                    learnButton.setText(stringBuilder);
                    learnButton.setOnClickListener(buyClickListener);
                } else {
                    // The common layout shows the price large and tappable through commonSign.
                    // Free albums draw 免费 at 18 dip, paid prices are drawn at 20 dip before the
                    // yuan sign, and any special description is followed by a grey struck-through
                    // original price.
                    commonPriceLayout.setVisibility(View.VISIBLE);
                    learnButton.setVisibility(View.GONE);
                    tryPriceLayout.setVisibility(View.GONE);
                    minMargins[1] = CommonUtils.dp2px(64);
                    SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
                    if (EmptyUtils.isNotEmpty(albumDetail.specialPriceDesc)) {
                        stringBuilder.append(albumDetail.specialPriceDesc);
                        stringBuilder.append(" ");
                    }
                    if (albumDetail.price <= 0) {
                        int start = stringBuilder.length();
                        stringBuilder.append("免费");
                        stringBuilder.setSpan(new AbsoluteSizeSpan(18, true), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        int start = stringBuilder.length();
                        stringBuilder.append(CommonUtils.centsToYuan(albumDetail.price));
                        stringBuilder.setSpan(new AbsoluteSizeSpan(20, true), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        stringBuilder.append("元");
                    }
                    if (EmptyUtils.isNotEmpty(albumDetail.specialPriceDesc)) {
                        stringBuilder.append(" ");
                        int start = stringBuilder.length();
                        stringBuilder.append(CommonUtils.centsToYuan(albumDetail.originalPrice) + "元");
                        stringBuilder.setSpan(new RelativeSizeSpan(0.55f), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        stringBuilder.setSpan(new StrikethroughSpan(), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        stringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), start, stringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (albumDetail.specialPriceCountdown) {
                            specialCountDown.setVisibility(View.VISIBLE);
                            commonTriangleImage.setVisibility(View.VISIBLE);
                            startCountDown();
                        } else {
                            commonTriangleImage.setVisibility(View.GONE);
                            specialCountDown.setVisibility(View.GONE);
                        }
                    }
                    commonPriceText.setText(stringBuilder);
                    commonSignCount.setText("已有" + albumDetail.boughtCount + "位学员报名");
                }
                // Same expired-entitlement status as in the trial branch, so either layout can
                // show the continue option.
                if (superFree != null && albumDetail.price > 0) {
                    if (superFree.expireDate > 0 && superFree.hasExpired && albumDetail.hasExpired != null && albumDetail.hasExpired) {
                        superFreeLayout.setVisibility(View.VISIBLE);
                        if (superFree.items != null && superFree.items.length > 0) {
                            superFreeContinue.setVisibility(View.VISIBLE);
                            superFreeContinue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    new SuperFreeSelectDialog(CourseDetailActivity.this, superFree).showDialog();
                                }
                            });
                        } else {
                            superFreeContinue.setVisibility(View.GONE);
                        }
                        superFreeStatus.setText("免费畅学资格已于" + dateFormat.format(new Date(superFree.expireDate)) + "到期");
                        minMargins[1] = CommonUtils.dp2px(90);
                    } else {
                        superFreeLayout.setVisibility(View.GONE);
                    }
                }else {
                    superFreeLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // For a bought album the super-free rows are never shown. Only the start state decides
            // between a trial link and the study button.
            superFreeLayout.setVisibility(View.GONE);
            superFreeImage.setVisibility(View.GONE);
            // A bought album that has not started yet but has free courses shows the start date in
            // a wider cell (weight 3) and hides the sign-up part, so only the free trial can be
            // opened.
            if (albumDetail.startDate > System.currentTimeMillis() && albumDetail.freeCourseIds != null && albumDetail.freeCourseIds.length > 0) {
                tryPriceLayout.setVisibility(View.VISIBLE);
                learnButton.setVisibility(View.GONE);
                commonPriceLayout.setVisibility(View.GONE);
                trySignLayout.setVisibility(View.GONE);
                tryStartTime.setVisibility(View.VISIBLE);
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                tryStartTime.setText(format.format(albumDetail.startDate) + " 开课");
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tryStartTime.getLayoutParams();
                params.weight = 3;
                minMargins[1] = CommonUtils.dp2px(50);
                tryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String token = PreferenceHelper.getInstance().getString("last_login", "token", "");
                        if (token != null && token.length() > 0) {
                            if (albumDetail.freeCourseIds != null && albumDetail.freeCourseIds.length > 0 && albumDetail.catalogs != null
                                    || "AUDIO".equals(albumDetail.type) && albumDetail.freeCourseCount>0) {
                                try {
                                    if("TEXT".equals(albumDetail.type)){
                                        EventTracker.trackFreeTrial(albumId,seriesId, packageId, albumDetail.title);
                                        long tryCourseId = Long.parseLong(albumDetail.freeCourseIds[0]);
                                        BrowseActivity.startBrowseActivity(CourseDetailActivity.this, tryCourseId, albumId, albumDetail.title, "",
                                                "课程", "普通课", "TEXT");
                                    } else if ("AUDIO".equals(albumDetail.type)) {
                                        EventTracker.trackFreeTrial(albumId,seriesId, packageId, albumDetail.title);
                                        StudyAudioActivity.startStudyAudioActivity(CourseDetailActivity.this,albumId);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            Intent intent = new Intent(CourseDetailActivity.this, LoginFirstActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                tryPriceLayout.setVisibility(View.GONE);
                commonPriceLayout.setVisibility(View.GONE);
                learnButton.setVisibility(View.VISIBLE);
                learnButton.setBackgroundColor(Color.parseColor("#0099FF"));
                learnButton.setOnClickListener(studyClickListener);
                minMargins[1] = CommonUtils.dp2px(65);
                // Before the start date the blue button turns grey, shows the date and stops
                // taking clicks. After it, an album with a class-group url swaps the button for
                // the class-group row, otherwise the button becomes a clickable "立即学习".
                if (albumDetail.startDate > System.currentTimeMillis()) {
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                    learnButton.setBackgroundColor(Color.parseColor("#7C8291"));
                    learnButton.setText(format.format(albumDetail.startDate) + " 开课");
                    learnButton.setClickable(false);
                } else {
                    if(EmptyUtils.isNotEmpty(albumDetail.serviceGroupURL)){
                        learnButton.setVisibility(View.GONE);
                        classGroupLayout.setVisibility(View.VISIBLE);
                    } else {
                        learnButton.setBackgroundColor(Color.parseColor("#0099FF"));
                        learnButton.setText("立即学习");
                        learnButton.setClickable(true);
                    }
                }
            }
        }
    }

    /**
     * Redraws the whole page from albumDetail. It is called on 101 and when super-free data
     * arrives after the detail. It also triggers a sales-feature request each time, so the 107/108
     * handlers run after every redraw.
     */
    private void updateViews() {
        if (TextUtils.isEmpty(albumDetail.topUrl)) {
            setTitleStyleDark();
            titleLayout.setBackgroundColor(Color.WHITE);
            oldTitleLayout.setVisibility(View.VISIBLE);
            newTitleLayout.setVisibility(View.GONE);
        } else {
            setTitleStyleLight();
            titleLayout.setBackgroundColor(Color.TRANSPARENT);
            oldTitleLayout.setVisibility(View.GONE);
            newTitleLayout.setVisibility(View.VISIBLE);
            Glide.with(this).load(albumDetail.topUrl).into(headerImage);
            headerText.setText(albumDetail.subtitle);
        }
        // The first-load code 107 (with the share banner check) is used only while no sales
        // feature exists and the album is unbought. Otherwise 108 refreshes. The banner is hidden
        // unless the album is unbought, the feature offers a positive discount and the album has
        // no share discount.
        if (salesFeature == null && !albumDetail.hasBought) {
            requestSalesFeature(false);
        } else {
            requestSalesFeature(true);
            if (!albumDetail.hasBought && salesFeature.shareDiscount != null && salesFeature.shareDiscount.discount > 0 && albumDetail.shareDiscount <= 0) {
            } else {
                shareActivitiesView.hide();
            }
        }
        updatePriceArea();
        courseLayout.setPageItems(albumDetail.items);
        if (albumDetail.catalogs != null) {
            // Drop catalogs that have no entries
            int hideCountCatalog = 0;
            for (GetAlbumDetailData.Catalogs catalog : albumDetail.catalogs) {
                if (catalog.totalCount <= 0) {
                    hideCountCatalog++;
                }
            }
            // Builds a shorter array only when some catalogs are empty. With 5 catalogs, 2 of them
            // at totalCount 0, the new array holds the 3 others in their original order.
            // albumDetail.catalogs is replaced, so later redraws see the filtered list.
            if (hideCountCatalog > 0) {
                GetAlbumDetailData.Catalogs[] catalogs = new GetAlbumDetailData.Catalogs[albumDetail.catalogs.length - hideCountCatalog];
                int pos = 0;
                for (GetAlbumDetailData.Catalogs catalog : albumDetail.catalogs) {
                    if (catalog.totalCount > 0) {
                        catalogs[pos] = catalog;
                        pos++;
                    }
                }
                albumDetail.catalogs = catalogs;
            }
        }
        catalogAdapter.setCatalogs(albumDetail.catalogs);
        // The timetable flag shows or hides the list together with its title and divider. The list
        // height is re-measured only when it is shown.
        if (albumDetail.showTimetable) {
            courseList.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_catalog_title).setVisibility(View.VISIBLE);
            findViewById(R.id.catalog_line).setVisibility(View.VISIBLE);
            CommonUtils.setListViewHeightByChildren(courseList);
        } else {
            courseList.setVisibility(View.GONE);
            findViewById(R.id.tv_catalog_title).setVisibility(View.GONE);
            findViewById(R.id.catalog_line).setVisibility(View.GONE);
        }
        if (albumDetail.tags != null && albumDetail.tags.length > 0 && EmptyUtils.isNotEmpty(albumDetail.tags[0])) {
            titleTag.setText(albumDetail.tags[0]);
            titleTag.setVisibility(View.GONE);
        } else {
            titleTag.setVisibility(View.GONE);
        }
        titleName.setText(albumDetail.name);
        courseStartInfo.setText(albumDetail.subtitle);
        titlePosition.setText("01");
        layoutPlayWindow();
    }

    /**
     * Returns the live array, so changes that updatePriceArea makes to index 1 are seen by the
     * caller without another call.
     */
    @Override
    public int[] getMinMargins() {
        return minMargins;
    }

    /**
     * Pauses playback only when the current video belongs to this album's content.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(JdxkVideoCacheManager.currentVideoView != null && JdxkVideoCacheManager.currentVideoView.isInAlbum(courseLayout.videoUrls)){
            JdxkVideoView.autoPause();
        }
    }

    @Override
    public void onBackPressed() {
        // When the video view consumes the back press, the activity stays open.
        if(JdxkVideoView.backPress()){
            return ;
        }
        super.onBackPressed();
    }

    /**
     * Runs the reload that matches each broadcast action. Refresh-bought is ignored unless its
     * ALBUM extra equals this page's album id. Share-success is ignored unless the shared course
     * id matches.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welrovex.jdxk.refreshbought".equals(intent.getAction())) {
                long albumId = intent.getLongExtra("ALBUM", -1);
                if (CourseDetailActivity.this.albumId == albumId) {
                    boolean isGroupon = intent.getBooleanExtra("groupon", false);
                    // A groupon purchase only changes the sales-feature state, so just that is
                    // refreshed. A normal purchase marks the album bought locally and reloads the
                    // detail.
                    if (isGroupon) {
                        requestSalesFeature(true);
                    } else {
                        albumDetail.hasBought = true;
                        requestSettingPermission();
                    }
                }
            } else if ("com.welrovex.jdxk.changeuser".equals(intent.getAction())) {
                createPlayerWindow();
            } else if ("com.welrovex.jdxk.usenewsuperfree".equals(intent.getAction())) {
                requestSuperFree();
            } else if ("com.welrovex.jdxk.sharesuccess".equals(intent.getAction())) {
                // A share earns a reward only when the sales feature offers a positive share
                // discount and the album has none yet. The share is then reported and the detail
                // reloaded.
                if (EmptyUtils.isNotEmpty(albumDetail) && albumDetail.id == ShareHelper.courseId) {
                    if (salesFeature != null && salesFeature.shareDiscount != null && salesFeature.shareDiscount.discount > 0 && albumDetail.shareDiscount <= 0) {
                        reloadAfterPurchase();
                    }
                }
            }
        }
    }

    /**
     * Dark icons for a white title bar: the shadow and title text show, the button backgrounds are
     * removed, and on API 23 and above the status bar switches to dark icons.
     */
    private void setTitleStyleDark() {
        shadowTop.setVisibility(View.VISIBLE);
        titleLeft.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.title_back));
        titleLeft.setBackgroundDrawable(null);
        titleText.setVisibility(View.VISIBLE);
        titleRight.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.share));
        titleRight.setBackgroundDrawable(null);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * White icons on rounded translucent circles for the image header: the shadow and title text
     * hide, and on API 23 and above the light-status-bar flag is dropped.
     */
    private void setTitleStyleLight() {
        shadowTop.setVisibility(View.GONE);
        titleLeft.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.title_back_white));
        titleLeft.setBackgroundDrawable(roundCornerDrawable);
        titleText.setVisibility(View.GONE);
        titleRight.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.title_share_white));
        titleRight.setBackgroundDrawable(roundCornerDrawable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * Bottom bar, catalog, title and class-group views. cancelPointCountHide binds them in
     * onCreate before any listener, handler or receiver can use them.
     */
    private ListView courseList;
    private TextView learnButton;
    private CourseCatalogAdapter catalogAdapter;
    private LinearLayout trySignLayout;
    private LinearLayout tryPriceLayout;
    private ImageView fillTriangleImage;
    private ImageView commonTriangleImage;
    private ImageView tryTriangleImage;
    private RelativeLayout commonPriceLayout;
    private SimpleCompoentLayoutWithoutScrollFullImageWidth courseLayout;
    private TextView commonSignCount;
    private TextView commonPriceText;
    private TextView commonSign;
    private TextView tryText;
    private TextView tryPriceText;
    private TextView trySignCount;
    private TextView tryStartTime;

    private View shadowTop;
    private ImageView titleLeft;
    private ImageView titleRight;
    private FrameLayout titleLayout;
    private TextView titleText;
    private TextView specialCountDown;
    private TextView titleName;
    private TextView titleTag;
    private TextView courseStartInfo;
    private TextView titlePosition;
    private LinearLayout classGroupLayout;
    private TextView classGroupText;
    private TextView classGroupStart;
    private ImageView superFreeImage;

    /**
     * Makes the status bar transparent with content drawn behind it. onCreate calls this before
     * setContentView, so the content frame may have no child yet, which the null checks allow for.
     */
    private void setStatusBarTransparent() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            ViewGroup mContentView = (ViewGroup) this.findViewById(Window.ID_ANDROID_CONTENT);
            View childView = mContentView.getChildAt(0);
            if (childView != null) {
                childView.setFitsSystemWindows(true);
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            // On API 19 and 20 only a translucent status bar exists. A transparent view as tall as
            // the status bar is added to the content frame to reserve that strip.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                mChildView.setFitsSystemWindows(true);
            }
            View statusBarView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
            statusBarView.setLayoutParams(lp);
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
            mContentView.addView(statusBarView);
        }
    }

    /**
     * Reads the system "status_bar_height" dimension in pixels. getIdentifier returns 0 when no
     * such resource exists, and getDimensionPixelSize then throws instead of returning 0.
     */
    private static int getStatusBarHeight(Context context) {
        int result = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        result = context.getResources().getDimensionPixelSize(resourceId);
        return result;
    }
}
