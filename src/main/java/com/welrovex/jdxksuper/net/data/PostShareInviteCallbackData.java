/*
 * Reports a share back to the server. The class has no fields, so its body is whatever jsonObject
 * holds.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;

/**
 * Sent by shareCallback (POST /share/callback).
 */
public class PostShareInviteCallbackData extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }
}
