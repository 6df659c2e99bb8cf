/*
 * Shows the user's whole order history in one list on a screen built on BaseLoadListActivity.
 * onCreate sets up the layout, title, back button and a StudentOrderAdapter, then sends the
 * history request once. The response callback stores the result in orderData and signals the base
 * class's handler with a done, success or failed message. onLoadSuccess then copies the stored
 * orders into the adapter, so orderData must be set before MSG_LOAD_SUCCESS is sent.
 */
package com.welrovex.jdxksuper.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.StudentOrderAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetStudentOrder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * My orders, from the Me tab: the whole order history (getOrderHistory, not paged) in one list.
 */
public class StudentOrderActivity extends BaseLoadListActivity {

    private StudentOrderAdapter adapter;
    /**
     * Written by the response callback just before MSG_LOAD_SUCCESS is sent, and read by
     * onLoadSuccess; null until a successful response arrives.
     */
    private GetStudentOrder.GetStudentOrderData orderData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_order);
        ((TextView) findViewById(R.id.title_text)).setText("我的订单");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        initListView();
        adapter = new StudentOrderAdapter();
        listView.setAdapter(adapter);
        addRequest(ApiClient.getInstance().getOrderHistory(new GetStudentOrder(), new BaseRequest.BaseResponseListener<GetStudentOrder.GetStudentOrderData>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String desc, BaseResponse<GetStudentOrder.GetStudentOrderData> baseResponse) {
                // Code 0 is success. A success with no wrapper or an empty list goes to
                // MSG_LOAD_DONE instead, so onLoadSuccess never reads an empty orderData.
                if (code == 0) {
                    orderData = baseResponse.data;
                    if (EmptyUtils.isEmpty(orderData) || EmptyUtils.isEmpty(orderData.data)) {
                        mHandler.sendEmptyMessage(MSG_LOAD_DONE);
                    } else {
                        mHandler.sendEmptyMessage(MSG_LOAD_SUCCESS);
                    }
                } else {
                    Message msg = mHandler.obtainMessage(MSG_LOAD_FAILED);
                    // The failure text rides in msg.obj for the base class: the server's desc when
                    // present, otherwise a generic load-failed message.
                    msg.obj = EmptyUtils.isNotEmpty(desc) ? desc : "加载失败";
                    mHandler.sendMessage(msg);
                }
            }
        }));
    }

    @Override
    public void onLoadSuccess(Message msg) {
        super.onLoadSuccess(msg);
        // Adds rather than replaces; the request runs only once in onCreate, so the history is
        // added once.
        adapter.addItems(orderData.data);
    }
}
