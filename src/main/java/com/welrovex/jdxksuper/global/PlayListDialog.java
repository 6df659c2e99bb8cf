/*
 * Shows a full-height panel that slides in on the right, lists the audio courses from the
 * downloaded activity's fragment, and starts playback of the tapped course. A static dialog field,
 * shared by all instances, holds the current panel. For that reason show first dismisses any
 * earlier panel, and other code can query or close it through the static methods. Tapping a locked
 * course shows a toast with its start date instead of playing it; in both cases the player is told
 * that a playlist item was selected.
 */
package com.welrovex.jdxksuper.global;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.DownLoadedActivity;
import com.welrovex.jdxksuper.adapter.CourseSelectAdapter;
import com.welrovex.jdxksuper.net.data.GetVideoAudioDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;

import java.util.List;

public class PlayListDialog {
    private final DownLoadedActivity activity;
    private final AliDemandVideoPlayer player;
    /**
     * Static, so only one playlist panel is tracked at a time; it is null before the first show
     * and after dismissDialog.
     */
    private static AlertDialog dialog;

    public PlayListDialog(DownLoadedActivity activity, AliDemandVideoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    public static void dismissDialog(){
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()){
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so isDialogShowing returns false until
        // show runs again.
        dialog = null;
    }

    public static boolean isDialogShowing(){
        return EmptyUtils.isNotEmpty(dialog) && dialog.isShowing();
    }

    public void show() {
        dismissDialog();
        View layout = View.inflate(activity, R.layout.dialog_setting_common_full, null);
        AlertDialog.Builder stDialog = new AlertDialog.Builder(activity);
        TextView title = (TextView) layout.findViewById(R.id.dsc_dialog_dec);
        title.setText("播放列表");
        ListView listView = (ListView) layout.findViewById(R.id.setting_container);
        final CourseSelectAdapter adapter = new CourseSelectAdapter(player);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used directly as the adapter index; anything outside 0 to
                // getCount minus 1 is ignored, so an empty list turns every click into a no-op.
                if (position < 0 || position > adapter.getCount() - 1) {
                    return;
                }
                GetVideoAudioDetailData.AudioVideoCourse course = (GetVideoAudioDetailData.AudioVideoCourse) adapter.getItem(position);
                if (course.isLocked){
                    // The course start date is formatted with a month-and-day pattern.
                    T.showShort(activity,"课程将于" + DateUtils.formatDate(course.startDate,"MM月dd日") + "开课");
                }else {
                    activity.downloadedVideoFragment.playAudioCourse(course);
                }
                player.onPlayListItemSelected();
            }
        });
        // The adapter is refilled from the fragment's list each time the panel opens, so it shows
        // the fragment's current courses.
        List<GetVideoAudioDetailData.AudioVideoCourse> list = activity.downloadedVideoFragment.getAudioCourses();
        adapter.replaceItems(list);
        dialog = stDialog.create();
        dialog.setCancelable(true);
        dialog.show();

        dialog.setContentView(layout);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getDecorView().setPaddingRelative(0, 0, 0, 0);
        dialogWindow.setWindowAnimations(R.style.dialogTranRight);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = CommonUtils.dp2px(370.0f);
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.RIGHT;
        // A zero dim amount keeps the player behind the panel undimmed, and the 370dp width is
        // converted to pixels.
        lp.dimAmount = 0.0f;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

}
