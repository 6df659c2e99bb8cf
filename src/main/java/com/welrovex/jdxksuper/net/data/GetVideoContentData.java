/*
 * Fetches one lesson of a video course, named by videoId and index in the query. It reuses
 * GetVideoDetailData's VideoDetail.ListBean as its reply, so the reply has the same shape as one
 * entry of that course's list.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * One lesson (index) of a video course.
 * Sent by getVideoContent (GET /videos/play).
 */
public class GetVideoContentData extends BaseRequestData {
    public long videoId;
    public int index;

    @Override
    public Class<?> getResponseDataClass() {
        return GetVideoDetailData.VideoDetail.ListBean.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // videoId 42 and index 3 give ?videoId=42&index=3.
        return "?videoId=" + videoId + "&index=" + index;
    }
}
