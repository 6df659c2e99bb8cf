package com.welrovex.jdxksuper.net.data;

import android.net.Uri;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Search for courses to post in a live chat room; type is ALBUM, BOOK or REC.
 * Sent by searchLives (GET /lives/search).
 */
public class DoLiveSearchData extends BaseRequestData {
    public String qw;
    public String type;

    @Override
    public Class<?> getResponseDataClass() {
        return LiveSearchResponseData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?qw=" + Uri.encode(qw) + "&type=" + Uri.encode(type);
    }

    public static class LiveSearchResponseData extends BaseResponseData {
        public SearchGroup album;
        public SearchGroup live;
        public SearchGroup book;
        public SearchGroup rec;

        public static class SearchGroup extends BaseResponseData {
            public SearchItem[] items;
        }
    }

    /**
     * A search result, as in DoSearchData.
     */
    public static class SearchItem extends DoSearchData.SearchItem {
    }
}
