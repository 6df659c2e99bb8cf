/*
 * Shows a sleep timer menu titled "定时关闭" as a right-side full-height panel, and passes the chosen
 * option to the player as an integer. The constructor fixes five options and keeps the caller's
 * current selection and remaining time. show() builds a new dialog and keeps its SleepTimerAdapter
 * in an instance field, so a countdown can later push fresh remaining times through
 * updateDuration() while the panel is open. As in the other dialogs, the dialog itself sits in a
 * static field read by the static dismiss() and isShowing().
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.SleepTimerAdapter;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;

import java.util.ArrayList;

public class TimerCloseDialog {

    private final Activity activity;
    private final AliDemandVideoPlayer player;
    /**
     * The currently chosen option, handed to the adapter through setTimerMode.
     */
    private final int selectedMinutes;
    /**
     * The remaining time shown when the panel first opens; updateDuration() replaces it later.
     */
    private final long durationMillis;
    /**
     * Option strings in a fixed order; each must parse with Integer.valueOf when tapped, so "-1"
     * becomes -1.
     */
    private final ArrayList<String> options;
    /**
     * Kept as a field, unlike the other dialogs' adapters, so updateDuration() can reach it after
     * show() returns; it stays null until show() runs.
     */
    private SleepTimerAdapter timerAdapter;

    private static AlertDialog dialog;

    public TimerCloseDialog(Activity activity, AliDemandVideoPlayer player, int selectedMinutes, long durationMillis) {
        this.activity = activity;
        this.player = player;
        this.selectedMinutes = selectedMinutes;
        this.durationMillis = durationMillis;

        options = new ArrayList<>();
        options.add(String.valueOf(-1));
        options.add(String.valueOf(1));
        options.add(String.valueOf(2));
        options.add(String.valueOf(3));
        options.add(String.valueOf(4));
    }

    /**
     * Closes the panel only when EmptyUtils reports it present and showing, and always clears the
     * field.
     */
    public static void dismiss() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public static boolean isShowing() {
        return EmptyUtils.isNotEmpty(dialog) && dialog.isShowing();
    }

    /**
     * Forwards the new remaining time only while a panel is showing and this instance has built
     * its adapter; otherwise the call does nothing. For example, updateDuration(90000) passes
     * 90000 to setRemainingTime.
     */
    public void updateDuration(long millis) {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing() && EmptyUtils.isNotEmpty(timerAdapter)) {
            timerAdapter.setRemainingTime(millis);
        }
    }

    public void show() {
        // Removes any earlier timer panel before building a new one.
        dismiss();
        View view = View.inflate(activity, R.layout.dialog_setting_common_full, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        ((TextView) view.findViewById(R.id.dsc_dialog_dec)).setText("定时关闭");
        final ListView listView = (ListView) view.findViewById(R.id.setting_container);
        timerAdapter = new SleepTimerAdapter(true);
        listView.setAdapter(timerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts header views to map the ListView position to an adapter index; the
                // result must lie in 0..count-1.
                int displayPosition = position - listView.getHeaderViewsCount();

                if (displayPosition >= 0 && displayPosition <= timerAdapter.getCount() - 1) {
                    String minute = (String) timerAdapter.getItem(displayPosition);
                    // The option string becomes an Integer, for example "3" becomes 3, which goes
                    // to setSleepTimer unchanged.
                    Integer temp = Integer.valueOf(minute);
                    player.setSleepTimer(temp);
                }
            }
        });
        timerAdapter.replaceItems(options);
        // The mode and remaining time are set after the items load, so the first draw shows the
        // caller's current state.
        timerAdapter.setTimerMode(selectedMinutes);
        timerAdapter.setRemainingTime(durationMillis);
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // The view is applied after show(), since AlertDialog replaces any earlier content when it
        // is first shown.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTranRight);
        WindowManager.LayoutParams params = window.getAttributes();
        // The panel is 370 dp wide, full height, pinned right with no dimming, like the playlist,
        // quality and speed panels.
        params.width = CommonUtils.dp2px(370.0F);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.RIGHT;
        params.dimAmount = 0;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
