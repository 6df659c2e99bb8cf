/*
 * Describes the request for the sales features of one item, keyed by itemId and itemType. The
 * response groups a group-buy entry, a gift entry, a share discount and an invite-friends flag.
 * The three nested objects are references, so each may be null when not filled.
 */
package com.welrovex.jdxksuper.net.data;

import android.net.Uri;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sales features of an item (ALBUM, VIDEO, PACKAGE, LIVE...): group buy, gift, share discount.
 * Sent by getSalesFeature (GET /orders/sales/feature).
 */
public class GetOrderSalesFeatureData extends BaseRequestData {
    public long itemId;
    /**
     * Text such as ALBUM or VIDEO; it is percent-encoded before it is placed in the query.
     */
    public String itemType;

    @Override
    public Class<?> getResponseDataClass() {
        return OrderSalesFeatureBean.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Only itemType is encoded because itemId is a number; itemId 3 with itemType ALBUM gives
        // ?itemId=3&itemType=ALBUM.
        return "?itemId=" + itemId + "&itemType=" + Uri.encode(itemType);
    }

    public static class OrderSalesFeatureBean extends BaseResponseData {
        public Groupon groupon;
        public Present present;
        public ShareDiscount shareDiscount;
        /**
         * A plain flag, so it is false rather than null when unset, unlike the three nested
         * objects.
         */
        public boolean inviteFriendToLearn;

        public static class Groupon extends BaseResponseData {
            public long grouponId;
            public boolean hasJoined;
            public long limitedTime;
            public int price;
        }

        public static class Present extends BaseResponseData {
            public String title;
            public String icon;
            public String url;
            public boolean badge;
        }

        public static class ShareDiscount extends BaseResponseData {
            public int discount;
        }
    }
}
