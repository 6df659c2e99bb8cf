/*
 * Builds and shows a bottom sheet with a countdown to the group buy's end, a group-price button
 * and an optional full-price button. Each button closes the sheet before calling the matching
 * GroupOnView listener method. The sheet is held in a static field shared by all instances, so
 * show first closes any earlier sheet and dismissDialog can close it from anywhere. The dismiss
 * listener keeps that field from pointing at a sheet that has gone.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.net.data.GetOrderSalesFeatureData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.GroupOnView;

/**
 * Asks how to buy an item that has an open group buy: at the group price (the page's
 * onGroupOnClick) or, when showSingle, alone at the full price (onBuyClick).
 */
public class GrouponBuyDialog {

    /**
     * Shared by every instance, and null after dismissDialog or after the tracked sheet is
     * dismissed.
     */
    private static AlertDialog dialog;
    private final Activity activity;
    private final GetOrderSalesFeatureData.OrderSalesFeatureBean.Groupon groupon;
    private final GroupOnView.GroupOnClickListener listener;
    private final boolean showSingle;
    private final int price;

    /**
     * price is the item's full price in cents.
     */
    public GrouponBuyDialog(Activity activity, GetOrderSalesFeatureData.OrderSalesFeatureBean.Groupon groupon,
                            GroupOnView.GroupOnClickListener listener, boolean showSingle, int price) {
        this.activity = activity;
        this.groupon = groupon;
        this.listener = listener;
        this.showSingle = showSingle;
        this.price = price;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the sheet was not showing, so a sheet that was created but never shown
        // is forgotten too.
        dialog = null;
    }

    public void show() {
        dismissDialog();
        View view = View.inflate(activity, R.layout.dialog_groupon_buy, null);
        view.findViewById(R.id.dgb_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        TextView countdown = (TextView) view.findViewById(R.id.dgb_countdown);
        // Time left until the group buy closes. For example, a limitedTime 5000 past now gives
        // 5000 and shows the formatted countdown, while zero or less, meaning an ended group,
        // leaves the label blank.
        long left = groupon.limitedTime - DateUtils.getCurrentTime();
        countdown.setText(left > 0 ? "拼团剩余时间 " + DateUtils.formatDuration(left) : "");
        TextView grouponButton = (TextView) view.findViewById(R.id.dgb_groupon);
        grouponButton.setText("拼团购买 ¥" + CommonUtils.centsToYuan((double) groupon.price));
        grouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first means that if the listener opens a new sheet, this dismissDialog
                // cannot close it afterwards.
                dismissDialog();
                if (listener != null) {
                    listener.onGroupOnClick();
                }
            }
        });
        TextView singleButton = (TextView) view.findViewById(R.id.dgb_single);
        singleButton.setText("单独购买 ¥" + CommonUtils.centsToYuan((double) price));
        // With showSingle false, only the group-price choice is offered.
        singleButton.setVisibility(showSingle ? View.VISIBLE : View.GONE);
        singleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                if (listener != null) {
                    listener.onBuyClick();
                }
            }
        });
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The identity check stops a late dismiss of an older sheet from clearing the
                // field after a newer one took its place. Cancels by back press or outside tap
                // also clear the field here.
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
        // Set after show, because an AlertDialog installs its own layout when first shown, which
        // would replace a view set earlier.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Removing the decor padding, together with the full width and bottom gravity below, lets
        // the sheet span the screen edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        // Transparent, so only the inflated layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
