/*
 * Shows a web page inside the app with a JavaScript bridge, and carries out what the page asks for
 * through that bridge: sharing, showing a share button and opening an order. onCreate reads the
 * url, optional headers and title from the Intent, wires the title bar, sets up and loads the
 * WebView in createPlayerWindow, and registers a broadcast receiver in animatePointCountIn. An
 * order request from the page becomes a network call whose callback stores the response and sends
 * message 103 or 104 to the activity handler, and handleMessage then either grants access to a
 * free item or opens PayActivity. Share calls keep the page's JBCallback in shareCallback, which a
 * later share-success broadcast may apply. The static instance field points at this activity from
 * onStart until onDestroy.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.JSONHelper;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.ShareContentObj;
import com.welrovex.jdxksuper.callback.JsLayoutBridge;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.callback.MessageCallback2;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.ImageSaver;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.jsbridge.JsBridge;
import com.welrovex.jdxksuper.jsbridge.module.JBCallback;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.OrdersUnionByOrderIdData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.receiver.SupportBroadcastReceiver;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.Logger;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.widget.CustomWebview;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonBrowseActivity extends BaseActivity implements View.OnClickListener, MessageCallback, JsLayoutBridge, MessageCallback2, SupportBroadcastReceiver.BroadcastListener {
    /**
     * Set in onStart and cleared in onDestroy, so it is null whenever no browser screen is between
     * those two points.
     */
    public static CommonBrowseActivity instance;
    private CustomWebview webView;
    private ImageView rightButton, leftButton;
    private ProgressBar progressBar;
    private JsBridge jsBridge;
    private String url;
    private TextView titleView;
    private ImageView rightShareButton;
    /**
     * Extra HTTP headers from the Intent; null when the three-argument starter was used, in which
     * case the page loads without them.
     */
    private HashMap<String, String> headerMap;
    /**
     * Replaced by every bridge share call, so only the most recent caller's callback can be
     * applied when a share-success broadcast arrives.
     */
    private JBCallback shareCallback;

    /**
     * The fields from here to extInfo hold the last order request parsed by openOrderPage;
     * animatePointCountToEdge builds its request body from them and handleMessage reads groupon
     * and albumType when opening PayActivity.
     */
    private boolean groupon;
    private long itemId;
    private String itemType;
    /**
     * Set by injectShareContent; when non-null, the share icon is shown and a click on it opens
     * the share panel with this content.
     */
    private ShareContentObj shareContent;
    private long orderId;
    /**
     * Written by both request callbacks before they send message 103, so handleMessage case 103
     * reads the response of the request that just succeeded.
     */
    private OrdersUnionData.OrdersUnionResponse orderResponse;
    /**
     * Both order request callbacks send their outcome here as message 103 or 104, which
     * handleMessage switches on.
     */
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    private SupportBroadcastReceiver receiver;
    private boolean isPresent = false;
    private String albumType;
    private JSONObject extInfo;

    public static void startCommonBrowseActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, CommonBrowseActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * HashMap is Serializable, so the headers travel as a serializable extra and are cast back to
     * a HashMap in onCreate.
     */
    public static void startCommonBrowseActivity(Context context, String url, String title, HashMap<String, String> headerMap) {
        Intent intent = new Intent(context, CommonBrowseActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("headerMap", headerMap);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView so the window format is already set when
        // the content view is attached.
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_browser);
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // Unchecked cast of the serializable extra; yields null when no "headerMap" extra was put.
        headerMap = (HashMap<String, String>) intent.getSerializableExtra("headerMap");
        String title = intent.getStringExtra("title");

        webView = (CustomWebview) findViewById(R.id.browserview);
        titleView = (TextView) findViewById(R.id.browser_title);
        titleView.setText(title);
        leftButton = (ImageView) findViewById(R.id.title_left);
        leftButton.setOnClickListener(this);
        rightButton = (ImageView) findViewById(R.id.title_right);
        rightButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.ab_progressbar);
        rightShareButton = (ImageView) findViewById(R.id.title_right_iv);

        // Must run after url, headerMap and the views are read, because createPlayerWindow loads
        // the url at its end; the receiver is registered after that.
        createPlayerWindow();
        animatePointCountIn();
    }

    private void createPlayerWindow() {
        // The bridge is created before the clients below because onReceivedTitle and onJsPrompt
        // both call it.
        jsBridge = JsBridge.loadModule();
        CommonUtils.initWebSettings(webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // The bridge script is injected again on every title the page reports, so each
                // newly loaded page that reports a title gets the bridge.
                jsBridge.injectJs(webView);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Progress 100 hides the bar; any lower value, such as 40, makes it visible if it
                // was hidden and sets it to 40.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }

            @Override
            public boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
                Logger.log("onJsPrompt===" + message + "====" + EmptyUtils.isEmpty(jsPromptResult));
                // Prompts the bridge claims return true so the default prompt handling is skipped;
                // any other prompt falls through to the superclass.
                if (jsBridge.callJsPrompt(message, jsPromptResult)) {
                    return true;
                }
                return super.onJsPrompt(webView, url, message, defaultValue, jsPromptResult);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
            }
        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Only image hits are handled and the long click is consumed; for any other hit
                // type false is returned so the view's usual long-click handling goes on.
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    String url = result.getExtra();
                    // A data URI such as "data:image/png;base64,xyz" splits on commas into two
                    // parts, and part one, "xyz", is passed as raw base64 with a null url;
                    // anything else is saved from its url.
                    if (url.contains("base64") && url.split(",").length > 1) {
                        ImageSaver saver = new ImageSaver(CommonBrowseActivity.this, null);
                        saver.setBase64Data(url.split(",")[1]);
                        saver.save();
                    } else {
                        ImageSaver saver = new ImageSaver(CommonBrowseActivity.this, url);
                        saver.save();
                    }
                    return true;
                }
                return false;
            }
        });

        // Cookies are set for the page url before it loads so the first request carries them; with
        // no stored login the values are an empty token and uid -1.
        CookieManager.getInstance().setCookie(url, "accesstoken=" + PreferenceHelper.getInstance().getString("last_login", "token", ""));
        CookieManager.getInstance().setCookie(url, "accessuid=" + PreferenceHelper.getInstance().getLong("last_login", "uid", -1L));
        // Headers are sent only when the map is non-empty, and each branch passes the same
        // arguments to the analytics helper's loadUrl2.
        if (EmptyUtils.isEmpty(headerMap)) {
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        } else {
            webView.loadUrl(url, headerMap);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url, headerMap);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Assigned in onStart rather than onCreate, so the field points at whichever browser
        // screen was started most recently.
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
    protected void onPause() {
        super.onPause();
        if (EmptyUtils.isNotEmpty(webView)) {
            webView.onPause();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView's own history and closes the screen only when there is no
        // page left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown order: clear the keep-screen-on flag, unregister the receiver, release the
        // image saver, clean and release the bridge, destroy the WebView, then drop the static
        // reference.
        super.onDestroy();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        schedulePointCountHide();
        ImageSaver.release();
        if (EmptyUtils.isNotEmpty(jsBridge)) {
            jsBridge.clean();
            jsBridge.release();
        }
        CommonUtils.destroyWebView(webView);
        instance = null;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Left button closes the screen, the right button reloads the page, and the share icon
        // opens the share panel; every click is passed to the analytics tracker after the switch.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.title_right:
                cancelPointCountHide();
                break;
            case R.id.title_right_iv:
                if (EmptyUtils.isNotEmpty(shareContent)) {
                    ShareHelper helper;
                    // With a share image the helper gets content type 8 and that image; without
                    // one it gets type 9, the thumbnail url and the link as web url; the bridge
                    // share methods below build the helper the same way.
                    if (EmptyUtils.isNotEmpty(shareContent.shareImg)) {
                        helper = new ShareHelper(this, 8, shareContent.shareImg,
                                shareContent.title, -1, shareContent.desc, "", "");
                    } else {
                        helper = new ShareHelper(this, 9, shareContent.imgUrl,
                                shareContent.title, -1, shareContent.desc, "", "");
                        helper.setWebUrl(shareContent.link);
                    }
                    helper.show();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * The receiver object is created once and reused; it listens for user change, share success
     * and purchase refresh actions, with this activity as its listener.
     */
    private void animatePointCountIn() {
        if (receiver == null)
            receiver = new SupportBroadcastReceiver();
        receiver.setListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovex.jdxk.changeuser");
        filter.addAction("com.welrovex.jdxk.sharesuccess");
        filter.addAction("com.welrovex.jdxk.refreshbought");
        registerReceiver(receiver, filter);
    }

    /**
     * Called from onDestroy to unregister the receiver registered in animatePointCountIn.
     */
    private void schedulePointCountHide() {
        if (receiver != null)
            unregisterReceiver(receiver);
    }

    private void cancelPointCountHide() {
        // Reloads only after the base activity reports it has been created and the WebView exists;
        // used by the right title button and by the user-change and refresh broadcasts.
        if (isCreated && EmptyUtils.isNotEmpty(webView)) {
            webView.reload();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with a null intent or arriving before isCreated is set are ignored; action
        // names are matched case-insensitively.
        if (EmptyUtils.isEmpty(intent) || !isCreated)
            return;
        String action = intent.getAction();
        if ("com.welrovex.jdxk.changeuser".equalsIgnoreCase(action)) {
            cancelPointCountHide();
        } else if ("com.welrovex.jdxk.sharesuccess".equalsIgnoreCase(action)) {
            // The stored page callback runs only when the static ShareHelper.contentType is 9, the
            // value passed for link shares in this class.
            if (EmptyUtils.isNotEmpty(shareCallback)
                    && ShareHelper.contentType == 9) {
                shareCallback.apply();
            }
        } else if ("com.welrovex.jdxk.refreshbought".equalsIgnoreCase(action)) {
            cancelPointCountHide();
        }
    }

    @Override
    public void shareWXToFriend(String param, JBCallback callback) {
        shareCallback = callback;
        ShareContentObj shareContent = JSONHelper.parseObject(param, ShareContentObj.class);
        if (EmptyUtils.isNotEmpty(shareContent)) {
            ShareHelper helper;
            if (EmptyUtils.isNotEmpty(shareContent.shareImg)) {
                helper = new ShareHelper(this, 8, shareContent.shareImg,
                        shareContent.title, -1, shareContent.desc, "", "");
            } else {
                helper = new ShareHelper(this, 9, shareContent.imgUrl,
                        shareContent.title, -1, shareContent.desc, "", "");
                helper.setWebUrl(shareContent.link);
            }
            helper.shareByChannel(0);
        }
    }

    @Override
    public void shareWXToTimeLine(String param, JBCallback callback) {
        shareCallback = callback;
        ShareContentObj shareContent = JSONHelper.parseObject(param, ShareContentObj.class);
        if (EmptyUtils.isNotEmpty(shareContent)) {
            ShareHelper helper;
            if (EmptyUtils.isNotEmpty(shareContent.shareImg)) {
                helper = new ShareHelper(this, 8, shareContent.shareImg,
                        shareContent.title, -1, shareContent.desc, "", "");
            } else {
                helper = new ShareHelper(this, 9, shareContent.imgUrl,
                        shareContent.title, -1, shareContent.desc, "", "");
                helper.setWebUrl(shareContent.link);
            }
            helper.shareByChannel(1);
        }
    }

    @Override
    public void shareToPlatform(String type, String param, JBCallback callback) {
        shareCallback = callback;
        ShareContentObj shareContent = JSONHelper.parseObject(param, ShareContentObj.class);
        if (EmptyUtils.isNotEmpty(shareContent)) {
            ShareHelper helper;
            if (EmptyUtils.isNotEmpty(shareContent.shareImg)) {
                helper = new ShareHelper(this, 8, shareContent.shareImg,
                        shareContent.title, -1, shareContent.desc, "", "");
            } else {
                helper = new ShareHelper(this, 9, shareContent.imgUrl,
                        shareContent.title, -1, shareContent.desc, "", "");
                helper.setWebUrl(shareContent.link);
            }
            if ("QQ".equalsIgnoreCase(type)) {
                helper.shareByChannel(10001);
            } else if ("WEIBO".equalsIgnoreCase(type)) {
                helper.shareByChannel(10002);
            }
        }
    }

    @Override
    public void openSharePage(String param, JBCallback callback) {
        shareCallback = callback;
        ShareContentObj shareContent = JSONHelper.parseObject(param, ShareContentObj.class);
        if (EmptyUtils.isNotEmpty(shareContent)) {
            ShareHelper helper;
            if (EmptyUtils.isNotEmpty(shareContent.shareImg)) {
                helper = new ShareHelper(this, 8, shareContent.shareImg,
                        shareContent.title, -1, shareContent.desc, "", "");
            } else {
                helper = new ShareHelper(this, 9, shareContent.imgUrl,
                        shareContent.title, -1, shareContent.desc, "", "");
                helper.setWebUrl(shareContent.link);
            }
            helper.show();
        }
    }

    @Override
    public void injectShareInvite(String title, String content, String shareUrl, String imgUrl, String extra) {

    }

    @Override
    public void injectShareContent(String shareContent) {
        // A non-null parse shows the share icon in place of the reload button and attaches its
        // click listener; otherwise the reload button comes back and the stored content is
        // whatever the parse returned.
        this.shareContent = JSONHelper.parseObject(shareContent, ShareContentObj.class);
        if (EmptyUtils.isNotEmpty(this.shareContent)) {
            rightShareButton.setVisibility(View.VISIBLE);
            rightButton.setVisibility(View.GONE);
            rightShareButton.setOnClickListener(this);
        } else {
            rightShareButton.setVisibility(View.GONE);
            rightButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void openOrderPage(String orderMsg) {
        // If orderMsg is not valid JSON the constructor throws before any field is assigned, so
        // the previous order fields stay as they were.
        JSONObject object = null;
        try {
            object = new JSONObject(orderMsg);
            itemType = object.optString("itemType");
            itemId = object.optLong("itemId", -1);
            orderId = object.optLong("orderId", -1);
            groupon = object.optBoolean("groupon", false);
            isPresent = object.optBoolean("isPresent", false);
            albumType = object.optString("albumType", "");
            extInfo = object.optJSONObject("extInfo");
            // An existing orderId takes priority: for {"orderId":5,"itemId":7} the order is
            // fetched by id, only itemId 7 creates a new order, and when neither is positive no
            // request is made.
            if (orderId > 0) {
                animatePointCountOut();
            } else if (itemId > 0) {
                animatePointCountToEdge();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void animatePointCountOut() {
        // The cancelable loading popup stays up until handleMessage dismisses it on message 103 or
        // 104.
        commonPopUp.showLoadingCancelable(true);
        OrdersUnionByOrderIdData unionData = new OrdersUnionByOrderIdData();
        unionData.orderId = orderId;
        addRequest(ApiClient.getInstance().getOrderUnion(unionData, new BaseRequest.BaseResponseListener<OrdersUnionData.OrdersUnionResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int errorcode, String message, BaseResponse<OrdersUnionData.OrdersUnionResponse> response) {
                // Success needs both error code 0 and non-null data; otherwise the server message
                // rides along as msg.obj with message 104, whose handler only dismisses the popup.
                if (errorcode == 0 && response.data != null) {
                    orderResponse = response.data;
                    handler.sendEmptyMessage(103);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.obj = message;
                    msg.what = 104;
                    handler.sendMessage(msg);
                }
            }
        }));
    }

    private void animatePointCountToEdge() {
        commonPopUp.showLoadingCancelable(true);
        OrdersUnionData orderData = new OrdersUnionData();
        try {
            // itemId, itemType and isPresent are always sent; extInfo only when present; groupon
            // is sent as 0 only when true and left out when false.
            JSONObject object = new JSONObject();
            object.put("itemId", itemId);
            object.put("itemType", itemType);
            object.put("isPresent", isPresent);
            if (EmptyUtils.isNotEmpty(extInfo)) {
                object.put("extInfo", extInfo);
            }
            if (groupon) {
                object.put("groupon", 0);
            }
            orderData.jsonObject = object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        addJsonRequest(ApiClient.getInstance().ordersUnion(orderData, new BaseRequest.BaseResponseListener<OrdersUnionData.OrdersUnionResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int errorcode, String message, BaseResponse<OrdersUnionData.OrdersUnionResponse> response) {
                // Same outcome handling as the order-id request: store the data and send 103, or
                // send 104 with the server message.
                if (errorcode == 0 && response.data != null) {
                    orderResponse = response.data;
                    handler.sendEmptyMessage(103);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.obj = message;
                    msg.what = 104;
                    handler.sendMessage(msg);
                }
            }
        }));
    }

    @Override
    public int[] getMinMargins() {
        int margin1 = 0;
        int margin4 = CommonUtils.dp2px(60.0F);
        // Returns a pair of margins, zero and 60dp converted to pixels by CommonUtils.dp2px.
        return new int[]{margin1, margin4};
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 103:
                // A free item is unlocked locally under the key itemType_itemId, for example
                // "album_12" for itemType "album" and itemId 12, then saved and tracked as a
                // purchase; a paid item opens PayActivity with the whole order and its fields.
                if (orderResponse.isFree) {
                    AccessManager.getInstance().addAccess(orderResponse.itemType + "_" + orderResponse.itemId);
                    AccessManager.getInstance().save();
                    CommonUtils.trackBuyCourse(orderResponse.itemType, orderResponse.title);
                } else {
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("order", orderResponse);
                    intent.putExtra("itemType", orderResponse.itemType);
                    intent.putExtra("itemPrice", orderResponse.amount);
                    intent.putExtra("itemId", orderResponse.itemId);
                    intent.putExtra("title", orderResponse.title);
                    // albumType is passed on only when openOrderPage received a non-empty value;
                    // teacherName is always sent as an empty string.
                    if (EmptyUtils.isNotEmpty(albumType)) {
                        intent.putExtra("albumType", albumType);
                    }
                    intent.putExtra("teacherName", "");
                    intent.putExtra("groupon", groupon);
                    startActivity(intent);
                }
                // The loading popup is dismissed after either branch, once the free unlock or the
                // pay screen launch has been done.
                commonPopUp.dismiss();
                break;
            case 104:
                commonPopUp.dismiss();
                break;
        }
    }
}
