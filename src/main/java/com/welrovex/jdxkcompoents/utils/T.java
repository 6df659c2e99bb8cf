package com.welrovex.jdxkcompoents.utils;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.Toast;

/**
 * Toasts, and the notification switch check.
 */
public class T {

    private T() {
    }

    /**
     * A null context or an empty message shows nothing. The application context is used, so the
     * toast outlives a closing screen.
     */
    public static void showShort(Context context, String message) {
        if (context == null || EmptyUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Whether the user allows this app's notifications.
     */
    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
