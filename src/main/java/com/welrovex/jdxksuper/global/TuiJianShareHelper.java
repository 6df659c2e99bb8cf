/*
 * Shows a right-side panel of recommendations for the course the study activity has selected,
 * taken from its laoYuTuiJianDataCache. Tapping a row may first switch the activity's play mode,
 * then opens the recommended target page, notifies the player and releases the videos through
 * AliVideoManagers. The static dialog field allows one panel from this class at a time; show() and
 * dismissDialog() close it without an instance.
 */
package com.welrovex.jdxksuper.global;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.StudyAudioVideoActivity;
import com.welrovex.jdxksuper.adapter.DialogTuijianAdapter;
import com.welrovex.jdxksuper.net.data.GetLaoYuTuiJianData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.AliLaoYuVideoPlayer;
import com.welrovex.jdxksuper.widget.alivideo.AliVideoManagers;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

public class TuiJianShareHelper {
    private final StudyAudioVideoActivity activity;
    private final AliLaoYuVideoPlayer player;
    /**
     * Shared across instances; isDialogShowing() reports on the panel shown last, or false once
     * dismissDialog() has cleared it.
     */
    private static android.support.v7.app.AlertDialog dialog;

    public TuiJianShareHelper(StudyAudioVideoActivity activity, AliLaoYuVideoPlayer tempPlayer) {
        this.activity = activity;
        this.player = tempPlayer;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog)) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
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
        dsc_dialog_dec.setText("相关推荐");
        ListView lv_chapter_list = (ListView) viewInput.findViewById(R.id.setting_container);
        DialogTuijianAdapter adapter = new DialogTuijianAdapter();
        lv_chapter_list.setAdapter(adapter);
        lv_chapter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions outside 0..count-1 fall through to the tracking call only.
                if (position >= 0 && position <= adapter.getCount() - 1) {
                    // switch away from the playing video before opening the recommendation
                    if (activity.playMode == 0 && EmptyUtils.isNotEmpty(activity.top_laoyu_video_mode.getCurrentPlayer()) && 2 == activity.top_laoyu_video_mode.getCurrentPlayer().getCurrentState()) {
                        // Done through performClick so the control's own handler runs; the
                        // condition needs play mode 0 and a current player whose state is 2.
                        activity.asav_ll_change_play_mode.performClick();
                    }
                    GetLaoYuTuiJianData.GetLaoYuTuiJianResponse.LaoYuTuiJianBean itemBox = (GetLaoYuTuiJianData.GetLaoYuTuiJianResponse.LaoYuTuiJianBean) adapter.getItem(position);
                    // targetName and title go to openTargetPage as extras alongside targetId and
                    // targetType.
                    HashMap<String, Object> tempMap = new HashMap<>();
                    tempMap.put("targetName", itemBox.targetName);
                    tempMap.put("title", itemBox.title);
                    CommonUtils.openTargetPage(activity, itemBox.targetId, itemBox.targetType, tempMap);
                    player.onRecommendItemClick();
                    // Runs after the page is opened and after the player is told of the click.
                    AliVideoManagers.releaseAllVideos((Context) activity);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        // The cache must hold an entry for selectCourseId, because its list field is read directly
        // from the lookup result.
        adapter.replaceItems(activity.laoYuTuiJianDataCache.get(activity.selectCourseId).list);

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
        // A 330 dp wide, full-height panel on the right edge with no dimming, sliding in with
        // dialogTranRight.
        attr.width = CommonUtils.dp2px(330);
        attr.height = WindowManager.LayoutParams.MATCH_PARENT;
        attr.gravity = Gravity.RIGHT;
        attr.dimAmount = 0;
        window.setAttributes(attr);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

}
