/*
 * Shows the signed-in user's messages in a paged list and lets a message be opened or deleted.
 * onCreate sets up the list and sends the first request. requestMessages stores each page in
 * messages and advances a cursor in messageQuery, then posts a result code to mHandler; the base
 * class routes that code to onLoadSuccess, onLoadFailed or onDataDone. A long press opens a
 * DownloadItemDialog, and the delete it starts comes back through longClickDelete into
 * deleteMessage. That request reports through handleMessage codes 1 and 2, which remove the row
 * and close the dialog.
 */
package com.welrovex.jdxksuper.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.MyMessageAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.callback.CollectItemListener;
import com.welrovex.jdxksuper.global.DownloadItemDialog;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseJsonRequest;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.DeleteMessageData;
import com.welrovex.jdxksuper.net.data.GetMyMessage;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.EmptyView;

import java.util.List;

/**
 * Shows the user's messages, paged by a cursor: each request asks for messages after the id stored
 * in messageQuery.orderId. Tapping a row opens the message's target, long-pressing opens a
 * DownloadItemDialog, and deletion comes back through longClickDelete.
 */
public class MyMessageActivity extends BaseLoadListActivity implements CollectItemListener{
    private MyMessageAdapter adapter;
    /**
     * Holds only the page from the last successful response. onLoadSuccess reads it later, so it
     * must not be replaced between the response and that call.
     */
    private List<GetMyMessage.GetMyMessageData.DataBean> messages;
    private BaseRequest<BaseResponseData> messageRequest;
    /**
     * Request body reused for every page. Its orderId is the paging cursor: 0 asks for the first
     * page, and any other value asks for messages after that id.
     */
    private GetMyMessage messageQuery;
    private EmptyView emptyView;
    private BaseJsonRequest<BaseResponseData> deleteRequest;
    /**
     * Remembered when a delete starts, so handleMessage knows which row to remove once the server
     * confirms.
     */
    private GetMyMessage.GetMyMessageData.DataBean selectedMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_message_list);
        initViews();
        requestMessages();
    }
    private void initViews(){
        ((TextView)findViewById(R.id.title_text)).setText("我的消息");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        initListView();
        setLoadingView();
        adapter=new MyMessageAdapter();
        messageQuery=new GetMyMessage();
        // Starting at 0 makes the first request fetch the top of the list; refresh resets it to
        // the same value.
        messageQuery.orderId=0;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header views, so they are shifted into adapter indexes.
                // With one header, position 3 becomes index 2. Header and footer taps fall outside
                // 0..count-1 and are ignored.
                int clickIndex = position - listView.getHeaderViewsCount();
                if (clickIndex < 0 || clickIndex > adapter.getCount() - 1) {
                    return;
                }
                GetMyMessage.GetMyMessageData.DataBean dataBean = (GetMyMessage.GetMyMessageData.DataBean)adapter.getItem(clickIndex);
                String targetType = dataBean.targetType;
                String targetData=null;
                // targetData stays null when the message has no nested target object, and
                // handlePushMessage receives it that way.
                if (EmptyUtils.isNotEmpty(dataBean.targetData)){
                    targetData=dataBean.targetData.targetData;
                }
                CommonUtils.handlePushMessage(MyMessageActivity.this, 3, targetType, targetData);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same header shift and bounds check as the click listener. Returning
                // false for out-of-range rows leaves the long press unconsumed.
                int clickIndex = position - listView.getHeaderViewsCount();
                if (clickIndex < 0 || clickIndex > adapter.getCount() - 1) {
                    return false;
                }
                DownloadItemDialog holder=new DownloadItemDialog(MyMessageActivity.this,(GetMyMessage.GetMyMessageData.DataBean)adapter.getItem(clickIndex));
                holder.show();
                // Returning true consumes the long press, so the normal item click does not also
                // fire and open the message.
                return true;
            }
        });
        emptyView=new EmptyView(this);
        emptyView.emptyType = 4;
        emptyView.attachTo(findViewById(R.id.aol_fl_empty));
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Resets the cursor after the base refresh, so the next request starts again from the
        // first page instead of continuing after the last loaded id.
        messageQuery.orderId=0;
        requestMessages();
    }

    @Override
    public void onDataDone(Message msg) {
        super.onDataDone(msg);
        // Switches the empty view only when nothing at all is loaded. A non-empty list keeps
        // whatever state onLoadSuccess or onLoadFailed set.
        if (EmptyUtils.isEmpty(adapter.getItems())){
            emptyView.setState(5);
        }
    }

    private void requestMessages() {
        // Cancels any request still in flight, so a late answer cannot advance the cursor or
        // overwrite messages after a newer request starts.
        if (messageRequest != null) {
            messageRequest.cancelRequest();
        }
        messageRequest = ApiClient.getInstance().getMessages(messageQuery, new BaseRequest.BaseResponseListener<GetMyMessage.GetMyMessageData>() {
            @Override
            public void onResponse(BaseRequestData reqData, int responseResult, String errorCode, BaseResponse<GetMyMessage.GetMyMessageData> responseData) {
                if (responseResult == 0) {
                    // A missing body or an empty list both go out as code 1005 without touching
                    // the cursor or nextPage, so the same cursor is used if loading is tried
                    // again.
                    if (EmptyUtils.isEmpty(responseData.data)||EmptyUtils.isEmpty(responseData.data.data)) {
                        mHandler.sendEmptyMessage(1005);
                        return;
                    }
                    messages=responseData.data.data;
                    nextPage++;
                    // The next request continues after the last item of this page. For a page
                    // whose ids end in 90, 85, 80, orderId becomes 80.
                    messageQuery.orderId=messages.get(messages.size()-1).id;
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1001;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1002;
                    // Uses the server's error code as the toast text when present, otherwise a
                    // fixed failure message.
                    if (errorCode != null && errorCode.length() > 0) {
                        msg.obj = errorCode;
                    } else {
                        msg.obj = "加载失败";
                    }
                    mHandler.sendMessage(msg);
                }
            }
        });
        addRequest(messageRequest);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        requestMessages();
    }

    @Override
    public void onLoadSuccess(Message msg) {
        super.onLoadSuccess(msg);
        // On a refresh the old rows are dropped before the first page is added; a load-more
        // appends to them.
        if (isReFresh){
            adapter.clearItems();
        }
        adapter.addItems(messages);
        emptyView.setState(2);
    }

    @Override
    public void onLoadFailed(Message msg) {
        super.onLoadFailed(msg);
        emptyView.setState(2);
    }

    @Override
    public void longClickDelete(Object target) {
        // Ignores any target that is not a message row, so the dialog can pass other objects
        // without a cast failure.
        if (target instanceof GetMyMessage.GetMyMessageData.DataBean){
            selectedMessage=(GetMyMessage.GetMyMessageData.DataBean)target;
            deleteMessage(selectedMessage.id);
        }

    }

    private void deleteMessage(long messageId) {
        // Only one delete runs at a time; a new one cancels the previous request.
        if (deleteRequest != null) {
            deleteRequest.cancelRequest();
        }
        DeleteMessageData deleteData = new DeleteMessageData();
        deleteData.messageId = messageId;
        // Builds the request parameters from the fields set above, so messageId must be set before
        // this call.
        deleteData.toParams();
        deleteRequest = ApiClient.getInstance().removeMessage(deleteData, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData reqData, int responseResult, String errorCode, BaseResponse<BaseResponseData> responseData) {
                if (responseResult == 0) {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = mHandler.obtainMessage();
                    msg.what = 2;
                    if (errorCode != null && errorCode.length() > 0) {
                        msg.obj = errorCode;
                    } else {
                        msg.obj = "删除失败";
                    }
                    mHandler.sendMessage(msg);
                }
            }
        });
        addJsonRequest(deleteRequest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed through a static call, so its popup does not outlive the
        // activity.
        DownloadItemDialog.dismissDialog();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what){
            case 1:
                // Removes the row only after the server confirms. selectedMessage is the row
                // chosen in longClickDelete.
                if (EmptyUtils.isNotEmpty(selectedMessage)){
                    adapter.removeItem(selectedMessage);
                }
                DownloadItemDialog.dismissDialog();
                break;
            case 2:
                // Shows the text from deleteMessage and closes the dialog; the row stays in the
                // list.
                T.showShort(this,(String)msg.obj);
                DownloadItemDialog.dismissDialog();
                break;
        }
    }
}
