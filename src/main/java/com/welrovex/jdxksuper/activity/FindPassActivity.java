/*
 * Runs the password reset as two requests that share one handler. sendCode asks sendSms for a
 * "reset" code, and resetPassword posts the phone, code and new password; both callbacks report
 * through sendResult. handleMessage dismisses the loading popup for the four result messages and
 * also drives the resend countdown. While secondsLeft is above zero, the countdown reschedules
 * MSG_COUNT_DOWN once a second. secondsLeft together with the pending countdown message gates
 * sendCode, and onDestroy clears the handler so that no tick outlives the screen.
 */
package com.welrovex.jdxksuper.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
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
import com.welrovex.jdxksuper.net.data.DoResetPassData;
import com.welrovex.jdxksuper.net.data.DoSendSMSData;
import com.welrovex.jdxksuper.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resets a forgotten password: an SMS code is sent to the phone (extra "phone" prefills it), then
 * the code and the new password are posted. On success the phone is kept for the login screen and
 * this screen closes.
 */
public class FindPassActivity extends BaseActivity implements View.OnClickListener, MessageCallback {

    /**
     * Result codes from the two requests, plus the self-scheduled countdown tick.
     */
    private static final int MSG_SMS_SENT = 1, MSG_SMS_FAILED = 2, MSG_RESET_DONE = 3, MSG_RESET_FAILED = 4,
            MSG_COUNT_DOWN = 5;
    /** Seconds before another code may be asked for. */
    private static final int COUNT_DOWN_SECONDS = 60;

    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    private EditText phoneInput;
    private EditText codeInput;
    private EditText passwordInput;
    private TextView sendCodeButton;
    /**
     * Countdown value shown on the send button; 0 when no countdown runs.
     */
    private int secondsLeft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pass);
        ((TextView) findViewById(R.id.title_text)).setText("找回密码");
        findViewById(R.id.title_left).setOnClickListener(this);
        phoneInput = (EditText) findViewById(R.id.afp_et_phone);
        codeInput = (EditText) findViewById(R.id.afp_et_code);
        passwordInput = (EditText) findViewById(R.id.afp_et_password);
        sendCodeButton = (TextView) findViewById(R.id.afp_tv_send_code);
        sendCodeButton.setOnClickListener(this);
        findViewById(R.id.afp_tv_submit).setOnClickListener(this);
        String phone = getIntent().getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            phoneInput.setText(phone);
            // Puts the cursor after the prefilled number.
            phoneInput.setSelection(phone.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                // The back arrow goes through onBackPressed rather than finish.
                onBackPressed();
                break;
            case R.id.afp_tv_send_code:
                sendCode();
                break;
            case R.id.afp_tv_submit:
                resetPassword();
                break;
            default:
                break;
        }
    }

    private void sendCode() {
        // Both checks are needed: on the last tick secondsLeft is already 0 while one delayed
        // message is still queued, so hasMessages keeps sending locked until the button text is
        // restored.
        if (secondsLeft > 0 || handler.hasMessages(MSG_COUNT_DOWN)) {
            return;
        }
        String phone = phoneInput.getText().toString().trim();
        // Only emptiness is checked; the number's format is left to the server.
        if (TextUtils.isEmpty(phone)) {
            T.showShort(this, "请输入手机号");
            return;
        }
        DoSendSMSData data = new DoSendSMSData();
        data.jsonObject = new JSONObject();
        try {
            data.jsonObject.put("phone", phone);
            data.jsonObject.put("type", "reset");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commonPopUp.showLoading();
        addJsonRequest(ApiClient.getInstance().sendSms(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData request, int code, String msg, BaseResponse<BaseResponseData> response) {
                // Only the status code decides; the response body is not read.
                sendResult(code == 0 ? MSG_SMS_SENT : MSG_SMS_FAILED, msg, "验证码发送失败");
            }
        }));
    }

    private void resetPassword() {
        String phone = phoneInput.getText().toString().trim();
        String code = codeInput.getText().toString().trim();
        // Not trimmed, so spaces count toward the password and its six-character minimum.
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            T.showShort(this, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            T.showShort(this, "请输入验证码");
            return;
        }
        // Example: "abc12" (5 characters) is refused locally, and "abc123" is sent.
        if (password.length() < 6) {
            T.showShort(this, "密码至少6位");
            return;
        }
        DoResetPassData data = new DoResetPassData();
        data.jsonObject = new JSONObject();
        try {
            data.jsonObject.put("phone", phone);
            data.jsonObject.put("captcha", code);
            data.jsonObject.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commonPopUp.showLoading();
        addJsonRequest(ApiClient.getInstance().resetPassword(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData request, int code, String msg, BaseResponse<BaseResponseData> response) {
                sendResult(code == 0 ? MSG_RESET_DONE : MSG_RESET_FAILED, msg, "重置密码失败");
            }
        }));
    }

    /**
     * Picks the server text when present and otherwise the given fallback; the success cases
     * ignore it and show their own toast.
     */
    private void sendResult(int what, String msg, String fallback) {
        Message message = handler.obtainMessage(what);
        message.obj = TextUtils.isEmpty(msg) ? fallback : msg;
        handler.sendMessage(message);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SMS_SENT:
                commonPopUp.dismiss();
                T.showShort(this, "验证码已发送");
                // Trace: the first tick shows 60 and leaves 59; the tick that shows 1 leaves 0;
                // one second later the next tick restores the button text, about 60 seconds after
                // the SMS.
                secondsLeft = COUNT_DOWN_SECONDS;
                handler.sendEmptyMessage(MSG_COUNT_DOWN);
                break;
            case MSG_COUNT_DOWN:
                if (secondsLeft > 0) {
                    sendCodeButton.setText(secondsLeft + "秒后重发");
                    secondsLeft--;
                    // Ticks do not dismiss the popup; only result messages do.
                    handler.sendEmptyMessageDelayed(MSG_COUNT_DOWN, 1000);
                } else {
                    sendCodeButton.setText("获取验证码");
                }
                break;
            case MSG_RESET_DONE:
                commonPopUp.dismiss();
                // The trimmed phone is saved under "last_login"; the new password is not stored.
                PreferenceHelper.getInstance().putString("last_login", "phone", phoneInput.getText().toString().trim());
                T.showShort(this, "密码已重置，请重新登录");
                finish();
                break;
            case MSG_SMS_FAILED:
            case MSG_RESET_FAILED:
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
        // Removes every queued message, which stops the countdown and drops any pending result
        // message.
        handler.removeCallbacksAndMessages(null);
    }
}
