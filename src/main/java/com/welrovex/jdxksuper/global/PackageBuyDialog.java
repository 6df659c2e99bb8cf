/*
 * Builds a bottom sheet for buying a package. It lists the contents, shows the current and
 * original prices and an optional tip, and offers buy and close buttons. Buy shows the host
 * activity's loading popup and sends an order request for itemType PACKAGE. The network callback
 * stores the order and posts a message through the handler. handleMessage then closes the loading
 * popup and takes one of three paths: it grants a free order locally, opens PayActivity for a paid
 * one, or shows the error text.
 */
package com.welrovex.jdxksuper.global;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.PayActivity;
import com.welrovex.jdxksuper.activity.RecommendActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetAlbumDetailData;
import com.welrovex.jdxksuper.net.data.GetLiveDetailData;
import com.welrovex.jdxksuper.net.data.GetRecommendDetailData;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.util.CommonUtils;

import org.json.JSONObject;

/**
 * The buy sheet of a package linked from a recommendation: what the package holds (its albums,
 * videos and lives), its price and original price, and a buy button. Buying creates the package
 * order: a free order is granted at once, a paid one goes on to the pay screen.
 */
public class PackageBuyDialog implements MessageCallback {

    /**
     * Codes carried from the order callback to handleMessage.
     */
    private static final int MSG_ORDER_OK = 1, MSG_ORDER_FAILED = 2;

    private final RecommendActivity activity;
    private final GetRecommendDetailData.RecommendDetailResponse recommendDetail;
    /**
     * A mix of album, video and live detail objects. Anything else is skipped when rows are built.
     */
    private final Object[] items;
    private final int currentPrice;
    private final int originalPrice;
    private final String tip;
    /**
     * Order responses are passed through this handler and come back in handleMessage rather than
     * being handled inside the network callback.
     */
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    private AlertDialog dialog;
    /**
     * Set by the order callback just before MSG_ORDER_OK is sent. handleMessage reads it only for
     * that message.
     */
    private OrdersUnionData.OrdersUnionResponse order;

    /**
     * items are the package's contents (album, video or live details); prices are in cents; tip
     * is a line shown above the button when not empty.
     */
    public PackageBuyDialog(RecommendActivity activity, GetRecommendDetailData.RecommendDetailResponse recommendDetail,
                            Object[] items, int currentPrice, int originalPrice, String tip) {
        this.activity = activity;
        this.recommendDetail = recommendDetail;
        this.items = items;
        this.currentPrice = currentPrice;
        this.originalPrice = originalPrice;
        this.tip = tip;
    }

    public void show() {
        View view = View.inflate(activity, R.layout.dialog_package_buy, null);
        ((TextView) view.findViewById(R.id.dpb_tv_title)).setText(recommendDetail.title);
        LinearLayout itemsLayout = (LinearLayout) view.findViewById(R.id.dpb_ll_items);
        // When itemName returns null the item gets no row, so unknown types leave no blank lines.
        for (Object item : items) {
            String name = itemName(item);
            if (name == null) {
                continue;
            }
            TextView row = (TextView) View.inflate(activity, R.layout.item_package_buy, null);
            row.setText(name);
            itemsLayout.addView(row);
        }
        TextView priceText = (TextView) view.findViewById(R.id.dpb_tv_price);
        // A price of 0 or less shows the free label instead of an amount.
        priceText.setText(currentPrice > 0 ? "¥" + CommonUtils.centsToYuan(currentPrice) : "免费");
        TextView originalPriceText = (TextView) view.findViewById(R.id.dpb_tv_original_price);
        // The original price appears only when it is higher than the current one. For example,
        // 9900 against 4900 cents is shown struck through, while 4900 against 4900 is hidden.
        if (originalPrice > currentPrice) {
            originalPriceText.setText("¥" + CommonUtils.centsToYuan(originalPrice));
            // setFlags replaces every paint flag, so anti-aliasing is set again along with the
            // strike-through.
            originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            originalPriceText.setVisibility(View.VISIBLE);
        } else {
            originalPriceText.setVisibility(View.GONE);
        }
        TextView tipText = (TextView) view.findViewById(R.id.dpb_tv_tip);
        tipText.setText(tip);
        // A null or empty tip hides the line completely.
        tipText.setVisibility(TextUtils.isEmpty(tip) ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.dpb_tv_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createOrder();
            }
        });
        view.findViewById(R.id.dpb_tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        if (window != null) {
            // Removing the decor padding lets the sheet reach both screen edges.
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setWindowAnimations(R.style.dialogTran);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = Gravity.BOTTOM;
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Each type gets a label with a type prefix. A null item fails every instanceof check and so
     * also returns null.
     */
    private static String itemName(Object item) {
        if (item instanceof GetAlbumDetailData.AlbumDetailResponse) {
            return "课程 · " + ((GetAlbumDetailData.AlbumDetailResponse) item).title;
        } else if (item instanceof GetVideoDetailData.VideoDetail) {
            return "视频 · " + ((GetVideoDetailData.VideoDetail) item).title;
        } else if (item instanceof GetLiveDetailData.LiveDetail) {
            return "直播 · " + ((GetLiveDetailData.LiveDetail) item).title;
        }
        return null;
    }

    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Each tap shows the loading popup and sends a new order request. If building the JSON body
     * throws, the trace is printed and the request is still sent without jsonObject set.
     */
    private void createOrder() {
        activity.commonPopUp.showLoading();
        OrdersUnionData requestData = new OrdersUnionData();
        try {
            JSONObject json = new JSONObject();
            json.put("itemId", recommendDetail.itemId);
            json.put("itemType", "PACKAGE");
            requestData.jsonObject = json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.addJsonRequest(ApiClient.getInstance().ordersUnion(requestData,
                new BaseRequest.BaseResponseListener<OrdersUnionData.OrdersUnionResponse>() {
                    @Override
                    public void onResponse(BaseRequestData request, int code, String msg,
                                           BaseResponse<OrdersUnionData.OrdersUnionResponse> response) {
                        Message message = handler.obtainMessage();
                        // Success needs both code 0 and non-null data. Otherwise the server
                        // message goes with the failure, or a fixed fallback text when that
                        // message is empty.
                        if (code == 0 && response.data != null) {
                            order = response.data;
                            message.what = MSG_ORDER_OK;
                        } else {
                            message.what = MSG_ORDER_FAILED;
                            message.obj = TextUtils.isEmpty(msg) ? "获取订单失败" : msg;
                        }
                        handler.sendMessage(message);
                    }
                }));
    }

    @Override
    public void handleMessage(Message msg) {
        // Closes the loading popup for every message, so it is hidden whichever outcome arrives.
        activity.commonPopUp.dismiss();
        if (msg.what == MSG_ORDER_OK) {
            dismiss();
            // A free order skips payment. Access is recorded locally under "PACKAGE_" plus the
            // item id and saved, the purchase is tracked, and a success toast is shown.
            if (order.isFree) {
                AccessManager.getInstance().addAccess("PACKAGE_" + recommendDetail.itemId);
                AccessManager.getInstance().save();
                CommonUtils.trackBuyCourse(order.itemType, order.title);
                T.showShort(activity, "报名成功");
            } else {
                Intent intent = new Intent(activity, PayActivity.class);
                intent.putExtra("order", order);
                intent.putExtra("itemType", order.itemType);
                // The price passed on is this dialog's currentPrice in cents, not a value taken
                // from the order.
                intent.putExtra("itemPrice", currentPrice);
                intent.putExtra("itemId", order.itemId);
                intent.putExtra("title", order.title);
                intent.putExtra("teacherName", order.author);
                activity.startActivity(intent);
            }
        } else if (msg.what == MSG_ORDER_FAILED) {
            // obj holds the message string set in the order callback.
            T.showShort(activity, (String) msg.obj);
        }
    }
}
