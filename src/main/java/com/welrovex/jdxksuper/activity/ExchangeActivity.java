/*
 * Sends one exchange code and shows what it yields. exchange builds the body from the text box.
 * The response listener keeps the reply in exchangeData and signals handler, and handleMessage
 * shows a toast and refills the adapter. exchangeData is shared between the callback and
 * handleMessage, so it has to be set before the message is sent, as the callback does.
 */
package com.welrovex.jdxksuper.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.ExchangeListAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.PostExchangeData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Redeems an exchange code, from the Me tab: the typed code goes to exchange; the goods and
 * coupons it gives are listed, and a refusal shows the server's message.
 */
public class ExchangeActivity extends BaseActivity implements View.OnClickListener, MessageCallback {

    private EditText codeEdit;
    private ExchangeListAdapter adapter;
    /**
     * Reply from the last successful exchange; a failed attempt leaves the previous value in
     * place.
     */
    private PostExchangeData.ExchangeData exchangeData;
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        ((TextView) findViewById(R.id.title_text)).setText("兑换码");
        findViewById(R.id.title_left).setOnClickListener(this);
        findViewById(R.id.ae_tv_exchange).setOnClickListener(this);
        codeEdit = (EditText) findViewById(R.id.ae_et_code);
        adapter = new ExchangeListAdapter();
        ((ListView) findViewById(R.id.ae_lv_list)).setAdapter(adapter);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.title_left) {
            finish();
        } else if (v.getId() == R.id.ae_tv_exchange) {
            exchange();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void exchange() {
        PostExchangeData data = new PostExchangeData();
        data.jsonObject = new JSONObject();
        try {
            // The code is trimmed and not checked locally; the server's reply decides success.
            data.jsonObject.put("code", codeEdit.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commonPopUp.showLoading();
        addJsonRequest(ApiClient.getInstance().exchange(data, new BaseRequest.BaseResponseListener<PostExchangeData.ExchangeData>() {
            @Override
            public void onResponse(BaseRequestData request, int code, String message, BaseResponse<PostExchangeData.ExchangeData> response) {
                Message msg = handler.obtainMessage();
                // 0 for success and 1 for failure; only the status code decides.
                msg.what = code == 0 ? 0 : 1;
                if (code == 0) {
                    // Stored before the message is sent, so handleMessage sees it.
                    exchangeData = response.data;
                }
                // Holds the server text or a fixed fallback; only the failure branch shows it.
                msg.obj = EmptyUtils.isEmpty(message) ? "兑换失败" : message;
                handler.sendMessage(msg);
            }
        }));
    }

    @Override
    public void handleMessage(Message msg) {
        commonPopUp.dismiss();
        if (msg.what == 0) {
            T.showShort(this, "兑换成功");
            // An empty reply passes null to replaceItems; otherwise its list replaces whatever an
            // earlier code showed.
            adapter.replaceItems(EmptyUtils.isEmpty(exchangeData) ? null : exchangeData.list);
        } else {
            T.showShort(this, (String) msg.obj);
        }
    }
}
