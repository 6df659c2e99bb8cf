/*
 * Holds the service URLs used by the components and the application Context that other classes
 * reach through getContext(). The URL fields are chosen once, at class load, by the static block
 * from the hardcoded mode. getInstance(Context) must run before anything calls getContext(), since
 * CompoentMediaManager uses it for the audio service. update() opens the fixed download page.
 */
package com.welrovex.jdxkcompoents;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CompoentsConfig {
    /** The component requests' host; the system property jdxk.compoents.base points it elsewhere (runs, tests). */
    public static String REQUEST_URL = System.getProperty("jdxk.compoents.base", "https://student.studyapp.example");
    public static String ACTION_URL = "https://stat.studyapp.example";
    public static String SHARE_URL = "https://touch.studyapp.example/share/";
    public static String SHARE_GROUP_URL = "https://touch.studyapp.example/static/touch/index.html#!/groups/";
    public static String SHARE_CONTNET_URL = "https://touch.studyapp.example/static/touch/index.html#!/share/content";
    public static String SHARE_REPORT_URL = "https://touch.studyapp.example/static/touch/index.html#!/share/report";
    public static String SHARE_LIVE_URL = "https://touch.studyapp.example/static/touch/index.html#!/lives/";
    public static String SHARE_PACKAGE_URL = "https://touch.studyapp.example/static/touch/index.html#!/packages/";
    public static String SHARE_PUNCH_URL = "https://touch.studyapp.example/static/touch/index.html#!/share/checkes/";
    public static String SHARE_GIFT_URL = "https://touch.studyapp.example/static/touch/index.html#!/gifts/";
    public static String REWARD_PROFIT_DESC_URL = "https://touch.studyapp.example/static/profit";
    public static final String UPLOAD_AUDIO_URL = "http://audio.studyapp.example/";
    public static String CLOCK_WEB_URL = "https://touch.studyapp.example/static/touch/index.html#!/groups/";
    public static final String HAS_NEW_VERSION = "com.welrovex.jdxk.hasnewversion";

    /**
     * Null until the first getInstance call; only that first call's Context is kept.
     */
    private static Context context;
    private static CompoentsConfig instance;

    /**
     * Fixed at 0, so only the defaults above apply unless it is changed.
     */
    private static int mode = 0;

    static {
        // Runs after the field initializers, so modes 1 and 2 would overwrite REQUEST_URL even
        // when the system property was set.
        if (mode == 0) {//生产环境

        } else if (mode == 1) {//测试环境
            REQUEST_URL = "http://test.student.studyapp.example";
            ACTION_URL = "http://test.stat.studyapp.example";
            SHARE_URL = "http://test.touch.studyapp.example/share/";
            SHARE_GROUP_URL = "http://test.touch.studyapp.example/static/touch/index.html#!/groups/";
            SHARE_CONTNET_URL = "http://test.touch.studyapp.example/static/touch/index.html#!/share/content";
            SHARE_REPORT_URL = "http://test.touch.studyapp.example/static/touch/index.html#!/share/report";
            SHARE_LIVE_URL = "http://test.touch.studyapp.example/static/touch/index.html#!/lives/";
            SHARE_PACKAGE_URL = "http://test.touch.studyapp.example/static/touch/index.html#!/packages/";
            SHARE_PUNCH_URL = "http://test.touch.studyapp.example/static/touch/index.html#!/share/checkes/";
            SHARE_GIFT_URL = "http://test.touch.studyapp.example/static/touch/index.html#!/gifts/";
            CLOCK_WEB_URL = "http://test.touch.studyapp.example/static/touch/index.html#!/groups/";
        } else if (mode == 2) {//开发环境
            REQUEST_URL = "http://dev.student.studyapp.example";
            ACTION_URL = "http://test.stat.studyapp.example";
            SHARE_URL = "http://test.touch.studyapp.example/share/";
            SHARE_GROUP_URL = "http://test.touch.studyapp.example/static/touch/index.html#!/groups/";
            SHARE_CONTNET_URL = "http://test.touch.studyapp.example/static/touch/index.html#!/share/content";
            SHARE_REPORT_URL = "http://test.touch.studyapp.example/static/touch/index.html#!/share/report";
            SHARE_LIVE_URL = "http://test.touch.studyapp.example/static/touch/index.html#!/lives/";
            CLOCK_WEB_URL = "http://test.touch.studyapp.example/static/touch/index.html#!/groups/";
        }
    }

    private CompoentsConfig(Context context) {
        CompoentsConfig.context = context;
    }

    /**
     * Later calls return the same instance and ignore their argument.
     */
    public synchronized static CompoentsConfig getInstance(Context context) {
        if (instance == null) {
            instance = new CompoentsConfig(context);
        }
        return instance;
    }

    /**
     * The link is fixed and not switched by mode; any app that handles ACTION_VIEW for it may open
     * it.
     */
    public void update(Activity activity) {
        Uri uri = Uri.parse("http://touch.studyapp.example/download/origin");
        Intent it = new Intent(Intent.ACTION_VIEW, uri);
        activity.startActivity(it);
    }

    public static Context getContext() {
        return context;
    }

}
