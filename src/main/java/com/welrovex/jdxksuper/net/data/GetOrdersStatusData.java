/*
 * Describes the request for the state of one order, keyed by a string orderId; the response gives
 * a status text and a grouponId.
 */
package com.welrovex.jdxksuper.net.data;

import android.net.Uri;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getOrdersStatus (GET /orders).
 */
public class GetOrdersStatusData extends BaseRequestData {
    /**
     * Kept as a String, unlike the numeric ids in the other requests, and percent-encoded in the
     * query.
     */
    public String orderId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetOrderStatusResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // An id containing '&' or spaces is encoded, for example A&B becomes A%26B, so it cannot
        // split the query into extra parameters.
        return "?orderId=" + Uri.encode(orderId);
    }

    public static class GetOrderStatusResponse extends BaseResponseData {
        public String status; // PAY_SUCCESS, PAY_FAILED, PAY_CANCEL, or pending
        public long grouponId;
    }
}
