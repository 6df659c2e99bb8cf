/*
 * Requests the play data for one live session, given liveId and index. The reply carries room and
 * IM fields, stream URL arrays, PPT pages, timing and a list of timed ads.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.Map;

/**
 * 直播地址
 */
public class GetLiveAddressData extends BaseRequestData {

    public long liveId;
    /**
     * index is a long here but an int in the reply's index field.
     */
    public long index;

    @Override
    public String getStringParams() {
        // liveId 3 and index 1 give "?liveId=3&index=1".
        return "?liveId=" + liveId + "&index=" + index;
    }

    @Override
    public Class<?> getResponseDataClass() {
        return LiveAddressResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        // Returns null; both values go in the query string.
        return null;
    }

    public static class LiveAddressResponse extends BaseResponseData {
        public long roomid;
        public String neteaseImToken;
        public long neteaseImAccount;
        /**
         * address and rtmpUrls are separate arrays, and m3u8Urls and playUrls also hold URLs; each
         * can be set or left null on its own.
         */
        public String[] address;// rtmp流地址
        public String[] rtmpUrls;// rtmp流地址
        public String[] ppt;// ppt地址
        public String coverUrl;
        public String playAuth;
        public String[] m3u8Urls;// m3u8地址
        public long id;
        public String type;
        public String videoId;
        public String topUrl;
        public long startTime;
        public long endTime;
        public String appKey;
        public String title;
        public ArrayList<LiveAdsResponse> ads;
        public int index;
        public ArrayList<String> playUrls;

        public static class LiveAdsResponse extends BaseResponseData {
            public String title;
            public String desc;
            public String coverUrl;
            public String targetType;
            public String targetName;
            public long targetId;
            /**
             * popupTime is a long on each ad; nothing in this file defines its unit.
             */
            public long popupTime;
        }
    }
}
