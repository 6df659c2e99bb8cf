/*
 * Fits DownloadPanelBase to a mixed audio/video album. Album id, title, cover and share fields
 * come from the response held in DownloadPanelParams, while title, video id and audio come from
 * each AudioVideoCourse. The static current field holds the panel that the base show() registers,
 * so isShowing() and destroy() work from anywhere on the page without holding the instance.
 */
package com.welrovex.jdxksuper.global;

import com.welrovex.jdxksuper.activity.StudyAudioVideoActivity;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.net.data.GetVideoAudioDetailData;

/**
 * Download panel of a mixed audio/video album (StudyAudioVideoActivity). Video downloads are
 * recorded with album type 10.
 */
public class DownloadPanel extends DownloadPanelBase<GetVideoAudioDetailData.AudioVideoCourse> {

    /**
     * The album the panel downloads from.
     */
    public static class DownloadPanelParams {
        public final GetVideoAudioDetailData.GetVideoAudioDetailResponse album;

        public DownloadPanelParams(GetVideoAudioDetailData.GetVideoAudioDetailResponse album) {
            this.album = album;
        }
    }

    /**
     * Set through setCurrent when the base class builds a panel; a newer panel replaces the older
     * one here.
     */
    private static DownloadPanel current;

    private final DownloadPanelParams params;

    public DownloadPanel(StudyAudioVideoActivity activity, DownloadPanelParams params) {
        super(activity);
        this.params = params;
    }

    /**
     * Returns false both when no panel was built and when the last one is closed.
     */
    public static boolean isShowing() {
        return current != null && current.isOpen();
    }

    /**
     * Closes the open panel and forgets it, when its page goes away.
     */
    public static void destroy() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }

    @Override
    protected void setCurrent(DownloadPanelBase<GetVideoAudioDetailData.AudioVideoCourse> panel) {
        // The base show() passes this, a DownloadPanel, so the cast holds for that call.
        current = (DownloadPanel) panel;
    }

    @Override
    protected long getAlbumId() {
        return params.album.id;
    }

    @Override
    protected String getAlbumTitle() {
        return params.album.title;
    }

    @Override
    protected String getLessonTitle(GetVideoAudioDetailData.AudioVideoCourse lesson) {
        return lesson.title;
    }

    @Override
    protected String getLessonVideoId(GetVideoAudioDetailData.AudioVideoCourse lesson) {
        return lesson.videoId;
    }

    @Override
    protected MusicInfo getLessonMusic(GetVideoAudioDetailData.AudioVideoCourse lesson) {
        return lesson.audio;
    }

    @Override
    protected VideoDownloadInfo createDownloadInfo(GetVideoAudioDetailData.AudioVideoCourse lesson, int position) {
        VideoDownloadInfo info = new VideoDownloadInfo();
        info.setId(lesson.id);
        info.setVideoId(lesson.videoId);
        info.setAlbumId(params.album.id);
        info.setAlbumTitle(params.album.title);
        info.setAlbumType(10);
        info.setTitle(lesson.title);
        info.setCoverUrl(params.album.coverUrl);
        info.setShareUrl(params.album.shareUrl);
        info.setShareTitle(params.album.shareTitle);
        info.setShareDesc(params.album.shareDesc);
        // A lesson without audio records a null audio-mode url instead of failing on the missing
        // audio.
        info.setAudioModeUrl(lesson.audio == null ? null : lesson.audio.url);
        info.setGroupIndex(lesson.groupIndex);
        info.setCourseIndex(lesson.courseIndex);
        return info;
    }
}
