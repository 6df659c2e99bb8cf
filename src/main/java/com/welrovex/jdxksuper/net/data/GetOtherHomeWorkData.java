/*
 * Describes the request for one page of other students' answers to a question, reusing
 * GetTopHomeWorkData.TopHomeWorkData as the response type.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Other students' answers to a question, paged.
 * Sent by getOtherHomeWork (GET /courses/answer/others).
 */
public class GetOtherHomeWorkData extends BaseRequestData {
    public long questionId;
    public int pageNo;

    @Override
    public Class<?> getResponseDataClass() {
        return GetTopHomeWorkData.TopHomeWorkData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // questionId 11 with pageNo 2 gives ?questionId=11&pageNo=2.
        return "?questionId=" + questionId + "&pageNo=" + pageNo;
    }
}
