package com.welrovex.jdxksuper.bean;

import java.io.Serializable;

/**
 * One picture of a comment or idea: its URL and its size in pixels (0 when unknown).
 */
public class PhotoInfo implements Serializable {
    public String url;
    public int w;
    public int h;
}
