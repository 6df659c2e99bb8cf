/*
 * Posts a password change. The class has no fields, so its body is whatever the caller puts in
 * jsonObject.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;

/**
 * Sent by changePassword (POST /users/password/modify).
 */
public class PostChangePass extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }
}
