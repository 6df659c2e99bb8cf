/*
 * Describes the request for one page of comments on a recommendation. It sends recId and pageNo
 * and reuses the album comment response type.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;

import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getRecComments (GET /rec/comments).
 */
public class GetRecCommentData extends BaseRequestData {
    public long recId;
    public int pageNo;

    @Override
    public Class<?> getResponseDataClass() {
        return GetAlbumCommentData.AlbumCommentData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // recId 8 with pageNo 1 gives ?recId=8&pageNo=1.
        return "?recId=" + recId + "&pageNo=" + pageNo;
    }
}
