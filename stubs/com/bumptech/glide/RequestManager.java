// Stand-in for Glide 4's RequestManager (never named by the app): starts request builders for a
// model (load, asBitmap).
package com.bumptech.glide;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.File;

public class RequestManager {
    private final Context context;
    private final Activity host;

    RequestManager(Context context, Activity host) {
        this.context = context;
        this.host = host;
    }

    /** An http(s) URL, a file path, {@code file://}, {@code file:///android_asset/...} or a content Uri. */
    public RequestBuilder<Drawable> load(String model) {
        return new RequestBuilder<Drawable>(context, host, false).load(model);
    }

    /** A drawable resource id. */
    public RequestBuilder<Drawable> load(Integer resourceId) {
        return new RequestBuilder<Drawable>(context, host, false).setModel(resourceId);
    }

    /** A file. */
    public RequestBuilder<Drawable> load(File file) {
        return new RequestBuilder<Drawable>(context, host, false).setModel(file);
    }

    /** Loads give a {@link Bitmap} instead of a Drawable. */
    public RequestBuilder<Bitmap> asBitmap() {
        return new RequestBuilder<Bitmap>(context, host, true);
    }
}
