/*
 * Describes the request for the user's coupons, one page at a time, filtered by whether they have
 * expired; both fields go into the query string. Each Coupon in the response also carries a
 * client-side available flag that starts true and is changed only through setAvailable.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getCoupons (GET /coupons/mine).
 */
public class GetCouponsData extends BaseRequestData {
    /**
     * Sent exactly as set; no range is checked here.
     */
    public int pageNo;
    public boolean isExpired;

    @Override
    public Class<?> getResponseDataClass() {
        return GetCouponsResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // For pageNo 2 and isExpired false this gives ?pageNo=2&isExpired=false; the boolean is
        // written out as a word.
        return "?pageNo=" + pageNo + "&isExpired=" + isExpired;
    }

    public static class GetCouponsResponse extends BaseResponseData {
        public ArrayList<Coupon> data;

        public static class Coupon extends BaseResponseData {
            public long id;
            public String type; // PERCENT_DISCOUNT, LIMITED_DISCOUNT, ...
            public String title;
            public int amount;
            public int limitedAmount;
            public String limitedDesc;
            public long expireDate;
            public long targetId;
            public String targetType;

            // Whether the coupon can be used for the order in hand (set by the coupon list).
            private boolean available = true;

            /**
             * Availability starts true, so a coupon counts as usable until this is called with
             * false.
             */
            public void setAvailable(boolean available) {
                this.available = available;
            }

            public boolean isAvailable() {
                return available;
            }
        }
    }
}
