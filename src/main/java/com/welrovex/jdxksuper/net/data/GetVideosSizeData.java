/*
 * Requests video sizes with no parameters. The reply type VideoSizeResponse declares no fields, so
 * it carries only what it inherits from BaseResponseData.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getVideosSize (GET /videos/size).
 */
public class GetVideosSizeData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return VideoSizeResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "";
    }

    public static class VideoSizeResponse extends BaseResponseData {
    }
}
