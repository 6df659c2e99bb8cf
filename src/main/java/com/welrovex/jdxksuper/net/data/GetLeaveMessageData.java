/*
 * Reads comment and collection state for one target. The type field picks which single id goes
 * into the query, and the reply has counts and flags.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.HashMap;
import java.util.Map;

public class GetLeaveMessageData extends BaseRequestData {

    /**
     * Defaults to -1, which matches no branch below, so an unset type sends no query.
     */
    public int type = -1;//0: 专辑 1: 课程  2: rec
    public long albumId;
    public long courseId;
    public long recId;

    @Override
    public Class<?> getResponseDataClass() {
        return LeaveMessageData.class;
    }

    @Override
    public String getStringParams() {
        // Only one id is ever sent. For type 1 and courseId 42 the result is "?courseId=42";
        // albumId and recId are ignored in that case.
        if (type == 0) {
            return "?albumId=" + albumId;
        } else if (type == 1) {
            return "?courseId=" + courseId;
        } else if (type == 2) {
            return "?recId=" + recId;
        }
        // Reached for -1 or any value other than 0, 1 or 2.
        return "";
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    public static class LeaveMessageData extends BaseResponseData {
        public int commentCount;

        public boolean hasCollected;

        public int commentLabel;

        public boolean hasCommented;
    }
}
