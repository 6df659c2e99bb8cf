/*
 * Shows the introduction page of one video course, chosen by the videoId extra, and drives
 * enrolment from it. onCreate binds views, attaches listeners, requests the course data and
 * registers a broadcast receiver. Each network callback stores its result in a field
 * (introduceData, salesFeature, ordersData) and sends a numbered message to messageHandler, whose
 * handleMessage updates the page. refreshPageData picks the header style and calls
 * refreshPriceAndButtons, which chooses the bottom bar from purchase state, free lessons, price,
 * start date and gift promotion. Purchase, user-change and share broadcasts, and the end of the
 * special-price countdown, reload data the same way.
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
import android.text.Spannable;
import android.text.SpannableStringBuilder;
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
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.global.AlbumPayDialog;
import com.welrovex.jdxksuper.global.GrouponBuyDialog;
import com.welrovex.jdxksuper.global.GrouponJoinDialog;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.WechatBindHelper;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.global.PageStateHelper;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.BaseJsonRequestData;
import com.welrovex.jdxksuper.net.data.GetAlbumDetailData;
import com.welrovex.jdxksuper.net.data.GetOrderSalesFeatureData;
import com.welrovex.jdxksuper.net.data.GetVideoIntroduceData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.widget.CouponPromotView;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.GroupOnView;
import com.welrovex.jdxksuper.widget.ShareActivitiesView;
import com.welrovex.jdxksuper.widget.SimpleCompoentLayoutWithoutScrollFullImageWidth;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * Implements MessageCallback so messageHandler can route messages to handleMessage. Implements
 * GroupOnClickListener so GroupOnView can place a groupon order through onGroupOnClick or a normal
 * order through onBuyClick.
 */
public class VideoIntroduceActivity extends BaseActivity implements MessageCallback, GroupOnView.GroupOnClickListener {

    /**
     * Holds the live page for the static WeChat-binding callbacks. It is set in onCreate and
     * cleared in onDestroy, so those callbacks do nothing once the page has been destroyed.
     */
    private static VideoIntroduceActivity instance;
    private PageStateHelper pageStateController; //页面状态控制类。
    private View shadowTopView; //标题栏阴影view
    private RoundCornerDrawable cornerDrawable; //圆角的背景
    private FrameLayout titleBarLayout; //title
    private TextView titleText; //标题
    private CountDownTimer countDownTimer; //特价倒计时
    private ImageView titleLeftImage, titleRightImage; //标题左右按钮图片
    private ListView listCourseDetail;
    private TextView specialCountDownText;

    /**
     * Course data from the latest introduction request. It stays null until the first successful
     * response, and animatePointCountOut uses that null to detect the first load. Most click
     * handlers read it without a null check, so they rely on the content having been shown first.
     */
    private GetVideoIntroduceData.VideoIntorduceResponse introduceData;
    /**
     * Order from the last successful submitOrder call. Message 103 reads it on the handler side.
     */
    private OrdersUnionData.OrdersUnionResponse ordersData;
    /**
     * Promotion data (share discount, gift, groupon) from loadSalesFeature. It stays null until
     * that request succeeds; a failed or empty response leaves the previous value in place.
     */
    private GetOrderSalesFeatureData.OrderSalesFeatureBean salesFeature;
    private SimpleCompoentLayoutWithoutScrollFullImageWidth layoutCourseDetail;
    private TextView titleNameText,  //标题姓名
            titleTagText, //标题标签
            courseStartInfoText, //开课时间文本
            titlePositionText; //播放位置

    //最底部文本
    private TextView
            learnButton, //全款报名 或者 立即学习 按钮
            superFreeContinueText, //超级会员续费
            superFreeStatusText; //超级会员状态


    //商品推广信息view
    private ShareActivitiesView shareActivitiesView;
    private CouponPromotView couponPromotView;
    private FrameLayout activityLayout; //活动浮层
    private ImageView activityImage; //浮层图片
    private TextView activityText; //底部活动浮层文案
    private ImageView activityPointImage; //浮层角标


    //老样式的课程头部布局
    private RelativeLayout oldTitleLayout;
    private ImageView
            fillStripeImage,  //斜角条幅
            commonStripeImage, //打折条幅
            tryStripeImage; //试听顶部的打折条幅

    private CourseCatalogAdapter courseCatalogAdapter;
    private ImageView superFreeImage; //超级会员标签
    private GroupOnView groupOnView; //拼团信息view

    //新样式的课程头部布局：顶部一张banner图
    private LinearLayout newTitleLayout;
    private ImageView headerImage;
    private TextView headerText;

    //课程底部报名区域包含格式如下：
    //1、只有全款报名，布局为：全款价格+全款按钮
    //2、即全款报名，又有免费试听，布局为：价格文本+试听按钮
    private RelativeLayout commonPriceLayout; //全款报名布局
    private TextView
            commonPriceText, //当commonPriceLayout布局显示时，显示两种情况： <1>:免费文本 <2>:价格文本
            commonSignCountText, //已报名文本数
            commonSignText; //报名按钮
    private LinearLayout
            classGroupRootLayout,
            tryPriceLayout, //包含试听按钮，和文本信息布局
            trySignLayout; //包含试听按钮，和文本信息布局
    //classGroupRootLayout ：
    private TextView classGroupText;//班级群；
    private TextView classGroupStartText;//开始学习；


    private TextView
            tryPriceText, //试听、全款报名都存在时，文本及全款报名价格
            tryButtonText, //试听报名按钮
            trySignCountText, //试听、全款报名都存在时，已报名文本
            tryStartTimeText; //接下来的开课时间，未开课时存在


    /**
     * Listens for the three actions added in createPlayerWindow. It is registered there and
     * unregistered in animatePointCountIn from onDestroy.
     */
    private UserActionReceiver actionReceiver = new UserActionReceiver(); //注册广播实现收听重登录等事件
    /**
     * Every network callback in this class sends a message or posts a Runnable here instead of
     * touching views directly; handleMessage receives the numbered messages.
     */
    private GlobalHandlers.ActivityHandler messageHandler = new GlobalHandlers.ActivityHandler(this);
    /**
     * Set from the intent extra. It is -1 when the page was started without one;
     * startVideoIntroduceActivity always supplies it.
     */
    private long videoId;

    /**
     * Returned by getMinMargins. Index 1 is rewritten by each bottom-bar layout in
     * refreshPriceAndButtons to that bar's height in dp: 65, 54, 64 or 50. Nothing in this class
     * writes index 0.
     */
    private int[] minMargins = new int[]{0, 0};

    /**
     * Y position of the last accepted touch point. ACTION_DOWN resets it, and handleTouchMove only
     * moves it forward once the finger passes the touch slop.
     */
    private float lastTouchY = 0;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Becomes true at the first onResume; nothing in this class sets it back. animatePointCountOut
     * uses it so the coupon popup and first-load tracking only run for a page that has been
     * resumed.
     */
    private boolean pageResumed = false;

    /**
     * Entry point for opening the page; the course id travels as the "videoId" long extra that
     * onCreate reads.
     */
    public static void startVideoIntroduceActivity(Context context, long id) {
        Intent intent = new Intent(context, VideoIntroduceActivity.class);
        intent.putExtra("videoId", id);
        context.startActivity(intent);
    }

    /**
     * Called from outside once WeChat binding succeeds. It closes the binding dialog and opens the
     * course group page that the class-group click needed. The call reads introduceData without a
     * null check, so it expects the course to have been loaded.
     */
    public static void setBindWechatSuccess() {
        if (instance != null) {
            WechatBindHelper.dismissDialog();
            CommonBrowseActivity.startCommonBrowseActivity(instance, instance.introduceData.serviceGroupURL, "课程班级群");
        }
    }

    /**
     * Failure and cancel only close the binding dialog; the user stays on this page.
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

    /**
     * Looks up the platform's status bar dimension by name. Title bar height, title bar padding
     * and the share view margin all add this value so content sits below the transparent status
     * bar.
     */
    private static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags for the transparent status bar are set before the layout is inflated.
        setupStatusBar();
        setContentView(R.layout.activity_video_introduce);
        // Published for the static WeChat callbacks as soon as the page exists.
        instance = this;
        videoId = getIntent().getLongExtra("videoId", -1);
        // The retry action on the error view shows the loading state again and repeats the
        // introduction request. Clicks on other views in the empty view are ignored.
        pageStateController = new PageStateHelper(this, new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                if (view.getId() == R.id.empty_ll_refresh_layout) {
                    if (pageStateController != null) {
                        pageStateController.showLoading();
                    }
                    animatePointCountOut();
                }
            }
        });
        pageStateController.showLoading();
        // Order matters here. The first call finds and styles the views, the second attaches
        // listeners to those views and would fail on null fields if run first, and the third
        // starts the course request whose callback later fills them.
        schedulePointCountHide();
        cancelPointCountHide();
        animatePointCountOut();
        // Registers the broadcast receiver; onDestroy unregisters it through animatePointCountIn.
        createPlayerWindow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageResumed = true;
        // On the first resume introduceData is still null, so the first visit is tracked from the
        // load callback instead. Later resumes are tracked here with the course name.
        if (introduceData != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("album_name", introduceData.name);
                SensorsDataAPI.sharedInstance().track("visitCourse", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters actionReceiver to pair the registration made in onCreate.
        animatePointCountIn();
        // Stops the special-price countdown so its onFinish cannot start a reload after the page
        // is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (EmptyUtils.isNotEmpty(pageStateController)) {
            pageStateController.dismiss();
            pageStateController.release();
            pageStateController = null;
        }
        AlbumPayDialog.dismissDialog();
        WechatBindHelper.dismissDialog();
        // Only releases players when the current video belongs to this page's detail layout and
        // reports it can be released. A video that started here and is still playing elsewhere is
        // left alone.
        if (JdxkVideoCacheManager.currentVideoView != null && JdxkVideoCacheManager.currentVideoView.isInAlbum(layoutCourseDetail.videoUrls)
                && JdxkVideoCacheManager.currentVideoView.isCanReleaseState()) { //释放当前课程中的视频
            JdxkVideoView.releaseAllVideos();
        }
        // Stops the shared media manager's playback when the page closes.
        CompoentMediaManager.getInstance().stop();
        instance = null;
    }

    /**
     * Subscribes to the purchase-refresh, user-change and share-success actions that
     * UserActionReceiver handles.
     */
    private void createPlayerWindow() {
        //注册广播实现 "跟新刷新已经购买状态，改变用户状态，成功分享" 等事件
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovex.jdxk.refreshbought");
        intentFilter.addAction("com.welrovex.jdxk.changeuser");
        intentFilter.addAction("com.welrovex.jdxk.sharesuccess");
        registerReceiver(actionReceiver, intentFilter);
    }

    /**
     * Only unregisters the receiver; it is called from onDestroy.
     */
    private void animatePointCountIn() {
        unregisterReceiver(actionReceiver);
    }

    /**
     * Finds and styles the views. It must run after setContentView and before the listener setup
     * in cancelPointCountHide.
     */
    private void schedulePointCountHide() {
        cornerDrawable = new RoundCornerDrawable(Color.parseColor("#4D000000"));
        titleBarLayout = (FrameLayout) findViewById(R.id.acd_fl_title);
        RelativeLayout.LayoutParams titleBarLayoutParams = (RelativeLayout.LayoutParams) titleBarLayout
                .getLayoutParams();
        // The title bar grows by the status bar height and is padded by the same amount, so its
        // 45dp content row sits below the status bar while its background extends behind it.
        titleBarLayoutParams.height = CommonUtils.dp2px(45) + VideoIntroduceActivity.getStatusBarHeight(this);
        titleBarLayout.setPadding(titleBarLayout.getPaddingLeft(),
                titleBarLayout.getPaddingTop() + VideoIntroduceActivity.getStatusBarHeight(this),
                titleBarLayout.getPaddingRight(),
                titleBarLayout.getPaddingBottom());
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("课程介绍");
        titleLeftImage = (ImageView) findViewById(R.id.title_left);
        titleRightImage = (ImageView) findViewById(R.id.title_right);

        listCourseDetail = (ListView) findViewById(R.id.list_course_detail);
        shadowTopView = findViewById(R.id.shadow_top);
        ShaderDrawable shadowTopDrawable = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        shadowTopView.setBackgroundDrawable(shadowTopDrawable);

        GradientDrawable listDrawable = CommonUtils.createCornerDrawable("#FCFCFC", 5);
        listDrawable.setStroke(CommonUtils.dp2px(1), Color.parseColor("#E2E4E7"));
        listCourseDetail.setBackgroundDrawable(listDrawable);

        specialCountDownText = (TextView) findViewById(R.id.acd_tv_special_count_down);
        layoutCourseDetail = (SimpleCompoentLayoutWithoutScrollFullImageWidth) findViewById(R.id.layout_course_detail);
        learnButton = (TextView) findViewById(R.id.tv_learn);
        fillStripeImage = (ImageView) findViewById(R.id.acd_iv_fill_striange);

        commonPriceLayout = (RelativeLayout) findViewById(R.id.relative_common_price);
        commonPriceText = (TextView) findViewById(R.id.tv_common_price);
        commonSignCountText = (TextView) findViewById(R.id.tv_common_sign_count);
        commonSignText = (TextView) findViewById(R.id.tv_common_sign);
        commonStripeImage = (ImageView) findViewById(R.id.acd_iv_common_striange);

        tryPriceLayout = (LinearLayout) findViewById(R.id.linear_try_price);
        trySignLayout = (LinearLayout) findViewById(R.id.linear_try_sign);
        tryButtonText = (TextView) findViewById(R.id.tv_try);
        tryPriceText = (TextView) findViewById(R.id.tv_try_price);
        trySignCountText = (TextView) findViewById(R.id.tv_try_sign_count);
        tryStartTimeText = (TextView) findViewById(R.id.tv_try_start_time);
        tryStripeImage = (ImageView) findViewById(R.id.acd_iv_try_striange);

        titleNameText = (TextView) findViewById(R.id.tv_title_name);
        titleTagText = (TextView) findViewById(R.id.tv_title_tag);
        RoundCornerDrawable tagDrawable = new RoundCornerDrawable(Color.parseColor("#797F8D"));
        titleTagText.setBackgroundDrawable(tagDrawable);

        courseStartInfoText = (TextView) findViewById(R.id.tv_course_start_info);
        titlePositionText = (TextView) findViewById(R.id.tv_title_position);
        // The catalog adapter starts empty here. setLearnMode is applied later in
        // refreshPriceAndButtons.
        courseCatalogAdapter = new CourseCatalogAdapter(this);
        listCourseDetail.setAdapter(courseCatalogAdapter);
        CommonUtils.setListViewHeightByChildren(listCourseDetail);

        ShaderDrawable shadowDrawable = new ShaderDrawable(Color.argb(0, 21, 33, 60), Color.argb(10, 21, 33, 60), 0);
        findViewById(R.id.shadow_view).setBackgroundDrawable(shadowDrawable);

        classGroupRootLayout = (LinearLayout) findViewById(R.id.class_group_root);
        classGroupText = (TextView) findViewById(R.id.class_group_tv);
        classGroupStartText = (TextView) findViewById(R.id.class_group_tv_start);

        // The "start learning" button takes 80% of the screen width minus 10dp. For example, with
        // a 1080px screen and 10dp at 30px, the width is (1080 - 30) * 0.8 = 840px.
        float screenwidth = CommonUtils.getScreenSize()[0];
        int width = CommonUtils.dp2px(10);
        float mWidth = (screenwidth - width) * 0.8F;
        classGroupStartText.getLayoutParams().width = (int) mWidth;


        superFreeImage = (ImageView) findViewById(R.id.acd_iv_superfree);
        superFreeStatusText = (TextView) findViewById(R.id.acd_tv_superfree_status);
        superFreeLayout = (LinearLayout) findViewById(R.id.acd_ll_superfree);
        superFreeContinueText = (TextView) findViewById(R.id.acd_tv_superfree_continue);

        shareActivitiesView = (ShareActivitiesView) findViewById(R.id.acd_share_reduce);
        RelativeLayout.LayoutParams shareLayoutParams = (RelativeLayout.LayoutParams) shareActivitiesView.getLayoutParams();
        // Places the share-discount view 4dp below the title bar (45dp plus the status bar
        // height).
        shareLayoutParams.topMargin = CommonUtils.dp2px(45) + VideoIntroduceActivity.getStatusBarHeight(this) + CommonUtils.dp2px(4);
        couponPromotView = (CouponPromotView) findViewById(R.id.acd_coupon_promot);
        activityLayout = (FrameLayout) findViewById(R.id.acd_fl_activity);
        activityImage = (ImageView) findViewById(R.id.acd_iv_activity);
        activityText = (TextView) findViewById(R.id.acd_tv_activity);
        activityPointImage = (ImageView) findViewById(R.id.acd_iv_activity_point);

        oldTitleLayout = (RelativeLayout) findViewById(R.id.acd_rl_course_title_old);
        newTitleLayout = (LinearLayout) findViewById(R.id.acd_ll_course_title_new);
        headerImage = (ImageView) findViewById(R.id.acd_iv_header_image);
        // Keeps the banner at a 375:211 aspect ratio of the screen width. For example, 1080px wide
        // gives 1080 * 211 / 375 = 607px high.
        headerImage.getLayoutParams().height = CommonUtils.getScreenSize()[0] * 211 / 375;
        headerText = (TextView) findViewById(R.id.acd_tv_header_text);

        RoundCornerDrawable headerRadiusDrawable = new RoundCornerDrawable(Color.parseColor("#4d000000"));
        headerRadiusDrawable.setType(0);
        headerRadiusDrawable.setCorner(CommonUtils.dp2px(15));
        headerText.setBackgroundDrawable(headerRadiusDrawable);

        groupOnView = (GroupOnView) findViewById(R.id.acd_groupon_view);
    }

    /**
     * Attaches every click and scroll listener. The enrol and study listeners are stored in fields
     * so refreshPriceAndButtons and updateActivityPopup can reattach them to learnButton.
     */
    private void cancelPointCountHide() {
        titleLeftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        //分享
        titleRightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing does nothing until the course has loaded.
                if (introduceData != null) {
                    // dis is the reward passed to ShareHelper. It starts from the share discount
                    // in salesFeature and is forced to 0 for a free course whose own shareDiscount
                    // is not positive. For example, with discount 200, price 0 and shareDiscount
                    // 0, dis is 0 and the share sheet opens even when logged out.
                    int dis = 0;
                    if (salesFeature != null && salesFeature.shareDiscount != null && salesFeature.shareDiscount.discount > 0) {
                        dis = salesFeature.shareDiscount.discount;
                    }
                    if (introduceData.price == 0 && introduceData.shareDiscount <= 0) {
                        dis = 0;
                    }
                    // A positive reward needs a logged-in user, so an empty stored token sends the
                    // user to login instead of sharing.
                    if (dis > 0 && TextUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login", "token", ""))) {
                        LoginFirstActivity.startLoginFirstActivity(VideoIntroduceActivity.this);
                    } else {
                        ShareHelper shareHelper = new ShareHelper(VideoIntroduceActivity.this, 5, introduceData.coverUrl, introduceData.shareTitle, introduceData.id, introduceData.shareDesc, introduceData.title, "");
                        shareHelper.setReward(dis, introduceData.shareDiscount);
                        shareHelper.show();
                    }
                }

            }
        });

        //报名按钮点击事件
        enrollClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enrolment always needs a login token. With one, the order is: an already-joined
                // groupon shows the join dialog, an unexpired groupon offers the groupon buy
                // dialog, and otherwise a normal order is placed.
                String token = PreferenceHelper.getInstance().getString("last_login", "token", "");
                if (token != null && token.length() > 0) {
                    if (salesFeature != null && salesFeature.groupon != null && salesFeature.groupon.hasJoined) {
                        new GrouponJoinDialog(VideoIntroduceActivity.this, new GrouponJoinDialog.GrouponJoinCallback() {
                            @Override
                            public void onConfirm() {
                                submitOrder(false);
                            }
                        }, salesFeature.groupon.grouponId).show();
                    } else if (salesFeature != null && salesFeature.groupon != null && salesFeature.groupon.limitedTime > DateUtils.getCurrentTime()) {
                        // The activity is passed in together with the course price. The
                        // GroupOnClickListener methods on this activity place either a groupon
                        // order or a normal order.
                        new GrouponBuyDialog(VideoIntroduceActivity.this, salesFeature.groupon, VideoIntroduceActivity.this, true, introduceData.price).show();
                    } else {
                        submitOrder(false);
                    }
                } else {
                    Intent intent = new Intent(VideoIntroduceActivity.this, LoginFirstActivity.class);
                    startActivity(intent);
                }
            }
        };
        commonSignText.setOnClickListener(enrollClickListener);
        trySignLayout.setOnClickListener(enrollClickListener);

        //去学习 or 去班级群按钮点击事件
        studyClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the course player only when the course is bought, not offline and already
                // started. In every other state the click does nothing, so the disabled button
                // states in refreshPriceAndButtons need no extra guard.
                if ((introduceData.hasBought && (!introduceData.isOffline)) && (introduceData.startDate <= System.currentTimeMillis())) {
                    VideoDetailV2Activity.startVideoDetailV2Activity(VideoIntroduceActivity.this, videoId);
                }
            }
        };
        learnButton.setOnClickListener(studyClickListener);
        classGroupStartText.setOnClickListener(studyClickListener); //开始学习

        classGroupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a stored WeChat union id the user binds first, and setBindWechatSuccess
                // opens the group page afterwards. With one, the group page opens directly.
                if (EmptyUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login", "wxUnionId", ""))) {
                    WechatBindHelper wechatBindHelper = new WechatBindHelper(VideoIntroduceActivity.this);
                    wechatBindHelper.bind();
                } else {
                    CommonBrowseActivity.startCommonBrowseActivity(VideoIntroduceActivity.this, introduceData.serviceGroupURL, "课程班级群");
                }
            }
        });


        listCourseDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The bounds check guards against positions outside the adapter, for example
                // header or footer rows.
                if (position >= 0 && position < courseCatalogAdapter.getCount()) {
                    GetAlbumDetailData.Catalogs catalogData = (GetAlbumDetailData.Catalogs) courseCatalogAdapter.getItem(position);
                    String token = PreferenceHelper.getInstance().getString("last_login", "token", "");
                    if (token != null && token.length() > 0) {
                        // Three gates in order: logged in, course bought, and this catalog entry
                        // already started. Any entry that passes opens the course player for the
                        // whole videoId, not for that entry.
                        if (!introduceData.hasBought) {
                            T.showShort(VideoIntroduceActivity.this, "请报名后查看课程");
                        } else {
                            if (catalogData.startDate > System.currentTimeMillis()) {
                                T.showShort(VideoIntroduceActivity.this, "课程尚未开课，暂时无法查看");
                            } else {
                                VideoDetailV2Activity.startVideoDetailV2Activity(VideoIntroduceActivity.this, videoId);
                            }
                        }
                    } else {
                        Intent intent = new Intent(VideoIntroduceActivity.this, LoginFirstActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        ((CustomScorollView) findViewById(R.id.acd_scrollview)).setOnScrollListener(new CustomScorollView.OnScrollListener() {
            @Override
            public void onScroll() {

            }

            @Override
            public void onAutoScroll(int l, int t, int oldl, int oldt) {
                // The fade only applies to the banner header. The old header keeps the solid white
                // title bar set in refreshPageData.
                if (newTitleLayout.getVisibility() == View.VISIBLE) {
                    // Maps scroll distance onto alpha 0 to 255 over 50dp. For example, if 50dp is
                    // 150px and scrollY is 75, then bottom = 75 * 255 / 150 = 127, hex "7f", which
                    // gives half-transparent white.
                    int bottom = Math.abs(findViewById(R.id.acd_scrollview).getScrollY()) * 255 / CommonUtils.dp2px(50);
                    if (bottom <= 255) {
                        // A single hex digit is zero-padded so the color string keeps the
                        // #AARRGGBB form. Alpha 9 becomes "09" rather than "9".
                        String tempStr1 = Integer.toHexString(bottom);
                        if (tempStr1.length() == 1) {
                            tempStr1 = "0" + tempStr1;
                        }
                        //随滑动距离改变标题栏背景的透明度
                        titleBarLayout.setBackgroundColor(Color.parseColor("#" + tempStr1 + "ffffff"));
                        // Past alpha 120 the bar is light enough for the dark-icon style; below
                        // that the white icons on round backgrounds stay.
                        if (bottom > 120) {
                            applyLightTitleStyle();
                        } else {
                            applyDarkTitleStyle();
                        }
                    } else {
                        // Beyond 50dp of scroll the bar is fully opaque white.
                        titleBarLayout.setBackgroundColor(Color.WHITE);
                        applyLightTitleStyle();
                    }
                }
            }

            @Override
            public void onBottom() {
            }

            @Override
            public void onTop() {
            }
        });
    }

    private View.OnClickListener enrollClickListener, studyClickListener;
    private LinearLayout superFreeLayout;


    /**
     * Movements within the system touch slop are ignored and lastTouchY stays where it was, so
     * slow drags add up until they cross the slop. A downward finger move (y growing) calls
     * onScrollDown, an upward one calls onScrollUp.
     */
    private void handleTouchMove(float y) {
        if (Math.abs(lastTouchY - y) > ViewConfiguration.get(this).getScaledTouchSlop()) {
            if (lastTouchY < y) {
                onScrollDown();
            } else if (lastTouchY > y) {
                onScrollUp();
            }
            lastTouchY = y;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only reads the touch position; the event always continues to super, so child views still
        // receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            handleTouchMove(ev.getY());
        }

        return super.dispatchTouchEvent(ev);
    }

    //提交订单
    private void submitOrder(final boolean groupon) {
        // Builds the order body with itemId and itemType "VIDEO". A groupon order also carries
        // grouponId 0.
        OrdersUnionData data = new OrdersUnionData();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("itemId", videoId);
            jsonObject.put("itemType", "VIDEO");
            if (groupon) {
                jsonObject.put("grouponId", 0);
            }
            data.jsonObject = jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // On success the order is stored and message 103 carries the groupon flag, so the handler
        // knows which access key or price to use. Any error code or missing data sends 104 with
        // the server's message.
        addJsonRequest(ApiClient.getInstance().ordersUnion(data, new BaseRequest.BaseResponseListener<OrdersUnionData.OrdersUnionResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, int errorCode, String errorMessage, BaseResponse<OrdersUnionData.OrdersUnionResponse> dataNew) {
                if (errorCode == 0 && dataNew.data != null) {
                    ordersData = dataNew.data;
                    //推送消息至主线程处理
                    Message msg = messageHandler.obtainMessage();
                    msg.what = 103;
                    msg.obj = groupon; //标识是否是开团/参团下单：true：是，false：否
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = messageHandler.obtainMessage();
                    msg.obj = errorMessage;
                    msg.what = 104;
                    messageHandler.sendMessage(msg);
                }
            }
        }));
    }

    /**
     * Requests the course introduction for videoId. Every reload path (first load, retry,
     * purchase, user change, share reward, countdown end) comes through here.
     */
    private void animatePointCountOut() {
        GetVideoIntroduceData data = new GetVideoIntroduceData();
        data.videoId = videoId;
        addRequest(ApiClient.getInstance().getVideoIntroduce(
                data,
                new BaseRequest.BaseResponseListener<GetVideoIntroduceData.VideoIntorduceResponse>() {
                    @Override
                    public void onResponse(BaseRequestData requestData, int errorCode, String errorMessage,
                                           final BaseResponse<GetVideoIntroduceData.VideoIntorduceResponse> response) {
                        if (errorCode == 0 && response.data != null) {
                            // This check must come before introduceData is assigned below,
                            // otherwise the first load could not be told apart from a reload.
                            if (introduceData == null && pageResumed) {
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Ten seconds after the first load, shows the coupon
                                        // prompt only for a paid course that is not bought and has
                                        // coupons. It reads the response captured here, not the
                                        // current field.
                                        couponPromotView.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (response.data.price > 0 && response.data.couponCount > 0 && !response.data.hasBought) {
                                                    couponPromotView.setCouponCount(response.data.couponCount);
                                                    couponPromotView.show();
                                                }
                                            }
                                        }, 10000);
                                        try {
                                            JSONObject jsonObject = new JSONObject();
                                            jsonObject.put("album_name", response.data.name);
                                            SensorsDataAPI.sharedInstance().track("visitCourse", jsonObject);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            // Stored before message 101 is sent so refreshPageData reads the new
                            // data.
                            introduceData = response.data;
                            messageHandler.sendEmptyMessage(101);
                        } else {
                            Message msg = messageHandler.obtainMessage();
                            msg.obj = errorMessage;
                            // An empty or missing server message is replaced by a default text
                            // before message 102 is sent.
                            if (errorMessage == null || errorMessage.length() <= 0)
                                msg.obj = "加载失败";
                            msg.what = 102;
                            messageHandler.sendMessage(msg);
                        }
                    }
                })
        );
    }

    /**
     * Runs the UI work for each numbered message: 101/102 course load success or failure, 103/104
     * order success or failure, and 107/108 sales data loaded for the first time or refreshed.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            //获取课程介绍成功
            case 101: {
                // The content is filled before it is shown, so the page never appears with empty
                // views.
                refreshPageData();
                if (pageStateController != null) {
                    pageStateController.showContent();
                }
                break;
            }
            //获取课程介绍失败
            case 102: {
                if (pageStateController != null) {
                    pageStateController.showError();
                }
                break;
            }
            //提交订单成功，打开支付页面付款
            case 103: {
                boolean groupon = (boolean) msg.obj;
                // A free order is complete without payment. A normal order saves access key
                // "VIDEO_<id>" and tracks the purchase; a groupon order saves
                // "VIDEO_<id>_GROUPON", for example "VIDEO_42_GROUPON" for videoId 42. A paid
                // order opens PayActivity instead.
                if (ordersData.isFree) { //直接报名成功
                    if (!groupon) {
                        AccessManager.getInstance().addAccess("VIDEO_" + videoId);
                        AccessManager.getInstance().save();
                        CommonUtils.trackBuyCourse("VIDEO", ordersData.title);
                        T.showShort(this, "报名成功");

                    } else {
                        AccessManager.getInstance().addAccess("VIDEO_" + videoId + "_GROUPON");
                        AccessManager.getInstance().save();
                    }
                } else {
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("order", ordersData);
                    intent.putExtra("itemType", "VIDEO");
                    // A groupon order is charged the groupon price from salesFeature; any other
                    // order is charged the course price.
                    intent.putExtra("itemPrice", groupon ? salesFeature.groupon.price : introduceData.price);
                    intent.putExtra("itemId", introduceData.id);
                    intent.putExtra("title", introduceData.title);
                    intent.putExtra("teacherName", introduceData.author);
                    intent.putExtra("groupon", groupon);
                    startActivity(intent);

                }
                break;
            }
            //提交订单失败
            case 104: {
                // Falls back to a default text when the server sent no message.
                T.showShort(this, msg.obj != null && ((String) msg.obj).length() > 0 ? (String) msg.obj : "下单失败");
                break;
            }

            //获取商品推广信息成功
            case 107: {
                // One second after the first sales load, the share-discount banner appears only
                // for a paid course without its own share discount and with a positive discount in
                // salesFeature.
                messageHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (introduceData.price > 0 && introduceData.shareDiscount <= 0 && salesFeature != null && salesFeature.shareDiscount != null && salesFeature.shareDiscount.discount > 0) {
                            shareActivitiesView.setReduceAmount(CommonUtils.centsToYuan(salesFeature.shareDiscount.discount));
                            shareActivitiesView.setState(1);
                            shareActivitiesView.show();
                        }
                    }
                }, 1000);
                updateActivityPopup();
                refreshGroupOnView();
                break;
            }
            //刷新商品推广信息
            case 108: {
                // A refresh updates the popup and groupon view but does not show the share banner
                // again.
                updateActivityPopup();
                refreshGroupOnView();
            }
        }

    }


    //处理浮层推广信息（获取到商品接口推广信息接口后调用）
    private void updateActivityPopup() {
        // Only called from messages 107 and 108, which loadSalesFeature sends after assigning
        // salesFeature, so salesFeature is non-null here. The popup needs a gift with non-empty
        // title, icon and url; otherwise it is hidden.
        if (salesFeature.present != null && !TextUtils.isEmpty(salesFeature.present.title) && !TextUtils.isEmpty(salesFeature.present.icon) && !TextUtils.isEmpty(salesFeature.present.url)) {
            activityLayout.setVisibility(View.VISIBLE);
            activityText.setText(salesFeature.present.title);
            Glide.with(this).load(salesFeature.present.icon).into(activityImage);//加载icon
            // Opening the gift page needs a logged-in user; otherwise the login page opens.
            activityLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserSession.getInstance();
                    if (UserSession.isLoggedIn()) {
                        EventTracker.trackEvent("详情页", introduceData.title);
                        CommonBrowseActivity.startCommonBrowseActivity(VideoIntroduceActivity.this, salesFeature.present.url, "赠送好友");
                    } else {
                        LoginFirstActivity.startLoginFirstActivity(VideoIntroduceActivity.this);
                    }
                }
            });
            if (salesFeature.present.badge) {
                activityPointImage.setVisibility(View.VISIBLE);
            } else {
                activityPointImage.setVisibility(View.GONE);
            }
            // Only the plain full-price bar is swapped for the yellow enrol button. The trial and
            // bought layouts stay as refreshPriceAndButtons set them.
            if (commonPriceLayout.getVisibility() == View.VISIBLE) {
                //有赠送活动时，全款报名布局换成立即报名按钮
                commonPriceLayout.setVisibility(View.GONE);

                learnButton.setVisibility(View.VISIBLE);
                learnButton.setBackground(ContextCompat.getDrawable(this, R.drawable.common_yellow_selector));
                tryPriceLayout.setVisibility(View.GONE);

                // Button text is the price (or "免费" when price is not positive), then the
                // struck-through original price when a special-price description exists, then "
                // 立即报名". The struck-through part is shrunk to 55% and faded.
                SpannableStringBuilder builder = new SpannableStringBuilder();
                if (introduceData.price <= 0) {
                    builder.append("免费");
                } else {
                    builder.append(CommonUtils.centsToYuan(introduceData.price) + "元");
                }

                if (EmptyUtils.isNotEmpty(introduceData.specialPriceDesc)) {
                    builder.append(" ");
                    int index = builder.length();
                    builder.append(CommonUtils.centsToYuan(introduceData.originalPrice) + "元");
                    builder.setSpan(new RelativeSizeSpan(0.55f), index, builder.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new StrikethroughSpan(), index, builder.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(Color.parseColor("#B3FFFFFF")), index, builder.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                builder.append(" 立即报名");
                learnButton.setText(builder);
                //报名按钮点击事件（立即报名和全款报名为2个按钮，但是执行的操作都是一个，即报名按钮）
                learnButton.setOnClickListener(enrollClickListener);
            }
        } else {
            activityLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Requests sales promotion data for this course. freshButton picks message 108 (refresh) over
     * 107 (first load, which also shows the share banner). A response with no data is dropped
     * without a message.
     */
    private void loadSalesFeature(final boolean freshButton) {
        GetOrderSalesFeatureData reqData = new GetOrderSalesFeatureData();
        reqData.itemType = "VIDEO";
        reqData.itemId = videoId;
        addRequest(ApiClient.getInstance().getSalesFeature(reqData,
                new BaseRequest.BaseResponseListener<GetOrderSalesFeatureData.OrderSalesFeatureBean>() {
                    @Override
                    public void onResponse(BaseRequestData requestData, int errorCode, String errorMessage,
                                           BaseResponse<GetOrderSalesFeatureData.OrderSalesFeatureBean> data) {
                        if (data == null || data.data == null) {
                            return;
                        }
                        salesFeature = data.data;
                        if (freshButton) {
                            //刷新UI
                            messageHandler.sendEmptyMessage(108);
                        } else {
                            messageHandler.sendEmptyMessage(107);
                        }
                    }
                }));
    }

    //用户分享课程成功后请求分享减免，成功后刷新页面
    private void requestSettingPermission() {
        // The share-reward request expects only the base response body.
        BaseJsonRequestData data = new BaseJsonRequestData() {
            @Override
            public Class<?> getResponseDataClass() {
                return BaseResponseData.class;
            }
        };
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("itemId", videoId);
            jsonObject.put("itemType", "VIDEO");
            data.jsonObject = jsonObject;
            addJsonRequest(ApiClient.getInstance().shareDiscount(data,
                    new BaseRequest.BaseResponseListener<BaseResponseData>() {
                        @Override
                        public void onResponse(BaseRequestData requestData, int errorCode, String errorMessage, BaseResponse<BaseResponseData> dataNew) {
                            // After the server grants the share discount, the page reloads the
                            // introduction so the new price shows. A failure leaves the page
                            // unchanged.
                            if (errorCode == 0) {
                                //更新状态
                                messageHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        animatePointCountOut();
                                    }
                                });
                            }
                        }
                    })
            );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void refreshGroupOnView() {
        // The groupon bar needs a banner header and groupon data. If not bought, the groupon must
        // still be open; if bought, the user must have joined it. For example, a bought course
        // with an expired groupon still shows it when hasJoined is true.
        if (!TextUtils.isEmpty(introduceData.topUrl) && salesFeature != null && salesFeature.groupon != null && (introduceData.hasBought || salesFeature.groupon.limitedTime > DateUtils.getCurrentTime())
                && ((!introduceData.hasBought) || (salesFeature.groupon != null && salesFeature.groupon.hasJoined))) {
            groupOnView.setGroupon(salesFeature.groupon);
            groupOnView.setVisibility(View.VISIBLE);
            groupOnView.setOnGroupOnClickListener(this);
            // When the groupon timer runs out, the sales data is reloaded with freshButton true,
            // so this method runs again through message 108 and can hide the bar.
            groupOnView.setOnGroupOnTimeEndListener(new GroupOnView.GroupOnTimeEndListener() {
                @Override
                public void onTimeEnd() {
                    loadSalesFeature(true);
                }
            });
        } else {
            groupOnView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onGroupOnClick() {
        submitOrder(true);
    }

    @Override
    public void onBuyClick() {
        submitOrder(false);
    }

    /**
     * Reacts to app-wide broadcasts that can change what this page shows.
     */
    private class UserActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only acts when the "VIDEO" extra matches this page's course. A groupon purchase
            // reloads sales data. A normal purchase marks the course bought locally, then reloads.
            if ("com.welrovex.jdxk.refreshbought".equals(intent.getAction())) {
                long bundleId = intent.getLongExtra("VIDEO", -1);
                if (videoId == bundleId) {
                    if (intent.getBooleanExtra("groupon", false)) {
                        loadSalesFeature(true);
                    } else {
                        introduceData.hasBought = true;
                        animatePointCountOut();
                    }
                }
            } else if ("com.welrovex.jdxk.changeuser".equals(intent.getAction())) {
                // A different user can have different purchase state, so the whole introduction is
                // requested again.
                animatePointCountOut();
            } else if ("com.welrovex.jdxk.sharesuccess".equals(intent.getAction())) {
                // The share reward is requested only when the shared course is this one,
                // ShareHelper recorded a positive reward, a discount is on offer and the course
                // has not applied one yet.
                if (EmptyUtils.isNotEmpty(introduceData)
                        && introduceData.id == ShareHelper.courseId
                        && ShareHelper.rewardAmount > 0) {
                    if (salesFeature != null && salesFeature.shareDiscount != null && salesFeature.shareDiscount.discount > 0
                            && introduceData.shareDiscount <= 0) {
                        requestSettingPermission();
                    }
                }
            }
        }
    }

    /**
     * Chooses one bottom bar and sets minMargins[1] to match. Not bought: offline, trial plus
     * paid, gift promotion, or plain full price. Bought: a not-yet-started course with free
     * lessons, or the learn button in its dated, class-group or ready state.
     */
    private void refreshPriceAndButtons() {
        refreshGroupOnView();
        // The coupon prompt is hidden once the course is bought or free.
        if ((introduceData.hasBought || introduceData.price <= 0)) {
            couponPromotView.setVisibility(View.GONE);
        }
        // The catalog adapter switches to learn mode once the course is bought.
        courseCatalogAdapter.setLearnMode(introduceData.hasBought);
        specialCountDownText.setVisibility(View.GONE);
        if (!introduceData.hasBought) {
            // An offline course cannot be enrolled in, so the button is grey and not clickable.
            if (introduceData.isOffline) {
                //未报名，线下课程
                tryPriceLayout.setVisibility(View.GONE);
                commonPriceLayout.setVisibility(View.GONE);
                learnButton.setVisibility(View.VISIBLE);
                learnButton.setBackground(ContextCompat.getDrawable(this, R.drawable.common_blue_selector));
                minMargins[1] = CommonUtils.dp2px(65); //设置列表距离底部的距离

                //自定义设置暂不报名
                learnButton.setBackgroundDrawable(new RoundCornerDrawable(Color.parseColor("#7C8291")));
                learnButton.setText("课程暂时无法报名");
                learnButton.setClickable(false);
                superFreeLayout.setVisibility(View.GONE);
                superFreeStatusText.setVisibility(View.GONE);
            } else if (introduceData.freeCount > 0 && introduceData.price > 0) {
                //未报名，既有全款课程，又有试听课程
                tryPriceLayout.setVisibility(View.VISIBLE);
                // Trial layout: the trial button opens the player for logged-in users, and the
                // price row carries the enrol listener set in cancelPointCountHide.
                learnButton.setVisibility(View.GONE);
                commonPriceLayout.setVisibility(View.GONE);
                minMargins[1] = CommonUtils.dp2px(54); //设置列表距离底部的距离

                tryButtonText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String token = PreferenceHelper.getInstance().getString("last_login", "token", "");
                        if (token != null && token.length() > 0) {
                            if (introduceData.freeCount > 0) {
                                VideoDetailV2Activity.startVideoDetailV2Activity(VideoIntroduceActivity.this, videoId);
                            }
                        } else {
                            Intent intent = new Intent(VideoIntroduceActivity.this, LoginFirstActivity.class);
                            startActivity(intent);
                        }
                    }
                });

                if (introduceData.price <= 0) {
                    tryPriceText.setText("免费");
                } else {
                    SpannableStringBuilder ssb = new SpannableStringBuilder();

                    if (EmptyUtils.isNotEmpty(introduceData.specialPriceDesc)) {
                        ssb.append(introduceData.specialPriceDesc);
                        ssb.append(" ");
                    }

                    // With a special price, the text reads description, price, then the original
                    // price at 75% size with strikethrough and fading.
                    ssb.append(CommonUtils.centsToYuan(introduceData.price) + "元");
                    if (EmptyUtils.isNotEmpty(introduceData.specialPriceDesc)) {
                        ssb.append(" ");
                        int index = ssb.length();
                        ssb.append(CommonUtils.centsToYuan(introduceData.originalPrice) + "元");
                        ssb.setSpan(new RelativeSizeSpan(0.75f), index, ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new StrikethroughSpan(), index, ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#B3FFFFFF")), index, ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        // The countdown and stripe only show when the special price has a
                        // countdown flag; otherwise any running timer is cancelled.
                        if (introduceData.specialPriceCountdown) {
                            specialCountDownText.setVisibility(View.VISIBLE);
                            tryStripeImage.setVisibility(View.VISIBLE);
                            startSpecialCountDown();
                        } else {
                            specialCountDownText.setVisibility(View.GONE);
                            tryStripeImage.setVisibility(View.GONE);
                            if (countDownTimer != null) {
                                countDownTimer.cancel();
                            }

                        }
                    }

                    ssb.append(" 立即报名");
                    tryPriceText.setText(ssb);
                }
                trySignCountText.setText("已有" + introduceData.boughtCount + "位学员报名");
            } else {
                //未报名，只有一种类型（全款）课程
                if (salesFeature != null && salesFeature.present != null && !TextUtils.isEmpty(salesFeature.present.icon) && !TextUtils.isEmpty(salesFeature.present.title) && !TextUtils.isEmpty(salesFeature.present.url)) {
                    //立即报名按钮
                    commonPriceLayout.setVisibility(View.GONE);
                    // The gift promotion swaps the full-price bar for the yellow enrol button,
                    // built the same way as in updateActivityPopup but with the special-price
                    // description in front.
                    learnButton.setVisibility(View.VISIBLE);
                    learnButton.setBackground(ContextCompat.getDrawable(this, R.drawable.common_yellow_selector));
                    tryPriceLayout.setVisibility(View.GONE);

                    SpannableStringBuilder builder = new SpannableStringBuilder();

                    if (EmptyUtils.isNotEmpty(introduceData.specialPriceDesc)) {
                        builder.append(introduceData.specialPriceDesc);
                        builder.append(" ");
                    }

                    if (introduceData.price <= 0) {
                        builder.append("免费");
                    } else {
                        builder.append(CommonUtils.centsToYuan(introduceData.price) + "元");
                    }

                    if (EmptyUtils.isNotEmpty(introduceData.specialPriceDesc)) {
                        builder.append(" ");
                        int index = builder.length();
                        builder.append(CommonUtils.centsToYuan(introduceData.originalPrice) + "元");
                        builder.setSpan(new RelativeSizeSpan(0.55f), index, builder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new StrikethroughSpan(), index, builder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#B3FFFFFF")), index, builder.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (introduceData.specialPriceCountdown) {
                            specialCountDownText.setVisibility(View.VISIBLE);
                            fillStripeImage.setVisibility(View.VISIBLE);
                            startSpecialCountDown();
                        } else {
                            fillStripeImage.setVisibility(View.GONE);
                            specialCountDownText.setVisibility(View.GONE);
                        }
                    }

                    builder.append(" 立即报名");
                    learnButton.setText(builder);
                    //报名按钮点击事件（立即报名和全款报名为2个按钮，但是执行的操作都是一个，即报名按钮）
                    learnButton.setOnClickListener(enrollClickListener);

                } else {
                    //全款报名按钮
                    commonPriceLayout.setVisibility(View.VISIBLE);
                    // Plain full-price bar: the price is larger (20sp, or 18sp for "免费"). The
                    // struck-through original price is grey rather than faded white because this
                    // bar has a different background.
                    learnButton.setVisibility(View.GONE);
                    tryPriceLayout.setVisibility(View.GONE);
                    minMargins[1] = CommonUtils.dp2px(64); //设置列表距离底部的距离

                    SpannableStringBuilder ssb = new SpannableStringBuilder();

                    if (EmptyUtils.isNotEmpty(introduceData.specialPriceDesc)) {
                        ssb.append(introduceData.specialPriceDesc);
                        ssb.append(" ");
                    }

                    // The size spans cover only the number or "免费" that was just appended; the "元"
                    // added afterwards keeps the default size.
                    if (introduceData.price <= 0) {
                        int index = ssb.length();
                        ssb.append("免费");
                        ssb.setSpan(new AbsoluteSizeSpan(18, true), index, ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else {
                        int index = ssb.length();
                        ssb.append(CommonUtils.centsToYuan(introduceData.price));
                        ssb.setSpan(new AbsoluteSizeSpan(20, true), index, ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ssb.append("元");
                    }

                    if (EmptyUtils.isNotEmpty(introduceData.specialPriceDesc)) {
                        ssb.append(" ");
                        int index = ssb.length();
                        ssb.append(CommonUtils.centsToYuan(introduceData.originalPrice) + "元");
                        ssb.setSpan(new RelativeSizeSpan(0.55f), index, ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new StrikethroughSpan(), index, ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), index, ssb.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        if (introduceData.specialPriceCountdown) {
                            specialCountDownText.setVisibility(View.VISIBLE);
                            commonStripeImage.setVisibility(View.VISIBLE);
                            startSpecialCountDown();
                        } else {
                            commonStripeImage.setVisibility(View.GONE);
                            specialCountDownText.setVisibility(View.GONE);
                        }
                    }

                    commonPriceText.setText(ssb);
                    commonSignCountText.setText("已有" + introduceData.boughtCount + "位学员报名");
                }
            }
        } else {
            //已报名状态下
            if (introduceData.startDate > System.currentTimeMillis() && introduceData.freeCount > 0) {
                //试听按钮
                tryPriceLayout.setVisibility(View.VISIBLE);
                // A bought course that has not started but has free lessons keeps the trial button
                // and shows the start date in place of the enrol count.
                learnButton.setVisibility(View.GONE);
                commonPriceLayout.setVisibility(View.GONE);

                trySignLayout.setVisibility(View.GONE);  //隐藏已报名文字
                tryStartTimeText.setVisibility(View.VISIBLE); //显示几号开课
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                tryStartTimeText.setText(formatter.format(introduceData.startDate) + " 开课");
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tryStartTimeText.getLayoutParams();
                // The date text takes a larger share of the row through a layout weight of 3.
                params.weight = 3.0f;
                minMargins[1] = CommonUtils.dp2px(50); //设置列表距离底部的距离

                tryButtonText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String token = PreferenceHelper.getInstance().getString("last_login", "token", "");
                        if (token != null && token.length() > 0) {
                            if (introduceData.freeCount > 0) {
                                VideoDetailV2Activity.startVideoDetailV2Activity(VideoIntroduceActivity.this, videoId);
                            }
                        } else {
                            Intent intent = new Intent(VideoIntroduceActivity.this, LoginFirstActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else {
                // Otherwise a bought course shows the blue learn button wired to
                // studyClickListener, which only acts once the course has started.
                tryPriceLayout.setVisibility(View.GONE);
                commonPriceLayout.setVisibility(View.GONE);
                learnButton.setVisibility(View.VISIBLE); //去学习按钮
                learnButton.setBackground(ContextCompat.getDrawable(this, R.drawable.common_blue_selector));
                learnButton.setOnClickListener(studyClickListener);

                minMargins[1] = CommonUtils.dp2px(65); //设置列表距离底部的距离
                //未开课的状态
                if (introduceData.startDate > System.currentTimeMillis()) {
                    // Before the start date the button shows the grey start date and cannot be
                    // clicked.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    //自定义设置开课日期
                    learnButton.setBackgroundDrawable(new RoundCornerDrawable(Color.parseColor("#7C8291")));
                    learnButton.setText(formatter.format(introduceData.startDate) + " 开课");
                    learnButton.setClickable(false);
                } else {
                    // After the start, a course with a group link shows the class-group row
                    // instead of the single learn button.
                    if (EmptyUtils.isNotEmpty(introduceData.serviceGroupURL)) {
                        learnButton.setVisibility(View.GONE);
                        classGroupRootLayout.setVisibility(View.VISIBLE);
                    } else {
                        //已开课
                        learnButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.common_blue_selector));
                        learnButton.setText("立即学习");
                        learnButton.setClickable(true);
                    }
                }
            }
        }

    }

    //开始倒计时
    private void startSpecialCountDown() {
        // The timer length is the time left until specialPriceEndTime. It ticks once per second,
        // and a previous timer is cancelled first so only one ever updates the text.
        long totalCountTime = introduceData.specialPriceEndTime - System.currentTimeMillis();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(totalCountTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick shows the special-price description followed by the remaining time
                // from updatePointCountTime.
                specialCountDownText.setText(introduceData.specialPriceDesc + "距结束：" + updatePointCountTime(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // When the special price ends, the introduction is reloaded so the normal price
                // replaces it.
                animatePointCountOut(); //倒计时完刷新页面
            }
        };
        countDownTimer.start();
    }

    /**
     * Formats milliseconds as days, hours, minutes and seconds. Leading zero units are dropped,
     * zero units after a shown one are kept, and a leftover fraction of a second shows as "1秒".
     * For example, 3600500 gives "1小时0分钟1秒" and 90000 gives "1分钟30秒".
     */
    private String updatePointCountTime(long leftCountTime) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        long leftCount = 0;

        long formatTime = 24 * 60 * 60 * 1000;
        leftCount = leftCountTime / formatTime;
        if (leftCount > 0) {
            ssb.append(leftCount + "天");
            leftCountTime = leftCountTime % formatTime;
        }

        formatTime = 60 * 60 * 1000;
        leftCount = leftCountTime / formatTime;
        if (leftCount > 0) {
            ssb.append(leftCount + "小时");
            leftCountTime = leftCountTime % formatTime;
        } else if (ssb.length() > 0) {
            ssb.append("0" + "小时");
        }

        formatTime = 60 * 1000;
        leftCount = leftCountTime / formatTime;
        if (leftCount > 0) {
            ssb.append(leftCount + "分钟");
            leftCountTime = leftCountTime % formatTime;
        } else if (ssb.length() > 0) {
            ssb.append("0" + "分钟");
        }

        formatTime = 1000;
        leftCount = leftCountTime / formatTime;
        if (leftCount > 0) {
            ssb.append(leftCount + "秒");
            leftCountTime = leftCountTime % formatTime;
        } else if (leftCountTime % formatTime > 0) {
            ssb.append("1秒");
        } else {
            ssb.append("0秒");
        }

        // The builder is only used for appending; the spans are not kept, so a plain string is
        // returned.
        return ssb.toString();

    }

    //刷新页面数据
    private void refreshPageData() {
        // With no banner URL the page uses the old text header and a solid white bar. With a
        // banner, the bar starts transparent with white icons, and the scroll listener fades it
        // in.
        if (TextUtils.isEmpty(introduceData.topUrl)) {
            applyLightTitleStyle();
            titleBarLayout.setBackgroundColor(Color.WHITE);

            oldTitleLayout.setVisibility(View.VISIBLE);
            newTitleLayout.setVisibility(View.GONE);
        } else {
            //banner图片
            applyDarkTitleStyle();
            titleBarLayout.setBackgroundColor(Color.TRANSPARENT);

            oldTitleLayout.setVisibility(View.GONE);
            newTitleLayout.setVisibility(View.VISIBLE);
            Glide.with(this).load(introduceData.topUrl).into(headerImage);//加载图片
            headerText.setText("共" + introduceData.length + "课时");
        }

        // The first sales load for an unbought course uses message 107, which can show the share
        // banner. Every other call refreshes through 108.
        if (salesFeature == null && !introduceData.hasBought) {
            loadSalesFeature(false);
        } else {
            loadSalesFeature(true);
            //不满足分享减免条件时隐藏浮层
            if (!introduceData.hasBought && salesFeature.shareDiscount != null && salesFeature.shareDiscount.discount > 0 && introduceData.shareDiscount <= 0) {

            } else {
                // The share banner is hidden unless the course is unbought, a share discount is on
                // offer and the course has none applied.
                shareActivitiesView.hide();
            }
        }

        // The bottom bar is built from the current introduceData before the detail items and
        // catalog are filled.
        refreshPriceAndButtons();
        layoutCourseDetail.setPageItems(introduceData.items);
        //刷新课程列表
        if (introduceData.showTimetable) {
            // Shows or hides the catalog list with its title and divider. The list height is
            // computed again once it is visible.
            listCourseDetail.setVisibility(View.VISIBLE);
            findViewById(R.id.tv_catalog_title).setVisibility(View.VISIBLE);
            findViewById(R.id.catalog_line).setVisibility(View.VISIBLE);
            CommonUtils.setListViewHeightByChildren(listCourseDetail);
        } else {
            listCourseDetail.setVisibility(View.GONE);
            findViewById(R.id.tv_catalog_title).setVisibility(View.GONE);
            findViewById(R.id.catalog_line).setVisibility(View.GONE);
        }

        // Either branch leaves the tag view hidden; the first tag's text is still set when one
        // exists.
        if (introduceData.tags != null && introduceData.tags.length > 0 && EmptyUtils.isNotEmpty(introduceData.tags[0])) {
            titleTagText.setText(introduceData.tags[0]);
            titleTagText.setVisibility(View.GONE);//隐藏课程标签
        } else {
            titleTagText.setVisibility(View.GONE);
        }
        titleNameText.setText(introduceData.name);
        courseStartInfoText.setText(introduceData.subtitle);
        titlePositionText.setText("01");

        layoutPlayWindow();
    }

    @Override
    public int[] getMinMargins() {
        // Returns the array itself, so later writes to minMargins[1] are seen by callers that hold
        // it.
        return minMargins;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only videos from this page's detail layout are paused when the page leaves the
        // foreground.
        if (JdxkVideoCacheManager.currentVideoView != null && JdxkVideoCacheManager.currentVideoView.isInAlbum(layoutCourseDetail.videoUrls)) {
            JdxkVideoView.autoPause();
        }
    }

    @Override
    public void onBackPressed() {
        // When the video view reports that it handled the back press, the page stays open.
        if (JdxkVideoView.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Light title style for a white bar: dark back and share icons without backgrounds, the title
     * shown, the shadow visible, and dark status bar icons on Android M and above.
     */
    private void applyLightTitleStyle() {
        shadowTopView.setVisibility(View.VISIBLE);
        titleLeftImage.setImageDrawable(ContextCompat.getDrawable(VideoIntroduceActivity.this, R.drawable.title_back));
        titleLeftImage.setBackgroundDrawable(null);

        titleText.setVisibility(View.VISIBLE);

        titleRightImage.setImageDrawable(ContextCompat.getDrawable(VideoIntroduceActivity.this, R.drawable.share));
        titleRightImage.setBackgroundDrawable(null);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * Dark title style over the banner: white icons on the shared round translucent background,
     * the title and shadow hidden, and the light status bar flag cleared on Android M and above.
     */
    private void applyDarkTitleStyle() {
        shadowTopView.setVisibility(View.GONE);
        titleLeftImage.setImageDrawable(ContextCompat.getDrawable(VideoIntroduceActivity.this, R.drawable.title_back_white));
        titleLeftImage.setBackgroundDrawable(cornerDrawable);

        titleText.setVisibility(View.GONE);

        titleRightImage.setImageDrawable(ContextCompat.getDrawable(VideoIntroduceActivity.this, R.drawable.title_share_white));
        titleRightImage.setBackgroundDrawable(cornerDrawable); //圆圈背景

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Makes the status bar transparent so the title bar can draw behind it, the same reason the
     * title bar adds the status bar height elsewhere.
     */
    private void setupStatusBar() {
        Window window = getWindow();
        // On Lollipop and above the window draws its own transparent status bar background with a
        // full-screen layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//API21以上有效
            window.setStatusBarColor(Color.TRANSPARENT);

            ViewGroup contentView = ((ViewGroup) this.findViewById(android.R.id.content));
            View rootView = contentView.getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On KitKat only the translucent flag is available, so a transparent view with the
            // status bar height is added to the content view.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ViewGroup contentView = ((ViewGroup) findViewById(android.R.id.content));
            View rootView = contentView.getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
            }
            View statusBarView = new View(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
            statusBarView.setLayoutParams(layoutParams);
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
            contentView.addView(statusBarView);
        }
    }
}
