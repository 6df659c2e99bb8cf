/*
 * Describes the request for the open-class list, which sends no parameters. Each class in the
 * response has course and album titles, a start date in raw and display form, a tag with its
 * color, and a showDiv flag for the client.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getOpenClasses (GET /opens).
 */
public class GetOpenClassListData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return OpenClassListData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "";
    }

    public static class OpenClassListData extends BaseResponseData {
        public ArrayList<OpenClassDataBean> list;

        /**
         * An open (free) class; showDiv is set on the client for the first class of a day.
         */
        public static class OpenClassDataBean extends BaseResponseData {
            public long courseId;
            public String courseTitle;
            public String albumTitle;
            /**
             * Raw start date as a number; startDateDesc holds its display text.
             */
            public long startDate;
            public String startDateDesc;
            public String tag;
            public String tagColor;
            /**
             * A primitive flag, false until something sets it.
             */
            public boolean showDiv;
        }
    }
}
