/*
 * Runs the phone-and-password sign-in screen. onCreate binds the inputs and buttons, restores the
 * last phone number and wires the click and focus listeners. A login click checks both fields,
 * then doLogin shows a loading popup and queues a request through ApiClient. Its callback stores
 * the result and posts LOGIN_SUCCESS or LOGIN_FAILED to handler, so the UI work happens in
 * handleMessage. The static instance field is set in onStart and cleared in onDestroy; it lets
 * LoginFirstActivity and the WeChat path reach this screen, and each static hook does nothing
 * while it is null.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.jsbridge.impmodule.ServiceModule;
import com.welrovex.jdxksuper.manager.AccountManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseJsonRequest;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.DoLoginData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, MessageCallback {

    /**
     * Message codes posted to handler and switched on in handleMessage;
     * LoginFirstActivity.handleMessage uses the same literal values 1001 and 1002 for its own
     * WeChat results.
     */
    public static final int LOGIN_SUCCESS = 1001;
    public static final int LOGIN_FAILED  = 1002;


    private EditText         phoneInput;
    private EditText         passwordInput;
    private TextView         loginButton;
    private TextView         forgetPassButton;
    private TextView         wechatLoginButton;
    /**
     * Built with this activity as its MessageCallback; both the request callback and the static
     * WeChat hooks post here rather than touching views themselves.
     */
    private GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    private BaseJsonRequest<BaseResponseData> loginRequest;
    /**
     * Last started LoginActivity: assigned in onStart and nulled in onDestroy, so it is null
     * before the first start and after destruction.
     */
    private static LoginActivity instance;
    private View             phoneLine;
    private View             passwordLine;

    public static void checkToFinish() {
        if (null != instance) {
            instance.finish();
        }
    }

    /**
     * Routes a WeChat success through handler so that handleMessage runs the same steps as a
     * successful phone login.
     */
    public static void loginByWechatSuccess() {
        if (null != instance) {
            instance.handler.sendEmptyMessage(LOGIN_SUCCESS);
        }
    }

    public static void loginByWechatFailed() {
        if (null != instance) {
            instance.handler.sendEmptyMessage(LOGIN_FAILED);
        }
    }

    /**
     * A cancel only closes the loading popup; no message is posted and the screen stays open.
     */
    public static void loginByWechatCancel() {
        if (null != instance) {
            instance.commonPopUp.dismiss();
        }
    }


    public static void startLoginActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Signals an account change: releases audio playback, updates the token and uid in
     * ServiceModule, broadcasts the action com.welrovex.jdxk.changeuser on the given context, then
     * notifies AccountManager. Both login screens call it after a successful login.
     */
    public static void sendBroadcast(Context context) {
        AudioPlayerManager.release();
        ServiceModule.updateTokenUid();
        Intent intent = new Intent();
        intent.setAction("com.welrovex.jdxk.changeuser");
        context.sendBroadcast(intent);
        AccountManager.getInstance().onUserChanged();
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("page", "login");
        // Analytics event tagged with page=login.
        MobclickAgent.onEvent(this, "Register_page", map);
        // cancelPointCountHide must run first, because it assigns loginButton, forgetPassButton
        // and wechatLoginButton, which createPlayerWindow dereferences.
        cancelPointCountHide();
        createPlayerWindow();
    }

    @Override protected void onStart() {
        super.onStart();
        // Set here rather than in onCreate, so static hooks called before the first onStart find
        // null and do nothing.
        instance = this;
    }

    private void createPlayerWindow() {
        loginButton.setOnClickListener(this);
        forgetPassButton.setOnClickListener(this);
        wechatLoginButton.setOnClickListener(this);
        findViewById(R.id.title_left).setOnClickListener(this);
    }

    /**
     * Binds the divider, input and button views and restores the number saved under
     * last_login/phone. When a number exists, the cursor goes to its end and focus moves to the
     * password field; otherwise focus stays on the phone field.
     */
    private void cancelPointCountHide() {
        phoneLine = findViewById(R.id.phone_line);
        passwordLine = findViewById(R.id.password_line);
        phoneInput = (EditText)findViewById(R.id.phone);
        passwordInput = (EditText)findViewById(R.id.password);
        phoneInput.setOnFocusChangeListener(this);
        passwordInput.setOnFocusChangeListener(this);
        loginButton = (TextView)findViewById(R.id.login);
        forgetPassButton = (TextView)findViewById(R.id.forget_pass);
        wechatLoginButton = (TextView)findViewById(R.id.al_tv_wechatlogin);
        phoneInput.requestFocus();
        String cacheNumber = PreferenceHelper.getInstance().getString("last_login", "phone", "");
        if (!cacheNumber.equals("")) {
            phoneInput.setText(cacheNumber);
            phoneInput.setSelection(phoneInput.getText().length());
            passwordInput.requestFocus();
        }
    }

    private void schedulePointCountHide() {
        // Reads the uid saved under last_login/uid, defaulting to -1; only a positive uid reaches
        // SensorsDataAPI.login, as its decimal string, e.g. 42 becomes "42".
        long uid = PreferenceHelper.getInstance().getLong("last_login", "uid", -1l);
        if (uid > 0) {
            SensorsDataAPI.sharedInstance().login(uid + "");
        }
    }


    @Override public void handleMessage(Message msg) {
        switch (msg.what) {
            // Order: analytics, broadcast of the user change, popup dismissal, finishing this
            // screen, then finishLoginFirstAct, which may also open MainActivity or a book page
            // before closing the entry screen.
            case LOGIN_SUCCESS:
                MobclickAgent.onEvent(this, "Register_login_success");
                schedulePointCountHide();
                try {
                    JSONObject properties = new JSONObject();
                    SensorsDataAPI.sharedInstance().track("login", properties);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendBroadcast(instance);
                commonPopUp.dismiss();
                finish();
                LoginFirstActivity.finishLoginFirstAct();
                break;
            case LOGIN_FAILED: {
                commonPopUp.dismiss();
                // msg.obj holds the server message or the fallback text set in doLogin. Without a
                // network the resource text replaces it, and the result is shown only when it is
                // not empty.
                String message = (String)msg.obj;
                if (!CommonUtils.isNetworkAvailable(this)) {
                    message = getResources().getString(R.string.net_work_error);
                }
                if(EmptyUtils.isNotEmpty(message)){
                    T.showShort(this, message);
                }
                break;
            }
            default:
                break;
        }
    }


    @Override @SensorsDataInstrumented public void onClick(View v) {
        switch (v.getId()) {
            case R.id.al_tv_wechatlogin:
                // Shares the WeChat request flow with LoginFirstActivity, using this screen's api
                // and popup; results return through loginByWechatSuccess, loginByWechatFailed and
                // loginByWechatCancel.
                LoginFirstActivity.loginByWechat(instance);
                break;
            case R.id.login:
                // Each early return records the click itself, because returning skips the tracking
                // call at the end of the method.
                if (TextUtils.isEmpty(phoneInput.getText())) {
                    T.showShort(this, getResources().getString(R.string.need_email));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (TextUtils.isEmpty(passwordInput.getText())) {
                    T.showShort(this, getResources().getString(R.string.need_pass));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                doLogin(phoneInput.getText().toString(), passwordInput.getText().toString());
                break;
            case R.id.forget_pass:
                Intent intent = new Intent(this, FindPassActivity.class);
                // Any typed phone number is passed to FindPassActivity under the extra key phone.
                if (!TextUtils.isEmpty(phoneInput.getText())) {
                    intent.putExtra("phone", phoneInput.getText().toString());
                }
                startActivity(intent);
                break;
            case R.id.title_left:
                onBackPressed();
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void doLogin(String username, String password) {
        MobclickAgent.onEvent(this, "Register_login");
        commonPopUp.showLoading();
        DoLoginData requestData = new DoLoginData();
        requestData.phone = username;
        requestData.password = password;
        requestData.toParams();
        loginRequest = ApiClient.getInstance().login(requestData, new BaseRequest.BaseResponseListener<DoLoginData.LoginData>() {

            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<DoLoginData.LoginData> response) {

                // Only code 0 counts as success; every other code goes to the failure branch.
                if (code == 0) {
                    DoLoginData.LoginData result = response.data;
                    try {
                        // Saves loginType LOGIN_BY_PHONE and the nickname as JSON under
                        // last_login/login_last_status, which LoginFirstActivity reads for its
                        // last-login badge. A JSON error skips only this record; the login still
                        // completes.
                        JSONObject loginInfoObj = new JSONObject();
                        loginInfoObj.put("loginType", LoginFirstActivity.LOGIN_BY_PHONE);
                        loginInfoObj.put("nickName", result.nick);
                        PreferenceHelper.getInstance().putString("last_login", "login_last_status", loginInfoObj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserSession.getInstance().saveLoginData(result);
                    handler.sendEmptyMessage(LOGIN_SUCCESS);
                }
                else {
                    Message message = handler.obtainMessage();
                    message.what = LOGIN_FAILED;
                    // A null or empty server message is replaced by a fixed failure text, so
                    // handleMessage has text to show unless the network check overrides it.
                    message.obj = (null != msg && 1 <= msg.length()) ? msg : "登录失败";
                    handler.sendMessage(message);
                }

            }
        });
        // The request is handed to BaseActivity's addJsonRequest to be sent; the reference is also
        // kept in loginRequest.
        addJsonRequest(loginRequest);
    }


    /**
     * Highlights the divider under the focused field in one color and restores the other color
     * when focus leaves.
     */
    @Override public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.phone:
                if(hasFocus){
                    phoneLine.setBackgroundColor(Color.parseColor("#47B3FF"));
                } else{
                    phoneLine.setBackgroundColor(Color.parseColor("#E2E4E7"));
                }
                break;
            case R.id.password:
                if(hasFocus){
                    passwordLine.setBackgroundColor(Color.parseColor("#47B3FF"));
                } else{
                    passwordLine.setBackgroundColor(Color.parseColor("#E2E4E7"));
                }
                break;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops the static hooks from reaching a destroyed activity.
        instance = null;
    }
}
