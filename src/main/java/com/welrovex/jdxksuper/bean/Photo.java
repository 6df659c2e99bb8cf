package com.welrovex.jdxksuper.bean;

import java.io.Serializable;

/**
 * A picture on the device, as the photo picker lists it: its file path and, when the media store
 * has one, the path of its thumbnail (else null).
 */
public class Photo implements Serializable {

    private String path;
    private String thumbPath;

    public Photo(String path, String thumbPath) {
        this.path = path;
        this.thumbPath = thumbPath;
    }

    public String getPath() {
        return path;
    }

    public String getThumbPath() {
        return thumbPath;
    }
}
