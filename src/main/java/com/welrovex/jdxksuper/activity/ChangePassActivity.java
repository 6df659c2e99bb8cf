/*
 * Changes the account password. submit checks the old, new and confirmation fields locally, then
 * sends the old and new passwords as a JSON body. The response listener turns the result into a
 * message for handleMessage, which dismisses the loading popup and either closes the page or shows
 * the error.
 */
package com.welrovex.jdxksuper.activity;

import android.os.Bundle;
import android.os.Message;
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
import com.welrovex.jdxksuper.net.data.PostChangePass;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the password of the logged-in account: the old password, the new one twice. The server
 * checks the old password; its refusal is shown as it sends it.
 */
public class ChangePassActivity extends BaseActivity implements View.OnClickListener, MessageCallback {

    /**
     * Only the new password has a minimum length; the old one just has to be non-empty.
     */
    private static final int MIN_LENGTH = 6;

    private EditText oldPassEdit;
    private EditText newPassEdit;
    private EditText confirmPassEdit;
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);
        ((TextView) findViewById(R.id.title_text)).setText("修改密码");
        findViewById(R.id.title_left).setOnClickListener(this);
        oldPassEdit = (EditText) findViewById(R.id.acp_et_old);
        newPassEdit = (EditText) findViewById(R.id.acp_et_new);
        confirmPassEdit = (EditText) findViewById(R.id.acp_et_confirm);
        findViewById(R.id.acp_tv_submit).setOnClickListener(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The back arrow closes the page without sending anything.
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.acp_tv_submit:
                submit();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void submit() {
        // Checks run in order: old password present, new password long enough, both new entries
        // equal. The first failure shows a toast and nothing is sent. Example: a 5-character new
        // password is refused before the two entries are compared.
        String oldPass = oldPassEdit.getText().toString();
        String newPass = newPassEdit.getText().toString();
        String confirmPass = confirmPassEdit.getText().toString();
        if (oldPass.length() == 0) {
            T.showShort(this, "请输入原密码");
            return;
        }
        if (newPass.length() < MIN_LENGTH) {
            T.showShort(this, "新密码至少" + MIN_LENGTH + "位");
            return;
        }
        if (!newPass.equals(confirmPass)) {
            T.showShort(this, "两次输入的新密码不一致");
            return;
        }
        PostChangePass data = new PostChangePass();
        // The two passwords form the request body, which is set on data.jsonObject.
        JSONObject body = new JSONObject();
        try {
            body.put("oldPassword", oldPass);
            body.put("newPassword", newPass);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data.jsonObject = body;
        // The loading popup stays up until handleMessage dismisses it, whatever the result.
        commonPopUp.showLoading();
        addJsonRequest(ApiClient.getInstance().changePassword(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData request, int code, String message, BaseResponse<BaseResponseData> response) {
                Message msg = handler.obtainMessage();
                // what is 0 for code 0 and 1 for any other code. obj carries the server's message,
                // or a default failure text when the server sent none.
                msg.what = code == 0 ? 0 : 1;
                msg.obj = (message == null || message.length() == 0) ? "修改失败" : message;
                handler.sendMessage(msg);
            }
        }));
    }

    @Override
    public void handleMessage(Message msg) {
        commonPopUp.dismiss();
        // Success shows a toast and closes the page; any failure keeps the page open with the
        // message carried in obj.
        if (msg.what == 0) {
            T.showShort(this, "修改成功");
            finish();
        } else {
            T.showShort(this, (String) msg.obj);
        }
    }
}
