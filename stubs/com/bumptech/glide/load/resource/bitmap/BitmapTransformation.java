// Stand-in for Glide 4's BitmapTransformation (com.bumptech.glide.load.resource.bitmap): the base of
// the app's own transformations (blur, cover, crop) passed to transform(...).
package com.bumptech.glide.load.resource.bitmap;

import android.graphics.Bitmap;

public abstract class BitmapTransformation {

    /**
     * Runs on a loader thread. Returns the transformed image (or {@code toTransform} itself);
     * must not recycle {@code toTransform}, which may be cached. outWidth x outHeight is the
     * target's size, or the image's own size when the target has none.
     */
    public abstract Bitmap transform(Bitmap toTransform, int outWidth, int outHeight);
}
