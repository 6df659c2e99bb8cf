/*
 * Asks for the book shapes with no parameters and maps the reply to GetBookShapesResponseData, a
 * list of shapes.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getBookShapes (GET /columns/book/v3/shapes).
 */
public class GetBookShapesData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return GetBookShapesResponseData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "";
    }

    public static class GetBookShapesResponseData extends BaseResponseData {
        /**
         * Each shape reuses GetColumnDetailData.BookIndexModuleData, so one type serves both this
         * reply and the column detail.
         */
        public ArrayList<GetColumnDetailData.BookIndexModuleData> shapes;
    }
}
