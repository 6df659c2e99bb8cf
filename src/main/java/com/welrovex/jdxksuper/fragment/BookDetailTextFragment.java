/*
 * Shows a course's text page in an embedded web view, with the course's starred comments and their
 * like buttons below it. onViewCreated reads the course id and the expired flag and sizes the
 * content area. tryLazyLoad then sets up the web view, loads the course page and requests the
 * comment list. Network callbacks never touch views directly: they post numbered messages through
 * handler, and handleMessage shows or hides the comment section, redraws it, or updates one row's
 * like state. After renderComments, child i of commentsLayout is the row for entry i of
 * starCommentData.list, and the like code relies on this when it calls getChildAt(position).
 */
package com.welrovex.jdxksuper.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BookDetailV2Activity;
import com.welrovex.jdxksuper.activity.ImagePagerActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.bean.PhotoInfo;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.callback.PlayerStateCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.ImageSaver;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.jsbridge.JsBridge;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseJsonRequest;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.GetAlbumCommentData;
import com.welrovex.jdxksuper.net.data.GetCoursesCommentData;
import com.welrovex.jdxksuper.net.data.GetCoursesCommentStarData;
import com.welrovex.jdxksuper.net.data.PostCommentLikeData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.Logger;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.widget.CustomWebview;
import com.welrovex.jdxksuper.widget.MultiImageView;
import com.welrovex.jdxksuper.widget.selectRound.CircleImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.List;

public class BookDetailTextFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer, MessageCallback, PlayerStateCallback {
    /**
     * Built around this fragment; the request callbacks below send it the codes 1, 2 and 201 to
     * 204 that handleMessage switches on, so view updates happen on the handler's thread rather
     * than in the callbacks.
     */
    private Handler handler = new GlobalHandlers.ActivityHandler(this);
    private CustomWebview webView;
    private ScrollView scrollView;
    private LinearLayout expiredLayout, contentLayout;
    private long courseId;
    private WebSettings webSettings;
    private JsBridge jsBridge;
    /**
     * Stays null until the first successful comment response, and each later response replaces it
     * as a whole; the like handlers index into its list by row position.
     */
    private GetCoursesCommentData.CourseStarCommentData starCommentData;
    /**
     * Text zoom percentage applied to the web view, 100 when nothing was saved.
     */
    private int textZoom;
    private View commentsDivider;
    private TextView commentsTitle;
    private LinearLayout commentsLayout;



    /**
     * Packs the course id and expired flag into the arguments bundle, which onViewCreated reads
     * back under the same keys.
     */
    public static BookDetailTextFragment newInstance(long courseId, boolean expired) {

        Bundle args = new Bundle();
        args.putLong("courseId", courseId);
        args.putBoolean("expired", expired);

        BookDetailTextFragment fragment = new BookDetailTextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // An empty or missing list hides the divider, title and list the same way a failed
                // request does, so no empty header is shown.
                if (starCommentData != null && starCommentData.list != null && starCommentData.list.size() > 0) {
                    commentsDivider.setVisibility(View.VISIBLE);
                    commentsTitle.setVisibility(View.VISIBLE);
                    commentsLayout.setVisibility(View.VISIBLE);
                    renderComments();

                } else {
                    commentsDivider.setVisibility(View.GONE);
                    commentsTitle.setVisibility(View.GONE);
                    commentsLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                commentsDivider.setVisibility(View.GONE);
                commentsTitle.setVisibility(View.GONE);
                commentsLayout.setVisibility(View.GONE);
                break;
            case 201:
            case 203: {
                Bundle bundle = msg.getData();
                int pos = bundle.getInt("position");
                // hasLiked was already set when the button was tapped, so a success only copies
                // the server's like count into the bean and redraws that row.
                GetAlbumCommentData.AlbumCommentData.DataBean bean = starCommentData.list.get(pos);
                bean.likeCount = bundle.getInt("likecount");
                bindLikeButton(bean, commentsLayout.getChildAt(pos), pos);
                break;
            }
            case 202:
            case 204: {
                int pos = msg.arg1;
                GetAlbumCommentData.AlbumCommentData.DataBean bean = starCommentData.list.get(pos);
                // A failure undoes the early state change: after a failed like (202) hasLiked
                // becomes false again, and after a failed unlike (204) it becomes true again. The
                // server's message then shows as a toast.
                bean.hasLiked = msg.what == 204;
                bindLikeButton(bean, commentsLayout.getChildAt(pos), pos);
                Toast.makeText(commentsLayout.getContext(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_detail_text, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (CustomWebview) view.findViewById(R.id.abd_browserview);
        scrollView = (ScrollView) view.findViewById(R.id.fbd_scroll);
        commentsDivider = view.findViewById(R.id.comments_divider);
        commentsTitle = (TextView) view.findViewById(R.id.tv_comments_title);
        commentsLayout = (LinearLayout) view.findViewById(R.id.fbd_ll_comments);
        expiredLayout = (LinearLayout) view.findViewById(R.id.fbd_ll_expired);
        contentLayout = (LinearLayout) view.findViewById(R.id.fbd_ll_content);
        // Relies on the arguments that newInstance sets; a fragment created any other way has no
        // bundle here.
        courseId = getArguments().getLong("courseId");
        if (getArguments().getBoolean("expired")) {
            expiredLayout.setVisibility(View.VISIBLE);
            // When expired, the content area gets a fixed height: the screen height minus 195 dp,
            // the status bar and 54 dp. For example, on a 1920 px screen where those three amounts
            // add up to 800 px, the area is 1120 px tall.
            contentLayout.getLayoutParams().height = CommonUtils.getScreenSize()[1] - CommonUtils.dp2px(195) - CommonUtils.getStatusBarHeight(getActivity()) - CommonUtils.dp2px(54);
        } else {
            expiredLayout.setVisibility(View.GONE);
            contentLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Runs once per view creation, after every view it uses has been looked up.
        tryLazyLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bridge is cleaned and released before the web view it was attached to is destroyed.
        if (EmptyUtils.isNotEmpty(jsBridge)) {
            jsBridge.clean();
            jsBridge.release();
        }
        CommonUtils.destroyWebView(webView);
    }

    private void tryLazyLoad() {
        // The bridge and settings are created before the clients are set, and the clients before
        // the URL is loaded, so the first page's callbacks already have a bridge to use.
        jsBridge = JsBridge.loadModule();
        webSettings = CommonUtils.initWebSettings(webView);
        // Calls cancelRequestTasks, which returns the stored zoom, not a count of tasks.
        textZoom = cancelRequestTasks();
        webSettings.setTextZoom(textZoom);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Injects the bridge script each time a page reports its title, so scripts are
                // present again after the page navigates.
                jsBridge.injectJs(webView);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Once loading reaches 100, the host activity is told, but only when it is a
                // BookDetailV2Activity.
                if (newProgress >= 100) {
                    Activity activity = getActivity();
                    if (activity instanceof BookDetailV2Activity) {
                        ((BookDetailV2Activity) activity).onWebLoadFinished();
                    }
                }
            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult promptResult) {
                Logger.log("onJsPrompt===" + message + "====" + EmptyUtils.isEmpty(promptResult));
                // The bridge gets the first chance at every prompt; returning true means it
                // handled the prompt and answered through promptResult, otherwise the default
                // prompt handling runs.
                if (jsBridge.callJsPrompt(message, promptResult)) {
                    return true;
                } else
                    return super.onJsPrompt(webView, url, message, defaultValue, promptResult);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);

            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
                super.doUpdateVisitedHistory(webView, s, b);
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on an image is taken over to save that image; any other long press
                // returns false so the web view's default handling runs.
                CustomWebview.HitTestResult result = webView.getHitTestResult();
                if (result.getType() == CustomWebview.HitTestResult.IMAGE_TYPE || result.getType() == CustomWebview.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String extra = result.getExtra();
                    // For a data URI such as "data:image/png;base64,<payload>", the part after the
                    // first comma is given to the saver as Base64. Any other value is treated as
                    // an image URL. Both paths require the host to be a BookDetailV2Activity, as
                    // the cast shows.
                    if (extra.contains("base64") && extra.split(",").length > 1) {
                        ImageSaver saver = new ImageSaver((BookDetailV2Activity) getActivity(), null);
                        saver.setBase64Data(extra.split(",")[1]);
                        saver.save();
                    } else {
                        new ImageSaver((BookDetailV2Activity) getActivity(), extra).save();
                    }
                    return true;
                }

                return false;
            }
        });
        // Starts the page load first, then the comment request; the two run independently.
        destroyJsonRequests();
        destroyRequests();
    }

    private void destroyRequests() {


        GetCoursesCommentStarData data = new GetCoursesCommentStarData();
        data.courseId = courseId;
        ApiClient.getInstance().getCourseCommentStars(data, new BaseRequest.BaseResponseListener<GetCoursesCommentData.CourseStarCommentData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int status, String message, BaseResponse<GetCoursesCommentData.CourseStarCommentData> response) {
                // Status 0 is success; the response data may still hold an empty list, which case
                // 1 handles.
                if (status == 0) {
                    starCommentData = response.data;
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }


    private void destroyJsonRequests() {
        // The course id is appended directly to the base page URL, so course 42 loads
        // normalPageUrl followed by "42".
        String url = UserSession.normalPageUrl + courseId;
        webView.loadUrl(url);
        // The same web view and URL are also passed to the analytics helper.
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    // Reads the web view text zoom saved for the last logged-in user
    private int cancelRequestTasks() {
        // With no saved login, uid is -1 and the lookup key becomes "-1_webview_zoom_int", which
        // usually falls back to 100.
        long uid = PreferenceHelper.getInstance().getLong("last_login", "uid", -1L);
        return PreferenceHelper.getInstance().getInt("last_login", uid + "_webview_zoom_int", 100);
    }


    @Override
    public View getScrollableView() {
        return scrollView;
    }


    private void renderComments() {
        // Clearing first lets a second successful response redraw the list without duplicate rows.
        commentsLayout.removeAllViews();
        for (int i = 0; i < starCommentData.list.size(); i++) {
            final GetAlbumCommentData.AlbumCommentData.DataBean bean = starCommentData.list.get(i);
            // Rows are inflated without a parent, so their layout params are set by hand before
            // they are added.
            View commentItem = LayoutInflater.from(getActivity()).inflate(R.layout.punch_item, null);

            LinearLayout peTitle = (LinearLayout) commentItem.findViewById(R.id.pi_ll_title);
            ImageView ivStart = (ImageView) commentItem.findViewById(R.id.iv_start);
            CircleImageView picAvator = (CircleImageView) commentItem.findViewById(R.id.pi_avatar);
            TextView txtName = (TextView) commentItem.findViewById(R.id.pi_tv_name);
            TextView txtContent = (TextView) commentItem.findViewById(R.id.pi_tv_content);
            TextView txtTime = (TextView) commentItem.findViewById(R.id.pi_tv_date);

            ImageView likeBtn = (ImageView) commentItem.findViewById(R.id.pi_iv_like_icon);
            TextView likeCountTV = (TextView) commentItem.findViewById(R.id.pi_tv_like_text);
            TextView replyTV = (TextView) commentItem.findViewById(R.id.pi_tv_teacher_replay);
            TextView removeBtn = (TextView) commentItem.findViewById(R.id.pi_tv_remove);

            ImageView ivLock = (ImageView) commentItem.findViewById(R.id.pi_iv_lock);
            final MultiImageView multiImageView =
                    (MultiImageView) commentItem.findViewById(R.id.multiImagView);
            // The row index is captured so that the click listeners can find the same bean and row
            // later.
            final int position = i;
            peTitle.setVisibility(View.GONE);
            Glide.with(this).load(bean.avatar).centerCrop().into(picAvator);


            if (EmptyUtils.isEmpty(bean.getContent())) {
                txtContent.setVisibility(View.GONE);
            } else {
                txtContent.setVisibility(View.VISIBLE);
                txtContent.setText(bean.getContent());
            }

            final long id = bean.id;
            txtTime.setText(DateUtils.formatTime(bean.createTime));
            if (bean.hasLiked) {
                likeBtn.setImageResource(R.drawable.punch_like);
                likeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        // Only logged-in users can like; others are sent to the login screen and
                        // the state stays unchanged.
                        if(UserSession.isLoggedIn()){
                            onPunchLikeSelect(false, position, id);
                        }else {
                            LoginFirstActivity.startLoginFirstActivity(getActivity());
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else {
                likeBtn.setImageResource(R.drawable.punch_unlike);
                likeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        if(UserSession.isLoggedIn()){
                            onPunchLikeSelect(true, position, id);
                        }else {
                            LoginFirstActivity.startLoginFirstActivity(getActivity());
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            removeBtn.setVisibility(View.GONE);

            if (bean.isStar) {
                ivStart.setVisibility(View.GONE);
            } else {
                ivStart.setVisibility(View.GONE);
            }

            // The picture list decides whether the grid is shown; the URL list sent to the pager
            // is read separately from the same bean.
            final List<PhotoInfo> photoInfos = bean.getPicturesInfo();
            if (EmptyUtils.isEmpty(photoInfos)) {
                multiImageView.setVisibility(View.GONE);
            } else {
                final List<String> picUrls = bean.getPicUrl();
                multiImageView.setVisibility(View.VISIBLE);
                multiImageView.setList(photoInfos);
                multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // This position is the index of the tapped image within the grid, not the
                        // comment row.
                        ImagePagerActivity.startImagePagerActivity(view.getContext(), picUrls,
                                position, multiImageView);
                    }
                });
            }
            // Shows the count as a number followed by a fixed suffix, for example "3赞".
            likeCountTV.setText(bean.likeCount + "赞");
            txtName.setText(bean.nick);
            if (EmptyUtils.isEmpty(bean.reply)) {
                replyTV.setVisibility(View.GONE);
            } else {
                replyTV.setVisibility(View.VISIBLE);
                replyTV.setText(bean.reply);
            }

            if (bean.isPrivate) {
                ivLock.setVisibility(View.VISIBLE);
            } else {
                ivLock.setVisibility(View.GONE);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            commentItem.setLayoutParams(layoutParams);
            commentsLayout.addView(commentItem, layoutParams);

        }
        // The footer is added after every comment row, so it never moves any comment's child
        // index.
        View dixianLayout = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_dixian_footer, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dixianLayout.setLayoutParams(layoutParams);
        commentsLayout.addView(dixianLayout, layoutParams);

    }

    /**
     * The pending like request, and the comment it was sent for, so that a repeated tap on the
     * same comment can destroy the earlier request.
     */
    private BaseJsonRequest<BaseResponseData> likeRequest;
    private long likeCommentId;


    @Override
    public void onPunchLikeSelect(boolean yes, int position, long commentId) {
        // The icon is switched before the request is sent; the like count only changes when the
        // server replies, and a failure reverts the icon in handleMessage.
        if (yes) {
            GetAlbumCommentData.AlbumCommentData.DataBean bean = starCommentData.list.get(position);
            bean.hasLiked = true;
            bindLikeButton(bean, commentsLayout.getChildAt(position), position);
            postLike(position, commentId);
        } else {
            GetAlbumCommentData.AlbumCommentData.DataBean bean = starCommentData.list.get(position);
            bean.hasLiked = false;
            bindLikeButton(bean, commentsLayout.getChildAt(position), position);
            postUnlike(position, commentId);
        }
    }

    @Override
    public void onPunchRemove(int position, GetAlbumCommentData.AlbumCommentData.DataBean picBean) {

    }

    private BaseJsonRequest<BaseResponseData> unlikeRequest;

    private void postUnlike(final int position, long commentId) {
        PostCommentLikeData data = new PostCommentLikeData();
        data.commentId = commentId;
        data.toParams();
        if (EmptyUtils.isNotEmpty(unlikeRequest)) {
            // Any pending unlike is destroyed before a new one is sent, whichever comment it was
            // for.
            unlikeRequest.destory();
        }
        unlikeRequest = ApiClient.getInstance().unlikeCourseComment(data, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int status, String message, BaseResponse<PostCommentLikeData.CommentLikeData> response) {
                // On success the position and the server's count travel in the data bundle; on
                // failure the position travels in arg1 and the text in obj, because handleMessage
                // reads them from those places.
                Message msg = handler.obtainMessage();
                PostCommentLikeData.CommentLikeData data;
                if (status == 0) {
                    data = response.data;
                    msg.what = 203;
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("likecount", data.likeCount);
                    msg.setData(bundle);
                } else {
                    msg.what = 204;
                    msg.arg1 = position;
                    // An empty or null server message is replaced by fixed text, so the toast is
                    // never blank.
                    msg.obj = message == null || message.length() <= 0 ? "取消点赞失败" : message;
                }
                handler.sendMessage(msg);
            }
        });
    }

    private void postLike(final int position, long commentId) {
        PostCommentLikeData data = new PostCommentLikeData();
        data.commentId = commentId;
        data.toParams();
        // A new tap on the same comment destroys its pending like before sending.
        if (EmptyUtils.isNotEmpty(likeRequest) && likeCommentId == commentId) {
            likeRequest.destory();
        }
        // Recorded after the check so that the next tap compares against this request's comment.
        likeCommentId = commentId;
        likeRequest = ApiClient.getInstance().likeCourseComment(data, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int status, String message, BaseResponse<PostCommentLikeData.CommentLikeData> response) {
                Message msg = handler.obtainMessage();
                PostCommentLikeData.CommentLikeData data;
                if (status == 0) {
                    data = response.data;
                    msg.what = 201;
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putInt("likecount", data.likeCount);
                    msg.setData(bundle);
                } else {
                    msg.what = 202;
                    msg.arg1 = position;
                    msg.obj = message == null || message.length() <= 0 ? "点赞失败" : message;
                }
                handler.sendMessage(msg);
            }
        });

    }

    //绑定点赞按钮
    private void bindLikeButton(GetAlbumCommentData.AlbumCommentData.DataBean bean, View view, final int position) {
        ImageView likeButton = (ImageView) view.findViewById(R.id.pi_iv_like_icon);
        TextView likeCount = (TextView) view.findViewById(R.id.pi_tv_like_text);
        final long id = bean.id;
        // Rebinds the listener to the opposite action, so after a like the next tap sends an
        // unlike, and the other way round.
        if (bean.hasLiked) {
            likeButton.setImageResource(R.drawable.punch_like);
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onPunchLikeSelect(false, position, id);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else {
            likeButton.setImageResource(R.drawable.punch_unlike);
            likeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onPunchLikeSelect(true, position, id);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        likeCount.setText(bean.likeCount + "赞");
    }
}
