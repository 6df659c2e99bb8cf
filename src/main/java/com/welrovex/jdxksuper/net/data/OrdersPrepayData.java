package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;

/**
 * Sent by ordersPrepay (POST /orders/prepay).
 */
public class OrdersPrepayData extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return OrdersPrepayResponse.class;
    }

    public static class OrdersPrepayResponse extends BaseResponseData {
        /**
         * What the pay app needs: the pay parameters as JSON for WeChat, the order string for
         * Alipay.
         */
        public String payInfo;
    }
}
