/*
 * Serves two requests, the audio album content and the free audio list, both with the albumId
 * query, and maps the reply to AudioAlbumContentData. That holds album-level flags and share
 * fields plus two lists, textCourses and audioCourses, whose entries carry lock and mark flags;
 * each audio entry embeds its MusicInfo.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getAudioAlbumContent (GET /albums/audio), getFreeAllAudio (GET /free/all).
 */
public class GetAudioAlbumContentData extends BaseRequestData {
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return AudioAlbumContentData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?albumId=" + albumId;
    }

    /**
     * An audio album with its text and audio lessons.
     */
    public static class AudioAlbumContentData extends BaseResponseData {
        public long id;
        public String title;
        public String coverType;
        public String coverUrl;
        public String thumbUrl;
        public boolean hasBought;
        public boolean onlyAudio;
        /**
         * markedCourseId is a single id, while each course entry has its own hasMarked flag; both
         * are read from the reply separately and nothing here keeps them in step.
         */
        public long markedCourseId;
        public int totalCount;
        public boolean showFreeTip;
        public String showTip;
        public String shareTitle;
        public String shareDesc;
        public String shareUrl;
        public String serviceGroupURL;
        public ArrayList<TextCoursesBean> textCourses;
        public ArrayList<AudioCoursesBean> audioCourses;

        public static class TextCoursesBean extends BaseResponseData {
            public long id;
            public String title;
            public boolean isLocked;
            public boolean hasMarked;
            public long startDate;
            /**
             * A text course lists its page ids as a long array rather than as page objects.
             */
            public long[] pageIds;
        }

        public static class AudioCoursesBean extends BaseResponseData {
            public long id;
            public String title;
            public boolean isLocked;
            public boolean hasMarked;
            public int indexList;
            public long startDate;
            public MusicInfo audio;
        }
    }
}
