/*
 * Offers five fixed playback speeds in a full-width sheet anchored to the bottom of the screen.
 * show() first calls release() on the static dialog shared by all instances, so only one sheet is
 * open at a time. The adapter marks the speed passed to the constructor. A tap parses the row's
 * string back to a float, hands it to the player page's updateAudioSpeed and closes the sheet; the
 * close button only closes it.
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
import com.welrovex.jdxksuper.adapter.SpeedAdapter;

import java.util.ArrayList;

/**
 * Bottom sheet of the player's playback speeds. The chosen speed goes to the player page, which
 * applies it, and the sheet closes.
 */
public class SpeedPopup {

    /**
     * The field is static so release() can close the open sheet without an instance, e.g. when the
     * player page goes away.
     */
    private static AlertDialog dialog;
    private final PlayerDetailActivity activity;
    private final float speed;

    public SpeedPopup(PlayerDetailActivity activity, float speed) {
        this.activity = activity;
        this.speed = speed;
    }

    public static void release() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show() {
        release();
        View view = View.inflate(activity, R.layout.popup_bottom_list, null);
        ((TextView) view.findViewById(R.id.pbl_title)).setText("播放倍速");
        view.findViewById(R.id.pbl_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.pbl_list);
        final SpeedAdapter adapter = new SpeedAdapter(false);
        ArrayList<String> speeds = new ArrayList<>();
        // Each entry is parsed with Float.valueOf when tapped, so it must stay a valid number;
        // "1.25" becomes 1.25f.
        speeds.add("0.8");
        speeds.add("1.0");
        speeds.add("1.25");
        speeds.add("1.5");
        speeds.add("2.0");
        adapter.replaceItems(speeds);
        adapter.setSpeed(speed);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                float chosen = Float.valueOf(adapter.getItem(position));
                adapter.setSpeed(chosen);
                // The player page gets the value before the sheet closes, so it applies the speed
                // whatever release() does.
                activity.updateAudioSpeed(chosen);
                // The sheet closes after every choice, including a tap on the speed already
                // marked.
                release();
            }
        });
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.show();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The default padding of the window's decor view is removed so the MATCH_PARENT sheet
        // reaches both screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
