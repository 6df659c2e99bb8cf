package com.welrovex.jdxksuper.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.activity.PayingActivity;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.util.Logger;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The items the user got access to on this device, after the server made them his: a free order,
 * or a payment the server confirmed. A key is the item type and id, e.g. "ALBUM_42", with
 * "_GROUPON" for a group-buy order. {@link #save()} keeps the new keys and tells the pages by the
 * "com.welrovex.jdxk.refreshbought" broadcast (the type as extra name, the id as value, "groupon"
 * for a group buy). It also starts WeChat payments. It decides no access itself: the pages show
 * what the server says.
 */
public class AccessManager {

    public static final String ACTION_REFRESH_BOUGHT = "com.welrovex.jdxk.refreshbought";
    private static final String PREFS_NAME = "access_keys";
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    private static AccessManager instance;

    private final ArrayList<String> pending = new ArrayList<>();
    /**
     * The key of the item being paid for; granted when the payment is confirmed.
     */
    private String payKey;

    private AccessManager() {
    }

    public static synchronized AccessManager getInstance() {
        if (instance == null) {
            instance = new AccessManager();
        }
        return instance;
    }

    /**
     * Records the key of an item the server made the user's; {@link #save()} publishes it.
     */
    public synchronized void addAccess(String key) {
        if (!TextUtils.isEmpty(key) && !pending.contains(key)) {
            pending.add(key);
        }
    }

    /**
     * Keeps the recorded keys and sends one refreshbought broadcast for each.
     */
    public void save() {
        ArrayList<String> keys;
        synchronized (this) {
            keys = new ArrayList<>(pending);
            pending.clear();
        }
        if (keys.isEmpty()) {
            return;
        }
        Context context = MyApplication.getInstance();
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> stored = new HashSet<>(prefs.getStringSet(userKey(), new HashSet<String>()));
        stored.addAll(keys);
        prefs.edit().putStringSet(userKey(), stored).apply();
        for (String key : keys) {
            Intent intent = new Intent(ACTION_REFRESH_BOUGHT);
            String[] parts = key.split("_");
            if (parts.length >= 2) {
                try {
                    intent.putExtra(parts[0], Long.parseLong(parts[1]));
                } catch (NumberFormatException e) {
                    Logger.log("AccessManager", "key without id: " + key);
                }
            }
            intent.putExtra("groupon", key.endsWith("_GROUPON"));
            context.sendBroadcast(intent);
        }
    }

    /**
     * The item being paid for next.
     */
    public void setPayKey(String key) {
        payKey = key;
    }

    /**
     * The server confirmed the payment: the paid item is granted.
     */
    public void onPaySuccess() {
        if (!TextUtils.isEmpty(payKey)) {
            addAccess(payKey);
            payKey = null;
            save();
        }
    }

    /**
     * Hands the order's WeChat pay parameters (the prepay JSON) to WeChat. Without the WeChat app
     * the payment fails at once.
     */
    public void payWithWechat(String json, String key, Activity activity) {
        setPayKey(key);
        try {
            JSONObject params = new JSONObject(json);
            String appId = params.optString("appid", WECHAT_APP_ID);
            IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
            if (!api.isWXAppInstalled()) {
                T.showShort(activity, "请先安装微信应用");
                reportFailed();
                return;
            }
            api.registerApp(appId);
            PayReq req = new PayReq();
            req.appId = appId;
            req.partnerId = params.optString("partnerid");
            req.prepayId = params.optString("prepayid");
            req.packageValue = params.optString("package", "Sign=WXPay");
            req.nonceStr = params.optString("noncestr");
            req.timeStamp = params.optString("timestamp");
            req.sign = params.optString("sign");
            if (!api.sendReq(req)) {
                reportFailed();
            }
        } catch (Exception e) {
            Logger.log("AccessManager", "wechat pay failed: " + e);
            reportFailed();
        }
    }

    /**
     * Shows the failure on the pay result screen. Posted, because payWithWechat runs from that
     * screen's onCreate, before it is reachable (PayingActivity sets it in onStart).
     */
    private static void reportFailed() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                PayingActivity.onFailed();
            }
        });
    }

    private static String userKey() {
        long uid = com.welrovex.jdxksuper.util.PreferenceHelper.getInstance().getLong("last_login", "uid", -1L);
        return "keys_" + uid;
    }
}
