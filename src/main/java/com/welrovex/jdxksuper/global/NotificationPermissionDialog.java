/*
 * Shows a full-screen dialog asking the user to turn on notifications, and records the current
 * time under "notify_permission" in the "last_login" preferences before anything is drawn. The
 * open button closes the dialog and then goes to the system's notification settings for this app.
 * The cancel button only closes it.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.PreferenceHelper;

/**
 * Asks the user to turn on notifications. Showing it stores the time (SP "notify_permission"),
 * which MainActivity reads to ask at most once a week; "去开启" opens the app's notification
 * settings.
 */
public class NotificationPermissionDialog {

    private final Activity activity;
    private AlertDialog dialog;

    public NotificationPermissionDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Written first, so the ask is counted even when the user closes the dialog without
        // choosing either button.
        PreferenceHelper.getInstance().putLong("last_login", "notify_permission", DateUtils.getCurrentTime());
        View view = View.inflate(activity, R.layout.dialog_notification_permission, null);
        view.findViewById(R.id.dnp_tv_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before leaving, so it is gone when the user comes back from
                // the settings screen.
                dismiss();
                openNotificationSettings();
            }
        });
        view.findViewById(R.id.dnp_tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The dialog is shown before its content is set, because AlertDialog builds its own layout
        // on show and a view set earlier would be replaced.
        dialog = new AlertDialog.Builder(activity, R.style.full_screen_dialog).create();
        dialog.show();
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            // A transparent window background lets the inflated layout's own shape show instead of
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Works before show() (dialog still null) and after the dialog has already closed.
     */
    private void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void openNotificationSettings() {
        Intent intent;
        // From Android O there is a per-app notification screen that takes the package as an
        // extra. Older versions fall back to the app details page, addressed by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            // No settings screen answers on this device.
            e.printStackTrace();
        }
    }
}
