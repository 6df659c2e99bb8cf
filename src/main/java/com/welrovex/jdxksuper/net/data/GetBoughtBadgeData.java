/*
 * Serves both the album and the live bought-badge requests with no parameters; the reply
 * BoughtBadgeResponse holds one boolean flag.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getBoughtAlbumBadge (GET /albums/bought/badge), getBoughtLiveBadge (GET
 * /lives/bought/badge).
 */
public class GetBoughtBadgeData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return BoughtBadgeResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "";
    }

    public static class BoughtBadgeResponse extends BaseResponseData {
        /**
         * As a primitive it stays false when nothing assigns it.
         */
        public boolean badge;
    }
}
