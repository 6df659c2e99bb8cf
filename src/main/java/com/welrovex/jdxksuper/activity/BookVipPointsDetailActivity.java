/*
 * Displays a book-VIP member's points balance and redeemable membership options in a list header,
 * and pages the member's points history in the list beneath it. onCreate reads the BookVip passed
 * by toBookVipPointsDetailActivity, builds the header through bindPoints and requests page 1. Load
 * responses are posted to mHandler as message codes, and onLoadSuccess appends the fetched
 * pointsList to the adapter. Tapping the pay button redeems the selected option through
 * exchangeItem, whose result comes back through handleMessage. A refresh broadcast reloads the
 * history and rebinds the header, keeping a selection the balance still covers.
 */
package com.welrovex.jdxksuper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.VipPointsAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.bean.BookVipPoints;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.BaseJsonRequestData;
import com.welrovex.jdxksuper.net.data.GetBookVipPointsDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BookVipPointsDetailActivity extends BaseLoadListActivity {
    private VipPointsAdapter adapter;
    private GetBookVipPointsDetailData pointsDetailData;
    private RelativeLayout emptyRoot;
    /**
     * Kept so that starting a new page request can cancel the one still in flight.
     */
    private BaseRequest<BaseResponseData> loadRequest;
    /**
     * Rows from the latest successful load; set in the network listener and read in onLoadSuccess.
     */
    private List<BookVipPoints> pointsList;

    /**
     * Index into orderItems of the option the pay button redeems; -1 means nothing is selected.
     */
    private int selectedIndex=-1;//选择中
    /**
     * Last index in orderItems the balance can pay for; recomputed only on binds after the first.
     */
    private int affordableIndex=-1;//买的起
    /**
     * Current member data; replaced by the server's copy after a successful redemption.
     */
    private BookVip vip;


    private View headerView;
    private View shadowTop;
    private View shadowBottom;

    private TextView payButton;//支付按钮
    /**
     * Holds only items with non-negative points; its indices match the child order of
     * pointsContainer and the tags on the item views.
     */
    private ArrayList<BookVip.OrderItem> orderItems;//可购买的类型
    private LinearLayout pointsContainer;//积分容器
    /**
     * Smallest positive item cost, with 0 meaning none found yet; it is never reset, so on a
     * rebind it can only stay the same or drop.
     */
    private int minPoints;//最小积分


    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private final RefreshBoughtReceiver refreshReceiver = new RefreshBoughtReceiver();

    /**
     * 启动actvity
     *
     * @param context
     */
    public static void toBookVipPointsDetailActivity(Context context, BookVip vip) {
        // The BookVip travels as a Serializable extra under "vip", which onCreate reads back.
        Intent intent = new Intent(context, BookVipPointsDetailActivity.class);
        intent.putExtra("vip", vip);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_vip_points_detail);
        // Must be read before initViews, because bindPoints, called from there, returns early when
        // vip is empty.
        vip = (BookVip)getIntent().getSerializableExtra("vip");
        initViews();
        // The first request uses the pageNo of 1 set in initViews.
        loadPointsDetail();
    }

    /**
     * 初始化控件
     */
    private void initViews(){
        shadowTop = findViewById(R.id.shadow_top);
        shadowBottom = findViewById(R.id.shadow_bottom);
        ShaderDrawable shadowDrawableTop = new ShaderDrawable(Color.parseColor("#0615213C"),Color.parseColor("#0015213C"),0);
        // The bottom shadow uses the same two colours as the top one in reverse order.
        ShaderDrawable shadowDrawableBot = new ShaderDrawable(Color.parseColor("#0015213C"),Color.parseColor("#0615213C"),0);
        shadowTop.setBackgroundDrawable(shadowDrawableTop);
        shadowBottom.setBackgroundDrawable(shadowDrawableBot);

        // Pushes the title bar below the status bar, which initStatusBar makes translucent, so the
        // bar would otherwise be drawn underneath it.
        findViewById(R.id.abvp_bar_root).setPadding(0, CommonUtils.getStatusBarHeight(this),0,0);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        initListView();
        View footerView = View.inflate(this,R.layout.book_vip_points_detail_footer,null);
        // The empty-state view sits in the footer, so it appears below the header instead of
        // replacing it; onDataDone and the load callbacks toggle it.
        emptyRoot = (RelativeLayout) footerView.findViewById(R.id.empty_no_data_root);
        listView.addFooterView(footerView);

        setLoadingView();

        headerView = View.inflate(this,R.layout.book_vip_points_detail_header,null);
        // The header must be attached before bindPoints, which looks up all its views through
        // headerView.
        listView.addHeaderView(headerView);
        // firstTime true picks the initial selection as the affordable option closest to the
        // balance.
        bindPoints(true);

        adapter = new VipPointsAdapter();
        pointsDetailData = new GetBookVipPointsDetailData();
        // refreshData resets this to 1, and each successful load moves it forward.
        pointsDetailData.pageNo = 1;
        listView.setAdapter(adapter);

        registerRefreshReceiver();

    }

    /**
     * 注册刷新买VIP信号
     */
    private void registerRefreshReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovex.jdxk.refreshbought");
        registerReceiver(refreshReceiver,filter);
    }


    /**
     * 解注册刷新买VIP信号
     */
    private void unregisterRefreshReceiver(){
        unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRefreshReceiver();
    }


    /**
     * 绑定积分数据
     */
    private void bindPoints(boolean firstTime){
        // Returns before any header view is bound or any click listener is set.
        if(EmptyUtils.isEmpty(vip)){
            return;
        }
        TextView pointText = (TextView) headerView.findViewById(R.id.avpd_tv_point);
        pointText.setText(vip.points + "");

        View topBgRoot = headerView.findViewById(R.id.avpd_top_bg);
        topBgRoot.setBackground(CommonUtils.createCornerDrawable("#FFFFFF",new float[]{CommonUtils.dp2px(16.0F),CommonUtils.dp2px(16.0F),CommonUtils.dp2px(16.0F),CommonUtils.dp2px(16.0F),0,0,0,0}));

        pointsContainer = (LinearLayout) headerView.findViewById(R.id.avpd_ll_jifen);

        payButton = (TextView) headerView.findViewById(R.id.avpd_tv_pay);
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Guards against the -1 no-selection value and against an index past the current
                // list.
                if(selectedIndex >=0 && selectedIndex < orderItems.size()){
                    exchangeItem(orderItems.get(selectedIndex));
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        orderItems = new ArrayList<>();
        for(BookVip.OrderItem item : vip.items){
            // Negative-cost items are dropped; zero-cost items are listed but, by the next check,
            // never lower minPoints.
            if(item.points >=0){
                orderItems.add(item);
            }

            // Example: costs 50, 0, 30 give minPoints 50 after the first item, skip the 0, then
            // drop to 30.
            if(item.points > 0 && (minPoints == 0 || item.points < minPoints)){
                minPoints = item.points;
            }
        }

        if(EmptyUtils.isNotEmpty(orderItems)) {
            // Clears item views from a previous bind so that the children stay aligned with the
            // orderItems indices.
            pointsContainer.removeAllViews();
            affordableIndex = -1;
            int diff = Integer.MAX_VALUE;
            for (int i = 0; i < orderItems.size(); i++) {
                BookVip.OrderItem item = orderItems.get(i);
                if(firstTime){
                    // Example: with a balance of 120 and costs 50, 100, 200, only 50 and 100 are
                    // affordable, with gaps 70 and 20, so selectedIndex becomes 1. If nothing is
                    // affordable, selectedIndex keeps its prior value.
                    if(vip.points >= item.points){
                        if(diff > vip.points - item.points){
                            diff = vip.points - item.points;
                            selectedIndex = i;
                        }
                    }
                }else{
                    // On rebinds affordableIndex ends as the last affordable index in list order,
                    // and a selection the balance no longer covers is cleared.
                    if(vip.points >= item.points){
                        affordableIndex = i;
                    }

                    if(selectedIndex == i && vip.points < item.points){
                        selectedIndex = -1;
                    }
                }


                View itemView = View.inflate(this, R.layout.jifen_item, null);
                // The tag lets the item's click listener in updateItemViews recover its index.
                itemView.setTag(i);
                // Zero width with weight 1 splits the row evenly; every item after the first gets
                // a 10dp left gap.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
                if (i != 0) {
                    params.leftMargin = CommonUtils.dp2px(10.0F);
                }
                pointsContainer.addView(itemView, params);

            }

            // A cleared selection falls back to affordableIndex; with 60 points and costs 50 and
            // 100, it becomes 0.
            if(!firstTime && selectedIndex == -1){
                if(affordableIndex != -1){
                    selectedIndex = affordableIndex;
                }
            }
            // Text, colours and listeners are applied only once every child exists, because
            // updateItemViews reads pointsContainer children by index.
            updateItemViews();
            payButton.setVisibility(View.VISIBLE);
        }else{
            payButton.setVisibility(View.GONE);
        }

    }

    /**
     * 更新积分上的按钮显示
     */
    private void updateItemViews(){
        if(EmptyUtils.isEmpty(orderItems)){
            return;
        }

        for(int i=0; i < orderItems.size(); i++){
            final BookVip.OrderItem item = orderItems.get(i);
            // Assumes child i was built for orderItems[i] by bindPoints.
            View pointView = pointsContainer.getChildAt(i);
            View rootView = pointView.findViewById(R.id.ji_root);
            TextView titleText = (TextView) pointView.findViewById(R.id.ji_tv_title);
            TextView daysText = (TextView) pointView.findViewById(R.id.ji_tv_price);
            TextView dayText = (TextView) pointView.findViewById(R.id.ji_tv_day);
            TextView pointText = (TextView) pointView.findViewById(R.id.ji_tv_point);

            daysText.setText(item.days+"");
            pointText.setText(item.points + "积分");

            // All rows are enabled or disabled together, based on whether the balance reaches the
            // cheapest positive cost; per-item affordability is checked only on click.
            if(vip.points >= minPoints) {
                rootView.setEnabled(true);
                payButton.setEnabled(true);
                titleText.setTextColor(Color.parseColor("#333333"));
                payButton.setTextColor(Color.parseColor("#543F0D"));
                if (selectedIndex == i) {
                    rootView.setSelected(true);
                    pointText.setSelected(true);
                    daysText.setTextColor(Color.parseColor("#DBBC6F"));
                    dayText.setTextColor(Color.parseColor("#DBBC6F"));
                    pointText.setTextColor(Color.parseColor("#543F0D"));
                    // Only the selected row sets the pay label, so with no selection it keeps
                    // whatever text it had before.
                    payButton.setText(item.points + "积分 兑换" + item.days + "天听好书会员");
                } else {
                    rootView.setSelected(false);
                    pointText.setSelected(false);
                    daysText.setTextColor(Color.parseColor("#333333"));
                    dayText.setTextColor(Color.parseColor("#333333"));
                    pointText.setTextColor(Color.parseColor("#666666"));
                }
            }else{
                rootView.setEnabled(false);
                payButton.setEnabled(false);
                pointText.setSelected(false);
                titleText.setTextColor(Color.parseColor("#999999"));
                daysText.setTextColor(Color.parseColor("#999999"));
                dayText.setTextColor(Color.parseColor("#999999"));
                pointText.setTextColor(Color.parseColor("#999999"));
                payButton.setTextColor(Color.WHITE);
                payButton.setText("积分不足");
            }

            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                   // Taps on an option costing more than the balance are ignored; otherwise the
                   // whole row is repainted with the new selection.
                   if(vip.points >= item.points) {
                       selectedIndex = (Integer) v.getTag();
                       updateItemViews();
                   }
                   SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }


    /**
     * 兑换商品
     * @param item
     */
    private void exchangeItem(final BookVip.OrderItem item){
        // The loading popup is dismissed in handleMessage for both outcomes.
        commonPopUp.showLoading();
        BaseJsonRequestData requestData = new BaseJsonRequestData() {
            @Override
            public Class<?> getResponseDataClass() {
                // The response is parsed into a BookVip, which replaces vip on success.
                return BookVip.class;
            }
        };
        try {
            // The body is {"id": item.id}; a JSON error is only logged, and the request is still
            // sent.
            JSONObject object = new JSONObject();
            object.put("id", item.id);
            requestData.jsonObject = object;
        }catch (Exception ex){
            ex.printStackTrace();
        }
        ApiClient.getInstance().redeemBookVip(requestData, new BaseRequest.BaseResponseListener<BookVip>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int resultCode, String resultMsg, BaseResponse<BookVip> resultData) {
                // Views are not touched here; the result goes through mHandler with what 0 and the
                // item id, or what -1 and the server message.
                if(resultCode == 0){
                    vip = resultData.data;
                    Message msg = mHandler.obtainMessage();
                    msg.obj = item.id;
                    msg.what = 0;
                    mHandler.sendMessage(msg);
                }else{
                    Message msg = mHandler.obtainMessage();
                    msg.obj = resultMsg;
                    msg.what = -1;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }


    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(msg.what == 0){
            commonPopUp.dismiss();
            // Records access under "BOOKVIP_" plus the redeemed item id and persists it.
            AccessManager.getInstance().addAccess("BOOKVIP_" + msg.obj);
            AccessManager.getInstance().save();
            T.showShort(this,"兑换成功");
        }else if(msg.what == -1){
            commonPopUp.dismiss();
            T.showShort(this,(String)msg.obj);
        }
    }

    @Override
    public void initStatusBar() {
        StatusBarUtils.setTranslucentStatus(this);
    }

    @Override
    public void onDataDone(Message msg) {
        super.onDataDone(msg);
        // Shows the footer empty state when the adapter holds no history rows.
        if (EmptyUtils.isEmpty(adapter.getItems())) {
            emptyRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取好书会员积分明细
     */
    private void loadPointsDetail(){
        if(loadRequest != null){
            // Cancelling the previous request stops a late response from overwriting newer
            // results.
            loadRequest.cancelRequest();
        }
        loadRequest = ApiClient.getInstance().getBookVipPoints(pointsDetailData, new BaseRequest.BaseResponseListener<GetBookVipPointsDetailData.BookVipPointsDetailResponse>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int resultCode, String resultMsg, BaseResponse<GetBookVipPointsDetailData.BookVipPointsDetailResponse> resultData) {
                if (resultCode == 0) {
                    // An empty body is reported with code 1005 and leaves the page number
                    // unchanged.
                    if (EmptyUtils.isEmpty(resultData.data) || EmptyUtils.isEmpty(resultData.data.data)) {
                        mHandler.sendEmptyMessage(1005);
                        return;
                    }

                    pointsList = resultData.data.data;
                    nextPage++;
                    // The next request asks for the page one past the newly incremented nextPage.
                    pointsDetailData.pageNo = nextPage + 1;
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1001;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1002;
                    // Falls back to a generic failure text when the server sends no message.
                    if (resultMsg != null && resultMsg.length() > 0) {
                        msg.obj = resultMsg;
                    } else {
                        msg.obj = "加载失败";
                    }
                    mHandler.sendMessage(msg);
                }
            }
        });
        addRequest(loadRequest);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        loadPointsDetail();
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        // Restarts from page 1 before loading.
        pointsDetailData.pageNo = 1;
        loadPointsDetail();
    }

    @Override
    public void onLoadSuccess(Message msg) {
        super.onLoadSuccess(msg);
        // A refresh replaces the list contents, while a load-more appends to them.
        if (isReFresh) {
            adapter.clearItems();
        }
        adapter.addItems(pointsList);
        // Rows have arrived, so the empty state is hidden.
        emptyRoot.setVisibility(View.GONE);
    }

    @Override
    public void onLoadFailed(Message msg) {
        super.onLoadFailed(msg);
        emptyRoot.setVisibility(View.GONE);
    }

    @Override
    public synchronized void dispatchListViewOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.dispatchListViewOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        View firstChild = view.getChildAt(0);
        // The top shadow is hidden only while the first row sits flush with the top, meaning the
        // list is not scrolled.
        if (firstVisibleItem == 0 && EmptyUtils.isNotEmpty(firstChild) && firstChild.getTop() == 0) {
            shadowTop.setVisibility(View.INVISIBLE);
        } else {
            shadowTop.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 处理购买好书会员后的积分刷新
     */
    private class RefreshBoughtReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.welrovex.jdxk.refreshbought".equals(intent.getAction())){
                // Acts only when the broadcast carries a positive BOOKVIP value; a missing extra
                // reads as -1 and is ignored.
                if(intent.getLongExtra("BOOKVIP",-1) >0){
                    refreshData();
                    // Rebinds with firstTime false, so a selection the balance still covers is
                    // kept.
                    bindPoints(false);
                }
            }
        }
    }
}
