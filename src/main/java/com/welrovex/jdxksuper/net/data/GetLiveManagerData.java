/*
 * Requests the list of managers for one live session, given liveId. Each LiveManager entry holds a
 * user id and a name.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 查询直播管理员列表
 */
public class GetLiveManagerData extends BaseRequestData {

    public long liveId;

    @Override
    public Class<?> getResponseDataClass() {
        return LiveManagerResponse.class;
    }

    @Override
    public String getStringParams() {
        // liveId 8 gives "?liveId=8".
        return "?liveId=" + liveId;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    public static class LiveManagerResponse extends BaseResponseData {
        public ArrayList<LiveManager> list;
    }

    /**
     * Serializable rather than a BaseResponseData, so entries can go through Java serialization.
     */
    public static class LiveManager implements Serializable {
        public long userId;
        public String name;
    }
}
