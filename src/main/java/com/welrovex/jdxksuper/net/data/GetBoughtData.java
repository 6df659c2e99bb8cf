/*
 * Fetches bought albums one page at a time, keyed by orderId, and maps the reply to
 * GetBoughtResponse, a list of Album entries. Each entry has a type, its own orderId and an
 * AlbumInfo with ids, title, cover, lesson progress and expiry.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Bought albums, paged by the orderId of the last one.
 * Sent by getBoughtAlbums (GET /albums/bought/v2).
 */
public class GetBoughtData extends BaseRequestData {
    public long orderId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetBoughtResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?orderId=" + orderId;
    }

    public static class GetBoughtResponse extends BaseResponseData {
        public ArrayList<Album> data;

        public static class Album extends BaseResponseData {
            public String type; // TEXT, AUDIO, VIDEO
            public long orderId;
            /**
             * The last entry's orderId in a page is the value to send as orderId to get the next
             * page.
             */
            public AlbumInfo data;

            public static class AlbumInfo extends BaseResponseData {
                public long albumId;
                public long videoId;
                public String title;
                public String coverUrl;
                public int length;
                public int current; // updated lessons, below 0 when not counted
                public int index;
                public boolean latestUpdated;
                public boolean isLatest;
                public String latestMarkedDesc;
                public long startDate;
                /**
                 * A boxed Boolean, so unboxing it without a null check throws when the reply has
                 * no value.
                 */
                public Boolean hasExpired;
            }
        }
    }
}
