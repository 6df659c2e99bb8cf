/*
 * Shows a small 96dp square overlay with a translucent black rounded background and no dimming,
 * either with a text or without one. Each instance holds at most one dialog: both show paths call
 * dismiss() first, and both do nothing more when the activity is null or finishing. showLoading
 * and showMessage block back-press cancel, while showLoadingCancelable lets the caller choose.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.util.CommonUtils;

/**
 * @description Loading dialog
 */
public class LoadingDialog {

    /**
     * Null when nothing has been shown or after dismiss().
     */
    private AlertDialog dialog;
    private final Activity activity;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void showLoading() {
        // 加载中 is the default loading text.
        showMessage("加载中");
    }

    public void showLoadingCancelable(boolean isCancelable) {
        showDialog(isCancelable);
    }

    public void dismiss() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void showMessage(String message) {
        dismiss();
        // A window cannot be added for a finishing activity, so showing is skipped; the dismiss()
        // above still closes any earlier dialog.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = View.inflate(activity, R.layout.common_popup_view, null);
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(false);
        // Shown before setContentView so the inflated view replaces the AlertDialog's own content.
        dialog.show();

        RelativeLayout llRoot = (RelativeLayout) view.findViewById(R.id.cpv_ll_root);
        llRoot.setBackgroundDrawable(CommonUtils.createCornerDrawable("#CC000000", 10.0F));
        ((TextView) view.findViewById(R.id.loading_text)).setText(message);
        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getDecorView().setPaddingRelative(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0f;
        // dp2px converts 96dp to pixels for the current density, which gives a square window.
        lp.width = CommonUtils.dp2px(96.0F);
        lp.height = CommonUtils.dp2px(96.0F);
        dialogWindow.setAttributes(lp);

        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Same steps as showMessage, except the layout's text is left as inflated and back-press
     * cancel follows isCancelable.
     */
    private void showDialog(boolean isCancelable) {
        dismiss();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        View view = View.inflate(activity, R.layout.common_popup_view, null);
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(isCancelable);
        dialog.show();

        RelativeLayout llRoot = (RelativeLayout) view.findViewById(R.id.cpv_ll_root);
        llRoot.setBackgroundDrawable(CommonUtils.createCornerDrawable("#CC000000", 10.0F));

        dialog.setContentView(view);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getDecorView().setPaddingRelative(0, 0, 0, 0);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.dimAmount = 0f;
        lp.width = CommonUtils.dp2px(96.0F);
        lp.height = CommonUtils.dp2px(96.0F);
        dialogWindow.setAttributes(lp);

        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
