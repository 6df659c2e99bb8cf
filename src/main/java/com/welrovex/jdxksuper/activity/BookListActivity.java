/*
 * Shows a screen listing a column of books with a membership header, fetched from the server in
 * one column-detail request. onCreate builds the title bar, header and footer, then starts the
 * request, whose callback stores the response in columnDetail and signals mHandler with message
 * 1001 on success or 1002 on failure. onLoadSuccess fills the adapter and calls updateVipState,
 * which redraws the membership header from columnDetail.vip. A broadcast receiver, registered in
 * onCreate and unregistered in onDestroy, re-fetches only the membership part and redraws the
 * header.
 */
package com.welrovex.jdxksuper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.BookListAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.helper.PressEffectListener;
import com.welrovex.jdxksuper.global.PageStateHelper;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetColumnDetailData;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.net.data.GetMyBookVipData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.selectRound.CircleImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 好书列表
 */

public class BookListActivity extends BaseLoadListActivity {

    private BookListAdapter adapter;
    private CircleImageView coverImage;

    private View headerView;
    private TextView expiryDate;
    private TextView inviteText;

    /**
     * Latest column response; null until the first successful request, and its vip field is later
     * replaced by requestVipInfo.
     */
    private GetColumnDetailData.GetBookColumnResponse columnDetail;
    private PageStateHelper pageState;
    /**
     * Book ids in the same order as columnDetail.items, rebuilt on each successful load and handed
     * to the adapter.
     */
    private long[] itemIds;

    private TextView titleText;
    private ImageView vipStateIcon;
    private View shadowTop;
    private View shadowBottom;
    private RelativeLayout titleBar;
    /**
     * Created with the activity so the same instance is both registered and unregistered.
     */
    private RefreshReceiver refreshReceiver=new RefreshReceiver();
    private TextView leftText;
    private ImageView leftIcon;

    /**
     * Starts this screen; the slide-in animation is applied only when the caller is an
     * AppCompatActivity, because overridePendingTransition needs an activity.
     */
    public static void startBookIndexActivity(Context context) {
        Intent intent = new Intent(context, BookListActivity.class);
        context.startActivity(intent);
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).overridePendingTransition(R.anim.right_in, R.anim.anim_no_anim);
        }
    }

    @Override
    public void onBackPressed() {
        // The exit animation must be set right after finish so it replaces the default transition.
        finish();
        overridePendingTransition(R.anim.anim_no_anim, R.anim.left_in);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        titleBar = (RelativeLayout) findViewById(R.id.abi_rl_title);

        coverImage = (CircleImageView) findViewById(R.id.abi_iv_cover);
        // Launcher icon is a placeholder until updateVipState loads the member avatar.
        coverImage.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.ic_launcher));
        coverImage.setOnTouchListener(new PressEffectListener());
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Clicks can arrive before the column response, so nothing opens until
                // columnDetail exists; updateVipState later replaces this listener.
                if (columnDetail != null) {
                    RechargeBookVipActivity.actionToBookVipActivity(BookListActivity.this, columnDetail.vip);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        shadowTop = findViewById(R.id.shadow_top);
        shadowBottom = findViewById(R.id.shadow_bottom);
        // Two gradients with start and end colors swapped, so the top and bottom shadow strips
        // fade in opposite directions.
        ShaderDrawable topShaderDrawable = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        final ShaderDrawable bottomShaderDrawable = new ShaderDrawable(Color.parseColor("#0015213C"), Color.parseColor("#0615213C"), 0);
        shadowTop.setBackgroundDrawable(topShaderDrawable);
        shadowBottom.setBackgroundDrawable(bottomShaderDrawable);

        vipStateIcon=(ImageView)findViewById(R.id.abi_iv_vip_state);
        vipStateIcon.setOnTouchListener(new PressEffectListener());
        leftIcon=(ImageView)findViewById(R.id.title_left_icon);
        leftText=(TextView)findViewById(R.id.title_left_text);
        titleText = (TextView)findViewById(R.id.title_text);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Intent intent=new Intent(BookListActivity.this,SearchActivity.class);
                startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        RoundCornerDrawable drawable = new RoundCornerDrawable(Color.parseColor("#f3f5f7"));
        titleText.setBackgroundDrawable(drawable);

        // The empty-view callback retries only for the refresh layout; other views in the empty
        // view are ignored.
        pageState=new PageStateHelper(this, new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                if(view.getId()==R.id.empty_ll_refresh_layout) {
                    if (null != pageState)
                        pageState.showLoading();
                    requestColumnDetail();
                }
            }
        });
        pageState.init();

        // The list view must exist before initHeader adds header and footer, and those are added
        // before setAdapter as older ListView versions require.
        initListView();
        initHeader();
        // The request starts before the adapter is built; onLoadSuccess reads adapter, so the
        // result is expected to be delivered through mHandler after onCreate returns.
        requestColumnDetail();
        adapter=new BookListAdapter();
        listView.setAdapter(adapter);
        registerRefreshReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventTracker.trackPageView("会员专区",null,null);
    }

    /**
     * Inflates the membership header and the bottom footer into the list; the expiry row, divider
     * and invite text found here are shown or hidden later by updateVipState.
     */
    private void initHeader() {
        headerView = LayoutInflater.from(this).inflate(R.layout.header_book_list, null);
        expiryDate = (TextView) headerView.findViewById(R.id.hbil_tv_vip_expiry_date);
        AbsListView.LayoutParams abl=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT);
        headerView.setLayoutParams(abl);
        listView.addHeaderView(headerView);
        RelativeLayout expiryLayout = (RelativeLayout) headerView.findViewById(R.id.hbil_rl_expiry);
        RoundCornerDrawable expiryDrawable = new RoundCornerDrawable(Color.parseColor("#FFF8EB"));
        expiryDrawable.setType(0);
        expiryDrawable.setStrokeWidth(1);
        expiryDrawable.setStrokeColor(Color.parseColor("#1A3B2F00"));
        expiryDrawable.setCorner(CommonUtils.dp2px(8.0F));
        expiryLayout.setBackground(expiryDrawable);
        inviteText = (TextView) headerView.findViewById(R.id.hbil_tv_vip_invite);
        inviteText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                EventTracker.trackEvent("听好书", "到期提醒");
                // Passes -1L as the id argument to the share screen.
                ShareReadBookActivity.startShareReadBookActivity(BookListActivity.this, -1L);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        headerView.findViewById(R.id.hbil_tv_vip_renewal).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (columnDetail != null) {
                    RechargeBookVipActivity.actionToBookVipActivity(BookListActivity.this, columnDetail.vip);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        View footView= LayoutInflater.from(this).inflate(R.layout.bottom_dixian_footer,null);
        footView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,AbsListView.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footView);
    }

    /**
     * Requests the "book" column; code 0 stores response.data and sends 1001, any other code sends
     * 1002, leaving any earlier columnDetail untouched.
     */
    private void requestColumnDetail() {
        GetColumnDetailData data = new GetColumnDetailData();
        data.type = "book";
        addRequest(ApiClient.getInstance().getColumnDetail(data, new BaseRequest.BaseResponseListener<GetColumnDetailData.GetBookColumnResponse>() {
            @Override
            public void onResponse(BaseRequestData data, int code, String msg, BaseResponse<GetColumnDetailData.GetBookColumnResponse> response) {
                if (code == 0) {
                    columnDetail = response.data;
                    mHandler.sendEmptyMessage(1001);
                } else {
                    mHandler.sendEmptyMessage(1002);
                }
            }
        }));

    }

    private void registerRefreshReceiver(){
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction("com.welrovex.jdxk.refreshbought");
        registerReceiver(refreshReceiver,intentFilter);
    }

    private void unregisterRefreshReceiver(){
        unregisterReceiver(refreshReceiver);
    }


    @Override
    public void onLoadSuccess(Message msg) {
        super.onLoadSuccess(msg);
        // Assumes items is non-null; for items with ids 5, 9, 12 this builds itemIds {5, 9, 12}.
        itemIds = new long[columnDetail.items.size()];
        for (int i = 0; i < columnDetail.items.size(); i++) {
            GetHomePageData.HomePageData.BookBean.BookBeanItem newElem = columnDetail.items.get(i);
            itemIds[i] = newElem.id;
        }
        adapter.setBooks(columnDetail.items);
        adapter.setBookIds(itemIds);
        updateVipState();
        if (null != pageState)
            pageState.showContent();
    }

    /**
     * Redraws the header from columnDetail.vip; when vip is null the expiry row, icon and avatar
     * stay as they were and only the invite text is hidden.
     */
    private void updateVipState() {
        // Pattern formats using the device's default time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (columnDetail.vip != null) {
            // Active membership enables play-all in the adapter and picks between a date line and
            // a server tip.
            if (!columnDetail.vip.hasExpired) {
                adapter.setPlayAll(true);
                vipStateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_book_vip_light));
                // With no tip the expiry row and divider are hidden, yet the date text is still
                // set, so it is ready if a later redraw shows the row.
                if (TextUtils.isEmpty(columnDetail.vip.tips)) {
                    headerView.findViewById(R.id.hbil_rl_expiry).setVisibility(View.GONE);
                    headerView.findViewById(R.id.hbil_iv_vip_divider).setVisibility(View.GONE);

                    expiryDate.setTextColor(Color.parseColor("#FF9C8967"));
                    // expireDate is treated as epoch milliseconds, giving text such as "2024-03-01
                    // 到期".
                    expiryDate.setText(dateFormat.format(new Date(columnDetail.vip.expireDate)) + " 到期");
                }else {
                    expiryDate.setTextColor(Color.parseColor("#FF9C8967"));
                    expiryDate.setText(columnDetail.vip.tips);
                    headerView.findViewById(R.id.hbil_rl_expiry).setVisibility(View.VISIBLE);
                    headerView.findViewById(R.id.hbil_iv_vip_divider).setVisibility(View.VISIBLE);
                }
            } else {
                headerView.findViewById(R.id.hbil_rl_expiry).setVisibility(View.VISIBLE);
                headerView.findViewById(R.id.hbil_iv_vip_divider).setVisibility(View.VISIBLE);
                adapter.setPlayAll(false);
                vipStateIcon.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.icon_book_vip_dark));
                expiryDate.setTextColor(Color.parseColor("#FFFF4421"));
                expiryDate.setText("会员已到期");
            }
        }
        // Invite text appears only for a positive day count; days 7 yields the message with 7
        // inserted, while 0 or a missing inviteVip hides it.
        if (columnDetail.vip != null && columnDetail.vip.inviteVip != null && columnDetail.vip.inviteVip.days>0) {
                inviteText.setVisibility(View.VISIBLE);
                inviteText.setText("邀请好友，免费获得" + columnDetail.vip.inviteVip.days + "天会员");
        }else {
            inviteText.setVisibility(View.GONE);
        }

        if (columnDetail.vip!=null){
            // Glide is not started for an activity that is no longer alive.
            if (CommonUtils.isActivityAlive(this)) {
                Glide.with(this).load(columnDetail.vip.avatar).into(coverImage);
            }
            // Replaces the onCreate listener; no null check is needed since this branch runs only
            // when columnDetail and vip exist.
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    RechargeBookVipActivity.actionToBookVipActivity(BookListActivity.this, columnDetail.vip);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    @Override
    public void updatMetaChange() {
        super.updatMetaChange();
        // Clears the adapter's loaded markers when the base class reports a metadata change,
        // guarding against a null adapter.
        if (EmptyUtils.isNotEmpty(adapter)) {
            adapter.resetLoaded();
        }
    }

    @Override
    public void onLoadFailed(Message msg) {
        super.onLoadFailed(msg);
        // pageState is nulled in onDestroy, so a late failure only skips the error view.
        if (null != pageState)
            pageState.showError();
    }

    @Override
    protected boolean isRefreshEnabled() {
        // Turns off the base class's pull-to-refresh for this screen.
        return false;
    }

    @Override
    public boolean pointCountNeedShow() {
        // Base-class hook, answered true for this screen.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerRefreshReceiver in onCreate; unregistering without a prior
        // registration would throw.
        unregisterRefreshReceiver();
        if (EmptyUtils.isNotEmpty(pageState)) {
            // The helper is dismissed, released and nulled so later callbacks see null and skip
            // their page-state updates.
            pageState.dismiss();
            pageState.release();
            pageState=null;
        }
    }

    /**
     * Reacts only to the purchase-refresh action whose BOOKVIP extra is positive; a missing extra
     * defaults to -1L and, like 0, is ignored.
     */
    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.welrovex.jdxk.refreshbought".equals(intent.getAction())){
                if(intent.getLongExtra("BOOKVIP",-1L)>0)
                    requestVipInfo();
            }
        }
    }

    /**
     * Refreshes only the membership data; the result is dropped unless the code is 0, data is
     * present and a column response already exists.
     */
    private void requestVipInfo() {
        addRequest(ApiClient.getInstance().getMyBookVip(new GetMyBookVipData(), new BaseRequest.BaseResponseListener<BookVip>() {
            @Override
            public void onResponse(BaseRequestData data, int code, String msg, BaseResponse<BookVip> response) {
                if(code == 0 && response.data != null && columnDetail != null){
                    columnDetail.vip = response.data;
                    // The header redraw runs through mHandler rather than directly inside the
                    // network callback.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            updateVipState();
                        }
                    });
                }
            }
        }));
    }
}
