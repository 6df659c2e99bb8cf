package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxkcompoents.bean.RecommendItem;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

/**
 * A recommendation (article) and the item it sells (itemType, itemId).
 * Sent by getRecommendDetail (GET /rec).
 */
public class GetRecommendDetailData extends BaseRequestData {
    public long recId;

    @Override
    public Class<?> getResponseDataClass() {
        return RecommendDetailResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        return "?recId=" + recId;
    }

    public static class RecommendDetailResponse extends BaseResponseData {
        public long id;
        public String title;
        public String coverType; // VIDEO or an image
        public String coverUrl;
        public String thumbUrl;
        public RecommendItem[] items;
        public String itemType; // ALBUM, PACKAGE, VIDEO, LIVE, BOOKVIP
        public long itemId;
        public boolean enableComment;
        public String shareTitle;
        public String shareDesc;
        public String shareUrl;
    }
}
