/*
 * Shows a paged coupon list, either usable or expired coupons as chosen by the "isExpired"
 * argument that newInstance stores. onViewCreated reads that flag, builds the adapter and one
 * reusable GetCouponsData request, then calls loadCoupons. Each response is posted to the base
 * handler as code 101, 102 or 105. The response is kept in couponResponse so onDataLoaded can
 * append it. onRefresh and onLoadMore copy the base class's currentPage into the shared request
 * before fetching again.
 */
package com.welrovex.jdxksuper.fragment;

import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.CouponListAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListFragment;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetCouponsData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 优惠券
 */

public class CouponFragment extends BaseLoadListFragment {

    private CouponListAdapter adapter;
    /**
     * Holds the latest successful page; it is written before message 101 is sent because
     * onDataLoaded reads couponResponse.data instead of the message.
     */
    private GetCouponsData.GetCouponsResponse couponResponse;
    private boolean expired = false;
    private ImageView emptyImage;
    /**
     * A single request object reused for every page; only pageNo changes between calls.
     */
    private GetCouponsData couponData;

    public static CouponFragment newInstance(boolean isExpired) {
        CouponFragment fragment = new CouponFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isExpired", isExpired);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(context, R.layout.fragment_bought_coupon, null);
        emptyImage = (ImageView) rootView.findViewById(R.id.fb_iv_empty);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        expired = getArguments().getBoolean("isExpired");
        initViews();
        initData();
        adapter = new CouponListAdapter();
        // Expired lists are marked unavailable in the adapter, and taps on them open nothing.
        adapter.setUnavailable(expired);
        listView.setAdapter(adapter);
        // The header view is 1 px wide and 0 px tall, so it is invisible but shifts every list
        // position by one, which the click handler subtracts again.
        View view1 = new View(getActivity());
        view1.setLayoutParams(new AbsListView.LayoutParams(1, 0));
        listView.addHeaderView(view1);
        couponData = new GetCouponsData();
        couponData.pageNo = currentPage;
        couponData.isExpired = expired;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the list position to an adapter index; with the single header, position
                // 1 gives index 0, and a tap on the header (position 0) gives -1 and is ignored.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index <= adapter.getCount() - 1) {
                    if (!expired) {
                        GetCouponsData.GetCouponsResponse.Coupon coupon = (GetCouponsData.GetCouponsResponse.Coupon) adapter.getItem(index);
                        CommonUtils.openTargetPage(context, coupon.targetId, coupon.targetType, null);
                    }
                }
                // Tracking runs for every tap, including header taps and taps on expired coupons.
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        loadCoupons();
    }

    private void loadCoupons() {
        addRequest(ApiClient.getInstance().getCoupons(couponData, new BaseRequest.BaseResponseListener<GetCouponsData.GetCouponsResponse>() {
            @Override
            public void onResponse(BaseRequestData requestData, int errorCode, String msg, BaseResponse<GetCouponsData.GetCouponsResponse> response) {
                if (errorCode == 0) {
                    couponResponse = response.data;
                    // A missing body or an empty coupon list both count as an empty page, so
                    // pageCount is not advanced.
                    if (EmptyUtils.isEmpty(couponResponse) || EmptyUtils.isEmpty(couponResponse.data)) {
                        handler.sendEmptyMessage(105);
                    } else {
                        // pageCount only grows on non-empty pages; onLoadMore uses pageCount == 0
                        // to tell whether anything has loaded yet.
                        pageCount++;
                        handler.sendEmptyMessage(101);
                    }
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 102;
                    // An empty or null server message falls back to the generic load-failure text,
                    // so the error message always carries a string.
                    if (msg != null && msg.length() > 0) {
                        message.obj = msg;
                    } else {
                        message.obj = "加载失败";
                    }
                    handler.sendMessage(message);
                }
            }
        }));
    }

    @Override
    public void onDataEmpty(Message msg) {
        super.onDataEmpty(msg);
        // An empty refresh wipes the old list, while an empty later page keeps the items already
        // shown.
        if (isRefresh) {
            adapter.clearItems();
        }
        // The placeholder image appears only if nothing is left to show.
        if (EmptyUtils.isEmpty(adapter.getItems())) {
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDataLoaded(Message msg) {
        super.onDataLoaded(msg);
        if (isRefresh) {
            adapter.clearItems();
        }
        // Items are appended, so paging builds one growing list unless the refresh above cleared
        // it first.
        adapter.addItems(couponResponse.data);
        if (adapter.getItems().size() > 0) {
            emptyImage.setVisibility(View.GONE);
        } else {
            emptyImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // currentPage is read after super.onRefresh() so the request uses the page number the base
        // class set for a refresh.
        couponData.pageNo = currentPage;
        loadCoupons();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // After a failed refresh paging is back at page 1, which must replace the list.
        isRefresh = pageCount == 0;
        couponData.pageNo = currentPage;
        loadCoupons();
    }
}
