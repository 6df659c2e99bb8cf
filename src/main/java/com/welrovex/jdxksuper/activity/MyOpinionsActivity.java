/*
 * Lists the user's own opinions page by page and lets each one be liked, unliked, made private or
 * deleted. OpinionsAdapter calls back into the OpinionActionListener methods. Those methods send
 * requests whose results come back to mHandler as codes 201–207, and handleMessage updates the
 * matching row. Likes and unlikes first flip hasLiked on the row, then confirm it or undo it when
 * the server answers. Paging copies the base class's curPage into opinionsQuery before each
 * request, and a footer appears only once the list is tall enough to scroll.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.OpinionsAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.listener.OpinionActionListener;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseJsonRequest;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.GetMyOpinionsData;
import com.welrovex.jdxksuper.net.data.PostCommentLikeData;
import com.welrovex.jdxksuper.net.data.PostCommentPrivateData;
import com.welrovex.jdxksuper.net.data.PostCommentRemoveData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.EmptyView;

public class MyOpinionsActivity extends BaseLoadListActivity implements View.OnClickListener ,OpinionActionListener {

    private LinearLayout backButton;
    private GetMyOpinionsData.MyOpinionsResponse opinionsResponse;
    private GetMyOpinionsData opinionsQuery;
    private OpinionsAdapter adapter;
    private TextView titleView;
    private EmptyView emptyView;
    private View footerView;
    /**
     * Stays null until measured once after the first loaded page is laid out; afterwards it
     * records whether the list could scroll down then.
     */
    private Boolean canScrollDown;
    private BaseJsonRequest<BaseResponseData> likeRequest;
    /**
     * Comment id of the latest like request, used so only a repeated like on the same comment
     * destroys the pending one.
     */
    private long likeCommentId;
    private BaseJsonRequest<BaseResponseData> cancelLikeRequest;
    /**
     * Returned from getMinMargins; both values start at zero.
     */
    private int[] minMargins={0,0};


    public static void startMyOpinionsActivity(Context context){
        context.startActivity(new Intent(context,MyOpinionsActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_opinions);
        titleView = (TextView) findViewById(R.id.title_text);
        backButton = (LinearLayout) findViewById(R.id.title_left);
        backButton.setOnClickListener(this);
        titleView.setText("我的想法");
        initListView();
        setLoadingView();
        addFooter();
        adapter=new OpinionsAdapter();
        adapter.setListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits after all items, so its position equals getCount() and is
                // rejected. With 10 items, the footer is position 10 and the tap returns.
                if (position >= adapter.getCount()) {
                    return;
                }
                GetMyOpinionsData.OpinionsBean opinion = adapter.getItem(position);
                // Opens the course the opinion belongs to; the remaining arguments are passed as
                // fixed placeholders.
                BrowseActivity.startBrowseActivity(MyOpinionsActivity.this, opinion.courseId, -1L, "", "", "", "", "");
            }
        });
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#F5F5F5", 21.0f);
        drawable.setStroke(CommonUtils.dp2px(0.5f), Color.parseColor("#EEEEEE"));


        emptyView=new EmptyView(this);
        emptyView.emptyType = 12;
        emptyView.attachTo(findViewById(R.id.ad_fl_empty));
        opinionsQuery=new GetMyOpinionsData();
        // curPage comes from the base class; the first request asks for that page.
        opinionsQuery.pageNo=curPage;
        requestOpinions();
    }

    private void addFooter() {
        View footer = LayoutInflater.from(this).inflate(R.layout.bottom_dixian_footer, null);
        footerView = footer.findViewById(R.id.saff_dixian_root);
        // Hidden at first; onDataDone shows it only when the list has been measured as scrollable.
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footer);
    }

    @Override
    public int[] getMinMargins() {
        return minMargins;
    }

    private void showPlayWindow(){
        layoutPlayWindow();
    }

    private void requestOpinions(){
        addRequest(ApiClient.getInstance().getMyIdeas(opinionsQuery, new BaseRequest.BaseResponseListener<GetMyOpinionsData.MyOpinionsResponse>() {
            @Override
            public void onResponse(BaseRequestData reqData, int responseResult,
                                   String errorCode,
                                   BaseResponse<GetMyOpinionsData.MyOpinionsResponse> responseData) {
                if(responseResult == 0){
                    opinionsResponse=responseData.data;
                    // An empty page goes out as code 1005 without advancing nextPage;
                    // handleMessage clears the list for it when refreshing.
                    if (EmptyUtils.isEmpty(opinionsResponse.data)) {
                        mHandler.sendEmptyMessage(1005);
                    } else {
                        nextPage++;
                        mHandler.sendEmptyMessage(1001);
                    }
                } else {
                    mHandler.sendEmptyMessage(1002);
                }
            }
        }));
    }

    @Override
    public void onLoadSuccess(Message msg) {
        super.onLoadSuccess(msg);
        if (isReFresh){
            adapter.clearItems();
        }

        adapter.addItems(opinionsResponse.data);
        // Measures scrollability only once, and only after the list has laid out the new rows.
        // That is why it runs in listView.post instead of straight after addItems.
        if (EmptyUtils.isEmpty(canScrollDown)) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    canScrollDown = listView.canScrollVertically(1);
                }
            });
        }

    }

    @Override
    public void onDataDone(Message msg) {
        super.onDataDone(msg);
        updateEmptyState();
        // canScrollDown is still null until the posted measurement runs, so the footer may first
        // appear on a later onDataDone.
        if (EmptyUtils.isNotEmpty(canScrollDown)) {
            if (canScrollDown) {
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateEmptyState() {
        if (EmptyUtils.isEmpty(adapter.getItems())) {
            emptyView.setState(5);
        } else {
            emptyView.setState(2);
        }
    }

    @Override
    protected void refresh() {
        super.refresh();
        // Copies curPage after super.refresh(), so the request uses whatever page the base class
        // set for a refresh.
        opinionsQuery.pageNo=curPage;
        requestOpinions();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        opinionsQuery.pageNo=curPage;
        requestOpinions();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_left:
                onBackPressed();
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // A refresh that returns no rows must still drop the old ones. It is handled before super
        // because onLoadSuccess, which normally clears, is not reached for this code.
        if (msg.what == 1005 && isReFresh) {
            adapter.clearItems();
            updateEmptyState();
        }
        super.handleMessage(msg);
        switch (msg.what){
            case -3:
            case -2:
                commonPopUp.dismiss();
                T.showShort(this,(String) msg.obj);
                break;
            case 206:
                refresh();
                break;
            case 205:
                showPlayWindow();
                break;
            case 204:
                // Code 204 means an unlike failed. peekData can return null, so the row is
                // restored to liked only when a position was attached.
                Bundle cancelFailData=msg.peekData();
                if (cancelFailData!=null&&cancelFailData.containsKey("position")){
                    int cancelFailPos=cancelFailData.getInt("position");
                    GetMyOpinionsData.OpinionsBean cancelFailBean=adapter.getItem(cancelFailPos);
                    cancelFailBean.hasLiked=true;
                    adapter.replaceItem(cancelFailPos,cancelFailBean);
                }
                T.showShort(this,(String)msg.obj);
                break;
            case 203:
                // Code 203 means the server confirmed the unlike. The row takes the server's
                // likeCount, not a local decrement.
                Bundle cancelData=msg.getData();
                int cancelPos=cancelData.getInt("position");
                int cancelCount=cancelData.getInt("likecount");
                GetMyOpinionsData.OpinionsBean bean=adapter.getItem(cancelPos);
                bean.hasLiked=false;
                bean.likeCount=cancelCount;
                adapter.replaceItem(cancelPos,bean);
                break;
            case 202:
                // Code 202 is shared by like, remove and privacy failures. Only a failed like
                // attaches a position, so the other two just show the toast.
                Bundle likeFailData=msg.peekData();
                if (likeFailData!=null&&likeFailData.containsKey("position")){
                    int likeFailPos=likeFailData.getInt("position");
                    GetMyOpinionsData.OpinionsBean likeFailBean=adapter.getItem(likeFailPos);
                    likeFailBean.hasLiked=false;
                    adapter.replaceItem(likeFailPos,likeFailBean);
                }
                T.showShort(this,(String)msg.obj);
                break;
            case 201:
                // Code 201 means the server confirmed the like. The row is marked liked and takes
                // the server's likeCount.
                Bundle likeData=msg.getData();
                int likePos=likeData.getInt("position");
                int likeCount=likeData.getInt("likecount");
                GetMyOpinionsData.OpinionsBean opinionsBean=adapter.getItem(likePos);
                opinionsBean.hasLiked=true;
                opinionsBean.likeCount=likeCount;
                adapter.replaceItem(likePos,opinionsBean);
                break;
            case 207:
                // Code 207 follows a privacy change. The callback has already updated the bean, so
                // redrawing is enough.
                adapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onPunchLikeSelect(boolean selected, final int position, final long commentId) {
        // Sends a signed-out user to login without touching the row, so the button state stays as
        // the adapter drew it.
        if (!UserSession.getInstance().isLoggedIn()){
            startActivity(new Intent(this,LoginFirstActivity.class));
            return;
        }

        if (selected){
            GetMyOpinionsData.OpinionsBean bean=adapter.getItem(position);
            // Marks the row at once so the button responds before the server answers; a failure
            // reply (202) undoes it.
            bean.hasLiked=true;
            adapter.replaceItem(position,bean);
            like(position,commentId);
        }else{
            GetMyOpinionsData.OpinionsBean bean=adapter.getItem(position);
            // Clears the flag at once; a failure reply (204) sets it back to liked.
            bean.hasLiked=false;
            adapter.replaceItem(position,bean);

            cancelLike(position, commentId);

        }
    }

    private void cancelLike(final int position, final long commentId) {
        PostCommentLikeData data=new PostCommentLikeData();
        data.commentId=commentId;
        data.toParams();
        // Any earlier unlike is destroyed, whatever comment it was for, so only the latest unlike
        // still reports.
        if (EmptyUtils.isNotEmpty(cancelLikeRequest)){
            cancelLikeRequest.destory();
        }
        cancelLikeRequest=ApiClient.getInstance().unlikeIdeaReply(data, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>() {
            @Override
            public void onResponse(BaseRequestData reqData, int responseResult, String errorCode, BaseResponse<PostCommentLikeData.CommentLikeData> responseData) {
                Message message=mHandler.obtainMessage();
                if (responseResult==0){
                    PostCommentLikeData.CommentLikeData data=responseData.data;
                    message.what=203;
                    Bundle bundle=new Bundle();
                    bundle.putInt("position",position);
                    bundle.putInt("likecount",data.likeCount);
                    message.setData(bundle);
                }else{
                    message.what=204;
                    // Falls back to a fixed message when the server gives no error code; the
                    // position is attached so handleMessage can undo the row.
                    message.obj=(errorCode==null||errorCode.length()<=0)?"取消点赞失败":errorCode;
                    Bundle bundle=new Bundle();
                    bundle.putInt("position",position);
                    message.setData(bundle);
                }
                mHandler.sendMessage(message);
            }
        });
    }

    private void like(final int position, final long commentId) {
        PostCommentLikeData data=new PostCommentLikeData();
        data.commentId=commentId;
        data.toParams();
        // Destroys the pending like only when it is for the same comment. Likes on different
        // comments keep running, and each reports with its own position.
        if (EmptyUtils.isNotEmpty(likeRequest) && likeCommentId==commentId){
            likeRequest.destory();
        }
        likeCommentId=commentId;
        likeRequest=ApiClient.getInstance().likeIdeaReply(data, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>() {
            @Override
            public void onResponse(BaseRequestData reqData, int responseResult, String errorCode, BaseResponse<PostCommentLikeData.CommentLikeData> responseData) {
                Message message=mHandler.obtainMessage();
                if (responseResult==0){
                    PostCommentLikeData.CommentLikeData data=responseData.data;
                    message.what=201;
                    Bundle bundle=new Bundle();
                    bundle.putInt("position",position);
                    bundle.putInt("likecount",data.likeCount);
                    message.setData(bundle);
                }else{
                    message.what=202;
                    message.obj=(errorCode==null||errorCode.length()<=0)?"点赞失败":errorCode;
                    Bundle bundle=new Bundle();
                    bundle.putInt("position",position);
                    message.setData(bundle);
                }
                mHandler.sendMessage(message);
            }
        });
    }

    private BaseJsonRequest<BaseResponseData> removeRequest;
    private void removeOpinion(final int position, final long commentId){
        PostCommentRemoveData data=new PostCommentRemoveData();
        data.commentId=commentId;
        data.toParams();
        if (EmptyUtils.isNotEmpty(removeRequest)){
            removeRequest.destory();
        }
        removeRequest=ApiClient.getInstance().deleteIdeaComment(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData reqData, int responseResult, String errorCode, BaseResponse<BaseResponseData> responseData) {
                Message message=mHandler.obtainMessage();
                if(responseResult==0){
                    // Code 206 reloads the whole list through refresh() instead of removing one
                    // row, so positions and counts come from the server.
                    message.what=206;
                }else{
                    message.what=202;
                    message.obj=(errorCode==null||errorCode.length()<=0)?"删除失败":errorCode;
                }
                mHandler.sendMessage(message);
            }
        });
    }

    @Override
    public void onPunchRemove(int position, GetMyOpinionsData.OpinionsBean opinionsBean) {
        removeOpinion(position,opinionsBean.id);
    }

    @Override
    public void onPunchPrivate(int position, final GetMyOpinionsData.OpinionsBean opinion, final boolean selected) {

        PostCommentPrivateData data=new PostCommentPrivateData();
        // Sends the requested private flag. The bean is changed only in the success callback, so a
        // failure leaves the row as it was.
        data.commentId=opinion.id;
        data.isPrivate=selected;
        data.toParams();
        ApiClient.getInstance().setCommentPrivate(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData reqData, int responseResult, String errorCode, BaseResponse<BaseResponseData> responseData) {
                Message message=mHandler.obtainMessage();
                if (responseResult==0){
                    opinion.isPrivate=selected;
                    message.what=207;
                }else{
                    message.what=202;
                    message.obj=(errorCode==null||errorCode.length()<=0)?"设置失败":errorCode;
                }
                mHandler.sendMessage(message);
            }
        });
    }
}
