// Stand-in for Glide 4's Target (com.bumptech.glide.request.target.Target): where a request puts its
// placeholder and result.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

public interface Target<R> {

    /** Main thread, when the load starts (placeholder may be null). */
    void onLoadStarted(Drawable placeholder);

    /** Main thread, with the loaded image. */
    void onResourceReady(R resource);

    /** Main thread, when the load failed (errorDrawable may be null). */
    void onLoadFailed(Drawable errorDrawable);
}
