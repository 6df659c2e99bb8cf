/*
 * Requests the search hot words with no parameters and returns them as a plain string array in
 * QueryHotWordsResponse.list.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getHotWords (GET /search/hotword).
 */
public class QueryHotWordsData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return QueryHotWordsResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // An empty string rather than null, so there is nothing to append after the path.
        return "";
    }

    public static class QueryHotWordsResponse extends BaseResponseData {
        public String[] list;
    }
}
