/*
 * Shows the check-in or message list (打卡/留言) for a training camp, a course or a recommendation,
 * chosen by the type extra, and lets the user post, like, unlike and delete entries. Opening loads
 * the header record (leaveMessage) first, and its success starts the paged list request; message
 * 205 then redraws the title, write bar and check-in button from commentLabel. Network and upload
 * callbacks post codes to mHandler, and handleMessage moves the work on: upload done (0) leads to
 * submitClock, submit success (1) reloads, and delete success (206) refetches the header. Posting
 * with photos runs UploadTask, which compresses and uploads each picture in turn before the text
 * and picture list are sent. Header changes are broadcast inside the app, so any open instance for
 * the same album and course ids can redraw itself.
 */
package com.welrovex.jdxksuper.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.JSONHelper;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.PunchListAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.callback.PlayerStateCallback;
import com.welrovex.jdxksuper.global.DeleteConfirmDialog;
import com.welrovex.jdxksuper.global.CommentDialog;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseJsonRequest;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.ClockData;
import com.welrovex.jdxksuper.net.data.GetAlbumCommentData;
import com.welrovex.jdxksuper.net.data.GetCoursesCommentData;
import com.welrovex.jdxksuper.net.data.GetLeaveMessageData;
import com.welrovex.jdxksuper.net.data.GetRecCommentData;
import com.welrovex.jdxksuper.net.data.GetUploadTokenData;
import com.welrovex.jdxksuper.net.data.PostCommentLikeData;
import com.welrovex.jdxksuper.net.data.PostCommentRemoveData;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.Logger;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;
import top.zibin.luban.OnRenameListener;

/*
 * 打卡/留言页面
 * */
public class PunchActivity extends BaseLoadListActivity implements View.OnClickListener, PlayerStateCallback
{
    private LinearLayout writeLeaveRoot, writeLeaveInner, punchYesRoot, titleLeft;
    private FrameLayout shadowLayout;
    private CommentDialog commentDialog;
    private EmptyView emptyView;
    /**
     * Request code matched in onActivityResult next to 2001, the code whose result carries the
     * "selects" list of picked photos.
     */
    public static final int EDIT_PHOTOS = 1001;//图片编辑页面返回，带回要移除的位置

    private TextView titleText, punchText;
    private ImageView punchIcon;
    private BroadcastReceiver labelReceiver;

    /**
     * pushType stays -1 unless the push starter passed one, and onBackPressed only acts on 1.
     * index goes into the album comment request and, for a push open, into StudyActivity on back.
     */
    private int type = 0, index = 0, pushType = -1;//type 0-训练营，1-课程，2-推荐
    private long albumId = 0, courseId = 0;
    private String albumName, courseName;
    private GetLeaveMessageData leaveMessageRequest;//头部数据是否可按条打卡模式
    private GetLeaveMessageData.LeaveMessageData leaveMessage;//头部数据是否可按条打卡模式
    private GetAlbumCommentData albumCommentRequest;//专辑评论
    private GetCoursesCommentData coursesCommentRequest;//课程评论
    private GetRecCommentData recCommentData;//推荐评论
    /**
     * Holds the last page returned by any of the three list requests. All three deliver
     * AlbumCommentData, so one field and one adapter serve every type, and onLoadSuccess reads its
     * data.
     */
    private GetAlbumCommentData.AlbumCommentData albumComment;
    private PunchListAdapter commentAdapter;
    private String submitContent, eventType;//填写的文字/推送事件类型
    /**
     * UploadTask keeps this same list object, not a copy, as its localPaths, so the upload chain
     * walks whatever this list holds at the time.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<String>();//已选图片
    /**
     * Maps each local path to its uploaded address, which ends in "?WIDTHxHEIGHT" for files
     * uploaded here; paths starting with http map to themselves. It is cleared at the start of
     * every submitAction, so a retry uploads everything again.
     */
    private HashMap<String, String> uploadedUrls = new HashMap<>();
    /**
     * Returned by getMinMargins. refreshLabelView sets index 1 to 46dp in message mode and to 0 in
     * the other modes; index 0 is never written and stays 0.
     */
    private int[] minMargins = new int[]{0, 0};

    /**
     * Kept so a pending request can be destroyed before a new one of the same kind replaces it.
     * deleteRequest is shared by comment and opinion deletes, so starting either one destroys a
     * pending delete of the other kind too.
     */
    private BaseJsonRequest<BaseResponseData> likeRequest, cancelLikeRequest, deleteRequest;
    /**
     * Comment id of the last like request. like() destroys the pending like only when the new like
     * targets this same id.
     */
    private long likeCommentId;

    private View footerView;
    /**
     * Boxed so that null can mean not yet measured. It is set once after the first successful page
     * from whether the list can still scroll down, and it gates the bottom footer.
     */
    private Boolean hasMoreData;
    private boolean needScrollTop, needRefreshLabel;//提交成功后回到顶部 /删除后刷新打卡状态

    /**
     * At most one upload chain is referenced here; startUpload cancels a running chain before
     * starting another.
     */
    private UploadTask uploadTask;

    /**
     * Opens the course list (type 1). courseId drives both the list request and the header
     * request. albumId is still passed because CommentLabelReceiver compares both ids before
     * adopting a broadcast record.
     */
    public static void startPunchActivityDefault(Context context, long albumId, String albumName, String courseName, long courseId)
    {
        Intent intent = new Intent(context, PunchActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("type", 1);
        intent.putExtra("courseId", courseId);
        intent.putExtra("albumName", albumName);
        intent.putExtra("courseName", courseName);
        context.startActivity(intent);
    }

    /**
     * Opens the recommendation list (type 2). albumId serves as the recommendation id for the
     * list, header, submit and like requests. No courseId is set, so onCreate reads it as 0, and
     * label broadcasts carry 0.
     */
    public static void startPunchActivityRecommend(Context context, long albumId, String albumName, String courseName)
    {
        Intent intent = new Intent(context, PunchActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("type", 2);
        intent.putExtra("albumName", albumName);
        intent.putExtra("courseName", courseName);
        context.startActivity(intent);
    }

    /**
     * Opens the training camp list (type 0) for one album. index is set on the album comment
     * request and is also used when a push open goes back to StudyActivity.
     */
    public static void startPunchActivityXunLianYing(Context context, long albumId, int index, String albumName, String courseName)
    {
        Intent intent = new Intent(context, PunchActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("type", 0);
        intent.putExtra("index", index);
        intent.putExtra("albumName", albumName);
        intent.putExtra("courseName", courseName);
        context.startActivity(intent);
    }

    //由推送打开
    public static void startPunchActivityPushUse(Context context, long courseId, long albumId, int index, int pushType, String eventType)
    {
        // eventType picks the list type: COURSE_COMMENT gives 0, AUDIO_COMMENT gives 1 and
        // REC_COMMENT gives 2, ignoring case. Any other value adds no type extra, so onCreate
        // falls back to 0. pushType and eventType travel along so that onBackPressed can open a
        // study screen.
        Intent intent = new Intent(context, PunchActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("albumId", albumId);
        intent.putExtra("index", index);
        intent.putExtra("pushType", pushType);
        intent.putExtra("eventType", eventType);
        if ("COURSE_COMMENT".equalsIgnoreCase(eventType))
        {
            intent.putExtra("type", 0);
        }
        else if ("AUDIO_COMMENT".equalsIgnoreCase(eventType))
        {
            intent.putExtra("type", 1);
        }
        else if ("REC_COMMENT".equalsIgnoreCase(eventType))
        {
            intent.putExtra("type", 2);
        }
        context.startActivity(intent);

    }

    /**
     * Builds a short toast from the comment_toast layout, centered, over a rounded background of
     * 80% black (alpha CC). showLoading only toggles the icon beside the text; this class always
     * passes true after a successful submit.
     */
    public static void showSubmitToast(Context context, String result, boolean showLoading)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.comment_toast, null);
        LinearLayout root = (LinearLayout) view.findViewById(R.id.ct_ll_root);
        root.setBackgroundDrawable(CommonUtils.createCornerDrawable("#CC000000", 10));
        TextView textView = (TextView) view.findViewById(R.id.loading_text);
        ImageView imageView = (ImageView) view.findViewById(R.id.loading_iv);
        if (showLoading)
        {
            imageView.setVisibility(View.VISIBLE);
        }
        else
        {
            imageView.setVisibility(View.GONE);
        }
        textView.setText(result);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }

    /**
     * Sends the header record in a broadcast whose package is set to this app. Every registered
     * CommentLabelReceiver, this activity's own included, adopts the record only when both albumId
     * and courseId match its own.
     */
    public static void refreshCommentLabel(long albumId, long courseId, GetLeaveMessageData.LeaveMessageData commentLabel)
    {
        Intent mIntent = new Intent("com.welrovex.jdxk.commentlabelrefresh");
        mIntent.putExtra("courseId", courseId);
        mIntent.putExtra("albumId", albumId);
        mIntent.putExtra("leaveMessageData", commentLabel);
        mIntent.setPackage(MyApplication.getInstance().getPackageName());
        MyApplication.getInstance().sendBroadcast(mIntent);
    }

    /**
     * Stores the draft text. onClick passes it back into a newly opened CommentDialog, and
     * submitClock sends it as the "text" field. A successful submit resets it to an empty string.
     */
    public void setSubmitContent(String submitContent)
    {
        this.submitContent = submitContent;
    }

    /**
     * Starts a post. It shows the progress text for the current mode (留言 for label 1, 打卡 for
     * labels 0 and 2), then uploads photos first when any are selected, and otherwise submits at
     * once. leaveMessage must already be loaded, since its commentLabel is read here.
     */
    public void submitAction()
    {
        if (leaveMessage.commentLabel==1)
        {
            commonPopUp.showMessage("正在留言...");
        }
        else if (leaveMessage.commentLabel==2)
        {
            commonPopUp.showMessage("正在打卡...");
        }
        else if (leaveMessage.commentLabel==0)
        {
            commonPopUp.showMessage("正在打卡...");
        }
        // Cleared before each attempt, so addresses from an earlier failed upload are not mixed
        // into this submit.
        uploadedUrls.clear();
        if (selectedPhotos.size() > 0)
        {
            startUpload();
        }
        else
        {
            submitClock();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch);
        Intent intent = getIntent();
        // When an extra is missing, type, albumId, index and courseId fall back to 0 and pushType
        // to -1; the string extras may be null.
        type = intent.getIntExtra("type", 0);
        albumId = intent.getLongExtra("albumId", 0);
        index = intent.getIntExtra("index", 0);
        pushType = intent.getIntExtra("pushType", -1);
        eventType = intent.getStringExtra("eventType");
        albumName = intent.getStringExtra("albumName");
        courseName = intent.getStringExtra("courseName");
        courseId = intent.getLongExtra("courseId", 0);

        titleText = (TextView) findViewById(R.id.title_text);
        titleLeft = (LinearLayout) findViewById(R.id.title_left);
        titleLeft.setOnClickListener(this);

        initListView();
        setLoadingView();
        initFooter();
        commentAdapter = new PunchListAdapter(0, (type != 0));
        commentAdapter.setListener(this);
        listView.setAdapter(commentAdapter);
        // Item clicks are only reported to the analytics helper; the rows act through the
        // adapter's own listener, which is this activity.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        writeLeaveRoot = (LinearLayout) findViewById(R.id.write_liuyan_root);
        writeLeaveInner = (LinearLayout) findViewById(R.id.write_liuyan_inner);
        // A rounded light grey background with a half-dp border for the write bar.
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#F5F5F5", 21);
        drawable.setStroke(CommonUtils.dp2px(0.5f), Color.parseColor("#EEEEEE"));
        writeLeaveInner.setBackgroundDrawable(drawable);
        writeLeaveRoot.setOnClickListener(this);

        punchYesRoot = (LinearLayout) findViewById(R.id.daka_yes_root);
        shadowLayout = (FrameLayout) findViewById(R.id.daka_root_shadow);
        shadowLayout.setOnClickListener(this);
        punchIcon = (ImageView) findViewById(R.id.daka_yes_iv);
        punchText = (TextView) findViewById(R.id.daka_text_desc);

        emptyView = new EmptyView(this);
        emptyView.attachTo(findViewById(R.id.ad_fl_empty));
        // Builds the request objects for this type only; the others stay null. Later switches on
        // type must therefore stay in step with this one. Each list request starts at curPage, and
        // leaveMessageRequest carries the matching id and type value.
        switch (type)
        {
            case 0:
                albumCommentRequest = new GetAlbumCommentData();
                albumCommentRequest.albumId = albumId;
                albumCommentRequest.index = index;
                albumCommentRequest.pageNo = curPage;

                leaveMessageRequest = new GetLeaveMessageData();
                leaveMessageRequest.albumId = albumId;
                leaveMessageRequest.type = 0;
                break;
            case 1:
                coursesCommentRequest = new GetCoursesCommentData();
                coursesCommentRequest.courseId = courseId;
                coursesCommentRequest.pageNo = curPage;

                leaveMessageRequest = new GetLeaveMessageData();
                leaveMessageRequest.courseId = courseId;
                leaveMessageRequest.type = 1;
                break;
            case 2:
                recCommentData = new GetRecCommentData();
                recCommentData.recId = albumId;
                recCommentData.pageNo = curPage;

                leaveMessageRequest = new GetLeaveMessageData();
                leaveMessageRequest.recId = albumId;
                leaveMessageRequest.type = 2;
                break;
            default:
                break;
        }

        // The header loads first, and its success starts the list. The first page is never
        // requested before the header request succeeds.
        loadLeaveMessage(true);

        // On Android 13 and later the receiver is registered as not exported, so it only takes
        // broadcasts from this app. onDestroy unregisters it.
        labelReceiver = new CommentLabelReceiver();
        IntentFilter commentFilter = new IntentFilter();
        commentFilter.addAction("com.welrovex.jdxk.commentlabelrefresh");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
        {
            registerReceiver(labelReceiver, commentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            registerReceiver(labelReceiver, commentFilter);
        }
    }

    /**
     * Adds the end-of-list footer once, hidden. The inflated root is added to the list, while only
     * the inner view's visibility is toggled; onDataDone shows it when the rows overflow the
     * screen.
     */
    private void initFooter()
    {
        View view = LayoutInflater.from(this).inflate(R.layout.bottom_dixian_footer, null);
        footerView = view.findViewById(R.id.saff_dixian_root);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(view);
    }

    /**
     * Returns the array itself, so values written later by refreshLabelView are what the next
     * reader sees without another call.
     */
    @Override
    public int[] getMinMargins()
    {
        return minMargins;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reports a page view on every resume with the names from the intent; both names are null
        // when the screen was opened from a push.
        EventTracker.trackPageView(albumName, courseName);
    }

    /**
     * Redraws the mode-dependent views from leaveMessage.commentLabel. Label 1 is message mode
     * with the write bar, label 2 is check-in mode with the round button, and label 0 only sets
     * the check-in title and empty type. For a training camp (type 0) the write bar and button are
     * left untouched. Before redrawing, it broadcasts the record once if a delete asked for that.
     */
    private void refreshLabelView()
    {
        if (needRefreshLabel)
        {
            // needRefreshLabel is set only by a successful delete. The broadcast lets other open
            // screens for the same ids pick up the changed check-in state, and the flag is cleared
            // so this happens once.
            PunchActivity.refreshCommentLabel(albumId, courseId, leaveMessage);
            needRefreshLabel = false;
        }
        int commentLbel = leaveMessage.commentLabel;
        commentAdapter.setContentMode(commentLbel);
        if (commentLbel == 1)
        {
            emptyView.emptyType = 9;
            // The 46dp bottom margin keeps room for the write bar, which is visible only in this
            // mode.
            minMargins[1] = CommonUtils.dp2px(46);
            titleText.setText("全部留言");
            if (type != 0)
            {
                writeLeaveRoot.setVisibility(View.VISIBLE);
                shadowLayout.setVisibility(View.GONE);
            }
        }
        else if (commentLbel == 2)
        {
            emptyView.emptyType = 10;
            minMargins[1] = 0;
            titleText.setText("全部打卡");
            if (type != 0)
            {
                writeLeaveRoot.setVisibility(View.GONE);
                shadowLayout.setVisibility(View.VISIBLE);
                // After a check-in the button turns green with the tick icon, 13sp text and 已打卡;
                // otherwise it shows blue, with no icon, 17sp text and 打卡.
                if (leaveMessage.hasCommented)
                {
                    shadowLayout.setBackgroundResource(R.drawable.daka_green_shadow);
                    GradientDrawable gradientDrawable = CommonUtils.createCornerDrawable("#00CC33", 50);
                    punchYesRoot.setBackgroundDrawable(gradientDrawable);
                    punchIcon.setVisibility(View.VISIBLE);
                    punchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    punchText.setText("已打卡");
                }
                else
                {
                    shadowLayout.setBackgroundResource(R.drawable.daka_blue_shadow);
                    GradientDrawable gradientDrawable = CommonUtils.createCornerDrawable("#0099FF", 50);
                    punchYesRoot.setBackgroundDrawable(gradientDrawable);
                    punchIcon.setVisibility(View.GONE);
                    punchText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                    punchText.setText("打卡");
                }
            }

        }
        else if(commentLbel==0)
        {
            emptyView.emptyType = 10;
            minMargins[1] = 0;
            titleText.setText("全部打卡");
        }
        // Called after minMargins has been updated for the new mode, so the play window is laid
        // out with the current margin.
        layoutPlayWindow();
    }

    /**
     * Sends the page request for the current type; the three branches differ only in endpoint and
     * request object. On status 0 the page is stored in albumComment. An empty page posts 1005;
     * otherwise nextPage advances and 1001 is posted. Any other status posts 1002. These three
     * codes are not among the cases in handleMessage below.
     */
    private void loadCommentList()
    {
        switch (type)
        {
            case 0:
                addRequest(ApiClient.getInstance().getAlbumComments(albumCommentRequest, new BaseRequest.BaseResponseListener<GetAlbumCommentData.AlbumCommentData>()
                {
                    @Override
                    public void onResponse(BaseRequestData request, int statusCode, String responseString, BaseResponse<GetAlbumCommentData.AlbumCommentData> result)
                    {
                        if (statusCode == 0)
                        {
                            PunchActivity.this.albumComment = result.data;
                            if (EmptyUtils.isEmpty(albumComment.data))
                            {
                                mHandler.sendEmptyMessage(1005);
                            }
                            else
                            {
                                // nextPage moves only when the page has entries; for example, a
                                // page of ten rows moves it from 2 to 3, while an empty page
                                // leaves it where it was.
                                nextPage++;
                                mHandler.sendEmptyMessage(1001);
                            }
                        }
                        else
                        {
                            mHandler.sendEmptyMessage(1002);
                        }
                    }
                }));
                break;
            case 1:
                addRequest(ApiClient.getInstance().getCourseComments(coursesCommentRequest, new BaseRequest.BaseResponseListener<GetAlbumCommentData.AlbumCommentData>()
                {
                    @Override
                    public void onResponse(BaseRequestData request, int statusCode, String responseString, BaseResponse<GetAlbumCommentData.AlbumCommentData> result)
                    {
                        if (statusCode == 0)
                        {
                            PunchActivity.this.albumComment = result.data;
                            if (EmptyUtils.isEmpty(albumComment.data))
                            {
                                mHandler.sendEmptyMessage(1005);
                            }
                            else
                            {
                                nextPage++;
                                mHandler.sendEmptyMessage(1001);
                            }
                        }
                        else
                        {
                            mHandler.sendEmptyMessage(1002);
                        }
                    }
                }));
                break;
            case 2:
                addRequest(ApiClient.getInstance().getRecComments(recCommentData, new BaseRequest.BaseResponseListener<GetAlbumCommentData.AlbumCommentData>()
                {
                    @Override
                    public void onResponse(BaseRequestData request, int statusCode, String responseString, BaseResponse<GetAlbumCommentData.AlbumCommentData> result)
                    {
                        if (statusCode == 0)
                        {
                            PunchActivity.this.albumComment = result.data;
                            if (EmptyUtils.isEmpty(albumComment.data))
                            {
                                mHandler.sendEmptyMessage(1005);
                            }
                            else
                            {
                                nextPage++;
                                mHandler.sendEmptyMessage(1001);
                            }
                        }
                        else
                        {
                            mHandler.sendEmptyMessage(1002);
                        }
                    }
                }));
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the header record. Recommendations (type 2) use getCourseLeaveMessages, and the
     * other types use getAlbumLeaveMessages. On success it first starts the list when loadList is
     * true, then stores result.data and posts 205, so refreshLabelView runs on the handler. A
     * failure posts 1002. loadList is false after a delete, when only the mode and check-in state
     * need updating.
     */
    private void loadLeaveMessage(final boolean loadList)
    {
        if(type==2)
        {
            addRequest(ApiClient.getInstance().getCourseLeaveMessages(leaveMessageRequest, new BaseRequest.BaseResponseListener<GetLeaveMessageData.LeaveMessageData>()
            {
                @Override
                public void onResponse(BaseRequestData request, int statusCode, String responseString, BaseResponse<GetLeaveMessageData.LeaveMessageData> result)
                {
                    if (statusCode == 0)
                    {
                        if(loadList)
                        {
                            loadCommentList();
                        }
                        leaveMessage = result.data;
                        mHandler.sendEmptyMessage(205);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(1002);
                    }
                }
            }));
        }
        else
        {
            addRequest(ApiClient.getInstance().getAlbumLeaveMessages(leaveMessageRequest, new BaseRequest.BaseResponseListener<GetLeaveMessageData.LeaveMessageData>()
            {
                @Override
                public void onResponse(BaseRequestData request, int statusCode, String responseString, BaseResponse<GetLeaveMessageData.LeaveMessageData> result)
                {
                    if (statusCode == 0)
                    {
                        if(loadList)
                        {
                            loadCommentList();
                        }
                        leaveMessage = result.data;
                        mHandler.sendEmptyMessage(205);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(1002);
                    }
                }
            }));
        }

    }

    /**
     * On a refresh the rows are replaced; on load-more they are appended. After a submit
     * (needScrollTop) the header is also broadcast and the list jumps to the top, once.
     */
    @Override
    public void onLoadSuccess(Message msg)
    {
        super.onLoadSuccess(msg);
        if (isReFresh)
        {
            commentAdapter.clearItems();
        }
        commentAdapter.addItems(albumComment.data);

        if (needScrollTop)
        {
            PunchActivity.refreshCommentLabel(albumId, courseId, leaveMessage);
            listView.setSelection(0);
            needScrollTop = false;
        }

        // Runs only after the first successful load. post waits until the list has laid out the
        // new rows, so canScrollVertically(1) tells whether they overflow the screen. Later pages
        // do not measure again.
        if (EmptyUtils.isEmpty(hasMoreData))//第一次加载
        {
            listView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    hasMoreData = listView.canScrollVertically(1);
                }
            });
        }
    }

    /**
     * Updates the empty view after each load. The footer is shown only when hasMoreData is
     * measured and true; this method never hides it again.
     */
    @Override
    public void onDataDone(Message msg)
    {
        super.onDataDone(msg);
        updateEmptyState();
        if (EmptyUtils.isNotEmpty(hasMoreData) && hasMoreData)
        {
            footerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The empty view takes state 5 when the adapter holds no rows and state 2 otherwise. It is
     * also called right after a row is removed locally.
     */
    private void updateEmptyState()
    {
        if (EmptyUtils.isEmpty(commentAdapter.getItems()))
        {
            emptyView.setState(5);
        }
        else
        {
            emptyView.setState(2);
        }
    }

    //刷新
    @Override
    protected void reloadData()
    {
        super.reloadData();
        switch (type)
        {
            case 0:
                albumCommentRequest.pageNo = curPage;
                loadLeaveMessage(true);
                break;
            case 1:
                coursesCommentRequest.pageNo = curPage;
                loadLeaveMessage(true);
                break;
            case 2:
                recCommentData.pageNo = curPage;
                loadLeaveMessage(true);
                break;
            default:
                break;
        }
    }

    /**
     * Load-more fetches only the next list page with curPage; the header record is kept as it is.
     */
    @Override
    public void onLoadMore()
    {
        super.onLoadMore();
        switch (type)
        {
            case 0:
                albumCommentRequest.pageNo = curPage;
                loadCommentList();
                break;
            case 1:
                coursesCommentRequest.pageNo = curPage;
                loadCommentList();
                break;
            case 2:
                recCommentData.pageNo = curPage;
                loadCommentList();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Picker results are appended to the selection without filtering duplicates, so the
        // selection grows across picks until a successful submit clears it. An open dialog gets
        // the updated list.
        if (requestCode == 2001 && resultCode == Activity.RESULT_OK)
        {
            if (data != null && data.getStringArrayListExtra("selects") != null)
            {
                ArrayList<String> list = data.getStringArrayListExtra("selects");
                selectedPhotos.addAll(list);
                if (EmptyUtils.isNotEmpty(commentDialog))
                {
                    commentDialog.setPhotos(selectedPhotos);
                }
            }
        }
        else if (requestCode == EDIT_PHOTOS && resultCode == Activity.RESULT_OK)
        {
            // Positions outside 0 to size minus 1, the -1 default included, are ignored. For
            // example, position 2 with three photos removes the third one.
            int needRemove = data.getIntExtra("position", -1);
            if (needRemove >= 0 && needRemove < selectedPhotos.size())
            {
                selectedPhotos.remove(needRemove);
                if (EmptyUtils.isNotEmpty(commentDialog))
                {
                    commentDialog.setPhotos(selectedPhotos);
                }
            }
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v)
    {
        // Both the write bar and the check-in button open a new CommentDialog. The dialog gets the
        // current selection, the draft text and the mode from leaveMessage.commentLabel, so the
        // header must already be loaded. The dialog is kept in commentDialog so onActivityResult
        // can push photo changes into it. Logged-out users go to LoginFirstActivity instead.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.write_liuyan_root:
            case R.id.daka_root_shadow:
                UserSession.getInstance();
                if (UserSession.isLoggedIn())
                {
                    commentDialog = new CommentDialog(this, selectedPhotos, submitContent, leaveMessage.commentLabel);
                    commentDialog.show();
                }
                else
                {
                    startActivity(new Intent(this, LoginFirstActivity.class));
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onBackPressed()
    {
        // Only for push opens (pushType 1): COURSE_COMMENT opens StudyActivity with index and
        // albumId, and AUDIO_COMMENT opens StudyAudioActivity. REC_COMMENT and other values open
        // nothing. The normal back handling runs afterwards in every case.
        if (pushType == 1)//由推送切入该页面的
        {
            if ("COURSE_COMMENT".equalsIgnoreCase(eventType))
            {
                StudyActivity.startStudyActivity(this, index, albumId, false);
            }
            else if ("AUDIO_COMMENT".equalsIgnoreCase(eventType))
            {
                StudyAudioActivity.startStudyAudioActivity(this, albumId);
            }
        }
        super.onBackPressed();
    }

    /**
     * Cancels a running upload that is not already cancelled, then starts a new chain over the
     * current selectedPhotos list.
     */
    private void startUpload()
    {
        if (!EmptyUtils.isEmpty(uploadTask) && !uploadTask.isCancelled())
        {
            uploadTask.cancel(true);
            uploadTask = null;
        }
        uploadTask = new UploadTask(selectedPhotos);
        uploadTask.execute();
    }

    @Override
    protected void onDestroy()
    {
        // Drops the receiver registered in onCreate and calls the static CommentDialog.release.
        super.onDestroy();
        unregisterReceiver(labelReceiver);
        CommentDialog.release();
    }

    /**
     * Central switch for codes posted by network and upload callbacks. -3 and -2 are submit errors
     * carrying text, -1 is any upload failure, 0 means the upload chain finished, and 1 is submit
     * success. 201 and 203 are like and unlike success with a position and a new count; 202 and
     * 204 carry failure text for like, unlike and delete. 205 means the header loaded, and 206
     * means a delete finished. Submit and upload errors dismiss the progress pop-up that
     * submitAction showed.
     */
    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch (msg.what)
        {
            case -3:
            case -2:
                commonPopUp.dismiss();
                T.showShort(this, (String) msg.obj);
                break;
            case -1://上传图片失败
                commonPopUp.dismiss();
                T.showShort(this, "上传图片失败");
                break;
            case 0://上传图片完成
                submitClock();
                break;
            case 1://提交成功
                // The selection and draft are cleared before reloadData, so the next dialog opens
                // empty. needScrollTop makes onLoadSuccess scroll up and broadcast the new header.
                needScrollTop = true;
                selectedPhotos.clear();
                submitContent = "";
                commonPopUp.dismiss();
                reloadData();
                if (leaveMessage.commentLabel == 1)
                {
                    showSubmitToast(this, "留言提交成功", true);
                }
                else if (leaveMessage.commentLabel == 2)
                {
                    showSubmitToast(this, "打卡成功", true);
                }
                else if (leaveMessage.commentLabel == 0)
                {
                    showSubmitToast(this, "打卡成功", true);
                }
                break;
            case 201://点赞成功
            {
                // position is the adapter index captured when the request was sent; the server's
                // count replaces the local likeCount.
                Bundle bundle = msg.getData();
                int position = bundle.getInt("position");
                int count = bundle.getInt("likecount");
                GetAlbumCommentData.AlbumCommentData.DataBean comment = commentAdapter.getItem(position);
                comment.hasLiked = true;
                comment.likeCount = count;
                commentAdapter.replaceItem(position, comment);
            }
            break;
            case 203://取消点赞成功
            {
                Bundle bundle = msg.getData();
                int position = bundle.getInt("position");
                int count = bundle.getInt("likecount");
                GetAlbumCommentData.AlbumCommentData.DataBean comment = commentAdapter.getItem(position);
                comment.hasLiked = false;
                comment.likeCount = count;
                commentAdapter.replaceItem(position, comment);
            }
            break;
            case 202:
            case 204:
                T.showShort(this, (String) msg.obj);
                break;
            case 206://删除成功
                // The row was already removed locally, so only the header is refetched;
                // needRefreshLabel makes refreshLabelView broadcast the new record.
                needRefreshLabel = true;
                loadLeaveMessage(false);
                break;
            case 205://打卡状态已更新
                refreshLabelView();
                break;
            default:
                break;
        }
    }

    /**
     * Builds and sends the post. Type 2 sets recId from albumId, and the other types set courseId.
     * The body has optional "text" and "pictures" fields, is converted to ClockDataBean through
     * JSONHelper, and toParams runs before sending. Status 0 posts 1, status 3 posts -2 with the
     * raw response, and any other status posts -3 with the response or 打卡失败.
     */
    private void submitClock()
    {
        ClockData clockData = new ClockData();
        if(type==2)
        {
            clockData.recId=albumId;
        }
        else
        {
            clockData.courseId=courseId;
        }
        JSONObject jsonObject = new JSONObject();
        try
        {
            if (EmptyUtils.isNotEmpty(submitContent))
            {
                jsonObject.put("text", submitContent);
            }
            // Walks selectedPhotos in order, so the pictures follow the selection order, not the
            // order in which uploads finished. Paths without a non-empty uploaded address are
            // skipped.
            if (uploadedUrls.size() > 0)
            {
                JSONArray photos = new JSONArray();
                for (int i = 0; i < selectedPhotos.size(); i++)
                {
                    if (uploadedUrls.get(selectedPhotos.get(i)) == null || uploadedUrls.get(selectedPhotos.get(i)).length() <= 0)
                    {
                        continue;
                    }
                    String originUrl = uploadedUrls.get(selectedPhotos.get(i));
                    String s = "";
                    String originReal = "";
                    //地址格式：url?宽x高
                    int lastIndex = originUrl.lastIndexOf("?");
                    // For example, an address "key?640x480" gives s = "key" and originReal =
                    // "640x480", and the split yields width 640 and height 480. An address with no
                    // "?" or ending in "?" is skipped. A suffix without two numbers is dropped by
                    // the length check or by the caught parse exception.
                    if (lastIndex < 0 || lastIndex >= originUrl.length() - 1)
                    {
                        continue;
                    }
                    try
                    {
                        originReal = originUrl.substring(lastIndex + 1);
                        Logger.log(originUrl);
                        s = originUrl.substring(0, lastIndex);
                        String split[] = originReal.split("x");
                        Logger.log(s + " " + originReal);
                        if (split.length >= 2)
                        {
                            int width = Integer.parseInt(split[0]);
                            int height = Integer.parseInt(split[1]);
                            JSONObject object = new JSONObject();
                            object.put("width", width);
                            object.put("height", height);
                            object.put("url", s);
                            photos.put(object);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                jsonObject.put("pictures", photos);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Logger.log(jsonObject.toString());
        clockData.content = JSONHelper.parseObject(jsonObject.toString(), ClockData.ClockDataBean.class);
        clockData.toParams();
        if(type==2)
        {
            addJsonRequest(ApiClient.getInstance().postRecComment(clockData, new BaseRequest.BaseResponseListener<BaseResponseData>()
            {
                @Override
                public void onResponse(BaseRequestData request, int statusCode, String responseString, BaseResponse<BaseResponseData> result)
                {
                    if (statusCode == 0)
                    {
                        mHandler.sendEmptyMessage(1);
                    }
                    else if (statusCode == 3)
                    {
                        Message msg = mHandler.obtainMessage();
                        msg.what = -2;
                        msg.obj = responseString;
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        Message msg = mHandler.obtainMessage();
                        msg.what = -3;
                        msg.obj = (responseString != null && responseString.length() > 0) ? responseString : "打卡失败";
                        mHandler.sendMessage(msg);
                    }
                }
            }));
        }
        else
        {
            addJsonRequest(ApiClient.getInstance().postCourseComment(clockData, new BaseRequest.BaseResponseListener<BaseResponseData>()
            {
                @Override
                public void onResponse(BaseRequestData request, int statusCode, String responseString, BaseResponse<BaseResponseData> result)
                {
                    if (statusCode == 0)
                    {
                        mHandler.sendEmptyMessage(1);
                    }
                    else if (statusCode == 3)
                    {
                        Message msg = mHandler.obtainMessage();
                        msg.what = -2;
                        msg.obj = responseString;
                        mHandler.sendMessage(msg);
                    }
                    else
                    {
                        Message msg = mHandler.obtainMessage();
                        msg.what = -3;
                        msg.obj = (responseString != null && responseString.length() > 0) ? responseString : "打卡失败";
                        mHandler.sendMessage(msg);
                    }
                }
            }));
        }

    }



    @Override
    public void onPunchLikeSelect(final boolean like, final int position, final long commentId)
    {
        // Logged-in users see hasLiked flipped in the adapter at once, before the request goes
        // out; the new count arrives with 201 or 203. Logged-out users are sent to
        // LoginFirstActivity and nothing changes.
        UserSession.getInstance();
        if (UserSession.isLoggedIn())
        {
            if (like)
            {
                GetAlbumCommentData.AlbumCommentData.DataBean comment = commentAdapter.getItem(position);
                comment.hasLiked = true;
                commentAdapter.replaceItem(position, comment);
                like(position, commentId);
            }
            else
            {
                GetAlbumCommentData.AlbumCommentData.DataBean comment = commentAdapter.getItem(position);
                comment.hasLiked = false;
                commentAdapter.replaceItem(position, comment);
                cancelLike(position, commentId);
            }
        }
        else
        {
            startActivity(new Intent(this, LoginFirstActivity.class));
        }
    }

    /**
     * Unlikes through the recommendation or course endpoint, depending on type. Success posts 203
     * with the position and the server's likeCount; failure posts 204 with the response text or
     * 取消点赞失败.
     */
    private void cancelLike(final int position, long commentId)
    {
        PostCommentLikeData cancelLikeReq = new PostCommentLikeData();
        cancelLikeReq.commentId = commentId;
        cancelLikeReq.toParams();
        // Only one unlike request is kept. A new unlike destroys the previous one before sending.
        if (EmptyUtils.isNotEmpty(cancelLikeRequest))
        {
            cancelLikeRequest.destory();
        }
        if(type==2)
        {
            cancelLikeRequest = ApiClient.getInstance().unlikeRecComment(cancelLikeReq, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>()
            {
                @Override
                public void onResponse(BaseRequestData request, int responseCode, String responseString, BaseResponse<PostCommentLikeData.CommentLikeData> result)
                {
                    Message msg = mHandler.obtainMessage();
                    if (responseCode == 0)
                    {
                        PostCommentLikeData.CommentLikeData data = result.data;
                        msg.what = 203;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putInt("likecount", data.likeCount);
                        msg.setData(bundle);
                    }
                    else
                    {
                        msg.what = 204;
                        msg.obj = (responseString != null && responseString.length() > 0) ? responseString : "取消点赞失败";
                    }
                    mHandler.sendMessage(msg);
                }
            });
        }
        else
        {
            cancelLikeRequest = ApiClient.getInstance().unlikeCourseComment(cancelLikeReq, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>()
            {
                @Override
                public void onResponse(BaseRequestData request, int responseCode, String responseString, BaseResponse<PostCommentLikeData.CommentLikeData> result)
                {
                    Message msg = mHandler.obtainMessage();
                    if (responseCode == 0)
                    {
                        PostCommentLikeData.CommentLikeData data = result.data;
                        msg.what = 203;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putInt("likecount", data.likeCount);
                        msg.setData(bundle);
                    }
                    else
                    {
                        msg.what = 204;
                        msg.obj = (responseString != null && responseString.length() > 0) ? responseString : "取消点赞失败";
                    }
                    mHandler.sendMessage(msg);
                }
            });
        }

    }

    /**
     * Likes through the recommendation or course endpoint. A pending like is destroyed only when
     * it targets the same comment, so likes on different comments can run side by side, while only
     * the latest is referenced. Success posts 201 with the count; failure posts 202.
     */
    private void like(final int position, long commentId)
    {
        PostCommentLikeData likeReq = new PostCommentLikeData();
        likeReq.commentId = commentId;
        likeReq.toParams();
        if (EmptyUtils.isNotEmpty(likeRequest) && likeCommentId == commentId)
        {
            likeRequest.destory();
        }
        likeCommentId = commentId;
        if(type==2)
        {
            likeRequest = ApiClient.getInstance().likeRecComment(likeReq, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>()
            {
                @Override
                public void onResponse(BaseRequestData request, int responseCode, String responseString, BaseResponse<PostCommentLikeData.CommentLikeData> result)
                {
                    Message msg = mHandler.obtainMessage();
                    if (responseCode == 0)
                    {
                        PostCommentLikeData.CommentLikeData data = result.data;
                        msg.what = 201;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putInt("likecount", data.likeCount);
                        msg.setData(bundle);
                    }
                    else
                    {
                        msg.what = 202;
                        msg.obj = (responseString != null && responseString.length() > 0) ? responseString : "点赞失败";
                    }
                    mHandler.sendMessage(msg);
                }
            });
        }
        else
        {
            likeRequest = ApiClient.getInstance().likeCourseComment(likeReq, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>()
            {
                @Override
                public void onResponse(BaseRequestData request, int responseCode, String responseString, BaseResponse<PostCommentLikeData.CommentLikeData> result)
                {
                    Message msg = mHandler.obtainMessage();
                    if (responseCode == 0)
                    {
                        PostCommentLikeData.CommentLikeData data = result.data;
                        msg.what = 201;
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", position);
                        bundle.putInt("likecount", data.likeCount);
                        msg.setData(bundle);
                    }
                    else
                    {
                        msg.what = 202;
                        msg.obj = (responseString != null && responseString.length() > 0) ? responseString : "点赞失败";
                    }
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    /**
     * Deletes an OPINION row through deleteIdea, whatever the type. On success it sends the
     * "com.welrovex.jdxk.idadelete" broadcast before posting 206; a failure posts 202 with the
     * response or 删除失败.
     */
    private void deleteOpinion(final int position, long commentId)
    {
        PostCommentRemoveData req = new PostCommentRemoveData();
        req.commentId = commentId;
        req.toParams();
        if (EmptyUtils.isNotEmpty(deleteRequest))
        {
            deleteRequest.destory();
        }
        deleteRequest = ApiClient.getInstance().deleteIdea(req, new BaseRequest.BaseResponseListener<BaseResponseData>()
        {
            @Override
            public void onResponse(BaseRequestData request, int responseCode, String responseString, BaseResponse<BaseResponseData> result)
            {
                Message msg = mHandler.obtainMessage();
                if (responseCode == 0)
                {
                    Intent intent = new Intent();
                    intent.setAction("com.welrovex.jdxk.idadelete");
                    PunchActivity.this.sendBroadcast(intent);
                    msg.what = 206;
                }
                else
                {
                    msg.what = 202;
                    msg.obj = (responseString != null && responseString.length() > 0) ? responseString : "删除失败";
                }
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Deletes a COMMENT row through the recommendation or course endpoint. Success posts 206,
     * which refetches the header; failure posts 202 with the response or 删除失败.
     */
    private void deleteComment(final int position, long commentId)
    {
        PostCommentRemoveData remove = new PostCommentRemoveData();
        remove.commentId = commentId;
        remove.toParams();
        if (EmptyUtils.isNotEmpty(deleteRequest))
        {
            deleteRequest.destory();
        }
        if(type==2)
        {
            deleteRequest = ApiClient.getInstance().deleteRecComment(remove, new BaseRequest.BaseResponseListener<BaseResponseData>()
            {
                @Override
                public void onResponse(BaseRequestData request, int responseCode, String responseString, BaseResponse<BaseResponseData> result)
                {
                    Message msg = mHandler.obtainMessage();
                    if (responseCode == 0)
                    {
                        msg.what = 206;
                    }
                    else
                    {
                        msg.what = 202;
                        msg.obj = (responseString != null && responseString.length() > 0) ? responseString : "删除失败";
                    }
                    mHandler.sendMessage(msg);
                }
            });
        }
        else
        {
            deleteRequest = ApiClient.getInstance().deleteCourseComment(remove, new BaseRequest.BaseResponseListener<BaseResponseData>()
            {
                @Override
                public void onResponse(BaseRequestData request, int responseCode, String responseString, BaseResponse<BaseResponseData> result)
                {
                    Message msg = mHandler.obtainMessage();
                    if (responseCode == 0)
                    {
                        msg.what = 206;
                    }
                    else
                    {
                        msg.what = 202;
                        msg.obj = (responseString != null && responseString.length() > 0) ? responseString : "删除失败";
                    }
                    mHandler.sendMessage(msg);
                }
            });
        }
    }

    @Override
    public void onPunchRemove(final int position, final GetAlbumCommentData.AlbumCommentData.DataBean item)
    {
        // The confirm dialog takes the mode label. On delete, the row is removed and the empty
        // view updated before the server answers. item.type then picks the endpoint, and a row of
        // any other type is only removed locally.
        DeleteConfirmDialog confirmDialog = new DeleteConfirmDialog(this,leaveMessage.commentLabel);
        confirmDialog.setListener(new DeleteConfirmDialog.ConfirmListener()
        {
            // The dialog's delete button ("删除留言"/"删除打卡") reports onCancel.
            @Override
            public void onCancel()
            {
                commentAdapter.removeItem(item);
                updateEmptyState();
                if ("COMMENT".equalsIgnoreCase(item.type))
                {
                    deleteComment(position, item.id);
                }
                else if ("OPINION".equalsIgnoreCase(item.type))
                {
                    deleteOpinion(position, item.id);
                }
            }

            @Override
            public void onConfirm()
            {
            }
        });
        confirmDialog.show();
    }

    /**
     * Uploads the selected photos one after another. uploadNext acts as the loop: it stops when
     * cancelled, posts 0 once uploadIndex passes the last path, skips empty paths, and otherwise
     * uploads the path at uploadIndex with the token entry at the same index, fetching the token
     * list the first time one is needed. Each success stores the address and calls uploadNext
     * again; any failure posts -1 and ends the chain.
     */
    private class UploadTask extends com.common.async.task.BackgroundTask
    {
        private ArrayList<String> localPaths;
        /**
         * One token entry per path, read with the same uploadIndex as localPaths.
         */
        private ArrayList<GetUploadTokenData.UploadTokenData.ListBean> pictureList;
        private UploadManager qiniuUploader;
        private GetUploadTokenData tokenRequest;
        private int uploadIndex = 0;

        /**
         * The token request asks for IMAGE tokens with total set to the number of paths, empty
         * ones included, so token indexes line up with path indexes.
         */
        public UploadTask(ArrayList<String> paths)
        {
            localPaths = paths;
            if (qiniuUploader == null)
            {
                qiniuUploader = new UploadManager();
            }
            if (tokenRequest == null)
            {
                tokenRequest = new GetUploadTokenData();
                tokenRequest.type = "IMAGE";
                tokenRequest.total = localPaths.size();
            }
        }

        @Override
        protected Object doInBackground()
        {
            return runUpload();
        }

        private void uploadNext()
        {
            if (isCancelled())
            {
                return;
            }
            // Once every path has been handled, 0 tells handleMessage to send the post.
            if (uploadIndex >= localPaths.size())
            {
                mHandler.sendEmptyMessage(0);
                return;
            }
            final String path = localPaths.get(uploadIndex);
            if (EmptyUtils.isEmpty(path))
            {
                uploadIndex++;
                uploadNext();
            }
            else if (EmptyUtils.isNotEmpty(pictureList))
            {
                final GetUploadTokenData.UploadTokenData.ListBean bean = pictureList.get(uploadIndex);
                uploadItem(bean, path);
            }
            else
            {
                // The token list is fetched only once; later items reuse pictureList. A failed
                // fetch posts -1, and no further items are uploaded.
                ApiClient.getInstance().getUploadToken(tokenRequest, new BaseRequest.BaseResponseListener<GetUploadTokenData.UploadTokenData>()
                {
                    @Override
                    public void onResponse(BaseRequestData request, int statusCode, String responseString, BaseResponse<GetUploadTokenData.UploadTokenData> result)
                    {
                        if (statusCode == 0)
                        {
                            pictureList = result.data.list;
                            final GetUploadTokenData.UploadTokenData.ListBean bean = pictureList.get(uploadIndex);
                            uploadItem(bean, path);
                        }
                        else
                        {
                            mHandler.sendEmptyMessage(-1);
                        }
                    }
                });
            }
        }

        /**
         * Runs in its own background task. A path starting with http counts as already uploaded
         * and maps to itself. A local file is compressed into the cache directory, with files
         * under 100 KB left alone, gifs excluded by the filter and the output named by the md5 of
         * the path. A missing file or a thrown exception posts -1.
         */
        private void uploadItem(final GetUploadTokenData.UploadTokenData.ListBean bean, final String path)
        {
            new com.common.async.task.BackgroundTask()
            {
                @Override
                protected Object doInBackground()
                {
                    if (path.startsWith("http"))
                    {
                        uploadedUrls.put(path, path);
                        uploadIndex++;
                        uploadNext();
                    }
                    else
                    {
                        try
                        {
                            final File imgFile = new File(path);
                            if (EmptyUtils.isNotEmpty(imgFile) && imgFile.exists())
                            {
                                Luban.with(PunchActivity.this)
                                        .a(path)
                                        .ignoreBy(100)
                                        .b(AudioFileUtils.getCacheDir().getAbsolutePath())
                                        .setFocusAlpha(false)
                                        .filter(new CompressionPredicate()
                                        {
                                            @Override
                                            public boolean apply(String filePath)
                                            {
                                                // Returning false for empty paths and for .gif files
                                                // keeps them out of compression.
                                                return !EmptyUtils.isEmpty(filePath) && !filePath.toLowerCase().endsWith(".gif");
                                            }
                                        })
                                        .setRenameListener(new OnRenameListener()
                                        {
                                            @Override
                                            public String rename(String filePath)
                                            {
                                                // Naming the output by the md5 of the source path
                                                // gives a stable name; an empty md5 result becomes
                                                // an empty string.
                                                String s = CommonUtils.md5(filePath);
                                                return EmptyUtils.isEmpty(s) ? "" : s;
                                            }
                                        })
                                        .setCompressListener(new OnCompressListener()
                                        {
                                            @Override
                                            public void onStart()
                                            {
                                            }

                                            @Override
                                            public void onError(Throwable throwable)
                                            {
                                                // If compression fails, the original file is
                                                // uploaded instead, so one bad compression does not
                                                // stop the chain.
                                                uploadFile(path, bean, path);
                                            }

                                            @Override
                                            public void onSuccess(File file)
                                            {
                                                // The compressed file is uploaded, but the address
                                                // is stored under the original path, because
                                                // submitClock looks addresses up through
                                                // selectedPhotos.
                                                uploadFile(file.getAbsolutePath(), bean, path);
                                            }
                                        }).a();
                            }
                            else
                            {
                                mHandler.sendEmptyMessage(-1);
                            }
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(-1);
                        }
                    }
                    return null;
                }
            }.execute();

        }

        /**
         * Uploads one file with its token entry. On success the address is the response key
         * appended to the base address, plus the size of the uploaded file; a 1080 by 720 image,
         * for example, gets "?1080x720". The address is stored under localPath, and the chain
         * moves to the next index.
         */
        private void uploadFile(String finalPath, final GetUploadTokenData.UploadTokenData.ListBean bean, final String localPath)
        {
            final File file = new File(finalPath);
            UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler()
            {
                @Override
                public void progress(String key, double percent)
                {
                }
            }, null);
            // Decoded before the upload so that the width and height of the file actually sent,
            // compressed or original, are at hand in the callback.
            final Bitmap bitmap = BitmapFactory.decodeFile(finalPath);
            qiniuUploader.put(file, null, bean.token, new UpCompletionHandler()
            {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response)
                {
                    // If this check fails, or the response has no "key" field, -1 is posted and
                    // the chain stops.
                    if (info.b())
                    {
                        try
                        {
                            String location = "https://img3.cdn.example/" + response.getString("key");
                            //附带图片宽高
                            location += ("?" + bitmap.getWidth() + "x" + bitmap.getHeight());
                            uploadedUrls.put(localPath, location);
                            uploadIndex++;
                            uploadNext();
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(-1);
                        }
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(-1);
                    }
                }
            }, options);
        }

        /**
         * Only starts the chain; the later steps run from callbacks, so returning here does not
         * mean the uploads are done. Message 0 marks the end.
         */
        protected Void runUpload()
        {
            uploadNext();
            return null;
        }
    }

    /**
     * Adopts a broadcast header record only when the action matches, the record is present and
     * both ids equal this screen's, with -1 as the default when an id is missing. For example, a
     * screen with albumId 5 and courseId 7 ignores a record sent for courseId 8. It then redraws
     * through refreshLabelView.
     */
    private class CommentLabelReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.welrovex.jdxk.commentlabelrefresh".equals(action))
            {
                GetLeaveMessageData.LeaveMessageData newCommentlabel = (GetLeaveMessageData.LeaveMessageData) intent.getSerializableExtra("leaveMessageData");
                long alid = intent.getLongExtra("albumId", -1);
                long couid = intent.getLongExtra("courseId", -1);
                if (alid == albumId && couid == courseId && EmptyUtils.isNotEmpty(newCommentlabel))
                {
                    leaveMessage = newCommentlabel;
                    PunchActivity.this.refreshLabelView();
                }
            }
        }
    }
}
