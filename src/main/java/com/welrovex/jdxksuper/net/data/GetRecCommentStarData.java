/*
 * Describes the request for a recommendation's starred comments by recId, answered with the same
 * CourseStarCommentData type as starred course comments.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getRecCommentStars (GET /rec/comments/star).
 */
public class GetRecCommentStarData extends BaseRequestData {
    public long recId;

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
        // No pageNo is sent, unlike GetRecCommentData.
        return "?recId=" + recId;
    }
}
