/*
 * Sends a GET to the bought-album view endpoint with albumId in the query, and reads the reply as
 * GetBoughtBadgeData.BoughtBadgeResponse.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by viewBoughtAlbum (GET /albums/bought/view).
 */
public class ViewBoughtAlbumData extends BaseRequestData {
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetBoughtBadgeData.BoughtBadgeResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Album 7 gives ?albumId=7.
        return "?albumId=" + albumId;
    }
}
