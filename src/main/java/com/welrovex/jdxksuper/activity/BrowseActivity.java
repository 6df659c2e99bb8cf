/*
 * Shows one course or book page in a web view and surrounds it with native controls: a title bar
 * that fades as the page scrolls, one of three bottom bars chosen by the server's comment label,
 * sharing, collecting, comment or check-in posting with image upload, and audio control for the
 * page script. applyIntent reads the launch extras and may fetch audio before broadcasting a study
 * start. requestLeaveMessage fetches the bottom-bar state and sends message 205, and handleMessage
 * then redraws the bar. Static entry points called by the page script reach the live screen
 * through the static instance field and do nothing while it is null. Network callbacks hand UI
 * work back through uiHandler messages or posted runnables.
 */
package com.welrovex.jdxksuper.activity;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.JSONHelper;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.bean.IdeaContentObj;
import com.welrovex.jdxksuper.bean.IdeaMarkObj;
import com.welrovex.jdxksuper.bean.IdeaShareObj;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.ShareContentObj;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.callback.MessageCallback2;
import com.welrovex.jdxksuper.permission.PermissionRationale;
import com.welrovex.jdxksuper.global.CourseChooseDialog;
import com.welrovex.jdxksuper.global.FontSizeDialog;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.ImageSaver;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.SubmitIdeaDialog;
import com.welrovex.jdxksuper.global.TitleShareDialog;
import com.welrovex.jdxksuper.global.UploadProgressDialog;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.global.CommentDialog;
import com.welrovex.jdxksuper.jsbridge.JsBridge;
import com.welrovex.jdxksuper.jsbridge.impmodule.RecordModule;
import com.welrovex.jdxksuper.jsbridge.impmodule.ServiceModule;
import com.welrovex.jdxksuper.jsbridge.module.JBCallback;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.BaseJsonRequestData;
import com.welrovex.jdxksuper.net.data.ClockData;
import com.welrovex.jdxksuper.net.data.GetBookContentData;
import com.welrovex.jdxksuper.net.data.GetCourseContentData;
import com.welrovex.jdxksuper.net.data.GetCoursesLinkData;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.net.data.GetIdeasRequest;
import com.welrovex.jdxksuper.net.data.GetIdeasShareRequest;
import com.welrovex.jdxksuper.net.data.GetLeaveMessageData;
import com.welrovex.jdxksuper.net.data.GetOrderSalesFeatureData;
import com.welrovex.jdxksuper.net.data.GetUploadTokenData;
import com.welrovex.jdxksuper.net.data.PostIdeaMarkData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.JsonUtils;
import com.welrovex.jdxksuper.util.Logger;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.welrovex.jdxksuper.widget.BottomShareActivitiesView;
import com.welrovex.jdxksuper.widget.CustomWebview;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.qiniu.android.d.h;
import com.qiniu.android.d.k;
import com.qiniu.android.d.l;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseActivity extends BaseActivity implements View.OnClickListener, MessageCallback, MessageCallback2 {

	//基本变量
	public long courseId;
	/**
	 * Album id from the intent. It scopes the sales-feature request and the course-link list, and
	 * it decides which startstudy and commentlabelrefresh broadcasts this screen acts on.
	 */
	public long albumId;
	public String courseTitle;
	public String albumTitle;
	/**
	 * Set by the page script through setCurrentPageIndex. addCollect attaches it as extInfo.pageId
	 * only when it is above 0, so a screen that never received a page id collects the course
	 * alone.
	 */
	private long currentPageId;

	/**
	 * Analytics category from the intent. applyIntent matches it case-insensitively against fixed
	 * labels to pick the open event, and onDestroy passes it to the page-leave event.
	 */
	private String sensorsContent;
	private String sensorsType;//免费专栏 普通课
    private String pageType;//openClass fromCollect freeBook
	private String albumType;//BOOK 书

	private String inviteFriend;//小层层需要显示的内容
	/**
	 * Set together with inviteTitle, inviteFriend, inviteExtraA and sharePosterText by
	 * injectShareInvite, and cleared by chooseCourseLogic. refreshBottomBar pops the share bubble
	 * only when this object is non-null and inviteFriend is non-empty.
	 */
	private JSONObject inviteObject;
	private String inviteExtraA;

	private String sharePosterText;
	private String inviteTitle;

	/**
	 * Stored by audioPlay and audioPause. updatMetaChange calls only one of them, picked by the
	 * player's current playing state, and hands it the current track URL.
	 */
	private JBCallback playCallback;
	private JBCallback pauseCallback;
	private JBCallback shareCallback;

	/**
	 * Page index reported by the script. It is copied into idea-list payloads and into the source
	 * text album-course-index used by feedback and the more menu.
	 */
	private int pageIndex;

	private final HashMap<String, String> uploadedImageUrls = new HashMap<String, String>();//本地路径 -> 上传后的地址
	/**
	 * Local paths or http URLs chosen for the pending comment, in order. The same list object is
	 * shared with CommentDialog and UploadTask. Result 2001 appends to it, result 1001 removes one
	 * entry, and a successful post clears it.
	 */
	private final ArrayList<String> selectedImages = new ArrayList<>();

	/**
	 * Created anew on each write-comment click. onActivityResult refreshes its thumbnails only
	 * while it is set.
	 */
	private CommentDialog submitDialog;
	private String submitContent;
	/**
	 * At most one upload chain is kept here; uploadImages cancels a running one before it starts a
	 * new one.
	 */
	private UploadTask uploadTask;
	
	/**
	 * openIdeaSubmitDialog sets this callback together with ideaMark. submitAction(String,int)
	 * posts only when both are non-null.
	 */
	private JBCallback ideaSubmitCallback;
	private JBCallback ideaSuccessCallback;
	private JBCallback ideaDeleteCallback;
	private IdeaMarkObj ideaMark;

	private WebSettings webSettings;
	/**
	 * Raised by onNewIntent when the course changes. doUpdateVisitedHistory then clears the web
	 * history once after the next load, so pressing back does not step into the previous course's
	 * page.
	 */
	private boolean clearHistoryPending;
	/**
	 * Set by message 1 after a comment is posted. The next refreshBottomBar consumes it and pushes
	 * the fresh label state to PunchActivity once.
	 */
	private boolean commentSubmitted;
	/**
	 * Gate for the mini player while scrolling. When true, the next scroll calls showMini and
	 * lowers the gate. Message 207 raises it again 1500 ms later, so scrolling shows the mini
	 * player at most once per 1.5 s.
	 */
	private boolean miniShown = true;
	/**
	 * Web text zoom as a percentage. cancelPointCountHide loads it per user, with a default of
	 * 100, and setTextZoomInt saves it.
	 */
	private int textZoom;
	/**
	 * Last vertical scroll offset reported by the web view. It is handed back to the script by the
	 * idea submit and idea success callbacks.
	 */
	private int scrollY;
	
	//总根布局
	private View contentRootView;

	//主框架布局
	private CustomWebview webView;
	private FrameLayout studyPageBottom;//底部点赞等
	private LinearLayout defaultBottom;//默认
	private LinearLayout punchBottom;//打卡
	private LinearLayout liuyanBottom;//留言
	private FrameLayout studyBarRoot;//标题等
	private ProgressBar progressBar;
	private TextView browserTitle;
	private View bottomDivider;

	//关闭左上角
	private FrameLayout closeLeftRoot;
	private ImageView leftForkWhite;
	private ImageView leftForkBlack;
	private View leftBg;

	//分享右上角
	private FrameLayout rightGiftButton;
	private FrameLayout moreRightRoot;
	private View rightBg;
	private ImageView rightMoreWhite;
	private ImageView rightMoreBlack;
	
	//默认底部
	private FrameLayout defaultCourseAllButton;
	private FrameLayout defaultCollectButton;
	private FrameLayout defaultShareButton;
	private ImageView defaultCollectIcon;

	//打卡布局
	private FrameLayout punchAllButton;
	private FrameLayout punchCollectButton;
	private ImageView punchCollectIcon;
	private FrameLayout punchCourseAllButton;
	private TextView punchCountView;
	private LinearLayout punchYesRoot;
	private ImageView punchYesIcon;
	private FrameLayout punchShareButton;
	private TextView punchTextDesc;

	//留言布局
	private LinearLayout liuyanRoot;
	private FrameLayout liuyanCourseAllButton;
	private FrameLayout liuyanAllButton;
	private FrameLayout liuyanCollectButton;
	private FrameLayout liuyanShareButton;
	private ImageView liuyanCollectIcon;
	private TextView liuyanCountView;

	private UploadProgressDialog uploadProgressDialog;

	/**
	 * Reused by updateScrollAlpha on every scroll event to interpolate the bar colour and the icon
	 * alphas, instead of allocating new evaluators each time.
	 */
	private final ArgbEvaluator argbEvaluator = new ArgbEvaluator();
	private final FloatEvaluator floatEvaluator = new FloatEvaluator();

	/**
	 * Bound to this activity, so its messages land in handleMessage. Codes -3 to 1 report the
	 * outcome of a comment post. Codes 205 to 207 drive the bottom bar, the gift button and the
	 * mini-player gate.
	 */
	private final GlobalHandlers.ActivityHandler uiHandler = new GlobalHandlers.ActivityHandler(this);
	/**
	 * Course list shown by the chooser dialog. animatePointCountIn replaces its contents, and
	 * StudyReceiver flags entries as marked through updateMarkItem.
	 */
	private final ArrayList<GetCoursesLinkData.CourseLinkDataBean> courseLinks = new ArrayList<>();
    /**
     * Stored from the sales-feature response. Message 206 shows the gift button only when its
     * present has a non-empty title, icon and url.
     */
    private GetOrderSalesFeatureData.OrderSalesFeatureBean salesFeature;

	/**
	 * Built on the first more-button click and then reused. salesFeature is copied into it only if
	 * that data had already arrived at build time.
	 */
	private TitleShareDialog moreMenu;
	private BottomShareActivitiesView shareActivitiesView;
	
	/**
	 * Registered at the end of onCreate and unregistered in onDestroy.
	 */
	private StudyReceiver studyReceiver;
	/**
	 * Share payload pushed by the page through injectShareContent. The bottom share buttons and
	 * the more-menu platform shares do nothing while it is null.
	 */
	private ShareContentObj shareContent;

	private JsBridge jsBridge;//jsbridge
	/**
	 * Recorder handed over by requestPermiss. It is started once the microphone permission is held
	 * and stopped in onDestroy.
	 */
	private RecordModule recordModule;

	/**
	 * Playlist used by playAudioUrl. It starts from the musicInfo extra, or empty, and course or
	 * free-book audio is then appended to it.
	 */
	private ArrayList<MusicInfo> musicList;
	private GetBookContentData bookContentRequest;
	private GetCourseContentData courseContentRequest;
	private GetLeaveMessageData leaveMessageRequest;
	private GetLeaveMessageData.LeaveMessageData leaveMessage;//留言条小红点等状态

	//方法
	public static void requestPermiss(RecordModule recordModule) {
		// Called from the bridge. It stores the recorder on the live screen and asks AndPermission
		// for the microphone group. A grant starts recording at once. A denial opens the settings
		// dialog only when the permission is permanently denied, and the overridden
		// permissionSettingAction calls startRecording again.
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		instance.recordModule = recordModule;
		com.yanzhenjie.permission.AndPermission.with(instance).runtime().permission(com.yanzhenjie.permission.runtime.Permission.Group.MICROPHONE).rationale(new PermissionRationale())
				.onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
					@Override
					public void onAction(List<String> list) {
						instance.startRecording();
					}
				}).onDenied(new com.yanzhenjie.permission.Action<List<String>>() {
           @Override
           public void onAction(List<String> list) {
               if (com.yanzhenjie.permission.AndPermission.hasAlwaysDeniedPermission(instance, list)) {
                   instance.showSettingDialog(list);
               }
           }
       }).start();
	}

	/**
	 * Live screen shared by all static bridge entry points. It is assigned in onStart and set to
	 * null in onDestroy, so calls arriving before onStart or after destroy are ignored.
	 */
	public static BrowseActivity instance;

	public static void finishStudy() {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		instance.finish();
	}

	public static void openShareIdeaPage(String json) {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		// Parses the share payload, shows a cancelable loader and asks the server for idea share
		// data. The share screen opens on the UI thread whatever the result; it carries response
		// data only when the code is 0.
		final IdeaShareObj ideaShareObj = JsonUtils.parseObject(json, IdeaShareObj.class);
		if (EmptyUtils.isEmpty(ideaShareObj)) {
			return;
		}
		GetIdeasShareRequest getIdeasShareRequest = new GetIdeasShareRequest();
		getIdeasShareRequest.pageId = ideaShareObj.pageId;
		instance.commonPopUp.showLoadingCancelable(true);
		BaseRequest<BaseResponseData> request = ApiClient.getInstance().shareIdea(getIdeasShareRequest, new BaseRequest.BaseResponseListener<GetIdeasShareRequest.GetIdeasShareResponse>() {
			@Override
			public void onResponse(BaseRequestData baseRequestData, int code, String message, BaseResponse<GetIdeasShareRequest.GetIdeasShareResponse> baseResponse) {
				if (code == 0) {
					ideaShareObj.getIdeasShareResponse = baseResponse.data;
				}
				instance.uiHandler.post(new Runnable() {
					@Override
					public void run() {
						ShareIdeaActivity.startShareIdeaActivity(instance, ideaShareObj);
						instance.commonPopUp.dismiss();
					}
				});
			}
		});
		instance.addRequest(request);
	}

	public static void openIdeaListPage(String json, JBCallback successCallback, JBCallback deleteCallback) {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		// Keeps the success and delete callbacks for StudyReceiver. It then copies the page index
		// and titles into the payload and requests ideas for the given start-end range and the
		// mine flag. IdeaActivity opens even on a non-zero code, just without response data.
		final IdeaContentObj ideaContentObj = JsonUtils.parseObject(json, IdeaContentObj.class);
		if (EmptyUtils.isEmpty(ideaContentObj)) {
			return;
		}
		instance.ideaSuccessCallback = successCallback;
		instance.ideaDeleteCallback = deleteCallback;
		ideaContentObj.pageIndex = instance.pageIndex;
		ideaContentObj.courseTitle = instance.courseTitle;
		ideaContentObj.albumTitle = instance.albumTitle;
		GetIdeasRequest getIdeasRequest = new GetIdeasRequest();
		getIdeasRequest.pageId = ideaContentObj.pageId;
		getIdeasRequest.hash = ideaContentObj.hash;
		getIdeasRequest.start = ideaContentObj.start;
		getIdeasRequest.end = ideaContentObj.end;
		getIdeasRequest.mine = ideaContentObj.mine;
		instance.commonPopUp.showLoadingCancelable(true);
		BaseRequest<BaseResponseData> ideaRequest =
			ApiClient.getInstance().getIdeas(getIdeasRequest, new BaseRequest.BaseResponseListener<GetIdeasRequest.GetIdeasResponse>() {
				@Override
				public void onResponse(BaseRequestData baseRequestData , int code , String message , BaseResponse<GetIdeasRequest.GetIdeasResponse> baseResponse) {
					if (code == 0) {
						ideaContentObj.getIdeasResponse = baseResponse.data;
					}
					instance.uiHandler.post(new Runnable() {
						@Override
						public void run() {
							IdeaActivity.startIdeaActivity(instance, ideaContentObj);
							instance.commonPopUp.dismiss();
						}
					});
				}
			});
		instance.addRequest(ideaRequest);
	}

	public static void openIdeaSubmitDialog(String json, JBCallback callback) {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		// ideaMark is replaced before the null check. A payload that fails to parse therefore
		// clears any earlier mark, and submitAction(String,int) then returns early.
		instance.ideaMark = JsonUtils.parseObject(json, IdeaMarkObj.class);
		instance.ideaSubmitCallback = callback;
		if (EmptyUtils.isEmpty(instance.ideaMark)) {
			return;
		}
		new SubmitIdeaDialog(instance, instance.ideaMark.refContent).show();
	}

	public static void openFeedbackPage(String descriptionText) {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		Intent intent = new Intent(instance, FeedbackActivity.class);
		intent.putExtra("feedtype", 1);
		intent.putExtra("source", instance.albumTitle + "-" + instance.courseTitle + "-" + instance.pageIndex);
		intent.putExtra("descriptionText", descriptionText);
		instance.startActivity(intent);
	}

	public void submitAction(String refContent, int priv) {
		// Posts the text written in SubmitIdeaDialog as an idea tied to ideaMark's marks, page and
		// quoted text. priv equal to 2 makes it private; any other value makes it public. On code
		// 0 the UI thread shows a toast, returns scrollY to the script and refreshes the bar
		// without the bubble. Other codes give no feedback.
		if (EmptyUtils.isEmpty(ideaMark) || EmptyUtils.isEmpty(ideaSubmitCallback)) {
			return;
		}
		PostIdeaMarkData postIdeaMarkData = new PostIdeaMarkData();
		ClockData.ClockDataBean content = new ClockData.ClockDataBean();
		content.text = refContent;
		postIdeaMarkData.content = content;
		postIdeaMarkData.isPrivate = (priv == 2);
		postIdeaMarkData.marks = ideaMark.marks;
		postIdeaMarkData.pageId = ideaMark.pageId;
		postIdeaMarkData.refContent = ideaMark.refContent;
		postIdeaMarkData.toParams();
		addJsonRequest(ApiClient.getInstance().markIdea(postIdeaMarkData, new BaseRequest.BaseResponseListener<BaseResponseData>() {
			@Override
			public void onResponse(BaseRequestData baseRequestData, int code, String message, BaseResponse<BaseResponseData> baseResponseData) {
				if (code == 0) {
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							IdeaActivity.showCenterToast(BrowseActivity.this,"已发布");
							ideaSubmitCallback.apply(scrollY);
							requestLeaveMessage(false);
						}
					});
				}
			}
		}));
	}

	public void onShow() {
		contentRootView.setAlpha(0f);
	}

	public void onDismiss() {
		contentRootView.setAlpha(1f);
	}

	public static void setCurrentPageIndex(int pageIndex, long pageId) {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		instance.pageIndex = pageIndex;
		instance.currentPageId = pageId;
	}

	public static void chooseCourse(long albumId, long courseId, String albumTitle, String courseTitle) {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		instance.chooseCourseLogic(albumId, courseId, albumTitle, courseTitle);
	}

	public static void showUploadDialog(int imageCount, ServiceModule serviceModule) {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		// The dialog is built on the caller's thread but shown on the UI thread.
		// updateUploadDialog and dissmissUploadDialog do nothing until this field is set.
		instance.uploadProgressDialog = new UploadProgressDialog(instance, imageCount, serviceModule);
		instance.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				instance.uploadProgressDialog.show();
			}
		});
	}

	public static void updateUploadDialog(final int progress) {
		if (EmptyUtils.isEmpty(instance) || EmptyUtils.isEmpty(instance.uploadProgressDialog)) {
			return;
		}
		instance.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				instance.uploadProgressDialog.updateProgress(progress);
			}
		});
	}

	public static void dissmissUploadDialog(final boolean error) {
		if (EmptyUtils.isEmpty(instance) || EmptyUtils.isEmpty(instance.uploadProgressDialog)) {
			return;
		}
		instance.uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// Closes the dialog through its static helper rather than through the stored
				// field, and adds a retry toast only when error is true.
				UploadProgressDialog.dismissDialog();
				if (error) {
					T.showShort(instance, "上传失败，请重试");
				}
			}
		});
	}

	public void chooseCourseLogic(long albumId, long courseId, String albumTitle, String courseTitle) {
		// Choosing the course already shown does nothing. Otherwise the invite state and the
		// bubble are reset, and the new ids and titles are written into the current intent so that
		// applyIntent reads them. Other extras, such as pageType, keep their old values. Unlike
		// onNewIntent, it neither refetches the sales feature or course list nor clears the web
		// history.
		if (this.courseId == courseId) {
			return;
		}

		shareActivitiesView.setVisibility(View.GONE);
		inviteObject = null;
		inviteTitle = "";
		inviteFriend = "";
		inviteExtraA = "";
		sharePosterText = "";

		getIntent().putExtra("courseId", courseId);
		getIntent().putExtra("courseTitle", courseTitle);

		getIntent().putExtra("albumId", albumId);
		getIntent().putExtra("albumTitle", albumTitle);
		applyIntent(getIntent());
		//刷新留言条等其他
		requestLeaveMessage(false);
		loadCourseUrl();
	}

	public static void getAudioFloat(JBCallback callback) {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		// Reports the current track to the script as JSON, for example {"url":"...","status":1}.
		// Status is 1 while playing and 0 while paused. An idle player (state 0), no current track
		// or a JSON error all answer with an empty string.
		if (AudioPlayerManager.getPlayState() != 0 &&
			EmptyUtils.isNotEmpty(AudioPlayerManager.getCurrentMusic())) {
			MusicInfo cuMusicInfo = AudioPlayerManager.getCurrentMusic();
			JSONObject object = new JSONObject();
			try {
				object.put("url", cuMusicInfo.url);
				object.put("status", AudioPlayerManager.isPlaying() ? 1 : 0);
				callback.apply(object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				callback.apply("");
			}
		} else {
			callback.apply("");
		}
	}

	public static void playAudioUrl(String url, JBCallback callback) {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		// Matches the url against musicList, ignoring case. The loop does not stop early, so the
		// last match wins. A match plays the whole list from that index without calling back. An
		// empty list, an empty url or no match answers 0.
		if (EmptyUtils.isNotEmpty(instance.musicList) && EmptyUtils.isNotEmpty(url)) {
			int position = -1;
			for (int i = 0; i < instance.musicList.size(); i++) {
				if (url.equalsIgnoreCase(instance.musicList.get(i).url)) {
					position = i;
				}
			}
			if (position < 0) {
				callback.apply(0);
			} else {
				AudioPlayerManager.playList(instance.musicList, position);
			}
		} else {
			callback.apply(0);
		}
	}

	public static void pauseAudioUrl(JBCallback callback) {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		// Pauses only a track that is actually playing and then answers 1. In every other case the
		// callback is not called.
		if (AudioPlayerManager.getPlayState() != 0 &&
			EmptyUtils.isNotEmpty(AudioPlayerManager.getCurrentMusic())) {
			if (AudioPlayerManager.isPlaying()) {
				AudioPlayerManager.pause();
				if (EmptyUtils.isNotEmpty(callback)) {
					callback.apply(1);
				}
			}
		}
	}

	public static void audioPause(JBCallback callback) {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		// Stores the callback and runs updatMetaChange at once, so the script gets the current
		// state immediately. Later calls to updatMetaChange reuse the stored callback.
		instance.pauseCallback = callback;
		instance.updatMetaChange();
	}

	public static void audioPlay(JBCallback callback) {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		instance.playCallback = callback;
		instance.updatMetaChange();
	}

	public static void showMini() {
		if (EmptyUtils.isEmpty(instance)) {
			return;
		}
		instance.showMiniPlayer();
	}

	public static void startBrowseActivity(Context context, long courseId, long albumId, String albumTitle, String courseTitle, String sensorsContent, String sensorsType, String albumType) {
		// Puts ids, titles and analytics labels into extras that applyIntent reads back. pageType
		// is left unset, so applyIntent takes its default branch and broadcasts the study start
		// without fetching content.
		Intent starter = new Intent(context, BrowseActivity.class);
		starter.putExtra("courseId", courseId);
		starter.putExtra("courseTitle", courseTitle);

		starter.putExtra("albumTitle", albumTitle);
		starter.putExtra("sensorsContent", sensorsContent);
		starter.putExtra("sensorsType", sensorsType);

		starter.putExtra("albumId", albumId);
		starter.putExtra("albumType", albumType);

		context.startActivity(starter);
	}

	public static String genSensorsContentByAlbumType(String albumType) {
		// Maps the album type to the category that applyIntent checks. BOOK gives the book label
		// and RECOMMEND the recommend-page label. Anything else, including null, gives the course
		// label, which is the one that leads to trackLessonOpen.
		String sensorsContent = "课程";
		if ("BOOK".equalsIgnoreCase(albumType)) {
			sensorsContent = "听好书";
        } else if ("RECOMMEND".equalsIgnoreCase(albumType)) {
            sensorsContent = "推荐页";
        }
		return sensorsContent;
	}

	public static String genSensorsTypeByAlbumType(String albumType) {
		// Only FREE, in any case, maps to the free-column label. Every other value, including
		// null, maps to the normal-lesson label.
		String sensorsType = "普通课";
		if ("FREE".equalsIgnoreCase(albumType)) {
			sensorsType = "免费专栏";
		}
		return sensorsType;
	}

	public static void audioStartBrowseActivity(Context context, long courseId, long albumId, String albumTitle , String courseTitle, String sensorsContent, String sensorsType, String albumType, ArrayList<MusicInfo> musicArray) {
		Intent starter = new Intent(context, BrowseActivity.class);
		starter.putExtra("courseId", courseId);
		starter.putExtra("courseTitle", courseTitle);

		starter.putExtra("albumTitle", albumTitle);
		starter.putExtra("sensorsContent", sensorsContent);
		starter.putExtra("sensorsType", sensorsType);

		starter.putExtra("albumId", albumId);
		starter.putExtra("albumType", albumType);
		
		// Also passes a ready playlist under musicInfo. applyIntent uses it as musicList instead
		// of starting from an empty list.
		starter.putExtra("musicInfo", musicArray);
		context.startActivity(starter);
	}

	public static void startBrowseActivityByType(Context context, long courseId, long albumId, String albumTitle, String courseTitle, String sensorsContent, String pageType, String sensorsType, String albumType) {
		Intent starter = new Intent(context, BrowseActivity.class);
		starter.putExtra("courseId", courseId);
		starter.putExtra("courseTitle", courseTitle);

		starter.putExtra("albumTitle", albumTitle);
		starter.putExtra("sensorsContent", sensorsContent);
		// pageType chooses applyIntent's branch. openClass or fromCollect fetches course content,
		// and freeBook fetches the book's audio. fromCollect also appends pageType=collect to the
		// page URL.
		starter.putExtra("pageType", pageType);
		starter.putExtra("sensorsType", sensorsType);

		starter.putExtra("albumId", albumId);
		starter.putExtra("albumType", albumType);
		context.startActivity(starter);
	}

	@Override
	public void updatMetaChange() {
		super.updatMetaChange();
		// Returns without calling back when no track is loaded. Otherwise only one of the two
		// stored callbacks receives the track URL, chosen by whether the player is playing.
		MusicInfo cuMusicInfo = AudioPlayerManager.getCurrentMusic();
		if (EmptyUtils.isEmpty(cuMusicInfo)) {
			return;
		}
		if (AudioPlayerManager.isPlaying()) {
			if (EmptyUtils.isNotEmpty(playCallback)) {
				playCallback.apply(cuMusicInfo.url);
			}
		} else {
			if (EmptyUtils.isNotEmpty(pauseCallback)) {
				pauseCallback.apply(cuMusicInfo.url);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		/*
		 * 下面是设置为半透明的说明
		 */
		android.view.Window window = getWindow();
		window.setFormat(PixelFormat.TRANSLUCENT);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		webView = (CustomWebview) findViewById(R.id.browserview);
		browserTitle = (TextView) findViewById(R.id.browser_title);
		//关闭左上角
		closeLeftRoot = (FrameLayout) findViewById(R.id.close_left_root);
		progressBar = (ProgressBar) findViewById(R.id.ab_progressbar);
		//分享右上角
		moreRightRoot = (FrameLayout) findViewById(R.id.more_right_root);
		shareActivitiesView = (BottomShareActivitiesView) findViewById(R.id.shareActivitiesView);
		closeLeftRoot.setOnClickListener(this);
		moreRightRoot.setOnClickListener(this);
		//打卡底部view
		punchCountView = (TextView) findViewById(R.id.ab_daka_all_count);

		GradientDrawable gdPunch = CommonUtils.createCornerDrawable("#0099FF", 7);
		punchCountView.setBackground(gdPunch);
		//留言底部view
		liuyanCountView = (TextView) findViewById(R.id.ab_liuyan_all_count);
		GradientDrawable gdLiuyan = CommonUtils.createCornerDrawable("#0099FF", 7);
		liuyanCountView.setBackground(gdLiuyan);

		liuyanRoot = (LinearLayout) findViewById(R.id.write_liuyan_root);
		GradientDrawable gd = CommonUtils.createCornerDrawable("#F5F5F5", 21);
		gd.setStroke(CommonUtils.dp2px(0.5f), Color.parseColor("#EEEEEE"));
		liuyanRoot.setBackgroundDrawable(gd);
		liuyanRoot.setOnClickListener(this);
		liuyanAllButton = (FrameLayout) findViewById(R.id.ab_liuyan_all);
		liuyanAllButton.setOnClickListener(this);
		liuyanCountView = (TextView) findViewById(R.id.ab_liuyan_all_count);
		liuyanCollectIcon = (ImageView) findViewById(R.id.ab_liuyan_shoucang_inner);
		liuyanCollectButton = (FrameLayout) findViewById(R.id.ab_liuyan_shoucang);
		liuyanCollectButton.setOnClickListener(this);
		liuyanShareButton = (FrameLayout) findViewById(R.id.ab_liuyan_share);
		liuyanShareButton.setOnClickListener(this);
		liuyanCourseAllButton = (FrameLayout) findViewById(R.id.ab_liuyan_course_all);
		liuyanCourseAllButton.setOnClickListener(this);

		punchCourseAllButton = (FrameLayout) findViewById(R.id.ab_daka_course_all);
		punchCourseAllButton.setOnClickListener(this);
		punchCollectIcon = (ImageView) findViewById(R.id.ab_daka_shoucang_inner);
		punchCollectButton = (FrameLayout) findViewById(R.id.ab_daka_shoucang);
		punchCollectButton.setOnClickListener(this);
		punchYesRoot = (LinearLayout) findViewById(R.id.daka_yes_root);
		contentRootView = findViewById(android.R.id.content);
		// Turns off child clipping on every ancestor of the check-in button up to the content
		// root, so the button can draw outside its parents' bounds. The null test ends the walk if
		// the content root is never reached.
		ViewGroup parent = (ViewGroup) punchYesRoot.getParent();
		while (parent != contentRootView && EmptyUtils.isNotEmpty(parent)) {
			parent.setClipChildren(false);
			parent = (ViewGroup) parent.getParent();
		}
		punchYesRoot.setOnClickListener(this);
		punchYesIcon = (ImageView) findViewById(R.id.daka_yes_iv);
		punchTextDesc = (TextView) findViewById(R.id.daka_text_desc);

		punchAllButton = (FrameLayout) findViewById(R.id.ab_daka_all);
		punchAllButton.setOnClickListener(this);
		punchShareButton = (FrameLayout) findViewById(R.id.ab_daka_share);
		punchShareButton.setOnClickListener(this);

		//默认底部view
		defaultCourseAllButton = (FrameLayout) findViewById(R.id.ab_default_course_all);
		defaultCourseAllButton.setOnClickListener(this);
		defaultCollectIcon = (ImageView) findViewById(R.id.ab_default_shoucang_inner);
		defaultCollectButton = (FrameLayout) findViewById(R.id.ab_default_shoucang);
		defaultCollectButton.setOnClickListener(this);
		defaultShareButton = (FrameLayout) findViewById(R.id.ab_default_share);
		defaultShareButton.setOnClickListener(this);

		//整个底部view
		studyPageBottom = (FrameLayout) findViewById(R.id.study_page_bottom);//整个底部可隐藏
		defaultBottom = (LinearLayout) findViewById(R.id.study_default_bottom);//默认底部
		punchBottom = (LinearLayout) findViewById(R.id.study_daka_bottom);//打卡底部
		liuyanBottom = (LinearLayout) findViewById(R.id.study_liuyan_bottom);//留言底部

		studyBarRoot = (FrameLayout) findViewById(R.id.study_bar_root);
		// Pads the bar by the status-bar height so its controls sit below the translucent status
		// bar set up in initStatusBar.
		studyBarRoot.setPadding(0, CommonUtils.getStatusBarHeight(this), 0, 0);

		leftBg = findViewById(R.id.left_bg);
		// One drawable instance backs both the left and the right round backgrounds.
		// updateScrollAlpha fades the views holding it, not the drawable.
		GradientDrawable gdLeft = CommonUtils.createCornerDrawable("#B3000000", 30);
		leftBg.setBackgroundDrawable(gdLeft);
		leftForkBlack = (ImageView) findViewById(R.id.left_frok_black);
		leftForkWhite = (ImageView) findViewById(R.id.left_fork_white);

		rightGiftButton = (FrameLayout) findViewById(R.id.right_maizeng_black);
		rightGiftButton.setOnClickListener(this);
		rightBg = findViewById(R.id.right_bg);
		rightBg.setBackgroundDrawable(gdLeft);
		rightMoreBlack = (ImageView) findViewById(R.id.right_more_black);
		rightMoreWhite = (ImageView) findViewById(R.id.right_more_white);

		bottomDivider = findViewById(R.id.bottom_divider);

		// The order matters. applyIntent needs browserTitle bound and sets courseId before
		// requestLeaveMessage uses it, and initWebView ends by loading a URL built from the same
		// fields. The first bar request passes true, so the sales feature and course list are
		// fetched as well.
		applyIntent(getIntent());
		//刷新留言条等其他
		requestLeaveMessage(true);
		//绑定webview
		initWebView();

		studyReceiver = new StudyReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.welrovex.jdxk.commentlabelrefresh");
		intentFilter.addAction("com.welrovex.jdxk.startstudy");
		intentFilter.addAction("com.welrovex.jdxk.ideasubmitsuccess");
		intentFilter.addAction("com.welrovex.jdxk.idadelete");
		// On API 33 and above the receiver is registered with RECEIVER_NOT_EXPORTED, which limits
		// it to broadcasts from this app. Older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(studyReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(studyReceiver, intentFilter);
		}
	}

	private void createPlayerWindow() {
		// Fetches the album's sales feature. Any response that carries data, whatever its code, is
		// stored, and message 206 then decides whether to show the gift button.
		GetOrderSalesFeatureData getOrderSalesFeatureData = new GetOrderSalesFeatureData();
		getOrderSalesFeatureData.itemType = "ALBUM";
		getOrderSalesFeatureData.itemId = albumId;
		addRequest(ApiClient.getInstance().getSalesFeature(getOrderSalesFeatureData, new BaseRequest.BaseResponseListener<GetOrderSalesFeatureData.OrderSalesFeatureBean>() {
			@Override
			public void onResponse(BaseRequestData baseRequestData, int code, String message, BaseResponse<GetOrderSalesFeatureData.OrderSalesFeatureBean> baseResponseData) {
				if (baseResponseData != null && baseResponseData.data != null) {
					salesFeature = baseResponseData.data;
					uiHandler.sendEmptyMessage(206);
				}
			}
		}));
	}

	private void requestLeaveMessage(final boolean changeToast) {
		// Fetches the bottom-bar state for courseId. Only on code 0: if changeToast is true, the
		// sales feature and course list are requested too; then leaveMessage is replaced and
		// message 205 redraws the bar with the bubble allowed. A failed request keeps the previous
		// state, or null on first load, and sends nothing.
		leaveMessageRequest = new GetLeaveMessageData();
		leaveMessageRequest.courseId = courseId;
		leaveMessageRequest.type = 1;
		addRequest(ApiClient.getInstance().getAlbumLeaveMessages(leaveMessageRequest, new BaseRequest.BaseResponseListener<GetLeaveMessageData.LeaveMessageData>() {
			@Override
			public void onResponse(BaseRequestData baseRequestData, int code, String message, BaseResponse<GetLeaveMessageData.LeaveMessageData> baseResponseData) {
				if (code == 0) {
					if (changeToast) {//请求买赠信息和课程列表
                        createPlayerWindow();
                        animatePointCountIn();
					}
					leaveMessage = baseResponseData.data;
					uiHandler.sendEmptyMessage(205);
				}
			}
		}));
	}

	/**
	 * Replaces courseLinks with the album's course list.
	 */
	private void animatePointCountIn() {
		GetCoursesLinkData getCoursesLinkData = new GetCoursesLinkData();
		getCoursesLinkData.albumId = albumId;
		// Unlike the other requests this one is not passed to addRequest. On a non-zero code the
		// earlier list stays as it was.
		ApiClient.getInstance().getCourseLink(getCoursesLinkData, new BaseRequest.BaseResponseListener<GetCoursesLinkData.CourseLinkResponseData>() {
			@Override
			public void onResponse(BaseRequestData baseRequestData, int code, String message, BaseResponse<GetCoursesLinkData.CourseLinkResponseData> baseResponseData) {
				if (code == 0) {
					courseLinks.clear();
					courseLinks.addAll(baseResponseData.data.list);
				}
			}
		});
	}

	private void schedulePointCountHide() {
		// Broadcasts startstudy with the album type and ids, which the StudyReceiver registered
		// here also listens for, so the course is marked in courseLinks. It then records the start
		// in UserSession, as a book or as text-audio depending on isBookAlbum.
		Intent intent = new Intent();
		intent.setAction("com.welrovex.jdxk.startstudy");
		intent.putExtra("type" , albumType);
		intent.putExtra("courseId" , courseId);
		intent.putExtra("albumId" , albumId);
		sendBroadcast(intent);
		if (isBookAlbum()) {
			UserSession.getInstance().markBook(courseId, "START");
		} else {
			UserSession.getInstance().markTextAudio(courseId, "START");
		}
	}

	@Override
	public void initStatusBar() {
		StatusBarUtils.setTranslucentStatus(this);
	}

	private void updateScrollAlpha(float alpha) {
		// alpha runs from 0 at the top of the page to 1 after 64 px of scroll. At 0 the bar is
		// opaque white, with the title, progress, divider, gift button and the ...Black icons at
		// 0.6 shown. At 1 the bar is transparent, and only the round backgrounds and the ...White
		// icons remain. For example, alpha 0.5 gives the ...Black icons 0.3 and the ...White icons
		// 0.5.
		int color = (int) argbEvaluator.evaluate(alpha, 0XFFFFFFFF, 0X00FFFFFF);
		studyBarRoot.setBackgroundColor(color);
		leftBg.setAlpha(alpha);
		float leftBlackForkAlpha = floatEvaluator.evaluate(alpha, 0.6f, 0);
		leftForkBlack.setAlpha(leftBlackForkAlpha);
		leftForkWhite.setAlpha(alpha);
		rightGiftButton.setAlpha(1 - alpha);
		// Disables the gift button once it is fully faded, so it cannot be tapped while invisible.
		rightGiftButton.setEnabled(rightGiftButton.getAlpha() != 0);
		rightBg.setAlpha(alpha);
		float rightBlackMoreAlpha = floatEvaluator.evaluate(alpha, 0.6f, 0);
		rightMoreBlack.setAlpha(rightBlackMoreAlpha);
		rightMoreWhite.setAlpha(alpha);

		bottomDivider.setAlpha(1 - alpha);
		browserTitle.setAlpha(1 - alpha);
		progressBar.setAlpha(1 - alpha);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (EmptyUtils.isEmpty(intent)) {
			return;
		}
		// A relaunch for the course already shown is ignored; so is one without a courseId while
		// the current id is also 0. Otherwise the history is marked for clearing, and the new
		// extras replace all state, including a full bar refresh with sales feature and course
		// list.
		long courseId = intent.getLongExtra("courseId", 0);
		if (this.courseId == courseId) {
			return;
		}
		clearHistoryPending = true;
		applyIntent(intent);
		//刷新留言条等其他
		requestLeaveMessage(true);
		loadCourseUrl();
	}

	private int cancelPointCountHide() {
		// Reads the zoom saved per user under the key uid plus _webview_zoom_int. For example, uid
		// 42 uses 42_webview_zoom_int, and no stored uid uses -1_webview_zoom_int. Returns 100
		// when nothing has been saved.
		long current_uid = PreferenceHelper.getInstance().getLong("last_login", "uid", -1L);
		return PreferenceHelper.getInstance().getInt("last_login", current_uid + "_webview_zoom_int", 100);
	}

	public void setTextZoomInt(int textZoom) {
		// Setting the same value does nothing. Otherwise the value is saved under the per-user key
		// that cancelPointCountHide reads, and applied at once if initWebView has already created
		// the settings.
		if (this.textZoom == textZoom) {
			return;
		}
		this.textZoom = textZoom;
		long current_uid = PreferenceHelper.getInstance().getLong("last_login", "uid", -1L);
		PreferenceHelper.getInstance().putInt("last_login", current_uid + "_webview_zoom_int", textZoom);
		if (EmptyUtils.isNotEmpty(webSettings)) {
			webSettings.setTextZoom(textZoom);
		}
	}
	private void loadCourseUrl() {
		// Appends courseId to UserSession.newCourseUrl, and adds &pageType=collect for the collect
		// entry. For course 15 opened from collect, the URL becomes newCourseUrl followed by
		// 15&pageType=collect.
		String courseWebViewLink;
		if ("fromCollect".equalsIgnoreCase(pageType)) {
			courseWebViewLink = UserSession.newCourseUrl + courseId + "&pageType=collect";
		} else {
			courseWebViewLink = UserSession.newCourseUrl + courseId;
		}
		// The cookies are set before loadUrl so the first page request already carries them. A
		// missing token is sent as an empty value and a missing uid as -1.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(courseWebViewLink, "accesstoken=" + PreferenceHelper.getInstance().getString("last_login", "token", ""));
		cookieManager.setCookie(courseWebViewLink, "accessuid=" + PreferenceHelper.getInstance().getLong("last_login", "uid", -1L));
		webView.loadUrl(courseWebViewLink);
		SensorsDataAutoTrackHelper.loadUrl2(webView, courseWebViewLink);
	}

	private void applyIntent(Intent intent) {
		// Missing ids default to 0 and missing strings to null. musicList falls back to a new
		// empty list, so the later appends and playAudioUrl work on a list even when no extra was
		// passed.
		courseId = intent.getLongExtra("courseId", 0);
		albumId = intent.getLongExtra("albumId", 0);
		courseTitle = intent.getStringExtra("courseTitle");
		albumTitle = intent.getStringExtra("albumTitle");
		sensorsContent = intent.getStringExtra("sensorsContent");
		sensorsType = intent.getStringExtra("sensorsType");
        pageType = intent.getStringExtra("pageType");
		albumType = intent.getStringExtra("albumType");
		musicList = (ArrayList<MusicInfo>) intent.getSerializableExtra("musicInfo");
		if (EmptyUtils.isEmpty(musicList)) {
			musicList = new ArrayList<>();
		}

		// Starts the lesson study timer on every course switch, then picks the open event from
		// sensorsContent and sensorsType. A free-column type overrides the label for both the
		// course and the free open-class categories. Unknown categories start only the timer.
		SensorsDataAPI.sharedInstance().trackTimerBegin("lessonStudyTime");
		if ("课程".equalsIgnoreCase(sensorsContent)) {
			if ("免费专栏".equalsIgnoreCase(sensorsType)) {
				EventTracker.trackLessonOpen(albumTitle, courseTitle, "免费专栏");
			} else {
				EventTracker.trackLessonOpen(albumTitle, courseTitle, "普通课");
			}
		} else if ("听好书".equalsIgnoreCase(sensorsContent)) {
			EventTracker.trackContentStart("内容", albumTitle, courseTitle);
		} else if ("免费公开课".equalsIgnoreCase(sensorsContent)) {
			if ("免费专栏".equalsIgnoreCase(sensorsType)) {
				EventTracker.trackLessonOpen(albumTitle, courseTitle, "免费专栏");
			} else {
				EventTracker.trackLessonOpen(albumTitle, courseTitle, "免费公开课");
			}
		} else if ("免费学习".equalsIgnoreCase(sensorsContent)) {
			EventTracker.trackLessonOpen(albumTitle, courseTitle, "免费学习");
		}

		browserTitle.setText(courseTitle);
        // Decides how audio is gathered before the study-start broadcast. openClass or fromCollect
        // fetches course content, freeBook fetches the book listing, and any other value fetches
        // nothing. In the first two cases the broadcast goes out only after a code-0 response.
        if ("openClass".equalsIgnoreCase(pageType) || "fromCollect".equalsIgnoreCase(pageType)) {
            courseContentRequest = new GetCourseContentData();
            courseContentRequest.courseId = courseId;
            requestCourseContent();
        } else if ("freeBook".equalsIgnoreCase(pageType)) {
			bookContentRequest = new GetBookContentData();
			bookContentRequest.albumId = albumId;
			requestSettingPermission();
		} else {
			schedulePointCountHide();
		}
	}

	private boolean isBookAlbum() {
		// BOOK and THEME_BOOK, in any case, both count as books. This choice sets the share source
		// name, the more-menu text and how UserSession records the study start.
		return "BOOK".equalsIgnoreCase(albumType) || "THEME_BOOK".equalsIgnoreCase(albumType);
	}

	private void requestSettingPermission() {
		// Walks the book's sections and appends each course's audio to musicList when the user's
		// book VIP exists and has not expired, or when the course is free. Courses without audio
		// are skipped. Example: with an expired VIP and three courses, one of them free, only that
		// one is added. A code-0 response with a null list sends no study start.
		addRequest(ApiClient.getInstance().getBookContent(bookContentRequest, new BaseRequest.BaseResponseListener<GetBookContentData.GetBookContentResponse>() {
			@Override
			public void onResponse(BaseRequestData baseRequestData, int code, String message, BaseResponse<GetBookContentData.GetBookContentResponse> baseResponse) {
				if (code == 0 && baseResponse.data.list != null) {
					BookVip bookVip = baseResponse.data.vip;
					List<GetHomePageData.HomePageData.BookBean.BookBeanItem> list = baseResponse.data.list;
					for (GetHomePageData.HomePageData.BookBean.BookBeanItem item : list) {
						if (item.courses != null) {
							for (GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean course : item.courses) {
								if ((bookVip != null && !bookVip.hasExpired || course.isFree) && course.audio != null) {
									musicList.add(course.audio);
								}
							}
						}
					}
					schedulePointCountHide();
				}
			}
		}));
	}

	@Override
	public void permissionSettingAction() {
		super.permissionSettingAction();
		startRecording();
	}

	private void startRecording() {
		// Starts only when the microphone group is granted and a recorder has been handed over;
		// otherwise it does nothing.
		if (com.yanzhenjie.permission.AndPermission.hasPermissions(this, com.yanzhenjie.permission.runtime.Permission.Group.MICROPHONE) && EmptyUtils.isNotEmpty(recordModule)) {
			recordModule.start();
		}
	}

	private void initWebView() {
		// Must run after applyIntent, because it ends by loading the course URL. The saved zoom is
		// applied before that first load.
		jsBridge = JsBridge.loadModule();
		webSettings = CommonUtils.initWebSettings(webView);
		textZoom = cancelPointCountHide();
		webSettings.setTextZoom(textZoom);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// The bridge script is injected each time the web view reports a title, not once
				// for the whole activity.
				jsBridge.injectJs(view);
			}

			@Override
			public void onProgressChanged(WebView webView, int i) {
				super.onProgressChanged(webView, i);
				// Hides the bar at 100 % and shows it again for any later load that reports less.
				if (i >= 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() != View.VISIBLE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(i);
				}
			}

			@Override
			public boolean onJsPrompt(WebView webView, String s, String s1, String s2, JsPromptResult jsPromptResult) {
				Logger.log("onJsPrompt===" + s1 + "====" + EmptyUtils.isEmpty(jsPromptResult));
				// The bridge receives page-to-native calls through prompts. If jsBridge handles
				// the message it consumes the prompt; otherwise the default prompt handling runs.
				return jsBridge.callJsPrompt(s1, jsPromptResult) || super.onJsPrompt(webView, s, s1, s2, jsPromptResult);
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
				super.onPageStarted(webView, s, bitmap);
			}

			@Override
			public void onPageFinished(WebView webView, String s) {
			}

			@Override
			public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
				super.doUpdateVisitedHistory(webView, url, isReload);
				// Clearing here, after the new page has been recorded in history, leaves that page
				// as the only entry. The flag is lowered so later navigations keep their history.
				if (clearHistoryPending) {
					webView.clearHistory();
					clearHistoryPending = false;
				}
			}
		});
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				WebView.HitTestResult result = webView.getHitTestResult();
				// 5: 图片, 8: 带链接的图片
				if (result.getType() == 5 || result.getType() == 8) {
					String url = result.getExtra();
					// A URL that contains base64 and a comma is treated as a data URI, and the
					// second comma-separated piece is saved. Any other URL is handed to ImageSaver
					// as given. Returning true consumes the long press only for images.
					if (url.contains("base64") && url.split(",").length > 1) {
						ImageSaver imageSaver = new ImageSaver(BrowseActivity.this, null);
						String base64String = url.split(",")[1];
						imageSaver.setBase64Data(base64String);
						imageSaver.save();
					} else {
						ImageSaver imageSaver = new ImageSaver(BrowseActivity.this, url);
						imageSaver.save();
					}
					return true;
				}
				return false;
			}
		});
		webView.setOnScrollChangeListener(new CustomWebview.OnScrollChangeListener() {
			@Override
			public void onScrollChange(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// Stores the offset for the idea callbacks and maps it to an alpha capped at 1.
				// For example, 32 px gives 0.5, and 64 px or more gives 1.
				BrowseActivity.this.scrollY = scrollY;
				float alpha = Math.min(1, scrollY / 64.0f);
				updateScrollAlpha(alpha);
				// The pending 207 is removed before a new one is sent, so only one re-arm timer is
				// ever queued.
				if (miniShown) {
					miniShown = false;
					showMini();
					uiHandler.removeMessages(207);
					uiHandler.sendEmptyMessageDelayed(207, 1500);
				}
			}
		});
		loadCourseUrl();
	}

	//界面
	@Override
	protected void onStart() {
		super.onStart();
		// instance is claimed in onStart rather than in onCreate, so when several browse screens
		// exist, the one most recently started answers the static bridge calls.
		instance = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (EmptyUtils.isNotEmpty(webView)) {
			webView.onResume();
		}
	}

	@Override
	public int[] getMinMargins() {
		return new int[]{0, CommonUtils.dp2px(60)};
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (EmptyUtils.isNotEmpty(webView)) {
			webView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver added in onCreate, closes the global dialogs, stops recording,
		// releases the bridge and destroys the web view before instance is cleared.
		unregisterReceiver(studyReceiver);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		EventTracker.trackPageLeave(sensorsContent , albumTitle, courseTitle, sensorsType);
		dissmissUploadDialog(false);
		CommentDialog.dismissDialog();
		FontSizeDialog.dismiss();
		TitleShareDialog.dismissDialog();
        CourseChooseDialog.dismissDialog();

		if (EmptyUtils.isNotEmpty(recordModule)) {
			recordModule.stopRecord();
		}
		if (EmptyUtils.isNotEmpty(jsBridge)) {
			jsBridge.clean();
			jsBridge.release();
		}
		CommonUtils.destroyWebView(webView);
		instance = null;
	}

	private void requestCourseContent() {
		// On code 0, the course audio, marked isOnlyAudio false, is appended to musicList and the
		// study start is broadcast. A response without audio still broadcasts; a failed request
		// broadcasts nothing.
		addRequest(ApiClient.getInstance().getCourseContent(courseContentRequest, new BaseRequest.BaseResponseListener<GetCourseContentData.CourseContentData>() {
			@Override
			public void onResponse(BaseRequestData baseRequestData, int code, String message, BaseResponse<GetCourseContentData.CourseContentData> baseResponse) {
				if (code == 0) {
					MusicInfo audio = baseResponse.data.audio;
					if (EmptyUtils.isNotEmpty(audio)) {
						audio.isOnlyAudio = false;
						musicList.add(audio);
					}
					schedulePointCountHide();
				}
			}
		}));
	}

	@Override
	public void handleMessage(Message msg) {
		// Codes -3 and -2 carry the text to show in obj. -1 is any image-upload failure. 0 means
		// every image is uploaded and the comment can be posted. 1 is a successful post.
		switch (msg.what) {
			case -3:
			case -2:
				commonPopUp.dismiss();
				T.showShort(BrowseActivity.this, (String) msg.obj);
				break;
			case -1:
				commonPopUp.dismiss();
				T.showShort(BrowseActivity.this, "上传图片失败");
				break;
			case 0:
				submitClock();
				break;
			// Clears the draft images and text and flags commentSubmitted, so the next bar redraw
			// syncs PunchActivity. It then shows a toast chosen by label (1 for a message, 0 and 2
			// for a check-in) and opens the full comment list.
			case 1:
				commentSubmitted = true;
				selectedImages.clear();
				submitContent = "";
				commonPopUp.dismiss();
				//刷新留言条等其他
				requestLeaveMessage(false);
				// This still reads the label from before the refresh started just above, because
				// that request answers later.
				if (leaveMessage.commentLabel == 1) {
					PunchActivity.showSubmitToast(BrowseActivity.this, "留言提交成功", true);
				} else if (leaveMessage.commentLabel == 2) {
					PunchActivity.showSubmitToast(BrowseActivity.this, "打卡成功", true);
				} else if (leaveMessage.commentLabel == 0) {
					PunchActivity.showSubmitToast(BrowseActivity.this, "打卡成功", true);
				}
				PunchActivity.startPunchActivityDefault(BrowseActivity.this, albumId, albumTitle, courseTitle, courseId);
				break;
			case 205:
				refreshBottomBar(true);
				break;
            case 206:
                // The gift button is shown only when every present field is filled; it is never
                // hidden here again.
                if (salesFeature != null && salesFeature.present != null && !TextUtils.isEmpty(salesFeature.present.title) && !TextUtils.isEmpty(salesFeature.present.icon) && !TextUtils.isEmpty(salesFeature.present.url)) {
                    rightGiftButton.setVisibility(View.VISIBLE);
                }
                break;
			case 207:
				miniShown = true;
				break;
		}
	}

    private void showShareMenuAt(View fromView) {
        // Shows the invite bubble with inviteFriend and sets its right margin so that its right
        // edge lands 20 dp right of the button's centre. Example: a 1080 px screen, a 120 px wide
        // button at x 900 and 20 dp equal to 60 px give 1080-900-60-60 = 60. The button must
        // already be laid out, since its screen position and measured width are used.
        shareActivitiesView.setInviteFriend(inviteFriend);
        shareActivitiesView.setState(1);
        shareActivitiesView.playShowAnimation();
        int[] cacheLocation = new int[2];
        fromView.getLocationOnScreen(cacheLocation);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) shareActivitiesView.getLayoutParams();
        params.rightMargin = (CommonUtils.getScreenSize()[0] - cacheLocation[0] - fromView.getMeasuredWidth() / 2 - CommonUtils.dp2px(20));
        shareActivitiesView.setLayoutParams(params);
    }

    // 更改留言条状态
    //刷新留言条等其他，两处复用
    private void refreshBottomBar(boolean needJump) {
        // A pending post result is pushed to PunchActivity once, before the bar is drawn.
        if (commentSubmitted) {
            PunchActivity.refreshCommentLabel(albumId, courseId, leaveMessage);
            commentSubmitted = false;
        }
        // Label 1 shows the message bar, 2 the check-in bar and 0 the default bar. Any other value
        // leaves only the outer container visible, with all three bars hidden. Counts appear only
        // above 0. needJump true also pops the bubble over the visible share button when invite
        // data is present; broadcasts pass false.
        int commentLabel = leaveMessage.commentLabel;
        studyPageBottom.setVisibility(View.VISIBLE);
        defaultBottom.setVisibility(View.GONE);
        punchBottom.setVisibility(View.GONE);
        liuyanBottom.setVisibility(View.GONE);
        if (commentLabel == 1) {
            if (leaveMessage.commentCount > 0) {
                liuyanCountView.setText(String.valueOf(leaveMessage.commentCount));
                liuyanCountView.setVisibility(View.VISIBLE);
            } else {
                liuyanCountView.setVisibility(View.GONE);
            }
            liuyanCollectIcon.setSelected(leaveMessage.hasCollected);
            liuyanBottom.setVisibility(View.VISIBLE);
            if (inviteObject != null && !TextUtils.isEmpty(inviteFriend) && needJump) {
                showShareMenuAt(liuyanShareButton);
            }
        } else if (commentLabel == 2) {
            if (leaveMessage.commentCount > 0) {
                punchCountView.setText(String.valueOf(leaveMessage.commentCount));
                punchCountView.setVisibility(View.VISIBLE);
            } else {
                punchCountView.setVisibility(View.GONE);
            }
            if (leaveMessage.hasCommented) {//用户已经打卡
                // A user who has checked in gets green with a tick and 13 sp text. One who has not
                // gets blue with no tick and 17 sp text.
                GradientDrawable gd = CommonUtils.createCornerDrawable("#00CC33", 50);
                punchYesRoot.setBackgroundDrawable(gd);
                punchYesIcon.setVisibility(View.VISIBLE);
                punchTextDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                punchTextDesc.setText("已打卡");
            } else {
                GradientDrawable gd = CommonUtils.createCornerDrawable("#0099FF", 50);
                punchYesRoot.setBackgroundDrawable(gd);
                punchYesIcon.setVisibility(View.GONE);
                punchTextDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
                punchTextDesc.setText("打卡");
            }
            punchCollectIcon.setSelected(leaveMessage.hasCollected);
            punchBottom.setVisibility(View.VISIBLE);
            if (inviteObject != null && !TextUtils.isEmpty(inviteFriend) && needJump) {
                showShareMenuAt(punchShareButton);
            }
        } else if (commentLabel == 0) {
            defaultCollectIcon.setSelected(leaveMessage.hasCollected);
            defaultBottom.setVisibility(View.VISIBLE);
            if (inviteObject != null && !TextUtils.isEmpty(inviteFriend) && needJump) {
                showShareMenuAt(defaultShareButton);
            }
        }
    }

	@Override
	public void shareWXToFriend(String jsonData, JBCallback callback) {
        shareCallback = callback;
        // A page-driven share. With shareImg it builds type 8 from that image; otherwise type 9
        // with imgUrl and the page link. This one sends on channel 0, shareWXToTimeLine on 1, and
        // shareToPlatform maps QQ and WEIBO to their own codes. A payload that fails to parse
        // shares nothing.
        final ShareContentObj shareContentObj = JSONHelper.parseObject(jsonData, ShareContentObj.class);
        if (EmptyUtils.isNotEmpty(shareContentObj)) {
            ShareHelper shareHelper;
            if (EmptyUtils.isNotEmpty(shareContentObj.shareImg)) {
                shareHelper = new ShareHelper(BrowseActivity.this, 8, shareContentObj.shareImg, shareContentObj.title, -1L, shareContentObj.desc, "", "");
            } else {
                shareHelper = new ShareHelper(BrowseActivity.this, 9, shareContentObj.imgUrl, shareContentObj.title, -1L, shareContentObj.desc, "", "");
                shareHelper.setWebUrl(shareContentObj.link);
            }
            if (isBookAlbum()) {
                shareHelper.setSourceName("听好书文稿");
            } else {
                shareHelper.setSourceName("课程文稿");
            }
            shareHelper.shareByChannel(0);
        }
	}

	@Override
	public void shareWXToTimeLine(String jsonData, JBCallback callback) {
        shareCallback = callback;
		final ShareContentObj shareContentObj = JSONHelper.parseObject(jsonData, ShareContentObj.class);
        if (EmptyUtils.isNotEmpty(shareContentObj)) {
            ShareHelper shareHelper;
            if (EmptyUtils.isNotEmpty(shareContentObj.shareImg)) {
                shareHelper = new ShareHelper(BrowseActivity.this, 8, shareContentObj.shareImg, shareContentObj.title, -1L, shareContentObj.desc, "", "");
            } else {
                shareHelper = new ShareHelper(BrowseActivity.this, 9, shareContentObj.imgUrl, shareContentObj.title, -1L, shareContentObj.desc, "", "");
                shareHelper.setWebUrl(shareContentObj.link);
            }
            if (isBookAlbum()) {
                shareHelper.setSourceName("听好书文稿");
            } else {
                shareHelper.setSourceName("课程文稿");
            }
            shareHelper.shareByChannel(1);
        }
	}

	@Override
	public void shareToPlatform(String type, String jsonData, JBCallback callback) {
        shareCallback = callback;
		final ShareContentObj shareContentObj = JSONHelper.parseObject(jsonData, ShareContentObj.class);
        if (EmptyUtils.isNotEmpty(shareContentObj)) {
            ShareHelper shareHelper;
            if (EmptyUtils.isNotEmpty(shareContentObj.shareImg)) {
                shareHelper = new ShareHelper(BrowseActivity.this, 8, shareContentObj.shareImg, shareContentObj.title, -1L, shareContentObj.desc, "", "");
            } else {
                shareHelper = new ShareHelper(BrowseActivity.this, 9, shareContentObj.imgUrl, shareContentObj.title, -1L, shareContentObj.desc, "", "");
                shareHelper.setWebUrl(shareContentObj.link);
            }
            if (isBookAlbum()) {
                shareHelper.setSourceName("听好书文稿");
            } else {
                shareHelper.setSourceName("课程文稿");
            }
            // Types other than QQ or WEIBO, matched in any case, build the helper but never send.
            if ("QQ".equalsIgnoreCase(type)) {
                shareHelper.shareByChannel(10001);
            } else if ("WEIBO".equalsIgnoreCase(type)) {
                shareHelper.shareByChannel(10002);
            }
        }
	}

	@Override
	public void injectShareContent(String jsonData) {
		// Replaces the payload that the bottom share buttons and the more menu read later. Nothing
		// is sent until one of them is tapped.
		shareContent = JSONHelper.parseObject(jsonData, ShareContentObj.class);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 2001 returns picked paths under selects, appended after the existing ones.
		// Request 1001 returns the index of one preview image to remove, ignored when out of
		// range. Both refresh the comment dialog if it is open.
		if (requestCode == 2001) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getStringArrayListExtra("selects") != null) {
					final ArrayList<String> temp = data.getStringArrayListExtra("selects");
					selectedImages.addAll(temp);
					if (EmptyUtils.isNotEmpty(submitDialog)) {
						submitDialog.updateImages(selectedImages);
					}
				}
			}
		} else if (requestCode == 1001) {
			if (resultCode == Activity.RESULT_OK) {
				int position = data.getIntExtra("position", -1);
				if (position >= 0 && position < selectedImages.size()) {
					selectedImages.remove(position);
					if (EmptyUtils.isNotEmpty(submitDialog)) {
						submitDialog.updateImages(selectedImages);
					}
				}
			}
		}
	}

	public void setSubmitContent(String content) {
		submitContent = content;
	}

	public void submitAction() {
		// leaveMessage must already be loaded. The progress text follows the label, with check-in
		// wording for 0 and 2.
		if (leaveMessage.commentLabel == 1) {
			commonPopUp.showMessage("正在留言...");
		} else if (leaveMessage.commentLabel == 2) {
			commonPopUp.showMessage("正在打卡...");
		} else if (leaveMessage.commentLabel == 0) {
			commonPopUp.showMessage("正在打卡...");
		}
		// Earlier upload results are dropped, so every submit uploads all selected images again.
		uploadedImageUrls.clear();
		if (selectedImages.size() > 0) {
			uploadImages();
		} else {
			submitClock();
		}
	}

	private void submitClock() {
		// Builds the content as JSON with text and pictures. Each uploaded URL ends in its size,
		// added by uploadToQiniu: url?750x1334 becomes {width:750, height:1334, url:url}. Pictures
		// follow the order of selectedImages. Entries with no uploaded URL, no size suffix or
		// numbers that fail to parse are left out.
		ClockData content = new ClockData();
		content.courseId = courseId;
		JSONObject json = new JSONObject();
		try {
			if (EmptyUtils.isNotEmpty(submitContent)) {
				json.put("text", submitContent);
			}
			if (uploadedImageUrls.size() > 0) {
				JSONArray list = new JSONArray();
				for (int i = 0; i < selectedImages.size(); i++) {
					if (uploadedImageUrls.get(selectedImages.get(i)) != null && uploadedImageUrls.get(selectedImages.get(i)).length() > 0) {
						String url = uploadedImageUrls.get(selectedImages.get(i));
						// The split must be followed by at least one character, so a URL ending in
						// a bare ? is skipped.
						int split = url.lastIndexOf("?");
						if (split >= 0 && split < url.length() - 1) {
							String size = url.substring(split + 1);
							Logger.log(url);
							String path = url.substring(0, split);
							String[] wh = size.split("x");
							Logger.log(path + " " + size);
							if (wh.length >= 2) {
								try {
									int w = Integer.parseInt(wh[0]);
									int h = Integer.parseInt(wh[1]);
									JSONObject temp = new JSONObject();
									temp.put("width", w);
									temp.put("height", h);
									temp.put("url", path);
									list.put(temp);
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					}
				}
				json.put("pictures", list);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.log(json.toString());
		// The JSON text is parsed back into ClockDataBean, so only fields that the bean maps reach
		// the request.
		content.content = JSONHelper.parseObject(json.toString(), ClockData.ClockDataBean.class);
		content.toParams();
		addJsonRequest(ApiClient.getInstance().postCourseComment(content, new BaseRequest.BaseResponseListener<BaseResponseData>() {
			@Override
			public void onResponse(BaseRequestData baseRequestData, int code, String message, BaseResponse<BaseResponseData> baseResponseData) {
				// Code 0 reports success as message 1. Code 3 shows the server message as given.
				// Any other code shows the message, or a default failure text when it is null or
				// empty.
				if (code == 0) {
					uiHandler.sendEmptyMessage(1);
				} else if (code == 3) {
					Message msg = uiHandler.obtainMessage();
					msg.what = -2;
					msg.obj = message;
					uiHandler.sendMessage(msg);
				} else {
					Message msg = uiHandler.obtainMessage();
					msg.what = -3;

					msg.obj = (message == null || message.length() <= 0) ? "打卡失败" : message;
					uiHandler.sendMessage(msg);
				}
			}
		}));
	}



	private void uploadImages() {
		// Cancelling lets the old chain stop at its next uploadNext check before the new task
		// starts on the same list.
		if (!EmptyUtils.isEmpty(uploadTask) && !uploadTask.isCancelled()) {
			uploadTask.cancel(true);
			uploadTask = null;
		}
		uploadTask = new UploadTask(selectedImages);
		uploadTask.execute();
	}

	private class UploadTask extends com.common.async.task.BackgroundTask {
		/**
		 * Holds the same list object as selectedImages, not a copy. uploadNext fetches one batch
		 * of tokens, sized to the image count, on first need. Each file is then sent with the
		 * token at its own index. Every completion advances uploadIndex and recurses, passing the
		 * end sends message 0, and any failure sends -1 and ends the chain.
		 */
		private final ArrayList<String> imagePaths;
		private GetUploadTokenData tokenRequest;
		private ArrayList<GetUploadTokenData.UploadTokenData.ListBean> uploadTokens;
		private int uploadIndex = 0;
		private k qiniuUploader;

		public UploadTask(ArrayList<String> imagePaths) {
			this.imagePaths = imagePaths;
			if (qiniuUploader == null) {
				qiniuUploader = new k();
			}
			if (tokenRequest == null) {
				tokenRequest = new GetUploadTokenData();
				tokenRequest.type = "IMAGE";
				// The token count is fixed at construction, so images added to the shared list
				// afterwards have no token of their own.
				tokenRequest.total = this.imagePaths.size();
			}
		}

		@Override
		protected Object doInBackground() {
			return runUpload();
		}

		private void uploadNext() {
			if (isCancelled()) {
				return;
			}
			if (uploadIndex >= imagePaths.size()) {
				uiHandler.sendEmptyMessage(0);
				return;
			}
			// An empty path is skipped by advancing the index and recursing.
			final String filePath = imagePaths.get(uploadIndex);
			if (EmptyUtils.isEmpty(filePath)) {
				uploadIndex++;
				uploadNext();
			} else {
				if (EmptyUtils.isNotEmpty(uploadTokens)) {
					// Tokens are indexed by image position, so a skipped path still uses up its
					// slot.
					uploadOne(uploadTokens.get(uploadIndex), filePath);
				} else {
					ApiClient.getInstance().getUploadToken(tokenRequest, new BaseRequest.BaseResponseListener<GetUploadTokenData.UploadTokenData>() {
						@Override
						public void onResponse(BaseRequestData baseRequestData, int code, String message, BaseResponse<GetUploadTokenData.UploadTokenData> baseResponse) {
							if (code == 0) {
								uploadTokens = baseResponse.data.list;
								uploadOne(uploadTokens.get(uploadIndex), filePath);
							} else {
								uiHandler.sendEmptyMessage(-1);
							}
						}
					});
				}
			}
		}

		private void uploadOne(final GetUploadTokenData.UploadTokenData.ListBean tokenBean, final String filePath) {
			com.common.async.task.BackgroundTask compressUploadTask = new com.common.async.task.BackgroundTask() {
				@Override
				protected Object doInBackground() {
					return compressAndUpload();
				}

				protected Void compressAndUpload() {
					// A path already starting with http counts as uploaded and maps to itself. A
					// local file is compressed first. A missing file or a thrown exception ends
					// the chain with -1.
					if (filePath.startsWith("http")) {
						uploadedImageUrls.put(filePath, filePath);
						uploadIndex++;
						uploadNext();
					} else {
						try {
							File file = new File(filePath);
							if (EmptyUtils.isNotEmpty(file) && file.exists()) {
								top.zibin.luban.e.a(BrowseActivity.this).a(filePath)
										.a(100)
										.b(AudioFileUtils.getCompressDir())
										.a(false)
										.a(new top.zibin.luban.b_2() {
										// Rejects empty paths and paths ending in .gif, in any
										// case; all other paths pass.
										@Override
										public boolean a(String s) {
											if (EmptyUtils.isEmpty(s)) {
												return false;
											}
											return !s.toLowerCase().endsWith(".gif");
										}
									})
										.a(new top.zibin.luban.g() {
										@Override
										public String a(String s) {
											// The name comes from the md5 of the path, or an empty
											// string when md5 returns nothing.
											String md5 = CommonUtils.md5(s);
											return EmptyUtils.isEmpty(md5) ? "" : md5;
										}
									})
										.a(new top.zibin.luban.f() {
										@Override
										public void a(File file) {
											// On success the compressed file is uploaded; on error
											// the original file is, so a compression failure does
											// not stop the chain. Both record the result under the
											// original path.
											uploadToQiniu(file.getAbsolutePath(), tokenBean, filePath);
										}

										@Override
										public void a(Throwable e) {
											uploadToQiniu(filePath, tokenBean, filePath);
										}

										@Override
										public void a() {
										}
									}).a();
							} else {
								uiHandler.sendEmptyMessage(-1);
							}
						} catch (Exception e) {
							e.printStackTrace();
							uiHandler.sendEmptyMessage(-1);
						}
					}
					return null;
				}
			};
			compressUploadTask.execute();
		}

		private void uploadToQiniu(String orginPath, GetUploadTokenData.UploadTokenData.ListBean tokenBean, final String originKey) {
			File uploadFile = new File(orginPath);

			final l options = new l(null, null, false, new com.qiniu.android.d.i() {
				@Override
				public void progress(String s, double v) {

				}
			}, null);
			// The file is decoded only to read its pixel size for the URL suffix.
			final Bitmap bitmap = BitmapFactory.decodeFile(orginPath);
			qiniuUploader.a(uploadFile, null, tokenBean.token, new h() {
				@Override
				public void complete(String s, com.qiniu.android.c.h h, JSONObject response) {
					// When this check passes, the response key is placed under a fixed image host
					// and ?width x height is appended. It is stored under the original path that
					// submitClock looks up. For example, key abc from a 750 by 1334 image gives
					// host/abc?750x1334. Otherwise -1 is sent.
					if (h.b()) {
						try {
							String key = response.getString("key");
							key = "https://img.cdn.example/" + key;
							key = key + "?" + bitmap.getWidth() + "x" + bitmap.getHeight();
							uploadedImageUrls.put(originKey, key);
							uploadIndex++;
							uploadNext();
						} catch (JSONException e) {
							e.printStackTrace();
							uiHandler.sendEmptyMessage(-1);
						}
					} else {
						uiHandler.sendEmptyMessage(-1);
					}
				}
			}, options);
		}

		protected Void runUpload() {
			uploadNext();
			return null;
		}
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View view) {
		// Every branch except the login redirect falls through to trackViewOnClick at the end;
		// that redirect tracks and returns on its own.
		switch (view.getId()) {
			case R.id.ab_daka_all:
			case R.id.ab_liuyan_all:
				PunchActivity.startPunchActivityDefault(this, albumId, albumTitle, courseTitle, courseId);
				EventTracker.trackClick("全部留言", albumTitle, courseTitle);
				break;
			case R.id.ab_default_course_all:
			case R.id.ab_daka_course_all:
			case R.id.ab_liuyan_course_all:
				CourseChooseDialog dialog = new CourseChooseDialog(this, courseLinks, courseId , albumTitle);
				dialog.show();
				EventTracker.trackClick("选课" , albumTitle , courseTitle);
				break;
			case R.id.ab_daka_shoucang:
			case R.id.ab_default_shoucang:
			case R.id.ab_liuyan_shoucang: {
				// A user who is not logged in is sent to login instead. Otherwise the collected
				// flag is flipped locally and pushed to PunchActivity before the request is sent.
				// The server result only decides the toast.
				if (!UserSession.isLoggedIn()) {
					LoginFirstActivity.startLoginFirstActivity(this);
					SensorsDataAutoTrackHelper.trackViewOnClick(view);
					return;
				}
				leaveMessage.hasCollected = !leaveMessage.hasCollected;
				PunchActivity.refreshCommentLabel(albumId, courseId, leaveMessage);
				if (leaveMessage.hasCollected) {
					addCollect();
				} else {
					cancelCollect();
				}
				EventTracker.trackClick("收藏", albumTitle, courseTitle);
				break;
			}
			case R.id.ab_default_share:
			case R.id.ab_liuyan_share:
			case R.id.ab_daka_share: {
				// With an invite title, the share carries the invite text, the two poster texts
				// when both exist, source id 1 and the invite JSON. Without it, source id 2 is
				// used. shareWithScene builds the same helper but sends straight to one channel
				// instead of calling show.
				if (EmptyUtils.isNotEmpty(shareContent)) {
					ShareHelper shareHelper;
					if (EmptyUtils.isNotEmpty(shareContent.shareImg)) {
						shareHelper = new ShareHelper(BrowseActivity.this, 8, shareContent.shareImg, shareContent.title, -1L, shareContent.desc, shareContent.album_name, shareContent.lesson_name);
					} else {
						shareHelper = new ShareHelper(BrowseActivity.this, 9, shareContent.imgUrl, shareContent.title, -1L, shareContent.desc, shareContent.album_name, shareContent.lesson_name);
						shareHelper.setWebUrl(shareContent.link);
					}
					if (!TextUtils.isEmpty(inviteTitle)) {
						shareHelper.setInviteText(inviteTitle);
						if (EmptyUtils.isNotEmpty(inviteExtraA) && EmptyUtils.isNotEmpty(sharePosterText)) {
							shareHelper.setTitle(inviteExtraA, sharePosterText);
						}
						shareHelper.setSourceId(1);
						shareHelper.setShareJson(inviteObject);
					} else {
						shareHelper.setSourceId(2);
					}
					if (isBookAlbum()) {
						shareHelper.setSourceName("听好书文稿");
					} else {
						shareHelper.setSourceName("课程文稿");
					}
					shareHelper.show();
				}
				EventTracker.trackClick("分享", albumTitle, courseTitle);
				break;
			}
			case R.id.close_left_root:
				finish();
				break;
			case R.id.daka_yes_root:
			case R.id.write_liuyan_root:
                // The dialog receives the shared selectedImages list and the draft text, so chosen
                // images stay until a post succeeds.
                submitDialog = new CommentDialog(this, selectedImages, submitContent, leaveMessage.commentLabel);
                submitDialog.show();
				EventTracker.trackClick("写留言", albumTitle, courseTitle);
				break;
			case R.id.more_right_root:
                // Built once. The gift action assumes salesFeature.present exists by the time it
                // is tapped.
                if (moreMenu == null) {
                    moreMenu = new TitleShareDialog(this, new TitleShareDialog.ShareActionListener() {
                        @Override
                        public void onPlatformShare(int playform) {
                            shareWithScene(playform);
                        }

                        @Override
                        public void onFontClick() {
                            FontSizeDialog dialog = new FontSizeDialog(BrowseActivity.this, textZoom, new FontSizeDialog.FontSizeListener() {
                                @Override
                                public void onFontSizeSelected(int newSize) {
                                    setTextZoomInt(newSize);
                                }
                            });
                            dialog.show();
                        }

						@Override
						public void onGiftClick() {
                            EventTracker.trackPageView("更多", albumTitle);
                            CommonBrowseActivity.startCommonBrowseActivity(BrowseActivity.this, salesFeature.present.url, "赠送好友");
						}
					});
                    if (salesFeature != null) {
                        moreMenu.setSalesFeature(salesFeature);
                    }
                }
                // The share text is set on every open. For books with friend text it is
                // inviteFriend. Otherwise it is the invite title along with the invite JSON. When
                // neither exists, the previous text stays.
                if (isBookAlbum() && !TextUtils.isEmpty(inviteFriend)) {
                    moreMenu.setShareText(inviteFriend);
                } else if (!TextUtils.isEmpty(inviteTitle)) {
                    moreMenu.setShareText(inviteTitle);
                    moreMenu.setExtra(inviteObject);
                }
                moreMenu.setSource(albumTitle + "-" + courseTitle + "-" + pageIndex);
                moreMenu.show();
				EventTracker.trackClick("更多", albumTitle, courseTitle);
				break;
			case R.id.right_maizeng_black:
                EventTracker.trackPageView("文稿页", albumTitle);
				// The button is made visible only by message 206, which first required
				// salesFeature.present with a url.
				CommonBrowseActivity.startCommonBrowseActivity(this, salesFeature.present.url, "赠送好友");
                EventTracker.trackClick("买赠好友", albumTitle, courseTitle);
				break;
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(view);
	}

	private void addCollect() {
		BaseJsonRequestData request = new BaseJsonRequestData() {
			@Override
			public Class<?> getResponseDataClass() {
				return BaseResponseData.class;
			}
		};
		try {
			// Sends type COURSE with courseId, plus extInfo.pageId when a page was reported, for
			// example {type:COURSE, courseId:15, extInfo:{pageId:3}}. Success notifies
			// CollectListActivity and shows a toast on the UI thread; failure gives no feedback.
			JSONObject json = new JSONObject();
			json.put("type", "COURSE");
			json.put("courseId", courseId);
			if (currentPageId > 0) {
				JSONObject extInfo = new JSONObject();
				extInfo.put("pageId", currentPageId);
				json.put("extInfo", extInfo);
			}
			request.jsonObject = json;
			ApiClient.getInstance().addCollect(request, new BaseRequest.BaseResponseListener<BaseResponseData>() {
				@Override
				public void onResponse(BaseRequestData baseRequestData, int code, String message, BaseResponse<BaseResponseData> baseResponseData) {
					if (code == 0) {
						CollectListActivity.onCollectChanged();
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								PunchActivity.showSubmitToast(BrowseActivity.this, "已添加到我的收藏", true);
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cancelCollect() {
		BaseJsonRequestData request = new BaseJsonRequestData() {
			@Override
			public Class<?> getResponseDataClass() {
				return BaseResponseData.class;
			}
		};
		try {
			JSONObject json = new JSONObject();
			json.put("type", "COURSE");
			// Removal sends only type and courseId; no page information is included.
			json.put("courseId", courseId);
			request.jsonObject = json;

			ApiClient.getInstance().cancelCollect(request, new BaseRequest.BaseResponseListener<BaseResponseData>() {
				@Override
				public void onResponse(BaseRequestData baseRequestData, int code, String message, BaseResponse<BaseResponseData> baseResponseData) {
					if (code == 0) {
						CollectListActivity.onCollectChanged();
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								PunchActivity.showSubmitToast(BrowseActivity.this, "已取消收藏", false);
							}
						});
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void shareWithScene(int channelId) {
		if (EmptyUtils.isNotEmpty(shareContent)) {
			ShareHelper shareHelper;
			if (EmptyUtils.isNotEmpty(shareContent.shareImg)) {
				shareHelper = new ShareHelper(BrowseActivity.this, 8, shareContent.shareImg, shareContent.title, -1L, shareContent.desc, shareContent.album_name, shareContent.lesson_name);
			} else {
				shareHelper = new ShareHelper(BrowseActivity.this, 9, shareContent.imgUrl, shareContent.title, -1L, shareContent.desc, shareContent.album_name, shareContent.lesson_name);
				shareHelper.setWebUrl(shareContent.link);
			}
			if (!TextUtils.isEmpty(inviteTitle)) {
				shareHelper.setInviteText(inviteTitle);
				if (EmptyUtils.isNotEmpty(inviteExtraA) && EmptyUtils.isNotEmpty(sharePosterText)) {
					shareHelper.setTitle(inviteExtraA, sharePosterText);
				}
				shareHelper.setSourceId(1);
				shareHelper.setShareJson(inviteObject);
			} else {
				shareHelper.setSourceId(2);
			}
			if (isBookAlbum()) {
				shareHelper.setSourceName("听好书文稿");
			} else {
				shareHelper.setSourceName("课程文稿");
			}
			shareHelper.shareByChannel(channelId);
		}
	}

    @Override
    public void injectShareInvite(String inviteJson, String friendText, String shareText, String shareImgAext, String shareImgBext) {
		try {
			// The JSON is parsed first, so invalid inviteJson changes nothing. Invite fields are
			// stored only when friendText is non-empty. If the bar state is known, the bubble then
			// opens 300 ms later over the share button for the current label. Before the first bar
			// load it waits for message 205, which redraws with needJump.
			JSONObject json = new JSONObject(inviteJson);
			if (!TextUtils.isEmpty(friendText)) {
				inviteObject = json;
                inviteTitle = shareText;
                inviteFriend = friendText;
                inviteExtraA = shareImgAext;
                sharePosterText = shareImgBext;
				if (leaveMessage != null) {
					if (leaveMessage.commentLabel == 1) {
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								showShareMenuAt(liuyanShareButton);
							}
						}, 300);
					} else if (leaveMessage.commentLabel == 2) {
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								showShareMenuAt(punchShareButton);
							}
						}, 300);
					}
                    else if (leaveMessage.commentLabel == 0) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showShareMenuAt(defaultShareButton);
                            }
                        }, 300);
                    }
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateMarkItem(long courseId) {
		// Flags every course link with this id as marked. An id not in the list changes nothing.
		if (EmptyUtils.isNotEmpty(courseLinks)) {
			for (int i = 0 ; i < courseLinks.size() ; i++) {
				GetCoursesLinkData.CourseLinkDataBean temp = courseLinks.get(i);
				if (temp.id == courseId) {
					temp.hasMarked = true;
				}
			}
		}
	}

	@Override
	public boolean isStudyPage() {
		return true;
	}

	@Override
	public void openSharePage(String json, JBCallback callback) {
	}

	private class StudyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A startstudy broadcast for the same album, including the one this screen sends
			// itself, marks that course in the chooser list.
			if ("com.welrovex.jdxk.startstudy".equals(intent.getAction())) {
				long updateAlbumId = intent.getLongExtra("albumId", -1);
				long updateCourseId = intent.getLongExtra("courseId", -1);
				if (updateAlbumId == albumId) {
					if (updateCourseId > 0) {
						updateMarkItem(updateCourseId);
					}
				}
			} else if ("com.welrovex.jdxk.commentlabelrefresh".equals(intent.getAction())) {
				// Applies only to this exact album and course, and redraws without the bubble.
				final GetLeaveMessageData.LeaveMessageData refreshMessage = (GetLeaveMessageData.LeaveMessageData) intent.getSerializableExtra("leaveMessageData");
				final long updateAlbumId = intent.getLongExtra("albumId", -1);
				final long updateCourseId = intent.getLongExtra("courseId", -1);
				if (updateAlbumId == albumId && updateCourseId == courseId) {
                    if (EmptyUtils.isNotEmpty(refreshMessage)) {
                        leaveMessage = refreshMessage;
                        refreshBottomBar(false);
                    }
				}
			} else if ("com.welrovex.jdxk.ideasubmitsuccess".equals(intent.getAction())) {
				// Acts only after openIdeaListPage has stored a callback. The script receives
				// scrollY, and the bar is refreshed.
				if (EmptyUtils.isNotEmpty(ideaSuccessCallback)) {
					ideaSuccessCallback.apply(scrollY);
					requestLeaveMessage(false);
				}
			} else if ("com.welrovex.jdxk.idadelete".equalsIgnoreCase(intent.getAction())) {
				// The delete action name is matched ignoring case. The callback gets no arguments,
				// and the bar is refreshed after it.
				if (EmptyUtils.isNotEmpty(ideaDeleteCallback)) {
					ideaDeleteCallback.apply();
					requestLeaveMessage(false);
				}
			}
		}
	}
}
