/*
 * Serializable holder that pairs a fetched ideas response with the request values (hash, reference
 * content, page, range, mine flag and titles) and the Y coordinate of the touch that triggered the
 * action.
 */
package com.welrovex.jdxksuper.bean;

import com.welrovex.jdxksuper.net.data.GetIdeasRequest;

import java.io.Serializable;

/**
 * 记录传的参数，用于点赞不成功刷新
 */
public class IdeaContentObj implements Serializable {
    /**
     * 获取的内容
     */
    public GetIdeasRequest.GetIdeasResponse getIdeasResponse;
    public String hash;
    public String refContent;
    public long pageId;
    public int pageIndex;
    public int mine;
    public int start;
    public int end;
    public String courseTitle;
    public String albumTitle;
    /**
     * Recorded together with the request values so the same request can be sent again later.
     */
    public long touchY; //点击赞的按钮的Y值
}
