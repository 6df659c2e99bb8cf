/*
 * Describes the request for the user's bought lives. orderId is its only input and is written into
 * a query string. getResponseDataClass names GetBoughtLiveResponse, whose data list wraps each
 * LiveInfo in an entry that carries its own orderId.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Bought lives, paged by the orderId of the last one.
 * Sent by getBoughtLives (GET /lives/bought/v2).
 */
public class GetBoughtLiveData extends BaseRequestData {
    /**
     * Paging cursor holding the orderId of the last entry already held; as a primitive it is 0
     * until set.
     */
    public long orderId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetBoughtLiveResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // For orderId 123 the result is ?orderId=123.
        return "?orderId=" + orderId;
    }

    public static class GetBoughtLiveResponse extends BaseResponseData {
        public ArrayList<LiveBean> data;

        public static class LiveBean extends BaseResponseData {
            public long orderId;
            public LiveInfo data;

            public static class LiveInfo extends BaseResponseData {
                public long liveId;
                public String title;
                public String coverUrl;
                public int length;
                public long startTime;
                public long endTime;
                public boolean enableReplay;
                /**
                 * Boxed, unlike enableReplay, so it may be null as well as true or false; unboxing
                 * a null here throws.
                 */
                public Boolean hasExpired;
            }
        }
    }
}
