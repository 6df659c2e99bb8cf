/*
 * Describes the request for one page of a course's comments, reusing the album comment response
 * type. It also declares CourseStarCommentData, the list-only response named by
 * GetCoursesCommentStarData and GetRecCommentStarData.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getCourseComments (GET /courses/comments).
 */
public class GetCoursesCommentData extends BaseRequestData {
    public long courseId;
    public int pageNo;

    @Override
    public Class<?> getResponseDataClass() {
        // Course comments share GetAlbumCommentData.AlbumCommentData, so changing that class
        // changes this result too.
        return GetAlbumCommentData.AlbumCommentData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // courseId 7 with pageNo 1 gives ?courseId=7&pageNo=1.
        return "?courseId=" + courseId + "&pageNo=" + pageNo;
    }

    /**
     * Starred comments of a course or recommendation.
     */
    public static class CourseStarCommentData extends BaseResponseData {
        /**
         * Each item reuses the album comment DataBean type.
         */
        public ArrayList<GetAlbumCommentData.AlbumCommentData.DataBean> list;
    }
}
