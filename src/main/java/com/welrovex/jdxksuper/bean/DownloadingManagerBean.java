/*
 * Pairs one in-progress video or audio download with its type, a selection flag and the last
 * recorded audio download status.
 */
package com.welrovex.jdxksuper.bean;

/**
 * 下载中的
 */

public class DownloadingManagerBean {

    public VideoDownloadInfo videoDownloadInfo;
    public MusicInfo musicInfo;
    public int downloadType;
    public boolean isChecked;
    public int lastMusicDownloadStatus;
}
