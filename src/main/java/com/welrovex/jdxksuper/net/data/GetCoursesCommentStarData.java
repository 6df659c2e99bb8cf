/*
 * Describes the request for a course's starred comments, keyed by courseId alone and answered with
 * GetCoursesCommentData.CourseStarCommentData.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getCourseCommentStars (GET /courses/comments/star).
 */
public class GetCoursesCommentStarData extends BaseRequestData {
    public long courseId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetCoursesCommentData.CourseStarCommentData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Unlike the plain comment request, no pageNo is sent.
        return "?courseId=" + courseId;
    }
}
