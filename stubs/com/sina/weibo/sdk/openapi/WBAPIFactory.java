// Stand-in for the Weibo SDK (com.sina.weibo.sdk): no Weibo client can be reached here. The install
// check asks the package manager for the Weibo client; a share hands nothing on, and its result
// reports "not installed" (or cancel when the client is there but never answered).
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.common.UiError;
import com.sina.weibo.sdk.share.WbShareCallback;

public class WBAPIFactory {

    /** Package name of the Weibo client. */
    static final String WEIBO_PACKAGE = "com.sina.weibo";

    public static IWBAPI createWBAPI(final Context context) {
        return new IWBAPI() {
            private boolean logging;

            @Override
            public void registerApp(Context ctx, AuthInfo authInfo) {
                if (logging) {
                    Log.d("WBAPI", "registered app key " + authInfo.appKey);
                }
            }

            @Override
            public void setLoggerEnable(boolean enable) {
                logging = enable;
            }

            @Override
            public boolean isWBAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
                if (logging) {
                    Log.d("WBAPI", "share not handed on: no Weibo client can be reached");
                }
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
                if (callback == null) {
                    return;
                }
                if (isWBAppInstalled()) {
                    callback.onCancel();
                } else {
                    callback.onError(new UiError(-1, "Weibo is not installed", null));
                }
            }
        };
    }
}
