/*
 * Asks for a book's content by albumId and maps the reply to GetBookContentResponse: title,
 * author, publisher, cover, the VIP state as BookVip, the theme as BookTheme and the item list.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.BookTheme;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getBookContent (GET /albums/book).
 */
public class GetBookContentData extends BaseRequestData {
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetBookContentResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?albumId=" + albumId;
    }

    public static class GetBookContentResponse extends BaseResponseData {
        public String title;
        public String author;
        public String publisher;
        public String coverUrl;
        public BookVip vip;
        public BookTheme theme;
        /**
         * List entries reuse the home page's BookBeanItem type, so a change to that nested class
         * also changes how this reply is read.
         */
        public ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem> list;
    }
}
