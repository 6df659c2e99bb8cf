package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A column: type "book" gives the book list, "book/v3" the book index, any other the column's home
 * page sections.
 * Sent by getColumnDetail (GET /columns), getColumnIndex (GET /columns), getHomeColumn (GET
 * /columns).
 */
public class GetColumnDetailData extends BaseRequestData {
    public String type;

    @Override
    public Class<?> getResponseDataClass() {
        if ("book".equals(type)) {
            return GetBookColumnResponse.class;
        }
        if ("book/v3".equals(type)) {
            return GetBookIndexResponse.class;
        }
        return GetHomePageData.HomePageData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    /**
     * The type is a path below /columns.
     */
    @Override
    public String getStringParams() {
        return "/" + type;
    }

    public static class GetBookColumnResponse extends BaseResponseData {
        public BookVip vip;
        public ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem> items;
    }

    public static class GetBookIndexResponse extends BaseResponseData {
        public int totalCount;
        public String feedbackUrl;
        public BookVip vip;
        public GetHomePageData.HomePageData.Alert alert;
        public SearchBean search;
    }

    public static class SearchBean extends BaseResponseData {
        public String defaultText;
    }

    public static class BookIndexModuleData extends BaseResponseData {
        public String title;
        public ArrayList<BookIndexModuleDtaItem> items;
    }

    public static class BookIndexModuleDtaItem extends BaseResponseData {
        public String type; // TITLE, SINGLE, DOUBLE, ...
        public String title;
        public String cover;
        public String targetType;
        public long targetId;
        public String targetName;
    }
}
