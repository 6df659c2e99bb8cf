/*
 * Lists study records page by page and shows a top shadow only while the list is scrolled away
 * from its start. onCreate sets up the title, the shadow drawable, the list and the adapter, then
 * loads the first page. Refresh and load-more copy the base class's curPage into the shared
 * requestData before they call loadRecords. loadRecords stores the response in recordListData and
 * reports through mHandler: 1001 for data, 1005 for an empty page, and 1002 with a text for a
 * failure. onLoadSuccess then clears the adapter on a refresh and appends recordListData.data.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.StudyRecordListAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.GetStudyRecordListData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class StudyRecordActivity extends BaseLoadListActivity {

    private StudyRecordListAdapter adapter;
    private GetStudyRecordListData requestData;
    private GetStudyRecordListData.StudyRecordListData recordListData;
    private View shadowView;
    /**
     * Holds the last request passed to addRequest; it is overwritten on every load.
     */
    private BaseRequest<BaseResponseData> currentRequest;

    public static void startStudyRecordActivity(Context context) {
        context.startActivity(new Intent(context, StudyRecordActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_record);

        ((TextView) findViewById(R.id.title_text)).setText("学习记录");

        LinearLayout titleLeft = (LinearLayout) findViewById(R.id.title_left);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        shadowView = findViewById(R.id.shadow_top);
        // Both colours share the same RGB and differ only in alpha, 0x06 and 0x00, so the shadow
        // fades out to fully transparent.
        ShaderDrawable shaderDrawable = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        shadowView.setBackgroundDrawable(shaderDrawable);

        initListView();
        setLoadingView();

        adapter = new StudyRecordListAdapter();
        listView.setAdapter(adapter);

        requestData = new GetStudyRecordListData();
        // The first page uses curPage as the base class has set it.
        requestData.pageNo = curPage;
        loadRecords();
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Read after super.onRefresh() so the page number reflects the base class's refresh
        // handling.
        requestData.pageNo = curPage;
        loadRecords();
    }

    private void loadRecords() {
        currentRequest = ApiClient.getInstance().getStudyRecords(requestData, new BaseRequest.BaseResponseListener<GetStudyRecordListData.StudyRecordListData>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String desc, BaseResponse<GetStudyRecordListData.StudyRecordListData> baseResponse) {
                if (code == 0) {
                    recordListData = baseResponse.data;
                    if (EmptyUtils.isEmpty(recordListData) || EmptyUtils.isEmpty(recordListData.data)) {
                        mHandler.sendEmptyMessage(1005);
                        return;
                    }
                    // nextPage advances only for a non-empty page; an empty page sends 1005
                    // instead.
                    nextPage++;
                    mHandler.sendEmptyMessage(1001);
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1002;
                    // A null or empty desc falls back to the fixed failure text, so msg.obj is
                    // never null on this path.
                    if (desc != null && desc.length() > 0) {
                        msg.obj = desc;
                    } else {
                        msg.obj = "加载失败";
                    }
                    mHandler.sendMessage(msg);
                }
            }
        });
        addRequest(currentRequest);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Same ordering as onRefresh: curPage is read only after the base class has handled
        // load-more.
        requestData.pageNo = curPage;
        loadRecords();
    }

    @Override
    public void onLoadSuccess(Message msg) {
        super.onLoadSuccess(msg);
        // On a refresh the old rows are cleared first; in either case the new page is then
        // appended.
        if (isReFresh) {
            adapter.clearItems();
        }
        adapter.addItems(recordListData.data);
    }

    @Override
    public void onDataDone(Message msg) {
        super.onDataDone(msg);
        // Passes the end-of-data signal on to the adapter after the base class has handled it.
        adapter.setDataDone();
    }

    @Override
    public synchronized void dispatchListViewOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                                      int totalItemCount) {
        super.dispatchListViewOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // getChildAt(0) is null when the list has no visible rows, and that case falls through to
        // showing the shadow.
        View firstChild = view.getChildAt(0);
        // The shadow is hidden only when row 0 is the first visible row and its top sits exactly
        // at the list's top. For example, row 0 scrolled up by 20 pixels has a top of -20, so the
        // shadow shows.
        if (firstVisibleItem == 0 && EmptyUtils.isNotEmpty(firstChild) && firstChild.getTop() == 0) {
            shadowView.setVisibility(View.INVISIBLE);
        } else {
            shadowView.setVisibility(View.VISIBLE);
        }
    }
}
