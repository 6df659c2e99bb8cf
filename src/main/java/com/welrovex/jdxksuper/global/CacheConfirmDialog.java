/*
 * Shows a centered confirmation dialog that tells the user how many files are about to be cached
 * and asks whether to continue. A caller builds it with the activity and the file count, may
 * register a CacheListener with setListener, and then calls show. Each button dismisses the dialog
 * and then reports the choice to whatever listener is set at click time. No reference to the
 * dialog is kept, so each show call builds a new one.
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

public class CacheConfirmDialog {
    private final Activity activity;
    /**
     * Read when a button is clicked rather than when show runs, so setListener may be called after
     * show; when it is null, a click only dismisses the dialog.
     */
    private CacheListener listener;
    private final int count;

    public CacheConfirmDialog(Activity activity, int count) {
        this.activity = activity;
        this.count = count;
    }

    public void show() {
        final View view = LayoutInflater.from(activity).inflate(R.layout.download_count_tips_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.full_screen_dialog).create();
        // Showing first lets AlertDialog install its own layout, which the later setContentView
        // then replaces with the inflated view; the window sizing further down also applies to
        // this already-shown window.
        dialog.show();
        View root = view.findViewById(R.id.root);
        RoundCornerDrawable drawable = new RoundCornerDrawable(Color.WHITE);
        drawable.setType(0);
        // Gives the panel a white background with a 12dp corner radius, converted to pixels.
        drawable.setCorner(Util.dip2px( 12.0f));
        root.setBackground(drawable);
        TextView cancel = (TextView) view.findViewById(R.id.cancle);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        TextView confirm = (TextView) view.findViewById(R.id.sure);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        // The cancel button gets a white fill with a 1dp outline, and the confirm button a solid
        // fill, both in the same color.
        RoundCornerDrawable cDrawable = new RoundCornerDrawable(Color.WHITE);
        cDrawable.setStrokeWidth(Util.dip2px( 1.0f));
        cDrawable.setStrokeColor(Color.parseColor("#FF0099FF"));
        RoundCornerDrawable drawable1 = new RoundCornerDrawable(Color.parseColor("#FF0099FF"));
        cancel.setBackground(cDrawable);
        confirm.setBackgroundDrawable(drawable1);
        final TextView message = (TextView) view.findViewById(R.id.message);
        // The count is concatenated as given, so zero or a negative value appears in the message
        // unchanged.
        message.setText("即将缓存 " + count + "个文件，因文件数量较多，可能耗时较久，是否继续缓存？");

        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getDecorView().setPaddingRelative(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The width comes from a dimension resource, while zero decor padding and a transparent
        // window background leave only the rounded panel visible.
        lp.width = (int) activity.getResources().getDimension(R.dimen.dialog_width);
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    public interface CacheListener {
        void onConfirm();

        void onCancel();
    }
}
