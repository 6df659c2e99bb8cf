/*
 * Shows a centered dialog asking the user to confirm deleting the selected content. The caller
 * creates it with an activity, may register a DeleteListener, and then calls show; both buttons
 * dismiss the dialog before notifying the listener. The button texts are set here, so the view
 * with id cancle becomes the delete action and the view with id sure becomes the cancel action.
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

public class DeleteDialog {
    private final Activity activity;
    /**
     * Looked up on each click, so it can be set before or after show; if it is null, a click only
     * dismisses the dialog.
     */
    private DeleteListener listener;

    public DeleteDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        final View view = LayoutInflater.from(activity).inflate(R.layout.video_download_net_storage_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.full_screen_dialog).create();
        // Shown before setContentView so that the inflated view replaces the layout AlertDialog
        // installs when it is first shown.
        dialog.show();
        View root = view.findViewById(R.id.root);
        RoundCornerDrawable drawable = new RoundCornerDrawable(Color.WHITE);
        drawable.setType(0);
        drawable.setCorner(Util.dip2px( 12.0f));
        root.setBackground(drawable);

        final TextView cancel = (TextView) view.findViewById(R.id.cancle);
        // Relabels this button, wires it to onDelete and gives it the solid filled background.
        cancel.setText("刪除");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onDelete();
                }
            }
        });
        cancel.setBackground(new RoundCornerDrawable(Color.parseColor("#FF0099FF")));

        TextView confirm = (TextView) view.findViewById(R.id.sure);
        // The other button reports onCancel and gets the white outlined background.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        RoundCornerDrawable cDrawable = new RoundCornerDrawable(Color.WHITE);
        cDrawable.setStrokeWidth(Util.dip2px( 1.0f));
        cDrawable.setStrokeColor(Color.parseColor("#FF0099FF"));
        confirm.setBackgroundDrawable(cDrawable);
        final TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("确定删除所选内容吗？");
        confirm.setText("取消");

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getDecorView().setPaddingRelative(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width is taken from a dimension resource; zero decor padding and a transparent
        // window background leave only the rounded panel visible.
        lp.width = (int) activity.getResources().getDimension(R.dimen.dialog_width);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListener(DeleteListener listener) {
        this.listener = listener;
    }

    public interface DeleteListener {
        void onDelete();

        void onCancel();
    }
}
