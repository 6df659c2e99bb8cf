/*
 * Requests a list of recommended chapters for one course. The only query value is courseId, and
 * each LaoYuTuiJianBean in the reply holds a title, a subtitle and a target link trio.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/***************************************************
 * 类名称：GetLaoYuTuiJianData
 * 类描述：推荐章节列表接口
 ***************************************************
 */
public class GetLaoYuTuiJianData extends BaseRequestData {

    public long courseId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetLaoYuTuiJianResponse.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // courseId 42 gives "?courseId=42"; an unset courseId sends 0.
        return "?courseId=" + courseId;
    }

    public static class GetLaoYuTuiJianResponse extends BaseResponseData{
        public ArrayList<LaoYuTuiJianBean> list;
        
        /**
         * LaoYuTuiJianBean does not extend BaseResponseData, unlike most holders in these files,
         * so it has only the five fields shown.
         */
        public static class LaoYuTuiJianBean {
            public long targetId;
            public String title;
            public String subtitle;
            public String targetType;
            public String targetName;
        }
    }
}
