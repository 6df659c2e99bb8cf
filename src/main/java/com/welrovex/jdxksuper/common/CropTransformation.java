package com.welrovex.jdxksuper.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Crops an image to the target's size: the image is scaled to cover the whole target and the
 * middle part is kept (a theme card's background).
 */
public class CropTransformation extends BitmapTransformation {

    @Override
    public Bitmap transform(Bitmap toTransform, int outWidth, int outHeight) {
        return centerCrop(toTransform, outWidth, outHeight);
    }

    /**
     * Scales src so that it covers width x height and cuts off what overhangs on both sides.
     * Returns src itself when it already has that size or a size is not known.
     */
    static Bitmap centerCrop(Bitmap src, int width, int height) {
        if (width <= 0 || height <= 0 || (src.getWidth() == width && src.getHeight() == height)) {
            return src;
        }
        float scale;
        float dx = 0;
        float dy = 0;
        if (src.getWidth() * height > width * src.getHeight()) {
            scale = (float) height / (float) src.getHeight();
            dx = (width - src.getWidth() * scale) * 0.5f;
        } else {
            scale = (float) width / (float) src.getWidth();
            dy = (height - src.getHeight() * scale) * 0.5f;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        Bitmap result = Bitmap.createBitmap(width, height,
                src.getConfig() != null ? src.getConfig() : Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, matrix, new Paint(Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        return result;
    }
}
