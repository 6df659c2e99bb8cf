package com.welrovex.jdxksuper.bean;

/**
 * The attach JSON of a picture message from the chat history.
 */
public class ImageAttach {
    public String url;
    public int w;
    public int h;
}
