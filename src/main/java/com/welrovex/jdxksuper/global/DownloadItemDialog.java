/*
 * Shows a centered confirmation dialog built from dialog_delete on a white background with rounded
 * corners. Cancel closes it; confirm passes the stored item to the activity's longClickDelete when
 * the activity implements CollectItemListener. A static field holds the open dialog, and show()
 * closes an earlier one before building a new one.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.callback.CollectItemListener;
import com.welrovex.jdxksuper.util.CommonUtils;

/**
 * Asks whether to delete one list item (a download, a message) and hands a confirmed item to the
 * host activity through CollectItemListener. The host closes the dialog once its delete ends.
 */
public class DownloadItemDialog {

    /**
     * Static so the host can call dismissDialog() after its delete without keeping the instance.
     */
    private static AlertDialog dialog;
    private final Activity activity;
    private final Object item;

    public DownloadItemDialog(Activity activity, Object item) {
        this.activity = activity;
        this.item = item;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show() {
        dismissDialog();
        View contentView = View.inflate(activity, R.layout.dialog_delete, null);
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#FFFFFF", 5.0F);
        contentView.findViewById(R.id.delete_root).setBackgroundDrawable(drawable);
        contentView.findViewById(R.id.delete_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        TextView delete = (TextView) contentView.findViewById(R.id.delete_confirm);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not close the dialog itself; when the activity does not implement
                // CollectItemListener, the tap does nothing and the dialog stays open.
                if (activity instanceof CollectItemListener) {
                    ((CollectItemListener) activity).longClickDelete(item);
                }
            }
        });
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.show();
        // AlertDialog installs its own layout when first shown, so the content goes in afterwards.
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The width is the screen width minus 60 dp, leaving a margin of about 30 dp on each side;
        // a 1080 px screen at density 3 gives 1080 - 180 = 900 px.
        attributes.width = CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(60.0F);
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
