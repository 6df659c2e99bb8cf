/*
 * Runs a course payment through WeChat or Alipay, then polls the server for the order status and
 * switches between the paying, failed, success and finish layouts. payState is set from intent
 * extras, from the payment SDK result and from the static onSuccess and onFailed hooks. Those
 * hooks act on whichever instance is currently started, so code outside the activity can push a
 * result in. The Alipay thread and each status response turn their outcome into a message code
 * sent to handler, and handleMessage reacts to it. retryCount counts the polls, and any negative
 * value stops polling altogether.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.PayResult;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetOrdersStatusData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

public class PayingActivity extends BaseActivity implements View.OnClickListener, MessageCallback {
    /**
     * statusData is the request body for the status poll. statusResponse keeps the last successful
     * poll reply, and the groupon button logic reads its grouponId.
     */
    private GetOrdersStatusData statusData;
    private GetOrdersStatusData.GetOrderStatusResponse statusResponse;

    /**
     * The handler is given this activity, the MessageCallback whose handleMessage interprets every
     * code sent below.
     */
    private final Handler handler = new GlobalHandlers.ActivityHandler(this);
    private ImageView loadingView;
    private LinearLayout successLayout;//支付成功layout
    private RelativeLayout failedLayout;//支付失败layout

    private RelativeLayout payingLayout;//loading layout
    private RelativeLayout finishLayout;//完成确定layout

    private Button studyButton;//学习按钮
    private Button cancelButton;
    private Button finishButton;//完成按钮
    private Button backButton;

    private TextView successText;
    private TextView remindText;
    private TextView successDescText;
    private ImageView successImage;
    private TextView contactView;//联系客服
    private ImageView backView;
    private TextView titleText;//标题

    private String orderId;
    private String itemType;
    private String albumType;
    private long itemId;
    private boolean isGroupon;
    private boolean isPresent;//是否是购买赠送的专辑
    private String title;
    private String teacherName;
    private double price;
    /**
     * Values seen here: 1 means payment in progress and is the default; 0 means the SDK or the
     * user reported success that the server has not yet confirmed; -1 means failed; -2 means close
     * at once; 2 means the server confirmed the payment.
     */
    private int payState;
    private String payType;

    private TextView failedText;//失败提示文字

    private BaseRequest request;
    /**
     * Becomes true on the first onResume while paying, so the next onResume (back from the payment
     * app) can show finishLayout.
     */
    private boolean resumed3 = false;
    /**
     * Each poll response adds 1. Setting it to -100 makes createPlayerWindow return early, so any
     * delayed poll is dropped. The "keep waiting" dialog button resets it to 0.
     */
    private int retryCount = 0;//查询计数，达到10次时弹出对话框

    /**
     * Set in onStart and cleared in onDestroy; checkToFinish, onFailed and onSuccess all do
     * nothing and return false while it is null.
     */
    private static PayingActivity instance;
    private AlertDialog dialog;

    /**
     * Closes the current instance. Returns true only if one was registered.
     */
    public static boolean checkToFinish() {
        if(instance != null) {
            instance.finish();
            return true;
        }
        return false;
    }

    /**
     * Sets payState to -1, hides the back arrow and the contact link, and shows only the failed
     * layout. backButton is relabelled, but its click (bt_back) just finishes the activity.
     */
    public static boolean onFailed() {
        if(instance == null) {
            return false;
        }
        instance.payState = -1;
        instance.backView.setVisibility(View.GONE);
        instance.contactView.setVisibility(View.GONE);
        instance.failedLayout.setVisibility(View.VISIBLE);
        instance.payingLayout.setVisibility(View.GONE);
        instance.finishLayout.setVisibility(View.GONE);
        instance.titleText.setText("支付失败");
        instance.backButton.setText("重新支付");
        return true;
    }

    /**
     * Sets payState to 0, not 2: the SDK result is not trusted alone. The spinner layout is shown
     * and code 104 starts the server poll that can later confirm success.
     */
    public static boolean onSuccess() {
        if(instance == null) {
            return false;
        }
        instance.payState = 0;
        instance.backView.setVisibility(View.GONE);
        instance.contactView.setVisibility(View.GONE);
        instance.payingLayout.setVisibility(View.VISIBLE);
        instance.successLayout.setVisibility(View.GONE);
        instance.finishLayout.setVisibility(View.GONE);
        instance.handler.sendEmptyMessage(104);
        return true;
    }

    /**
     * Message codes: 101 server success, 102 server failure, 103 poll again, 104 start spinner and
     * first poll, 106 server cancel, 108 close, 201 payment SDK result string.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 108:
                finish();
                break;
            case 101:
                // payState 2 is the only state in which onBackPressed lets the hardware back key
                // close the screen.
                payState = 2;
                AccessManager.getInstance().onPaySuccess();
                CommonUtils.trackBuyCourse(itemType, title);
                payingLayout.setVisibility(View.GONE);
                failedLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                titleText.setText("支付成功");
                // For a groupon order whose server reply carries a positive grouponId, the study
                // button is relabelled. Its listener then opens the groupon page instead of the
                // course.
                if(isGroupon && statusResponse != null) {
                    if(statusResponse.grouponId > 0) {
                        studyButton.setText("查看详情");
                    }
                }
                break;
            case 102:
                onFailed();
                break;
            case 106:
                onFailed();
                break;
            case 103:
                // Code 103 repeats the poll without restarting the spinner animation that 104
                // started.
                createPlayerWindow();
                break;
            case 104:
                Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(this, R.anim.progress_pay);
                hyperspaceJumpAnimation.setInterpolator(new LinearInterpolator());// 设置插入器
                loadingView.startAnimation(hyperspaceJumpAnimation);
                createPlayerWindow();
                break;
            case 201:
                // msg.obj is the raw result string that payWithAlipay got from PayTask.pay.
                PayResult payResult = new PayResult((String)msg.obj);
                payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                    onSuccess();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    //处理中
                    finishLayout.setVisibility(View.GONE);
                    // Only the spinner is shown here. No poll is queued in this branch.
                    loadingView.setVisibility(View.VISIBLE);
                } else if (TextUtils.equals(resultStatus, "6001")) {
                    //取消
                    finish();
                } else {
                    // 其他状态码代表支付失败
                    onFailed();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        loadingView = (ImageView) findViewById(R.id.loading);
        successLayout = (LinearLayout) findViewById(R.id.layout_success);
        failedLayout = (RelativeLayout) findViewById(R.id.layout_failed);
        payingLayout = (RelativeLayout) findViewById(R.id.layout_paying);
        finishLayout = (RelativeLayout) findViewById(R.id.layout_finish);
        successText = (TextView) findViewById(R.id.text_success);
        remindText = (TextView) findViewById(R.id.apr_tv_remind);
        successDescText = (TextView) findViewById(R.id.text_success_desc);
        successImage = (ImageView) findViewById(R.id.image_success);

        backView = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.text_title);
        remindText.setOnClickListener(this);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Setting retryCount to -100 makes any 103 still queued in the handler a no-op
                // once the screen is closing.
                if(request!=null) {
                    request.cancelRequest();
                }
                retryCount = -100;
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        contactView = (TextView) findViewById(R.id.contact);
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if(request!=null) {
                    request.cancelRequest();
                }
                // Stops polling before handing the order details to FeedbackActivity with feedtype
                // 0. The same extras are sent by the dialog's contact button.
                retryCount = -100;
                Intent intent = new Intent(PayingActivity.this, FeedbackActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("price", CommonUtils.centsToYuan(price));
                intent.putExtra("teacherName", teacherName);
                intent.putExtra("orderId", orderId);
                intent.putExtra("payType", payType);
                intent.putExtra("feedtype", 0);
                startActivity(intent);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        failedText = (TextView) findViewById(R.id.tv_failed);

        finishButton = (Button) findViewById(R.id.bt_finish);
        studyButton = (Button) findViewById(R.id.bt_study);
        studyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Three outcomes: open the groupon page, open the bought album in the audio or
                // standard study screen (presented albums excluded), or just close.
                if(isGroupon && statusResponse!=null && statusResponse.grouponId > 0) {
                    CommonBrowseActivity.startCommonBrowseActivity(PayingActivity.this, UserSession.appBaseUrl+"groupon?grouponId="
                            +statusResponse.grouponId, "");
                }
                else if(itemType.equals("ALBUM") && isPresent == false) {
                    String albumType = PayingActivity.this.albumType;
                    if ("AUDIO".equals(albumType)) {
                        StudyAudioActivity.startStudyAudioActivity(PayingActivity.this, itemId);
                    } else {
                        StudyActivity.startStudyActivity(PayingActivity.this, 0, itemId, false);
                    }
                }
                else {
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cancelButton = (Button) findViewById(R.id.bt_cancle);
        backButton = (Button) findViewById(R.id.bt_back);
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        Intent intent = getIntent();
        // A missing extra defaults to 1, which means start a payment.
        payState = intent.getIntExtra("paystate", 1);
        if (payState == 0) {
            onSuccess();
        } else if (payState == -1) {
            onFailed();
        } else if(payState == -2) {
            finish();
        } else if(payState == 1) {
            // Only this branch reads the order extras. price arrives as an int and is kept as a
            // double for centsToYuan.
            String json = intent.getStringExtra("json");
            String key = intent.getStringExtra("key");
            orderId = intent.getStringExtra("orderId");
            payType = intent.getStringExtra("payType");
            title = intent.getStringExtra("title");
            teacherName = intent.getStringExtra("teacherName");
            price = intent.getIntExtra("price", 0);
            itemType = intent.getStringExtra("itemType");
            itemId = intent.getLongExtra("itemId", -1);
            albumType = intent.getStringExtra("albumType");
            isPresent = intent.getBooleanExtra("isPresent",false);
            isGroupon = intent.getBooleanExtra("groupon", false);
            // payType chooses the SDK. Any other value starts no payment and leaves the screen as
            // laid out.
            if("WECHAT".equals(payType)) {
                AccessManager.getInstance().payWithWechat(json, key, this);
            }
            else if("ALIPAY".equals(payType)) {
                payWithAlipay(json, key);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Same dispatch as onCreate, but for paystate 1 only json, key, orderId and payType are
        // re-read. title, price, itemType and the rest keep the values read in onCreate.
        payState = intent.getIntExtra("paystate", 1);
        if (payState == 0) {
            onSuccess();
        }
        else if (payState == -1) {
            onFailed();
        }
        else if(payState == -2) {
            finish();
        }
        else if(payState == 1) {
            String json = intent.getStringExtra("json");
            String key = intent.getStringExtra("key");
            orderId = intent.getStringExtra("orderId");
            payType = intent.getStringExtra("payType");
            if("WECHAT".equals(payType)) {
                AccessManager.getInstance().payWithWechat(json, key, this);
            }
            else if("ALIPAY".equals(payType)) {
                payWithAlipay(json, key);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here rather than in onCreate, so the static hooks reach this instance from
        // onStart on.
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Example: when launched with paystate 1, the first onResume only sets resumed3. After the
        // user leaves for the payment app and returns, the second onResume shows finishLayout,
        // where bt_finish or bt_cancle decides. Any other payState clears the flag.
        if(payState == 1) {
            if(resumed3) {
                finishLayout.setVisibility(View.VISIBLE);
            }
            resumed3 = true;
        }
        else {
            resumed3 = false;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_back:
                MobclickAgent.onEvent(this, "Purchase_pay_again");
                this.finish();
                break;
            case R.id.bt_finish:
                // The user's confirmation is treated like an SDK success: payState becomes 0 and
                // server polling starts.
                onSuccess();
                break;
            case R.id.bt_cancle:
                MobclickAgent.onEvent(this, "Purchase_pay_cancle");
                this.finish();
                break;
            case R.id.bt_study:
                finish();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Polls the order status. Trace: retryCount starts at 0. Each response adds 1, and a pending
     * status or an error schedules 103 after 2000 ms. After the tenth response retryCount is 10,
     * so the next call shows the dialog instead of polling. "Keep waiting" resets the count to 0
     * for ten more polls.
     */
    private void createPlayerWindow() {
        if (retryCount < 0 ) {
            return;
        } else if(retryCount == 10) {
            backView.setVisibility(View.GONE);
            contactView.setVisibility(View.GONE);
            // The dialog is built once and shown again on later visits to this branch.
            if(dialog == null) {
                animatePointCountIn();
            } else {
                dialog.show();
            }
            return;
        }
        // The back arrow and contact link stay available while polling, so the user can leave a
        // payment that never settles.
        backView.setVisibility(View.VISIBLE);
        contactView.setVisibility(View.VISIBLE);
        if(request != null) {
            request.retry();
            return;
        }
        statusData = new GetOrdersStatusData();
        statusData.orderId = orderId;
        ApiClient.getInstance().getOrdersStatus(statusData,
            new BaseRequest.BaseResponseListener<GetOrdersStatusData.GetOrderStatusResponse>() {
                @Override
                public void onResponse(BaseRequestData request, int resultCode, String errorMessage,
                                       BaseResponse<GetOrdersStatusData.GetOrderStatusResponse> response) {
                    retryCount++;
                    // Any reply other than PAY_SUCCESS, PAY_FAILED or PAY_CANCEL, including an
                    // unknown status or a non-zero resultCode, is treated as still pending and
                    // retried.
                    if (resultCode == 0 && response.data != null) {
                        statusResponse = response.data;
                        if (response.data.status.equals("PAY_SUCCESS")) {
                            handler.sendEmptyMessage(101);
                        } else if (response.data.status.equals("PAY_FAILED")) {
                            handler.sendEmptyMessage(102);
                        } else if (response.data.status.equals("PAY_CANCEL")) {
                            handler.sendEmptyMessage(106);
                        } else {
                            handler.sendEmptyMessageDelayed(103, 2000);
                        }
                    } else {
                        handler.sendEmptyMessageDelayed(103, 2000);
                    }
                }
            });
    }

    /**
     * 支付宝支付
     *
     * @param orderInfo 订单信息
     */
    private void payWithAlipay(final String orderInfo, String key) {
        // The key is handed to AccessManager before the SDK call. PayTask.pay blocks until the
        // Alipay flow ends, so it runs on a new thread. Its result goes back through the handler
        // as code 201 so the UI work in handleMessage runs there.
        AccessManager.getInstance().setPayKey(key);
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PayingActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo, true);
                Log.e("tag", result);
                Message url = new Message();
                url.what = 201;
                url.obj = result;
                handler.sendMessage(url);
            }
        };
        // 在子线程中调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void onBackPressed() {
        // In every state except a server-confirmed success the back key is swallowed, leaving only
        // the on-screen controls.
        if(payState == 2) {
            finish();
        }
    }

    // 显示无法确认支付结果的对话框
    private void animatePointCountIn() {
        // Builds the non-cancelable prompt shown after ten unresolved polls. Its first button
        // resumes polling from zero; its second stops polling and opens feedback.
        LayoutInflater inflater = LayoutInflater.from(this);
        View promptView = inflater.inflate(R.layout.exercise_promt_dialog, null);
        TextView messageView = (TextView) promptView.findViewById(R.id.message);
        TextView sureButton = (TextView) promptView.findViewById(R.id.sure);
        sureButton.setText("继续等待");
        TextView cancleButton = (TextView) promptView.findViewById(R.id.cancle);
        cancleButton.setText("联系客服");
        dialog = new AlertDialog.Builder(this).create();

        dialog.setCancelable(false);
        dialog.show();

        promptView.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                retryCount = 0;
                createPlayerWindow();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        promptView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                retryCount = -100;
                Intent intent = new Intent(PayingActivity.this, FeedbackActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("price", CommonUtils.centsToYuan(price));
                intent.putExtra("teacherName", teacherName);
                intent.putExtra("orderId", orderId);
                intent.putExtra("payType", payType);
                intent.putExtra("feedtype", 0);
                startActivity(intent);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The inflated view replaces the dialog's content after show(). The window width then
        // comes from dialog_width, with a transparent background.
        dialog.setContentView(promptView);
        messageView.setText("暂时无法确认支付结果，联系客服反馈此问题。");
        Window window = dialog.getWindow();
        WindowManager.LayoutParams paramsdia = window.getAttributes();
        paramsdia.width = (int)(getResources().getDimension(R.dimen.dialog_width));
        window.setAttributes(paramsdia);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

}
