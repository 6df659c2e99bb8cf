package com.welrovex.jdxksuper.manager;

import com.welrovex.jdxksuper.bean.VideoDownloadInfo;

/**
 * Listener types of the video downloads run by AccountManager.
 */
public class PlayerObserver {

    /**
     * A screen that shows video download state.
     */
    public interface DownloadListener {
        /**
         * A video download changed (progress, pause, end, failure); called on the main thread.
         */
        void onDownloadStateUpdate(VideoDownloadInfo info);
    }
}
