/*
 * Hosts the web page for one home tab and answers the calls the page makes through the JS bridge.
 * onAttach registers the tab with MainActivity as a bridge listener. onDestroy removes it along
 * with the share receiver, the bridge and the web view. Share calls go through createShareHelper,
 * which keeps the page's callback until the share-success broadcast fires it. openOrder sends an
 * order request whose reply returns through the handler, and handleMessage then grants a free
 * order or opens PayActivity. The order, albumType and groupon fields carry state from openOrder
 * to handleMessage.
 */
package com.welrovex.jdxksuper.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.JSONHelper;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.PayActivity;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.bean.ShareContentObj;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.jsbridge.JsBridge;
import com.welrovex.jdxksuper.jsbridge.module.JBCallback;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetIndexTabV4;
import com.welrovex.jdxksuper.net.data.OrdersUnionByOrderIdData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.receiver.SupportBroadcastReceiver;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.widget.CustomWebview;

import org.json.JSONObject;

/**
 * A home tab that shows a web page (tab type WEB_VIEW; the tab's "listBean" argument holds its
 * url). The page talks to the app through the JS bridge; its share and order calls reach
 * MainActivity, which hands them to this tab (MainActivity.MainBridgeListener). Only the tab that
 * is shown answers them. Back goes back in the page first.
 */
public class HomeWebFragment extends BaseFragment implements MainActivity.MainBridgeListener, MessageCallback,
        SupportBroadcastReceiver.BroadcastListener {

    /**
     * Outcomes of an order request, posted by the response listener and read in handleMessage.
     */
    private static final int MSG_ORDER_OK = 1, MSG_ORDER_FAILED = 2;

    /**
     * The order response listener only posts messages here; the reply is acted on in
     * handleMessage.
     */
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    private CustomWebview webView;
    private ProgressBar progressBar;
    private JsBridge jsBridge;
    private String url;
    /**
     * The page's callback from the latest share call that parsed; a later share call replaces it,
     * and it is cleared once the success broadcast fires it.
     */
    private JBCallback shareCallback;
    private SupportBroadcastReceiver receiver;
    /**
     * Set by a successful reply and read by handleMessage for MSG_ORDER_OK.
     */
    private OrdersUnionData.OrdersUnionResponse order;
    private String albumType;
    /**
     * groupon and albumType are taken from the page's request in openOrder and passed on to the
     * pay screen.
     */
    private boolean groupon;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // In any activity other than MainActivity the tab is never registered, so the page's share
        // and order calls never reach it.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).addMainBrigeListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_web, container, false);
        webView = (CustomWebview) view.findViewById(R.id.fhw_webview);
        progressBar = (ProgressBar) view.findViewById(R.id.fhw_progressbar);
        if (getArguments() != null) {
            // Without arguments or a listBean, url stays null and initWebView loads nothing.
            GetIndexTabV4.IndexTabV3Data.ListBean listBean = (GetIndexTabV4.IndexTabV3Data.ListBean) getArguments().getSerializable("listBean");
            if (listBean != null) {
                url = listBean.url;
            }
        }
        initWebView();
        receiver = new SupportBroadcastReceiver();
        receiver.setListener(this);
        // Listens for the share-success broadcast that onReceive turns into the page's callback;
        // onDestroy unregisters it.
        getActivity().registerReceiver(receiver, new IntentFilter("com.welrovex.jdxk.sharesuccess"));
        return view;
    }

    private void initWebView() {
        jsBridge = JsBridge.loadModule();
        CommonUtils.initWebSettings(webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The bridge script is injected whenever a page reports its title, so each page
                // the view moves to gets it.
                jsBridge.injectJs(view);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // The bridge answers the prompts it recognises; any other prompt goes to the
                // default handling.
                return jsBridge.callJsPrompt(message, result) || super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        webView.setWebViewClient(new WebViewClient());
        if (EmptyUtils.isNotEmpty(url)) {
            // The saved login token and uid are set as cookies on the page's url before it loads;
            // with no saved login, the defaults given in these calls are sent.
            CookieManager.getInstance().setCookie(url, "accesstoken=" + PreferenceHelper.getInstance().getString("last_login", "token", ""));
            CookieManager.getInstance().setCookie(url, "accessuid=" + PreferenceHelper.getInstance().getLong("last_login", "uid", -1L));
            webView.loadUrl(url);
        }
    }

    /**
     * Whether this tab is the one shown, so the page's calls are meant for it.
     */
    private boolean isShown() {
        // A tab counts as shown only when it is resumed, visible to the user and not hidden; every
        // share and order call checks this, so a tab in the background ignores them.
        return isResumed() && getUserVisibleHint() && !isHidden();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The tab unregisters from MainActivity first, so page calls stop reaching it before the
        // bridge and the web view are torn down.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).removeMainBrigeListener(this);
        }
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
        }
        // The bridge is cleaned and released before the web view is destroyed.
        if (jsBridge != null) {
            jsBridge.clean();
            jsBridge.release();
        }
        if (webView != null) {
            CommonUtils.destroyWebView(webView);
        }
        super.onDestroy();
    }

    @Override
    public boolean consumeBackPress() {
        // The page takes back only while this tab is shown and has history; returning false lets
        // the caller handle back instead.
        if (isShown() && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A share started by the page finished: the page hears of it.
        if ("com.welrovex.jdxk.sharesuccess".equals(intent.getAction()) && shareCallback != null) {
            // The callback fires once; clearing it keeps a later success broadcast from calling
            // this page again.
            shareCallback.apply();
            shareCallback = null;
        }
    }

    /**
     * A share helper for the page's share content, or null when the content can't be read.
     */
    private ShareHelper createShareHelper(String json, JBCallback callback) {
        // Returns null when the tab is not shown or the activity is not a BaseActivity; callers
        // then do nothing, and no callback is stored.
        if (!isShown() || !(getActivity() instanceof BaseActivity)) {
            return null;
        }
        ShareContentObj content = JSONHelper.parseObject(json, ShareContentObj.class);
        if (EmptyUtils.isEmpty(content)) {
            return null;
        }
        // The callback is stored only once the content parsed, before the share starts, so the
        // success broadcast can find it.
        shareCallback = callback;
        BaseActivity activity = (BaseActivity) getActivity();
        ShareHelper helper;
        // A non-empty shareImg picks the helper built on it with type 8; otherwise type 9 uses
        // imgUrl and also gets link as its web url.
        if (EmptyUtils.isNotEmpty(content.shareImg)) {
            helper = new ShareHelper(activity, 8, content.shareImg, content.title, -1, content.desc, "", "");
        } else {
            helper = new ShareHelper(activity, 9, content.imgUrl, content.title, -1, content.desc, "", "");
            helper.setWebUrl(content.link);
        }
        return helper;
    }

    @Override
    public void openSharePage2(String json, JBCallback callback) {
        ShareHelper helper = createShareHelper(json, callback);
        if (helper != null) {
            helper.show();
        }
    }

    @Override
    public void shareWXToFriend2(String json, JBCallback callback) {
        ShareHelper helper = createShareHelper(json, callback);
        if (helper != null) {
            helper.shareByChannel(0);
        }
    }

    @Override
    public void shareWXToTimeLine2(String json, JBCallback callback) {
        ShareHelper helper = createShareHelper(json, callback);
        if (helper != null) {
            helper.shareByChannel(1);
        }
    }

    @Override
    public void shareToPlatform2(String shareMedia, String json, JBCallback callback) {
        ShareHelper helper = createShareHelper(json, callback);
        if (helper == null) {
            return;
        }
        // shareMedia is matched ignoring case, so "qq" or "Weibo" also work; any other value
        // shares nothing, although the callback is already stored.
        if ("QQ".equalsIgnoreCase(shareMedia)) {
            helper.shareByChannel(10001);
        } else if ("WEIBO".equalsIgnoreCase(shareMedia)) {
            helper.shareByChannel(10002);
        }
    }

    /**
     * The tab has no share button of its own, so the page's share content is not kept.
     */
    @Override
    public void injectShareContent2(String json) {
    }

    @Override
    public void injectShareInvite2(String url, String bgImageUrl, String slogan, String title, String subTitle) {
    }

    /**
     * Creates the order the page asks for (orderMsg holds itemType and itemId, or the orderId of
     * an order the page made): free orders are granted, paid ones go to the pay screen.
     */
    @Override
    public void openOrder(String orderMsg) {
        // A hidden tab ignores the request, and a guest is sent to login without any request going
        // out.
        if (!isShown() || !(getActivity() instanceof BaseActivity)) {
            return;
        }
        final BaseActivity activity = (BaseActivity) getActivity();
        if (!UserSession.isLoggedIn()) {
            LoginFirstActivity.startLoginFirstActivity(activity, false, 1);
            return;
        }
        try {
            JSONObject object = new JSONObject(orderMsg);
            // Missing keys become -1, which the checks below treat as absent. orderId wins over
            // itemId, so {"orderId":12,"itemId":5} fetches order 12. With neither key, no request
            // is sent and no loading is shown.
            long orderId = object.optLong("orderId", -1);
            long itemId = object.optLong("itemId", -1);
            // These are kept in fields because handleMessage reads them only when the reply
            // arrives.
            groupon = object.optBoolean("groupon", false);
            albumType = object.optString("albumType", "");
            BaseRequest.BaseResponseListener<OrdersUnionData.OrdersUnionResponse> listener =
                    new BaseRequest.BaseResponseListener<OrdersUnionData.OrdersUnionResponse>() {
                        @Override
                        public void onResponse(BaseRequestData request, int code, String message,
                                               BaseResponse<OrdersUnionData.OrdersUnionResponse> response) {
                            Message msg = handler.obtainMessage();
                            // Success needs code 0 and a data body; otherwise the server message
                            // is shown, or a fixed fallback text when that message is empty.
                            if (code == 0 && response.data != null) {
                                order = response.data;
                                msg.what = MSG_ORDER_OK;
                            } else {
                                msg.what = MSG_ORDER_FAILED;
                                msg.obj = TextUtils.isEmpty(message) ? "获取订单失败" : message;
                            }
                            handler.sendMessage(msg);
                        }
                    };
            if (orderId > 0) {
                activity.commonPopUp.showLoading();
                OrdersUnionByOrderIdData data = new OrdersUnionByOrderIdData();
                data.orderId = orderId;
                addRequest(ApiClient.getInstance().getOrderUnion(data, listener));
            } else if (itemId > 0) {
                activity.commonPopUp.showLoading();
                // A new order's body copies itemId, itemType, isPresent and any extInfo object
                // from the page's message.
                JSONObject body = new JSONObject();
                body.put("itemId", itemId);
                body.put("itemType", object.optString("itemType"));
                body.put("isPresent", object.optBoolean("isPresent", false));
                if (object.optJSONObject("extInfo") != null) {
                    body.put("extInfo", object.optJSONObject("extInfo"));
                }
                // Only a groupon request adds the groupon key, with the value 0.
                if (groupon) {
                    body.put("groupon", 0);
                }
                OrdersUnionData data = new OrdersUnionData();
                data.jsonObject = body;
                addJsonRequest(ApiClient.getInstance().ordersUnion(data, listener));
            }
        } catch (Exception e) {
            // Malformed JSON from the page is only printed; the page gets no reply.
            e.printStackTrace();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Without a BaseActivity the reply is dropped, and the loading popup is not dismissed
        // here.
        if (!(getActivity() instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity) getActivity();
        // The loading popup from openOrder closes for both outcomes.
        activity.commonPopUp.dismiss();
        if (msg.what == MSG_ORDER_OK) {
            if (order.isFree) {
                // A free order grants access at once under the key itemType_itemId, so itemType
                // "course" and itemId 7 give "course_7", and the grant is saved.
                AccessManager.getInstance().addAccess(order.itemType + "_" + order.itemId);
                AccessManager.getInstance().save();
                CommonUtils.trackBuyCourse(order.itemType, order.title);
                T.showShort(activity, "报名成功");
            } else {
                // A paid order goes to PayActivity with the whole order and its main fields;
                // albumType is added only when the page sent one.
                Intent intent = new Intent(activity, PayActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("itemType", order.itemType);
                intent.putExtra("itemPrice", order.amount);
                intent.putExtra("itemId", order.itemId);
                intent.putExtra("title", order.title);
                if (EmptyUtils.isNotEmpty(albumType)) {
                    intent.putExtra("albumType", albumType);
                }
                intent.putExtra("teacherName", "");
                intent.putExtra("groupon", groupon);
                startActivity(intent);
            }
        } else if (msg.what == MSG_ORDER_FAILED) {
            T.showShort(activity, (String) msg.obj);
        }
    }
}
