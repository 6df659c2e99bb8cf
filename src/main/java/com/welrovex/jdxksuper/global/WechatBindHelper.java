/*
 * Shows a two-button prompt asking the user to bind WeChat, using a shared layout whose message
 * and confirm label are set in code. The dialog is static and shared, and show() first calls
 * dismissDialog(), so one prompt is open at a time. Cancel closes it; confirm calls bind(), which
 * leaves the prompt open. bind() checks that WeChat is installed, registers the app ID and sends
 * an authorisation request whose state carries the stored user id. dismissDialog() is static so
 * other pages can close the prompt.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Asks the user to bind WeChat before joining a class group. "去绑定" asks WeChat for an
 * authorisation code (state "bind_&lt;uid&gt;"); WXEntryActivity binds it on the server and tells
 * the detail pages, which close this prompt and open the group page.
 */
public class WechatBindHelper {

    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static AlertDialog dialog;
    private final Activity activity;

    public WechatBindHelper(Activity activity) {
        this.activity = activity;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the prompt is no longer showing, so no stale dialog is kept.
        dialog = null;
    }

    public void show() {
        dismissDialog();
        View view = View.inflate(activity, R.layout.exercise_promt_dialog, null);
        ((TextView) view.findViewById(R.id.message)).setText("加入课程班级群需要先绑定微信");
        view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        TextView sure = (TextView) view.findViewById(R.id.sure);
        sure.setText("去绑定");
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The prompt stays open while WeChat handles the request; closing it is left to
                // dismissDialog().
                bind();
            }
        });
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // getDimension returns pixels as a float, which is truncated to whole pixels here.
        params.width = (int) activity.getResources().getDimension(R.dimen.dialog_width);
        window.setAttributes(params);
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Asks WeChat to authorise the binding. Without the WeChat app a toast says so.
     */
    public void bind() {
        // The application context keeps the API object from holding the activity; the last
        // argument asks the SDK to check the app signature.
        IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), APP_ID, true);
        if (!api.isWXAppInstalled()) {
            T.showShort(activity, "请先安装微信应用");
            return;
        }
        // The app ID is registered with WeChat before the request is sent.
        api.registerApp(APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The uid is read from the "last_login" preferences; e.g. uid 1024 gives "bind_1024", and
        // with no stored uid the state is "bind_-1".
        req.state = "bind_" + PreferenceHelper.getInstance().getLong("last_login", "uid", -1L);
        api.sendReq(req);
    }
}
