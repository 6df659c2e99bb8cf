/*
 * Shows playback speed choices in a rounded white sheet at the bottom of the screen, and turns
 * each tapped label into a float for the player. The constructor fixes five labels from 0.8 to 2.0
 * and keeps the current speed so the adapter can mark it. show() builds a new dialog, fills a
 * SpeedAdapter and stores the dialog in a static field shared with the static dismiss() and
 * isShowing(). The sheet stays open after a choice and closes through its close button, the back
 * key or dismiss().
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.SpeedAdapter;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;

import java.util.ArrayList;

public class SpeedBottomDialog {

    private final Activity activity;
    private final AliDemandVideoPlayer player;
    /**
     * The current speed, handed to the adapter so it can mark the matching row.
     */
    private final float speed;
    /**
     * Kept as strings so the adapter can show them directly; each label must parse with
     * Float.valueOf when tapped.
     */
    private final ArrayList<String> speeds;

    /**
     * One dialog for the whole class; show() dismisses whatever this field holds before replacing
     * it.
     */
    private static AlertDialog dialog;

    public SpeedBottomDialog(Activity activity, AliDemandVideoPlayer player, float speed) {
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
     * Calls dismiss on the dialog only if EmptyUtils reports it present and it is showing, then
     * forgets it in every case.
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
        // Tears down any previous speed sheet so only one is on screen.
        dismiss();
        View view = View.inflate(activity, R.layout.dialog_setting_common, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The close button reuses the static dismiss(), keeping the shared field in step with the
        // screen.
        view.findViewById(R.id.dsc_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A white fill with 12f rounded corners is drawn by the root view itself, since the window
        // background is set to transparent at the end.
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#FFFFFF",12f);
        view.findViewById(R.id.set_common_root).setBackgroundDrawable(drawable);

        final ListView listView = (ListView) view.findViewById(R.id.setting_container);
        final SpeedAdapter adapter = new SpeedAdapter(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views offset ListView positions; removing their count gives the adapter
                // index, so with one header, position 2 becomes 1 and picks "1.0".
                int displayPosition = position - listView.getHeaderViewsCount();

                if (displayPosition >= 0 && displayPosition <= adapter.getCount() - 1) {
                    String s = (String) adapter.getItem(displayPosition);
                    // Parses the label into a float: "1.25" becomes 1.25f, which goes straight to
                    // changeSpeed.
                    Float temp = Float.valueOf(s);
                    player.changeSpeed(temp);
                }
            }
        });
        adapter.replaceItems(speeds);
        // Passes the caller's speed so the adapter can mark the current row.
        adapter.setSpeed(speed);
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // The content is set only after show(), because AlertDialog lays out its own content on
        // first show.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width at the bottom with the dialogTran animation; only width and gravity change.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
