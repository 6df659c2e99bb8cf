/*
 * Shows a bottom share dialog and sends course, live, web-page or image content to WeChat friends
 * or Moments, Weibo or QQ. A caller builds the helper, adjusts it with setters, then calls show(),
 * whose click handler picks a channel, or calls shareByChannel directly. Image shares (content
 * type 8) and WeChat web-page shares first prepare a bitmap in a BackgroundTask, which posts a
 * message to shareHandler; handleMessage then completes the share and closes the loading popup.
 * courseId, contentType, shareHash, rewardAmount and the dialog are static, so every instance
 * shares them and the latest constructor or setter call wins.
 */
package com.welrovex.jdxksuper.global;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.BitmapUtils;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.WBShareActivity;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.data.PostShareInviteCallbackData;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.wxapi.WXEntryActivity;
import com.bumptech.glide.Glide;
import com.common.async.task.BackgroundTask;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 分享弹窗及微信、微博、QQ各渠道分享
 */
public class ShareHelper implements View.OnClickListener, MessageCallback {

    /**
     * Static and overwritten by each constructor; appended to the URL prefixes in buildShareUrl
     * and sent as courseId in the invite JSON.
     */
    public static long courseId;//内容id
    /**
     * Static; selects the URL branch in buildShareUrl, routes value 8 to the image-file path on
     * every channel, and is part of each tracking label.
     */
    public static int contentType; //内容类型

    /**
     * Used both to create and to register the WeChat API in the constructor.
     */
    private static final String APP_ID = "YOUR_WX_APP_ID";
    /**
     * Static so dismissDialog can close a dialog opened by any instance; show() closes the
     * previous one before building its own.
     */
    private static AlertDialog shareDialog;
    /**
     * One fixed file under the audio storage dir, so each image share overwrites the last; QQ and
     * Weibo receive its path, WeChat does not.
     */
    private final File cacheFile;
    private final String statsCategory;// 统计
    private final String statsLabel;// 统计
    private final IWXAPI wxApi;
    /**
     * Built around this helper as its MessageCallback; the background tasks post results through
     * it, and handleMessage decodes what codes 1 to 3.
     */
    private final GlobalHandlers.ActivityHandler shareHandler = new GlobalHandlers.ActivityHandler(this);
    /**
     * Used as-is for image loading and Weibo, and in thumbnail form via toThumbnailUrl for the
     * WeChat thumbnail and QQ.
     */
    private String imageUrl = "";
    private int sourceId = -1;
    /**
     * -1 means no live index; when 0 or more, uploadShareInvite adds index and liveId to the
     * invite JSON.
     */
    private int liveIndex = -1;//直播课index索引
    /**
     * Set by setItemId and used only in the type 14 URL.
     */
    private long playId; // 播放item的id
    public BaseActivity activity;
    private View popupView;
    private LinearLayout weixinFriendsLayout;
    //微信好友
    private LinearLayout weixinMomentLayout;
    //微信朋友圈
    private LinearLayout weiboLayout;
    private LinearLayout qzoneLayout;//QQ空间
    private ImageView cancelImage;
    private String title;
    private String description;
    /**
     * If still empty when an image share starts, prepareShareImageFile loads it from imageUrl and
     * keeps it here for later shares.
     */
    private Bitmap shareBitmap;
    private TextView shareToText;
    /**
     * Static; a non-empty value triggers the invite upload on WeChat shares and fills the hash
     * parameter of the type 12 URL. Cleared by the constructor, setReward and setInviteText.
     */
    public static String shareHash; // 分享的时候需要的hash
    /**
     * Static; above 0 it makes show() display the reward banner, which takes precedence over the
     * invite banner. Cleared by the constructor, setShareInfo and setInviteText.
     */
    public static int rewardAmount; // 分享奖励金额
    private String shareType;// 分享类型
    private long itemId;// 分享的专辑或直播id
    /**
     * When set, uploadShareInvite sends it unchanged instead of building its own JSON, and show()
     * hides Weibo and QQ.
     */
    private JSONObject shareJson;// 分享回调自定义参数

    private LinearLayout studyGroupsLayout;// 学习圈
    private LinearLayout line2Layout;// 第二行布局
    private FrameLayout reduceFrame;// 立减
    private ImageView activityIconImage;// 活动icon
    private TextView reduceAmountText;// 立减金额
    /**
     * Above 0 switches the banner to the amount already earned; also passed to every tracking
     * call.
     */
    private int earnedAmount;// 已获取的金额
    /**
     * Fallback tracking type name for content types without a fixed name.
     */
    private String sourceName;// 来源名称
    /**
     * Any non-null value, even empty, makes the QQ share an audio share.
     */
    private String audioUrl;// 语音地址
    private String webUrl;// 网页url
    /**
     * Added as mode= to the type 10 URL only when non-empty, and always to the type 12 URL.
     */
    private String shareMode;// 分享链接的mode参数
    /**
     * Text inside braces is highlighted by show(), which also strips the braces from this field.
     */
    private String inviteText;// 邀请文案

    /**
     * An empty title falls back to the app name. Besides its own fields, this resets the static
     * shareHash and rewardAmount, so setters for them must be called after construction.
     */
    public ShareHelper(BaseActivity activity, int type, String new_imageurl, String new_title, long couserId, String description, String statsCategory, String statsLabel) {
        this.activity = activity;
        this.contentType = type;
        this.imageUrl = new_imageurl;
        this.courseId = couserId;
        this.description = description;
        if (TextUtils.isEmpty(new_title)) {
            this.title = activity.getResources().getString(R.string.app_name);
        } else {
            this.title = new_title;
        }
        this.statsCategory = statsCategory;
        this.statsLabel = statsLabel;
        this.shareJson = null;
        this.inviteText = "";
        this.shareHash = "";
        // Created from the application context so the API object does not hold the activity.
        wxApi = WXAPIFactory.createWXAPI(this.activity.getApplicationContext(), APP_ID, true);
        wxApi.registerApp(APP_ID);
        this.rewardAmount = 0;
        this.liveIndex = -1;
        cacheFile = new File(AudioFileUtils.getStorageDir(), "bendiimgshare");
    }

    /**
     * 生成唯一标识
     */
    public static String makeUniqueName(String prefix) {
        String uniqueName = "";
        if (EmptyUtils.isEmpty(prefix)) {
            uniqueName += String.valueOf(System.currentTimeMillis());
        } else {
            uniqueName += prefix + String.valueOf(System.currentTimeMillis());
        }
        return uniqueName;
    }

    public static String toThumbnailUrl(String url) {
        String oldUrl = toHttpUrl(url);
        if (oldUrl == null) return "";
        if (oldUrl.contains("?image") && oldUrl.contains("format/")) {
            return oldUrl;
        }
        if (oldUrl.contains("?image")) {
            oldUrl = oldUrl + "/format/webp";
        } else if (!oldUrl.contains("?image")) {
            oldUrl = oldUrl + "?imageView2/1/w/100/h/100";
        } else {
            Log.e("tag", oldUrl);
        }
        return oldUrl;
    }

    /**
     * 从https：//开头的地址获取http：//开头的链接
     *
     * @param url 原链接
     * @return httpURL
     */
    public static String toHttpUrl(String url) {
        try {
            String suf = url.split(":", 2)[1];
            String httpstr = "http:" + suf;
            return httpstr;
        } catch (Exception e) {
            return url;
        }
    }

    /**
     * Nulls the static reference even when the dialog was not showing, so the next show() always
     * builds a fresh dialog.
     */
    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(shareDialog) && shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        shareDialog = null;
    }

    /**
     * Sent through the application instance, so receivers get it whichever activity is in front.
     */
    public static void sendShareSuccessBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.welrovex.jdxk.sharesuccess");
        MyApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Clears shareHash, so a reward share uploads an invite only when shareJson is set.
     */
    public void setReward(int amount, int earnedAmount) {
        this.rewardAmount = amount;
        this.earnedAmount = earnedAmount;
        this.shareHash = "";
    }

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public void setShareJson(JSONObject shareJson) {
        this.shareJson = shareJson;
    }

    public void setLiveIndex(int liveIndex) {
        this.liveIndex = liveIndex;
    }

    /**
     * Clears rewardAmount, so show() shows the invite banner instead of the reward banner when
     * inviteText is non-empty.
     */
    public void setShareInfo(String inviteText, String shareHash, String shareType, String shareMode, long itemId) {
        this.inviteText = inviteText;
        this.shareHash = shareHash;
        this.shareType = shareType;
        this.shareMode = shareMode;
        this.itemId = itemId;
        this.rewardAmount = 0;
    }

    public void setShareMode(String shareMode) {
        this.shareMode = shareMode;
    }

    public void setTitle(String title, String description) {
        this.title = title;
        this.description = description;
    }

    /**
     * Clears both rewardAmount and shareHash; among setReward, setShareInfo and this method, the
     * last one called decides the banner and whether an invite is uploaded.
     */
    public void setInviteText(String inviteText) {
        this.inviteText = inviteText;
        this.rewardAmount = 0;
        this.shareHash = "";
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    /**
     * Writes playId, not itemId; itemId comes only from setShareInfo.
     */
    public void setItemId(long itemId) {
        this.playId = itemId;
    }

    /**
     * An empty or null URL is replaced by a fixed default link, so type 9 shares always get a URL
     * once this has been called.
     */
    public void setWebUrl(String url) {
        this.webUrl = url;
        if (TextUtils.isEmpty(this.webUrl)) {
            this.webUrl = "https://app.example";
        }
    }

    public void setShareBitmap(Bitmap bitmap) {
        this.shareBitmap = bitmap;
    }

    /**
     * Closes any earlier dialog, inflates the share layout, binds the channel buttons, picks the
     * banner, then styles the window. The dialog is shown before its content view and window
     * attributes are set.
     */
    public void show() {
        dismissDialog();
        popupView = View.inflate(activity, R.layout.popup_share, null);
        shareDialog = new AlertDialog.Builder(activity).create();
        shareDialog.setCancelable(true);
        shareDialog.show();
        GradientDrawable shareDrawable = CommonUtils.createCornerDrawable("#FFFFFF", 12);
        popupView.findViewById(R.id.rl_dialog_root).setBackgroundDrawable(shareDrawable);
        weixinFriendsLayout = (LinearLayout) popupView.findViewById(R.id.weixin_friends);
        weixinMomentLayout = (LinearLayout) popupView.findViewById(R.id.weixin_moment);
        weiboLayout = (LinearLayout) popupView.findViewById(R.id.weibo);
        qzoneLayout = (LinearLayout) popupView.findViewById(R.id.qzone);
        cancelImage = (ImageView) popupView.findViewById(R.id.cancle);
        shareToText = (TextView) popupView.findViewById(R.id.ps_tv_shareto);
        studyGroupsLayout = (LinearLayout) popupView.findViewById(R.id.study_groups);
        line2Layout = (LinearLayout) popupView.findViewById(R.id.layout_line2);
        reduceFrame = (FrameLayout) popupView.findViewById(R.id.ps_frame_share_reduce);
        reduceAmountText = (TextView) popupView.findViewById(R.id.ps_tv_share_recude_amount);
        activityIconImage = (ImageView) popupView.findViewById(R.id.ps_iv_share_activity_icon);
        studyGroupsLayout.setVisibility(View.GONE); // 隐藏学习圈

        // 有邀请文案或自定义参数时，不显示微博和QQ
        if (TextUtils.isEmpty(inviteText) && shareJson == null) {
            weiboLayout.setVisibility(View.VISIBLE);
            qzoneLayout.setVisibility(View.VISIBLE);
        } else {
            weiboLayout.setVisibility(View.GONE);
            qzoneLayout.setVisibility(View.GONE);
        }

        // The span covers only the amount plus "元", placed between the lead-in text and the
        // trailing "立减优惠", so only the money is orange.
        if (rewardAmount > 0) {
            SpannableStringBuilder str = new SpannableStringBuilder();
            if (earnedAmount > 0) {
                str.append("您已成功获取");
            } else {
                str.append("分享成功后即可获得");
            }
            int startIndex = str.length();
            if (earnedAmount > 0) {
                str.append(CommonUtils.centsToYuan(earnedAmount) + "元");
            } else {
                str.append(CommonUtils.centsToYuan(rewardAmount) + "元");
            }
            str.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFF6600")), startIndex, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            str.append("立减优惠");

            RoundCornerDrawable drawable = new RoundCornerDrawable(Color.parseColor("#f5f5f5"));
            drawable.setType(0);
            drawable.setCorner(CommonUtils.dp2px(4));
            int spaceH = CommonUtils.dp2px(22);
            ((FrameLayout.LayoutParams) reduceAmountText.getLayoutParams()).leftMargin = spaceH;
            reduceAmountText.setBackgroundDrawable(drawable);
            reduceAmountText.setText(str);
            activityIconImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_share_reduce_red_envelope));
            reduceFrame.setVisibility(View.VISIBLE);
        } else if (!TextUtils.isEmpty(inviteText)) {
            RoundCornerDrawable drawable = new RoundCornerDrawable(Color.parseColor("#f5f5f5"));
            drawable.setType(0);
            drawable.setCorner(CommonUtils.dp2px(4));
            reduceAmountText.setBackgroundDrawable(drawable);
            SpannableStringBuilder str = new SpannableStringBuilder();
            str.append(inviteText);
            // Example: "Get {5 yuan} off" gives start 4; removing "{" gives "Get 5 yuan} off" with
            // "}" at 10; removing "}" gives "Get 5 yuan off", coloured from 4 to 10, covering "5
            // yuan". Without a later "}", no span is set and the text stays as first appended.
            int start = inviteText.indexOf("{");
            if (start >= 0) {
                inviteText = inviteText.replace("{", "");
                int end = inviteText.indexOf("}");
                inviteText = inviteText.replace("}", "");
                if (end > start) {
                    ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#ff6600"));
                    str.clear();
                    str.append(inviteText);
                    str.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            reduceAmountText.setText(str);
            ((FrameLayout.LayoutParams) reduceAmountText.getLayoutParams()).leftMargin = CommonUtils.dp2px(27);
            activityIconImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_share_invite_gift));
            reduceFrame.setVisibility(View.VISIBLE);
        } else {
            reduceFrame.setVisibility(View.GONE);
        }
        // studyGroupsLayout was set GONE earlier in this method, so the second row ends up hidden.
        line2Layout.setVisibility(studyGroupsLayout.getVisibility() != View.GONE ? View.VISIBLE : View.GONE);

        weixinFriendsLayout.setOnClickListener(this);
        weixinMomentLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        qzoneLayout.setOnClickListener(this);
        studyGroupsLayout.setOnClickListener(this);
        cancelImage.setOnClickListener(this);
        shareDialog.setContentView(popupView);
        Window window = shareDialog.getWindow();
        // Clearing the decor padding lets the content reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams wl = window.getAttributes();
        // In landscape the sheet is a fixed 360dp wide; in portrait it spans the full width,
        // anchored to the bottom.
        if (Util.getCurrentScreenLand(activity)) {
            wl.width = Util.dip2px(360);
        } else {
            wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
        // A transparent window background leaves only the rounded white background set on the root
        // view visible.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Cancelable loading popup; it is closed in handleMessage or inside the WeChat send methods.
     */
    public void prepareCommonPopUp() {
        activity.commonPopUp.showLoadingCancelable(true);
    }

    @Override
    public void onClick(View v) {
        // Each channel closes the dialog and starts the share, then records the tracking event at
        // once. WeChat and image shares finish asynchronously, so the event is recorded before the
        // send happens.
        switch (v.getId()) {
            case R.id.weixin_friends:
                dismissDialog();
                shareToWeixinScene(SendMessageToWX.Req.WXSceneSession);
                EventTracker.trackShare("微信好友", title + "_" + contentType, getContentTypeName(), earnedAmount, statsCategory, statsLabel, sourceId);
                break;
            case R.id.weixin_moment:
                dismissDialog();
                shareToWeixinScene(SendMessageToWX.Req.WXSceneTimeline);
                EventTracker.trackShare("微信朋友圈", title + "_" + contentType, getContentTypeName(), earnedAmount, statsCategory, statsLabel, sourceId);
                break;
            case R.id.weibo:
                dismissDialog();
                shareToWeibo();
                EventTracker.trackShare("微博", title + "_" + contentType, getContentTypeName(), earnedAmount, statsCategory, statsLabel, sourceId);
                break;
            case R.id.qzone:
                dismissDialog();
                shareToQzone();
                EventTracker.trackShare("QQ", title + "_" + contentType, getContentTypeName(), earnedAmount, statsCategory, statsLabel, sourceId);
                break;
            case R.id.cancle:
                dismissDialog();
                break;
        }
    }

    /**
     * Type 8 sends the image itself; every other type sends a web page whose thumbnail is loaded
     * first. Both paths continue in handleMessage.
     */
    public void shareToWeixinScene(int wxSceneSession) {
        if (contentType == 8) { // 图片分享
            prepareShareImageFile(wxSceneSession);
        } else {
            prepareWeixinThumb(wxSceneSession);
        }
    }

    /**
     * Checks for the Weibo app by package name before anything else; image shares reuse the file
     * path with channel code 10002.
     */
    public void shareToWeibo() {
        if (!CommonUtils.isPackageInstalled(activity, "com.sina.weibo")) {
            T.showShort(activity, "微博客户端未安装");
        } else {
            if (contentType == 8) {
                prepareShareImageFile(10002);
            } else {
                openWeiboShare();
            }
        }
    }

    /**
     * isSharing is set before branching, so it is set on all three paths.
     */
    public void shareToQzone() {
        activity.isSharing = true;
        if (contentType == 8) {
            prepareShareImageFile(10001);
        } else if (this.audioUrl != null) {
            shareToQqAudio();
        } else {
            shareToQqWebpage();
        }
    }

    /**
     * 10001 and 10002 are this class's own codes for QZone and Weibo, while 0 and 1 are passed
     * straight through as the WeChat scene. Any other value shares nothing and tracks nothing.
     */
    public void shareByChannel(int channel) {
        if (channel == 10001) { //QZone
            shareToQzone();
        } else if (channel == 10002) { //Weibo
            shareToWeibo();
        } else if (channel == 0 || channel == 1) { //Weixin
            shareToWeixinScene(channel);
        }

        if (channel == SendMessageToWX.Req.WXSceneSession) {
            EventTracker.trackShare("微信好友", title + "_" + contentType, getContentTypeName(), earnedAmount, statsCategory, statsLabel, sourceId);
        } else if (channel == SendMessageToWX.Req.WXSceneTimeline) {
            EventTracker.trackShare("微信朋友圈", title + "_" + contentType, getContentTypeName(), earnedAmount, statsCategory, statsLabel, sourceId);
        } else if (channel == 10002) {
            EventTracker.trackShare("微博", title + "_" + contentType, getContentTypeName(), earnedAmount, statsCategory, statsLabel, sourceId);
        } else if (channel == 10001) {
            EventTracker.trackShare("QQ", title + "_" + contentType, getContentTypeName(), earnedAmount, statsCategory, statsLabel, sourceId);
        }
    }

    /**
     * Types 3, 5 and 10 are tracked as "课程" and type 4 as "直播"; any other type uses sourceName, or
     * "" when it is empty.
     */
    private String getContentTypeName() {
        String typeName = "";
        if (contentType == 3 || contentType == 5 || contentType == 10) {
            typeName = "课程";
        } else if (contentType == 4) {
            typeName = "直播";
        } else {
            if (EmptyUtils.isNotEmpty(sourceName)) {
                typeName = sourceName;
            }
        }
        return typeName;
    }

    /**
     * Maps contentType to a URL built from the UserSession prefixes. With courseId 42, type 10
     * with shareMode "a" gives videosUrl + "42?mode=a", and type 14 with playId 7 gives
     * freePlayerUrl + "album&id=42&playId=7". Types with no branch return null.
     */
    private String buildShareUrl() {
        String url = null;
        if (contentType == 1) {//短课
            url = UserSession.shortCourseUrl + courseId;
        } else if (contentType == 2) {//主线课
            url = UserSession.albumsUrl + courseId;
        } else if (contentType == 3) {//直播
            url = UserSession.livesUrl + courseId;
        } else if (contentType == 4) {//直播间
            url = UserSession.liveRoomUrl + courseId;
        } else if (contentType == 5) {//专栏
            url = UserSession.projectsUrl + courseId + "/0";
        } else if (contentType == 9) {//网页
            url = webUrl;
        } else if (contentType == 10) {// 录播课
            if (TextUtils.isEmpty(shareMode)) {
                url = UserSession.videosUrl + courseId;
            } else {
                url = UserSession.videosUrl + courseId + "?mode=" + shareMode;
            }
        } else if (contentType == 11) {// 短音频
            url = UserSession.shortAudioUrl + courseId;
        } else if (contentType == 12) {// 分享邀请
            url = UserSession.inviteUrl + "?hash=" + shareHash + "&type=" + shareType + "&mode=" + shareMode;
        } else if (contentType == 13) {// 短视频
            url = UserSession.shortVideoUrl + courseId;
        }else if (contentType == 14) {// 定制化
            url = UserSession.freePlayerUrl + "album&id=" + courseId + "&playId=" + playId;
        }
        return url;
    }

    /**
     * Runs off the UI thread because Glide's get() blocks until the image is loaded. Success sends
     * what 2 with the channel in arg1; any exception sends what 3, which shows the failure
     * message.
     */
    private void prepareShareImageFile(final int channel) {
        prepareCommonPopUp();
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    Message message = shareHandler.obtainMessage();
                    message.what = 2;
                    message.arg1 = channel;
                    if (EmptyUtils.isEmpty(shareBitmap) && EmptyUtils.isNotEmpty(imageUrl)) {
                        shareBitmap = Glide.with(activity).asBitmap()
                                .load(imageUrl).submit().get();
                    }
                    // 限制图片大小，保存为jpeg
                    byte[] bitmapData = BitmapUtils.bmpToByteArray(shareBitmap, false, 1024 * 1024 * 10);
                    // Decoding the size-limited bytes gives the bitmap that is both written to the
                    // file and handed to WeChat.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapData, 0, bitmapData.length);
                    FileOutputStream fileOut = new FileOutputStream(cacheFile);
                    try {
                        // JPEG at quality 85 into cacheFile; the stream is closed even if compress
                        // throws.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fileOut);
                    } finally {
                        fileOut.close();
                    }
                    // QQ and Weibo read the image from the file path, while WeChat takes the
                    // in-memory bitmap.
                    if (channel == 10001) {
                        message.obj = cacheFile.getAbsolutePath();
                    } else if (channel == 10002) {// 微博分享的是图片路径
                        message.obj = cacheFile.getAbsolutePath();
                    } else if (channel == 0 || channel == 1) {
                        message.obj = bitmap;
                    }
                    shareHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    shareHandler.sendEmptyMessage(3);
                }
                return null;
            }
        }.execute();
    }

    /**
     * Sends what 1 with the WeChat scene in arg1 and the thumbnail bytes in obj; handleMessage
     * passes both to shareWebpageToWeixin.
     */
    private void prepareWeixinThumb(final int scene) {
        prepareCommonPopUp();
        new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                try {
                    Message message = shareHandler.obtainMessage();
                    message.what = 1;
                    message.arg1 = scene;
                    Bitmap bitmap = Glide.with(activity).asBitmap()
                            .load(toThumbnailUrl(imageUrl)).submit(100, 100).get();
                    // The thumbnail is requested at 100x100 and limited to 32 KB, the size WeChat
                    // accepts for thumbData. If loading throws, a message without thumbnail is sent.
                    message.obj = BitmapUtils.bmpToByteArray(bitmap, true, 32 * 1024);
                    shareHandler.sendMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                    shareHandler.sendMessage(shareHandler.obtainMessage(1, scene, 0, null));
                }
                return null;
            }
        }.execute();
    }

    /**
     * Sends the bitmap as a WeChat image message with a half-size thumbnail. A missing WeChat app
     * ends the flow and closes the loading popup.
     */
    public void shareImageToWeixin(int wxScene, Bitmap bitmap) {
        if (!wxApi.isWXAppInstalled()) {
            T.showShort(activity, "微信客户端未安装");
            activity.commonPopUp.dismiss();
            return;
        }
        // The invite upload is fired before the request is sent, whether or not the user completes
        // the share in WeChat.
        if (!TextUtils.isEmpty(shareHash) || shareJson != null) {// 统计邀请
            uploadShareInvite();
        }
        dismissDialog();
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // A 1080x1920 image gets a 540x960 thumbnail, compressed to fit within 32 KB.
        byte[] imageData = BitmapUtils.bmpToByteArray(Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, true), false, 32 * 1024);
        if (imageData != null && imageData.length > 0) {
            msg.thumbData = imageData;
        } else {
            // If the scaled thumbnail yields no bytes, the launcher icon encoded as PNG is used
            // instead.
            Bitmap shareBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            ByteArrayOutputStream dataBos = new ByteArrayOutputStream();
            shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, dataBos);
            msg.thumbData = dataBos.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeUniqueName("img");
        req.message = msg;
        req.scene = wxScene;
        wxApi.sendReq(req);
        activity.commonPopUp.dismiss();
        wxApi.handleIntent(activity.getIntent(), new WXEntryActivity());
    }

    /**
     * Builds a web-page message from buildShareUrl, the title and the description, with the
     * prepared thumbnail or the launcher icon. It shares the installed check and invite upload of
     * the image path.
     */
    private void shareWebpageToWeixin(int wxSceneSession, byte[] bitmapData) {
        if (!wxApi.isWXAppInstalled()) {
            T.showShort(activity, "微信客户端未安装");
            activity.commonPopUp.dismiss();
            return;
        }
        if (!TextUtils.isEmpty(shareHash) || shareJson != null) {// 统计邀请
            uploadShareInvite();
        }
        dismissDialog();
        String url = buildShareUrl();
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = getShareDescription();
        // bitmapData is null if the conversion returned null or the thumbnail failed to load.
        if (bitmapData != null) {
            msg.thumbData = bitmapData;
        } else {
            Bitmap shareBitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher);
            ByteArrayOutputStream dataBos = new ByteArrayOutputStream();
            shareBitmap.compress(Bitmap.CompressFormat.PNG, 100, dataBos);
            msg.thumbData = dataBos.toByteArray();
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = makeUniqueName("webpage");
        req.message = msg;
        req.scene = wxSceneSession;
        wxApi.sendReq(req);
        activity.commonPopUp.dismiss();
        wxApi.handleIntent(activity.getIntent(), new WXEntryActivity());
    }

    /**
     * shareJson takes precedence; otherwise the JSON is built from the item, course, live and
     * shareType fields. Any exception, including a failing put, is printed and the upload is
     * skipped.
     */
    private void uploadShareInvite() {
        PostShareInviteCallbackData data = new PostShareInviteCallbackData();
        try {
            if (shareJson != null) {
                data.jsonObject = shareJson;
            } else {
                JSONObject json = new JSONObject();
                // With courseId 42 and itemId 7 the JSON holds albumId 7 and courseId 42; a live
                // share with liveIndex 2 adds index 2 and liveId 7.
                if (courseId >= 0) {
                    json.put("albumId", itemId);
                    json.put("courseId", courseId);
                }
                if (liveIndex >= 0) {
                    json.put("index", liveIndex);
                    json.put("liveId", itemId);
                }
                // JSONObject.put with a null value removes the key, so shareType is left out when
                // it was never set.
                json.put("shareType", shareType);
                data.jsonObject = json;
            }
            ApiClient.getInstance().shareCallback(data, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the default in the field, so every later share reuses it without checking again.
     */
    private String getShareDescription() {
        if (EmptyUtils.isEmpty(description)) {
            description = "示例课堂 - 年轻人的成长加速器";
        }
        return description;
    }

    /**
     * QQ page share with req_type 1; the image goes as a thumbnail URL, not a local file.
     */
    private void shareToQqWebpage() {
        Bundle params = new Bundle();
        String url = buildShareUrl();
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("summary", getShareDescription());
        params.putString("targetUrl", url);
        params.putString("imageUrl", toThumbnailUrl(imageUrl));
        params.putString("appName", "示例课堂");
        params.putInt("cflag", 0);
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        tencent.a(this.activity, params, this.activity.baseUiListener);
    }

    /**
     * Same fields as the page share, plus audio_url and req_type 2.
     */
    private void shareToQqAudio() {
        Bundle params = new Bundle();
        String url = buildShareUrl();
        params.putInt("req_type", 2);
        params.putString("title", title);
        params.putString("summary", getShareDescription());
        params.putString("targetUrl", url);
        params.putString("imageUrl", toThumbnailUrl(imageUrl));
        params.putString("audio_url", audioUrl);
        params.putString("appName", "示例课堂");
        params.putInt("cflag", 0);
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        tencent.a(this.activity, params, this.activity.baseUiListener);
    }

    /**
     * Passes the untransformed imageUrl, unlike the QQ paths, which use the thumbnail form.
     */
    private void openWeiboShare() {
        String url = buildShareUrl();
        Intent intent = new Intent(activity, WBShareActivity.class);
        intent.putExtra("action_url", url);
        intent.putExtra("img_url", imageUrl);
        intent.putExtra("title", title);
        intent.putExtra("type", contentType);
        intent.putExtra("desc", getShareDescription());
        activity.startActivity(intent);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                shareWebpageToWeixin(msg.arg1, (byte[]) msg.obj);
                break;
            case 2:
                int channel = msg.arg1;
                if (channel == 10001) { // qzone
                    String path = (String) msg.obj;
                    Bundle params = new Bundle();
                    // Image shares to QQ use req_type 5 with the local file path instead of a
                    // target URL.
                    params.putInt("req_type", 5);
                    params.putString("imageLocalUrl", path);
                    params.putString("appName", "示例课堂");
                    params.putInt("cflag", 0);
                    Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
                    tencent.a(activity, params, activity.baseUiListener);
                } else if (channel == 10002) { // weibo
                    String imgPath = (String) msg.obj;
                    Intent intent = new Intent(activity, WBShareActivity.class);
                    intent.putExtra("img_url", imgPath);
                    intent.putExtra("img_text", title);
                    intent.putExtra("type", contentType);
                    activity.startActivity(intent);
                } else if (channel == 0 || channel == 1) { //Weixin
                    Bitmap imgBitmap = (Bitmap) msg.obj;
                    // A null bitmap skips the WeChat send; the loading popup is still closed
                    // below.
                    if (imgBitmap != null) {
                        shareImageToWeixin(channel, imgBitmap);
                    }
                }
                // Closed for every channel, even though shareImageToWeixin may already have closed
                // it.
                activity.commonPopUp.dismiss();
                break;
            case 3:
                T.showShort(activity, "分享失败");
                activity.commonPopUp.dismiss();
                break;
        }
    }

}
