package com.welrovex.jdxkcompoents.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

/**
 * Tells whether the screen has a notch (a display cutout).
 */
public class NotchUtil {

    private NotchUtil() {
    }

    /**
     * True when the window reports a display cutout. Before Android 9 there is no cutout API, and
     * before the decor view is attached the insets are unknown; both give false.
     */
    public static boolean isNotch(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        View decorView = activity.getWindow().getDecorView();
        WindowInsets insets = decorView.getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }
}
