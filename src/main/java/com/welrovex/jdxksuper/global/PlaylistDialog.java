/*
 * Shows the episode list as a full-height panel that slides in at the right edge of the video
 * detail screen, so the user can pick an episode. show() builds a new dialog each time and fills
 * an EpisodeAdapter from the activity's LaoYuSelectFullList. It keeps the dialog in a static
 * field, so the static dismiss() and isShowing() can reach the one panel the class holds at a
 * time. A tap hands the chosen bean to the activity only if isFakerUnLock accepts it, and then
 * notifies the player.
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
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.EpisodeAdapter;
import com.welrovex.jdxksuper.activity.VideoDetailV2Activity;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.AliLaoYuVideoPlayer;

public class PlaylistDialog {

    private final VideoDetailV2Activity activity;
    private final AliLaoYuVideoPlayer player;
    private final boolean isUnlocked;

    /**
     * Static, so it outlives any single PlaylistDialog instance; each show() replaces it and
     * dismiss() sets it back to null.
     */
    private static AlertDialog dialog;

    public PlaylistDialog(VideoDetailV2Activity activity, AliLaoYuVideoPlayer player, boolean isUnlocked) {
        this.activity = activity;
        this.player = player;
        this.isUnlocked = isUnlocked;
    }

    /**
     * Closes the panel only if EmptyUtils reports one and it is on screen, then drops the
     * reference in every case so a later isShowing() returns false.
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
        // Clears any earlier panel first, so calling show() twice still leaves only one on screen.
        dismiss();
        View view = View.inflate(activity, R.layout.dialog_setting_common_full, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ((TextView) view.findViewById(R.id.dsc_dialog_dec)).setText("播放列表");
        final ListView listView = (ListView) view.findViewById(R.id.setting_container);
        final EpisodeAdapter adapter = new EpisodeAdapter(isUnlocked, player);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw ListView position is used as the adapter index; a tap outside 0..count-1
                // is ignored.
                if (position >= 0 && position <= adapter.getCount() - 1) {
                    GetVideoDetailData.VideoDetail.ListBean bean = (GetVideoDetailData.VideoDetail.ListBean) adapter.getItem(position);

                    // Playback starts only when the activity accepts the bean and playMode is 0;
                    // an accepted bean in any other mode does nothing here, and a refused bean
                    // gets a toast asking the user to buy the video course.
                    if (activity.isFakerUnLock(bean)) {
                        if (activity.playMode == 0) {
                            activity.videoModePlayLogic(bean, false);
                        }
                    } else {
                        T.showShort(activity, "请先购买视频课");
                    }
                    // Runs after both branches, so the player hears about every in-range tap,
                    // refused ones included.
                    player.onPlayListItemSelected();
                }
            }
        });
        // The list is loaded after the click listener is attached, taking the activity's list
        // field as it stands at this moment.
        adapter.replaceItems(activity.LaoYuSelectFullList);
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();
        // The content is set after show() because AlertDialog installs its own layout when it is
        // first shown, which would replace a view set earlier.
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Zero padding on the decor view lets the inflated layout fill the window edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTranRight);
        WindowManager.LayoutParams params = window.getAttributes();
        // 370 dp wide, converted to pixels by CommonUtils.dp2px, full screen height and pinned
        // right with no dimming, so the video stays visible beside the list.
        params.width = CommonUtils.dp2px(370.0F);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.RIGHT;
        params.dimAmount = 0;
        window.setAttributes(params);
        // A transparent window background leaves only the inflated layout visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
