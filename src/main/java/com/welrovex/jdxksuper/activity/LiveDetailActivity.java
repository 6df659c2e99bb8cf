/*
 * Renders the detail screen of one live course, identified by the id in the launching intent. It
 * fetches the course detail first and then its sales features, and renders the tabs, price bar,
 * groupon view, share-reduce banner and bottom bar or popup only after both replies. Network
 * callbacks report through handler messages (100, -100, 103, 104, 107), and handleMessage does the
 * view work, so liveDetail, salesFeature and unionResponse are shared state that callbacks write
 * and the handler reads. Scroll callbacks fade the title bar and slide the bottom bar or popup in
 * and out. Purchases go through requestUnionOrder, whose reply either records free access locally
 * or opens PayActivity, and a broadcast receiver reloads data after a purchase, a user change or a
 * share.
 */
package com.welrovex.jdxksuper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableLayout;
import com.welrovex.jdxkcompoents.widget.video.JdxkVideoView;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.fragment.CompoentsFragment;
import com.welrovex.jdxksuper.fragment.LiveItemsFragment;
import com.welrovex.jdxksuper.global.GrouponBuyDialog;
import com.welrovex.jdxksuper.global.GrouponJoinDialog;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.WechatBindHelper;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.BaseJsonRequestData;
import com.welrovex.jdxksuper.net.data.GetLiveDetailData;
import com.welrovex.jdxksuper.net.data.GetOrderSalesFeatureData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.widget.CouponPromotView;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.GroupOnView;
import com.welrovex.jdxksuper.widget.ShareActivitiesView;
import com.welrovex.jdxksuper.widget.tabscroll.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.github.florent37.expectanim.ExpectAnim;
import com.github.florent37.expectanim.a.c_2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 直播间
 */

public class LiveDetailActivity extends BaseActivity implements ViewPager.OnPageChangeListener,View.OnClickListener,MessageCallback,GroupOnView.GroupOnClickListener {
    /**
     * Every network callback in this class reports back through this handler with a message code,
     * and handleMessage below switches on those same codes.
     */
    private GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    /**
     * Holds -1 when the intent carries no "liveId" extra, and it is copied into liveRequest once
     * in onCreate.
     */
    private long liveId;
    /**
     * Built once in onCreate and reused by every loadLiveDetail call, so each reload asks for the
     * same course.
     */
    private GetLiveDetailData liveRequest;
    /**
     * Stays null until the first successful detail reply. loadLiveDetail tests this null before
     * assigning it, and uses that test to run the coupon prompt and visit tracking only on the
     * first load.
     */
    private GetLiveDetailData.LiveDetail liveDetail;
    /**
     * Replaced only by a successful sales-feature reply, so after a failed fetch the previous
     * value stays in place. Many branches below guard against it being null.
     */
    private GetOrderSalesFeatureData.OrderSalesFeatureBean salesFeature;

    private FrameLayout titleLayout;
    private View shadowTop;
    private TextView titleText;
    private ImageView titleLeft;
    private ImageView titleRight;
    private ScrollableLayout scrollableLayout;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private EmptyView emptyView;
    /**
     * fragments, scrollContainers and titles are parallel lists: index i in each refers to the
     * same tab. bindLiveDetail clears and refills all three together, and onPageSelected relies on
     * the matching indices.
     */
    private ArrayList<Fragment> fragments = new ArrayList<>();
    private ArrayList<ScrollableHelper.ScrollableContainer> scrollContainers = new ArrayList<>();
    private ArrayList<String> titles = new ArrayList<>();
    /**
     * Holds the scroll Y from the last callback that changed direction. It feeds both the up/down
     * detection and the title alpha.
     */
    private int lastScrollY = 0;
    private ImageView topImage;

    private TextView courseCountText;

    private FrameLayout layoutPay;
    private TextView priceText;
    private TextView originalPriceText;
    private TextView boughtCountText;
    private TextView payText;
    private TextView startTipText;

    private FrameLayout popupLayout;
    private ImageView popupIcon;
    private ImageView popupPoint;
    private TextView popupText;

    private ImageView strangeIcon;
    private TextView specialCountDownText;
    private ImageView specialCountDownIcon;

    private LinearLayout bottomRoot;
    private FrameLayout bottomMaizengLayout;
    private ImageView bottomMaizengIcon;
    private LinearLayout bottomGroupLayout;
    private LinearLayout bottomPdfLayout;
    /**
     * hasPresent and hasServiceGroup are set in updateBottomBar. onScrollUp and onScrollDown read
     * them together with hasPdf, so they repeat the same bottom-bar-versus-popup choice.
     */
    private boolean hasPresent;
    private boolean hasServiceGroup;
    private boolean hasPdf = false;

    private ShareActivitiesView shareActivitiesView;

    private FrameLayout activityLayout;
    private ImageView activityIcon;
    private ImageView activityPointIcon;
    private TextView activityText;
    private TextView activityPayText;
    private FrameLayout activityFrame;

    private GroupOnView grouponView;

    private CouponPromotView couponPromotView;

    private RoundCornerDrawable blackCornerDrawable;

    /**
     * Holds the latest successful order reply. Case 103 of handleMessage reads it right after
     * requestUnionOrder stores it.
     */
    private OrdersUnionData.OrdersUnionResponse unionResponse;
    /**
     * Created lazily on the first free purchase made without a lesson item, then shown again on
     * later ones.
     */
    private AlertDialog boughtDialog;

    /**
     * The four animations are kept so that each show or hide call can return early while its own
     * animation is still playing.
     */
    private ExpectAnim popupHideAnim;
    private ExpectAnim popupShowAnim;
    private ExpectAnim bottomHideAnim;
    private ExpectAnim bottomShowAnim;
    /**
     * Only one countdown exists at a time. startSpecialCountdown cancels the old one before
     * creating a new one, and onDestroy cancels whatever is left.
     */
    private CountDownTimer countDownTimer;

    private LiveActionReceiver actionReceiver;
    /**
     * Becomes true once onResume has run. The first detail reply checks it before scheduling the
     * coupon prompt and the visit event.
     */
    private boolean resumed = false;
    /**
     * Returned by getMinMargins. Only index 1 is written in this class: 0, 24dp, 49dp or 54dp,
     * matching whichever bottom element is showing, and it is written before each layoutPlayWindow
     * call.
     */
    private int[] minMargins = new int[]{0,0};

    /**
     * Launches this screen for a course id, which onCreate reads back with -1 as the fallback.
     */
    public static void startLiveDetailActivity(Context context, long liveId){
        Intent intent = new Intent(context, LiveDetailActivity.class);
        intent.putExtra("liveId",liveId);
        context.startActivity(intent);
    }

    /**
     * Looks up the platform dimension named status_bar_height. The result pads the title bar and
     * offsets the shadow, the scroll space and the share banner, so all of them line up under a
     * transparent status bar.
     */
    private static int getStatusBarHeight(Context context){
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupStatusBar();
        setContentView(R.layout.activity_live_detail);
        liveId = getIntent().getLongExtra("liveId",-1);
        blackCornerDrawable = new RoundCornerDrawable(Color.parseColor("#4D000000"));
        titleLeft = (ImageView) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_text);
        titleRight = (ImageView) findViewById(R.id.title_right);
        titleRight.setVisibility(View.VISIBLE);
        // For the share button, a discount applies only when the course is paid and the sales
        // feature offers a positive share discount. For example, price 990 with
        // shareDiscount.discount 200 gives 200. A positive discount with no stored login token
        // sends the user to log in first; otherwise the share sheet opens with the reward amounts.
        titleRight.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(liveDetail!=null){
                    int discount = 0;
                    if(liveDetail.price > 0 && salesFeature!=null && salesFeature.shareDiscount!=null && salesFeature.shareDiscount.discount > 0){
                        discount = salesFeature.shareDiscount.discount;
                    }
                    if(liveDetail.price==0 && liveDetail.shareDiscount <= 0){
                        discount = 0;
                    }
                    if(discount > 0 && TextUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login","token",""))){
                        LoginFirstActivity.startLoginFirstActivity(LiveDetailActivity.this);
                    }else {
                        ShareHelper shareHelper = new ShareHelper(LiveDetailActivity.this,4,liveDetail.coverUrl,liveDetail.shareTitle, liveDetail.id,liveDetail.shareDesc,liveDetail.title,"");
                        shareHelper.setReward(discount,liveDetail.shareDiscount);
                        shareHelper.show();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleLayout = (FrameLayout) findViewById(R.id.ald_fl_title);
        // The title bar is 45dp plus the status bar height, and its top padding grows by the
        // status bar height so the icons sit below the status bar while the bar's background
        // extends under it.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) titleLayout.getLayoutParams();
        layoutParams.height = CommonUtils.dp2px(45) + getStatusBarHeight(this);
        titleLayout.setPadding(titleLayout.getPaddingLeft(),titleLayout.getPaddingTop() + getStatusBarHeight(this),titleLayout.getPaddingRight(),titleLayout.getPaddingBottom());

        shadowTop = findViewById(R.id.shadow_top);
        // A gradient drawn just below the title bar. Its top margin uses the same 45dp plus status
        // bar height, so it starts exactly where the title bar ends.
        ShaderDrawable shader = new ShaderDrawable(Color.parseColor("#0615213C"),Color.parseColor("#0015213C"),0);
        FrameLayout.LayoutParams shadowLayoutParams = (FrameLayout.LayoutParams) shadowTop.getLayoutParams();
        shadowLayoutParams.topMargin = CommonUtils.dp2px(45) + getStatusBarHeight(this);
        shadowTop.setBackgroundDrawable(shader);


        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.as_tab);
        tabStrip.selectedTextColor = Color.parseColor("#0099ff");
        tabStrip.textColor = Color.parseColor("#2e374d");

        topImage = (ImageView) findViewById(R.id.as_image_view);
        viewPager = (ViewPager) findViewById(R.id.as_content_vp);
        titleLeft.setOnClickListener(this);

        scrollableLayout = (ScrollableLayout) findViewById(R.id.as_scrollable);
        // Gives the scrollable layout the same title-bar height computed above.
        scrollableLayout.addSpace(CommonUtils.dp2px(45) + getStatusBarHeight(this));
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                // Direction comes from comparing with lastScrollY, which changes only when the
                // position actually moves. An equal value triggers neither callback.
                if(lastScrollY > currentY){
                    onScrollDown();
                    lastScrollY = currentY;
                }else if(lastScrollY < currentY){
                    onScrollUp();
                    lastScrollY = currentY;
                }

                // The title fades in over the first 50dp of scroll. At density 3, dp2px(50) is
                // 150px, so a scroll of 75px gives alpha 127 ("7f") and colour "#7fffffff". Since
                // 127 is above 120, the dark title is used. At 150px or more, alpha reaches 255 or
                // above and the bar becomes solid white.
                int alpha = Math.abs(lastScrollY) * 255 / CommonUtils.dp2px(50);
                if(alpha <= 255){
                    String hexString = Integer.toHexString(alpha);
                    // Color.parseColor needs exactly eight hex digits here, so an alpha below 16
                    // (for example "a") is padded to "0a".
                    if(hexString.length()==1){
                        hexString = "0" + hexString;
                    }
                    titleLayout.setBackgroundColor(Color.parseColor("#"+hexString+"ffffff"));
                    // Above alpha 120 the background is white enough that dark icons and the title
                    // text are swapped in; below it the white icons on dark round backgrounds
                    // stay.
                    if(alpha > 120){
                        showDarkTitle();
                    }else {
                        showLightTitle();
                    }
                }else {
                    titleLayout.setBackgroundColor(Color.WHITE);
                    showDarkTitle();
                }

            }
        });

        popupLayout = (FrameLayout) findViewById(R.id.ald_fl_activity_popup);
        popupIcon = (ImageView) findViewById(R.id.ald_iv_activity_popup);
        popupPoint = (ImageView) findViewById(R.id.ald_iv_activity_popup_point);
        popupText = (TextView) findViewById(R.id.ald_tv_activity_popup);

        bottomRoot = (LinearLayout) findViewById(R.id.study_bottom_root);
        bottomMaizengLayout = (FrameLayout) findViewById(R.id.study_bottom_maizeng_layout);
        bottomGroupLayout = (LinearLayout) findViewById(R.id.study_bottom_group_layout);
        bottomPdfLayout = (LinearLayout) findViewById(R.id.study_bottom_pdffile_layout);
        // The introduce and download entries of the shared bottom layout are hidden on this
        // screen. updateBottomBar manages only the gift, group and pdf entries.
        View bottomIntroduceLayout = findViewById(R.id.study_bottom_inroduce_layout);
        bottomIntroduceLayout.setVisibility(View.GONE);
        View bottomDownloadLayout = findViewById(R.id.study_bottom_download_layout);
        bottomDownloadLayout.setVisibility(View.GONE);
        bottomMaizengIcon = (ImageView) findViewById(R.id.study_bottom_maizeng_iv);
        specialCountDownText = (TextView)findViewById(R.id.ald_tv_special_count_down);
        specialCountDownIcon = (ImageView)findViewById(R.id.ald_tv_activity_striange);
        strangeIcon = (ImageView)findViewById(R.id.ald_tv_striange);

        liveRequest = new GetLiveDetailData();
        liveRequest.liveId = liveId;

        // The empty view covers the content while loading (setState(3) below). The handler moves
        // it to 4 on a failed detail load and to 2 once the price area has been drawn.
        emptyView = new EmptyView(this);
        emptyView.attachTo(findViewById(android.R.id.content));
        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                // Only the refresh control inside the empty view retries the load; other clicks on
                // it are ignored.
                if(view.getId() == R.id.empty_ll_refresh_layout){
                    loadLiveDetail();
                }
            }
        });

        courseCountText = (TextView) findViewById(R.id.as_course_count);

        RoundCornerDrawable roundCornerDrawable = new RoundCornerDrawable(Color.parseColor("#4d000000"));
        courseCountText.setBackgroundDrawable(roundCornerDrawable);


        priceText = (TextView) findViewById(R.id.tv_price);
        originalPriceText = (TextView)findViewById(R.id.tv_original_price);
        boughtCountText = (TextView) findViewById(R.id.tv_bought_count);
        payText = (TextView) findViewById(R.id.tv_pay);
        layoutPay = (FrameLayout) findViewById(R.id.layout_pay);
        startTipText = (TextView) findViewById(R.id.tv_start_tip);

        shareActivitiesView = (ShareActivitiesView) findViewById(R.id.ald_share_reduce);
        FrameLayout.LayoutParams shareParams = (FrameLayout.LayoutParams) shareActivitiesView.getLayoutParams();
        // The share banner sits 4dp below the title bar, using the same title height as above.
        shareParams.topMargin = CommonUtils.dp2px(45) + getStatusBarHeight(this) + CommonUtils.dp2px(4);
        couponPromotView = (CouponPromotView) findViewById(R.id.ald_coupon_promot);

        activityLayout = (FrameLayout) findViewById(R.id.ald_frame_activity);
        activityIcon = (ImageView) findViewById(R.id.ald_iv_activity);
        activityPointIcon = (ImageView) findViewById(R.id.ald_iv_activity_point);
        activityText = (TextView)findViewById(R.id.ald_tv_activity);
        activityPayText = (TextView) findViewById(R.id.ald_tv_activity_pay);
        activityFrame = (FrameLayout) findViewById(R.id.ald_fl_activity);

        grouponView = (GroupOnView) findViewById(R.id.ald_groupon_view);

        // Starts in the light title state, which matches scroll position 0 (alpha 0).
        showLightTitle();

        emptyView.setState(3);
        loadLiveDetail();

        // The receiver is registered here and unregistered in onDestroy. The two calls must stay
        // paired, because unregistering a receiver that was never registered throws.
        actionReceiver = new LiveActionReceiver();
        registerActionReceiver();

    }

    /**
     * Tracks a visit on every resume once the detail is loaded. On the very first resume
     * liveDetail is still null, so the first visit is tracked from the detail reply instead.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        if(liveDetail!=null){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("live_name",liveDetail.title);
                SensorsDataAPI.sharedInstance().track("visitLive",jsonObject);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
    }

    private void registerActionReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovex.jdxk.refreshbought");
        filter.addAction("com.welrovex.jdxk.changeuser");
        filter.addAction("com.welrovex.jdxk.sharesuccess");
        registerReceiver(actionReceiver,filter);
    }

    private void unregisterActionReceiver(){
        unregisterReceiver(actionReceiver);
    }

    /**
     * Cancelling the timer keeps its onFinish from starting another detail load after the screen
     * is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterActionReceiver();
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
    }

    /**
     * Requests the course detail. On success, the first reply (resumed is true and liveDetail is
     * still null) also schedules the coupon prompt and tracks the visit, then the detail is stored
     * and code 100 triggers bindLiveDetail. Any error code sends -100.
     */
    private void loadLiveDetail(){
        addRequest(ApiClient.getInstance().getLiveDetail(liveRequest, new BaseRequest.BaseResponseListener<GetLiveDetailData.LiveDetail>() {
            @Override
            public void onResponse(BaseRequestData requestData, int errCode, String errMsg, final BaseResponse<GetLiveDetailData.LiveDetail> response) {
                if(errCode==0){
                    // The test must come before the assignment below. Otherwise every reload
                    // (countdown end, user change, share) would repeat the prompt and the visit
                    // event.
                    if(resumed && liveDetail==null){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The coupon prompt appears 10 seconds (10*1000 ms) later, and
                                // only if the course in that reply is paid, has coupons and is not
                                // yet bought.
                                couponPromotView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(response.data.price > 0 && response.data.couponCount > 0 && !response.data.hasBought){
                                            couponPromotView.setCouponCount(response.data.couponCount);
                                            couponPromotView.show();
                                        }
                                    }
                                },10*1000);

                                try {
                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("live_name",response.data.title);
                                    SensorsDataAPI.sharedInstance().track("visitLive",jsonObject);
                                } catch (Exception ex){
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                    liveDetail = response.data;
                    handler.sendEmptyMessage(100);
                }else{
                    handler.sendEmptyMessage(-100);
                }
            }
        }));
    }



    /**
     * Runs the view work for every network result, keyed by the codes the callbacks send: 100
     * detail loaded, -100 detail failed, 103 order created, 104 order failed, 107 sales feature
     * answered.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 100:
                bindLiveDetail();
                break;
            case -100:
                emptyView.setState(4);
                break;
            // msg.obj is either the Boolean groupon flag or, for a non-groupon order tied to a
            // lesson, the LiveItem that replaced it, so the flag is read only when obj really is a
            // Boolean.
            case 103:
                boolean isGroupOnBuy = false;
                if(msg.obj!=null && msg.obj instanceof Boolean){
                    isGroupOnBuy = (boolean) msg.obj;
                }
                // A free order is recorded as local access under "LIVE_<id>" for a single purchase
                // or "LIVE_<id>_GROUPON" for a groupon purchase, and saved right away.
                if(unionResponse.isFree){
                    //如果是非拼团购买或单品购买
                    if(!isGroupOnBuy){
                        AccessManager.getInstance().addAccess("LIVE_"+ liveId);
                        AccessManager.getInstance().save();

                        CommonUtils.trackBuyCourse("LIVE",unionResponse.title);

                        GetLiveDetailData.LiveItem liveItem = null;
                        // This local liveId holds the lesson id from msg.arg1, which is -1 when
                        // the order was not started from a lesson. The course id is this.liveId.
                        int liveId = -1;
                        //如果是免费购买跳转的
                        if(msg.obj != null && msg.obj instanceof GetLiveDetailData.LiveItem){
                            liveItem = (GetLiveDetailData.LiveItem) msg.obj;
                            liveId = msg.arg1;
                        }
                        // A free order placed from a lesson opens that lesson directly, and only
                        // for channel 2. An order without a lesson shows the bought dialog
                        // instead.
                        if(liveItem != null && liveId >= 0){
                            if(liveDetail != null && liveDetail.channel==2){
                                AliLiveActivity.actionToAliLiveActivity(LiveDetailActivity.this,this.liveId,liveId,liveDetail.title,liveItem.title);
                            }
                        }else {
                            if(boughtDialog==null){
                                showBoughtDialog();
                            }else {
                                boughtDialog.show();
                            }
                        }
                    }else {
                        AccessManager.getInstance().addAccess("LIVE_" + liveId + "_GROUPON");
                        AccessManager.getInstance().save();
                    }

                }else {
                    // Paid orders go to PayActivity with the order reply. The item price is the
                    // groupon price for a groupon order and the course price otherwise, so
                    // salesFeature.groupon must be present whenever a groupon order was placed.
                    Intent intent = new Intent(this,PayActivity.class);
                    intent.putExtra("order",unionResponse);
                    intent.putExtra("itemType","LIVE");
                    intent.putExtra("itemPrice",isGroupOnBuy?salesFeature.groupon.price : liveDetail.price);
                    intent.putExtra("itemId",liveDetail.id);
                    intent.putExtra("title",liveDetail.title);
                    intent.putExtra("teacherName","");
                    intent.putExtra("groupon",isGroupOnBuy);
                    startActivity(intent);
                }
                break;
            case 104:
                // msg.obj is the errMsg from requestUnionOrder. A null or empty message falls back
                // to the fixed failure text.
                T.showShort(this, msg.obj != null && ((String) msg.obj).length() > 0 ? (String) msg.obj : "下单失败");
                break;
            // Code 107 is sent after every sales-feature reply, successful or not, so the price
            // area is always drawn and the empty view always leaves its loading state.
            case 107:
                updatePriceArea();
                emptyView.setState(2);
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is shown before setContentView because an AlertDialog installs its own layout
     * when first shown, which would replace a content view set earlier. The width then comes from
     * dialog_width, and the window background is cleared so only the inflated layout is drawn.
     */
    private void showBoughtDialog(){
        View view = LayoutInflater.from(this).inflate(R.layout.free_live_bought_dialog,null);
        boughtDialog = new AlertDialog.Builder(this).create();
        boughtDialog.show();
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                boughtDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        boughtDialog.setContentView(view);
        final Window window = boughtDialog.getWindow();

        WindowManager.LayoutParams params = window.getAttributes();
        params.width = (int) getResources().getDimension(R.dimen.dialog_width);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Only the back button uses this listener; the default branch ignores any other id. The click
     * is still reported to the analytics helper.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                onBackPressed();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Rebuilds both tabs from scratch. It runs after each detail load and after a purchase
     * broadcast, and it ends by fetching the sales features, so the price area is redrawn only
     * once that reply arrives.
     */
    private void bindLiveDetail(){
        if(!fragments.isEmpty()){
            fragments.clear();
        }
        if(!scrollContainers.isEmpty()){
            scrollContainers.clear();
        }
        if(!titles.isEmpty()){
            titles.clear();
        }
        TitledFragmentPagerAdapter<Fragment> adapter = null;

        titleText.setText(liveDetail.title);
        // liveDetail.list must be non-null here, because its length is read without a check.
        courseCountText.setText("共"+liveDetail.list.length+"课时");

        titles.add("课时列表");
        titles.add("课程详情");

        LiveItemsFragment liveItemsFragment = new LiveItemsFragment();
        liveItemsFragment.setChannel(liveDetail.channel);
        liveItemsFragment.setLiveId(liveId);
        liveItemsFragment.setLiveTitle(liveDetail.title);
        liveItemsFragment.setLiveItems(liveDetail.list);
        //免费直播间处理
        if(liveDetail.price <= 0){
            liveItemsFragment.setFree(true);
        }
        fragments.add(liveItemsFragment);
        scrollContainers.add(liveItemsFragment);

        CompoentsFragment compoentsFragment = new CompoentsFragment();
        compoentsFragment.setPageItems(liveDetail.items);
        fragments.add(compoentsFragment);
        scrollContainers.add(compoentsFragment);

        adapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(),fragments);
        adapter.setTitleList(titles);
        // With two tabs this keeps min(2, 3) = 2 pages alive, so neither fragment is destroyed
        // when switching tabs.
        viewPager.setOffscreenPageLimit(Math.min(fragments.size(),3));
        viewPager.setAdapter(adapter);

        // Page 0 is the starting page, so its container is set as the one the scrollable layout
        // follows. onPageSelected switches it on later tab changes.
        if(scrollContainers.size()>0){
            scrollableLayout.getHelper().setCurrentScrollableContainer(scrollContainers.get(0));
        }
        tabStrip.setViewPager(viewPager);

        // Removing the listener before adding it keeps repeated binds from registering this
        // activity twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);

        //设置topImage
        if(EmptyUtils.isEmpty(liveDetail.topUrl)){
            topImage.setImageResource(R.drawable.study_empty_top);
        }else {
            Glide.with(this).load(liveDetail.topUrl).centerCrop().into(topImage);
        }

        //设置购买状态
        liveItemsFragment.setHasBought(liveDetail.hasBought);

        loadSalesFeature();
    }

    /**
     * Asks for the LIVE item's sales features. A successful reply with data replaces salesFeature,
     * and code 107 is sent either way.
     */
    private void loadSalesFeature(){
        GetOrderSalesFeatureData item = new GetOrderSalesFeatureData();
        item.itemType = "LIVE";
        item.itemId = liveId;
        addRequest(ApiClient.getInstance().getSalesFeature(item, new BaseRequest.BaseResponseListener<GetOrderSalesFeatureData.OrderSalesFeatureBean>() {
            @Override
            public void onResponse(BaseRequestData requestData, int errCode, String errMsg, BaseResponse<GetOrderSalesFeatureData.OrderSalesFeatureBean> response) {
                if(errCode==0 && response!=null && response.data != null){
                    salesFeature = response.data;
                }
                handler.sendEmptyMessage(107);
            }
        }));
    }

    /**
     * Hides the popup and every bottom entry first, then shows either the bottom bar or a single
     * popup. That way a previous call cannot leave stale entries visible.
     */
    private void updateBottomBar(){
        popupLayout.setVisibility(View.GONE);
        bottomRoot.setVisibility(View.GONE);
        bottomMaizengLayout.setVisibility(View.GONE);
        bottomGroupLayout.setVisibility(View.GONE);
        bottomPdfLayout.setVisibility(View.GONE);

        if(salesFeature!=null && salesFeature.present != null && !TextUtils.isEmpty(salesFeature.present.title) && !TextUtils.isEmpty(salesFeature.present.icon) && !TextUtils.isEmpty(salesFeature.present.url)){
            hasPresent = true;
            if(salesFeature.present.badge){
                bottomMaizengIcon.setVisibility(View.VISIBLE);
            }else {
                bottomMaizengIcon.setVisibility(View.GONE);
            }
        }

        if(EmptyUtils.isNotEmpty(liveDetail.serviceGroupURL)){
            hasServiceGroup = true;
        }

        //已购买且赠送、服务群和pdf不是恰好只有一个时使用底栏，否则使用浮窗
        if(liveDetail.hasBought && ((!hasPresent || hasServiceGroup || hasPdf) && (hasPresent || !hasServiceGroup || hasPdf) && (hasPresent || hasServiceGroup || !hasPdf))){
            if(hasPresent || hasServiceGroup || hasPdf){
                // The bottom bar reserves 49dp. updatePriceArea calls this method before choosing
                // its own margin and calls layoutPlayWindow again at its end.
                minMargins[1] = CommonUtils.dp2px(49);
                layoutPlayWindow();

                if(hasPresent){
                    bottomMaizengLayout.setVisibility(View.VISIBLE);
                    bottomMaizengLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            openGiftPage();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }

                if(hasServiceGroup){
                    bottomGroupLayout.setVisibility(View.VISIBLE);
                    bottomGroupLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            openGroupChat();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }

                if(hasPdf){
                    bottomPdfLayout.setVisibility(View.VISIBLE);
                    bottomPdfLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
                bottomRoot.setVisibility(View.VISIBLE);
            }

        }else if(liveDetail.hasBought && hasPresent){
            popupText.setText(salesFeature.present.title);
            Glide.with(this).load(salesFeature.present.icon).into(popupIcon);
            if(salesFeature.present.badge){
                popupPoint.setVisibility(View.VISIBLE);
            }else {
                popupPoint.setVisibility(View.GONE);
            }

            popupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    openGiftPage();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            popupLayout.setVisibility(View.VISIBLE);
        }else if(hasServiceGroup){
            popupText.setText("班级群");
            popupIcon.setImageResource(R.drawable.study_bottom_group);
            popupLayout.setVisibility(View.VISIBLE);

            popupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    openGroupChat();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }else if(hasPdf){
            popupText.setText("课程资料");
            popupIcon.setImageResource(R.drawable.study_bottom_pdffile);
            popupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        }
    }

    /**
     * Scrolling up hides whichever bottom element updateBottomBar chose. A bought course with the
     * bar layout hides the bar; otherwise the popup is hidden when one could be showing. A null
     * liveDetail returns before anything is touched.
     */
    @Override
    public void onScrollUp() {
        super.onScrollUp();

        //底栏与浮窗的选择与updateBottomBar一致
        if (liveDetail == null || liveDetail.hasBought) {
            // With liveDetail null this condition is true and the method returns, which keeps the
            // liveDetail access at the final check from running on null.
            if (liveDetail == null || !liveDetail.hasBought
                    || (!hasPresent || hasServiceGroup || hasPdf) && (hasPresent || !hasServiceGroup || hasPdf) && (hasPresent || hasServiceGroup || !hasPdf)) {
                if (liveDetail != null && liveDetail.hasBought && (hasPresent || hasServiceGroup || hasPdf)) {
                    hideBottomBar();
                }
                return;
            }
        }
        if (!liveDetail.hasBought && (hasServiceGroup || hasPdf) || liveDetail.hasBought && (hasPresent || hasPdf || hasServiceGroup)) {
            hidePopup();
        }
    }

    /**
     * The mirror of onScrollUp: scrolling down brings back the same element, the bottom bar or the
     * popup, chosen by the same conditions.
     */
    @Override
    public void onScrollDown() {
        super.onScrollDown();

        //底栏与浮窗的选择与updateBottomBar一致
        if (liveDetail == null || liveDetail.hasBought) {
            if (liveDetail == null || !liveDetail.hasBought
                    || (!hasPresent || hasServiceGroup || hasPdf) && (hasPresent || !hasServiceGroup || hasPdf) && (hasPresent || hasServiceGroup || !hasPdf)) {
                if (liveDetail != null && liveDetail.hasBought && (hasPresent || hasServiceGroup || hasPdf)) {
                    showBottomBar();
                }
                return;
            }
        }
        if (!liveDetail.hasBought && (hasServiceGroup || hasPdf) || liveDetail.hasBought && (hasPresent || hasPdf || hasServiceGroup)) {
            showPopup();
        }
    }

    /**
     * Returns when a hide is already running or the popup is already gone. Otherwise it stops any
     * running animation on the view and marks it GONE only when the 300ms animation ends.
     */
    private void hidePopup(){
        if((EmptyUtils.isNotEmpty(popupHideAnim) && popupHideAnim.isPlaying()) || popupLayout.getVisibility() == View.GONE){
            return;
        }
        popupLayout.clearAnimation();
        popupHideAnim = new ExpectAnim()
                .expect(popupLayout).toBe(c_2.a(new int[]{3}))
                .toAnimation().setDuration(300).addEndListener(new com.github.florent37.expectanim.b.a_2() {
                    @Override
                    public void onAnimationEnd(ExpectAnim expectAnim) {
                        popupLayout.setVisibility(View.GONE);
                    }
                }).start();
    }

    /**
     * Returns when a show is already running or the popup is already visible. The start listener
     * makes the view visible as the 300ms animation begins, so the movement can be seen.
     */
    private void showPopup(){
        if((EmptyUtils.isNotEmpty(popupShowAnim) && popupShowAnim.isPlaying()) || popupLayout.getVisibility() == View.VISIBLE){
            return;
        }
        popupShowAnim = new ExpectAnim()
                .expect(popupLayout).toBe(c_2.a())
                .toAnimation().setDuration(300).addStartListener(new com.github.florent37.expectanim.b.b_2() {
                    @Override
                    public void a(ExpectAnim expectAnim) {
                        if(popupLayout.getVisibility() != View.VISIBLE){
                            popupLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }).start();
    }

    /**
     * Same pattern as hidePopup, applied to the bottom bar: skip while running or already gone,
     * and set GONE at the end of the animation.
     */
    private void hideBottomBar(){
        if((EmptyUtils.isNotEmpty(bottomHideAnim) && bottomHideAnim.isPlaying()) || bottomRoot.getVisibility()==View.GONE){
            return;
        }

        bottomRoot.clearAnimation();
        bottomHideAnim = new ExpectAnim()
                .expect(bottomRoot).toBe(c_2.a(findViewById(android.R.id.content)))
                .toAnimation().setDuration(300).addEndListener(new com.github.florent37.expectanim.b.a_2() {
                    @Override
                    public void onAnimationEnd(ExpectAnim expectAnim) {
                        bottomRoot.setVisibility(View.GONE);
                    }
                }).start();
    }

    /**
     * Same pattern as showPopup, applied to the bottom bar: skip while running or already visible,
     * and set VISIBLE at the start of the animation.
     */
    private void showBottomBar(){
        if((EmptyUtils.isNotEmpty(bottomShowAnim) && bottomShowAnim.isPlaying()) || bottomRoot.getVisibility()==View.VISIBLE){
            return;
        }
        bottomShowAnim = new ExpectAnim()
                .expect(bottomRoot).toBe(c_2.a())
                .toAnimation().setDuration(300).addStartListener(new com.github.florent37.expectanim.b.b_2() {
                    @Override
                    public void a(ExpectAnim expectAnim) {
                        if(bottomRoot.getVisibility()!=View.VISIBLE){
                            bottomRoot.setVisibility(View.VISIBLE);
                        }
                    }
                }).start();
    }

    /**
     * An empty stored wxUnionId opens the WechatBindHelper prompt. Otherwise the course's
     * serviceGroupURL opens in the in-app browser.
     */
    private void openGroupChat(){
        if(EmptyUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login","wxUnionId",""))){
            //微信未绑定
            WechatBindHelper helper=new WechatBindHelper(this);
            helper.show();
        }else {
            //打开课程班级群
            CommonBrowseActivity.startCommonBrowseActivity(this,liveDetail.serviceGroupURL,"课程班级群");
        }
    }

    /**
     * Logged-in users get a tracked click and the gift page from salesFeature.present.url;
     * everyone else is sent to log in first. Callers must only reach this when a present exists.
     */
    private void openGiftPage(){
        if(UserSession.getInstance().isLoggedIn()){
            EventTracker.trackGiftClick("课程列表页",liveDetail.title);
            CommonBrowseActivity.startCommonBrowseActivity(this,salesFeature.present.url,"赠送好友");
        }else {
            LoginFirstActivity.startLoginFirstActivity(this);
        }
    }

    /** 更新价格栏 */
    private void updatePriceArea(){
        // Runs after the sales-feature reply, through code 107. A null detail cannot be drawn, so
        // the method returns without changes.
        if(liveDetail == null){
            return;
        }
        specialCountDownText.setVisibility(View.GONE);

        if(liveDetail.hasBought || liveDetail.price <= 0){
            couponPromotView.setVisibility(View.GONE);
        }

        /** 1、邀请好友砍价 */
        if(liveDetail.price > 0 && liveDetail.shareDiscount<=0 && salesFeature!=null && salesFeature.shareDiscount!=null && salesFeature.shareDiscount.discount > 0){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shareActivitiesView.setReduceAmount(CommonUtils.centsToYuan(salesFeature.shareDiscount.discount));
                    shareActivitiesView.setState(1);
                    shareActivitiesView.show();
                }
            },1000);
        }else {
            shareActivitiesView.hide();
        }


        /** 2、拼团购买 */
        if(salesFeature!=null && salesFeature.groupon!=null && (liveDetail.hasBought || salesFeature.groupon.limitedTime > DateUtils.getCurrentTime()) && !(liveDetail.hasBought && !(salesFeature.groupon!=null && salesFeature.groupon.hasJoined)) ){
            grouponView.setGroupon(salesFeature.groupon);
            grouponView.setVisibility(View.VISIBLE);
            grouponView.setOnGroupOnClickListener(this);
            // When the groupon time runs out, the sales features are fetched again, and that reply
            // redraws this whole area through code 107.
            grouponView.setOnGroupOnTimeEndListener(new GroupOnView.GroupOnTimeEndListener() {
                @Override
                public void onTimeEnd() {
                    loadSalesFeature();
                }
            });
        }else {
            grouponView.setVisibility(View.GONE);
        }

        /** 3、是否有未开始的课时 */
        boolean canBuy = false;
        GetLiveDetailData.LiveItem []items = liveDetail.list;
        for (GetLiveDetailData.LiveItem item : items){
            if(DateUtils.getCurrentTime() < item.startTime){
                canBuy = true;
                break;
            }
        }

        // updateBottomBar runs before the margin is chosen below, so the value left in
        // minMargins[1] for the final layoutPlayWindow call is the one set by the branches that
        // follow.
        updateBottomBar();

        //价格更新逻辑处理
        /** 1.已购买 */
        if(liveDetail.hasBought){
            activityLayout.setVisibility(View.GONE);
            layoutPay.setVisibility(View.GONE);

            minMargins[1] = 0;

            if(liveDetail.list!=null && liveDetail.list.length > 0){
                // The start tip shows while now is more than 10 minutes (600000 ms) before the
                // first listed lesson. For a lesson at 20:00, the tip shows at 19:45 but not at
                // 19:55, and it reserves 24dp.
                if(DateUtils.getCurrentTime() < liveDetail.list[0].startTime - 10*60*1000){
                    minMargins[1] = CommonUtils.dp2px(24);
                    startTipText.setVisibility(View.VISIBLE);
                    String datestring = DateUtils.formatDate(liveDetail.list[0].startTime, "MM月dd日 HH:mm");
                    startTipText.setText("已购买成功！"+datestring+"开课");
                }else {
                    startTipText.setVisibility(View.GONE);
                }
            }else {
                startTipText.setVisibility(View.GONE);
            }

        }else {
            /** 2.免费 */
            if((liveDetail.price <= 0 && !canBuy)){
                activityLayout.setVisibility(View.GONE);
                layoutPay.setVisibility(View.GONE);

                minMargins[1] = 0;

            }else {
                /** 3.赠送好友 */
                if(salesFeature!=null && salesFeature.present!=null && !TextUtils.isEmpty(salesFeature.present.title) && !TextUtils.isEmpty(salesFeature.present.icon) && !TextUtils.isEmpty(salesFeature.present.url)){
                    minMargins[1] = CommonUtils.dp2px(54);
                    layoutPay.setVisibility(View.GONE);
                    activityLayout.setVisibility(View.VISIBLE);

                    activityText.setText(salesFeature.present.title);
                    Glide.with(this).load(salesFeature.present.icon).into(activityIcon);
                    activityFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if(UserSession.getInstance().isLoggedIn()){
                                EventTracker.trackGiftClick("课程列表页",liveDetail.title);
                                CommonBrowseActivity.startCommonBrowseActivity(LiveDetailActivity.this,salesFeature.present.url,"赠送好友");
                            }else {
                                LoginFirstActivity.startLoginFirstActivity(LiveDetailActivity.this);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });

                    if(salesFeature.present.badge){
                        activityPointIcon.setVisibility(View.VISIBLE);
                    }else {
                        activityPointIcon.setVisibility(View.GONE);
                    }



                    // Builds desc + " " + price + "元", then " " + original price + "元" when a
                    // special-price desc exists, then " 立即报名" for paid courses. A free course
                    // reads "免费报名" in place of the price.
                    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                    if(EmptyUtils.isNotEmpty(liveDetail.specialPriceDesc)){
                        spannableStringBuilder.append(liveDetail.specialPriceDesc);
                        spannableStringBuilder.append(" ");
                    }

                    if(liveDetail.price>0){
                        spannableStringBuilder.append(CommonUtils.centsToYuan(liveDetail.price)+"元");
                    }else {
                        spannableStringBuilder.append("免费报名");
                    }

                    if(EmptyUtils.isNotEmpty(liveDetail.specialPriceDesc)){
                        spannableStringBuilder.append(" ");
                        // The start is taken after the separating space, so the shrink,
                        // strike-through and faded colour spans cover only the original price
                        // text.
                        int originalStart = spannableStringBuilder.length();
                        String originalText = CommonUtils.centsToYuan(liveDetail.originalPrice) + "元";
                        spannableStringBuilder.append(originalText);
                        RelativeSizeSpan smallSizeSpan = new RelativeSizeSpan(0.75F);
                        spannableStringBuilder.setSpan(smallSizeSpan,originalStart,spannableStringBuilder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                        spannableStringBuilder.setSpan(strikethroughSpan,originalStart,spannableStringBuilder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#B3FFFFFF"));
                        spannableStringBuilder.setSpan(foregroundColorSpan,originalStart,spannableStringBuilder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if(liveDetail.price>0){
                        spannableStringBuilder.append(" 立即报名");
                    }

                    if(liveDetail.specialPriceCountdown){
                        specialCountDownText.setVisibility(View.VISIBLE);
                        specialCountDownIcon.setVisibility(View.VISIBLE);
                        startSpecialCountdown();
                    }else {
                        specialCountDownText.setVisibility(View.GONE);
                        specialCountDownIcon.setVisibility(View.GONE);
                    }

                    activityPayText.setText(spannableStringBuilder);
                    // On click, a user who has already joined a groupon confirms in
                    // GrouponJoinDialog and then orders singly. A live groupon offer opens
                    // GrouponBuyDialog with this activity as its listener, which returns through
                    // onGroupOnClick or onBuyClick. Otherwise the order is placed directly.
                    activityPayText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if(salesFeature!=null && salesFeature.groupon!=null && salesFeature.groupon.hasJoined){
                                new GrouponJoinDialog(LiveDetailActivity.this, new GrouponJoinDialog.GrouponJoinCallback() {
                                    @Override
                                    public void onConfirm() {
                                        unionOrder(false);
                                    }
                                },salesFeature.groupon.grouponId).show();
                            }else if(salesFeature!=null && salesFeature.groupon!=null && salesFeature.groupon.limitedTime>DateUtils.getCurrentTime()){
                                new GrouponBuyDialog(LiveDetailActivity.this,salesFeature.groupon,LiveDetailActivity.this,true,liveDetail.price).show();
                            }else {
                                unionOrder(false);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });

                }else {
                    minMargins[1] = CommonUtils.dp2px(54);
                    activityLayout.setVisibility(View.GONE);
                    layoutPay.setVisibility(View.VISIBLE);

                    SpannableStringBuilder priceBuilder = new SpannableStringBuilder();

                    if(EmptyUtils.isNotEmpty(liveDetail.specialPriceDesc)){
                        priceBuilder.append(liveDetail.specialPriceDesc);
                        priceBuilder.append(" ");
                    }

                    // The true flag makes the size dip, so "免费" is drawn at 18dp and a price at
                    // 20dp. The "元" suffix is appended after the span and keeps the view's own
                    // size.
                    if(liveDetail.price <= 0){
                        int start = priceBuilder.length();
                        priceBuilder.append("免费");
                        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(18,true);
                        priceBuilder.setSpan(absoluteSizeSpan,start,priceBuilder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }else {
                        int start = priceBuilder.length();
                        priceBuilder.append(CommonUtils.centsToYuan(liveDetail.price));
                        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(20,true);
                        priceBuilder.setSpan(absoluteSizeSpan,start,priceBuilder.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        priceBuilder.append("元");
                    }

                    priceText.setText(priceBuilder);

                    if(EmptyUtils.isNotEmpty(liveDetail.specialPriceDesc)){
                        originalPriceText.setVisibility(View.VISIBLE);
                        originalPriceText.setText(CommonUtils.centsToYuan(liveDetail.originalPrice)+"元");
                        // OR-ing in the strike flag keeps the paint's existing flags, such as
                        // anti-aliasing.
                        originalPriceText.getPaint().setFlags(originalPriceText.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    }else {
                        originalPriceText.setVisibility(View.GONE);
                    }

                    // The sign-up count is shown only in the plain pay bar; the activity bar has
                    // no count.
                    boughtCountText.setText("已有"+liveDetail.boughtCount+"人报名");
                    if(liveDetail.specialPriceCountdown){
                        specialCountDownText.setVisibility(View.VISIBLE);
                        specialCountDownIcon.setVisibility(View.VISIBLE);
                        startSpecialCountdown();
                    }else {
                        specialCountDownText.setVisibility(View.GONE);
                        specialCountDownIcon.setVisibility(View.GONE);
                    }

                    payText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            if(salesFeature!=null && salesFeature.groupon!=null && salesFeature.groupon.hasJoined){
                                new GrouponJoinDialog(LiveDetailActivity.this, new GrouponJoinDialog.GrouponJoinCallback() {
                                    @Override
                                    public void onConfirm() {
                                        unionOrder(false);
                                    }
                                },salesFeature.groupon.grouponId).show();
                            }else if(salesFeature!=null && salesFeature.groupon!=null && salesFeature.groupon.limitedTime>DateUtils.getCurrentTime()){
                                new GrouponBuyDialog(LiveDetailActivity.this,salesFeature.groupon,LiveDetailActivity.this,true,liveDetail.price).show();
                            }else {
                                unionOrder(false);
                            }
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }
            }
        }

        // Applies whichever minMargins[1] the branches above settled on.
        layoutPlayWindow();
    }

    /**
     * The timer length is the time left until specialPriceEndTime. When that time has already
     * passed, CountDownTimer calls onFinish as soon as it starts. Each tick rewrites the label
     * once a second, and onFinish reloads the detail so the price after the special offer is
     * shown.
     */
    private void startSpecialCountdown(){
        long time = liveDetail.specialPriceEndTime - System.currentTimeMillis();
        if(countDownTimer!=null){
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(time,1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                specialCountDownText.setText(liveDetail.specialPriceDesc+"距结束："+formatCountdown(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                loadLiveDetail();
            }
        };
        countDownTimer.start();
    }

    /**
     * Prints only from the first non-zero unit down, filling later zero units. For example,
     * 90061000 ms gives "1天1小时1分钟1秒", 45000 gives "45秒", and 3600500 gives "1小时0分钟1秒", because a
     * leftover below one second counts as "1秒" when the whole seconds are zero.
     */
    private String formatCountdown(long time){
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // 86400000 ms per day. Each unit that is printed is removed from time with a modulo before
        // the next unit is computed.
        long day = time / (1000 * 60 * 60 * 24);
        if(day > 0){
            stringBuilder.append(day+"天");
            time = time % (1000 * 60 * 60 * 24);
        }
        long hour = time / (1000 * 60 * 60);
        if(hour > 0){
            stringBuilder.append(hour+"小时");
            time = time % (1000 * 60 * 60);
        }else if(stringBuilder.length() > 0){
            stringBuilder.append("0小时");
        }

        long minute = time / (1000 * 60);
        if(minute > 0){
            stringBuilder.append(minute+"分钟");
            time = time % (1000 * 60);
        }else if(stringBuilder.length() > 0){
            stringBuilder.append("0分钟");
        }

        long second = time / 1000;
        if(second > 0){
            stringBuilder.append(second+"秒");
            time = time % 1000;
        }else {
            if(time % 1000 > 0){
                stringBuilder.append("1秒");
            }else {
                stringBuilder.append("0秒");
            }
        }
        return stringBuilder.toString();
    }


    /**
     * Called back from GroupOnView and GrouponBuyDialog: onGroupOnClick places a groupon order and
     * onBuyClick a single one.
     */
    @Override
    public void onGroupOnClick() {
        unionOrder(true);
    }

    @Override
    public void onBuyClick() {
        unionOrder(false);
    }

    /**
     * For a purchase of this course, a groupon purchase only refreshes the sales features, while
     * any other purchase marks the detail as bought and rebinds, which also refreshes the sales
     * features. A user change reloads everything, and a share of this course triggers the
     * share-discount report.
     */
    private class LiveActionReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.welrovex.jdxk.refreshbought".equals(intent.getAction())){
                long liveId = intent.getLongExtra("LIVE",-1);
                if(LiveDetailActivity.this.liveId == liveId){

                    if(intent.getBooleanExtra("groupon",false)){
                        loadSalesFeature();
                    }else {
                        liveDetail.hasBought = true;
                        bindLiveDetail();
                    }
                }
            }else if("com.welrovex.jdxk.changeuser".equals(intent.getAction())){
                loadLiveDetail();
            }else if("com.welrovex.jdxk.sharesuccess".equals(intent.getAction())){
                // ShareHelper.courseId identifies the shared course, so shares of other courses
                // are ignored. The report runs only while a discount is offered and not yet
                // applied.
                if(EmptyUtils.isNotEmpty(liveDetail) && liveDetail.id == ShareHelper.courseId){
                    if(salesFeature!=null && salesFeature.shareDiscount!=null && salesFeature.shareDiscount.discount>0 && liveDetail.shareDiscount<=0){
                        reportShareSuccess();
                    }
                }
            }
        }
    }

    /** 分享成功通知后台 */
    private void reportShareSuccess(){
        BaseJsonRequestData requestData = new BaseJsonRequestData(){
            @Override
            public Class<?> getResponseDataClass() {
                return BaseResponseData.class;
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("itemId",liveId);
            jsonObject.put("itemType","LIVE");
            requestData.jsonObject = jsonObject;

            addJsonRequest(ApiClient.getInstance().shareDiscount(requestData, new BaseRequest.BaseResponseListener<BaseResponseData>() {
                @Override
                public void onResponse(BaseRequestData requestData, int errCode, String errMsg, BaseResponse<BaseResponseData> response) {
                    if(errCode == 0){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadLiveDetail();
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
     * The video view gets the first chance to consume back, for example to leave its own mode.
     * Only when it declines does the activity handle back.
     */
    @Override
    public void onBackPressed() {
        if(JdxkVideoView.backPress()){
            return ;
        }
        super.onBackPressed();
    }

    /**
     * Places a non-groupon order tied to a lesson. When the order turns out free, case 103 opens
     * that lesson directly instead of the bought dialog.
     */
    public void unionOrderAndStartLive(GetLiveDetailData.LiveItem liveItem,int liveId){
        requestUnionOrder(false,liveItem,liveId);
    }

    public void unionOrder(final boolean groupon) {
        requestUnionOrder(groupon,null,-1);
    }

    /**
     * The order always names this course (the liveId field) with type LIVE, and adds grouponId
     * only for groupon orders. The reply message carries the groupon flag, or the lesson item for
     * a single lesson order, with the lesson id in arg1.
     */
    private void requestUnionOrder(final boolean groupon, final GetLiveDetailData.LiveItem liveItem, final int liveid){
        OrdersUnionData data = new OrdersUnionData();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("itemId",liveId);
            jsonObject.put("itemType", "LIVE");
            if(groupon){
                jsonObject.put("grouponId",0);
            }
            data.jsonObject = jsonObject;
        } catch (Exception e){
            e.printStackTrace();
        }
        addJsonRequest(ApiClient.getInstance().ordersUnion(data, new BaseRequest.BaseResponseListener<OrdersUnionData.OrdersUnionResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, int errCode, String errMsg, BaseResponse<OrdersUnionData.OrdersUnionResponse> response) {
                // response.data must be non-null before it is stored, because case 103
                // dereferences unionResponse without a check.
                if (errCode==0 && response.data!=null){
                    unionResponse = response.data;
                    Message message = handler.obtainMessage();
                    message.what = 103;
                    message.obj = groupon;
                    if(!groupon && liveItem != null){
                        message.obj = liveItem;
                    }
                    message.arg1 = liveid;
                    handler.sendMessage(message);
                }else {
                    Message message = handler.obtainMessage();
                    message.obj = errMsg;
                    message.what = 104;
                    handler.sendMessage(message);
                }
            }
        }));
    }


    /**
     * The three page callbacks forward pager events to the tab strip so its indicator tracks the
     * pages.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabStrip.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        tabStrip.onPageSelected(position);
        // Both tab fragments must extend BaseFragment for this cast. Switching the scroll
        // container makes the scrollable layout follow the list of the newly selected tab.
        BaseFragment baseFragment = (BaseFragment) fragments.get(position);
        baseFragment.trackPageStart();
        scrollableLayout.getHelper().setCurrentScrollableContainer(scrollContainers.get(position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabStrip.onPageScrollStateChanged(state);
    }

    /**
     * On Lollipop and later, content is drawn under a transparent status bar. On KitKat the
     * translucent flag is used, and a transparent view one status bar high is appended to the
     * content root.
     */
    private void setupStatusBar(){
        Window window = getWindow();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);

            View rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
            }
        }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
            View childView = parent.getChildAt(0);
            if (childView != null) {
                childView.setFitsSystemWindows(true);
            }
            View statusBarTextView = new View(this);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
            statusBarTextView.setLayoutParams(layoutParams);
            statusBarTextView.setBackgroundColor(Color.TRANSPARENT);
            parent.addView(statusBarTextView);
        }
    }

    /**
     * The dark state, used once scrolling has made the title bar mostly white: the shadow and
     * title text show, the icons turn dark without round backgrounds, and on M and later the
     * status bar switches to dark icons.
     */
    private void showDarkTitle(){
        shadowTop.setVisibility(View.VISIBLE);

        titleLeft.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.title_back));
        titleLeft.setBackgroundDrawable(null);

        titleText.setVisibility(View.VISIBLE);

        titleRight.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.share));
        titleRight.setBackgroundDrawable(null);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    /**
     * The light state, used over the top image: white icons on translucent black rounded
     * backgrounds, no title text or shadow, and the light-status-bar flag dropped so the status
     * icons stay light.
     */
    private void showLightTitle(){
        shadowTop.setVisibility(View.GONE);

        titleLeft.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.title_back_white));
        titleLeft.setBackgroundDrawable(blackCornerDrawable);

        titleText.setVisibility(View.GONE);

        titleRight.setImageDrawable(ContextCompat.getDrawable(this,R.drawable.title_share_white));
        titleRight.setBackgroundDrawable(blackCornerDrawable);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    /**
     * Returns the field itself, not a copy, so later writes to minMargins are seen by whoever
     * holds the array.
     */
    @Override
    public int[] getMinMargins() {
        return minMargins;
    }
}
