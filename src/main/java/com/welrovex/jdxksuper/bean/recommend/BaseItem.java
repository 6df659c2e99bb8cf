package com.welrovex.jdxksuper.bean.recommend;

/**
 * One block of a recommendation page. type names the block (image, img_link, free_learning,
 * advanced_audio, advanced_video, text, composing, android_footer), and the subclasses carry
 * what each block shows.
 */
public class BaseItem {
    public String type;
}
