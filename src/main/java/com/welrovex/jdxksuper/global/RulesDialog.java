/*
 * Shows a list of rules as one numbered text block in a card whose width is set from the screen
 * size. The card is held in a static field that all instances share, and show() first calls
 * release(), so opening a new card closes any earlier one. Rules {"A","B"} become "1. A", a blank
 * line, then "2. B"; a null array gives an empty text.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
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
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * The rules of the invite-a-friend activity, one numbered paragraph per rule, in a centred card
 * closed by "我知道了" or Back. One card is open at a time; release() closes it with its screen.
 */
public class RulesDialog {

    /**
     * The field is static so release() can close the card from anywhere without an instance; it
     * keeps the dialog reachable until release() clears it.
     */
    private static AlertDialog dialog;

    private final Activity activity;
    private final String[] rules;

    public RulesDialog(Activity activity, String[] rules) {
        this.activity = activity;
        this.rules = rules;
    }

    public static void release() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        // The field is cleared even when the card is no longer showing, e.g. after Back, so no
        // stale dialog is kept.
        dialog = null;
    }

    public void show() {
        release();
        View view = View.inflate(activity, R.layout.dialog_rules, null);
        view.findViewById(R.id.dr_ll_root).setBackgroundDrawable(CommonUtils.createCornerDrawable("#FFFFFF", 12.0F));
        StringBuilder text = new StringBuilder();
        if (rules != null) {
            for (int i = 0; i < rules.length; i++) {
                // The separator goes only between entries, so the text never starts with a blank
                // line.
                if (text.length() > 0) {
                    text.append("\n\n");
                }
                text.append(i + 1).append(". ").append(rules[i]);
            }
        }
        ((TextView) view.findViewById(R.id.dr_tv_rules)).setText(text);
        view.findViewById(R.id.dr_tv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Closing goes through release() so the static field is cleared, not just the
                // window dismissed.
                release();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The card is 60dp narrower than the screen, 30dp on each side; e.g. on a 1080px screen at
        // density 3, 1080 - 180 = 900px.
        attributes.width = CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(60);
        attributes.gravity = Gravity.CENTER;
        window.setAttributes(attributes);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
