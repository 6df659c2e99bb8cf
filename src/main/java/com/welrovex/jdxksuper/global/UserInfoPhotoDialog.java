/*
 * Shows a bottom sheet with take-photo, pick-photo and cancel options. Each option closes the
 * sheet first; the two photo options then call takePhoto or openGallery on the hosting activity
 * only when it is a UserInfoActivity.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.UserInfoActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class UserInfoPhotoDialog {
    private final Activity activity;
    /**
     * Static, so dismissDialog can close the sheet from any instance, and a new show() closes the
     * previous one.
     */
    private static AlertDialog dialog;

    public UserInfoPhotoDialog(Activity activity) {
        this.activity = activity;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show() {
        // Any earlier sheet is closed before a new one is built.
        dismissDialog();
        View view = View.inflate(activity, R.layout.dialog_userinfo_select, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        view.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.findViewById(R.id.takephoto).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialog();
                // With any other activity type the tap only closes the sheet.
                if (activity instanceof UserInfoActivity) {
                    ((UserInfoActivity) activity).takePhoto();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        view.findViewById(R.id.selectphoto).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialog();
                if (activity instanceof UserInfoActivity) {
                    ((UserInfoActivity) activity).openGallery();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // Content is set after show() so it replaces the layout AlertDialog installs when it is
        // first shown.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams lp = window.getAttributes();
        // Full width and bottom gravity make the dialog sit at the bottom edge, with no padding
        // from the decor view.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }
}
