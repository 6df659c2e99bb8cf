/*
 * Posts a video mark. The class has no fields, so its body is whatever jsonObject holds.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;

/**
 * Sent by markVideo (POST /videos/mark).
 */
public class GetVideoMarkData extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return BaseResponseData.class;
    }
}
