/*
 * Shows a centered two-button prompt that reuses the exercise prompt layout. Its cancel button
 * becomes "buy alone" and its confirm button opens the group's web page. Like the group buy sheet,
 * it keeps the one open dialog in a static field that show clears first and the dismiss listener
 * resets.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.CommonBrowseActivity;

/**
 * Shown when the user has already joined the item's group buy: "查看拼团" opens the group's page,
 * "单独购买" buys alone through the callback.
 */
public class GrouponJoinDialog {

    public interface GrouponJoinCallback {
        /**
         * The user chose to buy alone.
         */
        void onConfirm();
    }

    private static AlertDialog dialog;
    private final Activity activity;
    private final GrouponJoinCallback callback;
    /**
     * Used only to build the group page's address.
     */
    private final long grouponId;

    public GrouponJoinDialog(Activity activity, GrouponJoinCallback callback, long grouponId) {
        this.activity = activity;
        this.callback = callback;
        this.grouponId = grouponId;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show() {
        dismissDialog();
        View view = View.inflate(activity, R.layout.exercise_promt_dialog, null);
        ((TextView) view.findViewById(R.id.message)).setText("你已参加了这个拼团，可以查看拼团进度，也可以单独购买。");
        // The layout's cancel button is repurposed as the buy-alone choice.
        TextView single = (TextView) view.findViewById(R.id.cancle);
        single.setText("单独购买");
        single.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        });
        TextView look = (TextView) view.findViewById(R.id.sure);
        look.setText("查看拼团");
        look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // For example, grouponId 42 opens appBaseUrl followed by groupon?grouponId=42,
                // with an empty title.
                CommonBrowseActivity.startCommonBrowseActivity(activity, UserSession.appBaseUrl + "groupon?grouponId=" + grouponId, "");
            }
        });
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only the dialog still tracked is forgotten, so a late dismiss of a replaced
                // dialog leaves the newer one in place.
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
        // Set after show, because the alert layout installed on first show would otherwise replace
        // this view.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Fixed width from the dialog_width dimension, whose pixel value is truncated to an int.
        params.width = (int) activity.getResources().getDimension(R.dimen.dialog_width);
        window.setAttributes(params);
        // Color 0 is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }
}
