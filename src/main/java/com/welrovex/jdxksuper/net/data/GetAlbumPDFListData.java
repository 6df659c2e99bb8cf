/*
 * Asks for an album's files by albumId and maps the reply to GetAlbumPDFListMode, a list of
 * PDFBean entries, each with a name, a size and a URL.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getAlbumPdfList (GET /albums/file).
 */
public class GetAlbumPDFListData extends BaseRequestData {
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetAlbumPDFListMode.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?albumId=" + albumId;
    }

    public static class GetAlbumPDFListMode extends BaseResponseData {
        /**
         * Nothing in this class sets list to an empty list, so iterating it needs a null check
         * first.
         */
        public ArrayList<PDFBean> list;

        public static class PDFBean extends BaseResponseData {
            public String name;
            public long size;
            public String url;
        }
    }
}
