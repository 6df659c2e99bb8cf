/*
 * Asks for all book ids with no parameters; its reply class GetAllBookIdsResponseData declares no
 * fields, so only what BaseResponseData holds can be read from it.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getAllBookIds (GET /columns/book/v3/all/ids).
 */
public class GetAllBookIdsData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return GetAllBookIdsResponseData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "";
    }

    public static class GetAllBookIdsResponseData extends BaseResponseData {
    }
}
