/*
 * Requests the PDF files of a video course by videoId, sent as ?videoId=42 for course 42, and
 * borrows GetAlbumPDFListData.GetAlbumPDFListMode as its reply type.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getVideoPdfList (GET /videos/file).
 */
public class GetVideoPDFListData extends BaseRequestData {
    public long videoId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetAlbumPDFListData.GetAlbumPDFListMode.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?videoId=" + videoId;
    }
}
