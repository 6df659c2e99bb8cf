package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Clock-ins of an album; index is the course index.
 * Sent by getAlbumComments (GET /albums/comments).
 */
public class GetAlbumCommentData extends BaseRequestData {
    public long albumId;
    public int index;
    public int pageNo;

    @Override
    public Class<?> getResponseDataClass() {
        return AlbumCommentData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?albumId=" + albumId + "&index=" + index + "&pageNo=" + pageNo;
    }

    public static class AlbumCommentData extends BaseResponseData {
        public ArrayList<DataBean> data;

        /**
         * A clock-in or comment; same fields as an opinion.
         */
        public static class DataBean extends GetMyOpinionsData.OpinionsBean {
        }
    }
}
