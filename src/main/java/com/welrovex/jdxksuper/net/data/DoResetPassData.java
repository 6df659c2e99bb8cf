/*
 * A password-reset request that declares no fields of its own; its reply is a bare
 * BaseResponseData.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;

/**
 * Sent by resetPassword (POST /users/password/reset).
 */
public class DoResetPassData extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }
}
