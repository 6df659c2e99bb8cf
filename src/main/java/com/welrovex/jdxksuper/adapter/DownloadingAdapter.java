/*
 * Shows in-progress downloads of two kinds. For audio items (downloadType 0), progress, status and
 * size come from the FileDownloader library, keyed by an id built from the audio URL and its
 * target file path. For video items (downloadType 1), they come from the item's VideoDownloadInfo
 * and from a speed lookup in AccountManager. An active audio row reads its speed from the task
 * object that AppStateManager keeps under the same id. An item of any other type, or with a null
 * info object, leaves the text fields as they were, so a recycled row shows its previous values.
 * The public editMode flag controls the checkbox column and the selection highlight.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.bean.DownloadingManagerBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.manager.AccountManager;
import com.welrovex.jdxksuper.manager.AppStateManager;
import com.welrovex.jdxksuper.util.AudioFileUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

public class DownloadingAdapter extends BaseListAdapter<DownloadingManagerBean> {

    public boolean editMode = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadingViewHolder holder;
        if (convertView != null) {
            holder = (DownloadingViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.downloading_manager_item, null);
            holder = new DownloadingViewHolder(convertView);
            convertView.setTag(holder);
        }

        DownloadingManagerBean item = getItem(position);
        if (item.downloadType == 0 && item.musicInfo!=null){
            //音频下载
            MusicInfo musicInfo = item.musicInfo;
            holder.titleView.setText(musicInfo.courseTitle);
            holder.albumTitleView.setText("音频 | " + musicInfo.albumTitle);
            // FileDownloader derives this id from the URL and absolute path pair. It matches a
            // library task only if that task was created with exactly the same URL and course file
            // path.
            int id = FileDownloadUtils.generateId(musicInfo.url, AudioFileUtils.getAudioFile(musicInfo.url, musicInfo.courseId).getAbsolutePath());

            // The percentage is computed in long arithmetic as soFar*100/total, and a total of 0
            // is mapped to 0 to avoid dividing by zero. For example, 3,000,000 of 12,000,000 bytes
            // gives 25. The progress bar receives a truncated whole number.
            long progress = FileDownloader.getImpl().getTotal(id) == 0 ? 0 : FileDownloader.getImpl().getSoFar(id)*100/ FileDownloader.getImpl().getTotal(id);
            holder.progressBar.setProgress((int)progress);

            // Any status outside the three groups handled below leaves the state text and color
            // exactly as the recycled row last had them.
            byte downloadState = FileDownloader.getImpl().getStatus(id,AudioFileUtils.getAudioFile(musicInfo.url, musicInfo.courseId).getAbsolutePath());
            // pending, started, connected or progress
            if (downloadState == 1 || downloadState == 6 ||
                    downloadState == 2 || downloadState == 3){
                // The task is looked up in AppStateManager's map under the same id. When
                // EmptyUtils reports the entry as empty, the row reads paused even though the
                // library reports an active status. Otherwise the value from r() is multiplied by
                // 1024 and shown per second.
                com.liulishuo.filedownloader.a_2 task = AppStateManager.getInstance().downloadTasks.get(id);
                if (EmptyUtils.isEmpty(task)){
                    holder.stateView.setTextColor(Color.parseColor("#666666"));
                    holder.stateView.setText("已暂停");
                }else {
                    holder.stateView.setTextColor(Color.parseColor("#666666"));
                    holder.stateView.setText(AudioFileUtils.formatFileSize(task.r() * 1024) + "/s");
                }
            } else if (downloadState == -2){
                // paused
                holder.stateView.setTextColor(Color.parseColor("#666666"));
                holder.stateView.setText("已暂停");
            } else if (downloadState == -1 || downloadState == -4 || downloadState == -3){
                // error, warn or completed
                holder.stateView.setTextColor(Color.parseColor("#ff0000"));
                holder.stateView.setText("下载失败");
            }

            // Soft-so-far and total are read from the library again here, separately from the
            // percentage above. With a total of 0 the line shows a zero total.
            holder.sizeView.setText(AudioFileUtils.formatFileSize(FileDownloader.getImpl().getSoFar(id)) + "/" + AudioFileUtils.formatFileSize(FileDownloader.getImpl().getTotal(id)));
        } else if (item.downloadType == 1 && item.videoDownloadInfo!=null) {
            //视频下载
            VideoDownloadInfo videoDownloadInfo = item.videoDownloadInfo;
            holder.titleView.setText(videoDownloadInfo.getTitle());
            holder.albumTitleView.setText("视频 | " + videoDownloadInfo.getAlbumTitle());
            holder.progressBar.setProgress(videoDownloadInfo.getDownloadProgress());
            // The waiting check comes before the state checks, so a queued video reads as waiting
            // whatever its state is. States other than the four handled here leave the previous
            // text in place.
            if (videoDownloadInfo.isDownloadWaiting()) {
                holder.stateView.setTextColor(Color.parseColor("#666666"));
                holder.stateView.setText("等待下载");
            } else if (videoDownloadInfo.getDownloadState() == VideoDownloadInfo.DownloadState.PAUSED) {
                holder.stateView.setTextColor(Color.parseColor("#666666"));
                holder.stateView.setText("已暂停");
            } else if (videoDownloadInfo.getDownloadState() == VideoDownloadInfo.DownloadState.DOWNLOADING) {
                holder.stateView.setTextColor(Color.parseColor("#666666"));
                // The speed comes from AccountManager, keyed by video id, and is scaled by 1024
                // before formatting, just like on the audio path.
                holder.stateView.setText(AudioFileUtils.formatFileSize(AccountManager.getInstance().getDownloadSpeed(videoDownloadInfo.getVideoId()) * 1024) + "/s");
            } else if (videoDownloadInfo.getDownloadState() == VideoDownloadInfo.DownloadState.FAILED) {
                holder.stateView.setTextColor(Color.parseColor("#ff0000"));
                holder.stateView.setText("下载失败");
            }

            // Downloaded bytes are estimated from the whole-number percentage, so they advance in
            // 1% steps. For example, a 50,000,000-byte file at 37% shows 18,500,000 bytes done.
            holder.sizeView.setText(AudioFileUtils.formatFileSize(videoDownloadInfo.getFileSize() * videoDownloadInfo.getDownloadProgress()/100L) + "/" + AudioFileUtils.formatFileSize(videoDownloadInfo.getFileSize()));
        }

        // Unlike the downloaded list, the checkbox column here is set to GONE outside edit mode,
        // so it takes up no space at all.
        if (editMode) {
            holder.checkoutRoot.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.isChecked);
            // A checked row gets a flat #F8F8F9 fill. Every other case gets a state selector built
            // from #F8F8F9 and white drawables, which replaces any fill left by a recycled row.
            if (item.isChecked) {
                holder.itemView.setBackgroundColor(Color.parseColor("#F8F8F9"));
            } else {
                StateListDrawable drawable = CommonUtils.createPressedSelector(CommonUtils.createCornerDrawable("#F8F8F9", 0.0F), CommonUtils.createCornerDrawable("#FFFFFF", 0.0F));
                holder.itemView.setBackgroundDrawable(drawable);
            }
        } else {
            holder.checkoutRoot.setVisibility(View.GONE);
            StateListDrawable drawable = CommonUtils.createPressedSelector(CommonUtils.createCornerDrawable("#F8F8F9", 0.0F), CommonUtils.createCornerDrawable("#FFFFFF", 0.0F));
            holder.itemView.setBackgroundDrawable(drawable);
        }

        return convertView;
    }

    private static class DownloadingViewHolder {
        /**
         * The whole row view is kept here so its background can be reset on every bind.
         */
        public View itemView;
        public CheckBox checkBox;
        public FrameLayout checkoutRoot;
        public TextView titleView;
        public TextView albumTitleView;
        public TextView stateView;
        public TextView sizeView;
        public ProgressBar progressBar;

        public DownloadingViewHolder(View itemView) {
            this.itemView = itemView;
            checkBox = (CheckBox) itemView.findViewById(R.id.dmi_cb_check);
            checkoutRoot = (FrameLayout) itemView.findViewById(R.id.dmi_checkout_root);
            titleView = (TextView) itemView.findViewById(R.id.dmi_tv_title);
            albumTitleView = (TextView) itemView.findViewById(R.id.dmi_tv_album_title);
            stateView = (TextView) itemView.findViewById(R.id.dmi_tv_download_state);
            sizeView = (TextView) itemView.findViewById(R.id.dmi_tv_download_size);
            progressBar = (ProgressBar) itemView.findViewById(R.id.dmi_progress_bar);
        }
    }
}
