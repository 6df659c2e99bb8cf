/*
 * Shows one live column: a header image, the latest broadcast and a list of past broadcasts. It
 * also starts orders for the column or a single broadcast. loadColumns stores the column in
 * columns, and onDataEmpty then binds it into the adapter and header. submitOrder keeps the
 * server's order in order and posts message 103. handleMessage then either grants free access and
 * opens the stream or a dialog, or opens PayActivity. A broadcast receiver, registered in
 * onViewCreated and removed in onDestroy, reloads after a matching purchase or a user change.
 * Views older than a day are refreshed in onShow.
 */
package com.welrovex.jdxksuper.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.AliLiveActivity;
import com.welrovex.jdxksuper.activity.PayActivity;
import com.welrovex.jdxksuper.adapter.LiveColumnAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListFragment;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetLiveColumnsData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.receiver.SupportBroadcastReceiver;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import org.json.JSONObject;

public class DaKaLiveFragment extends BaseLoadListFragment implements View.OnClickListener, SupportBroadcastReceiver.BroadcastListener {

    private GetLiveColumnsData columnsRequest;
    private LiveColumnAdapter adapter;
    private View footerView;
    private ImageView topImage;
    private View topShadow;
    private View bottomShadow;
    private AlertDialog boughtDialog;
    private EmptyView emptyView;
    /**
     * The last successfully loaded column; it stays set after later failures, and loadColumns uses
     * that to choose between message 102 and message 1.
     */
    private GetLiveColumnsData.LiveColumns columns;
    private OrdersUnionData.OrdersUnionResponse order;
    /**
     * Copied from columns.id in bindLiveDetail; it is used as the order's itemId and matched
     * against purchase broadcasts, so it is 0 until the first bind.
     */
    private long liveId;
    /**
     * Time of the last bind; 0 means nothing has loaded, and onShow then skips the day-old
     * refresh.
     */
    private long lastRefreshTime;
    private SupportBroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_columndetail, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topShadow = view.findViewById(R.id.shadow_top);
        bottomShadow = view.findViewById(R.id.shadow_bottom);
        // The two gradients use the same colours in reverse order, so the top and bottom shadows
        // fade in opposite directions.
        ShaderDrawable shaderDrawable = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        ShaderDrawable shaderDrawable2 = new ShaderDrawable(Color.parseColor("#0015213C"), Color.parseColor("#0615213C"), 0);
        topShadow.setBackgroundDrawable(shaderDrawable);
        bottomShadow.setBackgroundDrawable(shaderDrawable2);
        initViews();
        initData();
        addHeader();
        addFooter();
        listView = (ListView) view.findViewById(R.id.listview);
        adapter = new LiveColumnAdapter(context, this);
        listView.setAdapter(adapter);
        columnsRequest = new GetLiveColumnsData();
        emptyView = new EmptyView(getContext());
        // The empty view overlays the fl_recommend_root container rather than the list itself.
        emptyView.attachTo(view.findViewById(R.id.fl_recommend_root));
        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                // Only the network-refresh button reloads; the view goes to state 3 before the
                // request starts.
                if (view.getId() == R.id.empty_network_refresh) {
                    emptyView.setState(3);
                    loadColumns();
                }
            }
        });
        loadColumns();
        // The receiver is registered after the first load is requested, so broadcasts can arrive
        // while columns is still null.
        registerReceiver2();
    }

    private void unregisterReceiver2() {
        // Guards the case where registration never happened, for example when the view was never
        // created.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver2();
        if (EmptyUtils.isNotEmpty(adapter)) {
            // Called after super.onDestroy(), so the adapter's timers stop with the fragment.
            adapter.cancelAllTimers();
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        loadColumns();
    }

    private void loadColumns() {
        addRequest(ApiClient.getInstance().getLiveColumns(columnsRequest, new BaseRequest.BaseResponseListener<GetLiveColumnsData.LiveColumns>() {
            @Override
            public void onResponse(BaseRequestData requestData, int errorCode, String msg, BaseResponse<GetLiveColumnsData.LiveColumns> response) {
                if (errorCode == 0) {
                    columns = response.data;
                    // A success always posts 105, even when response.data is null, and this
                    // fragment binds the column in onDataEmpty.
                    handler.sendEmptyMessage(105);
                } else {
                    Message message=handler.obtainMessage();
                    message.obj=(msg == null || msg.length() < 1) ? "加载失败" : msg;
                    // With no column shown yet, the failure goes out as 102. Once a column exists
                    // it goes out as 1, so handleMessage shows a toast and keeps the old content.
                    if (EmptyUtils.isEmpty(columns)) {
                        message.what=102;
                        handler.sendMessage(message);
                    }else {
                        message.what=1;
                        handler.sendMessage(message);
                    }
                }
            }
        }));
    }

    //播放指定的直播
    public void playLiveItem(GetLiveColumnsData.LiveColumnsItem liveItem) {
        // Passing the item's index lets the 103 handler open that exact broadcast when the order
        // turns out to be free.
        submitOrder(false, liveItem, liveItem.index);
    }

    //直播
    public void createOrder(boolean isGroupon) {
        // A null item and index -1 make a free, non-groupon order show the bought dialog instead
        // of opening a stream.
        submitOrder(isGroupon, null, -1);
    }

    /**
     * 提交订单
     *
     * @param isGroupon 是否拼团
     * @param item      直播项
     * @param index     直播项位置
     */
    private void submitOrder(final boolean isGroupon, final GetLiveColumnsData.LiveColumnsItem item, final int index) {
        OrdersUnionData data = new OrdersUnionData();
        JSONObject object = null;
        try {
            object = new JSONObject();
            // The order always targets the whole column (liveId), even when started from a single
            // broadcast item.
            object.put("itemId", liveId);
            object.put("itemType", "LIVE");
            if (isGroupon) {
                // grouponId 0 is the only extra field that marks a group-buy order.
                object.put("grouponId", 0);
            }
            // If building the JSON throws, data.jsonObject is left unset but the request is still
            // sent.
            data.jsonObject = object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        addJsonRequest(ApiClient.getInstance().ordersUnion(data, new BaseRequest.BaseResponseListener<OrdersUnionData.OrdersUnionResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, int errorCode, String msg, BaseResponse<OrdersUnionData.OrdersUnionResponse> response) {
                if (errorCode == 0) {
                    if (response.data != null) {
                        order = response.data;
                        Message message = handler.obtainMessage();
                        message.what = 103;
                        // message.obj is either a Boolean groupon flag or, for a non-groupon item
                        // order, the item itself; handleMessage tells them apart with instanceof.
                        message.obj = isGroupon;
                        if (!isGroupon && item != null) {
                            message.obj = item;
                        }
                        message.arg1 = index;
                        handler.sendMessage(message);
                    } else {
                        // A success code without a body is treated like a failure and posted as
                        // 104 with the server message.
                        Message message = handler.obtainMessage();
                        message.obj = msg;
                        message.what = 104;
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = handler.obtainMessage();
                    message.obj = msg;
                    message.what = 104;
                    handler.sendMessage(message);
                }
            }
        }));
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                //无网络时提示网络不畅，否则提示错误信息
                if (!CommonUtils.isNetworkAvailable(context)) {
                    T.showShort(context,"啊哦，网络不太顺畅哦～");
                } else{
                    String errorMessage = (String) msg.obj;
                    T.showShort(context, errorMessage);
                }
                // Calls the base onDataEmpty directly, skipping this class's override, so the
                // cached column is not re-bound after a failed reload.
                super.onDataEmpty(msg);
                emptyView.setState(2);
                break;
            case 103:
                boolean isGroupon = false;
                // When obj carries an item rather than a Boolean, isGroupon stays false, which
                // matches how submitOrder built the message.
                if (msg.obj != null && msg.obj instanceof Boolean) {
                    isGroupon = (Boolean) msg.obj;
                }
                // Depends on order having been set in submitOrder before message 103 was posted.
                if (order.isFree) {
                    if (!isGroupon) {
                        // Free access is recorded locally under a key built from the column id;
                        // for liveId 42 this is "LIVE_42", and a free groupon order below stores
                        // "LIVE_42_GROUPON".
                        AccessManager.getInstance().addAccess("LIVE_" + liveId);
                        AccessManager.getInstance().save();
                        CommonUtils.trackBuyCourse("LIVE", order.title);
                        GetLiveColumnsData.LiveColumnsItem liveItem = null;
                        int index = -1;
                        if (msg.obj != null && msg.obj instanceof GetLiveColumnsData.LiveColumnsItem) {
                            liveItem = (GetLiveColumnsData.LiveColumnsItem) msg.obj;
                            index = msg.arg1;
                        }
                        // The stream opens only for an item order with a valid index and a loaded
                        // column; a column-level order falls through to the dialog.
                        if (liveItem != null && index >= 0) {
                            if (columns != null) {
                                AliLiveActivity.actionToAliLiveActivity(context, liveId, index, columns.title, liveItem.title);
                            }
                        } else {
                            // The dialog is built once and reused on later free orders.
                            if (boughtDialog == null) {
                                showBoughtDialog();
                            } else {
                                boughtDialog.show();
                            }
                        }
                    } else {
                        AccessManager.getInstance().addAccess("LIVE_" + liveId + "_GROUPON");
                        AccessManager.getInstance().save();
                    }
                } else {
                    Intent intent = new Intent(context, PayActivity.class);
                    intent.putExtra("order", order);
                    intent.putExtra("itemType", "LIVE");
                    // Price, id and title come from the loaded column, not from the order, so
                    // columns must be non-null here.
                    intent.putExtra("itemPrice", columns.price);
                    intent.putExtra("itemId", columns.id);
                    intent.putExtra("title", columns.title);
                    intent.putExtra("teacherName", "");
                    intent.putExtra("groupon", isGroupon);
                    startActivity(intent);
                }
                break;
        }
    }

    private void showBoughtDialog() {
        View view = LayoutInflater.from(context).inflate(R.layout.free_live_bought_dialog, null);
        boughtDialog = new AlertDialog.Builder(context).create();
        // show() is called before setContentView and before the window attributes are changed, so
        // the layout and width apply to the dialog that is already showing.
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
        Window window = boughtDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Only the width is fixed, from the dialog_width dimension; the transparent window
        // background lets the layout's own shape show.
        layoutParams.width = (int) getResources().getDimension(R.dimen.dialog_width);
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    @Override
    public void onDataEmpty(Message msg) {
        super.onDataEmpty(msg);
        // The column is bound here, then the footer is shown and the refresh time recorded, so
        // onShow measures the day from this moment.
        bindLiveDetail();
        emptyView.setState(2);
        footerView.setVisibility(View.VISIBLE);
        lastRefreshTime = DateUtils.getCurrentTime();
    }

    @Override
    public void onShow() {
        super.onShow();
        if (!isVisible) {
            return;
        }
        // 86400000 ms is 24 hours. Any return to the page at least a day after the last bind
        // triggers a full refresh.
        if (lastRefreshTime != 0 && DateUtils.getCurrentTime() - lastRefreshTime >= 86400000L) {
            //距上次加载超过一天则刷新页面数据
            onRefresh();
        }
        try {
            JSONObject properties = new JSONObject();
            // Sends a "visitHome" event with no properties every time the visible fragment is
            // shown.
            SensorsDataAPI.sharedInstance().track("visitHome", properties);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Message msg) {
        super.onError(msg);
        // After an earlier success the empty view switches to state 1; before any success only a
        // toast shows the message.
        if (loadSucceeded) {
            emptyView.setState(1);
        } else {
            String errorMessage = (String) msg.obj;
            T.showShort(context, errorMessage);
        }

    }

    private void registerReceiver2() {
        if (receiver == null) {
            receiver = new SupportBroadcastReceiver();
        }
        receiver.setListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovex.jdxk.changeuser");
        filter.addAction("com.welrovex.jdxk.refreshbought");
        getActivity().registerReceiver(receiver, filter);
    }

    private void bindLiveDetail() {
        // liveId is taken from the column here, which is what later orders and purchase broadcasts
        // compare against.
        liveId = columns.id;
        //设置顶部图片
        if (EmptyUtils.isEmpty(columns.topUrl)) {
            topImage.setImageResource(R.drawable.study_empty_top);
        }
        else
            Glide.with(this)
                    .load(columns.topUrl)
                    .centerCrop()
                    .into(topImage);
        adapter.setLiveId(liveId);
        adapter.setColumnTitle(columns.title);
        // A price of zero or less marks the column as purchased in the adapter, whatever hasBought
        // says.
        if (columns.price <= 0) {
            adapter.setPurchased(true);
        }
        adapter.setAliLiveAvailable(columns.hasBought);

        ArrayList<GetLiveColumnsData.LiveColumnsItem> items = new ArrayList<>();
        // The list is rebuilt from scratch. The latest broadcast comes first, labelled as the
        // recent section, and only the first past item gets the past-section label. For example,
        // one latest plus three previous items gives four rows, with labels on rows 0 and 1.
        if (EmptyUtils.isNotEmpty(columns.latest)) {
            columns.latest.subTitle = "近期直播";
            items.add(columns.latest);
        }
        if (EmptyUtils.isNotEmpty(columns.previous)) {
            columns.previous.get(0).subTitle = "往期直播";
            items.addAll(columns.previous);
        }
        adapter.replaceItems(items);
    }

    private void addHeader() {
        View headerView = View.inflate(context, R.layout.daka_live_header, null);
        topImage = (ImageView) headerView.findViewById(R.id.as_image_view);
        listView.addHeaderView(headerView);
    }

    private void addFooter() {
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_dixian_footer, null);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }



    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        View child = view.getChildAt(0);
        // The top shadow is hidden only when the first row is at the very top with no offset; any
        // scroll shows it again.
        if (firstVisibleItem == 0 && EmptyUtils.isNotEmpty(child) && child.getTop() == 0) {
            topShadow.setVisibility(View.INVISIBLE);
        } else {
            topShadow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Clicks from the adapter reach this handler only for tracking; no other action is taken.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.welrovex.jdxk.refreshbought".equals(intent.getAction())) {
            // The default of -1 means a broadcast without the "LIVE" extra matches only if liveId
            // were -1.
            long staticId = intent.getLongExtra("LIVE", -1);
            boolean isGroupon = intent.getBooleanExtra("groupon", false);
            // Only non-groupon purchases of this column reload the data.
            if (liveId == staticId && !isGroupon) {
                loadColumns();
            }
        } else if ("com.welrovex.jdxk.changeuser".equalsIgnoreCase(intent.getAction())) {
            if (isVisible) {
                onRefresh();
            }
        }
    }
}
