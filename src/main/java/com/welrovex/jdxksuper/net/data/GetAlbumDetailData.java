/*
 * Requests an album's detail by albumId and maps the reply to AlbumDetailResponse, which carries
 * pricing, purchase state, items, chapters as Catalogs and an offered package as BestPackage.
 * Three private fields place the album in a package or series, and in this class they are written
 * only through their setters.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getAlbumDetail (GET /albums).
 */
public class GetAlbumDetailData extends BaseRequestData {
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return AlbumDetailResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?albumId=" + albumId;
    }

    /**
     * An album (course). Prices are in cents; dates are epoch milliseconds.
     */
    public static class AlbumDetailResponse extends BaseResponseData {
        public long id;
        public String type; // TEXT, AUDIO, ...
        public String name;
        public String title;
        public String subtitle;
        public String author;
        public String desc;
        public String coverUrl;
        public String topUrl;
        public String[] tags;
        /**
         * With prices in cents, price 1990 and originalPrice 2990 mean 19.90 and 29.90, a saving
         * of 10.00.
         */
        public int price;
        public int originalPrice;
        public int boughtCount;
        public int couponCount;
        public int length;
        public int index;
        public long startDate;
        public boolean hasBought;
        public boolean hasStarted;
        /**
         * Being a boxed Boolean, unboxing it without a null check throws a NullPointerException
         * for albums that are not super-free.
         */
        public Boolean hasExpired; // null when the album is not a super-free one
        public boolean isOffline;
        public boolean showTimetable;
        public int freeCourseCount;
        /**
         * Course ids here are strings while the id fields elsewhere are long, so matching a course
         * against this list needs the string form of its id.
         */
        public String[] freeCourseIds;
        public boolean specialPriceCountdown;
        public String specialPriceDesc;
        public long specialPriceEndTime;
        public int shareDiscount;
        public String shareTitle;
        public String shareDesc;
        public String serviceGroupURL;
        public Course.PageItem[] items;
        public Catalogs[] catalogs;
        public BestPackage bestPackage;

        // Place of the album in a package or series, set by the screen that lists it.
        private long packageId;
        private int position;
        private int total;

        public void setPackageId(long packageId) {
            this.packageId = packageId;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * The package offered with the album.
         */
        public static class BestPackage extends BaseResponseData {
            /**
             * The package prices follow the same cent rule as the album; albumNames lists the
             * albums the package holds.
             */
            public long id;
            public String title;
            public int price;
            public int originalPrice;
            public String[] albumNames;
        }
    }

    /**
     * A chapter of an album.
     */
    public static class Catalogs extends BaseResponseData {
        public String title;
        public int totalCount;
        public int completedCount;
        public int length;
        public long startDate;
    }
}
