/*
 * Requests one live session's detail by liveId. The reply has pricing, share and purchase fields,
 * an array of LiveItem entries and an array of Course.PageItem detail pages from the components
 * module.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 直播详情
 */
public class GetLiveDetailData extends BaseRequestData {

    public long liveId;//课程Id

    @Override
    public Class<?> getResponseDataClass() {
        return LiveDetail.class;
    }

    @Override
    public String getStringParams() {
        // liveId 8 gives "?liveId=8".
        return "?liveId=" + liveId;
    }

    @Override
    public Map<String, String> getParams() {
        // Returns an empty map; liveId travels only in the query string.
        return new HashMap<>();
    }

    public static class LiveDetail extends BaseResponseData {
        public String title;
        public String topUrl;//头图
        public String coverUrl;
        public String shareTitle;
        public String shareDesc;
        public int shareDiscount;
        /**
         * specialPriceDesc, specialPriceEndTime and specialPriceCountdown describe a special price
         * beside originalPrice and price, which are ints.
         */
        public String specialPriceDesc;
        public long specialPriceEndTime;
        public int originalPrice;
        public int price;
        public int boughtCount;
        public int channel;
        public boolean isOffline;
        public String serviceGroupURL;
        /**
         * Declared in C style, so list is a LiveItem[] array, the same as writing LiveItem[] list.
         */
        public LiveItem list[];
        public long id;
        public boolean hasBought;
        public long authorId;
        public boolean specialPriceCountdown;
        /**
         * Also a C-style array, of the Course.PageItem type from the components module.
         */
        public Course.PageItem items[];//图文详情
        public int couponCount;
    }

    /**
     * Serializable, so a LiveItem can be passed through Java serialization; hasMarked is its own
     * per-item flag.
     */
    public static class LiveItem implements Serializable {
        public String title;
        public String desc;
        public long startTime;
        public long endTime;
        public boolean enableReplay;
        public boolean hasMarked;
    }
}
