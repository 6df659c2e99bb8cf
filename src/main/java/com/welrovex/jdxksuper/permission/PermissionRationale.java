/*
 * Shows a dialog naming the refused permissions, and its two buttons either repeat the pending
 * request or give it up through the RequestExecutor.
 */
package com.welrovex.jdxksuper.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.Permission;

import java.util.List;

/**
 * Explains, after a permission was refused once, which permissions the feature needs, and asks
 * again ("继续") or gives up ("取消").
 */
public class PermissionRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // The permission strings become display names joined by "、", so two permissions read as
        // "A、B" in the message.
        String names = TextUtils.join("、", Permission.transformText(context, permissions));
        // The dialog can't be cancelled, so one of the buttons always decides the executor;
        // otherwise the request could be left unanswered.
        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle("权限申请")
                .setMessage("此功能需要" + names + "权限，请允许后继续。")
                .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Asks for the permissions again.
                        executor.execute();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Ends the request without asking again.
                        executor.cancel();
                    }
                })
                .show();
    }
}
