package com.welrovex.jdxkcompoents.bean;

/**
 * 推荐条目显示的元素
 */
public class RecommendItem {

    /**
     * 自由学习
     */
    public static final String LEARNING = "free_learning";
    /**
     * 排版
     */
    public static final String COMPOSING = "composing";
    /**
     * 超链接
     */
    public static final String LINK = "img_link";
    /**
     * 音频
     */
    public static final String AUDIO = "advanced_audio";
    /**
     * 视频
     */
    public static final String VIDEO = "advanced_video";
    /**
     * 文本
     */
    public static final String TEXT = "text";
    /**
     * 单图
     */
    public static final String IMAGE = "image";

    /**
     * 内容类型
     */
    public String type;
    /**
     * 内容JSON
     */
    public String content;
}
