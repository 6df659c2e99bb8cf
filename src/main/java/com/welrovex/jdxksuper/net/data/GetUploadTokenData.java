/*
 * Asks the server for upload tokens. type and total go into the query string, type percent-encoded
 * by Uri.encode and total as a plain number, and the reply is parsed as UploadTokenData.
 */
package com.welrovex.jdxksuper.net.data;

import android.net.Uri;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Upload tokens, one per file; type is IMAGE or AUDIO.
 * Sent by getUploadToken (GET /res/token).
 */
public class GetUploadTokenData extends BaseRequestData {
    public String type;
    public int total;

    @Override
    public Class<?> getResponseDataClass() {
        return UploadTokenData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // For type IMAGE and total 3 this gives ?type=IMAGE&total=3. Encoding keeps a character
        // such as & in type from splitting the query.
        return "?type=" + Uri.encode(type) + "&total=" + total;
    }

    public static class UploadTokenData extends BaseResponseData {
        public ArrayList<ListBean> list;

        public static class ListBean extends BaseResponseData {
            public String token;
        }
    }
}
