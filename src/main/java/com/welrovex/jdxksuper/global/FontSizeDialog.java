/*
 * Shows a bottom sheet where the user picks one of five font scales (90, 100, 120, 140, 180) on a
 * seek bar that snaps to 0, 25, 50, 75 or 100. show() first closes any dialog held in the static
 * field, inflates the layout, and preselects the position for the current fontScale. It then wires
 * snapping so each change reports the matching scale to FontSizeListener. The static dialog field
 * is shared by every instance, so the static dismiss() closes whichever dialog is showing and at
 * most one stays referenced.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * @description 修改字体大小
 */
public class FontSizeDialog {
    /**
     * Shared across instances; set in show() and cleared by dismiss().
     */
    private static AlertDialog dialog;
    private SeekBar seekBar;
    private final Activity activity;
    private final FontSizeListener listener;
    private final int fontScale;

    public interface FontSizeListener {
        void onFontSizeSelected(int size);
    }

    public FontSizeDialog(Activity activity, int fontScale, FontSizeListener listener) {
        this.activity = activity;
        this.fontScale = fontScale;
        this.listener = listener;
    }

    /**
     * When no dialog is showing, this only clears the field.
     */
    public static void dismiss() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show() {
        dismiss();
        View view = View.inflate(activity, R.layout.dialog_change_font, null);

        GradientDrawable drawable = CommonUtils.createCornerDrawable("#FFFFFF", new float[]{
                CommonUtils.dp2px(16.0F),
                CommonUtils.dp2px(16.0F),
                CommonUtils.dp2px(16.0F),
                CommonUtils.dp2px(16.0F),
                0,
                0,
                0,
                0
        });
        view.findViewById(R.id.ll_dialog_root).setBackgroundDrawable(drawable);

        //关闭
        view.findViewById(R.id.dcf_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 标准字体
        TextView normalTextView = (TextView) view.findViewById(R.id.dcf_tv_normal);
        // Centres the 标准 label a quarter of the way across a span of the screen width minus 32dp
        // on each side, which is the spot of progress 25 (scale 100). For example, on a 1080px
        // screen at 3x density, 32dp is 96px: (1080 - 192) / 4 + 96 = 318, minus half of an 84px
        // label gives a margin of 276.
        float w = (CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(32.0F) * 2) / 4 + CommonUtils.dp2px(32.0F) - normalTextView.getPaint().measureText("标准") / 2;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) normalTextView.getLayoutParams();
        // The params object is changed in place before the view is attached, so the first layout
        // uses the new margin.
        layoutParams.leftMargin = (int) w;

        // 字体调节器
        seekBar = (SeekBar) view.findViewById(R.id.dcf_seek_bar);

        // Any other fontScale leaves the seek bar at its layout default. Progress is set before
        // the change listener is attached, so this preset reports nothing.
        if (fontScale == 90) {
            seekBar.setProgress(0);
        } else if (fontScale == 100) {
            seekBar.setProgress(25);
        } else if (fontScale == 120) {
            seekBar.setProgress(50);
        } else if (fontScale == 140) {
            seekBar.setProgress(75);
        } else if (fontScale == 180) {
            seekBar.setProgress(100);
        }

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Snaps a raw position to a stop: below 14 goes to 0, 14 to 37 to 25, 38 to 63 to
                // 50, 64 to 87 to 75, and 88 and up to 100. setProgress re-enters this method with
                // the snapped value, which lies in the same band. So a drag to 30 reports 100 once
                // for 30 and again for 25; setting the same value again raises no further change.
                // Reports fire on every change while dragging, not only on release.
                if (i < 14) {
                    FontSizeDialog.this.seekBar.setProgress(0);
                    if (listener != null) {
                        listener.onFontSizeSelected(90);
                    }
                    return;
                } else if (i >= 14 && i < 38) {
                    FontSizeDialog.this.seekBar.setProgress(25);
                    if (listener != null) {
                        listener.onFontSizeSelected(100);
                    }
                    return;
                } else if (i >= 38 && i < 64) {
                    FontSizeDialog.this.seekBar.setProgress(50);
                    if (listener != null) {
                        listener.onFontSizeSelected(120);
                    }
                    return;
                } else if (i >= 64 && i < 88) {
                    FontSizeDialog.this.seekBar.setProgress(75);
                    if (listener != null) {
                        listener.onFontSizeSelected(140);
                    }
                    return;
                } else {
                    FontSizeDialog.this.seekBar.setProgress(100);
                    if (listener != null) {
                        listener.onFontSizeSelected(180);
                    }
                    return;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            @SensorsDataInstrumented
            public void onStopTrackingTouch(SeekBar seekBar) {
                SensorsDataAutoTrackHelper.trackViewOnClick(seekBar);
            }
        });

        // Shown before setContentView so the inflated view replaces the AlertDialog's own content;
        // window attributes are then applied to the live window.
        dialog = new AlertDialog.Builder(activity, R.style.full_screen_dialog).create();
        dialog.setCancelable(true);
        dialog.show();

        dialog.setContentView(view);

        Window detailDialogWindow = dialog.getWindow();
        detailDialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        detailDialogWindow.getDecorView().setPaddingRelative(0, 0, 0, 0);

        detailDialogWindow.setWindowAnimations(R.style.dialogTran);

        WindowManager.LayoutParams lp = detailDialogWindow.getAttributes();
        // Full width and content height, anchored at the bottom with no dimming behind it. The
        // transparent background lets the top-rounded white root show its corners.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0f;
        detailDialogWindow.setAttributes(lp);

        detailDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }


}
