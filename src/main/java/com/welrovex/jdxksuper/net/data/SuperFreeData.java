/*
 * Fetches the user's super-free entitlement with no parameters. The reply goes into
 * SuperFreeResponse, which holds the entitlement's state, expiry, a link and the items on offer.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's super-free (free pick) entitlement.
 * Sent by getSuperFree (GET /superfree/mine).
 */
public class SuperFreeData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return SuperFreeResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "";
    }

    public static class SuperFreeResponse extends BaseResponseData {
        public boolean enable;
        /**
         * A boxed Boolean, unlike enable, so it can be null, for example when it was never set.
         * Unboxing it without a null check throws NullPointerException.
         */
        public Boolean hasExpired;
        public long expireDate;
        public String url;
        public SuperFreeItem[] items;

        public static class SuperFreeItem extends BaseResponseData {
            public long id;
            public String title;
            public String desc;
        }
    }
}
