package com.welrovex.jdxksuper.bean;

import com.welrovex.jdxksuper.net.data.GetIdeasShareRequest;

import java.io.Serializable;

/**
 * What the idea share page draws: the quoted passage, the page it belongs to and the share card
 * data the server gave for that page (null when that request failed).
 */
public class IdeaShareObj implements Serializable {
    public GetIdeasShareRequest.GetIdeasShareResponse getIdeasShareResponse;
    public long pageId;
    public String refContent;
}
