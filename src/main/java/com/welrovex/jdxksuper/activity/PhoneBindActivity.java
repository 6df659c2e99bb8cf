/*
 * Runs the SMS-code countdown and both network results through handler: each listener turns its
 * response into a Message, and handleMessage updates the views. After a code is sent, MSG_TICK
 * messages reschedule themselves once a second until secondsLeft reaches zero. The send button
 * stays disabled for that whole time. A successful bind stores the phone under "last_login" before
 * the result is set and the screen closes.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.BindPhoneData;
import com.welrovex.jdxksuper.net.data.DoLoginData;
import com.welrovex.jdxksuper.net.data.DoSendSMSData;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to the logged-in account: the phone, an SMS code the server sends to it
 * (sendSms, then a 60 s wait before another), and bind (bindPhone). On success the phone is stored
 * and the caller gets RESULT_OK with "bindPhone" true. The extra "mode" (1 = bind) goes with the
 * SMS request so the server knows what the code is for.
 */
public class PhoneBindActivity extends BaseActivity implements View.OnClickListener, MessageCallback {

    /**
     * Message codes shared by the two network listeners and the countdown.
     */
    private static final int MSG_SMS_SENT = 1;
    private static final int MSG_SMS_FAILED = 2;
    private static final int MSG_BOUND = 3;
    private static final int MSG_BIND_FAILED = 4;
    private static final int MSG_TICK = 5;
    /**
     * Length of the resend wait, counted down by one MSG_TICK per second.
     */
    private static final int WAIT_SECONDS = 60;

    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView sendCodeText;
    /**
     * Sent as "mode" with the SMS request; it is 1 when the extra is missing.
     */
    private int mode;
    /**
     * Seconds left before a new code may be requested; 0 or less means a code may be sent.
     */
    private int secondsLeft;
    /**
     * Written by the bind listener and read in handleMessage when MSG_BOUND arrives.
     */
    private String boundPhone;
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        mode = getIntent().getIntExtra("mode", 1);
        ((TextView) findViewById(R.id.title_text)).setText("绑定手机");
        findViewById(R.id.title_left).setOnClickListener(this);
        phoneEdit = (EditText) findViewById(R.id.apb_et_phone);
        codeEdit = (EditText) findViewById(R.id.apb_et_code);
        sendCodeText = (TextView) findViewById(R.id.apb_tv_send_code);
        sendCodeText.setOnClickListener(this);
        findViewById(R.id.apb_tv_bind).setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.apb_tv_send_code:
                // This check guards the send tap as well as the disabled button does.
                if (secondsLeft <= 0) {
                    sendCode();
                }
                break;
            case R.id.apb_tv_bind:
                bind();
                break;
            default:
                break;
        }
        // Reports the click to the analytics SDK after the handling above.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private String readPhone() {
        String phone = phoneEdit.getText().toString().trim();
        // Accepts exactly 11 digits starting with 1, e.g. "12345678901"; anything else shows a
        // toast and returns null.
        if (!phone.matches("1\\d{10}")) {
            T.showShort(this, "请输入正确的手机号");
            return null;
        }
        return phone;
    }

    private void sendCode() {
        String phone = readPhone();
        if (phone == null) {
            return;
        }
        DoSendSMSData data = new DoSendSMSData();
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("mode", mode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.jsonObject = body;
        // Disabled before the request so a second tap cannot send another code; the failure path
        // or the end of the countdown enables it again.
        sendCodeText.setEnabled(false);
        addJsonRequest(ApiClient.getInstance().sendSms(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData request, int code, String message, BaseResponse<BaseResponseData> response) {
                Message msg = handler.obtainMessage();
                msg.what = code == 0 ? MSG_SMS_SENT : MSG_SMS_FAILED;
                // obj is set on both outcomes, but only the failure case shows it.
                msg.obj = EmptyUtils.isEmpty(message) ? "验证码发送失败" : message;
                handler.sendMessage(msg);
            }
        }));
    }

    private void bind() {
        final String phone = readPhone();
        if (phone == null) {
            return;
        }
        // The code is only checked for being non-empty; the server decides whether it is correct.
        String code = codeEdit.getText().toString().trim();
        if (code.length() == 0) {
            T.showShort(this, "请输入验证码");
            return;
        }
        BindPhoneData data = new BindPhoneData();
        JSONObject body = new JSONObject();
        try {
            body.put("phone", phone);
            body.put("captcha", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.jsonObject = body;
        commonPopUp.showLoading();
        addJsonRequest(ApiClient.getInstance().bindPhone(data, new BaseRequest.BaseResponseListener<DoLoginData.LoginData>() {
            @Override
            public void onResponse(BaseRequestData request, int code, String message, BaseResponse<DoLoginData.LoginData> response) {
                Message msg = handler.obtainMessage();
                if (code == 0) {
                    // The server's number wins when it sends one back.
                    boundPhone = response.data != null && EmptyUtils.isNotEmpty(response.data.phoneNumber)
                            ? response.data.phoneNumber : phone;
                    msg.what = MSG_BOUND;
                } else {
                    msg.what = MSG_BIND_FAILED;
                    msg.obj = EmptyUtils.isEmpty(message) ? "绑定失败" : message;
                }
                handler.sendMessage(msg);
            }
        }));
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SMS_SENT:
                T.showShort(this, "验证码已发送");
                // Starting at 60, each tick shows the count and then decrements it, so the text
                // runs from 60 down to 1, and the tick at 0 restores "获取验证码".
                secondsLeft = WAIT_SECONDS;
                handler.sendEmptyMessage(MSG_TICK);
                break;
            case MSG_SMS_FAILED:
                sendCodeText.setEnabled(true);
                T.showShort(this, (String) msg.obj);
                break;
            case MSG_TICK:
                if (secondsLeft > 0) {
                    sendCodeText.setText(secondsLeft + "秒后重发");
                    secondsLeft--;
                    handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                } else {
                    sendCodeText.setText("获取验证码");
                    sendCodeText.setEnabled(true);
                }
                break;
            case MSG_BOUND:
                commonPopUp.dismiss();
                // Saved before finishing, so the stored number is the one the server sent back
                // whenever it sent one.
                PreferenceHelper.getInstance().putString("last_login", "phone", boundPhone);
                T.showShort(this, "绑定成功");
                Intent result = new Intent();
                result.putExtra("bindPhone", true);
                // The caller reads RESULT_OK together with "bindPhone" as true to learn that the
                // account now has a phone.
                setResult(RESULT_OK, result);
                finish();
                break;
            case MSG_BIND_FAILED:
                // A failed bind keeps the entered phone and code so the user can try again.
                commonPopUp.dismiss();
                T.showShort(this, (String) msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling countdown so no tick runs after the screen is destroyed.
        handler.removeMessages(MSG_TICK);
    }
}
