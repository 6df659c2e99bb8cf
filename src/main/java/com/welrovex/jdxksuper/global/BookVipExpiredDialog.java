/*
 * Shows a small notice that scales in, with a close button and a renewal button on a white rounded
 * card. Renewal starts RechargeBookVipActivity with the given BookVip, which may be null, and then
 * closes the dialog. The dialog is tracked in a static field, and show() clears that field first
 * through dismissDialog().
 */
package com.welrovex.jdxksuper.global;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.RechargeBookVipActivity;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.util.CommonUtils;

public class BookVipExpiredDialog {

    private final Context context;
    private final BookVip bookVip;

    /**
     * Shared across instances, so a dismissDialog() call from anywhere closes the dialog this
     * class showed last.
     */
    private static AlertDialog dialog;

    public BookVipExpiredDialog(Context context, @Nullable BookVip bookVip) {
        this.context = context;
        this.bookVip = bookVip;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

    public void show(){
        dismissDialog();
        View contentView = View.inflate(context, R.layout.dialog_book_vip_expired, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        contentView.findViewById(R.id.dbve_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#FFFFFF", 5.0F);
        contentView.findViewById(R.id.dbve_root).setBackgroundDrawable(drawable);
        contentView.findViewById(R.id.dbve_tv_renewal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started before the dialog is dismissed, and the nullable bookVip
                // is passed on unchanged.
                RechargeBookVipActivity.actionToBookVipActivity(context,bookVip);
                dismissDialog();
            }
        });
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // Set after show() so the inflated view replaces the dialog's default layout.
        dialog.setContentView(contentView);
        Window alterdialogwindow = dialog.getWindow();
        alterdialogwindow.getDecorView().setPadding(0, 0, 0, 0);
        alterdialogwindow.getDecorView().setPaddingRelative(0, 0, 0, 0);
        alterdialogwindow.setWindowAnimations(R.style.dialogScale);
        WindowManager.LayoutParams attributes = alterdialogwindow.getAttributes();
        // Width is the screen width less 60dp, which is 30dp per side. If dp2px(60) is 180 on a
        // 1080px screen, the dialog is 900px wide.
        attributes.width = CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(60.0F);
        alterdialogwindow.setAttributes(attributes);
        alterdialogwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }
}
