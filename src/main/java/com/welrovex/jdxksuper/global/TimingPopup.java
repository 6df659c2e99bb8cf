/*
 * Offers the sleep-timer modes in a full-width sheet anchored to the bottom of the screen. Both
 * the dialog and its adapter are static, so updateCountdown, called on any instance, refreshes the
 * row of whatever sheet is open. show() first calls reset(), fills the adapter with mode codes
 * written as strings, and marks the current mode and its time left. A tap parses the code back to
 * an int, passes it to the player page's updateTimeMode and closes the sheet. After reset() both
 * fields are null and countdown updates are ignored.
 */
package com.welrovex.jdxksuper.global;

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
import com.welrovex.jdxksuper.activity.PlayerDetailActivity;
import com.welrovex.jdxksuper.adapter.SleepTimerAdapter;

import java.util.ArrayList;

/**
 * Bottom sheet of the sleep timer: off, after this episode, 15, 30 or 60 minutes. The running
 * mode shows its countdown, which the player page keeps updating. A choice goes to the player
 * page and closes the sheet.
 */
public class TimingPopup {

    private static AlertDialog dialog;
    /**
     * Static so countdown ticks reach the sheet that is open now, even through an instance other
     * than the one that opened it.
     */
    private static SleepTimerAdapter adapter;
    private final PlayerDetailActivity activity;
    private final int timeMode;
    /**
     * Time left as given at construction; the running row shows it until the first
     * updateCountdown.
     */
    private final long remaining;

    public TimingPopup(PlayerDetailActivity activity, int timeMode, long remaining) {
        this.activity = activity;
        this.timeMode = timeMode;
        this.remaining = remaining;
    }

    /**
     * Closes the sheet if it is open.
     */
    public static void reset() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        // The adapter is cleared along with the dialog, so ticks that come after closing are
        // dropped.
        adapter = null;
    }

    /**
     * Shows the time left on the running mode's row.
     */
    public void updateCountdown(long remaining) {
        // Null when no sheet is open, which turns the call into a no-op.
        if (adapter != null) {
            adapter.setRemainingTime(remaining);
        }
    }

    public void show() {
        reset();
        View view = View.inflate(activity, R.layout.popup_bottom_list, null);
        ((TextView) view.findViewById(R.id.pbl_title)).setText("定时关闭");
        view.findViewById(R.id.pbl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.pbl_list);
        final SleepTimerAdapter timerAdapter = new SleepTimerAdapter(false);
        ArrayList<String> modes = new ArrayList<>();
        // The codes are parsed with Integer.parseInt when tapped, so each must stay an integer
        // string; "-1" gives -1.
        modes.add("-1");
        modes.add("1");
        modes.add("2");
        modes.add("3");
        modes.add("4");
        timerAdapter.replaceItems(modes);
        // Mode and time are set before the adapter is attached, so the first drawing of the list
        // already shows them.
        timerAdapter.setTimerMode(timeMode);
        timerAdapter.setRemainingTime(remaining);
        listView.setAdapter(timerAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int mode = Integer.parseInt(timerAdapter.getItem(position));
                // The player page gets the mode before reset(), so the choice is delivered even
                // though the sheet is torn down right after.
                activity.updateTimeMode(mode);
                reset();
            }
        });
        // Publishing the adapter here lets countdown ticks reach this sheet from now on.
        adapter = timerAdapter;
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
