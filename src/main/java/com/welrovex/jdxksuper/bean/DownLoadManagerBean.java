/*
 * Groups the downloaded audio and video entries of one album and derives the total byte size, a
 * count label and a tab type from those lists.
 */
package com.welrovex.jdxksuper.bean;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;

import java.util.ArrayList;

/**
 * 下载管理,主数据
 */

public class DownLoadManagerBean {
    public ArrayList<VideoDownloadInfo> videoDownloadInfos = new ArrayList<>();
    public ArrayList<MusicInfo> musicInfos = new ArrayList<>();
    public String albumCover;
    public String albumTitle;
    public long albumId;
    public String cacheCount;   //已缓存的个数
    public String tabType;
    public String albumType;
    public long startDownloadTime;  //开始下载的时间
    public long size;   //总大小
    public boolean isChecked;

    /**
     * Adds to the current size instead of resetting it, so size should start at 0; each further
     * call adds the sums again.
     */
    public void totalSize() {
        if (EmptyUtils.isNotEmpty(musicInfos)) {
            for (int i = 0; i < musicInfos.size(); i++) {
                MusicInfo musicInfo = musicInfos.get(i);
                size += musicInfo.size;
            }
        }
        if (EmptyUtils.isNotEmpty(videoDownloadInfos)) {
            for (int i = 0; i < videoDownloadInfos.size(); i++) {
                VideoDownloadInfo videoDownloadInfo = videoDownloadInfos.get(i);
                size += videoDownloadInfo.getFileSize();
            }
        }
    }

    public void generateCacheCount() {
        // With both lists non-empty, the label gives the video count, then " | ", then the audio
        // count, and tabType becomes "ALL". For example, 2 videos and 3 audio entries produce both
        // counts and "ALL".
        if (EmptyUtils.isNotEmpty(musicInfos) && EmptyUtils.isNotEmpty(videoDownloadInfos)) {
            cacheCount = "已缓存视频" + videoDownloadInfos.size() + "节" + " | " + "音频" + musicInfos.size() + "节";
            tabType = "ALL";
        } else if (EmptyUtils.isNotEmpty(musicInfos)) {
            cacheCount = "已缓存音频" + musicInfos.size() + "节";
            tabType = "AUDIO";
        } else if (EmptyUtils.isNotEmpty(videoDownloadInfos)) {
            cacheCount = "已缓存视频" + videoDownloadInfos.size() + "节";
            // When both lists are empty, no branch matches, and cacheCount and tabType keep their
            // earlier values.
            tabType = "VIDEO";
        }
    }
}
