/*
 * Account settings screen: it shows phone and WeChat binding state, version, cache size and
 * agreement links, and handles logout, cache clearing, account cancellation and WeChat binding.
 * onCreate first binds the views and listeners, then shows or hides the account rows depending on
 * login state. Binding state is read from the "last_login" preferences. A static instance, set in
 * onStart and cleared in onDestroy, lets the static setBindWechat* hooks reach the live screen
 * after a WeChat auth request started here. Those hooks close the loading popup and update the
 * WeChat row. The logout and clear-cache confirmation dialogs are built on first use and reused
 * after that.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.global.UserSession;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout phoneLayout;
    private RelativeLayout changePassLayout;
    private RelativeLayout wechatLayout;
    private RelativeLayout cancelAccountLayout;

    private TextView phoneText;
    private ImageView phoneImage;
    private TextView wechatText;
    private ImageView wechatImage;

    private RelativeLayout versionLayout;
    private TextView newVersionText;
    private TextView currentVersionText;
    private TextView logoutText;

    private RelativeLayout wipeCacheLayout;
    private TextView cacheSizeText;

    private AlertDialog logoutDialog;
    private AlertDialog wipeCacheDialog;

    private TextView dialogMessage;

    /**
     * Live screen for the static hooks. It is null before onStart and after onDestroy, and each
     * hook checks for that and then does nothing.
     */
    private static SettingsActivity instance;

    private IWXAPI wxApi;

    /**
     * Dismisses the loading popup shown by showLoading when the WeChat request was sent. It then
     * marks the row as bound and makes it unclickable so the user cannot bind twice.
     */
    public static void setBindWechatSuccess() {
        if (SettingsActivity.instance != null) {
            SettingsActivity.instance.commonPopUp.dismiss();

            SettingsActivity.instance.wechatText.setText("已绑定");
            SettingsActivity.instance.wechatImage.setVisibility(View.GONE);
            SettingsActivity.instance.wechatLayout.setClickable(false);
        }
    }

    /**
     * Failure and cancel only close the loading popup; the row stays unbound and clickable so the
     * user can retry.
     */
    public static void setBindWechatFailed() {
        if (SettingsActivity.instance != null) {
            SettingsActivity.instance.commonPopUp.dismiss();
        }
    }

    public static void setBindWechatCancel() {
        if (SettingsActivity.instance != null) {
            SettingsActivity.instance.commonPopUp.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // Order matters: animatePointCountIn fills the view fields that animatePointCountOut
        // reads.
        animatePointCountIn();
        animatePointCountOut();
    }

    @Override
    protected void onStart() {
        super.onStart();
        SettingsActivity.instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SettingsActivity.instance = null;
    }

    /**
     * Finds every view, attaches click handlers, fills in the cache size and version, and creates
     * the WeChat API object that animatePointCountToEdge uses later.
     */
    private void animatePointCountIn() {
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText("设置");

        phoneLayout = (RelativeLayout) findViewById(R.id.layout_phone);
        phoneLayout.setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.text_phone);
        phoneImage = (ImageView) findViewById(R.id.image_phone);

        wechatLayout = (RelativeLayout) findViewById(R.id.layout_wechat);
        wechatLayout.setOnClickListener(this);
        wechatText = (TextView) findViewById(R.id.text_wechat);
        wechatImage = (ImageView) findViewById(R.id.image_wechat);

        cancelAccountLayout = (RelativeLayout) findViewById(R.id.layout_cancel_account);
        cancelAccountLayout.setOnClickListener(this);

        changePassLayout = (RelativeLayout) findViewById(R.id.layout_changepass);
        changePassLayout.setOnClickListener(this);

        versionLayout = (RelativeLayout) findViewById(R.id.layout_version);
        newVersionText = (TextView) findViewById(R.id.text_newversion);
        currentVersionText = (TextView) findViewById(R.id.text_currentversion);

        logoutText = (TextView) findViewById(R.id.logout);
        logoutText.setOnClickListener(this);

        wipeCacheLayout = (RelativeLayout) findViewById(R.id.layout_wipecache);
        wipeCacheLayout.setOnClickListener(this);

        cacheSizeText = (TextView) findViewById(R.id.cache_size);
        // Cache size is read once here and again after a clear; it is not refreshed in any other
        // case.
        cacheSizeText.setText(AudioFileUtils.getCacheSize());

        findViewById(R.id.text_user_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                CommonBrowseActivity.startCommonBrowseActivity(SettingsActivity.this, "https://touch.edu.example/app/agreement/user","");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        findViewById(R.id.text_private_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                CommonBrowseActivity.startCommonBrowseActivity(SettingsActivity.this, "https://touch.edu.example/app/agreement/privacy","");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.layout_license).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                CommonBrowseActivity.startCommonBrowseActivity(SettingsActivity.this, "https://touch.edu.example/app/license","证照中心");
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        wxApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
        // Fallback shown when the package lookup throws; the exception is swallowed so the screen
        // still opens.
        String versionName = "1.5";
        try {
            versionName = this.getPackageManager()
                    .getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        this.currentVersionText.setText(versionName);

        refreshVersion();
    }

    /**
     * An empty or missing stored union id counts as unbound and leaves the row clickable so
     * binding can start; any stored id locks the row as bound.
     */
    private void schedulePointCountHide() {
        String unionId = PreferenceHelper.getInstance().getString("last_login", "wxUnionId", "");
        if (unionId == null || unionId.length() < 1) {
            this.wechatText.setText("未绑定");
            this.wechatImage.setVisibility(View.VISIBLE);
            this.wechatLayout.setClickable(true);
        } else {
            this.wechatText.setText("已绑定");
            this.wechatImage.setVisibility(View.GONE);
            this.wechatLayout.setClickable(false);
        }
    }

    /**
     * A stored phone number shows that number, locks the row and shows the change-password row,
     * since a password change needs a bound phone. With no phone stored, the row stays clickable
     * and change-password is hidden.
     */
    private void cancelPointCountHide() {
        String phone = PreferenceHelper.getInstance().getString("last_login", "phone", "");
        if (phone != null && phone.length() > 0) {
            this.phoneText.setText("" + phone);
            this.phoneImage.setVisibility(View.GONE);
            this.phoneLayout.setClickable(false);

            this.changePassLayout.setVisibility(View.VISIBLE);
        } else {
            this.phoneText.setText("未绑定");
            this.phoneImage.setVisibility(View.VISIBLE);
            this.phoneLayout.setClickable(true);

            this.changePassLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Logged-out users see none of the account rows or the logout button. When logged in,
     * cancelPointCountHide may hide change-password again after it is made visible here, so these
     * calls have to come after the visibility settings.
     */
    private void animatePointCountOut() {
        if (UserSession.getInstance().isLoggedIn()) {
            this.phoneLayout.setVisibility(View.VISIBLE);
            this.changePassLayout.setVisibility(View.VISIBLE);
            this.wechatLayout.setVisibility(View.VISIBLE);
            this.logoutText.setVisibility(View.VISIBLE);
            this.cancelAccountLayout.setVisibility(View.VISIBLE);
            cancelPointCountHide();
            schedulePointCountHide();
        } else {
            this.phoneLayout.setVisibility(View.GONE);
            this.changePassLayout.setVisibility(View.GONE);
            this.wechatLayout.setVisibility(View.GONE);
            this.logoutText.setVisibility(View.GONE);
            this.cancelAccountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_cancel_account:  // 注销账户
                // Request code 1 is matched in onActivityResult, which closes this screen when
                // cancellation returns RESULT_OK.
                startActivityForResult(new Intent(this, CancelAccountActivity.class), 1);
                break;
            case R.id.layout_changepass:    // 修改密码
                MobclickAgent.onEvent(this, "MyInfo_password");
                startActivity(new Intent(this, ChangePassActivity.class));
                break;
            case R.id.layout_phone: // 绑定手机
                HashMap<String, String> map = new HashMap<>();
                map.put("type", "mobile");
                MobclickAgent.onEvent(this, "MyInfo_bind", map);
                Intent intent = new Intent(this, PhoneBindActivity.class);
                intent.putExtra("mode", 1);
                // Request code 0 is matched in onActivityResult to refresh the phone row after
                // binding.
                this.startActivityForResult(intent, 0);
                break;
            case R.id.layout_version:
                // The version row's listener is only attached by refreshVersion when a newer
                // version is known, so this case only runs then.
                UserSession.getInstance().openDownloadPage(this);
                break;
            case R.id.layout_wechat:
                map = new HashMap<>();
                map.put("type", "weixin");
                MobclickAgent.onEvent(this, "MyInfo_bind", map);
                animatePointCountToEdge();
                break;
            case R.id.layout_wipecache:
                // Each dialog is built once and then reused by calling show again.
                if (wipeCacheDialog == null) {
                    showWipeCacheDialog();
                } else {
                    wipeCacheDialog.show();
                }
                break;
            case R.id.logout:
                MobclickAgent.onEvent(this, "MyInfo_logout");
                if (logoutDialog == null) {
                    requestSettingPermission();
                } else {
                    logoutDialog.show();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Stops with a toast if WeChat is not installed. Otherwise it shows the loading popup and
     * sends an auth request; the popup stays up until one of the static setBindWechat* hooks
     * dismisses it.
     */
    private void animatePointCountToEdge() {
        if (!this.wxApi.isWXAppInstalled()) {
            T.showShort(this, "请先安装微信应用");
            return;
        }

        showLoading();

        this.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The "bind_" prefix plus user id marks the auth response as a bind request for this user.
        req.state = "bind_" + UserSession.getInstance().getUserId();
        this.wxApi.sendReq(req);
    }

    /**
     * Builds and shows the logout confirmation. show() runs before setContentView so the custom
     * view replaces the dialog's default content.
     */
    private void requestSettingPermission() {
        View view = LayoutInflater.from(this).inflate(R.layout.exercise_promt_dialog, null);
        dialogMessage = (TextView) view.findViewById(R.id.message);
        logoutDialog = new AlertDialog.Builder(this).create();
        logoutDialog.show();
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                logoutDialog.dismiss();
                // Logout goes through the static instance rather than the enclosing activity
                // reference.
                CommonUtils.logout(SettingsActivity.instance);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                logoutDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        logoutDialog.setContentView(view);
        // dialogMessage is shared by both dialogs; each sets its text once, while it is being
        // built.
        dialogMessage.setText("确认退出?");

        Window window = logoutDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Fixed width from a dimension resource, and a transparent window background so only the
        // inflated layout's own background shows.
        lp.width = (int) (getResources().getDimension(R.dimen.dialog_width));
        window.setAttributes(lp);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Same build pattern as the logout dialog; confirming clears the audio cache and rewrites the
     * size label with the new figure.
     */
    private void showWipeCacheDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.exercise_promt_dialog, null);
        dialogMessage = (TextView) view.findViewById(R.id.message);
        wipeCacheDialog = new AlertDialog.Builder(this).create();
        wipeCacheDialog.show();
        view.findViewById(R.id.sure).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                wipeCacheDialog.dismiss();
                AudioFileUtils.clearCache();
                T.showShort(instance, "清除成功");
                cacheSizeText.setText(AudioFileUtils.getCacheSize());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                wipeCacheDialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        wipeCacheDialog.setContentView(view);
        dialogMessage.setText("是否清除手机内的缓存?");

        Window window = wipeCacheDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) (getResources().getDimension(R.dimen.dialog_width));
        window.setAttributes(lp);

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Reads the latest version name stored in preferences and compares it with the running app's
     * version. The "new version" label and the tap-to-download action are turned on only when
     * compareVersion returns a negative value; otherwise the row gets no click handling.
     */
    private void refreshVersion() {
        String newVersion = PreferenceHelper.getInstance().getString("last_login", "new_version_name", "");
        if (CommonUtils.compareVersion(CommonUtils.getVersionName(), newVersion) < 0) {
            this.newVersionText.setVisibility(View.VISIBLE);
            this.newVersionText.setText("新版本" + PreferenceHelper.getInstance().getString("last_login", "new_version_name", ""));
            versionLayout.setOnClickListener(this);
            versionLayout.setClickable(true);
        } else {
            this.newVersionText.setVisibility(View.GONE);
            versionLayout.setOnClickListener(null);
            versionLayout.setClickable(false);
        }
    }

    public void showLoading() {
        commonPopUp.showLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result carrying bindPhone=true refreshes the phone row; a missing intent or a
        // false flag leaves it as it was.
        if (requestCode == 0) {
            if (data != null && data.getBooleanExtra("bindPhone", false)) {
                cancelPointCountHide();
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Back always reports RESULT_OK, the same as the title-bar button.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        finish();
    }
}
