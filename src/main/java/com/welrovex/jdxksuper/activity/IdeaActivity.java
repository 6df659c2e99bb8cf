/*
 * Shows the ideas attached to a quoted passage on top of the previous screen. It also places a
 * header of actions (write, copy, share, feedback) near the point that was tapped. onCreate reads
 * the IdeaContentObj extra, turns its touchY into touchOffset, and picks touchMode from the half
 * of the screen the touch fell in. initHeader then adds the header as a list header or footer, and
 * adjustHeaderPosition moves it to the touch point. Submit, like, delete and privacy changes go
 * through ApiClient, and their UI updates are posted back through mHandler. The static instance,
 * set in onStart and cleared in onDestroy, is what lets openShareIdeaPage run without a reference
 * to the page.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.IdeaListAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.bean.IdeaContentObj;
import com.welrovex.jdxksuper.bean.IdeaShareObj;
import com.welrovex.jdxksuper.global.SubmitIdeaDialog;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseJsonRequest;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.ClockData;
import com.welrovex.jdxksuper.net.data.GetIdeasRequest;
import com.welrovex.jdxksuper.net.data.GetIdeasShareRequest;
import com.welrovex.jdxksuper.net.data.PostCommentLikeData;
import com.welrovex.jdxksuper.net.data.PostCommentRemoveData;
import com.welrovex.jdxksuper.net.data.PostIdeaMarkData;
import com.welrovex.jdxksuper.net.data.PostIdeaModeData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class IdeaActivity extends BaseLoadListActivity implements View.OnClickListener {

    /**
     * Close area on the left; a tap on it goes through onBackPressed and so closes the page with
     * the fade-out.
     */
    private FrameLayout closeLeftRoot;

    private View leftBg;

    private LinearLayout writeLiuyanInner;

    /**
     * The window's content root, which onShow and onDismiss fade out and back in as a whole.
     */
    private View contentView;

    /**
     * Read from the intent in onCreate. It supplies the passage text, page id, hash and start/end
     * range that every request here sends.
     */
    private IdeaContentObj ideaContent;

    /**
     * Inner root of the inflated header, whose margins adjustHeaderPosition moves to line it up
     * with the touch.
     */
    private View headerFooterView;

    /**
     * The same params object is edited and set again on headerFooterView each time a margin
     * changes.
     */
    private LinearLayout.LayoutParams headerLayoutParams;
    /**
     * 1 上 2 下
     */
    public int touchMode = 1;

    /**
     * Touch y in pixels, converted with dp2px from ideaContent.touchY. It is compared against half
     * the screen height and used directly as a margin or padding.
     */
    private long touchOffset;

    private IdeaListAdapter adapter;

    /**
     * Points at the started page between onStart and onDestroy and is null otherwise, so the
     * static openShareIdeaPage checks it first.
     */
    public static IdeaActivity instance;

    /**
     * The object travels as a serializable extra under "ideaContentObj", the key onCreate reads.
     * The fade-in transition is applied only when the caller is an AppCompatActivity.
     */
    public static void startIdeaActivity(Context context, IdeaContentObj ideaContentObj) {
        Intent ideaintent = new Intent(context, IdeaActivity.class);
        ideaintent.putExtra("ideaContentObj", ideaContentObj);
        context.startActivity(ideaintent);
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).overridePendingTransition(R.anim.alpha_in, R.anim.anim_no_anim);
        }
    }

    /**
     * Short toast shown in the middle of the screen, used for every result message on this page.
     */
    public static void showCenterToast(Context context, String s) {
        Toast t = Toast.makeText(context, s, Toast.LENGTH_SHORT);
        t.setGravity(Gravity.CENTER, 0, 0);
        t.show();
    }

    /**
     * Does nothing when no page is live. Otherwise it copies the passage and page id into a share
     * object, shows a cancelable loading popup and requests share data. When the reply arrives, it
     * opens ShareIdeaActivity, closes this page and dismisses the popup. With a non-zero code the
     * share page still opens, just without getIdeasShareResponse filled in.
     */
    public static void openShareIdeaPage() {
        if (EmptyUtils.isEmpty(instance)) {
            return;
        }
        final IdeaShareObj shareObj = new IdeaShareObj();
        shareObj.refContent = instance.ideaContent.refContent;
        shareObj.pageId = instance.ideaContent.pageId;
        GetIdeasShareRequest request = new GetIdeasShareRequest();
        request.pageId = shareObj.pageId;
        instance.commonPopUp.showLoadingCancelable(true);
        BaseRequest<BaseResponseData> markIdeaRequest = ApiClient.getInstance().shareIdea(request, new BaseRequest.BaseResponseListener<GetIdeasShareRequest.GetIdeasShareResponse>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String msg, BaseResponse<GetIdeasShareRequest.GetIdeasShareResponse> baseResponse) {
                if (code == 0) {
                    shareObj.getIdeasShareResponse = baseResponse.data;
                }
                // Opening the share page, closing this one and dismissing the popup are posted
                // together, so they run as one step on the handler's thread.
                instance.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ShareIdeaActivity.startShareIdeaActivity(instance, shareObj);
                        instance.onBackPressed();
                        instance.commonPopUp.dismiss();
                    }
                });
            }
        });
        // Registered through instance because this method is static and has no page of its own.
        IdeaActivity.instance.addRequest(markIdeaRequest);
    }

    /**
     * Users who are not logged in are sent to LoginFirstActivity and nothing changes. Otherwise
     * hasLiked is flipped on the row at once, and the request then overwrites the row with the
     * server's like count. position must still point at the same row when the reply comes back.
     */
    public void onPunchLikeSelect(boolean islike, final int position, final long commentId) {
        UserSession.getInstance();
        if (UserSession.isLoggedIn()) {
            if (islike) {
                GetIdeasRequest.GetIdeasResponse.IdeaListBean item = adapter.getItem(position);
                item.hasLiked = true;
                adapter.replaceItem(position, item);
                likeComment(position, commentId);
            } else {
                GetIdeasRequest.GetIdeasResponse.IdeaListBean item = adapter.getItem(position);
                item.hasLiked = false;
                adapter.replaceItem(position, item);
                unlikeComment(position, commentId);
            }
        } else {
            startActivity(new Intent(this, LoginFirstActivity.class));
        }
    }


    /**
     * touchMode 1 puts the header's top margin at touchOffset, so the header starts at the touch.
     * touchMode 2 keeps the header at the list's end and lines its bottom up with the touch
     * instead. For example, with a 1920 px screen and touchOffset 1400, bottomMargin is 520. If
     * the list is too short to scroll and its last row ends at 1100, the list gets 300 px of top
     * padding instead.
     */
    private void adjustHeaderPosition() {
        if (touchMode == 1) {
            // Deferred with post so the margin is set after the list has been attached and laid
            // out.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    headerLayoutParams.topMargin = (int) touchOffset;
                    headerFooterView.setLayoutParams(headerLayoutParams);
                }
            });
        } else {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // A list that can still scroll down is long enough to reach the touch point,
                    // so only the margin is needed.
                    if (listView.canScrollVertically(1)) {
                        headerLayoutParams.bottomMargin = (int) (CommonUtils.getScreenSize()[1] - touchOffset);
                        headerFooterView.setLayoutParams(headerLayoutParams);
                        listView.setSelection(listView.getBottom());
                    } else {
                        int first = listView.getFirstVisiblePosition();
                        int last = listView.getLastVisiblePosition();
                        // Subtracting first turns the adapter position of the last visible row
                        // into a child index.
                        long lastItemBottom = listView.getChildAt(last - first).getBottom();
                        // When all rows end above the touch, padding pushes them down so the
                        // footer header ends near the touch point.
                        if (lastItemBottom <= touchOffset) {
                            listView.setPadding(0, (int) (touchOffset - lastItemBottom), 0, 0);
                        } else {
                            headerLayoutParams.bottomMargin = (int) (CommonUtils.getScreenSize()[1] - touchOffset);
                            headerFooterView.setLayoutParams(headerLayoutParams);
                            listView.setSelection(listView.getBottom());
                        }
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea);
        // Must come first: touchMode, initHeader and the initial rows all depend on this object.
        ideaContent = (IdeaContentObj) getIntent().getSerializableExtra("ideaContentObj");
        touchOffset = CommonUtils.dp2px(ideaContent.touchY);
        // Half the screen height decides the mode. On a 1920 px screen the middle is 960, so
        // touchOffset 900 gives mode 1 and 1000 gives mode 2.
        float middle = CommonUtils.getScreenSize()[1] * 0.5f;
        if (touchOffset <= middle) {
            touchMode = 1;
        } else {
            touchMode = 2;
        }
        closeLeftRoot = (FrameLayout) findViewById(R.id.close_left_root);
        closeLeftRoot.setOnClickListener(this);

        leftBg = findViewById(R.id.left_bg);
        GradientDrawable leftBgDrawable = CommonUtils.createCornerDrawable("#FFF5F5F5", 30.0f);
        leftBg.setBackgroundDrawable(leftBgDrawable);

        writeLiuyanInner = (LinearLayout) findViewById(R.id.write_liuyan_inner);
        contentView = findViewById(android.R.id.content);
        GradientDrawable corners = CommonUtils.createCornerDrawable("#F5F5F5", 21.0f);
        corners.setStroke(CommonUtils.dp2px(0.5f), Color.parseColor("#EEEEEE"));
        writeLiuyanInner.setBackgroundDrawable(corners);
        writeLiuyanInner.setOnClickListener(this);


        // initListView has to run before initHeader, which adds views to listView. touchMode must
        // already be set, because initHeader picks header or footer from it.
        initListView();
        initHeader();

        adapter = new IdeaListAdapter();

        listView.setAdapter(adapter);
        // The first rows come from the response passed in, so opening the page makes no request.
        adapter.replaceItems(ideaContent.getIdeasResponse.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            }
        });
        // A press that reaches the list's own touch listener closes the page. Returning false
        // still lets the list handle the event.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    closeActivity();
                }
                return false;
            }
        });
        // Runs last, after the rows are in the adapter, because mode 2 measures the visible
        // children.
        adjustHeaderPosition();
    }

    /**
     * Hides everything on the page through alpha without removing views; onDismiss restores full
     * opacity.
     */
    public void onShow() {
        contentView.setAlpha(0f);
    }

    public void onDismiss() {
        contentView.setAlpha(1f);
    }

    /**
     * Asks for the same page, hash and range with mine set to 1, then replaces every row on
     * success. A non-zero code leaves the list as it is.
     */
    private void reloadIdeas() {
        GetIdeasRequest request = new GetIdeasRequest();
        request.pageId = ideaContent.pageId;
        request.hash = ideaContent.hash;
        request.start = ideaContent.start;
        request.end = ideaContent.end;
        request.mine = 1;

        BaseRequest<BaseResponseData> ideaRequest = ApiClient.getInstance().getIdeas(request, new BaseRequest.BaseResponseListener<GetIdeasRequest.GetIdeasResponse>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String msg, final BaseResponse<GetIdeasRequest.GetIdeasResponse> baseResponse) {
                if (code == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.replaceItems(baseResponse.data.list);
                        }
                    });
                }
            }
        });
        addRequest(ideaRequest);
    }

    /**
     * Sends text as a new idea on the current passage; mode 2 marks it private. The passage's hash
     * and range become the single mark. On success it shows a toast, broadcasts the submit-success
     * action and reloads the list; a failure shows nothing.
     */
    public void submitAction(String text, final int mode) {
        PostIdeaMarkData data = new PostIdeaMarkData();
        ClockData.ClockDataBean clockDataBean = new ClockData.ClockDataBean();
        clockDataBean.text = text;
        data.content = clockDataBean;
        data.isPrivate = mode == 2;
        PostIdeaMarkData.MarksBean marksBean = new PostIdeaMarkData.MarksBean();
        ArrayList<PostIdeaMarkData.MarksBean> list = new ArrayList<>();
        marksBean.end = ideaContent.end;
        marksBean.hash = ideaContent.hash;
        marksBean.start = ideaContent.start;
        list.add(marksBean);
        data.marks = list;
        data.pageId = ideaContent.pageId;
        data.refContent = ideaContent.refContent;
        // Called only after every field is filled in, as with the other request data objects in
        // this class.
        data.toParams();
        BaseJsonRequest<BaseResponseData> ideaRequest = ApiClient.getInstance().markIdea(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String msg, final BaseResponse<BaseResponseData> baseResponse) {
                if (code == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCenterToast(IdeaActivity.this, "已发布");
                            Intent intent = new Intent();
                            intent.setAction("com.welrovex.jdxk.ideasubmitsuccess");
                            sendBroadcast(intent);
                            reloadIdeas();
                        }
                    });
                }
            }
        });

        addJsonRequest(ideaRequest);
    }

    /**
     * Confirms a like already shown by onPunchLikeSelect, and on success stores the server's
     * likeCount in the row at the captured position.
     */
    private void likeComment(final int position, final long commentId) {
        PostCommentLikeData data = new PostCommentLikeData();
        data.commentId = commentId;
        data.toParams();
        ApiClient.getInstance().likeIdeaComment(data, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String msg, final BaseResponse<PostCommentLikeData.CommentLikeData> baseResponse) {
                mHandler.obtainMessage();
                if (code == 0) {
                    final PostCommentLikeData.CommentLikeData likeData = baseResponse.data;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            GetIdeasRequest.GetIdeasResponse.IdeaListBean item = adapter.getItem(position);
                            item.hasLiked = true;
                            item.likeCount = likeData.likeCount;
                            adapter.replaceItem(position, item);
                        }
                    });
                }
            }
        });
    }

    /**
     * Mirror of likeComment: on success it sets hasLiked false and takes the server's likeCount.
     */
    private void unlikeComment(final int position, final long commentId) {
        PostCommentLikeData data = new PostCommentLikeData();
        data.commentId = commentId;
        data.toParams();
        ApiClient.getInstance().unlikeIdeaComment(data, new BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String msg, final BaseResponse<PostCommentLikeData.CommentLikeData> baseResponse) {
                mHandler.obtainMessage();
                if (code == 0) {
                    final PostCommentLikeData.CommentLikeData likeData = baseResponse.data;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            GetIdeasRequest.GetIdeasResponse.IdeaListBean item = adapter.getItem(position);
                            item.hasLiked = false;
                            item.likeCount = likeData.likeCount;
                            adapter.replaceItem(position, item);
                        }
                    });
                }
            }
        });
    }


    /**
     * Removes the row by object rather than by index, then broadcasts the delete action. The page
     * closes once no rows are left. A failure only shows a toast and keeps the row.
     */
    public void deleteIdea(final GetIdeasRequest.GetIdeasResponse.IdeaListBean idea) {
        PostCommentRemoveData data = new PostCommentRemoveData();
        data.commentId = idea.id;
        data.toParams();
        BaseJsonRequest<BaseResponseData> deleteRequest = ApiClient.getInstance().deleteIdea(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String msg, BaseResponse<BaseResponseData> baseResponse) {
                if (code == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.removeItem(idea);
                            showCenterToast(IdeaActivity.this, "此想法已删除");
                            Intent intent = new Intent();
                            intent.setAction("com.welrovex.jdxk.idadelete");
                            IdeaActivity.this.sendBroadcast(intent);
                            if (adapter.getCount() == 0) {
                                closeActivity();
                            }
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCenterToast(IdeaActivity.this, "删除失败");
                        }
                    });
                }
            }
        });
        addJsonRequest(deleteRequest);
    }

    /**
     * Shared by the header's ihf_root and the blank footer space, so a tap on either closes the
     * page.
     */
    public View.OnClickListener finishActivityClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View view) {
            closeActivity();
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        }
    };

    /**
     * The cast requires header_footer_root's parent in the idea_header_footer layout to be a
     * LinearLayout. In mode 1 the header goes above the rows, followed by a tap-to-close footer
     * space. In mode 2 it is added as the list's footer.
     */
    private void initHeader() {
        View headerRoot = LayoutInflater.from(this).inflate(R.layout.idea_header_footer, null);
        headerFooterView = headerRoot.findViewById(R.id.header_footer_root);
        headerLayoutParams = (LinearLayout.LayoutParams) headerFooterView.getLayoutParams();
        GradientDrawable bg = CommonUtils.createCornerDrawable("#FFFFFF", 8.0f);
        headerFooterView.setBackgroundDrawable(bg);
        View writeIdeaRoot = headerRoot.findViewById(R.id.write_idea_root);
        writeIdeaRoot.setOnClickListener(this);
        View ihf_root = headerRoot.findViewById(R.id.ihf_root);
        ihf_root.setOnClickListener(finishActivityClickListener);
        View copy_root = headerRoot.findViewById(R.id.copy_root);
        copy_root.setOnClickListener(this);
        View idea_share_root = headerRoot.findViewById(R.id.idea_share_root);
        idea_share_root.setOnClickListener(this);
        View jiucuo_root = headerRoot.findViewById(R.id.jiucuo_root);
        jiucuo_root.setOnClickListener(this);
        if (touchMode == 1) {
            listView.addHeaderView(headerRoot);
            addFooterSpace();
        } else {
            listView.addFooterView(headerRoot);
        }

    }

    /**
     * Adds a 60 dp blank footer under the rows that closes the page when tapped.
     */
    private void addFooterSpace() {
        View footersv = View.inflate(this, R.layout.study_audio_fragment_space_footer, null);
        View footspace_view = footersv.findViewById(R.id.foot_space);
        ViewGroup.LayoutParams layoutParams = footspace_view.getLayoutParams();
        layoutParams.height = CommonUtils.dp2px(60.0f);
        footspace_view.setLayoutParams(layoutParams);
        footspace_view.setOnClickListener(finishActivityClickListener);
        listView.addFooterView(footersv);
    }


    @Override
    public void initStatusBar() {
        StatusBarUtils.setTranslucentStatus(this);
    }

    /**
     * Back goes through closeActivity so it uses the same fade-out as the other close paths.
     */
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * The transition is overridden after finish so this page fades out while the page below does
     * not animate.
     */
    private void closeActivity(){
        finish();
        overridePendingTransition(R.anim.anim_no_anim, R.anim.alpha_out);
    }

    /**
     * Flips isPrivate on the row before the request, remembering the old value. Mode 2 asks the
     * server for private. If the reply has a non-zero code, the old value is restored and a
     * failure toast is shown.
     */
    public void changeIdeaMode(final GetIdeasRequest.GetIdeasResponse.IdeaListBean bean, final int mode) {
        final boolean wasPrivate = bean.isPrivate;
        bean.isPrivate = !bean.isPrivate;
        adapter.notifyDataSetChanged();
        PostIdeaModeData data = new PostIdeaModeData();
        data.commentId = bean.id;
        data.isPrivate = mode == 2;
        data.toParams();
        BaseJsonRequest<BaseResponseData> ideaRequest = ApiClient.getInstance().setIdeaPrivate(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String msg, BaseResponse<BaseResponseData> baseResponse) {
                if (code == 0) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showCenterToast(IdeaActivity.this, mode == 2 ? "此想法已设为仅自己可见" : "此想法已设为所有人可见");
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            bean.isPrivate = wasPrivate;
                            adapter.notifyDataSetChanged();
                            showCenterToast(IdeaActivity.this, "设置失败");
                        }
                    });
                }
            }
        });
        addJsonRequest(ideaRequest);
    }

    /**
     * Tells the base class that this page does not need the player shown.
     */
    @Override
    public boolean playerNeedShow() {
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set on every start so openShareIdeaPage always reaches the page that is showing.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared so openShareIdeaPage stops using a destroyed page.
        instance = null;
    }

    /**
     * Lets the base class handle the click first, then dispatches on the view id. Both write
     * entries open the same SubmitIdeaDialog with the passage.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.close_left_root:
                onBackPressed();
                break;
            case R.id.write_liuyan_inner:
            case R.id.write_idea_root:
                new SubmitIdeaDialog(IdeaActivity.this, ideaContent.refContent).show();
                break;
            case R.id.copy_root:
                CommonUtils.copyToClipboard(ideaContent.refContent);
                showCenterToast(IdeaActivity.this, "已复制到剪切板");
                break;
            case R.id.idea_share_root:
                openShareIdeaPage();
                break;
            case R.id.jiucuo_root:
                Intent jiucuoIntent = new Intent(IdeaActivity.this, FeedbackActivity.class);
                jiucuoIntent.putExtra("feedtype", 1);
                // Source has the form album-course-page: albumTitle "A", courseTitle "B" and
                // pageIndex 3 give "A-B-3".
                jiucuoIntent.putExtra("source", ideaContent.albumTitle + "-" + ideaContent.courseTitle + "-" + ideaContent.pageIndex);
                jiucuoIntent.putExtra("descriptionText", ideaContent.refContent);
                startActivity(jiucuoIntent);
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
