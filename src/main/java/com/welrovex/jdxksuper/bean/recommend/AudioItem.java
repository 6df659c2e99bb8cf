package com.welrovex.jdxksuper.bean.recommend;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.bean.MusicInfo;

/**
 * An audio block of a recommendation. createMusicInfo turns it into a player track of the
 * recommendation (album type RECOMMEND, like the recommendation audio list of the player).
 */
public class AudioItem extends BaseItem {
    public String url;
    public String cover_url;
    public String title;
    /** Seconds. */
    public int duration;
    /** Bytes. */
    public long size;

    private MusicInfo musicInfo;

    /**
     * Builds the track of this block for the recommendation recId titled recTitle, keeps it and
     * returns it.
     */
    public MusicInfo createMusicInfo(long recId, String recTitle) {
        MusicInfo info = new MusicInfo();
        info.url = url;
        info.cover = cover_url;
        info.name = title;
        info.title = title;
        info.duration = duration;
        info.size = size;
        info.recId = recId;
        info.recTitle = recTitle;
        // Recommendation tracks carry no course id; the url's hash stands for it.
        info.courseId = EmptyUtils.isEmpty(url) ? 0 : Math.abs(url.hashCode());
        info.courseTitle = title;
        info.albumId = recId;
        info.albumTitle = recTitle;
        info.albumCoverUrl = cover_url;
        info.albumType = "RECOMMEND";
        musicInfo = info;
        return info;
    }

    /**
     * The track made by createMusicInfo, or null before it.
     */
    public MusicInfo getMusicInfo() {
        return musicInfo;
    }
}
