/*
 * Runs the entry sign-in screen, which offers WeChat login, phone login and a browse or close
 * button in one of two layouts chosen by the loginUiType extra. onCreate reads the launch extras,
 * hides both layouts, then binds and shows only the chosen one; layout 0 also gets the last-login
 * badge and the entry animation. WeChat results arrive through the static loginByWechat hooks,
 * which post 1001 or 1002 to handler. A phone login in LoginActivity ends by calling
 * finishLoginFirstAct. The static instance, set in onStart and cleared in onDestroy, is what these
 * hooks act on, and they do nothing while it is null.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.github.florent37.expectanim.ExpectAnim;
import com.github.florent37.expectanim.a.c_2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

public class LoginFirstActivity extends BaseActivity implements View.OnClickListener, MessageCallback {
    private static LoginFirstActivity instance;
    private LinearLayout              rootLayout;
    private LinearLayout wechatLayout;
    private TextView mobileLoginButton;
    private TextView seeButton;
    private ImageView closeButton;
    private View maskView;
    private LinearLayout statusLayout;
    private ImageView statusIcon;
    private TextView statusText;
    private ImageView indexIcon;
    /**
     * Type read from the stored last-login JSON; it stays -1 when nothing valid is stored, which
     * hides the badge.
     */
    private int loginType = -1;
    private String nickName;
    private GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    /**
     * Login-type codes kept in the last-login JSON; LoginActivity writes LOGIN_BY_PHONE.
     */
    public static int LOGIN_BY_WX = 2;
    public static int LOGIN_BY_PHONE = 1;
    /**
     * From the firstlogin extra: true shows the see button instead of close, plays the icon
     * animation, and lets finishLoginFirstAct open MainActivity.
     */
    private boolean firstLogin;
    private View uiOne;
    private View uiTwo;
    private int  loginUiType;
    private LinearLayout wechatLayoutTwo;
    private TextView mobileLoginTwo;
    private TextView seeButtonTwo;
    private ImageView closeButtonTwo;
    /**
     * Push context from the launch extras (defaults -1, -1 and null); finishLoginFirstAct uses it
     * to pick a book page after login.
     */
    private int      pushType;
    private long     targetId;
    private String eventType;

    /**
     * On a first login, MainActivity opens only when none exists yet. Otherwise, for pushType 1
     * with eventType BOOK in any case, targetId 0 opens the book index and a positive id opens
     * that book, while the default -1 opens nothing. The activity finishes in every branch.
     */
    public static void finishLoginFirstAct() {
        if (null != instance) {
            if (instance.firstLogin && null == MainActivity.getInstance()) {
                Intent intent = new Intent(instance, MainActivity.class);
                instance.startActivity(intent);
            } else if (instance.pushType == 1 && "BOOK".equalsIgnoreCase(instance.eventType)) {
                // Opened from a book push: show the book index or the given book
                if (0l == instance.targetId) {
                    BookIndexActivity.startBookIndexActivity(instance);
                } else if (instance.targetId > 0l) {
                    BookDetailV2Activity.actionToBookDetailActivity(instance, instance.targetId);
                }
            }
            instance.finish();
        }
    }

    /**
     * Works on any BaseActivity, using its api and commonPopUp fields. It shows a cancelable
     * loading popup, creates the WeChat API on first use, and stops with a message and a closed
     * popup if WeChat is not installed. Otherwise it registers the app and sends a SendAuth
     * request with scope snsapi_userinfo.
     */
    public static void loginByWechat(BaseActivity activity) {
        if (null != activity) {
            activity.commonPopUp.showLoadingCancelable(true);
            if (EmptyUtils.isEmpty(activity.api)) {
                activity.api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
            }
            if (!activity.api.isWXAppInstalled()) {
                T.showShort(activity, "请先安装微信应用");
                activity.commonPopUp.dismiss();
                return;
            }
            activity.api.registerApp("YOUR_WECHAT_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // state is login_ followed by the session user id, e.g. login_123 when getUserId
            // returns 123.
            req.state = "login_" + UserSession.getInstance().getUserId();
            activity.api.sendReq(req);
        }
    }


    public static void loginByWechatSuccess() {
        if (null != instance) {
            // 1001 and 1002 are the same values as LoginActivity.LOGIN_SUCCESS and LOGIN_FAILED.
            instance.handler.sendEmptyMessage(1001);
        }
    }

    public static void loginByWechatFailed() {
        if (null != instance) {
            instance.handler.sendEmptyMessage(1002);
        }
    }

    public static void loginByWechatCancel() {
        if (null != instance) {
            instance.commonPopUp.dismiss();
        }
    }


    public static void startLoginFirstActivity(Context context) {
        Intent intent = new Intent(context, LoginFirstActivity.class);
        context.startActivity(intent);
    }

    /**
     * The two- and five-argument starters set the extras onCreate reads; the plain starter leaves
     * the defaults: firstLogin false, layout 0 and no push context.
     */
    public static void startLoginFirstActivity(Context context, boolean firstLogin, int loginUiType) {
        Intent intent = new Intent(context, LoginFirstActivity.class);
        intent.putExtra("firstlogin", firstLogin);
        intent.putExtra("loginUiType", loginUiType);
        context.startActivity(intent);
    }

    public static void startLoginFirstActivity(Context context, boolean firstLogin, int loginUiType, int pushType, String eventType, long targetId) {
        Intent intent = new Intent(context, LoginFirstActivity.class);
        intent.putExtra("firstlogin", firstLogin);
        intent.putExtra("loginUiType", loginUiType);
        intent.putExtra("pushType", pushType);
        intent.putExtra("eventType", eventType);
        intent.putExtra("targetId", targetId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_first);
        Intent intent = getIntent();
        firstLogin = intent.getBooleanExtra("firstlogin", false);
        loginUiType = intent.getIntExtra("loginUiType", 0);
        pushType = intent.getIntExtra("pushType", -1);
        targetId = intent.getLongExtra("targetId", -1);
        eventType = intent.getStringExtra("eventType");
        uiOne = findViewById(R.id.login_ui_one);
        uiTwo = findViewById(R.id.login_ui_two);
        // Both layouts are hidden first so only the chosen one becomes visible; any loginUiType
        // other than 0 or 1 leaves both hidden and binds no buttons.
        createPlayerWindow();
        if (loginUiType == 0) {
            uiOne.setVisibility(View.VISIBLE);
            // Views must be bound by cancelPointCountHide before schedulePointCountHide sets
            // listeners and animatePointCountIn animates them; layout 1 keeps the same
            // bind-then-listen order.
            cancelPointCountHide();
            schedulePointCountHide();
            animatePointCountIn();
        } else if (loginUiType == 1) {
            uiTwo.setVisibility(View.VISIBLE);
            animatePointCountToEdge();
            animatePointCountOut();
        }
        // Builds the agreement line. Each bracketed title gets a color span and a ClickableSpan
        // over the same range, from the length before appending to the length after, and
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps later appends outside both spans.
        TextView tvProtocol = (TextView) findViewById(R.id.login_tv_protocol);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("登录即代表阅读同意");
        int start = ssb.length();
        ssb.append("《用户协议》");
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(@NonNull View widget) {
                CommonBrowseActivity.startCommonBrowseActivity(LoginFirstActivity.this, "https://touch.app.example/app/agreement/user", "");
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Removes the default link underline; the color comes from the separate
                // ForegroundColorSpan.
                ds.setUnderlineText(false);
            }
        }, start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append("和");
        int start2 = ssb.length();
        ssb.append("《隐私协议》");
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), start2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(@NonNull View widget) {
                CommonBrowseActivity.startCommonBrowseActivity(LoginFirstActivity.this, "https://touch.app.example/app/agreement/privacy", "");
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, start2, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvProtocol.setText(ssb);
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick.
        tvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        SensorsDataAPI.sharedInstance().track("visitLogin");
    }

    private void createPlayerWindow() {
        uiOne.setVisibility(View.GONE);
        uiTwo.setVisibility(View.GONE);
    }

    @Override
    public void initStatusBar() {
        StatusBarUtils.setTranslucentStatus(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set here, so loginByWechat(instance) in onClick and the static hooks act on this screen
        // once it has started.
        instance = this;
    }

    /**
     * With firstLogin, indexIcon is set at once to a start state and then animated to a second one
     * over 800 ms with deceleration, and maskView animates over 800 ms; otherwise maskView is set
     * at once. rootLayout always gets an immediate start state based on the content view, followed
     * by an 800 ms decelerating animation.
     */
    private void animatePointCountIn() {
        if (firstLogin) {
            new ExpectAnim().expect(indexIcon).toBe(c_2.b().a(165.0F)).toAnimation().setNow();
            new ExpectAnim().expect(indexIcon).toBe(c_2.a()).toAnimation().setInterpolator(new DecelerateInterpolator())
                    .setDuration(800).start();
            new ExpectAnim().expect(maskView).toBe(c_2.a(0.96f)).toAnimation().setDuration(800).start();
        } else {
            new ExpectAnim().expect(maskView).toBe(c_2.a(0.96f)).toAnimation().setNow();
        }
        new ExpectAnim().expect(rootLayout).toBe(c_2.a(findViewById(android.R.id.content))).toAnimation().setNow();
        new ExpectAnim().expect(rootLayout).toBe(c_2.a()).toAnimation().setInterpolator(new DecelerateInterpolator()).setDuration(800)
                .start();
    }

    private void schedulePointCountHide() {
        wechatLayout.setOnClickListener(this);
        mobileLoginButton.setOnClickListener(this);
        seeButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    /**
     * Binds the layout 0 views, shows the see or close button depending on firstLogin, and fills
     * the last-login badge from the JSON that LoginActivity saves under
     * last_login/login_last_status.
     */
    private void cancelPointCountHide() {
        wechatLayout = (LinearLayout) findViewById(R.id.layout_wechat);
        statusLayout = (LinearLayout) findViewById(R.id.lf_ll_login_status);
        mobileLoginButton = (TextView) findViewById(R.id.tv_mobile_login);
        seeButton = (TextView) findViewById(R.id.tv_login_first_see);
        closeButton = (ImageView) findViewById(R.id.tv_login_first_close);
        statusIcon = (ImageView) findViewById(R.id.lf_iv_login_status);
        statusText = (TextView) findViewById(R.id.lf_tv_login_status);
        maskView = findViewById(R.id.lf_mask);
        indexIcon = (ImageView) findViewById(R.id.lf_index_icon);
        rootLayout = (LinearLayout) findViewById(R.id.ll_login_first_root);
        if (firstLogin) {
            seeButton.setVisibility(View.VISIBLE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
        String cacheLoginStatus = PreferenceHelper.getInstance().getString("last_login", "login_last_status", "");
        if (TextUtils.isEmpty(cacheLoginStatus)) {
            statusLayout.setVisibility(View.GONE);
        } else {
            try {
                // Malformed JSON leaves loginType at -1 and hides the badge; a positive type other
                // than 1 or 2, e.g. 3, shows the badge with the layout's own icon.
                JSONObject obj = new JSONObject(cacheLoginStatus);
                loginType = obj.optInt("loginType", -1);
                nickName = obj.optString("nickName", "");
                if (loginType == LOGIN_BY_PHONE) {
                    statusIcon.setImageResource(R.drawable.login_status_phone);
                } else if (loginType == LOGIN_BY_WX) {
                    statusIcon.setImageResource(R.drawable.login_status_wx);
                }
                statusText.setText(nickName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (loginType > 0) {
                statusLayout.setVisibility(View.VISIBLE);
            } else {
                statusLayout.setVisibility(View.GONE);
            }
        }
    }

    private void animatePointCountOut() {
        wechatLayoutTwo.setOnClickListener(this);
        mobileLoginTwo.setOnClickListener(this);
        seeButtonTwo.setOnClickListener(this);
        closeButtonTwo.setOnClickListener(this);
    }

    /**
     * Binds the layout 1 buttons; this layout has no last-login badge and no animation.
     */
    private void animatePointCountToEdge() {
        wechatLayoutTwo = (LinearLayout) findViewById(R.id.layout_wechat_two);
        mobileLoginTwo = (TextView) findViewById(R.id.tv_mobile_login_two);
        seeButtonTwo = (TextView) findViewById(R.id.tv_login_first_see_two);
        closeButtonTwo = (ImageView) findViewById(R.id.tv_login_first_close_two);
        if (firstLogin) {
            seeButtonTwo.setVisibility(View.VISIBLE);
        } else {
            closeButtonTwo.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Each layout 0 button shares its branch with its layout 1 twin. Phone login leaves this
     * screen open, so the success path in LoginActivity closes it later; the see buttons open
     * MainActivity and then close this screen.
     */
    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_wechat:
            case R.id.layout_wechat_two:
                MobclickAgent.onEvent(this, "Register_weixin");
                loginByWechat(instance);
                break;
            case R.id.tv_mobile_login:
            case R.id.tv_mobile_login_two:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.tv_login_first_see:
            case R.id.tv_login_first_see_two:
                startActivity(new Intent(this, MainActivity.class));
                onBackPressed();
                break;
            case R.id.tv_login_first_close:
            case R.id.tv_login_first_close_two:
                onBackPressed();
                break;
            default:
                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onBackPressed() {
        // Every back path, including the close and see buttons, finishes with this custom exit
        // transition instead of the default one.
        finish();
        overridePendingTransition(R.anim.anim_no_anim, R.anim.tran_out);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // WeChat success broadcasts the user change, closes the loading popup, then leaves
            // navigation and finishing to finishLoginFirstAct.
            case 1001:
                LoginActivity.sendBroadcast(instance);
                commonPopUp.dismiss();
                finishLoginFirstAct();
                break;
            case 1002:
                commonPopUp.dismiss();
                // Messages from loginByWechatFailed carry no obj, so message is null unless the
                // network check replaces it with the resource text.
                String message = (String) msg.obj;
                if (!CommonUtils.isNetworkAvailable(this)) {
                    message = getResources().getString(R.string.net_work_error);
                }
                if(EmptyUtils.isNotEmpty(message)){
                    T.showShort(this, message);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static reference stops finishLoginFirstAct and the hooks from touching a
        // destroyed activity.
        instance = null;
    }
}
