/*
 * Shows a bottom sheet where the user writes text against a quoted passage and picks whether it is
 * visible to everyone (mode 1) or only to themselves (mode 2). show() closes any dialog held in
 * the static field, inflates the layout, wires the close, mode toggle and submit controls,
 * requests the keyboard, then shows and positions the window. Submit hides the keyboard,
 * dismisses, and calls submitAction on the activity only when its exact class is IdeaActivity or
 * BrowseActivity. The static dialog is shared by all instances and is cleared both by dismiss()
 * and by the dismiss listener.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.GeneralEditText;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.activity.IdeaActivity;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.KeyboardUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SubmitIdeaDialog {
    private static AlertDialog dialog;
    private GeneralEditText contentEdit;
    private Activity activity;
    /**
     * Kept across show() calls on the same instance, so a reopened dialog keeps the last chosen
     * mode.
     */
    private int visibilityMode = 1; //1全部可见，2仅自己可见
    private String quote;

    private ImageView modeIcon;
    private TextView modeText;
    private TextView submitView;

    public SubmitIdeaDialog(Activity activity, String quote){
        this.activity = activity;
        this.quote = quote;
    }

    public static void dismiss() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
    /**
     * Not called from show(), so until the first toggle the icon and text come from the layout.
     */
    private void updateModeView(){
        if(visibilityMode == 1){
            modeIcon.setImageResource(R.drawable.idea_mode_all_icon);
            modeText.setText("所有人可见");
        }else if(visibilityMode == 2){
            modeIcon.setImageResource(R.drawable.audio_lock_icon);
            modeText.setText("仅自己可见");
        }
    }

    public void show() {
        dismiss();
        View view = View.inflate(activity, R.layout.dialog_submit_idea, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        //退出按钮
        view.findViewById(R.id.dsbc_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(contentEdit);
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        View root = view.findViewById(R.id.dsbc_dialog_root);
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#FFFFFF", 0.0F);
        // Radii are x/y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // top corners are rounded, by 12dp.
        drawable.setCornerRadii(new float[]{CommonUtils.dp2px(12.0F), CommonUtils.dp2px(12.0F),
                CommonUtils.dp2px(12.0F), CommonUtils.dp2px(12.0F), 0, 0, 0, 0});
        root.setBackgroundDrawable(drawable);


        //输入打卡内容
        contentEdit = (GeneralEditText) view.findViewById(R.id.clock_content);

        TextView yinyongTextView = (TextView) view.findViewById(R.id.yinyong_text);
        yinyongTextView.setBackgroundDrawable(CommonUtils.createCornerDrawable("#F5F5F5", 4.0F));
        // String concatenation turns a null quote into the text null.
        yinyongTextView.setText("引用："+quote);


        LinearLayout modeLayout = (LinearLayout)view.findViewById(R.id.check_idea_mode_root);

        modeIcon = (ImageView) view.findViewById(R.id.check_idea_mode_img);
        modeText = (TextView) view.findViewById(R.id.check_idea_mode_text);

        modeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Flips between 1 and 2; any other value stays as it is.
                if(visibilityMode == 1){
                    visibilityMode = 2;
                }else if(visibilityMode == 2){
                    visibilityMode = 1;
                }
                updateModeView();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        //提交打卡按钮
        submitView =  (TextView) view.findViewById(R.id.dsbc_submit_icon);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(contentEdit);
                dismiss();
                // Uses class equality, not instanceof, so subclasses of either activity get no
                // call. The text is passed as typed, even when empty, and the dialog is already
                // closed when the activity receives it.
                if(activity.getClass() == IdeaActivity.class){
                    ((IdeaActivity)activity).submitAction(contentEdit.getText().toString(),visibilityMode);
                }else if(activity.getClass() == BrowseActivity.class){
                    ((BrowseActivity)activity).submitAction(contentEdit.getText().toString(),visibilityMode);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Posted so the keyboard request runs once the edit text is attached to the shown window.
        contentEdit.post(new Runnable() {
            @Override
            public void run() {
                KeyboardUtil.showKeyboard(contentEdit);
            }
        });
        dialog = builder.create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Clears the field only if it still holds this dialog, so a dialog opened by a
                // later show() is not lost. This also covers closing by back press, which does not
                // go through dismiss().
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
        dialog.setCancelable(true);
        // Back press cancels the sheet, but touches outside it do not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        dialog.setContentView(view);
        Window detailDialogWindow = dialog.getWindow();
        // AlertDialog can set these flags when created without a text editor in its content, which
        // keeps the soft keyboard from serving the edit text added by setContentView. Clearing
        // them and forcing the input state visible lets the keyboard open with the sheet.
        detailDialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        detailDialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        detailDialogWindow.setWindowAnimations(R.style.dialogTran);

        WindowManager.LayoutParams lp = detailDialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        detailDialogWindow.setAttributes(lp);

        detailDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
