/*
 * Posts an order whose body the caller builds, and reads the order summary back into
 * OrdersUnionResponse.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;

/**
 * Creates an order; the caller sets jsonObject (itemId, itemType, ...).
 * Sent by ordersUnion (POST /orders/union).
 */
public class OrdersUnionData extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return OrdersUnionResponse.class;
    }

    public static class OrdersUnionResponse extends BaseResponseData {
        /**
         * The reply gives orderId as a String, while OrdersUnionByOrderIdData sends it as a long,
         * so it has to be parsed before a lookup.
         */
        public String orderId;
        public long itemId;
        public String itemType;
        public String title;
        public String author;
        public int amount;
        public boolean isFree;
        /**
         * Coupons reuse GetCouponsData's Coupon type and come split into usable and unusable
         * arrays.
         */
        public GetCouponsData.GetCouponsResponse.Coupon[] availableCoupons;
        public GetCouponsData.GetCouponsResponse.Coupon[] unavailableCoupons;
    }
}
