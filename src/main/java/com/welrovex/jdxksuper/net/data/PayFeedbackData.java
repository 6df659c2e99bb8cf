/*
 * Posts user feedback. The class has no fields, so its body is whatever jsonObject holds.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;

/**
 * Sent by sendFeedback (POST /users/feedback).
 */
public class PayFeedbackData extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }
}
