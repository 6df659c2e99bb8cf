/*
 * Lists the signed-in user's bought live courses page by page and keeps that list in step with
 * login and purchase broadcasts. loadBoughtLives sends the request with the orderId cursor held in
 * requestData. Its callback stores the reply in response, moves the cursor and posts a message to
 * the base class's handler, and the onLoad callbacks then fill the adapter and set the empty view.
 * A refresh resets the cursor to 0, while loading more keeps it. A broadcast either refreshes at
 * once or sets pendingRefresh for onPageStart to handle, depending on whether the page is between
 * onPageStart and onPageStop.
 */
package com.welrovex.jdxksuper.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.LiveDetailActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.adapter.BoughtLiveAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListFragment;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetBoughtLiveData;
import com.welrovex.jdxksuper.receiver.SupportBroadcastReceiver;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * The 直播课 tab of my purchases: the live courses I bought, paged by the orderId of the last one
 * (getBoughtLives). A row opens the live course's page. It reloads on user-change and purchase
 * broadcasts, at once when visible, else when it is next shown. Works like BoughtFragment.
 */
public class LiveBoughtFragment extends BaseLoadListFragment implements SupportBroadcastReceiver.BroadcastListener {

    /**
     * Kept so that loadBoughtLives can cancel it before it sends the next request.
     */
    private BaseRequest request;
    private BoughtLiveAdapter adapter;
    /**
     * Its orderId is the paging cursor: 0 asks for the first page, and any other value is the last
     * orderId of the page loaded before.
     */
    private GetBoughtLiveData requestData;
    /**
     * Written by the request callback and read in onLoadSuccess, so each success message adds the
     * page from the latest reply.
     */
    private GetBoughtLiveData.GetBoughtLiveResponse response;

    private EmptyView emptyView;
    private View shadowTop;

    private SupportBroadcastReceiver receiver;
    /**
     * Set when a broadcast arrives while the page is not shown; onPageStart clears it and
     * refreshes once, so several broadcasts while hidden cause a single reload.
     */
    private boolean pendingRefresh = false;
    /**
     * True from onPageStart until onPageStop; onReceive uses it to choose between refreshing now
     * and waiting.
     */
    private boolean resumed = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(context, R.layout.fragment_bought, null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shadowTop = view.findViewById(R.id.shadow_top);
        View shadowBottom = view.findViewById(R.id.shadow_bottom);
        // Both shadows use the same two colors in opposite orders, so the top and bottom gradients
        // run in opposite directions; onScroll later hides the top shadow when the list is at its
        // very top.
        shadowTop.setBackgroundDrawable(new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0));
        shadowBottom.setBackgroundDrawable(new ShaderDrawable(Color.parseColor("#0015213C"), Color.parseColor("#0615213C"), 0));

        initListView();
        initRefresh();

        adapter = new BoughtLiveAdapter();
        listView.setAdapter(adapter);

        requestData = new GetBoughtLiveData();
        requestData.orderId = 0;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tap positions include the list's header rows, so they are shifted to adapter
                // positions: with one header, a tap at position 3 reads item 2, and a tap on the
                // header gives -1 and opens nothing.
                int realPosition = position - listView.getHeaderViewsCount();
                if (realPosition >= 0 && realPosition <= adapter.getCount() - 1) {
                    GetBoughtLiveData.GetBoughtLiveResponse.LiveBean live = adapter.getItem(realPosition);
                    LiveDetailActivity.startLiveDetailActivity(context, live.data.liveId);
                }
                // Tracking runs for every tap, header rows included.
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        emptyView = new EmptyView(context);
        emptyView.emptyType = 2;
        emptyView.attachTo(view.findViewById(R.id.fb_fl_empty));
        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                switch (view.getId()) {
                    // The refresh area reloads with the current cursor instead of resetting it, so
                    // it retries whichever page failed: the first page after a failed first load,
                    // or the next page after a failed load-more.
                    case R.id.empty_ll_refresh_layout:
                        emptyView.setState(3);
                        loadBoughtLives();
                        break;
                    case R.id.empty_tv_no_data_button:
                        MainActivity.translateToPage(0);
                        break;
                }
            }
        });

        // The first load uses the orderId of 0 set above, which asks for the first page.
        loadBoughtLives();
        registerUserReceiver();
    }

    private void registerUserReceiver() {
        // The receiver object is created once and reused if this method runs again.
        if (receiver == null) {
            receiver = new SupportBroadcastReceiver();
        }
        receiver.setListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovex.jdxk.changeuser");
        intentFilter.addAction("com.welrovex.jdxk.refreshbought");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when a receiver exists and the activity is still attached.
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    private void loadBoughtLives() {
        // Cancelling first keeps this fragment to one request in flight.
        if (request != null) {
            request.cancelRequest();
        }
        request = ApiClient.getInstance().getBoughtLives(requestData, new BaseRequest.BaseResponseListener<GetBoughtLiveData.GetBoughtLiveResponse>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int errorCode, String errorMsg, BaseResponse<GetBoughtLiveData.GetBoughtLiveResponse> result) {
                if (errorCode == 0) {
                    response = result.data;
                    // A null reply or an empty page leaves both the cursor and currentPage
                    // unchanged.
                    if (EmptyUtils.isEmpty(response) || EmptyUtils.isEmpty(response.data)) {
                        handler.sendEmptyMessage(105);
                    } else {
                        // For example, a page whose lives have orderIds 30, 25 and 20 raises
                        // currentPage by one and moves the cursor to 20.
                        currentPage++;
                        // The last live's orderId is the cursor of the next page.
                        requestData.orderId = response.data.get(response.data.size() - 1).orderId;
                        handler.sendEmptyMessage(101);
                    }
                } else {
                    handler.sendEmptyMessage(102);
                }
            }
        });
        // Hands the request to the base class.
        addRequest(request);
    }

    @Override
    public void onLoadEmpty(Message msg) {
        super.onLoadEmpty(msg);
        // An empty page that follows earlier pages keeps the rows on screen; the empty state shows
        // only when nothing at all is loaded.
        if (EmptyUtils.isEmpty(adapter.getItems())) {
            emptyView.setState(5);
        }
    }

    @Override
    public void onLoadLogout(Message message) {
        super.onLoadLogout(message);
        // A logged-out user loses the old rows; a logged-in user keeps them and the view gets
        // state 4.
        if (!UserSession.isLoggedIn()) {
            adapter.clearItems();
            emptyView.setState(5);
        } else {
            emptyView.setState(4);
        }
    }

    @Override
    public void onLoadSuccess(Message msg) {
        super.onLoadSuccess(msg);
        // Because of isRefresh, the first page replaces the rows instead of being added after
        // them.
        if (isRefresh) {
            adapter.clearItems();
        }
        // Reads the reply that the callback stored before it posted the success message.
        adapter.addItems(response.data);
        emptyView.setState(2);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Resetting the cursor makes the load fetch the first page.
        requestData.orderId = 0;
        loadBoughtLives();
    }

    @Override
    public void onLoadMore() {
        // Without a login, no further page is requested.
        if (!UserSession.isLoggedIn()) {
            return;
        }
        super.onLoadMore();
        // After a failed refresh the cursor is back at 0, the first page, which must replace the list.
        isRefresh = requestData.orderId == 0;
        loadBoughtLives();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // When logged out, the list is emptied and nothing is requested, whatever the broadcast
        // action.
        if (!UserSession.isLoggedIn()) {
            adapter.clearItems();
            emptyView.setState(5);
            return;
        }
        // A user change drops the previous user's rows at once; a purchase refresh keeps the rows
        // until the new first page replaces them.
        if ("com.welrovex.jdxk.changeuser".equals(intent.getAction())) {
            adapter.clearItems();
        }
        if (resumed) {
            onRefresh();
        } else {
            pendingRefresh = true;
        }
    }

    @Override
    public synchronized void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The top shadow is hidden only when the first row sits exactly at the top. Scrolling down
        // by even one pixel makes the child's top negative, and the shadow shows. An empty list
        // has no child view, which also shows the shadow.
        View firstChild = view.getChildAt(0);
        if (firstVisibleItem == 0 && EmptyUtils.isNotEmpty(firstChild) && firstChild.getTop() == 0) {
            shadowTop.setVisibility(View.INVISIBLE);
        } else {
            shadowTop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        resumed = true;
        // Cleared before onRefresh so the deferred refresh runs only once.
        if (pendingRefresh) {
            pendingRefresh = false;
            onRefresh();
        }
    }

    @Override
    public void onPageStop() {
        super.onPageStop();
        resumed = false;
    }
}
