/*
 * Describes the request for the list of free classes, which sends no parameters. The response
 * holds FreeClassDataBean albums, each with an id, title, picture and introduction. Each album
 * also has a freeSpecialItems list of lessons that pair a courseId and title with MusicInfo audio.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getFreeClassList (GET /free/more).
 */
public class GetFreeClassListData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return FreeClassListData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Empty: no paging or filter is sent.
        return "";
    }

    public static class FreeClassListData extends BaseResponseData {
        public ArrayList<FreeClassDataBean> list;

        /**
         * A free album with its free lessons.
         */
        public static class FreeClassDataBean extends BaseResponseData {
            public long albumId;
            public String title;
            public String pic;
            public String introduction;
            /**
             * The lessons of this one album, each with its own audio.
             */
            public ArrayList<FreeSpecialItemsBean> freeSpecialItems;

            public static class FreeSpecialItemsBean extends BaseResponseData {
                public long courseId;
                public String title;
                public MusicInfo audio;
            }
        }
    }
}
