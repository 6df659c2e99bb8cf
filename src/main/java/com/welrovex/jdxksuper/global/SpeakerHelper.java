/*
 * Shows a centred, non-cancelable notice dialog with a rounded white card that only its close
 * button dismisses. The dialog is held in a static field, so show() first closes any earlier one,
 * and dismissDialog() works without an instance.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SpeakerHelper {
    private final Activity activity;
    private static android.support.v7.app.AlertDialog dialog;

    public SpeakerHelper(Activity activity) {
        this.activity = activity;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }

    public void show() {
        dismissDialog();

        final View viewInput = View.inflate(activity, R.layout.live_manager_cancel_dialog, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

        final View root = viewInput.findViewById(R.id.ard_root);
        // The window background is later made transparent so this rounded card's corners show.
        final GradientDrawable drawable = CommonUtils.createCornerDrawable("#FFFFFF", 10);
        root.setBackgroundDrawable(drawable);

        viewInput.findViewById(R.id.ard_tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog = builder.create();
        // Back presses and outside touches don't close it; the only ways out are ard_tv_close and
        // dismissDialog().
        dialog.setCancelable(false);
        dialog.show();
        // Set after show() because AlertDialog installs its own layout when it is first shown,
        // which would replace a content view set earlier.
        dialog.setContentView(viewInput);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogScale);
        WindowManager.LayoutParams attr = window.getAttributes();
        // Width is the screen width minus 80 dp; e.g. if dp2px(80) gives 240 on a 1080 px wide
        // screen, the dialog is 840 px wide.
        attr.width = CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(80);
        window.setAttributes(attr);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

}
