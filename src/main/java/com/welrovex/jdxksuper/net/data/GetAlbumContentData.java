/*
 * Asks for the content of one album by albumId, and maps the reply to AlbumContentData: the album
 * title and its courses in a list.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import com.welrovex.jdxkcompoents.bean.Course;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sent by getAlbumContent (GET /albums/content).
 */
public class GetAlbumContentData extends BaseRequestData {
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return AlbumContentData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // The id is appended as a plain number, so albumId 0 still yields "?albumId=0".
        return "?albumId=" + albumId;
    }

    public static class AlbumContentData extends BaseResponseData {
        public String title;
        public List<CoursesBean> courses;

        /**
         * One course of the album, with its pages as Course.CoursePage entries, a finished flag
         * and a locked flag.
         */
        public static class CoursesBean extends BaseResponseData {
            public long id;
            public Course.CoursePage[] coursePages;
            public String title;
            public boolean hasFinished;
            public boolean isLocked;
        }
    }
}
