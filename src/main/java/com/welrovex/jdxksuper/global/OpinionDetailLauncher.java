/*
 * Builds a bottom sheet of actions for one of the user's opinions and hands the chosen action back
 * to the listener, together with the row position given at construction. Each action button closes
 * the sheet first and only then calls the listener. The dialog is held in a static field, so a new
 * show() from any instance closes the sheet left open by another. A dismiss listener clears that
 * field only when it still points at the dialog being closed.
 */
package com.welrovex.jdxksuper.global;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.listener.OpinionActionListener;
import com.welrovex.jdxksuper.net.data.GetMyOpinionsData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * The "more" sheet of one of my ideas: make it private or public again, delete it, or cancel.
 * The choice goes to the list's OpinionActionListener with the row's position. Like IdeaMoreMenu
 * it uses dialog_idea_more, and one sheet is open at a time.
 */
public class OpinionDetailLauncher {

    /**
     * Static and shared by all instances, so at most one sheet is tracked at a time.
     */
    private static AlertDialog dialog;

    private final Context context;
    private final OpinionActionListener listener;
    private final int position;
    private final GetMyOpinionsData.OpinionsBean opinion;

    public OpinionDetailLauncher(Context context, OpinionActionListener listener, int position,
                                 GetMyOpinionsData.OpinionsBean opinion) {
        this.context = context;
        this.listener = listener;
        this.position = position;
        this.opinion = opinion;
    }

    /**
     * Closes the tracked sheet if it is showing, then forgets it. Calling it when nothing is open
     * does nothing harmful.
     */
    private static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show() {
        dismissDialog();
        View contentView = View.inflate(context, R.layout.dialog_idea_more, null);
        GradientDrawable background = CommonUtils.createCornerDrawable("#FFFFFF", 0);
        // setCornerRadii takes four x/y pairs in the order top-left, top-right, bottom-right,
        // bottom-left. Here only the top two corners get 12dp, so the sheet's bottom edge stays
        // square against the screen.
        background.setCornerRadii(new float[]{CommonUtils.dp2px(12), CommonUtils.dp2px(12),
                CommonUtils.dp2px(12), CommonUtils.dp2px(12), 0, 0, 0, 0});
        contentView.findViewById(R.id.idea_more_root).setBackgroundDrawable(background);

        contentView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView modeView = (TextView) contentView.findViewById(R.id.check_idea_mode);
        // The label offers the opposite of the current state. A private opinion shows "visible to
        // all"; a public one shows "only me".
        modeView.setText(opinion.isPrivate ? "设为所有人可见" : "设为仅自己可见");
        modeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialog();
                if (listener != null) {
                    // Passes the wanted new value, !isPrivate. The opinion object itself is not
                    // changed here; the listener is left to apply it.
                    listener.onPunchPrivate(position, opinion, !opinion.isPrivate);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        contentView.findViewById(R.id.delete_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialog();
                if (listener != null) {
                    listener.onPunchRemove(position, opinion);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog = new AlertDialog.Builder(context).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // A late dismiss callback from an older sheet must not clear a newer one that
                // show() has already stored, hence the identity check.
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
        // The content is set after show(), because AlertDialog installs its own layout while
        // showing.
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Full width and anchored at the bottom, so the window sits as a sheet over the lower
        // edge.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.gravity = Gravity.BOTTOM;
        window.setAttributes(attributes);
        // A transparent window background lets the rounded white corners show.
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }
}
