/*
 * Describes the request for the English column page, which sends no parameters. The response nests
 * a top section whose items each carry only a cover value.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getEnglishOnline (GET /columns/english).
 */
public class GetEnglishOnLineData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return EnglishOnLineData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Empty: this request builds no query string.
        return "";
    }

    public static class EnglishOnLineData extends BaseResponseData {
        public TopBean top;

        public static class TopBean extends BaseResponseData {
            public ArrayList<TopBeanItem> items;

            public static class TopBeanItem extends BaseResponseData {
                /**
                 * The only field a TopBeanItem declares.
                 */
                public String cover;
            }
        }
    }
}
