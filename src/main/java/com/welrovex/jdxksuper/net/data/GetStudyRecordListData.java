/*
 * Describes the request for one page of the user's study records. pageNo is the only input, and
 * each record in the response has a title and a creation time.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Sent by getStudyRecords (GET /study/record/mine).
 */
public class GetStudyRecordListData extends BaseRequestData {
    public int pageNo;

    @Override
    public Class<?> getResponseDataClass() {
        return StudyRecordListData.class;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // pageNo 1 gives ?pageNo=1; an unset page is sent as 0.
        return "?pageNo=" + pageNo;
    }

    public static class StudyRecordListData extends BaseResponseData {
        public ArrayList<RecordBean> data;

        public static class RecordBean extends BaseResponseData {
            public String title;
            public long createTime;
        }
    }
}
