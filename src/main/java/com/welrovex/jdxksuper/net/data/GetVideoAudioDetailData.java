/*
 * Models the request and reply for a mixed audio and video album. The albumId goes into the query
 * string. The reply parses into GetVideoAudioDetailResponse, which holds a list of CourseGroup,
 * each holding its AudioVideoCourse items. Fields marked as client-side are filled in after
 * parsing, not read from the reply.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A mixed audio and video album, its lessons in groups.
 * Sent by getVideoAudioDetail (GET /albums/audio/mixed).
 */
public class GetVideoAudioDetailData extends BaseRequestData {
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetVideoAudioDetailResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Album 7 gives ?albumId=7.
        return "?albumId=" + albumId;
    }

    public static class GetVideoAudioDetailResponse extends BaseResponseData {
        public long id;
        public String title;
        public String coverUrl;
        public boolean hasBought;
        public boolean onlyVideo;
        public long markedCourseId;
        public boolean showFreeTip;
        public String showTip;
        public String shareTitle;
        public String shareDesc;
        public String shareUrl;
        public String serviceGroupURL;
        public ArrayList<CourseGroup> groups;
    }

    public static class CourseGroup extends BaseResponseData {
        public String title;
        public long startDate;
        public boolean isExpand; // kept on the client
        public ArrayList<AudioVideoCourse> courses;
    }

    public static class AudioVideoCourse extends BaseResponseData {
        public long id;
        public String title;
        /**
         * Here videoId is a String, unlike the numeric videoId that the video requests send as a
         * query parameter.
         */
        public String videoId;
        public String playAuth;
        /**
         * The lesson's audio as MusicInfo, the same bean that GetVideoAudioAlbumListData returns
         * in its list.
         */
        public MusicInfo audio;
        public long startDate;
        public boolean isLocked;
        public boolean hasMarked;
        public String shareTitle;
        public String shareDesc;
        public int groupIndex; // set on the client
        public int courseIndex; // set on the client
        public String groupTitle; // set on the client
    }
}
