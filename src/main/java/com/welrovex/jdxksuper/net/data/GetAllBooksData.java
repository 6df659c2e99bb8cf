/*
 * Fetches all books with an empty query, and maps the reply to GetAllBookResponseData, whose items
 * list holds one BookBean per book.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.BookBean;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getAllBooks (GET /columns/book/v3/all).
 */
public class GetAllBooksData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return GetAllBookResponseData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "";
    }

    public static class GetAllBookResponseData extends BaseResponseData {
        /**
         * Nothing in this class sets items to an empty list, so reading it needs a null check.
         */
        public ArrayList<BookBean> items;
    }
}
