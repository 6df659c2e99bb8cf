/*
 * Describes the request for one course's content by courseId; the response carries only its
 * MusicInfo audio.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getCourseContent (GET /courses/content).
 */
public class GetCourseContentData extends BaseRequestData {
    /**
     * Read on every getStringParams call, so set it before the query is built.
     */
    public long courseId;

    @Override
    public Class<?> getResponseDataClass() {
        return CourseContentData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // A courseId of 42 gives ?courseId=42; an unset id is sent as 0.
        return "?courseId=" + courseId;
    }

    public static class CourseContentData extends BaseResponseData {
        public MusicInfo audio;
    }
}
