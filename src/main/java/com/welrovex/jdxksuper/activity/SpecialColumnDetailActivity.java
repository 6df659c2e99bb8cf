/*
 * Shows one series package: onCreate binds the views and the share button, registers a receiver
 * for four app broadcasts, and issues the series-detail and super-free requests. Network callbacks
 * store results in fields (seriesDetail, superFreeInfo, salesFeature, orderInfo) and signal the
 * activity handler with codes 101 to 105, so handleMessage does the UI work. Code 101 runs
 * animatePointCountToEdge, which rebuilds the page from the first package of seriesDetail; it runs
 * again whenever purchase state, user or super-free info changes. The buy button leads to an order
 * request whose result either records access through AccessManager or opens PayActivity. The
 * receiver is unregistered in onDestroy.
 */
package com.welrovex.jdxksuper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.CompoentMediaManager;
import com.welrovex.jdxkcompoents.JdxkVideoCacheManager;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxkcompoents.widget.video.JdxkVideoView;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.AlbumDetailAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.CacheCleaner;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.PageStateHelper;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.SuperFreeSelectDialog;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.BaseJsonRequestData;
import com.welrovex.jdxksuper.net.data.GetOrderSalesFeatureData;
import com.welrovex.jdxksuper.net.data.GetSeriesData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.net.data.SuperFreeData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.widget.CouponPromotView;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.ShareActivitiesView;
import com.welrovex.jdxksuper.widget.SimpleCompoentLayoutWithoutScrollFullImageWidth;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONObject;

/**
 * Detail page of a special column: shows the column's content, its album list and the purchase entry.
 */
public class SpecialColumnDetailActivity extends BaseActivity implements
        MessageCallback {
    /**
     * A page state view helper,
     */
    private PageStateHelper stateView;
    /**
     * special package id.
     */
    private long packageId;

    /**
     * A handler of Activity.
     */
    private GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler
            (this);
    /**
     * Net data from server(VO).
     */
    private GetSeriesData.SeriesDetialResponse seriesDetail;
    /**
     * Order info of current package.
     */
    private OrdersUnionData.OrdersUnionResponse orderInfo;
    /**
     * super service info.
     */
    private SuperFreeData.SuperFreeResponse superFreeInfo;
    /**
     * sales feature info, only requested while the package is not bought.
     */
    private GetOrderSalesFeatureData.OrderSalesFeatureBean salesFeature;
    /**
     * VO of current package.
     */
    private GetSeriesData.Package currentPackage;
    /**
     * Receiver of refresh broadcasts.
     */
    private RefreshReceiver refreshReceiver = new RefreshReceiver();
    /**
     * Album list adapter.
     */
    private AlbumDetailAdapter adapter;
    /**
     * The ListView that use to show all courses.
     */
    private ListView albumListView;

    /**
     * Views bound in schedulePointCountHide; animatePointCountToEdge writes to them directly,
     * which is why onCreate binds them before any request is issued.
     */
    private TextView titleNameView;
    private TextView titleDescView;
    private SimpleCompoentLayoutWithoutScrollFullImageWidth contentLayout;
    private TextView buyButton;
    private FrameLayout buyButtonFrame;

    /**
     * Opens the page for one package; onCreate reads the id back under the same "packageId" key.
     */
    public static void startSpecialColumnDetailActivity(Context context, long packageId) {
        Intent intent = new Intent(context, SpecialColumnDetailActivity.class);
        intent.putExtra("packageId", packageId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: views and adapter are bound before the series request goes out, packageId
        // is read before it is sent, and the super-free request comes last because its callback
        // only rebinds once seriesDetail exists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_column);
        stateView = new PageStateHelper(this, new EmptyView.EmptyViewClickListener() {

            @Override
            public void onEmptyViewClick(View view) {
                // Only the refresh area retries: it shows loading again and re-requests the series
                // detail, whose 101 or 102 message replaces the loading state.
                if (view.getId() == R.id.empty_ll_refresh_layout) {
                    if (stateView != null) {
                        stateView.showLoading();
                    }
                    animatePointCountOut();
                }
            }
        });
        stateView.init();
        schedulePointCountHide();
        // Falls back to -1 when the extra is missing; animatePointCountOut sends this value as the
        // series id.
        packageId = getIntent().getLongExtra("packageId", -1);
        animatePointCountOut();
        createPlayerWindow();
        cancelPointCountHide();
    }

    /**
     * Whether the page has been resumed at least once.
     */
    private boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Read by the series-detail callback to decide whether it must track the first visit
        // itself.
        resumed = true;
        // Together with the series callback, the first visit is tracked once: if data arrives
        // before the first resume, this branch tracks it on resume; if it arrives after, the
        // callback tracks it because seriesDetail was still null. Later resumes track again here.
        if (seriesDetail != null) {
            try {
                JSONObject properties = new JSONObject();
                properties.put("series_name", seriesDetail.title);
                SensorsDataAPI.sharedInstance().track("visitSeries", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered by createPlayerWindow in onCreate; the two calls
        // must stay paired, since Android throws IllegalArgumentException when unregistering a
        // receiver that is not registered.
        animatePointCountIn();
        if (EmptyUtils.isNotEmpty(stateView)) {
            stateView.dismiss();
            stateView.release();
            stateView = null;
        }
        CacheCleaner.clear();
        SuperFreeSelectDialog.dismissDialog();
        // Videos are released only when the playing view belongs to this page's album and reports
        // a releasable state, so playback started elsewhere is left alone.
        if (JdxkVideoCacheManager.currentVideoView != null) {
            if (JdxkVideoCacheManager.currentVideoView.isInAlbum(contentLayout.albumId)
                    && JdxkVideoCacheManager.currentVideoView.isCanReleaseState()) {
                JdxkVideoView.releaseAllVideos();
            }
        }
        CompoentMediaManager.getInstance().stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (JdxkVideoCacheManager.currentVideoView != null) {
            // Pauses playback only for a video of this page's album.
            if (JdxkVideoCacheManager.currentVideoView.isInAlbum(contentLayout.albumId)) {
                JdxkVideoView.autoPause();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // When JdxkVideoView.backPress returns true the press is consumed and the activity stays
        // open.
        if (JdxkVideoView.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Reference y for direction detection; reset on each ACTION_DOWN and moved forward only after
     * a move beyond the touch slop.
     */
    private float lastTouchY = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            lastTouchY = event.getY();
        } else if (action == MotionEvent.ACTION_MOVE) {
            checkScrollDirection(event.getY());
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Reports the scroll direction once the finger moved beyond the touch slop.
     *
     * @param nowY y axis.
     */
    private void checkScrollDirection(float nowY) {
        float slop = ViewConfiguration.get(this).getScaledTouchSlop();
        // Example: slop 24px, down at y=500, move to 470: the difference 30 exceeds 24 and
        // lastTouchY is larger, so onScrollUp runs and the reference becomes 470; a further move
        // to 480 stays within the slop and is ignored.
        if (Math.abs(nowY - lastTouchY) > slop) {
            if (lastTouchY > nowY) {
                onScrollUp();
            } else if (lastTouchY < nowY) {
                onScrollDown();
            }
            lastTouchY = nowY;
        }
    }

    @Override
    public int[] getMinMargins() {
        // Returns the field itself, so callers see the index 1 value that animatePointCountToEdge
        // sets: 0 when bought, 65dp otherwise.
        return minMargins;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // 101: series detail is stored; rebuild the page, then switch from loading to content.
            case 101:
                animatePointCountToEdge();
                if (stateView != null) {
                    stateView.showContent();
                }
                break;
            // 102: series request failed; only the error state is shown, msg.obj is not read.
            case 102:
                if (stateView != null) {
                    stateView.showError();
                }
                break;
            // 103: order created. A free order records the "PACKAGE_" plus id access key and saves
            // it; a paid one opens PayActivity with the order and package fields, taking the
            // teacher name from the first album's author.
            case 103:
                if (commonPopUp != null) {
                    commonPopUp.dismiss();
                }

                if (orderInfo.isFree) {
                    AccessManager.getInstance().addAccess("PACKAGE_" + currentPackage.id);
                    AccessManager.getInstance().save();
                } else {
                    Intent it = new Intent(this, PayActivity.class);
                    it.putExtra("order", orderInfo);
                    it.putExtra("itemType", "PACKAGE");
                    it.putExtra("itemPrice", currentPackage.price);
                    it.putExtra("itemId", currentPackage.id);
                    it.putExtra("title", currentPackage.title);
                    it.putExtra("teacherName", currentPackage.albums[0].author);
                    startActivity(it);
                }
                break;
            // 104: order failed; shows the text requestOrder put into msg.obj.
            case 104:
                if (commonPopUp != null) {
                    commonPopUp.dismiss();
                }
                String errorString = (String) msg.obj;
                T.showShort(this, errorString);
                break;
            // 105: sales feature arrived. After one second the share-reduce view is shown only for
            // a paid package without its own share discount when the feature offers a positive
            // discount, converted from cents to yuan for display.
            case 105:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (currentPackage.price > 0 && currentPackage.shareDiscount <= 0) {
                            if (salesFeature != null && salesFeature.shareDiscount != null && salesFeature.shareDiscount
                                    .discount > 0) {
                                shareActivitiesView.setReduceAmount(CommonUtils.centsToYuan((double) salesFeature.shareDiscount.discount));
                                shareActivitiesView.setState(1);
                                shareActivitiesView.show();
                            }
                        }
                    }
                }, 1000);
                break;
            default:
                break;
        }
    }

    private ImageView superFreeIcon;

    /**
     * Binds all page data from seriesDetail and superFreeInfo; called from message 101, the
     * super-free callback and the purchase broadcast, so every step sets both visible and hidden
     * states.
     */
    private void animatePointCountToEdge() {
        // Only the first package is used; all later code in this method reads currentPackage.
        currentPackage = seriesDetail.packages[0];
        // The sales feature is fetched once for an unbought package, and its result re-enters
        // through message 105 rather than here. The else branch sees a null salesFeature only for
        // a bought package, where !hasBought short-circuits before salesFeature is read; when the
        // discount condition holds the share view keeps whatever state 105 gave it.
        if (salesFeature == null && !currentPackage.hasBought) {
            requestSalesFeature();
        } else {
            if (!currentPackage.hasBought && salesFeature.shareDiscount != null && salesFeature.shareDiscount
                    .discount > 0 && currentPackage.shareDiscount <= 0) {
            } else {
                shareActivitiesView.hide();
            }
        }
        // Bought or free packages hide the coupon view; otherwise it is left to the 10-second
        // check in the series callback.
        if (!(currentPackage.hasBought || currentPackage.price <= 0)) {
        } else {
            couponPromotView.setVisibility(View.GONE);
        }
        contentLayout.setPageItems(seriesDetail.items);
        if (seriesDetail.items != null && seriesDetail.items.length > 0) {
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.GONE);
        }

        // Gives each album a 1-based position and the total; for 3 albums the positions are 1, 2,
        // 3, each with total 3.
        for (int i = 0; i < currentPackage.albums.length; i++) {
            currentPackage.albums[i].setPosition(i + 1);
            currentPackage.albums[i].setTotal(currentPackage.albums.length);
        }
        adapter.setAlbums(currentPackage.albums);
        adapter.setSourceId(seriesDetail.id);
        adapter.setSourceType(currentPackage.id);
        // Re-run after the albums are set; the call in schedulePointCountHide ran on an empty
        // adapter.
        CommonUtils.setListViewHeightByChildren(albumListView);

        titleNameView.setText(currentPackage.title);
        titleDescView.setText(currentPackage.desc);

        // The super-free icon sends a user without a saved login token to the login page and
        // otherwise opens the selection dialog with the current super-free info.
        if (superFreeInfo != null && superFreeInfo.enable) {
            superFreeIcon.setVisibility(View.VISIBLE);
            superFreeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login", "token", ""))) {
                        Intent intent = new Intent(SpecialColumnDetailActivity.this, LoginFirstActivity.class);
                        startActivity(intent);
                    } else {
                        new SuperFreeSelectDialog(SpecialColumnDetailActivity.this, superFreeInfo).showDialog();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            superFreeIcon.setVisibility(View.GONE);
        }

        // Bought: list mode 0, no super-free icon, no buy bar, and no reserved margin.
        if (currentPackage.hasBought) {
            adapter.setMode(0);
            superFreeIcon.setVisibility(View.GONE);
            buyButtonFrame.setVisibility(View.GONE);
            minMargins[1] = 0;
        } else {
            // Adapter mode: a logged-out user with super-free info gets 0; an unexpired super-free
            // gets 1; an expired one with a positive expireDate gets 2; everything else, including
            // a null hasExpired, gets 0.
            if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login", "token", ""))
                    && superFreeInfo != null) {
                adapter.setMode(0);
            } else if (superFreeInfo != null && superFreeInfo.hasExpired != null && !superFreeInfo.hasExpired) {
                adapter.setMode(1);
            } else if (superFreeInfo != null && superFreeInfo.hasExpired != null && superFreeInfo.hasExpired &&
                    superFreeInfo.expireDate > 0) {
                adapter.setMode(2);
            } else {
                adapter.setMode(0);
            }
            // Reserves 65dp in minMargins[1] while the buy bar is visible.
            minMargins[1] = CommonUtils.dp2px(65.0F);

            buyButtonFrame.setVisibility(View.VISIBLE);
            String text2 = "";
            // Savings suffix, e.g. price 3990 and original 9900: 3990*100/9900 = 40.30, 100 -
            // 40.30 = 59.69, cast to 59, giving " 节省59%"; when the price is not below the original
            // the percent is not positive and no suffix is added.
            if (currentPackage.originalPrice > 0) {
                long percent = (int) (100.0F - currentPackage.price * 100.0F / currentPackage.originalPrice);
                if (percent > 0) {
                    text2 = " 节省" + percent + "%";
                }
            }
            // A price of zero or less shows the free label; otherwise the yuan price plus buy
            // text, with the savings suffix appended.
            if (currentPackage.price <= 0) {
                buyButton.setText("免费");
            } else {
                SpannableStringBuilder ssb = new SpannableStringBuilder();
                String buyText = "¥" + CommonUtils.centsToYuan((double) currentPackage.price) + " 一键购买";
                ssb.append(buyText);
                int buyTextLengh = ssb.length();
                int priceSize = (int) getResources().getDimension(R.dimen.size_12sp);
                AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(priceSize);
                ForegroundColorSpan orangeSpan = new ForegroundColorSpan(Color.parseColor("#ffd1b3"));
                ssb.append(text2);
                // Both spans cover only the suffix, from the end of the buy text to the end; an
                // empty suffix gives an empty range.
                ssb.setSpan(sizeSpan, buyTextLengh, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(orangeSpan, buyTextLengh, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                buyButton.setText(ssb);
            }
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Without a saved login token the user is sent to login; with one, an order is
                    // requested and its result handled by messages 103 and 104.
                    String token = PreferenceHelper.getInstance().getString("last_login", "token", "");
                    if (TextUtils.isEmpty(token) || token.length() <= 0) {
                        Intent intent = new Intent(SpecialColumnDetailActivity.this, LoginFirstActivity.class);
                        startActivity(intent);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    } else {
                        requestOrder();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }
            });
        }

        layoutPlayWindow();
    }

    /**
     * 分享成功后领取分享减免，成功后重新加载专栏.
     */
    private void requestSettingPermission() {
        BaseJsonRequestData data = new BaseJsonRequestData() {
            @Override
            public Class<?> getResponseDataClass() {
                return BaseResponseData.class;
            }
        };
        // The request is added inside the try, so a failure while building the JSON body leaves
        // nothing sent.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("itemId", currentPackage.id);
            jsonObject.put("itemType", "PACKAGE");
            data.jsonObject = jsonObject;
            addJsonRequest(ApiClient.getInstance()
                    .shareDiscount(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
                        @Override
                        public void onResponse(BaseRequestData request, int status, String message, BaseResponse
                                <BaseResponseData> response) {
                            // Only status 0 has an effect: the series detail is reloaded on the
                            // main thread and its 101 message rebuilds the page from the fresh
                            // response; other statuses are ignored.
                            if (0 == status) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        animatePointCountOut();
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
     * Asks for the package's sales feature; a missing response or data is dropped, leaving
     * salesFeature null so the next rebuild of an unbought package asks again.
     */
    private void requestSalesFeature() {
        GetOrderSalesFeatureData data = new GetOrderSalesFeatureData();
        data.itemType = "PACKAGE";
        data.itemId = currentPackage.id;
        addRequest(ApiClient.getInstance().getSalesFeature(data, new BaseRequest.BaseResponseListener<GetOrderSalesFeatureData.OrderSalesFeatureBean>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String message, BaseResponse<GetOrderSalesFeatureData
                    .OrderSalesFeatureBean> response) {
                if (null == response || null == response.data) {
                    return;
                }
                salesFeature = response.data;
                handler.sendEmptyMessage(105);
            }
        }));
    }

    private void requestOrder() {
        // The loading popup is dismissed by message 103 or 104 once the order request answers.
        commonPopUp.showLoading();
        OrdersUnionData data = new OrdersUnionData();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("itemId", currentPackage.id);
            jsonObject.put("itemType", "PACKAGE");
            data.jsonObject = jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }

        addJsonRequest(ApiClient.getInstance().ordersUnion(data, new BaseRequest.BaseResponseListener<OrdersUnionData
                .OrdersUnionResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String message, BaseResponse<OrdersUnionData
                    .OrdersUnionResponse> response) {
                // A non-zero status or missing data goes to 104, carrying the server message, or
                // "加载失败" when it is null or empty.
                if (0 == status && response.data != null) {
                    orderInfo = response.data;
                    handler.sendEmptyMessage(103);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.obj = (message == null || message.length() <= 0) ? "加载失败" : message;
                    msg.what = 104;
                    handler.sendMessage(msg);
                }
            }
        }));
    }

    /**
     * Index 1 is the only entry changed in this class; index 0 stays 0.
     */
    private int[] minMargins = {0, 0};
    private ShareActivitiesView shareActivitiesView;
    private CouponPromotView couponPromotView;

    /**
     * Reacts to app-wide broadcasts registered in createPlayerWindow for as long as the activity
     * lives.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welrovex.jdxk.refreshbought".equals(intent.getAction())) {
                // A purchase of this package marks the package and each of its albums bought
                // locally and rebuilds without reloading; it is ignored before the first bind,
                // while currentPackage is null, or for another package id.
                if (currentPackage != null && intent.getLongExtra("PACKAGE", -1) == currentPackage.id) {
                    seriesDetail.packages[0].hasBought = true;
                    for (int i = 0; i < seriesDetail.packages[0].albums.length; i++) {
                        seriesDetail.packages[0].albums[i].hasBought = true;
                    }
                    animatePointCountToEdge();
                }
            } else if ("com.welrovex.jdxk.changeuser".equals(intent.getAction())) {
                // A user change reloads both the series detail and the super-free info.
                animatePointCountOut();
                cancelPointCountHide();
            } else if ("com.welrovex.jdxk.usenewsuperfree".equals(intent.getAction())) {
                // A newly used super-free reloads only the super-free info; its callback rebinds
                // if the detail is already loaded.
                cancelPointCountHide();
            } else if ("com.welrovex.jdxk.sharesuccess".equals(intent.getAction())
                    && currentPackage != null && currentPackage.id == ShareHelper.courseId
                    && salesFeature != null
                    && salesFeature.shareDiscount != null
                    && salesFeature.shareDiscount.discount > 0
                    && currentPackage.shareDiscount <= 0) {
                requestSettingPermission();
            }
        }
    }

    private void createPlayerWindow() {
        // Listens for four actions; animatePointCountIn in onDestroy is the matching unregister.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovex.jdxk.refreshbought");
        filter.addAction("com.welrovex.jdxk.changeuser");
        filter.addAction("com.welrovex.jdxk.usenewsuperfree");
        filter.addAction("com.welrovex.jdxk.sharesuccess");
        registerReceiver(refreshReceiver, filter);
    }

    private void animatePointCountIn() {
        unregisterReceiver(refreshReceiver);
    }

    private void schedulePointCountHide() {
        // Gradient backgrounds for the top and bottom edges, built from the same two colours in
        // opposite order.
        ShaderDrawable drawable = new ShaderDrawable(Color.parseColor("#E1E3E5"), Color.parseColor
                ("#00F3F5F7"), 0);
        findViewById(R.id.shader_compoent).setBackgroundDrawable(drawable);
        drawable = new ShaderDrawable(Color.parseColor("#00F3F5F7"), Color.parseColor
                ("#E1E3E5"), 0);
        findViewById(R.id.shader_bottom).setBackgroundDrawable(drawable);
        findViewById(R.id.title_right).setVisibility(View.VISIBLE);
        findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The share button does nothing until the series detail has loaded.
                if (seriesDetail != null) {
                    // 大于0表示分享后可获得减免，需要先登录.
                    int shuangKongDiscount = 0;
                    // Example: a paid package whose sales feature offers 500 cents gets 500, and a
                    // logged-out user is sent to login first; a free package with no own share
                    // discount is forced back to 0.
                    if (seriesDetail.packages[0].price > 0 && salesFeature != null && salesFeature.shareDiscount !=
                            null && salesFeature.shareDiscount.discount > 0) {
                        shuangKongDiscount = salesFeature.shareDiscount.discount;
                    }
                    if (seriesDetail.packages[0].price == 0 && seriesDetail.packages[0].shareDiscount <= 0) {
                        shuangKongDiscount = 0;
                    }
                    if (shuangKongDiscount > 0 && TextUtils.isEmpty(PreferenceHelper.getInstance().getString(
                            "last_login", "token", ""))) {
                        LoginFirstActivity.startLoginFirstActivity(SpecialColumnDetailActivity.this);
                    } else {
                        ShareHelper shareHelper = new ShareHelper(SpecialColumnDetailActivity.this, 2,
                                seriesDetail.coverUrl,
                                seriesDetail.shareTitle,
                                seriesDetail.id, seriesDetail.shareDesc, seriesDetail.title,
                                currentPackage.title);
                        // Passes the reward available through sharing and the package's own share
                        // discount.
                        shareHelper.setReward(shuangKongDiscount, seriesDetail.packages[0].shareDiscount);
                        shareHelper.show();
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        titleNameView = (TextView) findViewById(R.id.tv_title_name);
        titleDescView = (TextView) findViewById(R.id.tv_title_desc);
        albumListView = (ListView) findViewById(R.id.list_special_column);
        contentLayout = (SimpleCompoentLayoutWithoutScrollFullImageWidth) findViewById(R.id.layout_special_column);
        buyButton = (TextView) findViewById(R.id.tv_btn);
        buyButtonFrame = (FrameLayout) findViewById(R.id.frame_btn);
        superFreeIcon = (ImageView) findViewById(R.id.asc_iv_superfree);

        // The adapter is attached empty here; animatePointCountToEdge fills it.
        adapter = new AlbumDetailAdapter(this);
        albumListView.setAdapter(adapter);
        CommonUtils.setListViewHeightByChildren(albumListView);

        shareActivitiesView = (ShareActivitiesView) findViewById(R.id.asc_share_reduce);
        couponPromotView = (CouponPromotView) findViewById(R.id.asc_coupon_promot);
    }

    private void cancelPointCountHide() {
        // Requests super-free info; on success it is stored and the page rebinds only if the
        // detail is already loaded, otherwise message 101 picks it up later. Failures are ignored,
        // keeping the previous value.
        addRequest(ApiClient.getInstance().getSuperFree(new SuperFreeData(), new BaseRequest.BaseResponseListener<SuperFreeData.SuperFreeResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String message, BaseResponse
                    <SuperFreeData.SuperFreeResponse> response) {
                if (0 == status && response.data != null) {
                    superFreeInfo = response.data;
                    if (seriesDetail != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                animatePointCountToEdge();
                            }
                        });
                    }
                }
            }
        }));
    }

    private void animatePointCountOut() {
        // Loads the series detail for packageId; the result is handled by messages 101 or 102.
        GetSeriesData data = new GetSeriesData();
        data.seriesId = packageId;
        addRequest(ApiClient.getInstance().getSeries(data, new BaseRequest.BaseResponseListener<GetSeriesData.SeriesDetialResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int status, String message, final BaseResponse
                    <GetSeriesData.SeriesDetialResponse> response) {
                if (0 == status) {
                    // First load while already resumed: schedules the coupon check and tracks the
                    // visit, which onResume skipped because seriesDetail was still null.
                    if (resumed) {
                        if (seriesDetail == null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //浏览页面10秒后判断显示立减卡
                                    couponPromotView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Ten seconds later the coupon view is shown only for
                                            // a paid, unbought first package with a positive
                                            // coupon count, judged from the response captured at
                                            // load time.
                                            if (response.data.packages[0].price > 0 && response.data.packages[0].couponCount > 0 && !response.data.packages[0].hasBought) {
                                                couponPromotView.setCouponCount(response.data.packages[0].couponCount);
                                                couponPromotView.show();
                                            }
                                        }
                                    }, 10 * 1000);
                                    try {
                                        JSONObject properties = new JSONObject();
                                        properties.put("series_name", response.data.title);
                                        SensorsDataAPI.sharedInstance().track("visitSeries", properties);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                    // Stored whether or not the page has resumed; message 101 then binds it.
                    seriesDetail = response.data;
                    handler.sendEmptyMessage(101);
                } else {
                    // The message text or its fallback goes into msg.obj, though message 102 only
                    // switches to the error state.
                    Message msg = handler.obtainMessage();
                    msg.what = 102;
                    msg.obj = message;
                    if (message == null || message.length() <= 0) {
                        msg.obj = "加载失败";
                    }
                    handler.sendMessage(msg);
                }
            }
        }));
    }
}
