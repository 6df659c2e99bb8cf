/*
 * Requests a live column's details with no parameters. The reply holds the column's title, price
 * and purchase flag, one latest LiveColumnsItem and a list of previous ones.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 专栏直播详情
 */

public class GetLiveColumnsData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return LiveColumns.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Empty, so no query text; the request carries nothing to pick a column.
        return "";
    }

    public static class LiveColumns extends BaseResponseData {
        public String title;
        public ArrayList<LiveColumnsItem> previous;
        /**
         * latest is a single item, kept apart from the previous list.
         */
        public LiveColumnsItem latest;
        public String topUrl;
        public int price;
        public boolean hasBought;
        public long id;
    }

    /**
     * Declared beside LiveColumns rather than inside it, and Serializable rather than a
     * BaseResponseData, so instances can go through Java serialization.
     */
    public static class LiveColumnsItem implements Serializable {
        public String title;
        public String subTitle;
        public String desc;
        public String coverUrl;
        public long startTime;
        public long endTime;
        public boolean enableReplay;
        /**
         * index is an int per item; enableReplay is a separate flag.
         */
        public int index;
    }
}
