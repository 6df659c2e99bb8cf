package com.welrovex.jdxksuper.util;

import android.util.Log;

import java.io.File;

/**
 * Debug log output and the log directories made at start.
 */
public class Logger {

    private static final String TAG = "jdxk";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * Makes the directory and its parents if missing. Returns whether it exists afterwards.
     */
    public static boolean createDir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
