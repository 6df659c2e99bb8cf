/*
 * Fetches one page of the user's messages, sized by pageSize and placed by orderId. The reply has
 * totals and a list of DataBean entries, each with target text and the comment it refers to.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetMyMessage extends BaseRequestData {

    /**
     * Defaults to 10; orderId defaults to 0.
     */
    public int pageSize = 10;
    public long orderId;

    @Override
    public Class<?> getResponseDataClass() {
        return GetMyMessageData.class;
    }

    @Override
    public String getStringParams() {
        // With the defaults this gives "?pageSize=10&orderId=0".
        return "?pageSize=" + pageSize + "&orderId=" + orderId;
    }

    @Override
    public Map<String, String> getParams() {
        return new HashMap<>();
    }

    public static class GetMyMessageData extends BaseResponseData {
        public int count;
        public int pageCount;
        public ArrayList<DataBean> data;

        /**
         * DataBean and its nested holders are plain classes, not BaseResponseData subclasses.
         */
        public static class DataBean {
            public long id;
            public String targetType;
            public TargetDataBean targetData;
            public String nick;
            public String content;
            public long createTime;
            public RefBean ref;

            public static class TargetDataBean {
                /**
                 * targetData is a String inside a field also named targetData, so reading the text
                 * is targetData.targetData.
                 */
                public String targetData;//评论命中文本内容
            }

            public static class RefBean {
                public String content;//我的评论
                public long createTime;
            }
        }
    }
}
