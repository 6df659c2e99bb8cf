/*
 * Each intent that reaches the activity, first or new, gets a fresh IWXAPI whose handleIntent
 * calls back onReq or onResp, and then the activity finishes. Login and bind send the auth code to
 * the backend through ApiClient. They report the outcome through static methods of the login,
 * settings and course screens. These answers can come after the activity has finished, so
 * user-facing work goes through mainHandler and the application object.
 */
package com.welrovex.jdxksuper.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.LoginActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.SettingsActivity;
import com.welrovex.jdxksuper.activity.VideoIntroduceActivity;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.BindOauth2Data;
import com.welrovex.jdxksuper.net.data.DoLoginData;
import com.welrovex.jdxksuper.util.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat's callback screen. WeChat opens it with the result of a request the app sent:
 * an auth whose state starts with "login_" logs in (oauth2Login), one whose state starts with
 * "bind_" binds WeChat to the account (bindOauth2), and a share result sends the share-success
 * broadcast. The screen closes right after handing the result on.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Runnables posted here run on the main thread, whatever thread posts them.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWechatIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        handleWechatIntent(intent);
    }

    private void handleWechatIntent(Intent intent) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID, false);
        api.handleIntent(intent, this);
        // Finishing does not cancel the requests onResp started, and their callbacks still run.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Also called on instances that were never started (ShareHelper hands one to handleIntent),
     * so it works through the application context only.
     */
    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // A null state counts as empty, and any state not starting with bind_, with or without
            // a login_ prefix, goes to login.
            String state = authResp.state == null ? "" : authResp.state;
            if (state.startsWith("bind_")) {
                onBindResp(authResp);
            } else {
                onLoginResp(authResp);
            }
        } else if (resp instanceof SendMessageToWX.Resp) {
            onShareResp(resp);
        }
    }

    private void onLoginResp(SendAuth.Resp resp) {
        // A cancel is reported apart from a failure, and both login screens are told each time.
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            LoginActivity.loginByWechatCancel();
            LoginFirstActivity.loginByWechatCancel();
            return;
        }
        // No request is sent without ERR_OK and a non-empty code.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || EmptyUtils.isEmpty(resp.code)) {
            LoginActivity.loginByWechatFailed();
            LoginFirstActivity.loginByWechatFailed();
            return;
        }
        ApiClient.getInstance().oauth2Login(buildOauth2Data(resp.code), new BaseRequest.BaseResponseListener<DoLoginData.LoginData>() {
            @Override
            public void onResponse(BaseRequestData request, int code, String msg, BaseResponse<DoLoginData.LoginData> response) {
                // Success needs both code 0 and data; code 0 without data is reported as a
                // failure, with the server's message or the default text.
                if (code == 0 && response.data != null) {
                    // The login chooser shows this as the last login.
                    try {
                        JSONObject loginInfo = new JSONObject();
                        loginInfo.put("loginType", LoginFirstActivity.LOGIN_BY_WX);
                        loginInfo.put("nickName", response.data.nick);
                        PreferenceHelper.getInstance().putString("last_login", "login_last_status", loginInfo.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The session is saved before the screens hear of success, so they find the
                    // user logged in.
                    UserSession.getInstance().saveLoginData(response.data);
                    LoginActivity.loginByWechatSuccess();
                    LoginFirstActivity.loginByWechatSuccess();
                } else {
                    LoginActivity.loginByWechatFailed();
                    LoginFirstActivity.loginByWechatFailed();
                    showToast(EmptyUtils.isNotEmpty(msg) ? msg : "微信登录失败");
                }
            }
        });
    }

    /**
     * The same checks as login, but the outcomes go to the three bind screens.
     */
    private void onBindResp(SendAuth.Resp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            notifyBindCancel();
            return;
        }
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || EmptyUtils.isEmpty(resp.code)) {
            notifyBindFailed();
            return;
        }
        ApiClient.getInstance().bindOauth2(buildOauth2Data(resp.code), new BaseRequest.BaseResponseListener<DoLoginData.LoginData>() {
            @Override
            public void onResponse(BaseRequestData request, int code, final String msg, BaseResponse<DoLoginData.LoginData> response) {
                // Binding needs only code 0; without data the stored unionId is an empty string
                // rather than null.
                if (code == 0) {
                    String unionId = response.data == null ? null : response.data.unionId;
                    PreferenceHelper.getInstance().putString("last_login", "wxUnionId", EmptyUtils.isEmpty(unionId) ? "" : unionId);
                    // Each of the three bind outcomes is reported on the main thread, as
                    // notifyBindFailed and notifyBindCancel also do.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SettingsActivity.setBindWechatSuccess();
                            CourseDetailActivity.setBindWechatSuccess();
                            VideoIntroduceActivity.setBindWechatSuccess();
                        }
                    });
                } else {
                    notifyBindFailed();
                    showToast(EmptyUtils.isNotEmpty(msg) ? msg : "绑定微信失败");
                }
            }
        });
    }

    private void notifyBindFailed() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SettingsActivity.setBindWechatFailed();
                CourseDetailActivity.setBindWechatFailed();
                VideoIntroduceActivity.setBindWechatFailed();
            }
        });
    }

    private void notifyBindCancel() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                SettingsActivity.setBindWechatCancel();
                CourseDetailActivity.setBindWechatCancel();
                VideoIntroduceActivity.setBindWechatCancel();
            }
        });
    }

    private void onShareResp(BaseResp resp) {
        // The result arrived, so the sharing screen's onRestart must not report it again.
        BaseActivity current = BaseActivity.getCurActivity();
        // With no current screen recorded, there is no flag to clear.
        if (current != null) {
            current.isSharing = false;
        }
        // Only ERR_OK sends the share-success broadcast; cancel and every other error just show a
        // toast.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            ShareHelper.sendShareSuccessBroadcast();
            showToast("分享成功");
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            showToast("分享已取消");
        } else {
            showToast("分享失败");
        }
    }

    private BindOauth2Data buildOauth2Data(String code) {
        BindOauth2Data data = new BindOauth2Data();
        // Login and bind both send the same body, {"code": code}.
        data.jsonObject = new JSONObject();
        try {
            data.jsonObject.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    private void showToast(final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the application object, since the activity may have finished by the time
                // this runs.
                T.showShort(MyApplication.getInstance(), text);
            }
        });
    }
}
