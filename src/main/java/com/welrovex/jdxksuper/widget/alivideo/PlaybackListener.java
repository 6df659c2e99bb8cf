package com.welrovex.jdxksuper.widget.alivideo;

import com.welrovex.jdxksuper.net.data.GetVideoDetailData;

/**
 * Events of the shared media player, delivered by AliVideoManager to the one view that currently
 * owns it (see AliVideoManager.setListener). Info codes passed to onInfo are 101 for the start
 * and 102 for the end of buffering.
 */
public interface PlaybackListener {

    GetVideoDetailData.VideoDetail.ListBean getListBean();

    void onPrepared();

    void onCompletion();

    void onSeekComplete();

    void onError(int what, int extra);

    void onInfo(int what, int extra);

    void onVideoSizeChanged();

    void onBackFullscreen();

    void pausePlayback(boolean showUi);

    /**
     * Another view took the player over, or the player was released.
     */
    void reset();

    /**
     * The first video frame was drawn.
     */
    void onRenderStart();

    /**
     * A text notice about playback, such as a change of network.
     */
    void onInfoMessage(String msg);

    /**
     * Called about twice a second while a source is loaded, with the position in milliseconds.
     */
    void onTimeUpdate(long times);
}
