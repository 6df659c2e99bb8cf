package com.welrovex.jdxksuper.bean;

import com.welrovex.jdxksuper.net.data.GetAudioAlbumContentData;

/**
 * One row of an album's lesson list: 0 a text lesson with its audio, 1 a text lesson, 2 an audio
 * lesson.
 */
public class TextAudioBean {
    public int itemType;
    public GetAudioAlbumContentData.AudioAlbumContentData.TextCoursesBean textCoursesBean;
    public GetAudioAlbumContentData.AudioAlbumContentData.AudioCoursesBean audioCoursesBean;
}
