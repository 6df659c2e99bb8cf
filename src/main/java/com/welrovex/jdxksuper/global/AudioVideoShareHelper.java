/*
 * Shows a right-side playlist panel over the study player, listing the activity's
 * LaoYuSelectFullList through a CourseSelectAdapter built on the player. Tapping a row either
 * toasts a locked course's start date or, in play mode 0, hands the course to the activity's
 * videoModePlayLogic, and in both cases notifies the player. The dialog is held in a static field
 * shared by all instances, so show() first closes any panel already open, and dismissDialog() and
 * isDialogShowing() work without an instance.
 */
package com.welrovex.jdxksuper.global;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.StudyAudioVideoActivity;
import com.welrovex.jdxksuper.adapter.CourseSelectAdapter;
import com.welrovex.jdxksuper.net.data.GetVideoAudioDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.AliLaoYuVideoPlayer;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AudioVideoShareHelper {
    private final StudyAudioVideoActivity activity;
    private final AliLaoYuVideoPlayer player;
    /**
     * Static, so only one panel from this class is tracked at a time; it is null before the first
     * show() and after dismissDialog().
     */
    private static android.support.v7.app.AlertDialog dialog;

    public AudioVideoShareHelper(StudyAudioVideoActivity activity, AliLaoYuVideoPlayer tempPlayer) {
        this.activity = activity;
        this.player = tempPlayer;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // Cleared even when the dialog was already hidden, so isDialogShowing() reports false
        // until the next show().
        dialog = null;
    }

    public static boolean isDialogShowing() {
        return EmptyUtils.isNotEmpty(dialog) && dialog.isShowing();
    }

    public void show() {
        dismissDialog();

        final View viewInput = View.inflate(activity, R.layout.dialog_setting_common_full, null);
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);

        TextView dsc_dialog_dec = (TextView) viewInput.findViewById(R.id.dsc_dialog_dec);
        dsc_dialog_dec.setText("播放列表");
        ListView lv_chapter_list = (ListView) viewInput.findViewById(R.id.setting_container);
        CourseSelectAdapter adapter = new CourseSelectAdapter(player);
        lv_chapter_list.setAdapter(adapter);
        lv_chapter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside 0..count-1 only reach the tracking call at the end; e.g. with
                // 5 rows, position 5 skips the course logic.
                if (position >= 0 && position <= adapter.getCount() - 1) {
                    GetVideoAudioDetailData.AudioVideoCourse tempVideoCourse = (GetVideoAudioDetailData.AudioVideoCourse) adapter.getItem(position);
                    if (tempVideoCourse.isLocked) {
                        // Locked courses are not played; the toast shows startDate formatted as
                        // month and day.
                        T.showShort(activity, "课程将于" + DateUtils.formatDate(tempVideoCourse.startDate, "MM月dd日") + "开课");
                    } else {
                        // In any other play mode an unlocked row does nothing beyond the player
                        // notification below.
                        if (activity.playMode == 0) {
                            activity.videoModePlayLogic(tempVideoCourse, false);
                        }
                    }
                    // Runs for locked and unlocked rows alike.
                    player.onPlayListItemSelected();
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        // Rows are filled after the click listener is attached but before the dialog is created.
        adapter.replaceItems(activity.LaoYuSelectFullList);

        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // Set after show() because AlertDialog installs its own layout when it is first shown,
        // which would replace a content view set earlier.
        dialog.setContentView(viewInput);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTranRight);
        WindowManager.LayoutParams attr = window.getAttributes();
        // A 370 dp wide, full-height panel pinned to the right edge; dimAmount 0 leaves the video
        // behind undimmed, and the transparent background below removes the default dialog frame.
        attr.width = CommonUtils.dp2px(370);
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.RIGHT;
        attr.dimAmount = 0;
        window.setAttributes(attr);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

}
