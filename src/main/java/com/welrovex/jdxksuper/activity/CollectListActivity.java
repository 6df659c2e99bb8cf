/*
 * Lists the signed-in user's collection and lets items be removed. loadCollects calls getCollects,
 * and its callback stores the list in loaded before signalling handler. longClickDelete calls
 * cancelCollect and passes the removed bean back inside the message. handleMessage is the only
 * place where the adapter and the empty view change. The static collectChanged flag links this
 * screen to the rest of the app: onCollectChanged sets it, and onResume clears it and reloads
 * once. Removal starts from a long press that opens CollectDeleteDialog; that dialog leads to
 * longClickDelete.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.CollectListAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.CollectItemListener;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.CollectDeleteDialog;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.BaseJsonRequestData;
import com.welrovex.jdxksuper.net.data.GetCollectListData;
import com.welrovex.jdxksuper.widget.EmptyView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * "我的收藏": the lessons, tracks and recommendations the user collected. A tap opens or plays
 * the item; a long press asks to remove it from the collection. The list reloads when it comes
 * back after a collect or uncollect anywhere in the app.
 */
public class CollectListActivity extends BaseActivity implements CollectItemListener, MessageCallback {

    /**
     * Message codes for handleMessage; the load codes carry nothing, while the delete codes carry
     * the removed bean or the error text.
     */
    private static final int MSG_LOAD_OK = 1;
    private static final int MSG_LOAD_FAILED = 2;
    private static final int MSG_DELETE_OK = 3;
    private static final int MSG_DELETE_FAILED = 4;

    /**
     * Set when a collection changed; the list reloads on its next resume.
     */
    private static boolean collectChanged;

    /**
     * Moves every network result onto handleMessage, so the adapter is only touched there.
     */
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    private CollectListAdapter adapter;
    private EmptyView emptyView;
    /**
     * List from the latest successful load, written by the callback and read by the MSG_LOAD_OK
     * case; it may be null if the reply held no list.
     */
    private ArrayList<GetCollectListData.CollectListData.CollectDataBean> loaded;

    /**
     * A signed-out user is sent to the login screen instead, and this screen is not opened.
     */
    public static void startCollectListActivity(Context context) {
        if (!UserSession.isLoggedIn()) {
            LoginFirstActivity.startLoginFirstActivity(context);
            return;
        }
        context.startActivity(new Intent(context, CollectListActivity.class));
    }

    /**
     * Called after an item was collected or removed, so an open list reloads.
     */
    public static void onCollectChanged() {
        // Static, so it can be set while no list is open; the next list created clears it in
        // onCreate, since that list loads anyway.
        collectChanged = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_list);
        ((TextView) findViewById(R.id.title_text)).setText("我的收藏");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView listView = (ListView) findViewById(R.id.acl_list);
        adapter = new CollectListAdapter();
        listView.setAdapter(adapter);
        // Returning true consumes the long press.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                GetCollectListData.CollectListData.CollectDataBean bean = adapter.getItem(position);
                // When adapter.getItem yields null, no dialog opens.
                if (bean != null) {
                    new CollectDeleteDialog(CollectListActivity.this, bean).show();
                }
                return true;
            }
        });
        // Retrying from the empty view runs the same load.
        emptyView = new EmptyView(this);
        emptyView.attachTo(findViewById(R.id.acl_content));
        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                loadCollects();
            }
        });
        // Cleared before the first load so that the onResume right after onCreate does not load a
        // second time.
        collectChanged = false;
        loadCollects();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: the user opens an item, uncollects it elsewhere and comes back; the flag is
        // true, it is reset, and one fresh load replaces the list.
        if (collectChanged) {
            collectChanged = false;
            loadCollects();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a delete dialog that is still open, through the dialog's static dismiss, when the
        // screen goes away.
        CollectDeleteDialog.dismissDialog();
    }

    private void loadCollects() {
        // The empty view goes to state 3 for the request; handleMessage later moves it to 2, 4 or
        // 5.
        emptyView.setState(3);
        addRequest(ApiClient.getInstance().getCollects(new GetCollectListData(),
                new BaseRequest.BaseResponseListener<GetCollectListData.CollectListData>() {
                    @Override
                    public void onResponse(BaseRequestData data, int statusCode, String errorMsg, BaseResponse<GetCollectListData.CollectListData> response) {
                        // A non-zero status and a missing body both count as failure, so a reply
                        // without data shows state 4 instead of clearing the list.
                        if (statusCode == 0 && response != null && response.data != null) {
                            // Stored before signalling, so handleMessage reads this list when
                            // MSG_LOAD_OK arrives.
                            loaded = response.data.data;
                            handler.sendEmptyMessage(MSG_LOAD_OK);
                        } else {
                            handler.sendEmptyMessage(MSG_LOAD_FAILED);
                        }
                    }
                }));
    }

    /**
     * The delete dialog confirmed: the item is removed from the collection on the server.
     */
    @Override
    public void longClickDelete(Object item) {
        // The item arrives as Object and is cast to the collection bean this screen lists.
        final GetCollectListData.CollectListData.CollectDataBean bean = (GetCollectListData.CollectListData.CollectDataBean) item;
        // The dialog closes before the request, whatever the outcome.
        CollectDeleteDialog.dismissDialog();
        // Anonymous subclass whose only job is to declare the plain BaseResponseData reply type.
        BaseJsonRequestData data = new BaseJsonRequestData() {
            @Override
            public Class<?> getResponseDataClass() {
                return BaseResponseData.class;
            }
        };
        try {
            JSONObject jsonObject = new JSONObject();
            // The type match ignores case; anything that is not REC, including a null type, is
            // cancelled as a course by courseId.
            if ("REC".equalsIgnoreCase(bean.type)) {
                jsonObject.put("type", "REC");
                jsonObject.put("recId", bean.item.recId);
            } else {
                jsonObject.put("type", "COURSE");
                jsonObject.put("courseId", bean.item.courseId);
            }
            data.jsonObject = jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        addJsonRequest(ApiClient.getInstance().cancelCollect(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int statusCode, String errorMsg, BaseResponse<BaseResponseData> response) {
                Message message = handler.obtainMessage();
                if (statusCode == 0) {
                    message.what = MSG_DELETE_OK;
                    // The bean travels in the message so the exact row can be removed without a
                    // reload.
                    message.obj = bean;
                } else {
                    message.what = MSG_DELETE_FAILED;
                    message.obj = EmptyUtils.isNotEmpty(errorMsg) ? errorMsg : "取消收藏失败";
                }
                handler.sendMessage(message);
            }
        }));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_OK:
                // A null list is swapped for an empty one, so the adapter is still cleared and
                // state 5 follows.
                adapter.replaceItems(loaded == null ? new ArrayList<GetCollectListData.CollectListData.CollectDataBean>() : loaded);
                // An empty result gives state 5, and any rows give state 2.
                emptyView.setState(adapter.getCount() == 0 ? 5 : 2);
                break;
            case MSG_LOAD_FAILED:
                emptyView.setState(4);
                break;
            case MSG_DELETE_OK:
                adapter.removeItem((GetCollectListData.CollectListData.CollectDataBean) msg.obj);
                T.showShort(this, "已取消收藏");
                // Removing the last row switches to state 5 without a reload.
                if (adapter.getCount() == 0) {
                    emptyView.setState(5);
                }
                break;
            case MSG_DELETE_FAILED:
                // On failure the row stays, and the server text or the fallback is shown.
                T.showShort(this, (String) msg.obj);
                break;
            default:
                break;
        }
    }
}
