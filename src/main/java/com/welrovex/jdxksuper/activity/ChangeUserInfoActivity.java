/*
 * Edits one field of the stored profile in a single round trip. onCreate reads the requested type
 * and the current value from the "last_login" preferences. A save tap or a sex-row tap builds a
 * JSON body and hands it to post, and the network callback only forwards the outcome through
 * handler so that handleMessage can update views. saveNick or saveSex must set the shared fields
 * sex or newNick before calling post, because on success handleMessage writes whichever one
 * matches type back to preferences. On failure the sex choice is rolled back to the stored value,
 * while a typed nick stays in the box.
 */
package com.welrovex.jdxksuper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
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
import com.welrovex.jdxksuper.net.data.DoLoginData;
import com.welrovex.jdxksuper.net.data.PostStudentProfile;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one profile field: type 0 the nickname, type 1 the sex (1 male, 2 female, as stored under
 * "sex"). The change is posted with postProfile; once the server accepts it the stored value is
 * updated and the caller gets RESULT_OK (UserInfoActivity re-reads the stored values on resume).
 */
public class ChangeUserInfoActivity extends BaseActivity implements View.OnClickListener, MessageCallback {

    public static final int TYPE_NICK = 0;
    public static final int TYPE_SEX = 1;
    /**
     * Compared with String.length after trimming, so it counts UTF-16 units: a 16-letter nick
     * passes and a 17-letter one is refused.
     */
    private static final int MAX_NICK_LENGTH = 16;

    private int type;
    private EditText nickEdit;
    private ImageView maleCheck;
    private ImageView femaleCheck;
    /**
     * The sex shown by the checks, 1 or 2; saveSex sets it before the request, and handleMessage
     * persists it on success or reloads it on failure.
     */
    private int sex;
    /**
     * Trimmed nick from the last save attempt, kept so handleMessage stores exactly what was sent.
     */
    private String newNick;
    /**
     * Carries the request outcome to handleMessage; the response listener touches no views itself.
     */
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);

    /**
     * Starts this screen for a result; requestCode comes back with RESULT_OK only after a
     * successful save.
     */
    public static void actionToChangeUserInfoActivity(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, ChangeUserInfoActivity.class);
        intent.putExtra("type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_user_info);
        // A missing extra falls back to the nick editor, and any value other than TYPE_SEX also
        // shows it.
        type = getIntent().getIntExtra("type", TYPE_NICK);
        findViewById(R.id.title_left).setOnClickListener(this);
        TextView saveText = (TextView) findViewById(R.id.acui_tv_save);
        saveText.setOnClickListener(this);
        nickEdit = (EditText) findViewById(R.id.acui_et_nick);
        maleCheck = (ImageView) findViewById(R.id.acui_iv_male);
        femaleCheck = (ImageView) findViewById(R.id.acui_iv_female);
        findViewById(R.id.acui_rl_male).setOnClickListener(this);
        findViewById(R.id.acui_rl_female).setOnClickListener(this);
        if (type == TYPE_SEX) {
            ((TextView) findViewById(R.id.title_text)).setText("修改性别");
            findViewById(R.id.acui_ll_nick).setVisibility(View.GONE);
            findViewById(R.id.acui_ll_sex).setVisibility(View.VISIBLE);
            // Sex mode has no save button, because tapping a row saves at once.
            saveText.setVisibility(View.GONE);
            // Defaults to 1 when no sex was stored, so the male check is shown.
            sex = PreferenceHelper.getInstance().getInt("last_login", "sex", 1);
            updateSexChecks();
        } else {
            ((TextView) findViewById(R.id.title_text)).setText("修改昵称");
            findViewById(R.id.acui_ll_nick).setVisibility(View.VISIBLE);
            findViewById(R.id.acui_ll_sex).setVisibility(View.GONE);
            String nick = PreferenceHelper.getInstance().getString("last_login", "name", "");
            nickEdit.setText(nick);
            // Puts the cursor after the prefilled nick.
            nickEdit.setSelection(nickEdit.getText().length());
        }
    }

    /**
     * Shows exactly one check for 1 or 2; any other value hides both.
     */
    private void updateSexChecks() {
        maleCheck.setVisibility(sex == 1 ? View.VISIBLE : View.INVISIBLE);
        femaleCheck.setVisibility(sex == 2 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                finish();
                break;
            case R.id.acui_tv_save:
                saveNick();
                break;
            case R.id.acui_rl_male:
                saveSex(1);
                break;
            case R.id.acui_rl_female:
                saveSex(2);
                break;
            default:
                break;
        }
        // Reports every click to the analytics helper after it is handled.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    private void saveNick() {
        // Trimmed before both checks, so "  Ann  " is sent as "Ann" and a field of only spaces
        // counts as empty.
        newNick = nickEdit.getText().toString().trim();
        if (newNick.length() == 0) {
            T.showShort(this, "昵称不能为空");
            return;
        }
        if (newNick.length() > MAX_NICK_LENGTH) {
            T.showShort(this, "昵称最多" + MAX_NICK_LENGTH + "个字");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("nick", newNick);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(body);
    }

    private void saveSex(int newSex) {
        // The checks move before the server answers; handleMessage restores them if the request
        // fails.
        sex = newSex;
        updateSexChecks();
        JSONObject body = new JSONObject();
        try {
            // Only 1 maps to MALE; every other value is sent as FEMALE.
            body.put("gender", newSex == 1 ? "MALE" : "FEMALE");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(body);
    }

    private void post(JSONObject body) {
        // Both edits go through the same postProfile call; only the body differs.
        PostStudentProfile profile = new PostStudentProfile();
        profile.jsonObject = body;
        // The loading popup stays up until handleMessage dismisses it, for either outcome.
        commonPopUp.showLoading();
        addJsonRequest(ApiClient.getInstance().postProfile(profile, new BaseRequest.BaseResponseListener<DoLoginData.LoginData>() {
            @Override
            public void onResponse(BaseRequestData request, int code, String message, BaseResponse<DoLoginData.LoginData> response) {
                Message msg = handler.obtainMessage();
                // Success is judged by the status code alone, and the returned login data is not
                // read: what is 0 for success and 1 for failure.
                msg.what = code == 0 ? 0 : 1;
                // The server text is preferred, with a fixed fallback when it is empty; only the
                // failure branch shows it.
                msg.obj = EmptyUtils.isEmpty(message) ? "修改用户信息失败" : message;
                handler.sendMessage(msg);
            }
        }));
    }

    @Override
    public void handleMessage(Message msg) {
        commonPopUp.dismiss();
        if (msg.what == 0) {
            // The preference to write is picked by type, not by which save method ran.
            if (type == TYPE_SEX) {
                PreferenceHelper.getInstance().putInt("last_login", "sex", sex);
            } else {
                PreferenceHelper.getInstance().putString("last_login", "name", newNick);
            }
            setResult(RESULT_OK);
            finish();
        } else {
            if (type == TYPE_SEX) {
                sex = PreferenceHelper.getInstance().getInt("last_login", "sex", 1);
                updateSexChecks();
            }
            T.showShort(this, (String) msg.obj);
        }
    }
}
