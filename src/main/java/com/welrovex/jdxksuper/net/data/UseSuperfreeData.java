/*
 * Posts use of the super-free entitlement with a body the caller builds, and reads back a
 * description and an expiry date.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;

/**
 * Sent by useSuperFree (POST /superfree/use).
 */
public class UseSuperfreeData extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return UseSuperfreeResponse.class;
    }

    public static class UseSuperfreeResponse extends BaseResponseData {
        public String desc;
        public long expireDate;
    }
}
