/*
 * Shows the user's audiobook membership status and lets them buy a membership plan. onCreate binds
 * the views, shows the BookVip passed in the intent, registers a receiver for the refresh-bought
 * broadcast and then fetches the membership from the server, which rebinds the screen through the
 * handler. Plans are drawn as equal-width tiles in priceContainer with one selected index. The pay
 * button creates an order for the selected plan, and the result reaches handleMessage as code 103
 * or 104, which either grants free access locally or opens PayActivity. The receiver is
 * unregistered again in onDestroy.
 */
package com.welrovex.jdxksuper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.bean.BookVip.OrderItem;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetMyBookVipData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData.OrdersUnionResponse;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.welrovex.jdxksuper.widget.CustomScrollView;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import org.json.JSONObject;

public class RechargeBookVipActivity extends BaseActivity implements MessageCallback {

    /**
     * Membership being shown. It comes first from the intent extra and is replaced by each
     * successful getMyBookVip response; while it is null, cancelPointCountHide binds nothing.
     */
    private BookVip bookVip;
    private RoundedImageView avatar;
    private TextView vipName;
    private TextView vipState;
    private RoundedImageView vipIcon;
    private TextView pointsText;
    private LinearLayout pointsLayout;
    private CustomScrollView scrollView;
    private LinearLayout priceContainer;
    private ImageView benefitImage;
    private TextView payButton;
    private RoundedImageView inviteBanner;
    /**
     * Order returned by ordersUnion, stored before code 103 is sent so that handleMessage can read
     * it.
     */
    private OrdersUnionResponse orderResponse;
    /**
     * Plans from bookVip.items whose price is above -1; its indexes match both the child order in
     * priceContainer and the tags on the tiles.
     */
    private ArrayList<OrderItem> orderItems;
    /**
     * Index into orderItems of the highlighted plan, used by the pay button; each bind sets it to
     * the last 365-day plan, and without one it keeps its previous value (0 at start).
     */
    private int selectedIndex;
    private final RefreshBoughtReceiver refreshReceiver = new RefreshBoughtReceiver();
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    /**
     * Y of the last touch point that counted as a scroll step; move events are compared against it
     * to find the direction.
     */
    private float lastTouchY = 0;
    /**
     * Set when any plan carries points; decides whether the points entry is visible.
     */
    private boolean hasPoints = false;

    public static void actionToBookVipActivity(Context context, BookVip bookVip) {
        Intent intent = new Intent(context, RechargeBookVipActivity.class);
        intent.putExtra("vip", bookVip);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_book_vip);
        // The extra is optional; without it bookVip stays null until the server response arrives.
        if (getIntent().getSerializableExtra("vip") != null) {
            bookVip = (BookVip) getIntent().getSerializableExtra("vip");
        }
        // Views must be found and listeners set before cancelPointCountHide binds data into them;
        // the server fetch comes last so that its rebind overwrites the intent data.
        schedulePointCountHide();
        cancelPointCountHide();
        createPlayerWindow();
        animatePointCountToEdge();
    }

    @Override
    public void initStatusBar() {
        StatusBarUtils.setTranslucentStatus(this);
    }

    /**
     * Registers refreshReceiver for the refresh-bought action; animatePointCountIn unregisters it
     * in onDestroy.
     */
    private void createPlayerWindow() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovex.jdxk.refreshbought");
        registerReceiver(refreshReceiver, intentFilter);
    }

    private void animatePointCountIn() {
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        animatePointCountIn();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch passes through here before child views see it, so direction tracking does
        // not consume the event; it is always passed on to super.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            lastTouchY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            handleTouchMove(ev.getY());
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A direction is reported only once the finger has moved farther than the system touch slop
     * from lastTouchY, and then the reference point moves. Example with slop 24: starting from
     * 100, a move to 110 reports nothing, while a move to 130 calls onScrollDown (finger moving
     * down) and sets lastTouchY to 130.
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

    private void schedulePointCountHide() {
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // White background with 8dp corners for the price panel.
        RoundCornerDrawable priceDrawable = new RoundCornerDrawable(Color.WHITE);
        priceDrawable.setType(0);
        priceDrawable.setCorner(CommonUtils.dp2px(8));
        findViewById(R.id.arbv_ll_price).setBackgroundDrawable(priceDrawable);
        avatar = (RoundedImageView) findViewById(R.id.fbh_avatar);
        vipName = (TextView) findViewById(R.id.abi_tv_vip);
        vipState = (TextView) findViewById(R.id.abi_tv_vip_state);
        vipIcon = (RoundedImageView) findViewById(R.id.abi_iv_vip);
        pointsText = (TextView) findViewById(R.id.arbv_tv_points);
        pointsLayout = (LinearLayout) findViewById(R.id.arbv_iv_points_bg);
        pointsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                BookVipPointsDetailActivity.toBookVipPointsDetailActivity(
                        RechargeBookVipActivity.this, bookVip);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Top padding equal to the status bar height keeps the bar clear of the translucent status
        // bar set in initStatusBar.
        findViewById(R.id.arbv_bar_root).setPadding(0, CommonUtils.getStatusBarHeight(this), 0, 0);
        scrollView = (CustomScrollView) findViewById(R.id.arbv_scroll);
        priceContainer = (LinearLayout) findViewById(R.id.arbv_ll_kaitong);
        benefitImage = (ImageView) findViewById(R.id.arbv_iv_benefit);
        payButton = (TextView) findViewById(R.id.arbv_tv_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Orders the plan at selectedIndex; orderItems is filled only when data is bound,
                // and the button is made visible only when that list has entries.
                updatePointCountTime(orderItems.get(selectedIndex).id);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        inviteBanner = (RoundedImageView) findViewById(R.id.arbv_iv_invite);
        inviteBanner.setCornerRadius(CommonUtils.dp2px(8));
    }

    /**
     * Fills the screen from bookVip: the name and avatar saved under last_login, a gray or gold
     * status depending on hasExpired, the points, the plan tiles and the invite banner. It runs
     * again after each server fetch, so it rebuilds orderItems and the tiles from scratch.
     */
    private void cancelPointCountHide() {
        if (EmptyUtils.isEmpty(bookVip)) {
            return;
        }
        String avatarUrl = PreferenceHelper.getInstance().getString("last_login", "avatar", "");
        Glide.with(this).load(avatarUrl).into(avatar);
        String name = PreferenceHelper.getInstance().getString("last_login", "name", "");
        vipName.setText(name);
        if (bookVip.hasExpired) {
            vipName.setTextColor(Color.parseColor("#333333"));
            vipIcon.setImageResource(R.drawable.book_vip_gray);
            vipState.setTextColor(Color.parseColor("#999999"));
            vipState.setText("听好书会员已到期");
        } else {
            vipName.setTextColor(Color.parseColor("#543F0D"));
            vipIcon.setImageResource(R.drawable.book_vip_yellow);
            vipState.setTextColor(Color.parseColor("#543F0D"));
            // Expiry date formatted as year-month-day for the status line.
            String expireDate = DateUtils.formatDate(bookVip.expireDate, "yyyy-MM-dd");
            vipState.setText("会员于" + expireDate + "到期");
        }
        pointsText.setText(bookVip.points + "");
        orderItems = new ArrayList<>();
        for (OrderItem item : bookVip.items) {
            // Plans priced at -1 or lower get no tile, but the points check still looks at every
            // item.
            if (item.price > -1) {
                orderItems.add(item);
            }
            if (item.points > 0) {
                hasPoints = true;
            }
        }
        pointsLayout.setVisibility(hasPoints ? View.VISIBLE : View.GONE);
        Glide.with(this).load(bookVip.benefitUrl).into(benefitImage);

        if (EmptyUtils.isNotEmpty(orderItems)) {
            // Removes the old tiles so that a rebind does not add duplicates.
            priceContainer.removeAllViews();
            for (int i = 0; i < orderItems.size(); i++) {
                OrderItem orderItem = orderItems.get(i);
                View itemRoot = View.inflate(this, R.layout.kaitong_item, null);
                // The tile index is stored as the tag; the click handler in animatePointCountOut
                // reads it back as the new selectedIndex.
                itemRoot.setTag(i);
                // Defaults the highlight to the yearly plan; when several plans last 365 days, the
                // last one wins.
                if (orderItem.days == 365) {
                    selectedIndex = i;
                }
                // Zero width with weight 1 gives every tile an equal share of the row.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                if (i != 0) {
                    params.leftMargin = CommonUtils.dp2px(10);
                }
                priceContainer.addView(itemRoot, params);
            }
            // The tiles must exist before animatePointCountOut fills them, because it finds them
            // by child index.
            animatePointCountOut();
            payButton.setVisibility(View.VISIBLE);
        } else {
            payButton.setVisibility(View.GONE);
        }
        if (bookVip.inviteVip != null) {
            inviteBanner.setVisibility(View.VISIBLE);
            // banner spans the screen minus side margins at a 335:90 ratio
            int maxWidth = CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(20) * 2;
            // Integer arithmetic: on a 1080 px screen where dp2px(20) is 60, maxWidth is 960 and h
            // is 960 * 90 / 335 = 257.
            int h = maxWidth * 90 / 335;
            inviteBanner.getLayoutParams().height = h;
            Glide.with(this).load(bookVip.inviteVip.bannerUrl).into(inviteBanner);
            inviteBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    EventTracker.trackEvent("听好书", "会员");
                    ShareReadBookActivity.startShareReadBookActivity(RechargeBookVipActivity.this, -1);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            inviteBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Fills each tile's title, price and price per day, and marks only the tile at selectedIndex
     * as selected. A tap sets selectedIndex from the view's tag and calls this method again, which
     * moves the highlight. Price per day divides the cents price by days in floating point: 36500
     * cents over 365 days gives 100 cents before conversion.
     */
    private void animatePointCountOut() {
        if (EmptyUtils.isEmpty(orderItems)) {
            return;
        }
        for (int i = 0; i < orderItems.size(); i++) {
            OrderItem orderItem = orderItems.get(i);
            // Child i is the tile inflated for orderItems entry i in cancelPointCountHide.
            View itemRoot = priceContainer.getChildAt(i);
            View root = itemRoot.findViewById(R.id.ki_root);
            View divider = itemRoot.findViewById(R.id.ki_divider);
            TextView titleText = (TextView) itemRoot.findViewById(R.id.ki_tv_title);
            TextView priceText = (TextView) itemRoot.findViewById(R.id.ki_tv_price);
            TextView priceDayText = (TextView) itemRoot.findViewById(R.id.ki_tv_price_day);
            titleText.setText(orderItem.title);
            priceText.setText(CommonUtils.centsToYuan(orderItem.price));
            priceDayText.setText("平均每天" + CommonUtils.centsToYuan(1.0f * orderItem.price / orderItem.days) + "元");
            if (selectedIndex == i) {
                root.setSelected(true);
                divider.setSelected(true);
            } else {
                root.setSelected(false);
                divider.setSelected(false);
            }
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    selectedIndex = (int) v.getTag();
                    animatePointCountOut();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * Creates a BOOKVIP order for itemId. A result code of 0 with data stores the order and sends
     * code 103; any other result sends 104 carrying the server message for a toast.
     */
    private void updatePointCountTime(long itemId) {
        OrdersUnionData postBody = new OrdersUnionData();
        try {
            JSONObject param = new JSONObject();
            param.put("itemId", itemId);
            param.put("itemType", "BOOKVIP");
            postBody.jsonObject = param;
        } catch (Exception e) {
            e.printStackTrace();
        }
        addJsonRequest(ApiClient.getInstance().ordersUnion(postBody, new BaseRequest.BaseResponseListener<OrdersUnionResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, int resultCode, String resultMsg, BaseResponse<OrdersUnionResponse> response) {
                if (resultCode == 0 && response.data != null) {
                    orderResponse = response.data;
                    handler.sendEmptyMessage(103);
                } else {
                    Message message = handler.obtainMessage();
                    message.obj=resultMsg;
                    message.what = 104;
                    handler.sendMessage(message);
                }
            }
        }));
    }

    /**
     * Fetches the current membership. On success it replaces bookVip and reruns
     * cancelPointCountHide through the handler; any other result is ignored and the current
     * display stays.
     */
    private void animatePointCountToEdge() {
        addRequest(ApiClient.getInstance().getMyBookVip(new GetMyBookVipData(),
                new BaseRequest.BaseResponseListener<BookVip>() {
                    @Override
                    public void onResponse(BaseRequestData requestData, int resultCode, String resultMsg, BaseResponse<BookVip> response) {
                        if (resultCode == 0 && response.data != null) {
                            bookVip = response.data;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    cancelPointCountHide();
                                }
                            });
                        }
                    }
                }));
    }

    /**
     * Acts on the order codes sent by updatePointCountTime. For a free order it records access
     * under BOOKVIP_ plus the item id, saves it and tracks the purchase without opening payment;
     * otherwise PayActivity receives the order and its fields. Code 104 shows the server message.
     */
    @Override
    public void handleMessage(Message message) {
        if (message.what == 103) {
            if (orderResponse.isFree) {
                AccessManager.getInstance().addAccess("BOOKVIP_" + orderResponse.itemId);
                AccessManager.getInstance().save();
                CommonUtils.trackBuyCourse("BOOKVIP_", orderResponse.title);
            } else {
                Intent intent = new Intent(RechargeBookVipActivity.this, PayActivity.class);
                intent.putExtra("order", orderResponse);
                intent.putExtra("itemType", "BOOKVIP");
                intent.putExtra("itemPrice", orderResponse.amount);
                intent.putExtra("itemId", orderResponse.itemId);
                intent.putExtra("title", orderResponse.title);
                intent.putExtra("teacherName", orderResponse.author);
                intent.putExtra("albumType", "");
                startActivity(intent);
            }
        } else if (message.what == 104) {
            T.showShort(this, (String) message.obj);
        }
    }

    /**
     * Reacts to the refresh-bought broadcast only when it carries a positive BOOKVIP id. If no
     * active membership was loaded (bookVip null or expired), it refreshes the playlist of a
     * currently playing BOOK album. In every such case it then fetches the membership again.
     */
    private class RefreshBoughtReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welrovex.jdxk.refreshbought".equals(intent.getAction())) {
                long resId = intent.getLongExtra("BOOKVIP", -1);
                if (resId > 0) {
                    if (bookVip == null || bookVip.hasExpired) {
                        MusicInfo musicInfo = AudioPlayerManager.getCurrentMusic();
                        if (musicInfo != null && "BOOK".equals(musicInfo.albumType)) {
                            MyApplication.getInstance().refresAudioPlayerList(musicInfo.albumId);
                        }
                    }
                    animatePointCountToEdge();
                }
            }
        }
    }
}
