package com.welrovex.jdxksuper.bean;

import java.io.Serializable;

/**
 * Share content a web page hands to the app (JSON of the bridge's share calls).
 */
public class ShareContentObj implements Serializable {
    public String title;
    public String desc;
    /** The page's link that is shared. */
    public String link;
    /** The small picture of a link share. */
    public String imgUrl;
    /** A ready-made picture to share instead of a link. */
    public String shareImg;
    public String album_name;
    public String lesson_name;
}
