/*
 * Shapes one feedback form by the "feedtype" extra and posts it. onCreate sets the title, the hint
 * and the optional reference line. submit checks the text, builds the body from the inputs and the
 * same intent extras, and sends it with sendFeedback. The response listener only forwards the
 * outcome through handler. handleMessage closes the screen on success and keeps the typed text on
 * failure so it can be sent again. Extras are read twice, once for display and again on submit, so
 * what is shown and what is posted come from the same intent.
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
import com.welrovex.jdxksuper.net.data.PayFeedbackData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends feedback (sendFeedback). Extra "feedtype" says what it is about: 0 a payment (the order's
 * "title", "price", "teacherName", "orderId" and "payType" are shown and sent along), 1 an error
 * in a lesson ("source" names the page, "descriptionText" is the passage), none general feedback
 * from the Me tab. The user writes the text and may leave a contact.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener, MessageCallback {

    public static final int TYPE_PAY = 0;
    public static final int TYPE_CONTENT = 1;
    /**
     * The default when "feedtype" is missing; any value other than 0 or 1 also gets the general
     * form but is posted as given.
     */
    public static final int TYPE_GENERAL = -1;

    private int feedType;
    private EditText contentEdit;
    private EditText contactEdit;
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        Intent intent = getIntent();
        feedType = intent.getIntExtra("feedtype", TYPE_GENERAL);
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.af_tv_submit).setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.af_et_content);
        contactEdit = (EditText) findViewById(R.id.af_et_contact);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        TextView refText = (TextView) findViewById(R.id.af_tv_ref);

        // Stays null for general feedback and for a lesson error without a passage, which hides
        // the reference line.
        String ref = null;
        if (feedType == TYPE_PAY) {
            titleText.setText("支付问题反馈");
            contentEdit.setHint("请描述支付中遇到的问题");
            // Without nonNull, a missing extra would print as the word null.
            ref = "订单：" + nonNull(intent.getStringExtra("title"))
                    + "\n金额：" + nonNull(intent.getStringExtra("price"))
                    + "\n订单号：" + nonNull(intent.getStringExtra("orderId"));
        } else if (feedType == TYPE_CONTENT) {
            titleText.setText("纠错");
            contentEdit.setHint("请描述内容中的错误");
            // Only the passage is shown; "source" is not displayed but is posted by submit.
            if (EmptyUtils.isNotEmpty(intent.getStringExtra("descriptionText"))) {
                ref = "引用：" + intent.getStringExtra("descriptionText");
            }
        } else {
            titleText.setText("意见反馈");
            contentEdit.setHint("请写下你的意见或建议");
        }
        if (ref != null) {
            refText.setVisibility(View.VISIBLE);
            refText.setText(ref);
        } else {
            refText.setVisibility(View.GONE);
        }
    }

    /**
     * Used both for display and for the body, so absent extras become "" in both.
     */
    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.af_tv_submit:
                submit();
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void submit() {
        // Trimmed, so a box of only spaces is refused.
        String content = contentEdit.getText().toString().trim();
        if (content.length() == 0) {
            T.showShort(this, "请填写反馈内容");
            return;
        }
        Intent intent = getIntent();
        JSONObject body = new JSONObject();
        try {
            // The raw feedType is posted, so general feedback sends -1.
            body.put("type", feedType);
            body.put("content", content);
            String contact = contactEdit.getText().toString().trim();
            // The contact is optional and left out of the body when blank.
            if (contact.length() > 0) {
                body.put("contact", contact);
            }
            if (feedType == TYPE_CONTENT) {
                // Lesson errors carry the page and the passage; pay feedback carries the five
                // order fields; general feedback carries neither.
                body.put("source", nonNull(intent.getStringExtra("source")));
                body.put("description", nonNull(intent.getStringExtra("descriptionText")));
            } else if (feedType == TYPE_PAY) {
                body.put("orderId", nonNull(intent.getStringExtra("orderId")));
                body.put("payType", nonNull(intent.getStringExtra("payType")));
                body.put("title", nonNull(intent.getStringExtra("title")));
                body.put("price", nonNull(intent.getStringExtra("price")));
                body.put("teacherName", nonNull(intent.getStringExtra("teacherName")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayFeedbackData data = new PayFeedbackData();
        data.jsonObject = body;
        commonPopUp.showLoading();
        addJsonRequest(ApiClient.getInstance().sendFeedback(data, new BaseRequest.BaseResponseListener<BaseResponseData>() {
            @Override
            public void onResponse(BaseRequestData request, int code, String message, BaseResponse<BaseResponseData> response) {
                Message msg = handler.obtainMessage();
                // Success is judged only by status code 0.
                msg.what = code == 0 ? 0 : 1;
                msg.obj = EmptyUtils.isEmpty(message) ? "提交失败" : message;
                handler.sendMessage(msg);
            }
        }));
    }

    @Override
    public void handleMessage(Message msg) {
        commonPopUp.dismiss();
        if (msg.what == 0) {
            T.showShort(this, "提交成功，感谢你的反馈");
            // Closes only on success; on failure the form stays filled.
            finish();
        } else {
            T.showShort(this, (String) msg.obj);
        }
    }
}
