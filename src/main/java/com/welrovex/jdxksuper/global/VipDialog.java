/*
 * Shows a full-width popup announcing a membership granted for a given number of days, over a
 * background image that Glide loads from a URL. The dialog is kept in a static field shared by all
 * instances. For that reason show first closes any previous popup, and tapping the image closes it
 * through the same static dismissDialog.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.widget.DynamicImageView;
import com.bumptech.glide.Glide;

public class VipDialog {
    private final int days;
    private final String imageUrl;
    private final Activity activity;
    private TextView daysText;
    private DynamicImageView backgroundImage;
    /**
     * Null before any popup has been shown and after dismissDialog, which resets it whether or not
     * the dialog was showing.
     */
    private static AlertDialog dialog;

    public VipDialog(Activity activity, int days, String imageUrl) {
        this.activity = activity;
        this.days = days;
        this.imageUrl = imageUrl;
    }

    public static void dismissDialog(){
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()){
            dialog.dismiss();
        }
        dialog=null;
    }

    public void show(){
        dismissDialog();
        View view = View.inflate(activity, R.layout.dialog_free_book_vip, null);
        backgroundImage = ((DynamicImageView) view.findViewById(R.id.dfbv_iv_bg));
        backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes whichever dialog the static field holds at click time, which is this one
                // unless a later show replaced it.
                dismissDialog();
            }
        });
        daysText = ((TextView) view.findViewById(R.id.dfbv_tv_days));
        daysText.setText("恭喜你获得" + days + "天听好书会员");
        // Glide loads the image asynchronously into the view, so the popup may appear before its
        // background does.
        Glide.with(activity).load(imageUrl).into(backgroundImage);
        dialog = new AlertDialog.Builder(activity, R.style.full_screen_dialog).create();
        dialog.setCancelable(true);
        dialog.show();
        // Content is set after show so that it replaces AlertDialog's own layout; the window then
        // spans the screen width, wraps its height and is centered.
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getDecorView().setPaddingRelative(0, 0, 0, 0);
        dialogWindow.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
