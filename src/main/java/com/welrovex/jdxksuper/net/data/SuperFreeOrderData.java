/*
 * Posts a super-free order. The class has no fields, so its body is whatever jsonObject holds.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;

/**
 * Sent by orderSuperFree (POST /superfree/order).
 */
public class SuperFreeOrderData extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }
}
