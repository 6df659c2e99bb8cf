/*
 * Builds the search query from keyword, type and page number, and maps the reply to
 * SearchResponseData: one SearchGroup per section, each with a show-more flag and result rows.
 * SearchItem is also the base of the live search result.
 */
package com.welrovex.jdxksuper.net.data;

import android.net.Uri;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by search (GET /search/query).
 */
public class DoSearchData extends BaseRequestData {
    public String qw;
    public String type;
    public int pageNo;

    @Override
    public Class<?> getResponseDataClass() {
        return SearchResponseData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // For qw "new words", type "BOOK" and pageNo 2 the string is
        // "?qw=new%20words&type=BOOK&pageNo=2"; pageNo is appended as a plain number.
        return "?qw=" + Uri.encode(qw) + "&type=" + Uri.encode(type) + "&pageNo=" + pageNo;
    }

    public static class SearchResponseData extends BaseResponseData {
        public String[] sort; // section order: album, book, live, rec
        public SearchGroup album;
        public SearchGroup book;
        public SearchGroup live;
        public SearchGroup rec;

        public static class SearchGroup extends BaseResponseData {
            public boolean isShowMore;
            public SearchItem[] items;
        }
    }

    /**
     * A search result row: type (TEXT, AUDIO, BOOK, LIVE, VIDEO, REC) and its target.
     */
    public static class SearchItem extends BaseResponseData {
        public String type;
        public ItemData data;

        /**
         * Holds the id, title and cover of the item the row points to.
         */
        public static class ItemData extends BaseResponseData {
            public long id;
            public String title;
            public String coverUrl;
        }
    }
}
