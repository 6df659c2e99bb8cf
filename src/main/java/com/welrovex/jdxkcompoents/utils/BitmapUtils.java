package com.welrovex.jdxkcompoents.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers: compressing to a size limit, and asking the image host for a scaled copy.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * JPEG bytes of bmp no larger than maxSize bytes where possible: the quality steps down from
     * 100 by 10 (not below 10), then the picture is halved until it fits. With needRecycle the
     * given bitmap is recycled afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle, int maxSize) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        Bitmap current = bmp;
        int quality = 100;
        current.compress(Bitmap.CompressFormat.JPEG, quality, output);
        while (output.size() > maxSize && quality > 10) {
            quality -= 10;
            output.reset();
            current.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        while (output.size() > maxSize && current.getWidth() > 1 && current.getHeight() > 1) {
            Bitmap smaller = Bitmap.createScaledBitmap(current, current.getWidth() / 2, current.getHeight() / 2, true);
            if (current != bmp) {
                current.recycle();
            }
            current = smaller;
            output.reset();
            current.compress(Bitmap.CompressFormat.JPEG, quality, output);
        }
        if (current != bmp) {
            current.recycle();
        }
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * The url of the picture scaled down on the image host to width px (its thumbnail parameter
     * "imageView2/2/w/width"). Urls that already carry a query, non-http urls, empty urls and
     * widths of 0 or less are returned unchanged.
     */
    public static String formatImageUrl(String url, int width) {
        if (url == null || url.length() == 0 || width <= 0 || url.contains("?")
                || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return url;
        }
        return url + "?imageView2/2/w/" + width;
    }
}
