/*
 * Requests the book theme list with no parameters; the reply has a title and a list of book beans
 * from the shared bean package.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.BookBean;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetLaoyuBookThemeData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return LaoyuBookThemeResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        // Returns an empty map and, with getStringParams returning an empty string, sends no
        // parameters.
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "";
    }

    public static class LaoyuBookThemeResponse extends BaseResponseData{
        public String title;
        /**
         * BookBean here is com.welrovex.jdxksuper.bean.BookBean, not the BookBean nested in
         * GetHomePageData.HomePageData.
         */
        public ArrayList<BookBean> items;//书籍数组
    }
}
