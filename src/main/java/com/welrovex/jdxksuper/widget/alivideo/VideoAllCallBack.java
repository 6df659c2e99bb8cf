package com.welrovex.jdxksuper.widget.alivideo;

import com.welrovex.jdxksuper.net.data.GetVideoDetailData;

/**
 * Playback events of a player. Every method is empty, so a host overrides only what it needs.
 * objects[0] is always the player that reports the event. The seek events add the position
 * before and after the seek (milliseconds, as Integer) at 1 and 2; onPlayError adds the error
 * codes when the player reports them.
 */
public class VideoAllCallBack {

    /** Preparation of the source begins. */
    public void onStartPrepared(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    public void onPrepared(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    /** The start button was tapped on a player with no source started (or with no source). */
    public void onClickStartIcon(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    /** The start button was tapped again after an error. */
    public void onClickStartError(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    public void onClickResume(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    public void onClickResumeFullscreen(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    public void onClickPause(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    public void onClickPauseFullscreen(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    /** Playback started after preparation. */
    public void onPlayStart(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    /** Playback of a newly set source started for the first time. */
    public void onFirstPlay(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    /** The player is prepared and shows its picture; objects[0] is that player. */
    public void onPlayerReady(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    /** A new lesson started, so recommendations for it may be shown. */
    public void onShowRecommend(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    /** Playback reached the end of the source. */
    public void onAutoComplete(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    /** Playback stopped because the player was reset or released. */
    public void onPlayStop(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    public void onPlayError(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    public void onSeekComplete(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    /** The user dragged the progress bar of a normal (not full screen) player. */
    public void onSeek(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    /** The user dragged the progress bar of a full screen player. */
    public void onSeekFullscreen(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    public void onQuitFullscreen(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }

    /** Buffering started during playback. */
    public void onBuffering(GetVideoDetailData.VideoDetail.ListBean listBean, Object... objects) {
    }
}
