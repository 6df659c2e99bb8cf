/*
 * Asks for book themes by orderId and maps the reply to GetBookThemesResponseData, which carries
 * its own orderId and a list of BookTheme entries.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.BookTheme;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getBookThemes (GET /columns/book/v3/themes).
 */
public class GetBookThemesData extends BaseRequestData {
    public long orderId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetBookThemesResponseData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // The orderId is appended as a plain number, so 0 is sent as "?orderId=0" rather than left
        // out.
        return "?orderId=" + orderId;
    }

    public static class GetBookThemesResponseData extends BaseResponseData {
        public long orderId;
        public ArrayList<BookTheme> themes;
    }
}
