package com.welrovex.jdxksuper.bean.recommend;

/**
 * A video block: the video to play and its preview picture.
 */
public class VideoItem extends BaseItem {
    public String bid;
    public String videoId;
    public String preview_url;
    public String title;
}
