/*
 * Describes the request for the user's collected items, which sends no parameters. The response is
 * a list of CollectDataBean entries. Each entry holds a type and a creation time around a
 * ContentBean that carries course, album and rec ids, titles and MusicInfo audio.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getCollects (GET /collect/mine).
 */
public class GetCollectListData extends BaseRequestData {

    @Override
    public Class<?> getResponseDataClass() {
        return CollectListData.class;
    }

    @Override
    public Map<String, String> getParams() {
        // Each call returns a new empty map, so this request adds no form parameters and every
        // caller gets its own mutable map.
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Empty: no query string is built for this request.
        return "";
    }

    public static class CollectListData extends BaseResponseData {
        public ArrayList<CollectDataBean> data;

        public static class CollectDataBean extends BaseResponseData {
            public String type;
            public long createTime;
            public ContentBean item;
        }

        public static class ContentBean extends BaseResponseData {
            public long courseId;
            public long albumId;
            public long recId;
            public String title;
            public String subtitle;
            public MusicInfo audio;
        }
    }
}
