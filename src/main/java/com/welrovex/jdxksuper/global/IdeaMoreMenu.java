/*
 * Shows a bottom action sheet for one idea with cancel, delete and a visibility toggle, and
 * forwards the chosen action to the hosting IdeaActivity. The constructor reads the idea's privacy
 * once and uses it both for the toggle label and for the mode later passed to changeIdeaMode. Each
 * action closes the sheet first, and the activity is called only when its class is exactly
 * IdeaActivity. The sheet is kept in a static field shared across instances, and a dismiss
 * listener clears that field when the current sheet goes away.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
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
import com.welrovex.jdxksuper.activity.IdeaActivity;
import com.welrovex.jdxksuper.net.data.GetIdeasRequest;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class IdeaMoreMenu {
    private final GetIdeasRequest.GetIdeasResponse.IdeaListBean idea;
    private static android.support.v7.app.AlertDialog dialog;
    // 1: idea is currently private, 2: idea is currently public
    private int ideaMode;
    private Activity activity;

    /**
     * Privacy is captured here, so a later change to ideaListBean.isPrivate is not seen by this
     * instance.
     */
    public IdeaMoreMenu(Activity activity, GetIdeasRequest.GetIdeasResponse.IdeaListBean ideaListBean) {
        this.activity = activity;
        if (ideaListBean.isPrivate) {
            ideaMode = 1;
        } else {
            ideaMode = 2;
        }
        this.idea = ideaListBean;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        dialog = null;
    }

    public void show() {
        dismissDialog();

        final View viewInput = View.inflate(activity, R.layout.dialog_idea_more, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        viewInput.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        View view = viewInput.findViewById(R.id.idea_more_root);
        GradientDrawable tempdrawable = CommonUtils.createCornerDrawable("#FFFFFF", 0);
        tempdrawable.setCornerRadii(new float[]{
                CommonUtils.dp2px(12),
                CommonUtils.dp2px(12),
                CommonUtils.dp2px(12),
                CommonUtils.dp2px(12),
                0,
                0,
                0,
                0});
        view.setBackgroundDrawable(tempdrawable);

        viewInput.findViewById(R.id.delete_idea).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialog();
                // Comparing getClass() with == excludes subclasses of IdeaActivity, so from any
                // other activity the tap only closes the sheet.
                if (activity.getClass() == IdeaActivity.class) {
                    ((IdeaActivity) activity).deleteIdea(idea);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        TextView tv_idea_mode = (TextView) viewInput.findViewById(R.id.check_idea_mode);
        // The label offers the opposite of the current visibility.
        if (ideaMode == 1) {
            tv_idea_mode.setText("设为所有人可见");
        } else if (ideaMode == 2) {
            tv_idea_mode.setText("设为仅自己可见");
        }

        viewInput.findViewById(R.id.check_idea_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialog();
                // The mode passed is the current one, 1 or 2, not the one the label offers.
                if (activity.getClass() == IdeaActivity.class) {
                    ((IdeaActivity) activity).changeIdeaMode(idea, ideaMode);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The dismiss callback is delivered after dismiss() returns, and by then show()
                // may have stored a newer sheet; the identity check keeps that newer sheet from
                // being cleared.
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(viewInput);
        Window window = dialog.getWindow();
        // Decor padding is left as it is here; the sheet is full width and anchored to the bottom.
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = WindowManager.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));

    }
}
