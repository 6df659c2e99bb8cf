/*
 * Asks for a book's share data by albumId and maps the reply to GetBookShareResponse: a title, an
 * image as a Base64 string, invite VIP data, bound users with their count, VIP days and rule
 * texts.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getBookShare (GET /books/share).
 */
public class GetBookShareData extends BaseRequestData {
    public long albumId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetBookShareResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?albumId=" + albumId;
    }

    public static class GetBookShareResponse extends BaseResponseData {
        public String title;
        public String imgBase64;
        public BookVip.InviteVip inviteVip;
        /**
         * bindUserCount is read as its own field, and nothing here ties it to the size of
         * bindUsers.
         */
        public int bindUserCount;
        public int vipDays;
        public ArrayList<BindUser> bindUsers;
        public String[] rules;

        public static class BindUser extends BaseResponseData {
            public String nick;
            public String avatar;
        }
    }
}
