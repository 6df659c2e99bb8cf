/*
 * Lists the user's purchased albums with pull-to-refresh and cursor paging. loadBoughtData sends
 * requestData, stores the result in the response field, moves the orderId cursor to the last
 * item's orderId and posts a handler message. onLoadSuccess then appends response.data to the
 * adapter, clearing it first when isRefresh is set. onRefresh and onLoadMore share requestData,
 * and an orderId of 0 means the first page. A receiver registered in onViewCreated and
 * unregistered in onDestroy handles user-change, refresh and study-start broadcasts: when logged
 * out it clears everything; otherwise it refreshes at once between onPageStart and onPageStop, or
 * defers the refresh through pendingRefresh.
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
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.StudyActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.activity.VideoDetailV2Activity;
import com.welrovex.jdxksuper.adapter.BoughtListAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListFragment;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetBoughtData;
import com.welrovex.jdxksuper.receiver.SupportBroadcastReceiver;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BoughtFragment extends BaseLoadListFragment implements SupportBroadcastReceiver.BroadcastListener{
    /**
     * Held so that loadBoughtData can cancel the call still in flight before starting another.
     */
    BaseRequest request;
    private BoughtListAdapter adapter;
    private GetBoughtData requestData;
    /**
     * The latest page received; onLoadSuccess reads it after the message is posted, and logout
     * clears its list.
     */
    private GetBoughtData.GetBoughtResponse response;

    private EmptyView emptyView;
    private View shadowTop;
    private View shadowBottom;

    private SupportBroadcastReceiver receiver;
    /**
     * Set by onReceive while the page is not started; consumed and reset in onPageStart.
     */
    private boolean pendingRefresh = false;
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
        shadowBottom = view.findViewById(R.id.shadow_bottom);

        ShaderDrawable shadowTopDrawable = new ShaderDrawable(Color.parseColor("#0615213C"),Color.parseColor("#0015213C"),0);
        // The bottom shadow uses the same two colors as the top one in reverse order, so the two
        // gradients mirror each other.
        ShaderDrawable shadowBottomDrawable = new ShaderDrawable(Color.parseColor("#0015213C"),Color.parseColor("#0615213C"),0);
        shadowTop.setBackgroundDrawable(shadowTopDrawable);
        shadowBottom.setBackgroundDrawable(shadowBottomDrawable);

        initListView();

        initRefresh();

        adapter = new BoughtListAdapter();
        listView.setAdapter(adapter);

        requestData = new GetBoughtData();
        // An orderId of 0 requests the first page.
        requestData.orderId = 0;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views shift ListView positions, so they are subtracted to get the adapter
                // index; taps outside the adapter range skip navigation.
                int realPosition = position-listView.getHeaderViewsCount();
                if(realPosition>=0&&realPosition<=adapter.getCount()-1){
                    GetBoughtData.GetBoughtResponse.Album album = (GetBoughtData.GetBoughtResponse.Album) adapter.getItem(realPosition);
                    // When hasExpired is non-empty, videos open video detail and everything else
                    // opens course detail. Otherwise, videos open video detail; other albums whose
                    // startDate is still ahead open course detail. Started TEXT and AUDIO albums
                    // open their study screens, clear latestUpdated and redraw the list. A started
                    // album of any other type does nothing.
                    if (EmptyUtils.isNotEmpty(album.data.hasExpired)) {
                        if ("VIDEO".equalsIgnoreCase(album.type)) {
                            VideoDetailV2Activity.startVideoDetailV2Activity(context, album.data.videoId);
                        } else {
                            CourseDetailActivity.startCourseDetailActivity(context, album.data.albumId);
                        }
                    } else {
                        if ("VIDEO".equalsIgnoreCase(album.type)) {
                            VideoDetailV2Activity.startVideoDetailV2Activity(context, album.data.videoId);
                        } else {
                            if(DateUtils.getCurrentTime() < album.data.startDate){
                                CourseDetailActivity.startCourseDetailActivity(context, album.data.albumId);
                            } else if ("TEXT".equalsIgnoreCase(album.type)) {
                                album.data.latestUpdated = false;
                                StudyActivity.startStudyActivity(context, album.data.index, album.data.albumId,false);
                                adapter.notifyDataSetChanged();
                            } else if ("AUDIO".equalsIgnoreCase(album.type)) {
                                album.data.latestUpdated = false;
                                StudyAudioActivity.startStudyAudioActivity(context, album.data.albumId);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                // Runs for every tap, including taps outside the adapter range.
                SensorsDataAutoTrackHelper.trackListView(parent,view,position);
            }
        });
        emptyView = new EmptyView(context);
        emptyView.emptyType = 2;
        emptyView.attachTo(view.findViewById(R.id.fb_fl_empty));
        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                // The refresh element sets state 3 and reloads with the current cursor; the
                // no-data button switches the main activity to page 0.
                switch (view.getId()) {
                    case R.id.empty_ll_refresh_layout:
                        emptyView.setState(3);
                        loadBoughtData();
                        break;
                    case R.id.empty_tv_no_data_button:
                        MainActivity.translateToPage(0);
                        break;
                }
            }
        });

        loadBoughtData();
        registerUserReceiver();

    }

    private void registerUserReceiver() {
        // An existing receiver is reused; the listener is set on every call.
        if (receiver == null)
            receiver = new SupportBroadcastReceiver();
        receiver.setListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovex.jdxk.changeuser");
        intentFilter.addAction("com.welrovex.jdxk.refreshbought");
        intentFilter.addAction("com.welrovex.jdxk.startstudy");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    private void unregisterUserReceiver() {
        if (receiver != null) {
            // Unregisters from the same activity used in registerUserReceiver.
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterUserReceiver();
    }

    private void loadBoughtData() {
        if (request != null) {
            request.cancelRequest();
        }
        request = ApiClient.getInstance().getBoughtAlbums(requestData, new BaseRequest.BaseResponseListener<GetBoughtData.GetBoughtResponse>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int errorCode, String errorMsg, BaseResponse<GetBoughtData.GetBoughtResponse> response) {
                // A null body or empty list posts 105 and leaves the cursor unchanged. A non-empty
                // page increments currentPage and posts 101, and the last item's orderId becomes
                // the cursor; for orderIds [90, 75, 60] the next request sends 60. A non-zero
                // errorCode posts 102.
                if (errorCode == 0) {
                    BoughtFragment.this.response = response.data;
                    if(EmptyUtils.isEmpty(BoughtFragment.this.response) || EmptyUtils.isEmpty(BoughtFragment.this.response.data)){
                        handler.sendEmptyMessage(105);
                    } else {
                        int count = BoughtFragment.this.response.data.size();
                        currentPage++;
                        requestData.orderId = BoughtFragment.this.response.data.get(count-1).orderId;
                        handler.sendEmptyMessage(101);
                    }
                } else {
                    handler.sendEmptyMessage(102);
                }
            }
        });
        addRequest(request);
    }


    @Override
    public void onLoadEmpty(Message msg) {
        super.onLoadEmpty(msg);
        // The empty state is shown only when the adapter holds nothing, so an empty later page
        // keeps the albums already listed.
        if (EmptyUtils.isEmpty(adapter.getItems())) {
            emptyView.setState(5);
        }
    }


    @Override
    public void onLoadLogout(Message message) {
        super.onLoadLogout(message);
        UserSession.getInstance();
        // A logged-out user gets the cached page and the adapter cleared; a logged-in user only
        // gets state 4.
        if (!UserSession.isLoggedIn()) {
            if (EmptyUtils.isNotEmpty(response)) {
                response.data.clear();
            }
            adapter.clearItems();
            emptyView.setState(5);
        } else {
            emptyView.setState(4);
        }
    }

    @Override
    public void onLoadSuccess( Message msg) {
        super.onLoadSuccess(msg);
        // isRefresh decides between replacing and appending; response must be the page stored by
        // the callback that posted this message.
        if(isRefresh){
            adapter.clearItems();
        }
        adapter.addItems(response.data);
        emptyView.setState(2);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Resetting the cursor makes the refresh fetch the first page again.
        requestData.orderId = 0;
        loadBoughtData();
    }


    @Override
    public void onLoadMore() {
        UserSession.getInstance();
        // Load-more is ignored entirely when logged out, before the base class handles it.
        if(!UserSession.isLoggedIn()){
            return;
        }
        super.onLoadMore();
        // After a failed refresh the cursor is back at 0, the first page, which must replace the list.
        isRefresh = requestData.orderId == 0;
        loadBoughtData();
    }

    @Override
    public void onReceive( Context context, Intent intent) {
        UserSession.getInstance();
        if (!UserSession.isLoggedIn()) {
            if (EmptyUtils.isNotEmpty(response)) {
                response.data.clear();
            }
            adapter.clearItems();
            emptyView.setState(5);
        } else {
            if (EmptyUtils.isNotEmpty(requestData)) {
                // A user change clears the old list at once, before the refresh; the other two
                // actions keep the current items until new data arrives.
                if ("com.welrovex.jdxk.changeuser".equals(intent.getAction())) {
                    adapter.clearItems();
                }
                // Refresh now while the page is started; otherwise defer it until onPageStart.
                if (resumed) {
                    onRefresh();
                } else {
                    pendingRefresh = true;
                }
            }
        }
    }

    @Override
    public synchronized  void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        View firstChild  = view.getChildAt(0);
        // The top shadow is hidden only when the first row is at the very top with no offset;
        // scrolling by any amount shows it again.
        if(firstVisibleItem==0&&EmptyUtils.isNotEmpty(firstChild)&&firstChild.getTop()==0){
            shadowTop.setVisibility(View.INVISIBLE);
        }else {
            shadowTop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        resumed = true;
        // Locks the same monitor as the synchronized onScroll method while reading and resetting
        // pendingRefresh.
        synchronized (this) {
            if (pendingRefresh) {
                pendingRefresh = false;
                onRefresh();
            }
        }
    }

    @Override
    public void onPageStop() {
        super.onPageStop();
        // From here until the next onPageStart, broadcasts only set pendingRefresh.
        resumed = false;
    }
}
