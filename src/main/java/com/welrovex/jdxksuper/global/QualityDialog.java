/*
 * Shows the same three quality choices as the bottom sheet, but in a full-height panel titled
 * "清晰度" that slides in at the right edge without dimming the screen. The constructor fixes FD, LD
 * and SD in that order and keeps the current quality. show() builds a new dialog whose
 * QualityAdapter is created with true, marks the current choice and stores the dialog in a static
 * field. The static dismiss() and isShowing() work on that field, so the class keeps at most one
 * panel open. A tap passes the chosen string to player.changeQuality and leaves the panel open.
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
import com.welrovex.jdxksuper.adapter.QualityAdapter;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;

import java.util.ArrayList;

public class QualityDialog {

    private final Activity activity;
    private final AliDemandVideoPlayer player;
    private final String selectedQuality;
    /**
     * A fixed order, so position and string match one to one: adapter index 0 is FD and index 2 is
     * SD.
     */
    private final ArrayList<String> qualities;

    /**
     * Static, so dismiss() and isShowing() work without an instance; each show() overwrites it.
     */
    private static AlertDialog dialog;

    public QualityDialog(Activity activity, AliDemandVideoPlayer player, String selectedQuality) {
        this.activity = activity;
        this.player = player;
        this.selectedQuality = selectedQuality;

        qualities = new ArrayList<>();
        qualities.add("FD");
        qualities.add("LD");
        qualities.add("SD");

    }

    /**
     * Closes the panel only when EmptyUtils reports it present and showing; the field is nulled
     * even when nothing was open.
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
        // Any earlier quality panel is dismissed before the new one is built.
        dismiss();
        View view = View.inflate(activity, R.layout.dialog_setting_common_full, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ((TextView) view.findViewById(R.id.dsc_dialog_dec)).setText("清晰度");
        final ListView listView = (ListView) view.findViewById(R.id.setting_container);
        final QualityAdapter adapter = new QualityAdapter(true);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracts header views to turn a ListView position into an adapter index; with
                // no headers, position 1 stays 1 and picks LD.
                int displayPosition = position - listView.getHeaderViewsCount();

                // Indexes below 0 or at or past the count are ignored, so header taps do not reach
                // the player.
                if (displayPosition >= 0 && displayPosition <= adapter.getCount() - 1) {
                    String quality = (String) adapter.getItem(displayPosition);
                    player.changeQuality(quality);
                }
            }
        });
        adapter.replaceItems(qualities);
        // Highlights the quality the caller passed in; a tap does not update this marker here.
        adapter.setSelectedQuality(selectedQuality);
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // The content view is applied after show(), since AlertDialog builds its own layout on
        // first show and would overwrite a view set earlier.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTranRight);
        WindowManager.LayoutParams params = window.getAttributes();
        // 370 dp from CommonUtils.dp2px, full height, right gravity and no dim, matching the other
        // right-side panels.
        params.width = CommonUtils.dp2px(370.0F);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.RIGHT;
        params.dimAmount = 0;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
