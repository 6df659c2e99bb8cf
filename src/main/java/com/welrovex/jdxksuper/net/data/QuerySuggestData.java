/*
 * Requests search suggestions for the typed text qw and returns a prefix string along with an
 * array of items.
 */
package com.welrovex.jdxksuper.net.data;

import android.net.Uri;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getSearchSuggest (GET /search/suggest).
 */
public class QuerySuggestData extends BaseRequestData {
    public String qw;

    @Override
    public Class<?> getResponseDataClass() {
        return QuerySuggestResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // qw is user text, so it is encoded: a query of c++ becomes ?qw=c%2B%2B.
        return "?qw=" + Uri.encode(qw);
    }

    public static class QuerySuggestResponse extends BaseResponseData {
        public String prefix;
        public String[] items;
    }
}
