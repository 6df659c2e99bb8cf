/*
 * Keeps the logged-in user's state in the "last_login" preferences and runs the session's
 * background calls: the version check, token and profile refresh, the study-time upload, read
 * marks and the unread message count. A single lazily created UserSession owns a Handler; network
 * answers post message codes or Runnables through it, and handleMessage maps the codes to the
 * upgrade dialogs and a new-version broadcast. isLoggedIn reads only the stored uid and token, so
 * saveLoginData logs a user in, clearLoginData logs them out, and most request methods return
 * early while logged out. Static fields hold H5 page URLs and player and float-window state that
 * screens share.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.DataCallback;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.jsbridge.impmodule.ServiceModule;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.DoCheckNewVersionData;
import com.welrovex.jdxksuper.net.data.DoLoginData;
import com.welrovex.jdxksuper.net.data.GetBookMarkData;
import com.welrovex.jdxksuper.net.data.GetLaoYuMixedMarkData;
import com.welrovex.jdxksuper.net.data.GetMessageCountData;
import com.welrovex.jdxksuper.net.data.GetRecommendMarkData;
import com.welrovex.jdxksuper.net.data.GetStudentProfile;
import com.welrovex.jdxksuper.net.data.GetStudyRecordUploadData;
import com.welrovex.jdxksuper.net.data.GetTextAudioMarkData;
import com.welrovex.jdxksuper.net.data.PostBootData;
import com.welrovex.jdxksuper.net.data.RefreshTokenData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * Implements MessageCallback so that this instance can be handed to the handler it creates below
 * and receive its message codes in handleMessage.
 */
public class UserSession implements MessageCallback {
    //单例
    private static UserSession instance;

    //会话id
    private final String sessionId = "" + System.currentTimeMillis();

    //本地版本
    public static int versionCode = 1;
    public static int mode;

    public static boolean enabled = true;
    //标记
    public static int flags = 0;
    /**
     * Evaluated once, when the class loads, from flags' starting value of 0, so it starts false;
     * later writes to flags do not change it.
     */
    public static boolean hasFlags = flags != 0;

    //API接口域名前缀; the system property jdxk.api.base points it elsewhere (runs, tests)
    public static String baseUrl = System.getProperty("jdxk.api.base", "https://daka.learning.example/api");
    //系列课程
    public static String seriesUrl = "https://touch.learning.example/app/series/";
    //项目课程
    public static String projectsUrl = "https://touch.learning.example/app/projects/";
    //专辑
    public static String albumsUrl = "https://touch.learning.example/app/albums/";
    //公开课
    public static String livesUrl = "https://touch.learning.example/app/lives/";
    //视频
    public static String videosUrl = "https://touch.learning.example/app/videos/";
    //免费播放页面url
    public static String freePlayerUrl = "https://touch.learning.example/app/free/player?type=";
    //获得专辑，音频视频列表url
    public static String albumAudioVideoUrl = "https://touch.learning.example/app/albums/audio/video/";
    //推荐位地址
    public static String recUrl = "https://touch.learning.example/app/rec/";
    //邀请卡H5地址
    public static String inviteUrl = "https://touch.learning.example/app/content/invite";
    //按课程id打开的新内容H5页面
    public static String newCourseUrl = "https://touch.learning.example/app/content/new?courseId=";
    //按页面id打开的新内容H5页面
    public static String newPageUrl = "https://touch.learning.example/app/content/new?pageId=";
    //官方网站
    public static String appBaseUrl = "https://touch.learning.example/app/";
    //普通课程H5页面
    public static String normalPageUrl = "https://touch.learning.example/app/page/normal?courseId=";
    //直播间
    public static String liveRoomUrl = "https://touch.learning.example/app/lives/room/";
    //短课
    public static String shortCourseUrl = "https://touch.learning.example/app/short/courses/";
    //短音频
    public static String shortAudioUrl = "https://touch.learning.example/app/short/audios/";
    //短视频
    public static String shortVideoUrl = "https://touch.learning.example/app/short/videos/";

    // Player and float-window state, static so it carries across screens.
    //播放模式: 0, 3 or 4; the start of a new playback resets 3 and 4 to 0
    public static int playMode;
    //播放计数, reset when a playback starts
    public static int playCount;
    //音频浮窗显示类型 (PlayerFloatWindow's show type; 4 while hidden)
    public static int playerShowType;
    //浮窗状态 0-4 (3 closed by the user, 4 hidden on a study page)
    public static int playerWindowState;
    //积分倒计时状态: 0 隐藏, 1 展开, 2 收到边缘, 3 已关闭
    public static int pointCountState;

    //启动时同步学习时长的结果回调, may be null
    private DataCallback callback;

    //handler
    private final Handler handler = new GlobalHandlers.ActivityHandler(this);

    /**
     * 构造函数
     */
    private UserSession() {
    }

    /**
     * 获取单例对象
     *
     * @return UserSession
     */
    public static synchronized UserSession getInstance() {
        // Created on the first call only; the method is static synchronized, so two threads
        // calling at once cannot each build an instance. The handler field is created together
        // with it.
        if (instance == null) {
            instance = new UserSession();
        }
        return instance;
    }

    /**
     * 判断是否已经登陆了
     *
     * @return 是否已经登陆了
     */
    public static boolean isLoggedIn() {
        // 判断解析到的信息是否有效
        long lastUid = PreferenceHelper.getInstance().getLong("last_login", "uid", -1L);
        String lastToken = PreferenceHelper.getInstance().getString("last_login", "token", "");
        // Both parts must hold: a uid other than the -1 default and a non-empty token.
        // clearLoginData writes exactly -1 and "", so after it this returns false.
        if (lastUid != -1 && null != lastToken && lastToken.length() > 0)
            return true;
        return false;
    }

    /**
     * 获得会话id
     *
     * @return 会话id
     */
    public String getSessionId() {
        // The id is the instance's creation time in milliseconds as text, so it stays the same for
        // as long as the single instance lives.
        return sessionId;
    }

    // 保存用户的登录数据
    public void saveLoginData(DoLoginData.LoginData loginData) {
        // A null or empty login object writes nothing, so the stored user stays as it was.
        if (EmptyUtils.isEmpty(loginData)) return;

        // Stamped on every save, including the saves made after a token refresh or a profile read.
        PreferenceHelper.getInstance().putLong("last_login", "refresh_token_time", System.currentTimeMillis());
        PreferenceHelper.getInstance().putString("last_login", "token",
                loginData.token);
        PreferenceHelper.getInstance().putString("last_login", "phone",
                loginData.phoneNumber);
        PreferenceHelper.getInstance().putLong("last_login", "uid",
                loginData.uid);
        PreferenceHelper.getInstance().putLong("last_login", "last_uid",
                loginData.uid);
        PreferenceHelper.getInstance().putString("last_login", "wxUnionId",
                EmptyUtils.isEmpty(loginData.unionId)?"":loginData.unionId);
        // Only a case-insensitive "MALE" gives 1; "female", an unknown value or null all give 2,
        // because equalsIgnoreCase(null) is false.
        int sex = "MALE".equalsIgnoreCase(loginData.gender) ? 1 : 2;
        // Written only when the answer carries a uno, so an earlier value survives an answer
        // without one.
        if (!TextUtils.isEmpty(loginData.uno))
            PreferenceHelper.getInstance().putString("last_login", "uno",
                    loginData.uno);
        PreferenceHelper.getInstance().putString("last_login", "avatar", loginData.avatar);
        PreferenceHelper.getInstance().putString("last_login", "name", loginData.nick);


        // latest_study_time is stored as text and only ever raised. After clearLoginData it is "",
        // so parseLong throws, oldStudyTime stays 0 and any positive value is stored; if 500 is
        // stored, an answer of 400 is ignored and 600 replaces it.
        if (loginData.latestStudyTime > 0) {
            String str = PreferenceHelper.getInstance().getString("last_login", "latest_study_time", "0");
            long oldStudyTime = 0;
            try {
                oldStudyTime = Long.parseLong(str);
            } catch (Exception ex) {
            }
            if (loginData.latestStudyTime > oldStudyTime)
                PreferenceHelper.getInstance().putString("last_login", "latest_study_time",
                        "" + loginData.latestStudyTime);
        }

        if (sex > 0) {
            PreferenceHelper.getInstance().putInt("last_login", "sex",
                    sex);
        }

        // Zero or negative hours leave the stored total untouched instead of clearing it.
        if (loginData.totalStudyHours > 0) {
            PreferenceHelper.getInstance().putString("last_login", "total_study_hour",
                    loginData.totalStudyHours + "");
        }
    }

    /**
     * 检测新版本
     */
    public void checkNewVersion() {
        // The installed version name is sent, and the answer is compared against both the
        // installed version and the last version already announced (new_version_name).
        DoCheckNewVersionData request = new DoCheckNewVersionData();
        request.currentVersion = CommonUtils.getVersionName();
        ApiClient.getInstance().checkVersion(request, new BaseRequest.BaseResponseListener<DoCheckNewVersionData.CheckVersionData>() {
            @Override
            public void onResponse(BaseRequestData data, int statusCode, String statusInfo, BaseResponse<DoCheckNewVersionData.CheckVersionData> response) {
                // A failed call, or an answer without data or without latestVersion, changes
                // nothing and shows no dialog.
                if (statusCode != 0 || response == null || response.data == null)
                    return;
                String v = response.data.latestVersion;
                if (v == null)
                    return;

                // Stored only when present, so an answer without a link keeps the link saved by an
                // earlier check.
                if (EmptyUtils.isNotEmpty(response.data.downloadUrl))
                    PreferenceHelper.getInstance().putString("last_login", "new_version_url", response.data.downloadUrl);
                String lastV = PreferenceHelper.getInstance().getString("last_login", "new_version_name", "0");

                int localV = CommonUtils.compareVersion(CommonUtils.getVersionName(), v);
                // A negative compareVersion result marks the first version as lower, as the
                // comment below reads. With nothing announced yet ("0"), the announced version
                // counts as the installed one. Example: installed 1.2.0, latest 1.3.0, nothing
                // stored: lastNewV = localV < 0, so "1.3.0" is stored and code 1 is sent. On the
                // next start the stored 1.3.0 equals the latest, lastNewV is 0, and the dialog
                // returns only when forceUpgrade is set.
                int lastNewV = "0".equalsIgnoreCase(lastV) ? localV : CommonUtils.compareVersion(lastV, v);
                if (lastNewV < 0) {
                    // The version is written before the message is sent because
                    // showNewVersionDialog reads new_version_name for its text.
                    PreferenceHelper.getInstance().putString("last_login", "new_version_name", v);
                    if (localV < 0)
                        handler.sendEmptyMessage(1);
                } else if (lastNewV == 0) {  //版本相同时仅在强制升级且本地版本较低时提示
                    if (response.data.forceUpgrade && localV < 0) {
                        PreferenceHelper.getInstance().putString("last_login", "new_version_name", v);
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    // The stored version is newer than what the server now reports, so the record
                    // is reset to "0" and the latest version is announced afresh if the installed
                    // one is still lower.
                    PreferenceHelper.getInstance().putString("last_login", "new_version_name", "0");
                    PreferenceHelper.getInstance().getString("last_login", "last_show_version", "0");
                    if (localV < 0) {
                        PreferenceHelper.getInstance().putString("last_login", "new_version_name", v);
                        handler.sendEmptyMessage(1);
                    }
                }
            }
        });
    }

    /**
     * 显示新的本版提示的Dialog
     */
    public void showNewVersionDialog() {
        // Returns without a dialog when no live activity is current; the stored version and link
        // stay for a later check.
        final BaseActivity activity = BaseActivity.getCurActivity();
        if (!CommonUtils.isActivityAlive(activity)) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(com.welrovex.jdxksuper.R.layout.dialog_new_version, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        // Not cancelable, so back or a tap outside does not close it; only the two buttons do.
        dialog.setCancelable(false);
        dialog.show();

        //取消
        view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Cancel only closes the dialog; the stored version stays, so a later check that
                // sends code 0 or 1 shows it again.
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        //确定按钮
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Dismissed first, so the dialog is gone even when no link is stored or starting
                // the browser fails.
                dialog.dismiss();
                try {
                    String url = PreferenceHelper.getInstance().getString("last_login", "new_version_url", "");
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        Intent it = new Intent();
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.setAction("android.intent.action.VIEW");
                        it.setData(uri);
                        it.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Wrapped in a chooser titled "选择浏览器", so the user picks the app that
                        // opens the link each time; NEW_TASK lets the view start as its own task.
                        it = Intent.createChooser(it, "选择浏览器");
                        activity.startActivity(it);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        // Set after show(); AlertDialog builds its own content when it is first shown, and setting
        // the view afterwards replaces that content with the inflated layout.
        dialog.setContentView(view);

        //描述内容
        String message = "发现新版本V" + PreferenceHelper.getInstance().getString("last_login", "new_version_name", "0")
                + "可升级，建议升级到最新版本，功能越来越多，体验越来越好。";
        ((TextView) view.findViewById(R.id.message)).setText(message);

        //屏幕适配
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The dimension resource is converted to pixels and truncated to an int; the window only
        // exists once the dialog has been shown, which is why this comes last.
        layoutParams.width = (int) activity.getResources().getDimension(com.welrovex.jdxksuper.R.dimen.dialog_width);
        window.setAttributes(layoutParams);
        // A fully transparent background, so only the inflated layout's own drawing is visible
        // around the dialog's content.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    /**
     * 发送请求更新本版对话框消息
     */
    public void notifyVersionTooLow() {
        // Only posts code 2; the dialog itself is built later, when handleMessage receives that
        // code.
        if (EmptyUtils.isNotEmpty(handler)) {
            handler.sendEmptyMessage(2);
        }
    }

    /**
     * 版本过低时显示的提示框
     */
    private void showVersionTooLowDialog() {
        // Same layout and buttons as the new-version dialog, including the same stored download
        // link, but with the version title hidden and a fixed text that the content cannot be
        // shown.
        final BaseActivity activity = BaseActivity.getCurActivity();
        if (!CommonUtils.isActivityAlive(activity)) {
            return;
        }

        View view = LayoutInflater.from(activity).inflate(com.welrovex.jdxksuper.R.layout.dialog_new_version, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);
        dialog.show();

        //取消
        view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        //确定
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    String url = PreferenceHelper.getInstance().getString("last_login", "new_version_url", "");
                    if (!TextUtils.isEmpty(url)) {
                        Uri uri = Uri.parse(url);
                        Intent it = new Intent();
                        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        it.setAction("android.intent.action.VIEW");
                        it.setData(uri);
                        it.addCategory(Intent.CATEGORY_BROWSABLE);
                        it = Intent.createChooser(it, "选择浏览器");
                        activity.startActivity(it);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        dialog.setContentView(view);
        TextView textView = ((TextView) view.findViewById(R.id.message));
        // The title is hidden because this message names no version number.
        view.findViewById(R.id.version_title).setVisibility(View.GONE);
        String message = "当前版本过低，此内容无法显示，请升级APP";
        textView.setText(message);

        //屏幕适配
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int) activity.getResources().getDimension(com.welrovex.jdxksuper.R.dimen.dialog_width);
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    @Override
    public void handleMessage(Message msg) {
        // Codes 0 and 1 come from checkNewVersion and 2 from notifyVersionTooLow; any other code
        // is ignored. Codes 0 and 1 are handled alike: the dialog plus a broadcast.
        switch (msg.what) {
            case 0:
            case 1:
                showNewVersionDialog();
                sendNewVersionBroadcast();
                break;
            case 2:
                showVersionTooLowDialog();
                break;
        }
    }

    private void sendNewVersionBroadcast() {
        // The broadcast carries no extras; receivers only learn that a new version was announced,
        // and can read it from new_version_name.
        Intent intent = new Intent();
        intent.setAction("com.welrovex.jdxk.hasnewversion");
        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * 删除用户的登陆数据（包括token,uid等）
     */
    public void clearLoginData() {
        // Resets the stored study timers and message count as well, so the next user starts at
        // zero. phone, last_uid, refresh_token_time, total_study_hour and the new_version_* keys
        // are not touched and outlive the logout.
        PreferenceHelper.getInstance().putString("last_login", "token", "");
        PreferenceHelper.getInstance().putLong("last_login", "uid", -1L);
        PreferenceHelper.getInstance().putString("last_login", "avatar", "");
        PreferenceHelper.getInstance().putString("last_login", "name", "");
        PreferenceHelper.getInstance().putString("last_login", "latest_study_time", "");
        PreferenceHelper.getInstance().putInt("last_login", "sex", 0);
        PreferenceHelper.getInstance().putString("last_login", "wxUnionId", "");
        PreferenceHelper.getInstance().putString("last_login", "uno", "");
        PreferenceHelper.getInstance().putLong("last_login", "total_time", 0L);
        PreferenceHelper.getInstance().putLong("last_login", "loast_time", 0L);
        PreferenceHelper.getInstance().putLong("last_login", "start_time", 0L);
        PreferenceHelper.getInstance().putLong("last_login", "stop_time", 0L);
        PreferenceHelper.getInstance().putInt("last_login", "message_count", 0);
    }

    /**
     * Does nothing when no download link has been stored; otherwise opens it through the same
     * browser chooser as the dialogs. Unlike the dialog buttons, exceptions from startActivity
     * reach the caller.
     */
    public void openDownloadPage(Activity activity) {
        if (!TextUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login", "new_version_url", ""))) {
            Uri uri = Uri.parse(PreferenceHelper.getInstance().getString("last_login", "new_version_url", ""));
            Intent it = new Intent();
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            it.setAction("android.intent.action.VIEW");
            it.setData(uri);
            it.addCategory(Intent.CATEGORY_BROWSABLE);
            it = Intent.createChooser(it, "选择浏览器");
            activity.startActivity(it);
        }
    }

    /**
     * The sum, in milliseconds, of time recorded since the last upload (total_time) and time kept
     * from a failed upload (loast_time). Example: 90,500 + 30,000 = 120,500 ms.
     */
    public long getTotalStudyTime(){
        long loastStudyTime = PreferenceHelper.getInstance().getLong("last_login", "loast_time", 0L);
        long totalStudyTime = PreferenceHelper.getInstance().getLong("last_login", "total_time", 0L);
        return loastStudyTime+totalStudyTime;
    }

    /**
     * 同步保存的学习时间
     */
    public void uploadStudyTime(final DataCallback callback) {
        // The sum is read once, before the request, and the same value decides what is kept if the
        // upload fails.
        final long studyTime = getTotalStudyTime();
        // More than one second is needed, and a login; otherwise nothing is sent, the stored time
        // stays, and the callback still gets onSuccess.
        if (studyTime > 1000 && UserSession.isLoggedIn()) {
            PostBootData request = new PostBootData();
            // Sent in whole seconds by integer division: 120,500 ms becomes 120, and the remaining
            // 500 ms is dropped when both timers are reset on success.
            request.latestStudySeconds = studyTime/1000;
            request.toParams();
            ApiClient.getInstance().boot(request, new BaseRequest.BaseResponseListener<BaseResponseData>() {
                @Override
                public void onResponse(BaseRequestData data, int statusCode, String statusInfo, BaseResponse<BaseResponseData> response) {
                    // Success resets both timers. Callbacks are posted through handler, so they
                    // run on the handler's thread rather than the network thread.
                    if (statusCode == 0) {
                        PreferenceHelper.getInstance().putLong("last_login", "total_time", 0L);
                        PreferenceHelper.getInstance().putLong("last_login", "loast_time", 0L);
                        if(EmptyUtils.isNotEmpty(callback))
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess();
                                }
                            });
                    } else {
                        // The whole sum, which already contains any earlier failed time, moves to
                        // loast_time and total_time is reset, so the next getTotalStudyTime counts
                        // it once and not twice.
                        PreferenceHelper.getInstance().putLong("last_login", "loast_time", studyTime);
                        PreferenceHelper.getInstance().putLong("last_login", "total_time", 0L);
                        if(EmptyUtils.isNotEmpty(callback))
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFailure();
                                }
                            });
                    }
                }
            });
        }else {
            // Reached when logged out or with one second or less; reporting success lets a caller
            // go on as if nothing was pending.
            if(EmptyUtils.isNotEmpty(callback))
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess();
                    }
                });
        }
    }

    //标记已读 课程&讲座
    public void markTextAudio(long id,String type){
        // Fire and forget: logged-out users are skipped, and the answer, success or failure, is
        // ignored.
        if(!UserSession.isLoggedIn())
            return;
        GetTextAudioMarkData request = new GetTextAudioMarkData();
        request.courseId = id;
        request.type = type;
        // toParams runs after courseId and type are filled, so it sees the final values; the other
        // mark requests follow the same order.
        request.toParams();
        ApiClient.getInstance().markTextAudio(request,new BaseRequest.BaseResponseListener<BaseResponseData>(){
            @Override
            public void onResponse(BaseRequestData data, int statusCode, String statusInfo, BaseResponse<BaseResponseData> response) {

            }
        });
    }

    //标记已读项目&系列课&专辑
    public void markBook(long id,String type){
        // Same pattern as markTextAudio, for projects, series and albums: skipped while logged
        // out, answer ignored.
        if(!UserSession.isLoggedIn())
            return;
        GetBookMarkData request = new GetBookMarkData();
        request.courseId = id;
        request.type = type;
        request.toParams();
        ApiClient.getInstance().markBook(request,new BaseRequest.BaseResponseListener<BaseResponseData>(){
            @Override
            public void onResponse(BaseRequestData data, int statusCode, String statusInfo, BaseResponse<BaseResponseData> response) {

            }
        });
    }


    //标记已读推荐位
    public void markRecommend(long id){
        // Only the recommendation id is sent, with no type; the answer is ignored.
        if(!UserSession.isLoggedIn())
            return;
        GetRecommendMarkData request = new GetRecommendMarkData();
        request.recId = id;
        request.toParams();
        ApiClient.getInstance().markRecommend(request,new BaseRequest.BaseResponseListener<BaseResponseData>(){
            @Override
            public void onResponse(BaseRequestData data, int statusCode, String statusInfo, BaseResponse<BaseResponseData> response) {

            }
        });
    }

    //标记已读混合内容
    public void markLaoYuMixed(long id,String type){
        // Same pattern as the other marks, with its own request type; the answer is ignored.
        if(!UserSession.isLoggedIn())
            return;
        GetLaoYuMixedMarkData request = new GetLaoYuMixedMarkData();
        request.courseId = id;
        request.type = type;
        request.toParams();
        ApiClient.getInstance().markLaoYuMixed(request,new BaseRequest.BaseResponseListener<BaseResponseData>(){
            @Override
            public void onResponse(BaseRequestData data, int statusCode, String statusInfo, BaseResponse<BaseResponseData> response) {

            }
        });
    }

    //获取系统消息数量
    public void fetchMessageCount(){
        if(!UserSession.isLoggedIn())
            return;
        GetMessageCountData request = new GetMessageCountData();
        // The request is sent without a toParams call; it has no fields set here.
        ApiClient.getInstance().getMessageCount(request,new BaseRequest.BaseResponseListener<GetMessageCountData.MessageCountData>(){
            @Override
            public void onResponse(BaseRequestData data, int statusCode, String statusInfo, BaseResponse<GetMessageCountData.MessageCountData> response) {
                if(statusCode == 0) {
                    int count = response.data.unreadCount;
                    // The count is stored and the change broadcast only when it differs from the
                    // stored one, so repeated equal answers send no broadcast.
                    if (PreferenceHelper.getInstance().getInt("last_login", "message_count", 0) != count) {
                        PreferenceHelper.getInstance().putInt("last_login", "message_count", count);
                        Intent intent = new Intent();
                        intent.setAction("com.welrovex.jdxk.meeeagecountchange");
                        MyApplication.getInstance().sendBroadcast(intent);
                    }
                }
            }
        });
    }

    //上传学习记录
    public void uploadStudyRecord(GetStudyRecordUploadData request){
        // The caller builds the request; only toParams and the login check happen here, and the
        // answer is ignored.
        if(!UserSession.isLoggedIn())
            return;
        request.toParams();
        ApiClient.getInstance().uploadStudyRecord(request,new BaseRequest.BaseResponseListener<BaseResponseData>(){
            @Override
            public void onResponse(BaseRequestData data, int statusCode, String statusInfo, BaseResponse<BaseResponseData> response) {

            }
        });
    }

    /**
     * The callback told whether the start-up sync of study time (onAppStart) worked; null for
     * none.
     */
    public void setCallback(DataCallback callback) {
        this.callback = callback;
    }

    /**
     * The app came to the foreground: the study time kept since the last upload is sent.
     */
    public void onAppStart() {
        // Passes the callback last set by setCallback; with none set, uploadStudyTime runs the
        // upload without notifying anyone.
        uploadStudyTime(callback);
    }

    /**
     * Start-up work once the main screen is up: the check for a new version and, when logged in,
     * a fresh token.
     */
    public void prepare() {
        // The version check runs whether or not a user is logged in; refreshToken returns at once
        // when no one is.
        checkNewVersion();
        refreshToken();
    }

    /**
     * Re-reads what belongs to the current user (the unread message count and the profile); also
     * after a user change.
     */
    public void refresh() {
        // Both calls return early while logged out, so this is a no-op then.
        fetchMessageCount();
        fetchProfile();
    }

    /**
     * Replaces the stored token by a new one from the server (the login data is saved again).
     */
    public void refreshToken() {
        if (!UserSession.isLoggedIn())
            return;
        ApiClient.getInstance().refreshToken(new RefreshTokenData(), new BaseRequest.BaseResponseListener<DoLoginData.LoginData>() {
            @Override
            public void onResponse(BaseRequestData data, int statusCode, String statusInfo, BaseResponse<DoLoginData.LoginData> response) {
                // Locks the same object as fetchProfile, so a token save and a profile save never
                // interleave. Login is checked again because the user may have logged out while
                // the request was running; without the check the answer would log them back in.
                synchronized (UserSession.this) {
                    if (statusCode == 0 && UserSession.isLoggedIn()) {
                        saveLoginData(response.data);
                        // Runs after saveLoginData, once the new token and uid are stored.
                        ServiceModule.updateTokenUid();
                    }
                }
            }
        });
    }

    /**
     * Re-reads the user's profile (name, avatar, study time...) and stores it.
     */
    public void fetchProfile() {
        // Skipped while logged out; the answer is saved with the stored token, so only the profile
        // fields change.
        if (!UserSession.isLoggedIn())
            return;
        ApiClient.getInstance().getProfile(new GetStudentProfile(), new BaseRequest.BaseResponseListener<DoLoginData.LoginData>() {
            @Override
            public void onResponse(BaseRequestData data, int statusCode, String statusInfo, BaseResponse<DoLoginData.LoginData> response) {
                // Answers arrive on network threads: the token is read and saved in one step, so a
                // refresh answered meanwhile is not undone.
                synchronized (UserSession.this) {
                    if (statusCode == 0 && UserSession.isLoggedIn() && response.data != null) {
                        // A profile read renews no token: the stored one stays.
                        response.data.token = PreferenceHelper.getInstance().getString("last_login", "token", "");
                        saveLoginData(response.data);
                    }
                }
            }
        });
    }

    /**
     * The logged-in user's id, -1 when logged out.
     */
    public long getUserId() {
        return PreferenceHelper.getInstance().getLong("last_login", "uid", -1L);
    }

    /**
     * Study time recorded since the last upload, without time kept from a failed upload, in
     * milliseconds.
     */
    public long getTotalTime() {
        // Unlike getTotalStudyTime, this leaves out loast_time.
        return PreferenceHelper.getInstance().getLong("last_login", "total_time", 0L);
    }
}
