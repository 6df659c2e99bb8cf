package com.welrovex.jdxksuper.bean;

import com.welrovex.jdxksuper.net.data.PostIdeaMarkData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The passage a reader marked in a lesson page, as the page's script hands it over (JSON) before
 * the idea about it is written.
 */
public class IdeaMarkObj implements Serializable {
    public ArrayList<PostIdeaMarkData.MarksBean> marks;
    public long pageId;
    public String refContent;
}
