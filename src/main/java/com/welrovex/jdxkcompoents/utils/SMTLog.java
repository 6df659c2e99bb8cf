package com.welrovex.jdxkcompoents.utils;

import android.util.Log;

/**
 * Log calls of the component library, written to logcat under the given tag.
 */
public class SMTLog {

    private SMTLog() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
