/*
 * Describes the request for one series by seriesId. The response gives its title, cover, share
 * texts and page items, plus an array of Package entries. Each Package is priced and holds album
 * details. Arrays are used here where most other responses use lists.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * A series: its packages of albums.
 * Sent by getSeries (GET /series).
 */
public class GetSeriesData extends BaseRequestData {
    public long seriesId;

    @Override
    public Class<?> getResponseDataClass() {
        return SeriesDetialResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // seriesId 6 gives ?seriesId=6.
        return "?seriesId=" + seriesId;
    }

    public static class SeriesDetialResponse extends BaseResponseData {
        public long id;
        public String title;
        public String coverUrl;
        public String shareTitle;
        public String shareDesc;
        public Course.PageItem[] items;
        public Package[] packages;
    }

    public static class Package extends BaseResponseData {
        public long id;
        public String title;
        public String desc;
        public int price;
        public int originalPrice;
        public int couponCount;
        /**
         * An int discount carried per package, next to price and originalPrice.
         */
        public int shareDiscount;
        public boolean hasBought;
        /**
         * Each album reuses the album detail response type.
         */
        public GetAlbumDetailData.AlbumDetailResponse[] albums;
    }
}
