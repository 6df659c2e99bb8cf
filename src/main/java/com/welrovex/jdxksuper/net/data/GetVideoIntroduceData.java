/*
 * Requests the introduction of a video course by videoId and parses it into
 * VideoIntorduceResponse. That bean is flat: prices and counts, sale flags, sharing texts, and
 * page items typed by the Course bean of the components module.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * The introduction of a video course. Prices are in cents; dates are epoch milliseconds.
 * Sent by getVideoIntroduce (GET /videos/intro).
 */
public class GetVideoIntroduceData extends BaseRequestData {
    public long videoId;

    @Override
    public Class<?> getResponseDataClass() {
        return VideoIntorduceResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Course 42 gives ?videoId=42.
        return "?videoId=" + videoId;
    }

    public static class VideoIntorduceResponse extends BaseResponseData {
        public long id;
        public String name;
        public String title;
        public String subtitle;
        public String author;
        public String coverUrl;
        public String topUrl;
        /**
         * tags and items are plain arrays, whereas GetVideoDetailData keeps its lessons in an
         * ArrayList.
         */
        public String[] tags;
        /**
         * price and originalPrice are both in cents, so a value of 1990 stands for 19.90 in the
         * currency unit.
         */
        public int price;
        public int originalPrice;
        public int boughtCount;
        public int couponCount;
        public int freeCount;
        public int length;
        public long startDate;
        public boolean hasBought;
        public boolean isOffline;
        public boolean showTimetable;
        public boolean specialPriceCountdown;
        public String specialPriceDesc;
        public long specialPriceEndTime;
        public int shareDiscount;
        public String shareTitle;
        public String shareDesc;
        public String serviceGroupURL;
        public Course.PageItem[] items;
    }
}
