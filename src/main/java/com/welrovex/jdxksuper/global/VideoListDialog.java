/*
 * Shows a full-height playlist on the right side listing the video episodes held by the downloaded
 * activity's fragment, and plays the tapped episode. A static dialog field is shared by all
 * instances: show closes any earlier panel, and the static methods let other code check whether a
 * panel is open or close it. The local flag is handed to the episode adapter along with the
 * player.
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
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.DownLoadedActivity;
import com.welrovex.jdxksuper.adapter.EpisodeAdapter;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.alivideo.AliDemandVideoPlayer;

public class VideoListDialog {
    private final DownLoadedActivity activity;
    private final AliDemandVideoPlayer player;
    /**
     * Passed unchanged to EpisodeAdapter; this class does not otherwise read it.
     */
    private final boolean local;
    private static AlertDialog dialog;

    public VideoListDialog(DownLoadedActivity activity, AliDemandVideoPlayer player, boolean isLocal) {
        this.activity = activity;
        this.player = player;
        this.local = isLocal;
    }

    public static void dismissDialog(){
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()){
            dialog.dismiss();
        }
        // Reset to null whether or not a dismiss happened, so isDialogShowing reports false
        // afterwards.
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
        final ListView listView = (ListView) layout.findViewById(R.id.setting_container);
        final EpisodeAdapter adapter = new EpisodeAdapter(local, player);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows take up the first ListView positions, so subtracting their count
                // turns the click into an adapter index. For example, with one header a click at
                // position 3 becomes index 2, and a click on the header becomes -1 and is rejected
                // below.
                position -= listView.getHeaderViewsCount();
                if (position < 0 || position > adapter.getCount() - 1) {
                    return;
                }
                GetVideoDetailData.VideoDetail.ListBean listBean=(GetVideoDetailData.VideoDetail.ListBean) adapter.getItem(position);
                // playVideoItem receives the adapter index, not the raw ListView position.
                activity.downloadedVideoFragment.playVideoItem(listBean, position);
                player.onPlayListItemSelected();
            }
        });

        // Reloaded from the fragment's videoDetail list on every show; this dereferences
        // videoDetail, so it must be set before the panel opens.
        adapter.replaceItems(activity.downloadedVideoFragment.videoDetail.list);
        dialog = stDialog.create();
        dialog.setCancelable(true);
        // Shown before setContentView so that the inflated layout replaces AlertDialog's own; the
        // width, full height, right gravity and zero dim are then applied to the live window.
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
        lp.dimAmount = 0.0f;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
