package com.welrovex.jdxksuper.jsbridge.module;

import android.content.Context;

/**
 * A group of native methods offered to web pages under one name. Its methods marked with
 * JSBridgeMethod become window.&lt;getModuleName()&gt;.&lt;method&gt;(...) in the page. mContext is
 * the context of the web view the bridge serves (the activity that shows the page).
 */
public abstract class JsModule {

    protected Context mContext;

    public abstract String getModuleName();

    public void setContext(Context context) {
        mContext = context;
    }
}
