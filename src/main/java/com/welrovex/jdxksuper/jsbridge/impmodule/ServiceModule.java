/*
 * Exposes native app actions to page script under the module name "service", mostly by forwarding
 * to static entry points on BrowseActivity or to the hosting context when it implements
 * MessageCallback2 or JsLayoutBridge. Login credentials are kept in static fields loaded from
 * preferences and returned through getToken. Audio uploading runs as one background task per
 * request. The task fetches one batch of upload tokens, uploads the non-empty paths one after
 * another, and fills a result array of URLs. It reports to either the success or the fail callback
 * while driving the upload dialog. Starting a new upload cancels the running task first.
 */
package com.welrovex.jdxksuper.jsbridge.impmodule;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.JSONHelper;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.activity.IdeaActivity;
import com.welrovex.jdxksuper.activity.ImagePagerActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.PunchActivity;
import com.welrovex.jdxksuper.callback.JsLayoutBridge;
import com.welrovex.jdxksuper.callback.MessageCallback2;
import com.welrovex.jdxksuper.util.Logger;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.jsbridge.module.JBArray;
import com.welrovex.jdxksuper.jsbridge.module.JBCallback;
import com.welrovex.jdxksuper.jsbridge.module.JSBridgeMethod;
import com.welrovex.jdxksuper.jsbridge.module.JsModule;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetUploadTokenData;
import com.common.async.base.BackgroundTask;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceModule extends JsModule {

    /**
     * Holds only the most recent upload task; stopUpload and the cancellation check inside
     * UploadThread compare against it to decide whether a cancelled task still owns the dialog and
     * callbacks.
     */
    private UploadThread uploadThread;
    /**
     * Shared by every module instance; the values only change when updateTokenUid is called, so
     * they go stale after a login or logout unless it is called again.
     */
    private static String token;
    private static long uid;

    static {
        // Loads the credentials once, when the class is first used, so getToken works before any
        // explicit refresh.
        updateTokenUid();
    }

    /**
     * Reads from the "last_login" preference group; when nothing is stored, the token becomes ""
     * and the uid becomes -1.
     */
    public static void updateTokenUid() {
        token = PreferenceHelper.getInstance().getString("last_login", "token", "");
        uid = PreferenceHelper.getInstance().getLong("last_login", "uid", -1L);
    }

    @Override
    public String getModuleName() {
        return "service";
    }

    /**
     * Hands the cached token and uid to the script callback as two arguments, without re-reading
     * preferences.
     */
    @JSBridgeMethod()
    public void getToken(JBCallback callback) {
        Logger.log("getToken>>>>>>>>" + token + "   uid>>>>>>" + uid);
        callback.apply(token, uid);
    }

    /**
     * An empty list returns at once, so neither callback is ever called and no dialog is shown.
     */
    @JSBridgeMethod()
    public void uploadAudio(JBArray pathList, final JBCallback success, final JBCallback fail) {
        if (pathList.isEmpty()) {
            return;
        }
        // One slot per path, index for index; slots for empty paths stay null, so the array sent
        // to success keeps the caller's positions.
        final String[] result = new String[pathList.size()];

        BrowseActivity.showUploadDialog(pathList.size(), null);

        // Cancelling first makes any older task see that it is no longer the current one, so it
        // ends silently instead of firing its own fail callback.
        stopUpload();
        uploadThread = new UploadThread(pathList, result, success, fail);
        uploadThread.execute();
    }

    /**
     * When no BrowseActivity instance exists, the punch page opens with empty names and albumId
     * -1; sectionId arrives as text and is parsed to a long here.
     */
    @JSBridgeMethod()
    public void startPunch(String sectionId, boolean showToast) {
        String albumName = "";
        String title = "";
        long albumId = -1;
        if (EmptyUtils.isNotEmpty(BrowseActivity.instance)) {
            albumName = BrowseActivity.instance.albumTitle;
            title = BrowseActivity.instance.courseTitle;
            albumId = BrowseActivity.instance.albumId;
        }
        PunchActivity.startPunchActivityDefault(mContext, albumId, albumName, title, Long.parseLong(sectionId));
        // The same broadcast action is sent by finishStudy, so whoever listens sees both paths as
        // the end of a study session.
        Intent finishStudyIntent = new Intent();
        finishStudyIntent.setAction("com.welrovex.jdxk.finishstudy");
        MyApplication.getInstance().sendBroadcast(finishStudyIntent);
    }

    /**
     * Closes the study through BrowseActivity, then broadcasts the same finish action that
     * startPunch sends.
     */
    @JSBridgeMethod()
    public void finishStudy() {
        BrowseActivity.finishStudy();
        Intent finishStudyIntent = new Intent();
        finishStudyIntent.setAction("com.welrovex.jdxk.finishstudy");
        MyApplication.getInstance().sendBroadcast(finishStudyIntent);
    }

    /**
     * 同步当前的位置
     *
     * @param pageId
     */
    @JSBridgeMethod()
    public void injectCurrentPageIndex(final int pageId, final long cursor) {
        BrowseActivity.setCurrentPageIndex(pageId, cursor);
    }

    /**
     * 目录选择课程页面
     *
     * @param siftId    当前筛选的标签ID
     * @param albumId   当前课程ID
     * @param siftName  当前筛选的标签NAME
     * @param albumName 当前课程NAME
     */
    @JSBridgeMethod()
    public void chooseCourse(long siftId, long albumId, String siftName, String albumName) {
        BrowseActivity.chooseCourse(siftId, albumId, siftName, albumName);
    }

    /**
     * 登陆页面
     *
     * @param type 0 或 1
     */
    @JSBridgeMethod()
    public void openLoginPage(int type) {
        // Only 0 and 1 are handled; any other value opens nothing.
        if (type == 0) {
            LoginFirstActivity.startLoginFirstActivity(mContext);
        } else if (type == 1) {
            LoginFirstActivity.startLoginFirstActivity(mContext, false, 1);
        }
    }

    /**
     * 打开分享页面
     */
    @JSBridgeMethod()
    public void openSharePage(String extra, JBCallback shareSuccess) {
        // Each share method below follows the same rule: the call is forwarded only when the
        // hosting context implements MessageCallback2, and otherwise it is dropped without
        // invoking shareSuccess.
        if (mContext instanceof MessageCallback2) {
            ((MessageCallback2) mContext).openSharePage(extra, shareSuccess);
        }
    }

    /**
     * 唤起微信朋友 分享
     *
     * @param extra
     */
    @JSBridgeMethod()
    public void openWxFriendPage(String extra, JBCallback shareSuccess) {
        if (mContext instanceof MessageCallback2) {
            ((MessageCallback2) mContext).shareWXToFriend(extra, shareSuccess);
        }
    }

    /**
     * 唤起微信朋友圈 分享
     *
     * @param extra
     */
    @JSBridgeMethod()
    public void openWxTimeLine(String extra, JBCallback shareSuccess) {
        if (mContext instanceof MessageCallback2) {
            ((MessageCallback2) mContext).shareWXToTimeLine(extra, shareSuccess);
        }
    }

    /**
     * 分享到任意平台
     *
     * @param extra
     * @param shareSuccess 分享后的回调
     */
    @JSBridgeMethod()
    public void shareToPlatform(String title, String extra, JBCallback shareSuccess) {
        if (mContext instanceof MessageCallback2) {
            ((MessageCallback2) mContext).shareToPlatform(title, extra, shareSuccess);
        }
    }

    @JSBridgeMethod()
    public void injectShareContent(String extra) {
        if (mContext instanceof MessageCallback2) {
            ((MessageCallback2) mContext).injectShareContent(extra);
        }
    }

    /**
     * 邀请分享
     *
     * @param title   标题
     * @param content 内容
     * @param image   图片Url
     */
    @JSBridgeMethod()
    public void injectShareInvite(String title, String content, String url, String image, String link) {
        if (mContext instanceof MessageCallback2) {
            ((MessageCallback2) mContext).injectShareInvite(title, content, url, image, link);
        }
    }

    @JSBridgeMethod()
    public void openDetailPage(String info) {
        try {
            // Malformed JSON prints a stack trace and opens nothing; missing text fields become ""
            // through optString.
            JSONObject infoJS = new JSONObject(info);
            String targetType = infoJS.optString("targetType");
            String targetName = infoJS.optString("targetName");
            String targetTitle = infoJS.optString("title");
            // A missing targetId becomes -1, which is passed on to openTargetPage unchanged
            // together with targetName and title in the extra map.
            long targetId = infoJS.optLong("targetId", -1);
            HashMap<String, Object> extra = new HashMap<>();
            extra.put("targetName", targetName);
            extra.put("title", targetTitle);
            CommonUtils.openTargetPage(mContext, targetId, targetType, extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * H5到订购页面
     */
    @JSBridgeMethod()
    public void openOrderPage(String info) {
        if (mContext instanceof JsLayoutBridge) {
            ((JsLayoutBridge)mContext).openOrderPage(info);
        }
    }

    /**
     * 保持屏幕常亮
     */
    @JSBridgeMethod()
    public void addKeepScreenOn() {
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 取消保持屏幕常亮
     */
    @JSBridgeMethod()
    public void clearKeepScreenOn() {
        ((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 预览大图
     *
     * @param pictureArray
     */
    @JSBridgeMethod()
    public void previewImage(String pictureArray, String index) {
        ArrayList<String> picUrls = new ArrayList<>();
        try {
            // Each element is turned into text with optString, so numbers become their string
            // form. The index string is passed through unchanged. Invalid JSON opens nothing.
            JSONArray array = new JSONArray(pictureArray);
            for (int i = 0; i < array.length(); i++) {
                picUrls.add(array.optString(i));
            }
            ImagePagerActivity.startImagePagerActivity(mContext, picUrls, index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Per module instance, in the units of DateUtils.getCurrentTime; it only moves forward when a
     * click is accepted.
     */
    private long lastClickTime = 0;

    /**
     * 打开观点页面
     */
    @JSBridgeMethod()
    public void openIdeaListPage(String data1, JBCallback idea_callback, JBCallback dismiss_callback) {
        // 500ms 内的重复点击忽略
        if (DateUtils.getCurrentTime() - lastClickTime > 500) {
            // Example: an accepted click at 1000 sets this to 1000; a click at 1300 is ignored
            // (300 is not over 500); a click at 1600 is accepted (600 > 500).
            lastClickTime = DateUtils.getCurrentTime();
            BrowseActivity.openIdeaListPage(data1, idea_callback, dismiss_callback);
        }
    }

    /**
     * 打开观点弹框
     *
     * @param data1
     * @param success
     */
    @JSBridgeMethod()
    public void openIdeaSubmitDialog(String data1, JBCallback success) {
        BrowseActivity.openIdeaSubmitDialog(data1, success);
    }

    @JSBridgeMethod()
    public void copyTextClipboard(String result) {
        CommonUtils.copyToClipboard((CharSequence) result);
        IdeaActivity.showCenterToast(mContext, "已复制到剪切板");
    }

    /**
     * 打开分享观点弹框
     *
     * @param data1
     */
    @JSBridgeMethod()
    public void openShareIdeaPage(String data1) {
        BrowseActivity.openShareIdeaPage(data1);
    }

    /**
     * 打开意见反馈页
     */
    @JSBridgeMethod()
    public void openFeedbackPage(String data1) {
        BrowseActivity.openFeedbackPage(data1);
    }

    /**
     * 停止上传
     */
    public void stopUpload() {
        // Clears the field only when it actually cancels, so the cancelled task's check inside
        // uploadFile then sees either null or a newer task.
        if (!EmptyUtils.isEmpty(uploadThread)) {
            if (!uploadThread.isCancelled()) {
                uploadThread.cancel(true);
                uploadThread = null;
            }
        }
    }


    /**
     * Uploads a list of local files in sequence. Each step is started from the previous step's
     * completion callback rather than from a loop, and currentIndex is the only progress marker
     * shared between steps.
     */
    private class UploadThread extends BackgroundTask<Void> {
        private JBArray pathList;
        /**
         * Points at the next path to handle; it also indexes tokenList and result, so all three
         * stay aligned by position.
         */
        private int currentIndex = 0;
        private String[] result;
        private JBCallback success;
        private JBCallback fail;
        private UploadManager uploadManager;
        private GetUploadTokenData getUploadTokenData;
        /**
         * Filled by the first token request and reused for every later file, so the server is
         * asked only once per task.
         */
        private ArrayList<GetUploadTokenData.UploadTokenData.ListBean> tokenList;


        public UploadThread(JBArray pathList, String[] result, JBCallback success, JBCallback failure) {

            this.pathList = pathList;
            this.result = result;
            this.success = success;
            this.fail = failure;
            if (uploadManager == null) {
                uploadManager = new UploadManager();
            }
            if (getUploadTokenData == null) {
                getUploadTokenData = new GetUploadTokenData();
                // total counts every path, empty ones included, so the token list has a position
                // for each index that currentIndex can reach.
                getUploadTokenData.type = "AUDIO";
                getUploadTokenData.total = pathList.size();
            }
        }

        // 按顺序逐个上传，空路径跳过，全部完成后回调结果
        private void uploadFile(final JBArray pathList, final String[] result, final JBCallback success, final JBCallback fail) {
            // Cancellation is checked only between files, so a file already being uploaded is not
            // interrupted here.
            if (isCancelled()) {
                // A task cancelled by a new uploadAudio call finds a different task in
                // uploadThread and returns quietly; a task stopped through stopUpload alone finds
                // null and reports the cancellation.
                if (uploadThread == null || uploadThread == this) {
                    BrowseActivity.updateUploadDialog(currentIndex);
                    BrowseActivity.dissmissUploadDialog(false);
                    fail.apply(-1, "用户取消上传");
                }
                return;
            }
            // Normal end: the dialog is closed and the full array, with nulls for skipped paths,
            // goes to success as JSON.
            if (currentIndex >= pathList.size()) {
                BrowseActivity.updateUploadDialog(currentIndex);
                BrowseActivity.dissmissUploadDialog(false);
                success.apply(JSONHelper.toJSON(result));
                return;
            }
            final String filePath = pathList.getString(currentIndex);
            // Example: for paths ["a", "", "c"], index 1 is skipped here, and the result becomes
            // [urlA, null, urlC].
            if (EmptyUtils.isEmpty(filePath)) {
                currentIndex++;
                BrowseActivity.updateUploadDialog(currentIndex);
                uploadFile(pathList, result, success, fail);
            } else {
                // Tokens already fetched: upload at once using the token at the same index as the
                // path.
                if (EmptyUtils.isNotEmpty(tokenList)) {
                    qiNiuUpload(tokenList.get(currentIndex), filePath, result, pathList, success, fail);
                } else {
                    // First non-empty path: fetch tokens, then continue with the same index inside
                    // the response handler.
                    ApiClient.getInstance().getUploadToken(getUploadTokenData, new BaseRequest.BaseResponseListener<GetUploadTokenData.UploadTokenData>() {
                        @Override
                        public void onResponse(BaseRequestData requestData, final int errorCode, String errorMessage, BaseResponse<GetUploadTokenData.UploadTokenData> downloadResponse) {
                            if (errorCode == 0) {
                                tokenList = downloadResponse.data.list;
                                qiNiuUpload(tokenList.get(currentIndex), filePath, result, pathList, success, fail);
                            } else {
                                // The dialog is closed with true here and on upload failures, but
                                // with false on completion and cancellation.
                                BrowseActivity.dissmissUploadDialog(true);
                                fail.apply(-1, "token获取失败----" + (EmptyUtils.isNotEmpty(errorMessage) ? errorMessage : ""));
                            }

                        }
                    });
                }
            }
        }

        private void qiNiuUpload(GetUploadTokenData.UploadTokenData.ListBean tokenBean,
                                 final String filePath, final String[] result, final JBArray pathList, final JBCallback success, final JBCallback failure) {
            File file = new File(filePath);
            // The progress handler does nothing, so the dialog advances only per finished file,
            // not by percent.
            UploadOptions uploadOptions = new UploadOptions(null, null, false, new UpProgressHandler() {
                @Override
                public void progress(String key, double percent) {
                }
            }, null);
            uploadManager.put(file, null, tokenBean.token,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject response) {
                            // On success the URL is built from the key returned in the response
                            // JSON and stored at the current index before moving on to the next
                            // path.
                            if (info.isOK()) {
                                try {
                                    String audioUrl = "https://cdn.example/" + response.getString("key");
                                    result[currentIndex] = audioUrl;
                                    currentIndex++;
                                    BrowseActivity.updateUploadDialog(currentIndex);
                                    uploadFile(pathList, result, success, failure);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    BrowseActivity.dissmissUploadDialog(true);
                                    // Failure hands back the partial result array, so slots for
                                    // files already uploaded hold URLs and the rest are null.
                                    failure.apply(-1, JSONHelper.toJSON(result));
                                }
                            } else {
                                BrowseActivity.dissmissUploadDialog(true);
                                failure.apply(-1, JSONHelper.toJSON(result));
                            }
                        }
                    }, uploadOptions);
        }

        @Override
        protected Void doInBackground() {
            // Only the first step runs from here; every later step is started from the token or
            // upload completion handlers.
            uploadFile(pathList, result, success, fail);
            return null;
        }
    }
}
