/*
 * Describes a JSON-body request for download metadata; its response class declares no fields
 * beyond those of BaseResponseData.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseResponseData;

/**
 * Sent by getDownloadMeta (POST /download/meta).
 */
public class GetDownloadMetaData extends BaseJsonRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return DownloadMetaData.class;
    }

    public static class DownloadMetaData extends BaseResponseData {
    }
}
