// Stand-in for Glide 4's ImageViewTarget under the obfuscated name com.bumptech.glide.e.a.c: a target
// that sets the placeholder and the loaded image on an ImageView. b() = waitForLayout().
package com.bumptech.glide.e.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.target.Target;

public class c implements Target<Object> {
    private final ImageView view;
    private boolean waitForLayout;

    public c(ImageView view) {
        this.view = view;
    }

    /** {@code waitForLayout()}: the load starts once the view has its size. */
    public c b() {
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
