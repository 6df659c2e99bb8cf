/*
 * Describes the request for the lesson list of one album, keyed by albumId. The response is a list
 * of CourseLinkDataBean entries, each with an id, a title and a hasMarked flag.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The lessons of the album a lesson page belongs to.
 * Sent by getCourseLink (GET /courses/link).
 */
public class GetCoursesLinkData extends BaseRequestData {
    /**
     * The album whose lessons are wanted; for 5 the query is ?albumId=5.
     */
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return CourseLinkResponseData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?albumId=" + albumId;
    }

    public static class CourseLinkResponseData extends BaseResponseData {
        public ArrayList<CourseLinkDataBean> list;
    }

    public static class CourseLinkDataBean extends BaseResponseData {
        public long id;
        public String title;
        /**
         * Per-lesson flag; as a primitive it stays false unless the response sets it.
         */
        public boolean hasMarked;
    }
}
