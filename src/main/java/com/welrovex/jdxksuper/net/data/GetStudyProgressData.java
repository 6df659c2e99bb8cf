/*
 * Describes the request for study progress in one album by albumId; the response gives marked and
 * total counts and a certFlag.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getStudyProgress (GET /albums/audio/progress).
 */
public class GetStudyProgressData extends BaseRequestData {
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return StudyProgressResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?albumId=" + albumId;
    }

    public static class StudyProgressResponse extends BaseResponseData {
        /**
         * With markedCount 3 and totalCount 12 the part done is 3/12 = 25%; check for totalCount 0
         * before dividing.
         */
        public int markedCount;
        public int totalCount;
        public boolean certFlag;
    }
}
