/*
 * Fetches a page of ideas (notes). Its five public fields are joined into one query string, and
 * the reply is a list of IdeaListBean entries, each with its author, reply, like state and
 * content.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.Map;

public class GetIdeasRequest extends BaseRequestData {

    public long pageId;
    public String hash;
    public int start;
    public int end;
    public int mine;//0:查询所有笔记 1:只查询提过问题的笔记

    @Override
    public Class<?> getResponseDataClass() {
        return GetIdeasResponse.class;
    }

    @Override
    public String getStringParams() {
        // Fields are joined in a fixed order. For pageId 5, hash "h", start 0, end 20 and mine 1
        // this gives "?pageId=5&hash=h&start=0&end=20&mine=1"; a null hash is written as the text
        // "null".
        return "?pageId=" + pageId + "&hash=" + hash + "&start=" + start + "&end=" + end + "&mine=" + mine;
    }

    @Override
    public Map<String, String> getParams() {
        // Returns null; every value for this request goes through getStringParams.
        return null;
    }

    public static class GetIdeasResponse extends BaseResponseData {
        public ArrayList<IdeaListBean> list;

        public static class IdeaListBean extends BaseResponseData{
            public long id;
            public long userId;
            public long createTime;//创建时间
            public long replyTime;//回复时间
            public String type;//类型cn,en
            public String nick;//昵称
            public String avatar;//头像
            public long courseId;//课程ID
            public String reply;//回复
            public int likeCount;//点赞数据
            public boolean hasLiked;//是否点赞
            public boolean replyIsExpand;//回复是否展开
            public boolean isStar;
            public boolean isPrivate;
            public String refContent;//关联的书籍
            /**
             * content shares the ClockData.ClockDataBean type with OpinionsBean in
             * GetMyOpinionsData.
             */
            public ClockData.ClockDataBean content;
            public boolean isEditable;
        }
    }
}
