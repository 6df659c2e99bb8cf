/*
 * Shows playback speed choices in a full-height panel titled "播放倍速" that slides in at the right
 * edge, and sends the tapped speed to the player as a float. The constructor fixes five labels
 * from 0.8 to 2.0 and keeps the current speed. show() builds a new dialog with a SpeedAdapter
 * created with true and stores the dialog in a static field. The static dismiss() and isShowing()
 * read that field, so the class keeps at most one panel. A choice leaves the panel open.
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
import com.welrovex.jdxksuper.adapter.SpeedAdapter;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;

import java.util.ArrayList;

public class SpeedDialog {

    private final Activity activity;
    private final AliDemandVideoPlayer player;
    private final float speed;
    /**
     * Five labels in rising order; index 4 is "2.0", the fastest.
     */
    private final ArrayList<String> speeds;

    /**
     * Static, shared by all instances, and replaced on every show().
     */
    private static AlertDialog dialog;

    public SpeedDialog(Activity activity, AliDemandVideoPlayer player, float speed) {
        this.activity = activity;
        this.player = player;
        this.speed = speed;

        speeds = new ArrayList<>();
        speeds.add("0.8");
        speeds.add("1.0");
        speeds.add("1.25");
        speeds.add("1.5");
        speeds.add("2.0");
    }

    /**
     * Closes the panel only when EmptyUtils reports it present and showing, and resets the field
     * to null either way.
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

    public void show() {
        // A second show() first removes the panel opened by the first.
        dismiss();
        View view = View.inflate(activity, R.layout.dialog_setting_common_full, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ((TextView) view.findViewById(R.id.dsc_dialog_dec)).setText("播放倍速");
        final ListView listView = (ListView) view.findViewById(R.id.setting_container);
        final SpeedAdapter adapter = new SpeedAdapter(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Converts the ListView position to an adapter index by removing the header count
                // before the range check.
                int displayPosition = position - listView.getHeaderViewsCount();

                if (displayPosition >= 0 && displayPosition <= adapter.getCount() - 1) {
                    String s = (String) adapter.getItem(displayPosition);
                    // The label is parsed at tap time: "0.8" becomes 0.8f for changeSpeed.
                    Float temp = Float.valueOf(s);
                    player.changeSpeed(temp);
                }
            }
        });
        adapter.replaceItems(speeds);
        // Lets the adapter mark the speed the caller reported as current.
        adapter.setSpeed(speed);
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // The view is set after show(), since AlertDialog installs its own layout when first
        // shown.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTranRight);
        WindowManager.LayoutParams params = window.getAttributes();
        // The panel is 370 dp wide, full height, pinned right and undimmed, like the other
        // right-side panels.
        params.width = CommonUtils.dp2px(370.0F);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.RIGHT;
        params.dimAmount = 0;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
