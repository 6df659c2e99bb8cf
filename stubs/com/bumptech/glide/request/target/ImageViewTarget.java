// Stand-in for Glide 4's ImageViewTarget (com.bumptech.glide.request.target.ImageViewTarget): a target
// that sets the placeholder and the loaded image on an ImageView.
package com.bumptech.glide.request.target;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ImageViewTarget implements Target<Object> {
    private final ImageView view;
    private boolean waitForLayout;

    public ImageViewTarget(ImageView view) {
        this.view = view;
    }

    /** The load starts once the view has its size. */
    public ImageViewTarget waitForLayout() {
        waitForLayout = true;
        return this;
    }

    public ImageView getView() {
        return view;
    }

    public boolean waitsForLayout() {
        return waitForLayout;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        view.setImageDrawable(placeholder);
    }

    @Override
    public void onResourceReady(Object resource) {
        if (resource instanceof Bitmap) {
            view.setImageBitmap((Bitmap) resource);
        } else {
            view.setImageDrawable((Drawable) resource);
        }
    }

    @Override
    public void onLoadFailed(Drawable errorDrawable) {
        view.setImageDrawable(errorDrawable);
    }
}
