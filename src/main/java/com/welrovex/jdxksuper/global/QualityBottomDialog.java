/*
 * Shows the video quality choices in a rounded white sheet that rises from the bottom of the
 * screen, and sends each tapped quality string to the player. The constructor fixes the choices to
 * FD, LD and SD and keeps the caller's current one. show() builds a new dialog, fills a
 * QualityAdapter and stores the dialog in a static field that the static dismiss() and isShowing()
 * read, so the class holds one sheet at a time. The sheet stays open after a choice and closes
 * through its close button, the back key or dismiss().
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
import com.welrovex.jdxksuper.adapter.QualityAdapter;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;

import java.util.ArrayList;

public class QualityBottomDialog {

    private final Activity activity;
    private final AliDemandVideoPlayer player;
    private final String selectedQuality;
    /**
     * Built in a fixed order, so an adapter index always picks the same string: index 1 is always
     * LD.
     */
    private final ArrayList<String> qualities;

    /**
     * Shared by every instance of this class; a second show() replaces the first dialog rather
     * than stacking on it.
     */
    private static AlertDialog dialog;

    public QualityBottomDialog(Activity activity, AliDemandVideoPlayer player, String selectedQuality) {
        this.activity = activity;
        this.player = player;
        this.selectedQuality = selectedQuality;

        qualities = new ArrayList<>();
        qualities.add("FD");
        qualities.add("LD");
        qualities.add("SD");
    }

    /**
     * Closes the sheet only when EmptyUtils reports one that is showing, and always clears the
     * reference afterwards.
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
        // Removes any sheet that is already open before a new one is built.
        dismiss();
        View view = View.inflate(activity, R.layout.dialog_setting_common, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The close button goes through the static dismiss(), so the shared reference is cleared
        // as well.
        view.findViewById(R.id.dsc_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A white background with 12f corners goes on the root view, because the window's own
        // background is made transparent below.
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#FFFFFF",12f);
        view.findViewById(R.id.set_common_root).setBackgroundDrawable(drawable);

        final ListView listView = (ListView) view.findViewById(R.id.setting_container);
        final QualityAdapter adapter = new QualityAdapter(false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header views shift ListView positions, so their count is subtracted to get the
                // adapter index. With one header, position 3 maps to 2 (SD), and a tap on the
                // header maps to -1, which the range check rejects.
                int displayPosition = position - listView.getHeaderViewsCount();

                if (displayPosition >= 0 && displayPosition <= adapter.getCount() - 1) {
                    String quality = (String) adapter.getItem(displayPosition);
                    player.changeQuality(quality);
                }
            }
        });
        adapter.replaceItems(qualities);
        // Marks the caller's current quality among the loaded items.
        adapter.setSelectedQuality(selectedQuality);
        dialog = builder.create();
        dialog.setCancelable(true);
        // Shown before the content is set, since AlertDialog lays out its own content when first
        // shown.
        dialog.show();
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams params = window.getAttributes();
        // Full width and pinned to the bottom with the dialogTran animation; the height is not
        // changed.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
