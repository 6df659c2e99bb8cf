package com.welrovex.jdxksuper.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.welrovex.jdxksuper.global.MyApplication;

/**
 * SharedPreferences access by group name (the app keeps its data in the group "last_login") and
 * key. Writes are applied asynchronously; reads see them at once.
 */
public class PreferenceHelper {

    private static PreferenceHelper instance;
    private final Context context;

    private PreferenceHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Binds the helper to the application context of the given context.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            return;
        }
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PreferenceHelper(context);
        }
    }

    /**
     * Falls back to the application instance when init has not been called yet.
     */
    public static synchronized PreferenceHelper getInstance() {
        if (instance == null) {
            init(MyApplication.getInstance());
        }
        return instance;
    }

    private SharedPreferences group(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String group, String key, String defValue) {
        return group(group).getString(key, defValue);
    }

    public void putString(String group, String key, String value) {
        group(group).edit().putString(key, value).apply();
    }

    public int getInt(String group, String key, int defValue) {
        return group(group).getInt(key, defValue);
    }

    public void putInt(String group, String key, int value) {
        group(group).edit().putInt(key, value).apply();
    }

    public long getLong(String group, String key, long defValue) {
        return group(group).getLong(key, defValue);
    }

    public void putLong(String group, String key, long value) {
        group(group).edit().putLong(key, value).apply();
    }

    public boolean getBoolean(String group, String key, boolean defValue) {
        return group(group).getBoolean(key, defValue);
    }

    public void putBoolean(String group, String key, boolean value) {
        group(group).edit().putBoolean(key, value).apply();
    }
}
