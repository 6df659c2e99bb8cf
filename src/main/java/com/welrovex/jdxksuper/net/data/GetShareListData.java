/*
 * Describes the request for share quotas, which sends albumId, courseId, liveId and shareType
 * together. The response lists ShareListBean entries with share texts, a hash and a receive state.
 */
package com.welrovex.jdxksuper.net.data;

import android.net.Uri;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Share-to-friends quotas; shareType is COURSE, MIXED or VIDEO.
 * Sent by getShareList (GET /share/list).
 */
public class GetShareListData extends BaseRequestData {
    public long albumId;
    public long courseId;
    public long liveId;
    public String shareType;

    @Override
    public Class<?> getResponseDataClass() {
        return ShareListResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // All three ids are always sent, with unset ones as 0, and only shareType is encoded;
        // albumId 2 with shareType COURSE gives ?albumId=2&courseId=0&liveId=0&shareType=COURSE.
        return "?albumId=" + albumId + "&courseId=" + courseId + "&liveId=" + liveId + "&shareType=" + Uri.encode(shareType);
    }

    public static class ShareListResponse extends BaseResponseData {
        public ArrayList<ShareListBean> shares;
    }

    public static class ShareListBean extends BaseResponseData {
        public boolean isFree;
        public String shareTitle;
        public String shareSubTitle;
        public String shareDesc;
        public String shareHash;
        public String shareReceiveType; // INVITING, EXHAUSTED, ...
    }
}
