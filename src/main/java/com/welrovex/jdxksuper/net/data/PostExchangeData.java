package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;

/**
 * Redeems an exchange code; the caller sets jsonObject.
 * Sent by exchange (POST /orders/exchange/v2).
 */
public class PostExchangeData extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return ExchangeData.class;
    }

    public static class ExchangeData extends BaseResponseData {
        public ArrayList<ListBeanPack> list;

        /**
         * One thing received: type (COUPON or a course kind) and its data.
         */
        public static class ListBeanPack extends BaseResponseData {
            public String type;
            public ListBean data;
        }

        public static class ListBean extends BaseResponseData {
            public String type;
            public String title;
            public String author;
            public int price;
            public int amount;
            public int limitedAmount;
            public String limitedDesc;
            public int length;
            public long startDate;
            public long expireDate;
        }
    }
}
