package com.welrovex.jdxksuper.bean.recommend;

/**
 * An image block; a linked image (img_link) or a free-lesson image (free_learning) also carries
 * the target it opens.
 */
public class ImageItem extends BaseItem {
    public String url;
    /** The image's own size, for its height at full screen width; 0 when unknown. */
    public int width;
    public int height;
    public String targetType;
    public long targetId;
    public String targetName;
    public long courseId;
    public String albumName;
    public String lessonName;
}
