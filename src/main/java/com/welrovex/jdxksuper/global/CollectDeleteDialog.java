/*
 * Shows a small confirmation card for one collected item, with a cancel button and a confirm
 * button labelled 取消收藏. Cancel closes the dialog. Confirm hands the item to the activity's
 * longClickDelete() only when the activity implements CollectItemListener and its class is exactly
 * CollectListActivity. As in the other dialogs here, the AlertDialog sits in a static field, and
 * show() dismisses any earlier one first.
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
import com.welrovex.jdxksuper.activity.CollectListActivity;
import com.welrovex.jdxksuper.callback.CollectItemListener;
import com.welrovex.jdxksuper.net.data.GetCollectListData;
import com.welrovex.jdxksuper.util.CommonUtils;

public class CollectDeleteDialog {

    private static AlertDialog dialog;
    private final Activity activity;
    private final GetCollectListData.CollectListData.CollectDataBean collectBean;
    /**
     * Confirm button label; the constructor always replaces the empty default.
     */
    private String deleteText = "";

    public CollectDeleteDialog(Activity activity, GetCollectListData.CollectListData.CollectDataBean collectBean) {
        this.activity = activity;
        this.collectBean = collectBean;
        deleteText = "取消收藏";
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

    public void show() {
        dismissDialog();
        View contentView = View.inflate(activity, R.layout.dialog_delete, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        contentView.findViewById(R.id.delete_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#FFFFFF", 5.0F);
        contentView.findViewById(R.id.delete_root).setBackgroundDrawable(drawable);
        TextView delete = (TextView) contentView.findViewById(R.id.delete_confirm);
        delete.setText(deleteText);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity instanceof CollectItemListener) {
                    CollectItemListener listener = (CollectItemListener) activity;
                    // This is an exact class comparison, so a subclass of CollectListActivity is
                    // not handed the item even though it passes the instanceof check.
                    if (CollectListActivity.class == activity.getClass()) {
                        // The dialog is not dismissed by this handler and stays open until
                        // something calls dismissDialog().
                        listener.longClickDelete(collectBean);
                    }
                }
            }
        });
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // Set after show() so the custom view replaces the default alert layout.
        dialog.setContentView(contentView);
        Window alterdialogwindow = dialog.getWindow();
        alterdialogwindow.getDecorView().setPadding(0, 0, 0, 0);
        alterdialogwindow.getDecorView().setPaddingRelative(0, 0, 0, 0);
        alterdialogwindow.setWindowAnimations(R.style.dialogScale);
        WindowManager.LayoutParams attributes = alterdialogwindow.getAttributes();
        // Width is the screen width less 60dp. If dp2px(60) is 180 on a 1080px screen, the card is
        // 900px wide.
        attributes.width = CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(60.0F);
        alterdialogwindow.setAttributes(attributes);
        alterdialogwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
