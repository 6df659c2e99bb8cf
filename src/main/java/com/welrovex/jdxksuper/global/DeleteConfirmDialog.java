/*
 * Builds and shows a two-button confirmation for deleting a 留言 or an 打卡, chosen by the type passed
 * in, and reports the tap to an optional ConfirmListener. show() inflates the layout, styles and
 * labels both buttons, wires each one to dismiss the dialog and then call the listener, and
 * finally sizes the window. setListener can be called before or after show(), because the click
 * handlers read the field only when tapped.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DeleteConfirmDialog {

    private final Activity activity;

    /**
     * 1 selects the 留言 wording; 2 and any other value select the 打卡 wording.
     */
    private final int type; //1留言,2打卡

    /**
     * Optional; when null, a tap only dismisses the dialog.
     */
    private ConfirmListener listener;

    public DeleteConfirmDialog(Activity activity, int type) {
        this.activity = activity;
        this.type = type;
    }

    public void show() {
        final View view = LayoutInflater.from(activity).inflate(R.layout.video_download_net_storage_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.full_screen_dialog).create();
        // Shown before setContentView so the inflated view replaces the content the AlertDialog
        // builds when first shown, and so the window attributes set below apply to the live
        // window.
        dialog.show();

        View root = view.findViewById(R.id.root);
        RoundCornerDrawable rootDrawable = new RoundCornerDrawable(Color.WHITE);
        rootDrawable.setType(0);
        rootDrawable.setCorner(Util.dip2px(12.0F));
        root.setBackground(rootDrawable);

        // The view with id cancle carries the delete label set below and reports onCancel. It gets
        // the filled blue background, while sure gets a white one with a 1dp blue outline.
        TextView cancle = (TextView) view.findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The dialog closes before the listener runs, whether or not a listener is set.
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        cancle.setBackground(new RoundCornerDrawable(Color.parseColor("#FF0099FF")));

        TextView sure = (TextView) view.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        RoundCornerDrawable drawable = new RoundCornerDrawable(Color.WHITE);
        drawable.setStrokeWidth(Util.dip2px(1.0F));
        drawable.setStrokeColor(Color.parseColor("#FF0099FF"));
        sure.setBackgroundDrawable(drawable);

        TextView msgTv = (TextView) view.findViewById(R.id.message);
        if (type == 1) {
            cancle.setText("删除留言");
            msgTv.setText("留言删除后不可恢复， 是否删除留言？");
        } else if (type == 2) {
            cancle.setText("删除打卡");
            msgTv.setText("打卡删除后不可恢复， 是否删除打卡？");
        } else {
            cancle.setText("删除打卡");
            msgTv.setText("打卡删除后不可恢复， 是否删除打卡？");
        }
        // The sure button is labelled 取消 (cancel) and reports onConfirm.
        sure.setText("取消");

        dialog.setContentView(view);
        Window detailDialogWindow = dialog.getWindow();
        // Decor padding is cleared so the content fills the width taken from dialog_width. The
        // transparent background then lets the rounded white root show its corners.
        detailDialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        detailDialogWindow.getDecorView().setPaddingRelative(0, 0, 0, 0);
        WindowManager.LayoutParams lp = detailDialogWindow.getAttributes();
        lp.width = (int) activity.getResources().getDimension(R.dimen.dialog_width);
        detailDialogWindow.setAttributes(lp);
        detailDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListener(ConfirmListener listener) {
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onCancel();

        void onConfirm();
    }
}
