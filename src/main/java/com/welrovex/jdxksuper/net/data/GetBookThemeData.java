/*
 * Asks for the book theme with no parameters, an empty string and an empty map, and reads the
 * reply directly as BookTheme.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.BookTheme;
import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getBookTheme (GET /columns/book/v3/theme).
 */
public class GetBookThemeData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return BookTheme.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "";
    }
}
