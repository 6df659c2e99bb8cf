/*
 * Describes the request for the user's order history, which sends no parameters. The response
 * lists each order's title, amount, payment channel and pay time.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getOrderHistory (GET /orders/history).
 */
public class GetStudentOrder extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return GetStudentOrderData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Empty: no page number is sent.
        return "";
    }

    public static class GetStudentOrderData extends BaseResponseData {
        public ArrayList<DataBean> data;

        public static class DataBean extends BaseResponseData {
            public String title;
            /**
             * Amount held as an int; this class does no unit conversion.
             */
            public int amount;
            public String orderType; // WECHAT, ALIPAY, BALANCE, ...
            public long payTime;
        }
    }
}
