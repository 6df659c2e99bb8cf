/*
 * Looks up an existing order by its numeric orderId, sent in the query. The reply is read as
 * OrdersUnionData.OrdersUnionResponse, the same shape returned when an order is created.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getOrderUnion (GET /orders).
 */
public class OrdersUnionByOrderIdData extends BaseRequestData {
    public long orderId;

    @Override
    public Class<?> getResponseDataClass() {
        return OrdersUnionData.OrdersUnionResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?orderId=" + orderId;
    }
}
