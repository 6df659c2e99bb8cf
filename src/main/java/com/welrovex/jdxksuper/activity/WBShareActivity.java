/*
 * Shares content to Weibo through the Weibo SDK and closes itself when the share ends. onCreate
 * reads the share extras and registers with the SDK; if the Weibo app is installed, it waits 200
 * ms, shows loading, then either decodes a local image file (type 8) and shares it with img_text,
 * or downloads img_url in the background. A downloaded image reaches handleMessage as bytes, and
 * the share text there is built from the title, description and action URL. The SDK's result comes
 * back through onActivityResult and ends in onComplete, onCancel or onError, each of which
 * finishes the activity.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welrovex.jdxkcompoents.utils.BitmapUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers.ActivityHandler;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.bumptech.glide.Glide;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBShareActivity extends BaseActivity implements MessageCallback, WbShareCallback {
    private final Handler handler = new ActivityHandler(this);
    private String actionUrl;
    private String imageUrl;
    private String imageText;
    private String shareTitle;
    private String shareDesc;
    private int shareType;

    public static final String REDIRECT_URL = "https://api.weibo.com/";
    public static final String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read"
            + ",friendships_groups_write,statuses_to_me_read,follow_app_official_microblog," + "invitation_write";
    private IWBAPI weiboShareApi;

    @Override
    public void handleMessage(Message msg) {
        // The background download in createPlayerWindow sends these messages; obj holds its
        // compressed image bytes, which are decoded back into a bitmap for sharing.
        byte[] param = (byte[]) msg.obj;
        final Bitmap bitmap1 = BitmapFactory.decodeByteArray(param, 0, param.length);
        shareImageAndText(bitmap1, "#" + shareTitle + "#" + shareDesc + " @示例账号 点击学习 " + actionUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        actionUrl = intent.getStringExtra("action_url");
        imageUrl = intent.getStringExtra("img_url");
        imageText = intent.getStringExtra("img_text");
        shareTitle = intent.getStringExtra("title");
        shareDesc = intent.getStringExtra("desc");
        shareType = intent.getIntExtra("type", -1);

        AuthInfo mAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", REDIRECT_URL, SCOPE);
        weiboShareApi = WBAPIFactory.createWBAPI(this);
        weiboShareApi.registerApp(this, mAuthInfo);
        weiboShareApi.setLoggerEnable(true);

        // Without the Weibo app there is nothing to hand the message to, so the screen closes
        // after a notice.
        if (!weiboShareApi.isWBAppInstalled()) {
            T.showShort(this, "请安装微博客户端");
            finish();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showLoading();
                    if (shareType == 8) {
                        Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
                        shareImageAndText(bitmap, imageText);
                    } else {
                        createPlayerWindow();
                    }
                }
            }, 200);
        }

    }

    @Override
    public void onCancel() {
        finish();

    }

    @Override
    public void onComplete() {
        // Other parts of the app learn of the success through ShareHelper's broadcast before this
        // screen closes.
        ShareHelper.sendShareSuccessBroadcast();
        T.showShort(this, "分享成功");
        finish();
    }

    @Override
    public void onError(UiError e) {
        PreferenceHelper.init(this);
        T.showShort(this, "分享失败");
        finish();
    }

    /**
     * 发送图文消息到微博，唤起微博分享界面。
     */
    private void shareImageAndText(Bitmap bmp, String text) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = text;
        weiboMessage.textObject = textObject;
        ImageObject imageObject = new ImageObject();
        imageObject.setImageData(bmp);
        weiboMessage.imageObject = imageObject;
        weiboShareApi.shareMessage(weiboMessage, true);
    }

    private void createPlayerWindow() {
        new com.common.async.task.BackgroundTask() {
            @Override
            protected Object doInBackground() {
                Void result = loadImage();
                return result;
            }

            protected Void loadImage() {
                try {
                    // Blocks the background thread until Glide delivers a 300 x 300 bitmap; the
                    // bytes then go through the handler so that sharing happens on the handler's
                    // thread rather than here.
                    Bitmap bitmap = Glide.with(WBShareActivity.this).asBitmap().load(imageUrl).submit(300, 300).get();
                    Message msg = handler.obtainMessage();
                    msg.obj = BitmapUtils.bmpToByteArray(bitmap, true, 32 * 1024);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Without the picture nothing is shared: report it and close, as a failed
                    // share does.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onError(null);
                        }
                    });
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据
        weiboShareApi.doResultIntent(data, this);
    }

    public void showLoading() {
        commonPopUp.showLoading();
    }

}
