/*
 * An SMS captcha request with no fields of its own; the reply is a bare BaseResponseData.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;

/**
 * Sent by sendSms (POST /users/captcha).
 */
public class DoSendSMSData extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }
}
