/*
 * Shows a paged list of homework entries for one question, fetched with GetOtherHomeWorkData and
 * drawn by StudentReviewAdapter. The launch intent supplies the question id, plus the push type,
 * album id, index and event type that onBackPressed uses to reopen a study screen. Every load,
 * whether the first one, a refresh or a load-more, copies the base class's curPage into
 * requestData.pageNo and then calls loadHomeWork. The response is kept in topHomeWorkData and only
 * signalled through mHandler, and onLoadSuccess later reads that field to replace or append the
 * adapter items.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.CompoentMediaManager;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.StudentReviewAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetOtherHomeWorkData;
import com.welrovex.jdxksuper.net.data.GetTopHomeWorkData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class StudentReviewActivity extends BaseLoadListActivity {

    /**
     * One request object serves every page; only pageNo changes between calls.
     */
    private GetOtherHomeWorkData requestData;
    /**
     * Latest successful response, written in the network callback and read by onLoadSuccess, so it
     * is set before message 1001 is sent.
     */
    private GetTopHomeWorkData.TopHomeWorkData topHomeWorkData;

    private StudentReviewAdapter adapter;

    /**
     * Both ids default to -1 when the intent lacks them.
     */
    private long questionId, albumId;
    /**
     * Only the value 1 makes onBackPressed open a study screen; a missing extra gives -1.
     */
    private int pushType;
    private int index;
    private String eventType;

    /**
     * The extra keys written here must match the ones onCreate reads back.
     */
    public static void startStudentReviewActivity(Context context, int pushType, long questionId, long albumId, int index, String eventType) {
        Intent intent = new Intent(context, StudentReviewActivity.class);
        intent.putExtra("questionId", questionId);
        intent.putExtra("pushType", pushType);
        intent.putExtra("albumId", albumId);
        intent.putExtra("index", index);
        intent.putExtra("eventType", eventType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_student_review_list);
        Intent intent = getIntent();
        // Missing extras fall back to -1 for the ids and push type and to 0 for index, while
        // eventType may be null.
        questionId = intent.getLongExtra("questionId", -1L);
        albumId = intent.getLongExtra("albumId", -1L);
        pushType = intent.getIntExtra("pushType", -1);
        index = intent.getIntExtra("index", 0);
        eventType = intent.getStringExtra("eventType");
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title_text)).setText("口语作业");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        initListView();
        setLoadingView();
        // questionId has already been read by onCreate, so initView has to run after the extras
        // are unpacked.
        requestData = new GetOtherHomeWorkData();
        requestData.questionId = questionId;
        requestData.pageNo = curPage;

        adapter = new StudentReviewAdapter(2);
        listView.setAdapter(adapter);

        // Loads the first page right away; later pages come from onRefresh and onLoadMore.
        loadHomeWork();
    }

    @Override
    public void onBackPressed() {
        // With pushType 1, COURSE_HOMEWORK (case ignored) opens StudyActivity at index and albumId
        // and AUDIO_HOMEWORK opens StudyAudioActivity; any other value only closes this screen. A
        // null eventType matches neither branch, because the literal is the receiver of
        // equalsIgnoreCase.
        if (pushType == 1) {
            if ("COURSE_HOMEWORK".equalsIgnoreCase(eventType)) {
                StudyActivity.startStudyActivity(StudentReviewActivity.this, index, albumId, false);
            } else if ("AUDIO_HOMEWORK".equalsIgnoreCase(eventType)) {
                StudyAudioActivity.startStudyAudioActivity(StudentReviewActivity.this, albumId);
            }
        }
        super.onBackPressed();
    }

    private void loadHomeWork() {
        BaseRequest request = ApiClient.getInstance().getOtherHomeWork(requestData, new BaseRequest.BaseResponseListener<GetTopHomeWorkData.TopHomeWorkData>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String desc, BaseResponse<GetTopHomeWorkData.TopHomeWorkData> baseResponse) {
                // Code 0 with a null response or empty data sends 1005 and leaves nextPage as it
                // is; code 0 with data advances nextPage and sends 1001; any other code sends
                // 1002.
                if (code == 0) {
                    topHomeWorkData = baseResponse.data;
                    if (EmptyUtils.isEmpty(topHomeWorkData) || EmptyUtils.isEmpty(topHomeWorkData.data)) {
                        mHandler.sendEmptyMessage(1005);
                        return;
                    }
                    nextPage++;
                    mHandler.sendEmptyMessage(1001);
                } else {
                    mHandler.sendEmptyMessage(1002);
                }
            }
        });
        addRequest(request);
    }

    @Override
    protected void onRefresh() {
        super.onRefresh();
        // Set after super.onRefresh() so the request carries whatever curPage the base class holds
        // once its refresh handling is done.
        requestData.pageNo = curPage;
        loadHomeWork();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Same ordering as onRefresh: the page number is read only after the base class has
        // handled load-more.
        requestData.pageNo = curPage;
        loadHomeWork();
    }

    @Override
    public void onLoadSuccess(Message msg) {
        super.onLoadSuccess(msg);
        // isReFresh, kept by the base class, decides whether the new page replaces the list or is
        // appended to it.
        if (isReFresh)
            adapter.replaceItems(topHomeWorkData.data);
        else
            adapter.addItems(topHomeWorkData.data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the shared CompoentMediaManager when this screen is destroyed.
        CompoentMediaManager.getInstance().stop();
    }
}
