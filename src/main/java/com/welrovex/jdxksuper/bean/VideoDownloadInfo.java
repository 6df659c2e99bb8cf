/*
 * Holds one video download record, with plain getters and setters. Progress is tracked by
 * DownloadState together with the separate downloadWaiting flag, and isInDownloadingList combines
 * the two. Identity is only albumId plus videoId, so equals and hashCode stay stable while
 * progress, state and paths change, and a list or set finds the record again after each update.
 */
package com.welrovex.jdxksuper.bean;

import java.io.Serializable;

/**
 * One video lesson downloaded or being downloaded, as kept by AccountManager and stored by
 * DownloadDbManager. albumType 5 is a video course (albumId is the video id of the course), 10 a
 * mixed audio/video album.
 */
public class VideoDownloadInfo implements Serializable {

    /**
     * A new record starts as DOWNLOADING; the other states are set only through setDownloadState.
     */
    public enum DownloadState {
        DOWNLOADING, PAUSED, FAILED, COMPLETED
    }

    /** Id of the lesson (course) in its album. */
    private long id;
    private String videoId;
    private long albumId;
    private String albumTitle;
    private int albumType;
    private String title;
    private String coverUrl;
    private String shareUrl;
    private String shareTitle;
    private String shareDesc;
    private String audioModeUrl;
    private int groupIndex;
    private int courseIndex;
    private String quality;
    private String filePath;
    private long fileSize;
    /** Whole percent downloaded. */
    private int downloadProgress;
    /**
     * Because of this default, a freshly built record counts as in the downloading list before any
     * state is assigned.
     */
    private DownloadState downloadState = DownloadState.DOWNLOADING;
    /** Queued behind other downloads. */
    private boolean downloadWaiting;
    private boolean hasMarked;
    private boolean checked;
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public int getAlbumType() {
        return albumType;
    }

    public void setAlbumType(int albumType) {
        this.albumType = albumType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getAudioModeUrl() {
        return audioModeUrl;
    }

    public void setAudioModeUrl(String audioModeUrl) {
        this.audioModeUrl = audioModeUrl;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public int getCourseIndex() {
        return courseIndex;
    }

    public void setCourseIndex(int courseIndex) {
        this.courseIndex = courseIndex;
    }

    public String getQuality() {
        return quality;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getDownloadProgress() {
        return downloadProgress;
    }

    /**
     * The value is stored as given, with no clamping to 0..100.
     */
    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public boolean isDownloadWaiting() {
        return downloadWaiting;
    }

    /**
     * The flag is independent of downloadState, so a record can be waiting while its state still
     * holds an older value.
     */
    public void setDownloadWaiting(boolean downloadWaiting) {
        this.downloadWaiting = downloadWaiting;
    }

    public boolean isHasMarked() {
        return hasMarked;
    }

    public void setHasMarked(boolean hasMarked) {
        this.hasMarked = hasMarked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    /**
     * Still on its way: waiting, downloading or paused. Failed and completed downloads have left
     * the downloading list.
     */
    public boolean isInDownloadingList() {
        // Waiting wins over state. With waiting false, PAUSED gives true and FAILED gives false.
        // With waiting true, even a COMPLETED record counts as in the list.
        return downloadWaiting || downloadState == DownloadState.DOWNLOADING || downloadState == DownloadState.PAUSED;
    }

    /**
     * Two records are the same download when they are for the same video of the same album.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof VideoDownloadInfo)) {
            return false;
        }
        VideoDownloadInfo other = (VideoDownloadInfo) o;
        // id, title, progress and state are not compared, so two records of one video at different
        // progress are equal. Two records with null videoId in the same album are also equal.
        return albumId == other.albumId && (videoId == null ? other.videoId == null : videoId.equals(other.videoId));
    }

    @Override
    public int hashCode() {
        // This uses the same two fields as equals, so equal records hash alike. albumId is folded
        // the way Long.hashCode folds it, and a null videoId adds 0; for example, albumId 7 with a
        // null videoId gives 217. Changing albumId or videoId while the record sits in a
        // hash-based collection changes its bucket.
        return 31 * (int) (albumId ^ (albumId >>> 32)) + (videoId == null ? 0 : videoId.hashCode());
    }
}
