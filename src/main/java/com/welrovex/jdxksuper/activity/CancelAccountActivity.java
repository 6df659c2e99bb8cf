/*
 * Walks the user through cancelling their account in three panels on one screen: an intro showing
 * the account, the cancellation agreement in a web view with an agree toggle, and a result panel.
 * Step two calls the unregister API only once the toggle is on. The API outcome is posted through
 * handler, and handleMessage either swaps to the result panel or shows the error. Once the result
 * panel is visible, the back arrow, the system back key and the finish button all set RESULT_OK
 * and call CommonUtils.logout instead of just closing.
 */
package com.welrovex.jdxksuper.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.BaseJsonRequestData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.smtt.sdk.WebView;

/**
 * 注销账户
 */
public class CancelAccountActivity extends BaseActivity implements MessageCallback{
    private TextView titleText;
    private ImageView backButton;
    /**
     * Built with this activity as its MessageCallback; the API listener in cancelAccount posts its
     * outcome through it.
     */
    private Handler handler = new GlobalHandlers.ActivityHandler(this);
    private LinearLayout indexLayout;//第一步
    private TextView accountText;//账户名
    private TextView stepOneButton;//第一步
    private LinearLayout agreementLayout;//注销说明
    private WebView webView;
    /**
     * Agreement toggle; step two proceeds only while this is true.
     */
    private boolean agreed=false;
    private LinearLayout agreeRow;
    private ImageView agreeIcon;
    private TextView stepTwoButton;//第二步
    private LinearLayout resultLayout;//注销完成
    private TextView finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_account);
        titleText = (TextView) findViewById(R.id.aca_tv_title);
        backButton = (ImageView) findViewById(R.id.aca_iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // After a successful cancellation, back logs out with RESULT_OK instead of
                // returning to an earlier step.
                if(resultLayout.getVisibility() == View.VISIBLE){
                    setResult(RESULT_OK);
                    CommonUtils.logout(CancelAccountActivity.this);
                }else{
                    finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        indexLayout = (LinearLayout) findViewById(R.id.aca_ll_index);
        accountText = (TextView) findViewById(R.id.aca_tv_account);
        // Shows the phone number from the last login if present; otherwise the stored name is
        // shown, labelled as a WeChat nickname.
        String account = PreferenceHelper.getInstance().getString("last_login","phone","");
        if(TextUtils.isEmpty(account)){
            account = PreferenceHelper.getInstance().getString("last_login","name","");
            accountText.setText("微信昵称："+account);
        }else{
            accountText.setText("手机号："+account);
        }

        stepOneButton = (TextView) findViewById(R.id.aca_tv_step_one);
        stepOneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // agreementLayout is assigned later in onCreate; this works because clicks only
                // arrive after onCreate has returned.
                indexLayout.setVisibility(View.GONE);
                agreementLayout.setVisibility(View.VISIBLE);
                titleText.setText("用户注销协议");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        agreementLayout = (LinearLayout) findViewById(R.id.aca_ll_agreement);
        webView = (WebView) findViewById(R.id.aca_web);
        // The agreement page loads up front, so it is ready when step one reveals it.
        CommonUtils.initWebSettings(webView);
        String url = "https://touch.example/app/agreement/logout";
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);

        agreeRow = (LinearLayout) findViewById(R.id.aca_ll_agree);
        agreeIcon = (ImageView) findViewById(R.id.aca_iv_agree);
        agreeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Each tap flips the state; the unchecked icon is dimmed to 0.38 alpha.
                agreed =!agreed;
                if(agreed){
                    agreeIcon.setImageResource(R.drawable.pay_check_true);
                    agreeIcon.setAlpha(1f);
                }else{
                    agreeIcon.setImageResource(R.drawable.pay_check_false);
                    agreeIcon.setAlpha(0.38f);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        stepTwoButton = (TextView) findViewById(R.id.aca_tv_step_two);
        stepTwoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Without agreement, only a reminder toast is shown and no request is sent.
                if(agreed) {
                    cancelAccount();
                }else{
                    T.showShort(CancelAccountActivity.this,"请先阅读《用户注销协议》");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        resultLayout = (LinearLayout) findViewById(R.id.aca_ll_result);
        finishButton = (TextView) findViewById(R.id.aca_tv_fine);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                setResult(RESULT_OK);
                CommonUtils.logout(CancelAccountActivity.this);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void cancelAccount(){
        // No body fields are set; only the result code of the response is checked.
        BaseJsonRequestData requestData = new BaseJsonRequestData() {
            @Override
            public Class<?> getResponseDataClass() {
                return BaseResponseData.class;
            }
        };
        ApiClient.getInstance().unregister(requestData, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int resultCode, String resultMsg, BaseResponse<BaseResponseData> resultData) {
                // Success sends code 0 and failure sends -1 with a message, leaving all view
                // changes to handleMessage.
                if(resultCode == 0){
                    handler.sendEmptyMessage(0);
                }else{
                    Message msg = handler.obtainMessage();
                    msg.what = -1;
                    // Falls back to a generic failure text when the server sends no message.
                    if(TextUtils.isEmpty(resultMsg)){
                        msg.obj = "注销失败";
                    }else{
                        msg.obj = resultMsg;
                    }
                    handler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Mirrors the back arrow: once cancelled, leaving means logging out.
        if(resultLayout.getVisibility() == View.VISIBLE){
            setResult(RESULT_OK);
            CommonUtils.logout(this);
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 0:
                // Success hides the agreement and shows the result panel, which switches both back
                // paths to logout.
                agreementLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.VISIBLE);
                break;

            case -1:
                T.showShort(this,(String)msg.obj);
                break;
        }
    }


}
