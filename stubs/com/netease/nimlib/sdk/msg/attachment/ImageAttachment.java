// Stand-in for the NetEase NIM SDK (com.netease.nimlib.sdk): the picture of an image message.
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

import java.io.File;

public class ImageAttachment implements MsgAttachment {

    private final String url;
    private final int width;
    private final int height;

    /** The picture in file; as nothing is uploaded, its url is the file's path. */
    public ImageAttachment(File file) {
        this.url = file.getAbsolutePath();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(url, options);
        this.width = Math.max(0, options.outWidth);
        this.height = Math.max(0, options.outHeight);
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
