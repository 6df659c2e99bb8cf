/*
 * Describes the request for open-class tags, which sends no parameters; its response class adds no
 * fields to BaseResponseData.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getOpenClassTags (GET /opens/tags).
 */
public class GetOpenClassRecommendData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return OpenClassRecommendData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Empty string, so no query follows the request.
        return "";
    }

    public static class OpenClassRecommendData extends BaseResponseData {
    }
}
