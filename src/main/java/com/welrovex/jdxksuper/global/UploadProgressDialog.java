/*
 * Shows a centered progress dialog that the user cannot cancel, with a maximum fixed at
 * construction, and takes progress values through updateProgress until dismissDialog closes it.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.jsbridge.impmodule.ServiceModule;
import com.welrovex.jdxksuper.util.CommonUtils;

public class UploadProgressDialog {
    private final Activity activity;
    private final int maxProgress;
    /**
     * Static, so dismissDialog and updateProgress see the dialog shown by whichever instance
     * called show() last.
     */
    private static AlertDialog dialog;
    private ProgressBar progressBar;
    private TextView cancelText;
    private final ServiceModule serviceModule;

    public UploadProgressDialog(Activity activity, int progress, ServiceModule serviceModule) {
        this.activity = activity;
        this.maxProgress = progress;
        this.serviceModule = serviceModule;
    }


    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show() {
        dismissDialog();
        View con = View.inflate(activity, R.layout.dialog_upload_audio, null);
        progressBar = con.findViewById(R.id.progress_dialog);
        cancelText = con.findViewById(R.id.tv_progress_cancel);
        // The maximum is applied before showing, so updateProgress can clamp against it.
        progressBar.setMax(maxProgress);
        dialog = new AlertDialog.Builder(activity, R.style.full_screen_dialog).create();
        // Not cancelable: the back key and outside taps do not close it, only dismissDialog does.
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(con);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogScale);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(40);
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void updateProgress(int progress) {
        // Updates are dropped when no dialog is showing, so calls that arrive after dismissDialog
        // do nothing.
        if (EmptyUtils.isEmpty(dialog) ||!dialog.isShowing()) return;
        // Values above the maximum are clamped, so with a maximum of 100 a value of 130 is shown
        // as 100.
        if (progress >= progressBar.getMax()) {
            progress = progressBar.getMax();
        }
        progressBar.setProgress(progress);
    }
}
