/*
 * Shows an order's price, lets the user pick a coupon and WeChat or Alipay, and starts the
 * payment. onCreate reads the order and item from the Intent extras; the order's own amount
 * overrides the passed price when it is positive. A coupon picked in SelectCouponsActivity comes
 * back through onActivityResult, and updateAmount redraws the figures from it. Pressing pay runs
 * requestPrepay, whose listener only stores the response and posts a Message to handler.
 * handleMessage then opens PayingActivity and finishes, or shows the error, and the paying flag
 * blocks a second request until the first fails or the screen resumes.
 */
package com.welrovex.jdxksuper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetCouponsData;
import com.welrovex.jdxksuper.net.data.OrdersPrepayData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.util.CommonUtils;

import org.json.JSONObject;

/**
 * The pay screen of an order: the item, its price, a coupon to pick and the pay method (WeChat or
 * Alipay). "立即支付" asks the server to prepare the payment and hands it to PayingActivity, which
 * runs the payment app and waits for the server to confirm it.
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, MessageCallback {

    /**
     * Request code for SelectCouponsActivity; onActivityResult acts only on results that carry it.
     */
    private static final int REQUEST_COUPON = 301;
    /**
     * Message codes posted by the prepay listener and dispatched in handleMessage.
     */
    private static final int MSG_PREPAY_OK = 1;
    private static final int MSG_PREPAY_FAILED = 2;

    /**
     * Carries the network result to handleMessage, so the views are updated there rather than
     * inside the listener.
     */
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);

    private OrdersUnionData.OrdersUnionResponse order;
    private String itemType;
    private long itemId;
    /**
     * Price before any coupon, in cents; replaced by order.amount when that is positive.
     */
    private int itemPrice;
    private String title;
    private String teacherName;
    /**
     * startPayActivity puts neither albumType nor groupon, so from there they stay null and false;
     * both are only forwarded to PayingActivity.
     */
    private String albumType;
    private boolean groupon;

    /**
     * Either "WECHAT" or "ALIPAY", sent as payType in the prepay body; WeChat is the default.
     */
    private String payType = "WECHAT";
    /**
     * Index of the chosen coupon in the coupon list, or -1 when none is chosen; it is passed back
     * to SelectCouponsActivity as the current pick.
     */
    private int selectPos = -1;
    private GetCouponsData.GetCouponsResponse.Coupon coupon;
    /**
     * Set by the prepay listener just before MSG_PREPAY_OK is posted, and read in handleMessage
     * for its payInfo.
     */
    private OrdersPrepayData.OrdersPrepayResponse prepay;

    private TextView couponText;
    private TextView totalText;
    private ImageView wechatCheck;
    private ImageView alipayCheck;
    /**
     * True from the moment a prepay request is sent until it fails or onResume runs again;
     * requestPrepay returns early while it is set.
     */
    private boolean paying;

    /**
     * Opens the pay screen for an order just created; price is the item's price in cents.
     */
    public static void startPayActivity(Activity activity, OrdersUnionData.OrdersUnionResponse order, int price,
                                        long itemId, String title, String itemType, String author) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("order", order);
        intent.putExtra("itemType", itemType);
        // Stored as an int here; onCreate also accepts other Number types under this key.
        intent.putExtra("itemPrice", price);
        intent.putExtra("itemId", itemId);
        intent.putExtra("title", title);
        intent.putExtra("teacherName", author);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        Intent intent = getIntent();
        order = (OrdersUnionData.OrdersUnionResponse) intent.getSerializableExtra("order");
        itemType = intent.getStringExtra("itemType");
        itemId = intent.getLongExtra("itemId", 0);
        // The callers put the price as int, long or double (cents).
        Object price = intent.getExtras() == null ? null : intent.getExtras().get("itemPrice");
        // Any Number is narrowed to int cents, e.g. a double 1990.0 becomes 1990; a missing or
        // non-numeric extra gives 0.
        itemPrice = price instanceof Number ? ((Number) price).intValue() : 0;
        title = intent.getStringExtra("title");
        teacherName = intent.getStringExtra("teacherName");
        albumType = intent.getStringExtra("albumType");
        groupon = intent.getBooleanExtra("groupon", false);
        // Nothing on this screen can work without an order, since the coupons, the amount and
        // orderId all come from it.
        if (order == null) {
            T.showShort(this, "订单信息有误");
            finish();
            return;
        }
        if (order.amount > 0) {
            // The order's amount is what the server asks for, e.g. the group price.
            itemPrice = order.amount;
        }

        findViewById(R.id.title_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.ap_title)).setText(title);
        TextView teacher = (TextView) findViewById(R.id.ap_teacher);
        if (EmptyUtils.isEmpty(teacherName)) {
            teacher.setVisibility(View.GONE);
        } else {
            teacher.setText("讲师：" + teacherName);
        }
        ((TextView) findViewById(R.id.ap_price)).setText("¥" + CommonUtils.centsToYuan((double) itemPrice));
        couponText = (TextView) findViewById(R.id.ap_coupon_text);
        totalText = (TextView) findViewById(R.id.ap_total);
        wechatCheck = (ImageView) findViewById(R.id.ap_wechat_check);
        alipayCheck = (ImageView) findViewById(R.id.ap_alipay_check);
        findViewById(R.id.ap_coupon_layout).setOnClickListener(this);
        findViewById(R.id.ap_wechat_layout).setOnClickListener(this);
        findViewById(R.id.ap_alipay_layout).setOnClickListener(this);
        findViewById(R.id.ap_pay).setOnClickListener(this);
        // Both calls must come after the views above are found, since they write into the check
        // images and the coupon and total texts.
        updatePayType();
        updateAmount();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the payment screens: a new payment may be started.
        paying = false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_left) {
            finish();
        } else if (id == R.id.ap_coupon_layout) {
            // The coupon list opens only when the order has at least one coupon, usable or not.
            if (couponCount(order.availableCoupons) + couponCount(order.unavailableCoupons) > 0) {
                SelectCouponsActivity.actionToSelectCouponActivity(this, REQUEST_COUPON, selectPos, order);
            }
        } else if (id == R.id.ap_wechat_layout) {
            payType = "WECHAT";
            updatePayType();
        } else if (id == R.id.ap_alipay_layout) {
            payType = "ALIPAY";
            updatePayType();
        } else if (id == R.id.ap_pay) {
            requestPrepay();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COUPON && resultCode == RESULT_OK && data != null) {
            selectPos = data.getIntExtra("selectPos", -1);
            // The coupon object is read only when a position was chosen; -1 clears the pick.
            coupon = selectPos >= 0 ? (GetCouponsData.GetCouponsResponse.Coupon) data.getSerializableExtra("data") : null;
            // Only a coupon the order can use counts; unavailable ones follow the available ones.
            if (selectPos >= couponCount(order.availableCoupons)) {
                // E.g. with 3 available coupons, positions 0 to 2 are kept, while position 3 or
                // higher, an unavailable coupon, clears the pick.
                selectPos = -1;
                coupon = null;
            }
            updateAmount();
        }
    }

    /**
     * Treats a null array as empty, so callers need no null check.
     */
    private static int couponCount(GetCouponsData.GetCouponsResponse.Coupon[] coupons) {
        return coupons == null ? 0 : coupons.length;
    }

    private void updatePayType() {
        boolean wechat = "WECHAT".equals(payType);
        // Exactly one of the two check images shows as selected, driven by payType alone.
        wechatCheck.setImageResource(wechat ? R.drawable.choice_light_select : R.drawable.choice_gray_disselect);
        alipayCheck.setImageResource(wechat ? R.drawable.choice_gray_disselect : R.drawable.choice_light_select);
    }

    /**
     * The price after the chosen coupon, in cents.
     */
    private int payAmount() {
        // Without a coupon the full item price is paid.
        if (coupon == null) {
            return itemPrice;
        }
        // Integer division truncates the result, e.g. 1999 × 85 / 100 = 1699.
        if ("PERCENT_DISCOUNT".equals(coupon.type)) {
            // amount is in tenths of the full price, e.g. 85 pays 85 %.
            return itemPrice * coupon.amount / 100;
        }
        // Any other coupon type subtracts a fixed amount in cents, floored at zero: a price of
        // 1990 with a 3000 coupon pays 0.
        return Math.max(0, itemPrice - coupon.amount);
    }

    private void updateAmount() {
        // The coupon text shows the saving when a coupon is chosen, otherwise how many coupons can
        // be used, otherwise that none can.
        int available = couponCount(order.availableCoupons);
        if (coupon != null) {
            // The saving is the full price minus the paid amount, so it works for both coupon
            // types.
            couponText.setText("-¥" + CommonUtils.centsToYuan((double) (itemPrice - payAmount())));
        } else if (available > 0) {
            couponText.setText(available + "张可用");
        } else {
            couponText.setText("暂无可用");
        }
        totalText.setText("实付：¥" + CommonUtils.centsToYuan((double) payAmount()));
    }

    private void requestPrepay() {
        // Ignores taps while an earlier prepay request is still pending.
        if (paying) {
            return;
        }
        paying = true;
        OrdersPrepayData data = new OrdersPrepayData();
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", order.orderId);
            json.put("payType", payType);
            if (coupon != null) {
                // The coupon id is sent only when a coupon is chosen.
                json.put("couponId", coupon.id);
            }
            data.jsonObject = json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // handleMessage dismisses the loading popup on either outcome.
        commonPopUp.showLoading();
        addJsonRequest(ApiClient.getInstance().ordersPrepay(data, new BaseRequest.BaseResponseListener<OrdersPrepayData.OrdersPrepayResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int statusCode, String errorMsg, BaseResponse<OrdersPrepayData.OrdersPrepayResponse> response) {
                Message message = handler.obtainMessage();
                // Success needs a zero status and a data body; otherwise message.obj carries the
                // server's message, or a default text when that is empty.
                if (statusCode == 0 && response != null && response.data != null) {
                    prepay = response.data;
                    message.what = MSG_PREPAY_OK;
                } else {
                    message.what = MSG_PREPAY_FAILED;
                    message.obj = EmptyUtils.isNotEmpty(errorMsg) ? errorMsg : "支付失败，请重试";
                }
                handler.sendMessage(message);
            }
        }));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PREPAY_OK: {
                commonPopUp.dismiss();
                // PayingActivity gets the prepay info, the order and pay type, and the item
                // details; price is the amount after the coupon.
                Intent intent = new Intent(this, PayingActivity.class);
                intent.putExtra("paystate", 1);
                intent.putExtra("json", prepay.payInfo);
                // Built from the item type and id, e.g. type "ALBUM" with id 42 gives "ALBUM_42",
                // with "_GROUPON" appended for a group order.
                intent.putExtra("key", itemType + "_" + itemId + (groupon ? "_GROUPON" : ""));
                intent.putExtra("orderId", order.orderId);
                intent.putExtra("payType", payType);
                intent.putExtra("title", title);
                intent.putExtra("teacherName", teacherName);
                intent.putExtra("price", payAmount());
                intent.putExtra("itemType", itemType);
                intent.putExtra("itemId", itemId);
                intent.putExtra("albumType", albumType);
                intent.putExtra("isPresent", false);
                intent.putExtra("groupon", groupon);
                startActivity(intent);
                // This screen finishes, so going back from PayingActivity does not return to it.
                finish();
                break;
            }
            case MSG_PREPAY_FAILED:
                // Clearing paying lets the user press pay again after a failure.
                paying = false;
                commonPopUp.dismiss();
                T.showShort(this, (String) msg.obj);
                break;
            default:
                break;
        }
    }
}
