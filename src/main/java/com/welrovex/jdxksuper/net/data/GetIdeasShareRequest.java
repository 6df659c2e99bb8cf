/*
 * Requests share data for one page by its pageId. The reply is six display strings: title, date,
 * nick, avatar, author and a QR code URL.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.Map;

public class GetIdeasShareRequest extends BaseRequestData {

    public long pageId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetIdeasShareResponse.class;
    }

    @Override
    public String getStringParams() {
        // For pageId 12 this gives "?pageId=12"; pageId is the only parameter.
        return "?pageId=" + pageId;
    }

    @Override
    public Map<String, String> getParams() {
        // Returns null; the query string carries the only parameter.
        return null;
    }

    public static class GetIdeasShareResponse extends BaseResponseData {
        public String title;
        public String shareDate;
        public String nick;
        public String avatar;
        public String author;
        public String qrcodeUrl;
    }

}
