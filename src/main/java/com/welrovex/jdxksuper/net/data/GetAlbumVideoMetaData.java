/*
 * Asks for the mixed-audio meta with no query, an empty string and an empty map, and reuses
 * GetVideoMetaData.VideoMetaResponse as its reply type.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getAlbumVideoMeta (GET /albums/audio/mixed/meta).
 */
public class GetAlbumVideoMetaData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return GetVideoMetaData.VideoMetaResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "";
    }
}
