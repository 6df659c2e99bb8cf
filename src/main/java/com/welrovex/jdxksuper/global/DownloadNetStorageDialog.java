/*
 * Builds and shows a modal confirmation dialog before a video download, whose message and confirm
 * label depend on type: 0 for downloading over a mobile network, 1 for insufficient storage.
 * Callers construct it, optionally set a listener, then call show, which inflates a fresh layout
 * and AlertDialog each time. Both buttons dismiss the dialog before notifying the listener, and
 * confirm first runs a type-specific side effect.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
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
import com.welrovex.jdxksuper.activity.SettingsActivity;
import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class DownloadNetStorageDialog {
    // 0: downloading over mobile network, 1: storage not enough
    private int type = 0;
    private final Activity activity;
    private final VideoDownloadInfo videoInfo;
    /**
     * Stays null until setListener; it is read at click time, so setting it after show still takes
     * effect.
     */
    private OnDialogActionListener listener;

    public DownloadNetStorageDialog(Activity activity, int type, VideoDownloadInfo videoInfo) {
        this.activity = activity;
        this.type = type;
        this.videoInfo = videoInfo;
    }

    public interface OnDialogActionListener {
        void onCancel();

        void onConfirm(VideoDownloadInfo videoInfo);
    }

    public void show() {
        View dialogLayout = LayoutInflater.from(activity).inflate(R.layout.video_download_net_storage_dialog, null);
        final AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.full_screen_dialog).create();
        // The dialog is shown before setContentView is called further down, so the custom layout
        // replaces the content AlertDialog installs when shown.
        alertDialog.show();
        View root = dialogLayout.findViewById(R.id.root);
        RoundCornerDrawable drawable = new RoundCornerDrawable(Color.WHITE);
        drawable.setType(0);
        drawable.setCorner(Util.dip2px(12.0F));
        root.setBackground(drawable);
        TextView cancle = (TextView)dialogLayout.findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                alertDialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Cancel gets a filled rounded background, and confirm below gets a white one outlined
        // with a 1dp stroke in the same color.
        cancle.setBackground(new RoundCornerDrawable(Color.parseColor("#FF0099FF")));

        TextView sure = (TextView)dialogLayout.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                alertDialog.dismiss();
                // Type 1 opens SettingsActivity, while type 0 stores the current time in
                // milliseconds under the last_login preference group; onConfirm is called with
                // videoInfo for either type.
                if (type == 1) {
                    //跳转设置界面
                    Intent intent = new Intent(activity, SettingsActivity.class);
                    activity.startActivity(intent);
                } else if (type == 0) {
                    PreferenceHelper.getInstance().putLong("last_login", "last_4g_download_notification_time", System.currentTimeMillis());
                }

                if (listener != null) {
                    listener.onConfirm(videoInfo);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        RoundCornerDrawable drawableSure = new RoundCornerDrawable(Color.WHITE);
        drawableSure.setStrokeWidth(Util.dip2px(1.0F));
        drawableSure.setStrokeColor(Color.parseColor("#FF0099FF"));
        sure.setBackgroundDrawable(drawableSure);

        TextView content = (TextView) dialogLayout.findViewById(R.id.message);
        if (type == 0) {
            content.setText(activity.getResources().getString(R.string.download_net_4g));
            sure.setText("继续下载");
        } else if (type == 1) {
            content.setText(activity.getResources().getString(R.string.download_storage_not_enough));
            sure.setText("去设置");
        }
        alertDialog.setContentView(dialogLayout);

        // Zeroing the decor padding and giving the window a fully transparent background leaves
        // only the rounded root visible; the width comes from a dimension resource, converted to
        // whole pixels, and the height keeps the window default.
        Window window = alertDialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = (int)activity.getResources().getDimension(R.dimen.dialog_width);
        window.setAttributes(layoutParams);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Replaces any earlier listener; passing null stops both callbacks.
     */
    public void setListener(OnDialogActionListener listener) {
        this.listener = listener;
    }
}
