/*
 * Shows a full-width picture dialog. show() inflates the layout, sizes and loads the picture, and
 * wires the close and picture taps before building a transparent, centred dialog around it. The
 * AlertDialog sits in a static field shared by every instance, so each show() and each tap first
 * goes through dismissDialog(), which closes whatever this class last opened and clears the field.
 * Tapping the picture closes the dialog and opens ShareReadBookActivity.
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
import android.widget.FrameLayout;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.ShareReadBookActivity;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;

public class BookShareDialog {
    private final Activity activity;
    private final String bookId;
    /**
     * Static, so only the dialog that any instance of this class showed last is tracked; show()
     * dismisses it before replacing it.
     */
    private static AlertDialog dialog;

    public BookShareDialog(Activity activity, String bookId) {
        this.activity = activity;
        this.bookId = bookId;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show() {
        dismissDialog();
        View view = View.inflate(activity, R.layout.dialog_book_share, null);
        RoundedImageView imageView = (RoundedImageView) view.findViewById(R.id.dbs_iv_pic);
        imageView.setCornerRadius(Util.dip2px(12.0F));
        ((FrameLayout.LayoutParams) imageView.getLayoutParams()).height = ((Util.getScreenWidthAndSizeInPx()[0] - Util.dip2px(38.0F) * 2) * 4) / 3;
        // The bookId string is handed straight to Glide as the image source.
        Glide.with(activity).load(bookId).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                ShareReadBookActivity.startShareReadBookActivity(activity, -1L);
            }
        });
        view.findViewById(R.id.dbs_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.full_screen_dialog);
        dialog = builder.create();
        dialog.setCancelable(true);
        // The content is set after show(), once the dialog has built its own layout, so the
        // inflated view replaces that layout; the window attributes below are then changed on the
        // live window.
        dialog.show();
        dialog.setContentView(view);
        Window alterdialogwindow = dialog.getWindow();
        alterdialogwindow.getDecorView().setPadding(0, 0, 0, 0);
        alterdialogwindow.getDecorView().setPaddingRelative(0, 0, 0, 0);
        alterdialogwindow.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams attributes = alterdialogwindow.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attributes.gravity = Gravity.CENTER;
        alterdialogwindow.setAttributes(attributes);
        alterdialogwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


    }
}
