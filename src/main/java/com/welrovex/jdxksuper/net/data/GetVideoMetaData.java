/*
 * Requests video metadata with no parameters. The reply type VideoMetaResponse declares no fields,
 * so it carries only what it inherits from BaseResponseData.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getVideoMeta (GET /videos/meta).
 */
public class GetVideoMetaData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return VideoMetaResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "";
    }

    public static class VideoMetaResponse extends BaseResponseData {
    }
}
