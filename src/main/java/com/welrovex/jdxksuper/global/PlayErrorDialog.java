/*
 * Opens a full-height panel on the right edge of the screen, over the offline player, with only a
 * close button. The dialog is static: show() first closes any earlier panel, and the static
 * helpers let other code close the panel or ask whether it is up.
 */
package com.welrovex.jdxksuper.global;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.DownLoadedActivity;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;

/**
 * Right-side panel over a full screen offline player, telling that the lesson list could not be
 * loaded. Like the other panels of the player, only one is kept.
 */
public class PlayErrorDialog {

    /**
     * Static, so dismissDialog and isDialogShowing work without the instance that opened the
     * panel.
     */
    private static AlertDialog dialog;
    private final DownLoadedActivity activity;
    private final AliDemandVideoPlayer player;

    public PlayErrorDialog(DownLoadedActivity activity, AliDemandVideoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    /**
     * Closes the panel if it is showing, then forgets it.
     */
    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    /**
     * True only while a panel created by show() is on screen.
     */
    public static boolean isDialogShowing() {
        return EmptyUtils.isNotEmpty(dialog) && dialog.isShowing();
    }

    public void show() {
        dismissDialog();
        View view = View.inflate(activity, R.layout.dialog_play_error, null);
        view.findViewById(R.id.dpe_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.show();
        // AlertDialog installs its own content while showing, so the panel goes in afterwards.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTranRight);
        WindowManager.LayoutParams params = window.getAttributes();
        // The panel is 370dp wide when the player is full screen and 300dp otherwise, including
        // when no player was given.
        params.width = CommonUtils.dp2px(player != null && player.isFullscreen() ? 370.0F : 300.0F);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.RIGHT;
        // A dim amount of 0 leaves the video behind the panel undarkened.
        params.dimAmount = 0;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
