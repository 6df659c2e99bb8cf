/*
 * Fills in the course-specific parts of the shared download panel for a video course. The album id
 * and title come from the Config's course detail, and each lesson's title, video id and audio come
 * from its ListBean. createDownloadInfo turns a lesson and its list position into the record to
 * download. The last panel passed to setCurrent is kept in a static field, so the page can ask
 * isShowing and close it with destroy.
 */
package com.welrovex.jdxksuper.global;

import com.welrovex.jdxksuper.activity.VideoDetailV2Activity;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.bean.VideoDownloadInfo;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;

/**
 * Download panel of a video course (VideoDetailV2Activity). Only lessons the user may play can be
 * downloaded; video downloads are recorded with album type 5 and the lesson's index.
 */
public class DownloadPopup extends DownloadPanelBase<GetVideoDetailData.VideoDetail.ListBean> {

    /**
     * The course the panel downloads from.
     */
    public static class Config {
        public final GetVideoDetailData.VideoDetail detail;

        public Config(GetVideoDetailData.VideoDetail detail) {
            this.detail = detail;
        }
    }

    /**
     * Static, so at most one panel is tracked at a time; it is set only by setCurrent and cleared
     * by destroy.
     */
    private static DownloadPopup current;

    private final VideoDetailV2Activity page;
    private final Config config;

    public DownloadPopup(VideoDetailV2Activity activity, Config config) {
        super(activity);
        this.page = activity;
        this.config = config;
    }

    public static boolean isShowing() {
        // False both when no panel was ever registered and when the registered one has been
        // closed.
        return current != null && current.isOpen();
    }

    /**
     * Closes the open panel and forgets it, when its page goes away.
     */
    public static void destroy() {
        if (current != null) {
            current.dismiss();
            // Cleared after dismissing, so a later isShowing reports false and a second destroy
            // does nothing.
            current = null;
        }
    }

    @Override
    protected void setCurrent(DownloadPanelBase<GetVideoDetailData.VideoDetail.ListBean> panel) {
        current = (DownloadPopup) panel;
    }

    @Override
    protected long getAlbumId() {
        return config.detail.id;
    }

    @Override
    protected String getAlbumTitle() {
        return config.detail.title;
    }

    @Override
    protected String getLessonTitle(GetVideoDetailData.VideoDetail.ListBean lesson) {
        return lesson.title;
    }

    @Override
    protected String getLessonVideoId(GetVideoDetailData.VideoDetail.ListBean lesson) {
        return lesson.videoId;
    }

    @Override
    protected MusicInfo getLessonMusic(GetVideoDetailData.VideoDetail.ListBean lesson) {
        return lesson.audio;
    }

    /**
     * Locked lessons are listed but cannot be picked.
     */
    @Override
    protected String stateOf(int position) {
        // lessons is the inherited list, indexed by the same position the panel asks about. A
        // locked lesson gets the fixed label and never reaches the base state.
        if (!page.isFakerUnLock(lessons.get(position))) {
            return "未解锁";
        }
        return super.stateOf(position);
    }

    @Override
    protected VideoDownloadInfo createDownloadInfo(GetVideoDetailData.VideoDetail.ListBean lesson, int position) {
        VideoDownloadInfo info = new VideoDownloadInfo();
        info.setId(lesson.id);
        info.setVideoId(lesson.videoId);
        info.setAlbumId(config.detail.id);
        info.setAlbumTitle(config.detail.title);
        info.setAlbumType(5);
        info.setTitle(lesson.title);
        info.setCoverUrl(config.detail.topUrl);
        info.setShareUrl(config.detail.coverUrl);
        info.setShareTitle(config.detail.shareTitle);
        info.setShareDesc(config.detail.shareDesc);
        // A lesson without audio stores a null audio-mode URL instead of failing.
        info.setAudioModeUrl(lesson.audio == null ? null : lesson.audio.url);
        info.setGroupIndex(0);
        // Every lesson goes into group 0, and its place in the list becomes the course index; for
        // example, the third lesson gets 2.
        info.setCourseIndex(position);
        return info;
    }
}
