/*
 * Asks for one page of the book VIP points log by pageNo and maps the reply to
 * BookVipPointsDetailResponse, a list of BookVipPoints entries.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.BookVipPoints;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getBookVipPoints (GET /books/vip/points/log).
 */
public class GetBookVipPointsDetailData extends BaseRequestData {
    public int pageNo;

    @Override
    public Class<?> getResponseDataClass() {
        return BookVipPointsDetailResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // pageNo 3 yields "?pageNo=3"; no lower bound is checked here, so 0 or negative pages go
        // out as given.
        return "?pageNo=" + pageNo;
    }

    public static class BookVipPointsDetailResponse extends BaseResponseData {
        public ArrayList<BookVipPoints> data;
    }
}
