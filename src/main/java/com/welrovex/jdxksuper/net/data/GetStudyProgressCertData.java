/*
 * Describes the request for an album's study certificate by albumId. The response gives a title,
 * nickname, avatar and the certificate as Base64 text.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getStudyProgressCert (GET /albums/audio/cert).
 */
public class GetStudyProgressCertData extends BaseRequestData {
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetStudyProgressCertResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?albumId=" + albumId;
    }

    public static class GetStudyProgressCertResponse extends BaseResponseData {
        public String title;
        public String nick;
        public String avatar;
        /**
         * Base64 text; decode it before use.
         */
        public String certBase64;
    }
}
